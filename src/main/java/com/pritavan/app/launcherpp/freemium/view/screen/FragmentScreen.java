/*
 * Shows one SpanGrid as a page of item views and handles touches and drags over it. bindToScreen
 * must run first: it caches the activity, application, settings and drag layer in fields the other
 * methods read, registers the screen with DragLayer for non-folder grids, and creates a view for
 * each enabled item according to its info type. Long clicks start drags through DragLayer, which
 * then calls onDragEvent. A drop moves or copies the item with createDropItem, may build a folder,
 * and saves grids through Persistence. Static fields carry drag state between screens, and
 * refreshItems keeps the child views matched to a grid's items.
 */
package com.pritavan.app.launcherpp.freemium.view.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.view.ViewConfigurationCompat;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.graphics.GlowUtils;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.desktop.DataDesktop;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetItem;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.FragmentResizer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling.FragmentAppDrawerScrolling;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentFixedDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentLeftDock;
import com.pritavan.app.launcherpp.freemium.view.dock.FragmentRightDock;
import com.pritavan.app.launcherpp.freemium.view.folder.FragmentFolder;
import com.pritavan.app.launcherpp.freemium.widget.WidgetHostView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The same instance is the click and long-click listener for itself, the long-click listener for
 * each item view it creates, and the drag listener paired with its grid layout.
 */
public class FragmentScreen extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, DragLayer.DragListener {
	
	/**
	 * Glow-outlined image of the dragged item, shared by every screen. It is set by
	 * captureDragClue, read through getClueBitmap, and cleared by cancelDragClue when the source
	 * screen receives the drag-end action.
	 */
	private static Bitmap clueBitmap;

	/**
	 * Row and column counts that an existing folder's grid had when an item was dropped or
	 * scheduled into it. commitItemMove and the shortcut-cancel handler resize the folder back to
	 * these counts when they differ.
	 */
	private static int[] folderGridSize;
	
	/**
	 * Folder that took the last drop or scheduled open. It is paired with folderGridSize so a
	 * failed add can restore the folder's size.
	 */
	private static FolderItemView openFolder;
	
	/**
	 * Folder created when an item was dropped onto a non-folder item. When it is non-null, the
	 * rollback paths undo the folder instead of removing a single item.
	 */
	private static FolderItemView newFolder;
	
	/**
	 * Item that stood under the drop and was moved into newFolder. Rollback puts it back at
	 * savedCellBounds.
	 */
	private static ScreenItemView displacedItem;
	
	/**
	 * Last screen that handled a drag-over (action 6). It is cleared when the drag ends.
	 */
	private static FragmentScreen dragTargetScreen;
	
	/**
	 * X, y, row span and column span of displacedItem before it moved into the new folder, stored
	 * in the order placeWithSpan takes them.
	 */
	private static int[] savedCellBounds;
	
	// Drag destination
	private int[] cellCoords = new int[2];
	
	/**
	 * Reused on each drag move: DragLayer.copyDragViewRect fills it and updateDropTarget reads it,
	 * so no rectangle is allocated per event.
	 */
	private Rect layerRect = new Rect();

	/**
	 * Span the dragged item would take in this grid. The value -1 means not yet computed, which
	 * makes the next drag-over call computeDropSpan. The shrink loop may lower it towards
	 * minRowSpan.
	 */
	private int rowSpan = -1;
	
	private int columnSpan = -1;
	
	/**
	 * Lower bounds for the shrink loop in action 6. They are 1 for icons and from the widget or
	 * panel size otherwise, and are reset to -1 at drag start and end.
	 */
	private int minRowSpan = -1;
	
	private int minColumnSpan = -1;
	
	/**
	 * Pixel bounds of a widget's cell span, filled by getSpanBounds and passed to the widget host
	 * as its size.
	 */
	private Rect gridRect = new Rect();
	
	/**
	 * Result of the last updateDropTarget in action 2. Only a change in this value triggers the
	 * rearrange or restore of the source grid, so the work is not repeated on every move.
	 */
	private boolean dropAccepted;
	
	/**
	 * Pending page switch posted on the drag layer. Each drag-over removes the previous one before
	 * posting, so at most one is queued per screen.
	 */
	private Runnable scrollRunnable;
	
	/**
	 * Paging touch slop in pixels: how far a press may travel before onLongClick ignores it.
	 */
	private float touchSlop;
	
	private float touchDownX;
	
	private float touchDownY;
	
	/**
	 * Set by onTouchEvent once movement passes touchSlop, and reset on every ACTION_DOWN in
	 * onInterceptTouchEvent.
	 */
	private boolean touchMoved;
	
	private ViewFixedGridLayout gridLayout;
	
	/**
	 * Grid model this screen shows. refreshItems replaces it at the end of a rebuild.
	 */
	private SpanGrid dataScreen;
	
	/**
	 * Item view being dragged, together with dragInfo. Both are set on action 1 and cleared on
	 * action 5, and scheduleFolderOpen reads them when its delayed open fires.
	 */
	private ScreenItemView dragItem;
	
	private DragLayer.DragInfo dragInfo;
	
	/**
	 * Container this screen belongs to: the desktop, a dock, the drawer or a FolderItemView. Many
	 * branches compare it with the activity's fragments to choose their behaviour.
	 */
	private View hostView;
	
	/**
	 * Hint resource given to LabeledIconViews that refreshItems creates. A value of 0 means no
	 * hint.
	 */
	private int hintIconRes;
	
	/**
	 * Delayed folder open posted by scheduleFolderOpen on the drag layer, kept so it can be
	 * removed.
	 */
	private Runnable pendingFolderRunnable;
	
	private FragmentResizer resizer;
	
	private FragmentFolder folderFragment;
	
	private LauncherActivity activity;
	
	private float dragOffsetY;
	
	private float dragOffsetX;
	
	private LauncherApplication application;
	
	private DragLayer dragLayer;
	
	private LauncherData appSettings;
	
	private DataDock dockSettings;
	
	private LauncherLayout workspace;
	
	private ScreenMetrics gridConfig;
	
	/**
	 * Last item view reported in onDragEvent, written on every drag action.
	 */
	private View dragView;
	
	/**
	 * Builds the view only. bindToScreen must still be called, because nearly every other method
	 * reads fields that it sets.
	 */
	public FragmentScreen(final Context context) {
		this(context, null);
		
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}
	
	/**
	 * Used when the view is inflated from a layout. The child grid layout is looked up later, in
	 * bindToScreen.
	 */
	public FragmentScreen(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}
	
	// Moves the dropped item to the given grid, or creates a copy of it when it is copied into another grid
	private ScreenItemView createDropItem(ScreenItemView dropItem, final DragLayer.DragInfo dragInfo, final int row, final int column, final SpanGrid newGrid) {
		
		// Each branch casts the view's grid item to the class that matches the view type. A copy
		// into a different grid builds a new grid item and view from the same info with the
		// current rowSpan and columnSpan. A move, or a copy into the same grid, repositions the
		// existing item. Callers pass y0 as row and x0 as column.
		GridItem newGridItem;
		
		if (dropItem instanceof LabeledIconView) {
			IconLabelItem dropGridItem = (IconLabelItem) dropItem.getDataScreenItem();
			final AppItem item = (AppItem) dropGridItem.getInfo();
			// If copying item into another grid, create new grid item
			if (dragInfo.isCopy && newGrid != dropGridItem.getGrid()) {
				dropGridItem = new IconLabelItem(appSettings, newGrid, item, row, column, rowSpan, columnSpan, true, new LabelLoader(application, dropGridItem.getIcon()), new IconLoader(application, application.getLauncherData(), dropGridItem.getLabel(), false, false));
				dropItem = new LabeledIconView(activity, this, dropGridItem);
			} else {
				// place moves the item to newGrid at row and column and keeps its existing span.
				// Only the widget and panel branches also apply the computed spans.
				dropGridItem.place(newGrid, row, column);
			}
			newGridItem = dropGridItem;
		} else if (dropItem instanceof FolderItemView) {
			WidgetGridItem dropGridItem = (WidgetGridItem) dropItem.getDataScreenItem();
			final com.pritavan.app.launcherpp.freemium.data.GridItem item = (com.pritavan.app.launcherpp.freemium.data.GridItem) dropGridItem.getInfo();
			// If copying item into another grid, create new grid item
			if (dragInfo.isCopy && newGrid != dropGridItem.getGrid()) {
				dropGridItem = new WidgetGridItem(appSettings, newGrid, item, row, column, rowSpan, columnSpan, true, new LabelLoader(application, dropGridItem.getIcon()), new IconLoader(application, application.getLauncherData(), dropGridItem.getLabel(), false, false), dropGridItem.isVisible());
				dropItem = new FolderItemView(activity, this, dropGridItem);
			} else {
				dropGridItem.place(newGrid, row, column);
			}
			newGridItem = dropGridItem;
		} else if (dropItem instanceof ShortcutView) {
			IntentItem dropGridItem = (IntentItem) dropItem.getDataScreenItem();
			final ShortcutItem item = (ShortcutItem) dropGridItem.getInfo();
			// If copying item into another grid, create new grid item
			if (dragInfo.isCopy && newGrid != dropGridItem.getGrid()) {
				dropGridItem = new IntentItem(appSettings, newGrid, item, row, column, rowSpan, columnSpan, true, new LabelLoader(application, dropGridItem.getDescriptor()), new IconLoader(application, application.getLauncherData(), dropGridItem.getHandler(), false, false), dropGridItem.getIntent(), dropGridItem.getTitle(), dropGridItem.isConfigured());
				dropItem = new ShortcutView(activity, this, dropGridItem);
			} else {
				dropGridItem.place(newGrid, row, column);
			}
			newGridItem = dropGridItem;
		} else if (dropItem instanceof WidgetView) {
			final WidgetItem dropGridItem = (WidgetItem) dropItem.getDataScreenItem();
			final com.pritavan.app.launcherpp.freemium.data.WidgetItem item = (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dropGridItem.getInfo();
			// If copying item into another grid, create new grid item
			if (dragInfo.isCopy && newGrid != dropGridItem.getGrid()) {
				newGridItem = new WidgetItem(appSettings, newGrid, item, row, column, rowSpan, columnSpan, true, dropGridItem.getAppWidgetId());
				dropItem = new WidgetView(activity, this, (WidgetItem) newGridItem);
			} else {
				dropGridItem.place(newGrid, row, column);
				dropGridItem.setSpanAndPosition(newGrid, rowSpan, columnSpan);
				newGridItem = dropGridItem;
			}
		} else {
			// Any other view is treated as a panel. Its grid item must be a ResourceItem with
			// FolderItem info, otherwise the casts throw ClassCastException.
			final ResourceItem dropGridItem = (ResourceItem) dropItem.getDataScreenItem();
			newGridItem = dropGridItem;
			final FolderItem panel = (FolderItem) dropGridItem.getInfo();
			// If copying item into another grid, create new grid item
			if (dragInfo.isCopy && newGrid != dropGridItem.getGrid()) {
				// The copy looks up the panel's resource again from its id rather than taking it
				// from the source item.
				final Integer panelId = Panel.getPanelResource(application, panel.getId());
				newGridItem = new ResourceItem(appSettings, newGrid, panel, row, column, rowSpan, columnSpan, true, panelId);
				dropItem = new PanelScreenItem(activity, this, (ResourceItem) newGridItem);
			} else {
				dropGridItem.place(newGrid, row, column);
				dropGridItem.setSpanAndPosition(newGrid, rowSpan, columnSpan);
			}
		}
		
		// The item is reattached in every branch, so the returned view and its grid item always
		// agree, whether or not a copy was made.
		dropItem.setDataScreenItem(newGridItem);
		
		return dropItem;
	}
	
	// Capture clue to display while dragging item
	public static void captureDragClue(final Bitmap itemCapture, final ScreenItemView view, final FragmentScreen screen) {
		
		// The screen's grid is read only at the end, to decide whether a hidden label comes back
		// visible.
		final SpanGrid dataScreen = screen.getDataScreen();
		
		final LauncherActivity activity = (LauncherActivity) view.getContext();
		
		// Get padding based on screen density
		final int cluePadding = GlowUtils.getPadding(activity);
		
		// Capture item clue if given, otherwise capture item view as clue
		if (itemCapture != null) {
			
			// The bitmap is enlarged by cluePadding on every side so the glow around the content
			// is not clipped. For example, a 96x96 capture with a padding of 6 gives a 108x108
			// clue.
			clueBitmap = Bitmap.createBitmap(itemCapture.getWidth() + cluePadding * 2, itemCapture.getHeight() + cluePadding * 2, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(clueBitmap);
			canvas.drawBitmap(itemCapture, cluePadding, cluePadding, null);
			GlowUtils.getRenderer(activity).drawGlow(clueBitmap, canvas, -1, -1);
		} else {
			
			// A hint on an icon would be captured into the clue, so it is cleared here and
			// restored after drawing.
			final int hintRes = view instanceof LabeledIconView ? ((LabeledIconView) view).getHintResource() : 0;
			
			// Hide hint while creating drag icon.
			if (hintRes != 0) {
				((LabeledIconView) view).setHintResource(0);
				((LabeledIconView) view).setExpanded(false);
			}
			
			// Widgets and panels are captured without a label. For other views the label is set to
			// GONE during capture so it takes no space in the content view.
			final View labelView = view instanceof WidgetView || view instanceof PanelScreenItem ? null : view.getLabelView();
			final View contentView = view.getContentView();
			
			if (labelView != null)
				labelView.setVisibility(View.GONE);
			
			// The size is the content view minus its own padding, plus the glow margin. For
			// example, 120 px wide with 10 px padding on each side and a cluePadding of 6 gives
			// 100 + 12 = 112.
			clueBitmap = Bitmap.createBitmap(contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight() + cluePadding * 2, contentView.getHeight() - contentView.getPaddingTop() - contentView.getPaddingBottom() + cluePadding * 2, Bitmap.Config.ARGB_8888);
			
			final Canvas canvas = new Canvas(clueBitmap);
			
			// Subtract view's padding since clue doesn't need padding
			canvas.drawColor(0, PorterDuff.Mode.SRC);
			// The negative padding shift moves the padded content's top-left to the origin. The
			// translate after drawing undoes it, leaving the canvas as it was for the glow pass.
			canvas.translate(-contentView.getPaddingLeft(), -contentView.getPaddingTop());
			if (labelView != null) {
				if (labelView != null)
					labelView.setAlpha(0);
				
				// The content is drawn inside the glow margin by offsetting it by cluePadding,
				// then the offset is removed again.
				canvas.translate(cluePadding, cluePadding);
				contentView.draw(canvas);
				canvas.translate(-cluePadding, -cluePadding);
				
				if (labelView != null)
					labelView.setAlpha(1);
			} else {
				canvas.translate(cluePadding, cluePadding);
				contentView.draw(canvas);
				canvas.translate(-cluePadding, -cluePadding);
				
				// Outline items without label
				final Paint paintFill = new Paint();
				// Items without a label get a 2 px yellow stroke inset 5 px from each edge of the
				// clue bitmap.
				paintFill.setStyle(Paint.Style.STROKE);
				paintFill.setColor(Color.YELLOW);
				paintFill.setStrokeWidth(2);
				canvas.drawRect(new Rect(5, 5, clueBitmap.getWidth() - 5, clueBitmap.getHeight() - 5), paintFill);
			}
			canvas.translate(contentView.getPaddingLeft(), contentView.getPaddingTop());
			
			// Both branches end with the same glow pass over the finished bitmap.
			GlowUtils.getRenderer(activity).drawGlow(clueBitmap, canvas, -1, -1);
			// The label is restored to match the grid's label setting rather than its state before
			// the capture.
			if (labelView != null)
				labelView.setVisibility(dataScreen.isLabelEnabled() ? View.VISIBLE : View.GONE);
			
			// The hint removed before the capture is put back.
			if (hintRes != 0 && view instanceof LabeledIconView) {
				((LabeledIconView) view).setHintResource(hintRes);
				((LabeledIconView) view).setExpanded(false);
			}
		}
	}
	
	/**
	 * Gives a placeholder WidgetItem a bound app widget. It reuses or allocates an id, asks the
	 * manager to bind it when retry is true, and opens the provider's configure activity if one
	 * resolves. It then builds the host view, sizes it to the item's cell span and swaps in a new
	 * WidgetItem holding the id. If binding is not allowed, it launches the system bind request;
	 * on grant it calls itself with retry false, and on denial it rolls back with commitItemMove.
	 */
	private void bindWidgetItem(final WidgetItem dataItem, final WidgetView widgetView, final FragmentScreen targetScreen, final boolean retry) {
		
		final AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(activity);
		final AppWidgetHost appWidgetHost = application.getAppWidgetHost();
		final int appWidgetId;
		// An id already on the item is reused, so a retried bind does not allocate a second id.
		if (dataItem.getAppWidgetId() != null) {
			appWidgetId = dataItem.getAppWidgetId();
		} else {
			appWidgetId = appWidgetHost.allocateAppWidgetId();
		}

		// The id is stored before any activity is launched, so the result handlers read the same
		// id from the item.
		dataItem.setAppWidgetId(appWidgetId);
			
		// The provider component is used for binding and the configure component for setup. With
		// retry false the bind call is skipped; this is the path taken after the user granted the
		// bind request. When bindAppWidgetIdIfAllowed returns false, the else branch asks for
		// permission.
		final AppWidgetProviderInfo appWidgetInfo = ((com.pritavan.app.launcherpp.freemium.data.WidgetItem) dataItem.getInfo()).getProviderInfo();
		
		// Try binding widget with current app widget manager
		if (!retry || mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetInfo.provider)) {
			
			// Start configuration if available 
			final Intent intentConfigure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intentConfigure.setComponent(appWidgetInfo.configure);
			intentConfigure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
			// Check that configuration is available, if not, skip right into updating widget.
			boolean configurable = appWidgetInfo.configure != null;
			// A configure component that no activity resolves to is treated like no component, so
			// the widget is added right away instead of launching an intent that cannot start.
			if (configurable && intentConfigure.resolveActivity(activity.getPackageManager()) == null) {
				configurable = false;
			}
			
			if (configurable) {
				
				// The handler is pushed before startActivityForResult so the activity can route
				// the result to it. Both outcomes run the same completion, so a cancelled
				// configuration still adds the widget.
				activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
					
					@Override
					public void citrus() {}
					
					@Override
					public void onSecondRequestGranted() {
						final int appWidgetId = dataItem.getAppWidgetId();
						final AppWidgetProviderInfo appWidgetInfo = ((com.pritavan.app.launcherpp.freemium.data.WidgetItem) dataItem.getInfo()).getProviderInfo();
						
						final WidgetHostView widgetHost = (WidgetHostView) application.getAppWidgetHost().createView(activity, appWidgetId, appWidgetInfo);
						widgetHost.setAppWidget(appWidgetId, appWidgetInfo);
						widgetHost.setOnLongClickTarget(widgetView);
						widgetView.addView(widgetHost);
						
						// getSpanBounds receives y then x as the first cell, and adds columnSpan
						// to y and rowSpan to x for the last cell. For example, x 1, y 2, rowSpan
						// 2 and columnSpan 3 give cells 2,1 to 4,2.
						gridLayout.getSpanBounds(dataItem.getY(dataScreen), dataItem.getX(dataScreen), dataItem.getY(dataScreen) + dataItem.getColumnSpan(dataScreen) - 1, dataItem.getX(dataScreen) + dataItem.getRowSpan(dataScreen) - 1, gridRect);
						// The same pixel size is passed as both the minimum and the maximum width
						// and height, so the provider is told one fixed size.
						widgetHost.updateAppWidgetSize(null, gridRect.width(), gridRect.height(), gridRect.width(), gridRect.height());
						
						// Replace placeholder item with bound widget item
						final SpanGrid newGrid = dataItem.getGrid();
						// A new WidgetItem with the bound id replaces the placeholder. It is built
						// against this screen's grid, while the removal and insertion use the grid
						// the placeholder belongs to.
						final WidgetItem dropGridItem = new WidgetItem(appSettings, dataScreen, (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dataItem.getInfo(), dataItem.getX(dataScreen), dataItem.getY(dataScreen), dataItem.getRowSpan(dataScreen), dataItem.getColumnSpan(dataScreen), true, appWidgetId);
						
						newGrid.removeItem(dataItem);
						newGrid.addItem(dropGridItem);
						widgetView.setDataScreenItem(dropGridItem);

						refreshItemsWithFade(dataScreen, false, false, false, false);
						// Saves the screen passed in as the target, which for folder drops is the
						// folder's screen, then collapses that folder.
						Persistence.saveScreen(application, targetScreen.getDataScreen());
						if (targetScreen.getHostView() instanceof FolderItemView)
							((FolderItemView) targetScreen.getHostView()).setExpanded(false);
					}
					
					@Override
					public void onSecondRequestDenied() {
						onSecondRequestGranted();
					}
				});
				
				activity.startActivityForResult(intentConfigure, 3);
			} else {
										
				// Without configuration, the host view is built and attached immediately, with the
				// same sizing and item swap as the configured path.
				final WidgetHostView widgetHost = (WidgetHostView) application.getAppWidgetHost().createView(activity, appWidgetId, appWidgetInfo);
				widgetHost.setAppWidget(appWidgetId, appWidgetInfo);
				widgetHost.setOnLongClickTarget(widgetView);
				widgetView.addView(widgetHost);
				
				gridLayout.getSpanBounds(dataItem.getY(dataScreen), dataItem.getX(dataScreen), dataItem.getY(dataScreen) + dataItem.getColumnSpan(dataScreen) - 1, dataItem.getX(dataScreen) + dataItem.getRowSpan(dataScreen) - 1, gridRect);
				widgetHost.updateAppWidgetSize(null, gridRect.width(), gridRect.height(), gridRect.width(), gridRect.height());
				
				// Replace placeholder item with bound widget item
				final SpanGrid newGrid = dataItem.getGrid();
				final WidgetItem dropGridItem = new WidgetItem(appSettings, dataScreen, (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dataItem.getInfo(), dataItem.getX(dataScreen), dataItem.getY(dataScreen), dataItem.getRowSpan(dataScreen), dataItem.getColumnSpan(dataScreen), true, appWidgetId);
				
				newGrid.removeItem(dataItem);
				newGrid.addItem(dropGridItem);
				widgetView.setDataScreenItem(dropGridItem);

		        refreshItemsWithFade(dataScreen, false, false, false, false);
				
		        // The widget view's own host screen is saved too when it differs from this one,
		        // for example when the widget went into a folder while this screen handled the
		        // drop.
		        final FragmentScreen fragmentScreen = widgetView.getHostFragmentScreen();
				if (fragmentScreen != null && fragmentScreen != this)
					Persistence.saveScreen(application, fragmentScreen.getDataScreen());

				Persistence.saveScreen(application, dataScreen);
			}
		} else {
			// Asks the system to allow binding this id to the provider. The pushed handler
			// receives the answer.
			final Intent intentBind = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
			intentBind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intentBind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetInfo.provider);
			intentBind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, appWidgetInfo.configure);
			
			activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
				
				@Override
				public void onRequestGranted() {
					// After a grant, the method runs again with retry false, so the bind attempt
					// is skipped and setup continues.
					bindWidgetItem(dataItem, widgetView, targetScreen, false);
				}
				
				@Override
				public void citrus() {}
				
				@Override
				public void onRequestDenied() {
					Toast.makeText(activity, R.string.message_widget_failed, Toast.LENGTH_SHORT).show();

					// After a denial, the drop is undone, so no placeholder without a widget stays
					// in the grid.
					commitItemMove(targetScreen, dataItem);
				}
			});
			
			activity.startActivityForResult(intentBind, 2);
		}
	}
	
	// Finish drag once item has been dropped outside of a grid or could not be placed
	public static void finishDrag(final DragLayer.DragInfo dragInfo, final ScreenItemView dropItem) {
		// A copy leaves its source in place, so only moved items are returned to a cell or
		// animated away here.
		if (!dragInfo.isCopy) {
			final LauncherActivity activity = (LauncherActivity) dropItem.getContext();
			
			final LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
			final LauncherData appSettings = application.getLauncherData();
			
			final FragmentAppDrawer drawerFragment = activity.getAppDrawerFragment();
			
			// The view's current host screen decides where the item goes back. It may be null.
			final FragmentScreen targetScreen = dropItem.getHostFragmentScreen();
			final SpanGrid targetGrid;
			if (targetScreen != null) {
				targetGrid = targetScreen.getDataScreen();
			} else {
				targetGrid = null;
			}
			
			// Outside drawer edit mode, when there is no host screen or the host grid is of type
			// 5, 8 or 9, the item is not returned to a grid: the drop animation runs with no
			// destination view.
			if (!drawerFragment.isInEditMode() && (targetScreen == null || targetGrid.getType() == 5 || targetGrid.getType() == 8 || targetGrid.getType() == 9)) {
				activity.getDragLayer().setDropAnimation(null, 0.3F, 0.0F, true, null, (int) (300.0F * appSettings.getAnimationScale()));
			} else {
				// Each dock is expanded only when it hosts the returning item and is collapsed
				// otherwise.
				activity.getDockFragment().setExpanded(targetScreen != null && targetScreen.getHostView() == activity.getDockFragment());
				activity.getLeftDockFragment().setExpanded(targetScreen != null && targetScreen.getHostView() == activity.getLeftDockFragment());
				activity.getRightDockFragment().setExpanded(targetScreen != null && targetScreen.getHostView() == activity.getRightDockFragment());
				// For grid types other than 7 and 8, an open folder is closed when the application
				// state is 8. Folder grids (types 7 and 8) are arranged again and their folder
				// collapsed instead.
				if (targetGrid.getType() != 7 && targetGrid.getType() != 8) {
					if (application.getState() == 8) {
						activity.getFolderFragment().showFolder(null, true, true, true);
					}
				} else {
					targetGrid.arrange(false);
					((FolderItemView) targetScreen.getHostView()).setExpanded(false);
				}
				
				// Return item to its original cell
				final GridItem dropGridItem = dropItem.getDataScreenItem();
				// The item is re-enabled, since drag start disabled it to leave an empty cell. It
				// is then put back at the row, column and spans recorded in dragInfo.
				dropGridItem.setEnabled(true);
				dropGridItem.placeWithSpan(targetGrid, dragInfo.row, dragInfo.column, dragInfo.rowSpan, dragInfo.columnSpan);

				// A drawer folder in edit mode animates into the folder view, then shrinks its
				// grid to fit the items left and refreshes the drawer.
				if (targetScreen != null && targetGrid.getType() == 8 && drawerFragment.isInEditMode()) {
					final FolderItemView folder = (FolderItemView) targetScreen.getHostView();
					final SpanGrid gridSnaphot = targetGrid;
					
					activity.getDragLayer().setDropAnimation(folder.getContentView(), 0.0F, 1.0F, true, new Runnable() {
						
						public void citrus() {}
						
						@Override
						public void run() {
							final GridItem[] items = gridSnaphot.getItems();
							
							// Only enabled items are counted, so a disabled item does not reserve
							// space in the resized folder.
							int itemCount = 0;
							for (final GridItem item : items) {
								if (item.isEnabled())
									itemCount++;
							}
							
							// Resize folder grid to fit its visible items
							final int columnCount = (int) Math.max(1.0, Math.ceil(Math.sqrt(itemCount)));
							// The grid stays near square: columns = ceil(sqrt(n)) and rows =
							// ceil(n / columns), each at least 1. For example, 5 items give 3
							// columns and 2 rows, and 0 items give 1 by 1.
							final int rowCount = (int) Math.max(1.0, Math.ceil((float) itemCount / columnCount));
							if (gridSnaphot.getRowCount() != rowCount || gridSnaphot.getColumnCount() != columnCount)
								gridSnaphot.resize(rowCount, columnCount);
							
							folder.setExpanded(false);
							drawerFragment.refresh(true, false, false, false, false, false);
						}
					}, (int) (300.0F * appSettings.getAnimationScale()));
				} else {
					// The item stays invisible during the drop animation. The end runnable shows
					// it and fades its label in.
					dropItem.setVisibility(View.INVISIBLE);
					
					if (targetScreen != null) {
						// The item is bound to the host screen again, and this screen becomes its
						// long-click listener.
						dropItem.bind(targetScreen, dropGridItem);
						dropItem.setOnLongClickListener(targetScreen);
						final View itemLabel = dropItem.getLabelView();
						if (itemLabel != null)
							itemLabel.setVisibility(targetScreen.dataScreen.isLabelEnabled() ? View.VISIBLE : View.GONE);
					}
					View destinationView = dropItem.getContentView();
					boolean repositionFolder = false;
					// For a folder's screen outside state 8, the animation targets the folder view
					// itself, with the starting scale 0 and the reposition flag set.
					if (targetScreen.getHostView() instanceof FolderItemView && application.getState() != 8) {
						repositionFolder = true;
						destinationView = targetScreen.getHostView();
					}
					
					activity.getDragLayer().setDropAnimation(destinationView, repositionFolder ? 0 : 1, 1.0F, repositionFolder, new Runnable() {
						
						public void citrus() {}
						
						@Override
						public void run() {
							dropItem.setVisibility(View.VISIBLE);
							final View itemLabel = dropItem.getLabelView();
							if (itemLabel != null) {
								itemLabel.setAlpha(0.0F);
								itemLabel.animate().alpha(1.0F);
								
								if (targetScreen != null && targetScreen.getHostView() == drawerFragment)
									drawerFragment.refresh(true, false, false, false, false, false);
							}
						}
					}, (int) (300.0F * appSettings.getAnimationScale()));
				}
				Persistence.saveScreen(application, targetGrid);
			}

			// Edit overlays are hidden after every non-copy finish, whichever branch ran. The
			// paginated drawer's overlay is also hidden when layout mode 1 is active.
			activity.getDesktopFragment().setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
			if (appSettings.getCurrentScreen().getLayoutMode() == 1)
				((FragmentAppDrawerPaginated) drawerFragment.getContentFragment()).setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
		}
	}
	
	/**
	 * Returns null before any capture and after cancelDragClue.
	 */
	public static Bitmap getClueBitmap() {
		return clueBitmap;
	}
	
	// Revert the grids after an item could not be added
	private void commitItemMove(final FragmentScreen screen, final WidgetItem dataItem) {
		// Rollback has two shapes. When a new folder was made from two items, the folder leaves
		// this grid and the displaced item returns to its saved cell. Otherwise the failed item is
		// removed from the given screen's grid, and a folder that received it gets its earlier
		// size back.
		if (newFolder != null) {
			displacedItem.getDataScreenItem().placeWithSpan(dataScreen, savedCellBounds[0], savedCellBounds[1], savedCellBounds[2], savedCellBounds[3]);

			dataScreen.removeItem(newFolder.getDataScreenItem());
			dataScreen.addItem(displacedItem.getDataScreenItem());
			
			Persistence.saveScreen(application, dataScreen);
		}
		else {
			final SpanGrid screenGrid = screen.getDataScreen();
			screenGrid.removeItem(dataItem);
			
			// The folder is resized only when the recorded counts differ from those of the grid
			// the item was removed from.
			if (openFolder != null && folderGridSize != null && (folderGridSize[0] != screenGrid.getRowCount() || folderGridSize[1] != screenGrid.getColumnCount()))
				openFolder.getFolderScreen().getDataScreen().resize(folderGridSize[0], folderGridSize[1]);
			
			activity.getFolderFragment().showFolder(null, false, false, false);
			screen.refreshItemsWithFade(screen.getDataScreen(), false, false, false, false);
			Persistence.saveScreen(application, screen.getDataScreen());
		}
		
        // This screen is refreshed in both cases, after the given screen's refresh in the second
        // case.
        refreshItemsWithFade(dataScreen, false, false, false, false);
	}

	/**
	 * Replaces an unbuilt panel item with a new ResourceItem at the same cell and span, creates
	 * the Panel view for it, and saves the view's host screen. Any exception is caught and
	 * printed, so a panel that cannot be created does not abort the drop that led here.
	 */
	private void addPanelItem(final PanelScreenItem view, final FragmentScreen screen) {
		try {
			final ResourceItem oldDataItem = (ResourceItem) view.getDataScreenItem();
			final FolderItem panelItem = (FolderItem) oldDataItem.getInfo();
			final SpanGrid newGrid = oldDataItem.getGrid();
			
			// The resource is looked up from the panel id, while the Panel itself is created from
			// the old item's icon resource id.
			final Integer panelId = Panel.getPanelResource(application, panelItem.getId());
			final ResourceItem newDataItem = new ResourceItem(appSettings, dataScreen, panelItem, oldDataItem.getX(dataScreen), oldDataItem.getY(dataScreen), oldDataItem.getRowSpan(dataScreen), oldDataItem.getColumnSpan(dataScreen), true, panelId);
			final PanelScreenItem newView = new PanelScreenItem(activity, this, newDataItem);
			
			newGrid.removeItem(oldDataItem);
			newGrid.addItem(newDataItem);
			
	        refreshItemsWithFade(dataScreen, false, false, false, false);
			
			final Panel panel = Panel.create(activity, panelItem.getId(), oldDataItem.getIconResId().intValue());
			// Long clicks on the panel's own view are routed to newView, so the panel can be
			// dragged like any other item.
			newView.addView(panel.getView());
			panel.setOnLongClickTarget(newView);
			
			newView.setDataScreenItem(newDataItem);
			
			Persistence.saveScreen(application, newView.getHostFragmentScreen().getDataScreen());
			
			if (screen.getHostView() instanceof FolderItemView)
				((FolderItemView) screen.getHostView()).setExpanded(false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void citrus() {}
	
	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// The grid layout's inner rectangle is found from its position and padding inside this
		// view. For example, a grid at left 20 with a left padding of 8 gives a horizontal offset
		// of 28.
		final int infMaxLeft = gridLayout.getLeft() + gridLayout.getPaddingLeft();
		final int infMaxTop = gridLayout.getTop() + gridLayout.getPaddingTop();
		final int infMinWidth = getWidth() - gridLayout.getRight() + gridLayout.getPaddingRight();
		final int infMinHeight = getHeight() - gridLayout.getBottom() + gridLayout.getPaddingBottom();
		
		canvas.translate(infMaxLeft, infMaxTop);
		// drawGrid paints before the children because super.dispatchDraw runs afterwards. The
		// translate is undone so the children draw at their usual offsets.
		gridLayout.drawGrid(canvas, canvas.getWidth() - infMaxLeft - infMinWidth, canvas.getHeight() - infMaxTop - infMinHeight);
		canvas.translate(-infMaxLeft, -infMaxTop);
		
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Called at the end of every onLongClick, so a long click cancels a folder open that a
	 * drag-hover had scheduled.
	 */
	public void cancelPendingFolder() {
		dragLayer.removeCallbacks(pendingFolderRunnable);
		pendingFolderRunnable = null;
	}
	
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// A disabled screen still returns true, consuming the touch so that neither it nor its
		// children react.
		return isEnabled() ? super.dispatchTouchEvent(ev) : true;
	}
	
	public SpanGrid getDataScreen() {
		return dataScreen;
	}
	
	public ViewFixedGridLayout getGridLayout() {
		return gridLayout;
	}
	
	public View getHostView() {
		return hostView;
	}
	
	@Override
	public boolean hasOverlappingRendering() {
		// Tells the framework that alpha can be applied while drawing, without an offscreen layer.
		return false;
	}
	
	@Override
	public void onClick(final View v) {
		// In state 3 a click returns home and pages to the clicked screen. In state 8 it closes
		// the open folder, unless this screen is inside a folder. In state 13 it hides the
		// resizer. In any other state the tap is forwarded as a wallpaper tap.
		if (application.getState() == 3) {
			activity.gotoHome(true);
			// Switch to the clicked screen
			final FragmentDesktop desktopFragment = activity.getDesktopFragment();
			final int currentScreen = desktopFragment.getCurrentPage();
			final int targetScreen = desktopFragment.getDekstopViewPager().indexOfScreen((FragmentScreen) v);
			if (targetScreen != currentScreen) desktopFragment.setCurrentPage(targetScreen);
		} else if (application.getState() == 8 && !(hostView instanceof FolderItemView)) {
			folderFragment.showFolder(null, true, true, true);
		} else if (application.getState() == 13) {
			resizer.hide(true);
		} else {
			dragLayer.sendWallpaperTap();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// The down point is recorded for every gesture, including ones over children. The result
		// is always the superclass's, so this method never intercepts on its own.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
			touchMoved = false;
		}
		return super.onInterceptTouchEvent(event);
	}
	
	// Start dragging the screen or one of its items
	@Override
	public boolean onLongClick(final View vl) {
		// Any long click hides the resizer and, outside folders, closes the open folder before the
		// code decides what to drag.
		resizer.hide(true);
		if (!(hostView instanceof FolderItemView)) {
			activity.getFolderFragment().showFolder(null, true, true, true);
		}
		
		// A long click after the finger moved past touchSlop only cancels a pending folder open.
		// For example, with a 16 px slop, a 20 px move during the press disables it.
		if (!touchMoved) {
			// Long click on screen
			if (vl == this) {
				// In state 3 the whole screen is dragged, and it can then be deleted. This happens
				// only when more than one desktop screen exists, so the last screen cannot be
				// removed this way.
				if (application.getState() == 3) {
					
					if (appSettings.getDesktop().getScreens().length > 1) {
						if (application.getLauncherData().isAddRemoveLocked()) {
							Toast.makeText(activity, R.string.message_addremove_locked, Toast.LENGTH_SHORT).show();
							return true;
						}
						TransitionManager.beginDelayedTransition(activity.getDropViewsFragment(), TransitionFactory.createFadeTransition(application.getLauncherData(), null, null));
						activity.getDropViewsFragment().setButtonVisibilities(View.GONE, View.GONE, View.VISIBLE);
						// The view is laid out with its current bounds, then drawn into a bitmap
						// of its own size. This snapshot is the drag image, shown at 1.05 scale.
						final Bitmap pagerImage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
						layout(getLeft(), getTop(), getRight(), getBottom());
						draw(new Canvas(pagerImage));
						// The last runnable in DragInfo removes this page from the desktop and its
						// grid from the desktop data. Item drags put their removal action in the
						// same slot.
						dragLayer.startDrag(this, new BitmapDrawable(activity.getResources(), pagerImage), 1.05F, false, false, new DragLayer.DragInfo(hostView, null, this, vl, vl.getWidth(), vl.getHeight(), null, false, null, new Runnable() {

							public void citrus() {}

							@Override
							public void run() {
								// Delete screen from desktop
								activity.getDesktopFragment().removeScreen(FragmentScreen.this);
								final DataDesktop desktopSettings = application.getLauncherData().getDesktop();
								desktopSettings.removeDataScreen(dataScreen);
							}
						}));
						((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
					}
				} else if (hostView != activity.getDesktopFragment() && hostView != activity.getFixedDockFragment()) {
					// Long clicks on an empty spot of a dock enter desktop edit mode. A dock that
					// is not expanded is collapsed first, its state is popped, and edit mode
					// follows 300 ms later. Folder screens of grid types other than 5 and 8 open
					// the folder resizer instead.
					if (hostView == activity.getDockFragment()) {
						if (activity.getDockFragment().isExpanded()) {
							activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
						} else {
							activity.getDockFragment().setExpanded(false);
							application.popState(4);
							dragLayer.postOnAnimationDelayed(new Runnable() {
								
								public void citrus() {}
								
								@Override
								public void run() {
									activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
								}
							}, 300L);
						}
					} else if (hostView == activity.getLeftDockFragment()) {
						if (activity.getLeftDockFragment().isExpanded()) {
							activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
						} else {
							activity.getLeftDockFragment().setExpanded(false);
							application.popState(6);
							dragLayer.postOnAnimationDelayed(new Runnable() {
								
								public void citrus() {}
								
								@Override
								public void run() {
									activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
								}
							}, 300L);
						}
					} else if (hostView == activity.getRightDockFragment()) {
						if (activity.getRightDockFragment().isExpanded()) {
							activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
						} else {
							activity.getRightDockFragment().setExpanded(false);
							application.popState(7);
							dragLayer.postOnAnimationDelayed(new Runnable() {
								
								public void citrus() {}
								
								@Override
								public void run() {
									activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
								}
							}, 300L);
						}
					} else if (hostView instanceof FolderItemView && dataScreen.getType() != 5 && dataScreen.getType() != 8) {
						// Enter folder resize mode.
						if (application.getLauncherData().isResizeLocked()) {
							Toast.makeText(activity, R.string.message_resize_locked, Toast.LENGTH_SHORT).show();
							return true;
						}
						activity.getResizerFragment().showFolder(this, activity.getFolderFragment().getFolderResizeListener());
					}
				} else {
					// Desktop and fixed dock screens enter desktop edit mode directly.
					activity.enterEditDesktop(true, (int) (300.0F * appSettings.getAnimationScale()));
				}
			} else {
				final FragmentDesktop desktopFragment = activity.getDesktopFragment();
				activity.getFixedDockFragment();
				final FragmentAppDrawer drawerFragment = activity.getAppDrawerFragment();
				
				// Drag item from grid
				final ScreenItemView dragView = vl instanceof ScreenItemView ? (ScreenItemView) vl : (ScreenItemView) vl.getParent();
				
				final boolean overDrawer = hostView == activity.getAppDrawerFragment();
				// True when this screen is a folder opened from the drawer, that is, when the
				// folder fragment's open folder sits on a drawer screen.
				final boolean overDrawerFolder = hostView instanceof FolderItemView && activity.getFolderFragment().getViewFolder() != null && activity.getFolderFragment().getViewFolder().getHostFragmentScreen().getHostView() == activity.getAppDrawerFragment();
				
				// The popup menu is shown for any grid outside the drawer. In the drawer it is
				// shown only in edit mode, and only when adding and removing are not locked.
				if (!overDrawer && !overDrawerFolder) {
					activity.getPopupMenuFragment().setMenuShown(true, dragView, true);
				} else if (drawerFragment.isInEditMode()) {
					if (application.getLauncherData().isAddRemoveLocked()) {
						Toast.makeText(activity, R.string.message_addremove_locked, Toast.LENGTH_SHORT).show();
						return true;
					}
					activity.getPopupMenuFragment().setMenuShown(true, dragView, true);
				}
				
				if (dragView instanceof LabeledIconView) {
					final LabeledIconView lIcoView = (LabeledIconView) dragView;
					((ImageView) lIcoView.getContentView()).setImageBitmap(((IconLabelItem) lIcoView.getDataScreenItem()).getLabel().getIcon());
				}
				
				// Three cases follow: a copy from the drawer or a drawer folder outside edit mode;
				// a move from any other grid; and, further down, a rearrangement inside the drawer
				// in edit mode, except on grid type 9.
				if (!overDrawer && !overDrawerFolder || !drawerFragment.isInEditMode()) {
					if (!drawerFragment.isInEditMode() && (overDrawer || overDrawerFolder)) {
						// Copy item from the app drawer
						if (application.getLauncherData().isRearrangeLocked()) {
							activity.getPopupMenuFragment().setMenuShown(true, dragView, true);
							Toast.makeText(activity, R.string.message_addremove_locked, Toast.LENGTH_SHORT).show();
							return true;
						}
						// A folder cannot be copied out of the drawer, so the drag is refused with
						// a message.
						if (dragView instanceof FolderItemView) {
							Toast.makeText(activity, R.string.message_folder_cannot_be_dropped, Toast.LENGTH_SHORT).show();
							return true;
						}
						// A drawer folder fades out and closes when the fade ends, while state 8
						// is popped immediately.
						if (overDrawerFolder) {
							activity.getFolderFragment().animate().alpha(0.0F).withEndAction(new Runnable() {
								
								public void citrus() {}
								
								@Override
								public void run() {
									activity.getFolderFragment().showFolder(null, false, true, false);
								}
							});
							application.popState(8);
						}
						// The code goes home and hides the drawer so the copy can be dropped on
						// the desktop. The copy flag set in DragInfo leaves the drawer item where
						// it is.
						activity.gotoHome(true);
						activity.getAppDrawerFragment().setVisibility(View.INVISIBLE);
						activity.getPopupMenuFragment().setMenuShown(false, null, true);
						onItemDropped(null, dragView);
						dragLayer.startDrag(dragView.getContentView(), dragView.getDragImage(), 1.0F, false, false, new DragLayer.DragInfo(hostView, hostView instanceof FolderItemView ? folderFragment.getViewFolder() : null, this, dragView, dragView.getWidth(), dragView.getHeight(), null, true, null, new Runnable() {
							
							public void citrus() {}
							
							@Override
							public void run() {
								activity.getDesktopFragment().setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
							}
						}));
						// Edit overlays appear at once, with a duration of 0, for the desktop and
						// fixed dock.
						desktopFragment.setEditOverlayVisible(true, 0);
						activity.getFixedDockFragment().setEditOverlayVisible(true, 0);
						dragLayer.dispatchDelayedMove(0);
						((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
					} else {
						if (application.getLauncherData().isRearrangeLocked()) {
							Toast.makeText(activity, R.string.message_rearrange_locked, Toast.LENGTH_SHORT).show();
							return true;
						}
						
						// Icons, folders and shortcuts drag at full size. A widget or panel is
						// scaled to 0.8 only when both of its spans exceed the grid's scale
						// threshold. For example, with a threshold of 2, a 3x3 widget gives 0.8
						// and a 3x2 one gives 1.0.
						final GridItem dragLayerItem = dragView.getDataScreenItem();
						
						// Scale down large widgets and panels while dragging
						final float dragScale = !(dragView instanceof WidgetView) && !(dragView instanceof PanelScreenItem)
								|| dragLayerItem.getRowSpan(dataScreen) <= dataScreen.getScaleThreshold()
								|| dragLayerItem.getColumnSpan(dataScreen) <= dataScreen.getScaleThreshold() ? 1.0F : 0.8F;
						
						// Captures the clue and shows the drop targets before the drag starts.
						onItemDropped(null, dragView);
						
						final DragLayer dragLayer = activity.getDragLayer();
						final View contentView = dragView.getContentView();
						final Drawable dragImage = dragView.getDragImage();
						final ScreenItemView dragged = dragView;
						// In immediate edit mode the start runnable is null and the overlays are
						// shown right after startDrag instead. The last runnable removes the item
						// from this grid, saves the grid and notifies the activity.
						dragLayer.startDrag(contentView, dragImage, dragScale, false, false, new DragLayer.DragInfo(hostView, hostView instanceof FolderItemView ? folderFragment.getViewFolder() : null, this, dragView, dragView.getWidth(), dragView.getHeight(), null, false, appSettings.isImmediateEditMode() ? null : new Runnable() {
							
							public void citrus() {}
							
							@Override
							public void run() {
								desktopFragment.setEditOverlayVisible(true, (int) (appSettings.getAnimationScale() * 300.0F));
								activity.getFixedDockFragment().setEditOverlayVisible(true, (int) (appSettings.getAnimationScale() * 300.0F));
							}
						}, new Runnable() {
							
							public void citrus() {}
							
							@Override
							public void run() {
								activity.getDesktopFragment().setEditOverlayVisible(false, (int) (appSettings.getAnimationScale() * 300.0F));
								activity.getFixedDockFragment().setEditOverlayVisible(false, (int) (appSettings.getAnimationScale() * 300.0F));
								// Remove the item from this screen
								gridLayout.removeView(dragged);
								dataScreen.removeItem(dragLayerItem);
								Persistence.saveScreen(application, dataScreen);
								
								activity.onScreenItemRemoved(dragged.getDataScreenItem());
							}
						}));
						
						if (appSettings.isImmediateEditMode()) {
							desktopFragment.setEditOverlayVisible(true, (int) (300.0F * appSettings.getAnimationScale()));
							activity.getFixedDockFragment().setEditOverlayVisible(true, (int) (300.0F * appSettings.getAnimationScale()));
						}
					}
				} else if (dataScreen.getType() != 9) {
					// Rearrange item inside the app drawer in edit mode
					onItemDropped(null, dragView);
					// A rearrangement in the drawer records the item's current drawer index in
					// DragInfo.
					activity.getDragLayer().startDrag(dragView.getContentView(), dragView.getDragImage(), 1.0F, false, false, new DragLayer.DragInfo(hostView, hostView instanceof FolderItemView ? folderFragment.getViewFolder() : null, this, dragView, dragView.getWidth(), dragView.getHeight(), Integer.valueOf(drawerFragment.getItemIndex(dragView.getDataScreenItem())), false, appSettings.isImmediateEditMode() ? null : new Runnable() {
						
						public void citrus() {}
						
						@Override
						public void run() {
							if (application.getLauncherData().getCurrentScreen().getLayoutMode() == 1)
								((FragmentAppDrawerPaginated) drawerFragment.getContentFragment()).setEditOverlayVisible(true, (int) (300.0F * appSettings.getAnimationScale()));
						}
					}, null));
					
					if (appSettings.isImmediateEditMode() && application.getLauncherData().getCurrentScreen().getLayoutMode() == 1) {
						((FragmentAppDrawerPaginated) drawerFragment.getContentFragment()).setEditOverlayVisible(true, (int) (300.0F * appSettings.getAnimationScale()));
					}
				}
				
				((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10L);
			}
		}
		
		// Discard pending folder opening.
		cancelPendingFolder();
		return true;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Once either axis passes touchSlop, touchMoved stays true until the next down event. For
		// example, a down at x 100 and a current x of 117, with a slop of 16, marks a move.
		if (!touchMoved && (Math.abs(touchDownX - event.getX()) > touchSlop || Math.abs(touchDownY - event.getY()) > touchSlop))
			touchMoved = true;
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onDragEvent(final View source, final int action, final int flags, final Object target, final float x, final float y, final DragLayer.DragInfo dragInfo) {
		
		// All drag actions arrive here. Action 2 re-checks the drop target at the current point,
		// and action 4 hands the item to finishDrag. The other actions are described at their
		// cases.
		final FragmentDesktop desktop = activity.getDesktopFragment();
		final FragmentFixedDock fixedDock = activity.getFixedDockFragment();
		final FragmentAppDrawer drawerFragment = activity.getAppDrawerFragment();
		final FragmentDock dock = activity.getDockFragment();
		final FragmentLeftDock leftDock = activity.getLeftDockFragment();
		final FragmentRightDock rightDock = activity.getRightDockFragment();
		activity.getFolderFragment();
		final DragLayer dragLayerView = activity.getDragLayer();
		
		// Drawer grids outside of edit mode do not accept drops
		final boolean isDrawerGridItem = getHostView() == activity.getAppDrawerFragment() && !activity.getAppDrawerFragment().isInEditMode();
		// Only drags of item views are handled. Any other dragged view leaves this screen
		// unchanged.
		if (dragInfo.dragView instanceof ScreenItemView) {
			
			final ScreenItemView draggedItem = (ScreenItemView) dragInfo.dragView;
			final View dragLabelView = draggedItem.getLabelView();
			// True only for a move whose item already belongs to this grid. It is passed to
			// updateDropTarget on every move.
			final boolean fromThisScreen = draggedItem.getHostFragmentScreen() != null && draggedItem.getHostFragmentScreen().getDataScreen() == dataScreen && !dragInfo.isCopy;
			this.dragView = draggedItem;
			dragOffsetX = x;
			dragOffsetY = y;
			switch (action) {
			case 1: {
				// Drag started
				folderGridSize = null;
				openFolder = null;
				newFolder = null;
				displacedItem = null;
				savedCellBounds = null;
				this.dragItem = draggedItem;
				this.dragInfo = dragInfo;
				
				minRowSpan = -1;
				minColumnSpan = -1;
				rowSpan = -1;
				columnSpan = -1;
				
				// Only the source screen of a move disables the item and refreshes, leaving its
				// cell empty while the view is dragged. A copy keeps its source visible.
				if (dragInfo.sourceScreen == this && !dragInfo.isCopy) {
					// Show empty space
					draggedItem.getDataScreenItem().setEnabled(false);
					refreshItemsWithFade(dataScreen, false, false, false, false);
				}
			}
				break;
			case 2: {
				// Only a change in acceptance touches the source grid. When the drop becomes
				// accepted here, the source grid finishes its rearrange, unless this grid is of
				// type 5 or 8. When it becomes refused, this grid's rearrange ends and the source
				// grid targets the item's original cell again.
				if (!isDrawerGridItem) {
					dragLayerView.copyDragViewRect(layerRect);
					
					// Rearranging other items is off in grids of type 5 and 8, even when the
					// setting is on.
					final boolean rearrangeEnabled = appSettings.isRearrangeEnabled() && dataScreen.getType() != 5 && dataScreen.getType() != 8;
					
					final boolean moveSuccessful = gridLayout.updateDropTarget(draggedItem, rowSpan, columnSpan, layerRect, (int) x, (int) y, true, rearrangeEnabled, false, fromThisScreen);
					if (dropAccepted != moveSuccessful) {
						if (dragInfo.sourceScreen != null && dragInfo.sourceScreen != this) {
							if (moveSuccessful) {
								if (dataScreen.getType() != 5 && dataScreen.getType() != 8)
									dragInfo.sourceScreen.getGridLayout().finishRearrange(false, appSettings.isRearrangeEnabled(), true, false);
							} else {
								gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), true, false);
								dragInfo.sourceScreen.getGridLayout().onTargetCell(dragInfo.row, dragInfo.column);
							}
						}
						dropAccepted = moveSuccessful;
					}
				}
			}
				break;
			case 3: {
				// Drop
				if (!isDrawerGridItem) {
					final boolean overDrawer = hostView == activity.getAppDrawerFragment();
					final boolean overDrawerFolder = hostView instanceof FolderItemView && activity.getFolderFragment().getViewFolder() != null && activity.getFolderFragment().getViewFolder().getHostFragmentScreen().getHostView() == activity.getAppDrawerFragment();
					// A non-null accepting child means the drop lands on an item: into it if it is
					// a folder, or together with it in a new folder otherwise. A null child means
					// an empty cell.
					final ScreenItemView existingItem = gridLayout.getAcceptingChild();
					
					gridLayout.getDropCell(cellCoords);
					final int x0 = cellCoords[0];
					final int y0 = cellCoords[1];
					
					// finishRearrange(true, ...) commits the rearranged layout. A drop is handled
					// only if that succeeds and there is a target item or a drop cell other than
					// -1,-1. Otherwise the code falls through to finishDrag.
					if (gridLayout.finishRearrange(true, appSettings.isRearrangeEnabled(), false, false) && (existingItem != null || x0 != -1 || y0 != -1)) {
						
						// Cleared when the drop waits on a widget bind or shortcut creation. Those
						// flows save the grid themselves, or roll it back.
						boolean saveGrid = true;
						boolean drawReplacing = false;
						ScreenItemView dropItem;
						float toScale;
						boolean animateEntrance;
						float fromScale;
						
						if (existingItem != null) {
							// Info type 1 is a folder, which bindToScreen also builds as a
							// FolderItemView.
							if (existingItem.getDataScreenItem().getInfo().getType() == 1) {
								// Drop into existing folder
								final FolderItemView dropFolderItem = (FolderItemView) existingItem;
								dropItem = dropFolderItem;
								final FragmentScreen dropFolderScreen = dropFolderItem.getFolderScreen();
								final com.pritavan.app.launcherpp.freemium.data.GridItem folderItem = (com.pritavan.app.launcherpp.freemium.data.GridItem) ((WidgetGridItem) existingItem.getDataScreenItem()).getInfo();
								final SpanGrid folderGrid = folderItem.getPosition();
								
								// The folder's size before the drop is recorded for rollback.
								folderGridSize = new int[]{folderGrid.getRowCount(), folderGrid.getColumnCount()};
								openFolder = dropFolderItem;
								
								// The cell passed here is only provisional; the item is placed
								// again in the folder's next open cell below.
								final ScreenItemView newItem = createDropItem(draggedItem, dragInfo, y0, x0, folderGrid);
								final GridItem dropGridItem = newItem.getDataScreenItem();
								
								if (!(newItem instanceof FolderItemView)) {
									// The folder's own screen computes the spans using the
									// folder's cell size and stores them in its rowSpan and
									// columnSpan fields, which are read here directly.
									dropFolderScreen.computeDropSpan(newItem, dragInfo, folderItem.getCellWidth(), folderItem.getCellHeight());
									// place then finds the next free cell that fits those spans,
									// searching with at least the default column count, and writes
									// it into cellCoords.
									dropGridItem.setSpanAndPosition(folderGrid, dropFolderScreen.rowSpan, dropFolderScreen.columnSpan);

									// Find next open cell in folder
									folderGrid.place(dropFolderScreen.rowSpan, dropFolderScreen.columnSpan, cellCoords, Math.max(dropFolderScreen.columnSpan, gridConfig.getDefaultColumnCount()), true, null, null);
									dropGridItem.setEnabled(true);
									dropGridItem.place(folderGrid, cellCoords[0], cellCoords[1]);
									
									// The item is added only when the folder's screen does not
									// already host it, so the folder grid does not list it twice.
									if (newItem.getHostFragmentScreen() != dropFolderScreen)
										folderGrid.addItem(dropGridItem);
									
									// The dragged view leaves the grid layout it was in.
									newItem.getHostFragmentScreen().getGridLayout().removeView(newItem);
									
									// A copy of a widget, panel or shortcut that has not yet been
									// built is finished here: the widget is bound, the panel
									// created, or the shortcut created.
									if (dragInfo.isCopy) {
										if (newItem instanceof WidgetView) {
											if (((WidgetView) newItem).getChildCount() == 0) {
												bindWidgetItem((WidgetItem) dropGridItem, (WidgetView) newItem, dropFolderScreen, true);
											}
											// saveGrid is cleared for every widget or shortcut
											// copy, built or not.
											saveGrid = false;
										} else if (newItem instanceof PanelScreenItem) {
											if (((PanelScreenItem) newItem).getChildCount() == 0) {
												addPanelItem((PanelScreenItem) newItem, dropFolderScreen);
											}
										} else if (newItem instanceof ShortcutView) {
											if (((IntentItem) dropGridItem).getIntent() == null) {
												addShortcutItem((ShortcutView) newItem, dropFolderScreen);
											}
											saveGrid = false;
										}
									}
								}
								
								dropFolderItem.setExpanded(true);
								
								final LauncherLayout workspace = application.getLauncherData().getCurrentScreen();
								
								// On the drawer, the drawer is re-sorted, refreshed and saved
								// after the animation. An item that came from a drawer screen is
								// removed from the drawer's layout, since it now lives in the
								// folder.
								if (hostView == drawerFragment) {
									drawReplacing = true;
									if (dragInfo.sourceScreen != null && dragInfo.sourceScreen.getHostView() == drawerFragment) {
										workspace.removeItem(dropGridItem);
									}
								} else {
									drawReplacing = false;
								}
								
								if (hostView == drawerFragment && workspace.getSortType() == 5)
									drawReplacing = true;
								
								dropFolderItem.setExpanded(false);
								
								// A folder on a grid of type 5 shows the drawer's edit-mode hint
								// on its icons.
								if (dropFolderItem.getHostFragmentScreen().getDataScreen().getType() == 5)
									dropFolderItem.getFolderScreen().setHintIcon(activity.getAppDrawerFragment().getEditModeHintRes());
							} else {
								// Drop over other item: create a new folder containing both items
								final GridItem accChildDataItem = existingItem.getDataScreenItem();
								// The displaced item and its cell bounds are kept so a failed add
								// can restore them.
								displacedItem = existingItem;
								
								savedCellBounds = new int[]{accChildDataItem.getX(dataScreen), accChildDataItem.getY(dataScreen), accChildDataItem.getRowSpan(dataScreen), accChildDataItem.getColumnSpan(dataScreen)};
								
								// itemRow is the item's X and itemColumn its Y, the same order
								// WidgetGridItem takes below for the folder's cell.
								final int itemRow = accChildDataItem.getX(dataScreen);
								final int itemColumn = accChildDataItem.getY(dataScreen);
								
								// The item leaves this grid's layout and data so the folder can
								// take its cell.
								gridLayout.removeView(existingItem);
								dataScreen.removeItem(accChildDataItem);
								
								// The folder occupies a square of getCellSpan cells in each
								// direction.
								final int folderSpan = gridConfig.getCellSpan();
								// The new grid is sized from the displaced item's spans. A folder
								// made on a grid of type 5 gets type 8, and on any other grid type
								// 7. It takes the next free screen id from the launcher data.
								final SpanGrid dropFolderGrid = new SpanGrid(dataScreen.getType() == 5 ? 8 : 7, application.getLauncherData().getNextFreeScreenId(), folderSpan, accChildDataItem.getRowSpan(dataScreen), accChildDataItem.getColumnSpan(dataScreen), gridConfig.getDefaultColumnCount(), gridConfig.getIconSize(), true, true, gridConfig.getFont(), gridConfig.getDefaultLabelSize(), overDrawer ? DefaultStyles.SWATCH_DRAWER_TEXT : DefaultStyles.SWATCH_TEXT, application.getLauncherData().isShadowEnabled(), overDrawer ? 0 : 5, overDrawer ? DefaultStyles.SWATCH_SHADOW : DefaultStyles.SWATCH_SHADOW);
								
								// Finds the displaced item's cell in the new, empty folder grid.
								dropFolderGrid.place(accChildDataItem.getRowSpan(dataScreen), accChildDataItem.getColumnSpan(dataScreen), cellCoords, Math.max(accChildDataItem.getColumnSpan(dataScreen), gridConfig.getDefaultColumnCount()), true, null, null);
								
								// Move the item under the drop into the new folder
								dropFolderGrid.addItem(accChildDataItem);
								accChildDataItem.place(dropFolderGrid, cellCoords[0], cellCoords[1]);
								
								final LauncherData launcherData = application.getLauncherData();
								final com.pritavan.app.launcherpp.freemium.data.GridItem folderItem = new com.pritavan.app.launcherpp.freemium.data.GridItem(application.getLauncherData(), dropFolderGrid, System.currentTimeMillis());

								// On the drawer, the folder's look follows the drawer's empty icon
								// and this grid's icon and label settings. Elsewhere it takes its
								// colours and settings from the launcher data.
								if (overDrawer) {
									folderItem.setFirst(appSettings.getCurrentScreen().isReady() ? appSettings.getCurrentScreen().getEmptyIcon() : appSettings.getCurrentScreen().getDragImage());
									// The second swatch uses a colour that contrasts with the
									// drawer's empty icon colour.
									folderItem.setSecond(new Swatch(0, ColorUtils.contrastColor(appSettings.getCurrentScreen().getEmptyIcon().resolveColor(application)), 1, 0, 0));
									
									dropFolderGrid.setIconSize(dataScreen.getIconSize());
									dropFolderGrid.setLabelEnabled(dataScreen.isLabelEnabled());
									dropFolderGrid.setLabelColor(dataScreen.getLabelColor());
									dropFolderGrid.setLabelFont(dataScreen.getLabelFont());
									dropFolderGrid.setLabelSingleLine(dataScreen.isLabelSingleLine());
									dropFolderGrid.setLocked(dataScreen.isLocked());
									dropFolderGrid.setMaxColumns(dataScreen.getMaxColumns());
									dropFolderGrid.setLabelSize(dataScreen.getLabelSize());
									dropFolderGrid.setOverlay(dataScreen.getOverlay());
								} else {
									folderItem.setFirst(appSettings.getScreenColor());
									folderItem.setSecond(appSettings.getBorderColor());
									
									dropFolderGrid.setIconSize(launcherData.getIconSize());
									dropFolderGrid.setLabelEnabled(launcherData.isLabelEnabled());
									dropFolderGrid.setLabelColor(launcherData.getLabelColor());
									dropFolderGrid.setLabelFont(launcherData.getLabelFont());
									dropFolderGrid.setLabelSingleLine(launcherData.isLabelSingleLine());
									dropFolderGrid.setLocked(launcherData.isShadowEnabled());
									dropFolderGrid.setMaxColumns(launcherData.getShadowSize());
									dropFolderGrid.setLabelSize(launcherData.getLabelIndex());
									dropFolderGrid.setOverlay(launcherData.getShadowColor());
								}
								
								// The folder's cell size comes from the launcher-wide folder width
								// and height. These are also the cell sizes that computeDropSpan
								// uses for the dropped item below.
								folderItem.setCellSize(launcherData.getFolderWidth(), launcherData.getFolderHeight());
								folderItem.setLabelOpened(true);
								folderItem.setLabelIconized(true);
								
								// Create folder item and add it in place of the item under the drop
								final WidgetGridItem folderItemGrid = new WidgetGridItem(appSettings, dataScreen, folderItem, itemRow, itemColumn, folderSpan, folderSpan, true, new LabelLoader(application, "str:" + getResources().getString(R.string.new_folder)), new IconLoader(application, application.getLauncherData(), launcherData.getIconName(), dataScreen.getIconSize(), launcherData.isSkipTheme(), false, false, false), appSettings.isIconEnabled());
								
								// The folder view becomes the drop item and is recorded in
								// newFolder, which tells the rollback paths to undo the folder.
								final FolderItemView newFolderItem = new FolderItemView(activity, this, folderItemGrid);
								dropItem = newFolderItem;
								newFolder = newFolderItem;
								newFolderItem.setOnLongClickListener(this);
								newFolderItem.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(folderItemGrid));
								
								// The dragged item goes into the new folder grid in the same way
								// as for an existing folder.
								final ScreenItemView newDropItem = createDropItem(draggedItem, dragInfo, y0, x0, dropFolderGrid);
								final GridItem dropGridItem = newDropItem.getDataScreenItem();
								final FragmentScreen dropFolderScreen = newFolderItem.getFolderScreen();
								
								dropFolderScreen.computeDropSpan(newDropItem, dragInfo, folderItem.getCellWidth(), folderItem.getCellHeight());
								dropGridItem.setSpanAndPosition(dropFolderScreen.getDataScreen(), dropFolderScreen.rowSpan, dropFolderScreen.columnSpan);
								
								if (!(newDropItem instanceof FolderItemView)) {
									// Find next open cell in folder
									dropFolderGrid.place(dropFolderScreen.rowSpan, dropFolderScreen.columnSpan, cellCoords, Math.max(dropFolderScreen.columnSpan, gridConfig.getDefaultColumnCount()), true, null, null);
									dropGridItem.setEnabled(true);
									dropGridItem.place(dropFolderGrid, cellCoords[0], cellCoords[1]);
									dropFolderGrid.addItem(dropGridItem);
									
									final FragmentScreen hostFragmentScreen = newDropItem.getHostFragmentScreen();
									if (hostFragmentScreen != null) hostFragmentScreen.getGridLayout().removeView(newDropItem);
								}
								
								// The folder enters this grid's data and layout at the displaced
								// item's cell.
								dataScreen.addItem(folderItemGrid);
								gridLayout.addView(newFolderItem);
								
								final Rect cellBounds = new Rect();
								activity.getViewBounds(gridLayout, true, cellBounds);
								final Rect finalBounds = new Rect();
								dataScreen.getCellRect(folderItemGrid.getX(dataScreen), folderItemGrid.getY(dataScreen), folderItemGrid.getRowSpan(dataScreen), folderItemGrid.getColumnSpan(dataScreen), cellBounds, gridLayout.getWidth(), gridLayout.getHeight(), finalBounds);
								finalBounds.offset(-cellBounds.left, -cellBounds.top);
								
								// When an icon (info type 0) is under the drop on the drawer, the
								// drawer layout swaps the merged items for the folder. When the
								// drag came from a drawer folder, only the displaced item is
								// swapped.
								if (existingItem.getDataScreenItem().getInfo().getType() == 0 && hostView == drawerFragment) {
									drawReplacing = true;
									if (dragInfo.sourceScreen != null) {
										final LauncherLayout workspace = application.getLauncherData().getCurrentScreen();
										if (dragInfo.sourceScreen.getHostView() == drawerFragment) {
											workspace.removeItem(accChildDataItem);
											workspace.removeItem(dropGridItem);
											workspace.addItem(folderItemGrid);
										} else if (dragInfo.sourceScreen.getHostView() instanceof FolderItemView) {
											workspace.removeItem(accChildDataItem);
											workspace.addItem(folderItemGrid);
										}
									}
								}
								
								// Unbuilt widget, panel and shortcut copies are finished in the
								// same way as a drop into an existing folder.
								if (dragInfo.isCopy) {
									if (newDropItem instanceof WidgetView) {
										if (((WidgetView) newDropItem).getChildCount() == 0) {
											bindWidgetItem((WidgetItem) dropGridItem, (WidgetView) newDropItem, newFolderItem.getFolderScreen(), true);
										}
										saveGrid = false;
									} else if (newDropItem instanceof PanelScreenItem) {
										if (((PanelScreenItem) newDropItem).getChildCount() == 0) {
											addPanelItem((PanelScreenItem) newDropItem, newFolderItem.getFolderScreen());
										}
									} else if (newDropItem instanceof ShortcutView) {
										if (((IntentItem) dropGridItem).getIntent() == null) {
											addShortcutItem((ShortcutView) newDropItem, newFolderItem.getFolderScreen());
										}
										saveGrid = false;
									}
								}
								
								newFolderItem.setExpanded(false);
								newFolderItem.getFolderScreen().setHintIcon(activity.getAppDrawerFragment().getEditModeHintRes());
							}
							// Folder drops animate from half scale down to zero with no entrance
							// step, so the end runnable does not reveal a view.
							toScale = 0.0F;
							animateEntrance = false;
							fromScale = 0.5F;
						} else {
							// Drop into an empty cell
							final ScreenItemView newItem = createDropItem(draggedItem, dragInfo, y0, x0, dataScreen);
							// createDropItem receives y0 as the row and x0 as the column from
							// cellCoords.
							final GridItem dragGridItem = newItem.getDataScreenItem();
							
							if (hostView instanceof FolderItemView) {
								// Find next open cell in folder
								dataScreen.place(dragGridItem.getRowSpan(dataScreen), dragGridItem.getColumnSpan(dataScreen), cellCoords, gridConfig.getDefaultColumnCount(), true, null, null);
							}

							// The five view branches follow one pattern. A copy into another grid
							// adds the new item and view. A move re-enables the item, moves the
							// view between grid layouts when the grid changed, and binds it to
							// this screen.
							if (newItem instanceof LabeledIconView) {
								final IconLabelItem dropGridItem = (IconLabelItem) dragGridItem;
								final LabeledIconView dropIconItem = (LabeledIconView) newItem;
								dropItem = dropIconItem;
								
								dropIconItem.setOnLongClickListener(this);
								dropIconItem.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(dropGridItem));
								
								if (dragInfo.isCopy && dataScreen != dropGridItem.getGrid()) {
									dataScreen.addItem(dropGridItem);
									gridLayout.addView(dropIconItem);
								} else {
									dropGridItem.setEnabled(true);
									if (dataScreen != dropGridItem.getGrid()) {
										dataScreen.addItem(dropGridItem);
										dropIconItem.getHostFragmentScreen().getGridLayout().removeView(dropIconItem);
										gridLayout.addView(dropIconItem);
									}
									dropIconItem.bind(this, dropGridItem);
									dropIconItem.setVisibility(View.VISIBLE);
								}
								
								final LauncherLayout workspace = application.getLauncherData().getCurrentScreen();
								
								// Drawer bookkeeping: an item moved from a drawer screen into a
								// drawer folder leaves the drawer's layout, and an item moved from
								// a folder onto the drawer joins it.
								if (hostView instanceof FolderItemView && overDrawerFolder) {
									if (dragInfo.sourceScreen != null && dragInfo.sourceScreen.getHostView() == drawerFragment) {
										workspace.removeItem(dragGridItem);
									}
								} else if (hostView == drawerFragment && dragInfo.sourceScreen != null && dragInfo.sourceScreen.getHostView() instanceof FolderItemView) {
									workspace.addItem(dragGridItem);
								}
								
								if (overDrawerFolder || overDrawer) {
									drawReplacing = true;
								}
							} else if (newItem instanceof FolderItemView) {
								final WidgetGridItem dropFolderItem = (WidgetGridItem) dragGridItem;
								final FolderItemView dropItemView = (FolderItemView) newItem;
								dropItem = dropItemView;
								
								dropItemView.setOnLongClickListener(this);
								dropItemView.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(dropFolderItem));
								
								if (dragInfo.isCopy && dataScreen != dropFolderItem.getGrid()) {
									dataScreen.addItem(dropFolderItem);
									gridLayout.addView(dropItem);
								} else {
									// Folder items use setVisible here where the other item kinds
									// use setEnabled.
									dropFolderItem.setVisible(true);
									if (dataScreen != dropFolderItem.getGrid()) {
										dataScreen.addItem(dropFolderItem);
										dropItemView.getHostFragmentScreen().getGridLayout().removeView(dropItem);
										gridLayout.addView(dropItem);
									}
									dropItemView.bind(this, dropFolderItem);
									dropItemView.setVisibility(View.VISIBLE);
								}
								
								if (overDrawerFolder || overDrawer) {
									drawReplacing = true;
								}
							} else if (newItem instanceof ShortcutView) {
								final IntentItem dropShortcutItem = (IntentItem) dragGridItem;
								final ShortcutView dropShortcutView = (ShortcutView) newItem;
								dropItem = dropShortcutView;
								
								dropShortcutView.setOnLongClickListener(this);
								dropShortcutView.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(dropShortcutItem));
								
								if (dragInfo.isCopy && dataScreen != dropShortcutItem.getGrid()) {
									dataScreen.addItem(dropShortcutItem);
									gridLayout.addView(dropItem);
								} else {
									dropShortcutItem.setEnabled(true);
									if (dataScreen != dropShortcutItem.getGrid()) {
										dataScreen.addItem(dropShortcutItem);
										dropShortcutView.getHostFragmentScreen().getGridLayout().removeView(dropItem);
										gridLayout.addView(dropItem);
									}
									dropShortcutView.bind(this, dropShortcutItem);
									dropShortcutView.setVisibility(View.VISIBLE);
								}
							} else if (newItem instanceof WidgetView) {
								final WidgetItem dropWidgetItem = (WidgetItem) dragGridItem;
								final WidgetView dropWidgetView = (WidgetView) newItem;
								dropItem = dropWidgetView;
								
								dropWidgetView.setOnLongClickListener(this);
								dropWidgetView.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(dropWidgetItem));
								
								if (dragInfo.isCopy && dataScreen != dropWidgetItem.getGrid()) {
									dataScreen.addItem(dropWidgetItem);
									gridLayout.addView(dropItem);
								} else {
									dropWidgetItem.setEnabled(true);
									if (dataScreen != dropWidgetItem.getGrid()) {
										dataScreen.addItem(dropWidgetItem);
										dropWidgetView.getHostFragmentScreen().getGridLayout().removeView(dropItem);
										gridLayout.addView(dropItem);
									}
									dropWidgetView.bind(this, dropWidgetItem);
									dropWidgetView.setVisibility(View.VISIBLE);
								}
							} else {
								final ResourceItem dropPanelItem = (ResourceItem) dragGridItem;
								final PanelScreenItem dropPanelView = (PanelScreenItem) newItem;
								dropItem = dropPanelView;
								
								dropPanelView.setOnLongClickListener(this);
								dropPanelView.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(dropPanelItem));

								if (dragInfo.isCopy && dataScreen != dropPanelItem.getGrid()) {
									dataScreen.addItem(dropPanelItem);
									gridLayout.addView(dropItem);
								} else {
									dropPanelItem.setEnabled(true);
									if (dataScreen != dropPanelItem.getGrid()) {
										dataScreen.addItem(dropPanelItem);
										dropPanelView.getHostFragmentScreen().getGridLayout().removeView(dropItem);
										gridLayout.addView(dropItem);
									}
									dropPanelView.bind(this, dropPanelItem);
									dropPanelView.setVisibility(View.VISIBLE);
								}
							}
							
							// Hidden until the drop animation ends
							dropItem.setVisibility(View.INVISIBLE);
							// Drops into an empty cell grow in at full scale. The end runnable
							// reveals the view and finishes any pending widget, panel or shortcut
							// setup.
							toScale = 1.0F;
							animateEntrance = true;
							fromScale = 1.0F;
							saveGrid = true;
						}
						
						// Animate removal if the source folder became empty
						if (dragInfo.sourceScreen != null) {
							// A source folder grid (type 7 or 8) left with no items is animated
							// away and deleted from its host grid.
							final SpanGrid sourceGrid = dragInfo.sourceScreen.getDataScreen();
							if ((sourceGrid.getType() == 8 || sourceGrid.getType() == 7) && sourceGrid.getItems().length == 0) {
								animateFolderRemoval(dragInfo.sourceFolder);
							}
						}
						
						// Both the target grid and a different source grid are saved, so a move is
						// stored on both sides.
						if (saveGrid) {
							Persistence.saveScreen(application, dataScreen);
							
							if (dragInfo.sourceScreen != null && dragInfo.sourceScreen != this) {
								Persistence.saveScreen(application, dragInfo.sourceScreen.getDataScreen());
							}
						}
						
						// Info types 4 (panel) and 2 (widget) are not collapsed.
						if (dropItem.getDataScreenItem().getInfo().getType() != 4 && dropItem.getDataScreenItem().getInfo().getType() != 2)
							dropItem.setExpanded(false);
						
						final boolean animate = animateEntrance;
						final ScreenItemView droppedView = dropItem;
						final boolean updateDrawer = drawReplacing;
						// The end runnable runs after this method returns, so it reads final
						// copies of the local flags and view.
						dragLayer.setDropAnimation(dropItem.getContentView(), fromScale, toScale, false, new Runnable() {
							
							public void citrus() {}
							
							@Override
							public void run() {
								if (animate) {
									droppedView.setVisibility(View.VISIBLE);
									final View itemLabel = droppedView.getLabelView();
									if (itemLabel != null) {
										itemLabel.setAlpha(0.0F);
										itemLabel.animate().alpha(1.0F);
									}
									
									// Finish adding items that need binding or configuration
									if (droppedView instanceof FolderItemView) {
										if (!((WidgetGridItem) droppedView.getDataScreenItem()).isSelected()) {
											final View contentView = ((FolderItemView) droppedView).getChildAt(0);
											contentView.setAlpha(0.0F);
											contentView.animate().alpha(1.0F);
										}
									} else if (droppedView instanceof ShortcutView) {
										// A shortcut that has not been configured starts the
										// creation flow in addShortcutItem.
										if (!((IntentItem) droppedView.getDataScreenItem()).isConfigured()) {
											addShortcutItem((ShortcutView) droppedView, FragmentScreen.this);
										}
									} else if (droppedView instanceof WidgetView) {
										if (((WidgetView) droppedView).getChildCount() == 0) {
											bindWidgetItem((WidgetItem) droppedView.getDataScreenItem(), (WidgetView) droppedView, FragmentScreen.this, true);
										}
									} else if (droppedView instanceof PanelScreenItem && ((PanelScreenItem) droppedView).getChildCount() == 0) {
										addPanelItem((PanelScreenItem) droppedView, FragmentScreen.this);
									}
								}
								
								// With sort type 5 the drawer saves its manual item order; with
								// any other sort type it re-sorts. Either way it is then refreshed
								// and saved.
								if (updateDrawer) {
									final LauncherLayout newWorkspace = application.getLauncherData().getCurrentScreen();
									if (newWorkspace.getSortType() == 5) {
										activity.getAppDrawerFragment().saveItemOrder();
									} else {
										newWorkspace.applySort(application.getLauncherData(), newWorkspace.getSortType());
									}
									activity.getAppDrawerFragment().refresh(true, false, true, false, false, false);
									Persistence.save(application, newWorkspace, true);
								}
							}
						}, (int) (300.0F * appSettings.getAnimationScale()));
						// Leaving the switch here skips finishDrag.
						break;
					}
					// Reached only when the drop was not committed. finishDrag then returns the
					// item to a cell or lets the drop animation run without a destination.
					finishDrag(dragInfo, draggedItem);
				}
			}
				break;
			case 4: {
				if (!isDrawerGridItem) {
					finishDrag(dragInfo, draggedItem);
				}
			}
				break;
			case 5: {
				// Drag ended
				dragTargetScreen = null;
				// The spans go back to -1, so the next drag-over recomputes them.
				columnSpan = -1;
				rowSpan = -1;
				minColumnSpan = -1;
				minRowSpan = -1;
				
				// A pending page switch is dropped once the drag ends.
				dragLayer.removeCallbacks(scrollRunnable);
				
				gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), false, dataScreen.getType() == 5 || dataScreen.getType() == 8);
				
				desktop.setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
				activity.getFixedDockFragment().setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
				TransitionManager.beginDelayedTransition(activity.getDropViewsFragment(), TransitionFactory.createFadeTransition(application.getLauncherData(), null, null));
				activity.getDropViewsFragment().setButtonVisibilities(View.GONE, View.GONE, View.GONE);
				
				if (hostView instanceof FolderItemView) dataScreen.resize(dataScreen.getRowCount(), dataScreen.getColumnCount());
				
				// Only the source screen clears the shared clue, so other screens receiving the
				// end action leave it alone.
				if (dragInfo.sourceScreen == this) {
					cancelDragClue();
				}
				
				if (hostView == activity.getAppDrawerFragment() && appSettings.getCurrentScreen().getLayoutMode() == 0)
					((FragmentAppDrawerScrolling) drawerFragment.getContentFragment()).endDrag();
				else if (hostView == activity.getFolderFragment())
					activity.getFolderFragment().endDrag();
				else if (hostView == activity.getLeftDockFragment())
					activity.getLeftDockFragment().endDrag();
				else if (hostView == activity.getRightDockFragment())
					activity.getRightDockFragment().endDrag();
				
				final boolean overDesktop = hostView == desktop;
				final boolean overDock = hostView == fixedDock;
				final boolean overDrawer = hostView == activity.getAppDrawerFragment();
				final boolean overDrawerFolder = hostView instanceof FolderItemView && activity.getFolderFragment().getViewFolder() != null && activity.getFolderFragment().getViewFolder().getHostFragmentScreen().getHostView() == activity.getAppDrawerFragment();
				
				// The paginated drawer's overlay is hidden for drawer screens and drawer folders
				// in layout mode 1. The desktop and fixed-dock overlays are hidden again for their
				// own screens.
				if (!overDesktop && !overDock) {
					if ((overDrawer || overDrawerFolder) && application.getLauncherData().getCurrentScreen().getLayoutMode() == 1)
						((FragmentAppDrawerPaginated) drawerFragment.getContentFragment()).setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
				} else {
					desktop.setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
					fixedDock.setEditOverlayVisible(false, (int) (300.0F * appSettings.getAnimationScale()));
				}
				
				// Clean up drag reference
				this.dragItem = null;
				this.dragInfo = null;
			}
				break;
			case 6: {
				// Drag over this screen
				if (!isDrawerGridItem) {
					// Set default span if required
					if (columnSpan == -1) computeDropSpan(draggedItem, dragInfo, -1, -1);
					
					// On the drawer or a drawer folder, rearranging is blocked unless the drawer
					// uses sort type 5.
					final boolean overDrawer = hostView == activity.getAppDrawerFragment();
					final FolderItemView folder = activity.getFolderFragment().getViewFolder();
					final boolean overDrawerFolder = hostView instanceof FolderItemView && folder != null && folder.getHostFragmentScreen().getHostView() == activity.getAppDrawerFragment();
					gridLayout.setRearrangeBlocked((overDrawer || overDrawerFolder) && application.getLauncherData().getCurrentScreen().getSortType() != 5);
					
					if (hostView == dock) {
						leftDock.setExpanded(false);
						rightDock.setExpanded(false);
						// Bit 4 of flags decides whether hovering over the dock expands it.
						if ((flags & 4) != 0) {
							dock.setExpanded(true);
						}
						
						// Hide label when dragging over dock
						if (dragLabelView != null)
							dragLabelView.setVisibility(View.GONE);
					} else if (hostView == fixedDock) {
						dock.setExpanded(false);
						leftDock.setExpanded(false);
						rightDock.setExpanded(false);
					} else if (hostView == desktop) {
						dock.setExpanded(false);
						leftDock.setExpanded(false);
						rightDock.setExpanded(false);
						
						// Show label when dragging over desktop
						if (dragLabelView != null)
							dragLabelView.setVisibility(View.VISIBLE);
						
						// Scroll to this page if it is not the current one
						final int ctiv = desktop.getCurrentPage();
						// ttiv is this screen's distance from the current page. For example,
						// hovering over page 3 while page 1 shows gives 2, and after 500 ms the
						// desktop moves one page forward. Each drag-over cancels and posts the
						// switch again, so the page only turns once 500 ms pass with no further
						// drag-over on this screen.
						final int ttiv = desktop.indexOfScreen(this) - ctiv;
						
						dragLayer.removeCallbacks(scrollRunnable);
						if (ttiv > 0) {
							scrollRunnable = new Runnable() {
								public void citrus() {}
								
								@Override
								public void run() {
									desktop.setCurrentPage(ctiv + 1);
								}
							};
							dragLayer.postDelayed(scrollRunnable, 500L);
						} else if (ttiv < 0) {
							scrollRunnable = new Runnable() {
								public void citrus() {}
								
								@Override
								public void run() {
									desktop.setCurrentPage(ctiv - 1);
								}
							};
							dragLayer.postDelayed(scrollRunnable, 500L);
						}
					} else if (hostView == drawerFragment) {
						if (application.getLauncherData().getCurrentScreen().getLayoutMode() == 1) {
							final FragmentAppDrawerPaginated appDrawerFragment = (FragmentAppDrawerPaginated) drawerFragment.getContentFragment();
							final int ctiv = appDrawerFragment.getCurrentScreen();
							// The same delayed one-page scroll as on the desktop, applied to the
							// paginated drawer.
							final int ttiv = appDrawerFragment.getScreenIndex(this) - ctiv;
							
							dragLayer.removeCallbacks(scrollRunnable);
							if (ttiv > 0) {
								scrollRunnable = new Runnable() {
									public void citrus() {}
									
									@Override
									public void run() {
										appDrawerFragment.setCurrentScreen(ctiv + 1);
									}
								};
								dragLayer.postDelayed(scrollRunnable, 500L);
							} else if (ttiv < 0) {
								scrollRunnable = new Runnable() {
									public void citrus() {}
									
									@Override
									public void run() {
										appDrawerFragment.setCurrentScreen(ctiv - 1);
									}
								};
								dragLayer.postDelayed(scrollRunnable, 500L);
							}
							
							// When the drag is over something other than this grid layout, the
							// drawer's preview is updated and this grid's item animations are
							// reset.
							if (target != gridLayout) {
								drawerFragment.getContentFragment().updateDragPreview(draggedItem, x, y, false);
								gridLayout.resetAnimations(true, draggedItem);
							}
						} else if (application.getLauncherData().getCurrentScreen().getLayoutMode() == 0 && target != gridLayout) {
							drawerFragment.getContentFragment().updateDragPreview(draggedItem, x, y, false);
							gridLayout.resetAnimations(true, draggedItem);
						}
					}
					
					// Widgets and panels may shrink to fit the free space
					boolean revertRestricted = draggedItem instanceof PanelScreenItem || draggedItem instanceof WidgetView;
					// Unless every item may be resized, a widget can shrink only when it is
					// resizable or configured, and a panel only when it is expanded or locked.
					// Icons never shrink.
					if (!application.getLauncherData().isResizeAll()) {
						if (draggedItem instanceof WidgetView) {
							final com.pritavan.app.launcherpp.freemium.data.WidgetItem appWidgetItem = (com.pritavan.app.launcherpp.freemium.data.WidgetItem) ((WidgetView) draggedItem).getDataScreenItem().getInfo();
							revertRestricted = appWidgetItem.isResizable() || appWidgetItem.isConfigured();
						} else if (draggedItem instanceof PanelScreenItem) {
							final FolderItem panelItem = (FolderItem) ((PanelScreenItem) draggedItem).getDataScreenItem().getInfo();
							revertRestricted = panelItem.isExpanded() || panelItem.isLocked();
						}
					}
					
					final int preRowSpan = rowSpan;
					final int preColumnSpan = columnSpan;
					
					dragLayerView.copyDragViewRect(layerRect);
					
					final boolean rearrangeEnabled = appSettings.isRearrangeEnabled() && dataScreen.getType() != 5 && dataScreen.getType() != 8;
					
					boolean acceptDrop = gridLayout.updateDropTarget(draggedItem, rowSpan, columnSpan, layerRect, (int) x, (int) y, true, rearrangeEnabled, false, fromThisScreen);
		
					if (!acceptDrop) {
						shrink: while (!acceptDrop) {
							if (acceptDrop) {
								while (rowSpan < preRowSpan) {
									rowSpan++;
									gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), false, false);
									if (!gridLayout.updateDropTarget(draggedItem, rowSpan, columnSpan, layerRect, (int) x, (int) y, true, rearrangeEnabled, true, fromThisScreen)) {
										rowSpan--;
										break;
									}
								}
								do {
									if (columnSpan >= preColumnSpan) {
										break shrink;
									}
									columnSpan++;
									gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), false, false);
								} while (gridLayout.updateDropTarget(draggedItem, rowSpan, columnSpan, layerRect, (int) x, (int) y, true, rearrangeEnabled, true, fromThisScreen));
								columnSpan--;
								break;
							}
							// Each pass shrinks both spans while both exceed their minimums, and
							// otherwise only the one that does, then tests again after clearing
							// the previous rearrange. For example, 4x3 with minimums of 2x3 tries
							// 3x3, then 2x3, and stops if neither fits.
							if (revertRestricted) {
								// Shrink spans towards the minimum size until the item fits
								final int dz = rowSpan - minRowSpan;
								final int dz2 = columnSpan - minColumnSpan;
								
								if (dz > 0 && dz2 > 0) {
									rowSpan--;
									columnSpan--;
								} else if (dz > 0) {
									rowSpan--;
								} else {
									if (dz2 <= 0) {
										break;
									}
									columnSpan--;
								}
								
								gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), false, false);
								acceptDrop = gridLayout.updateDropTarget(draggedItem, rowSpan, columnSpan, layerRect, (int) x, (int) y, true, rearrangeEnabled, true, fromThisScreen);
								continue;
							}
							if (dataScreen.getType() != 5) {}
							break;
						}
						
						// After the loop, the target is set once more with the final spans and the
						// same last argument as the first attempt.
						gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), false, false);
						gridLayout.updateDropTarget(draggedItem, rowSpan, columnSpan, layerRect, (int) x, (int) y, true, rearrangeEnabled, false, fromThisScreen);
					}
		
					// Source grids other than folder grids (types 7 and 8) are told the result. On
					// acceptance they finish their rearrange, except type 5. On refusal of a move
					// they target the item's original cell again.
					if (dragInfo.sourceScreen != null && dragInfo.sourceScreen != this) {
						final int sourceType = dragInfo.sourceScreen.getDataScreen().getType();
						if (sourceType != 7 && sourceType != 8) {
							if (acceptDrop) {
								if (sourceType != 5) {
									dragInfo.sourceScreen.getGridLayout().finishRearrange(false, appSettings.isRearrangeEnabled(), true, false);
								}
							} else if (!dragInfo.isCopy) {
								dragInfo.sourceScreen.getGridLayout().onTargetCell(dragInfo.row, dragInfo.column);
							}
						}
					}
					
					// Marks this screen, for every screen, as the one currently hovered.
					dragTargetScreen = this;
				}
			}
				break;
			case 7: {
				// Drag left this screen
				if (!isDrawerGridItem) {
					if (scrollRunnable != null) {
						dragLayer.removeCallbacks(scrollRunnable);
					}
					// The collapse runs on the next animation frame, using the target known when
					// the drag left. A dock collapses only if the drag did not move onto it, and
					// nothing collapses when the new target is a folder's grid layout or the
					// folder scroll view.
					dragLayer.postOnAnimation(new Runnable() {
						public void citrus() {}

						@Override
						public void run() {
							// Collapse docks that are no longer under the drag
							if ((!(target instanceof ViewFixedGridLayout) || !(((ViewFixedGridLayout) target).getFragmentScreen().getHostView() instanceof FolderItemView))
									&& target != folderFragment.getScrollView()) {
								if (hostView == dock) {
									if (target != dock) {
										dock.setExpanded(false);
									}
								} else if (hostView == leftDock) {
									if (target != leftDock) {
										leftDock.setExpanded(false);
									}
								} else if (hostView == rightDock && target != rightDock) {
									rightDock.setExpanded(false);
								}
							}
						}
					});
					// When the drag leaves the source screen and the item had been targeted at a
					// cell other than its start, it is put back at its original row, column and
					// spans.
					if (this == dragInfo.sourceScreen) {
						gridLayout.getDropCell(cellCoords);
						if (cellCoords[0] != -1 && cellCoords[1] != -1 && (cellCoords[1] != dragInfo.row || cellCoords[0] != dragInfo.column)) {
							gridLayout.onTargetCell(dragInfo.row, dragInfo.column);
							dragItem.getDataScreenItem().placeWithSpan(dataScreen, dragInfo.row, dragInfo.column, dragInfo.rowSpan, dragInfo.columnSpan);
						}
						gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), true, false);
						// When the drag leaves for something that is not a grid layout, the source
						// grid targets the original cell again.
						if (dragInfo.sourceScreen != null && !(target instanceof ViewFixedGridLayout)) {
							dragInfo.sourceScreen.getGridLayout().onTargetCell(dragInfo.row, dragInfo.column);
						}
						break;
					}
					// A screen other than the source just ends its rearrange, so items it moved
					// aside return.
					gridLayout.finishRearrange(false, appSettings.isRearrangeEnabled(), false, false);
					if (dragInfo.sourceScreen != null && !(target instanceof ViewFixedGridLayout)) {
						dragInfo.sourceScreen.getGridLayout().onTargetCell(dragInfo.row, dragInfo.column);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	// Compute the spans the dragged item takes in this grid
	private void computeDropSpan(final ScreenItemView dropItem, final DragLayer.DragInfo dragInfo, int cellWidth, int cellHeight) {
		// Only widgets and panels take their size from pixels. Anything else gets a 1x1 span and a
		// 1x1 minimum before the override for moves at the end.
		if (!(dropItem instanceof WidgetView) && !(dropItem instanceof PanelScreenItem)) {
			minRowSpan = 1;
			minColumnSpan = 1;
			rowSpan = 1;
			columnSpan = 1;
		} else {
			// A negative cell size means this grid's own cell size is used. For example, a grid
			// 600 px wide with 5 columns gives 120.
			if (cellWidth < 0) {
				cellWidth = gridLayout.getWidth() / dataScreen.getColumnCount();
			}
			if (cellHeight < 0) {
				cellHeight = gridLayout.getHeight() / dataScreen.getRowCount();
			}
			
			// Default span is the space occupied by the drag view
			final float dragSpanY = (float) dragInfo.height / cellHeight;
			final float dragSpanX = (float) dragInfo.width / cellWidth;
			// The spans round the drag view up to whole cells. For example, a 300x150 view on
			// 120x100 cells gives 1.5 rows, rounded to 2, and 2.5 columns, rounded to 3.
			rowSpan = Math.max(1, (int) Math.ceil(dragSpanY));
			columnSpan = Math.max(1, (int) Math.ceil(dragSpanX));
			
			// With free spans on, the item may shrink down to a single cell.
			if (appSettings.isFreeSpanEnabled()) {
				minRowSpan = 1;
				minColumnSpan = 1;
			} else if (dropItem instanceof WidgetView) {
				final com.pritavan.app.launcherpp.freemium.data.WidgetItem appWidgetItem = (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dropItem.getDataScreenItem().getInfo();
				// The minimums round the widget's stated size up to whole cells. For example,
				// 250x110 on 120x100 cells gives 2 rows and 3 columns, and the spans grow to at
				// least that.
				minRowSpan = (int) Math.ceil((float) appWidgetItem.getHeight() / cellHeight);
				minColumnSpan = (int) Math.ceil((float) appWidgetItem.getWidth() / cellWidth);
				rowSpan = Math.max(rowSpan, minRowSpan);
				columnSpan = Math.max(columnSpan, minColumnSpan);
			} else if (dropItem instanceof PanelScreenItem) {
				final FolderItem panelDataItem = (FolderItem) dropItem.getDataScreenItem().getInfo();
				// A panel with id 0 is always 1x1.
				if (panelDataItem.getId() == 0) {
					minRowSpan = 1;
					minColumnSpan = 1;
					rowSpan = 1;
					columnSpan = 1;
				} else {
					// getRows is divided by the cell height and getColumns by the cell width, as
					// the widget's pixel size is above.
					minRowSpan = (int) Math.ceil((float) panelDataItem.getRows() / cellHeight);
					minColumnSpan = (int) Math.ceil((float) panelDataItem.getColumns() / cellWidth);
					rowSpan = Math.max(rowSpan, minRowSpan);
					columnSpan = Math.max(columnSpan, minColumnSpan);
				}
			}
		}
		
		// Cap spans to the grid size except in folders
		if (dataScreen.getType() != 7 && dataScreen.getType() != 8) {
			// Caps the spans and minimums at the grid's row and column counts, so a large widget
			// still fits a small grid.
			if (rowSpan > dataScreen.getRowCount()) rowSpan = dataScreen.getRowCount();
			if (columnSpan > dataScreen.getColumnCount()) columnSpan = dataScreen.getColumnCount();
			if (minRowSpan > dataScreen.getRowCount()) minRowSpan = dataScreen.getRowCount();
			if (minColumnSpan > dataScreen.getColumnCount()) minColumnSpan = dataScreen.getColumnCount();
		}
		
		// Moved items keep their size
		if (!dragInfo.isCopy) {
			// A move overrides the spans above with the item's current spans in this grid, so only
			// copies use the computed size. The minimums are still the computed ones.
			final GridItem dropItemData = dropItem.getDataScreenItem();
			rowSpan = dropItemData.getRowSpan(dataScreen);
			columnSpan = dropItemData.getColumnSpan(dataScreen);
		}
	}
	
	/**
	 * Finishes a shortcut copy in one of two ways. If the item already has a title, its stored
	 * bitmap is loaded, badged with the app icon and saved again, and a configured IntentItem
	 * replaces the old one. Otherwise the app's CREATE_SHORTCUT activity is launched, and the
	 * handler builds the item from the returned intent, label and icon, or rolls back on cancel.
	 */
	private void addShortcutItem(final ShortcutView view, final FragmentScreen screen) {
		if (((IntentItem) view.getDataScreenItem()).getTitle() != null) {
			final IntentItem dataItem = (IntentItem) view.getDataScreenItem();
			final SpanGrid gridItem = dataItem.getGrid();
			
			// The handler source must start with pers:; the rest is the stored file name. That
			// file is deleted once loaded, since a new one is saved below.
			final String shortcutPng = dataItem.getHandler().getSource().substring("pers:".length());
			final Bitmap shortcutBitmap = Persistence.loadBitmap(application, shortcutPng);
			Persistence.deleteBitmap(application, shortcutPng);
			
			final Canvas canvas = new Canvas(shortcutBitmap);
			
			// Draw the unthemed app icon as a badge in the bottom right corner
			final IconLoader tempTheme = appSettings.getFrameBackground();
			appSettings.setBackgroundIcon((IconLoader) null);
			// The frame background is cleared while the badge icon loads and restored afterwards.
			// The badge is 40% of the bitmap width and fills from 60% to the edge in both
			// directions; on a 200x200 bitmap it covers 120,120 to 200,200.
			canvas.drawBitmap(new IconLoader(application, appSettings, "app:" + ((ShortcutItem) dataItem.getInfo()).getComponent().flattenToShortString(), shortcutBitmap.getWidth() * 40 / 100, false, false, false, false).getIcon(), null, new Rect(shortcutBitmap.getWidth() * 60 / 100, shortcutBitmap.getHeight() * 60 / 100, shortcutBitmap.getWidth(), shortcutBitmap.getHeight()), null);
			appSettings.setBackgroundIcon(tempTheme);
			
			// The badged bitmap is saved under a new name, and the icon loader refers to it with
			// the pers: prefix.
			final String pngName = Persistence.saveBitmap(application, shortcutBitmap);
			final IconLoader iconGeneratorPng = new IconLoader(application, appSettings, "pers:" + pngName, gridItem.getIconSize(), false, false, false, false);
			
			// The new item has no intent and is marked as configured, so the drop's end runnable
			// does not start shortcut creation for it again.
			final IntentItem newGridItem = new IntentItem(appSettings, dataScreen, (ShortcutItem) dataItem.getInfo(), dataItem.getX(dataScreen), dataItem.getY(dataScreen), dataItem.getRowSpan(dataScreen), dataItem.getColumnSpan(dataScreen), true, new LabelLoader(application, dataItem.getDescriptor()), iconGeneratorPng, null, dataItem.getTitle(), true);
	
			gridItem.removeItem(dataItem);
			gridItem.addItem(newGridItem);
			
	        refreshItemsWithFade(dataScreen, false, false, false, false);
			
			final ShortcutView newItem = new ShortcutView(activity, this, newGridItem);
			newItem.setDataScreenItem(newGridItem);
			
			Persistence.saveScreen(application, newItem.getHostFragmentScreen().getDataScreen());
		} else {
			final ShortcutItem shortcutItem = (ShortcutItem) view.getDataScreenItem().getInfo();

			final Intent shortcutIntent = new Intent("android.intent.action.CREATE_SHORTCUT");
			shortcutIntent.setComponent(shortcutItem.getComponent());
			
			activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
				
				@Override
				public int getIconSize() {
					// The icon size requested for the result bitmap is taken from the grid the
					// item is in.
					return ((IntentItem) view.getDataScreenItem()).getGrid().getIconSize();
				}
				
				@Override
				public void onShortcutResult(final Intent data, final String label, final Bitmap pngShortcutIconBitmap) {
					// The returned icon is saved first and referred to with the pers: prefix.
					final String pngName = "pers:" + Persistence.saveBitmap(application, pngShortcutIconBitmap);

					final IntentItem dataItem = (IntentItem) view.getDataScreenItem();
					// The new item keeps the old item's cell and span and takes the returned
					// intent and label.
					final SpanGrid gridItem = dataItem.getGrid();
					
					// Create new grid item for the created shortcut
					final IntentItem newGridItem = new IntentItem(appSettings, dataScreen, (ShortcutItem) dataItem.getInfo(), dataItem.getX(dataScreen), dataItem.getY(dataScreen), dataItem.getRowSpan(dataScreen), dataItem.getColumnSpan(dataScreen), true, new LabelLoader(application, "str:" + label), new IconLoader(application, application.getLauncherData(), pngName, gridItem.getIconSize(), false, false, false, false), data, null, true);
			
					gridItem.removeItem(dataItem);
					gridItem.addItem(newGridItem);
					
			        refreshItemsWithFade(dataScreen, false, false, false, false);
					final ShortcutView newItem = new ShortcutView(activity, FragmentScreen.this, newGridItem);
					newItem.setDataScreenItem(newGridItem);
					
					Persistence.saveScreen(application, newItem.getHostFragmentScreen().getDataScreen());
					
					// A folder host is expanded again once the shortcut is in place.
					if (screen.getHostView() instanceof FolderItemView) ((FolderItemView) screen.getHostView()).setExpanded(true);
				}
				
				@Override
				public void onShortcutCancelled() {
					// Cancelling shows a message, then runs the same rollback as commitItemMove,
					// with the shortcut's grid item in place of a widget item.
					Toast.makeText(activity, R.string.message_shortcut_failed, Toast.LENGTH_SHORT).show();
					
					if (newFolder != null) {
						displacedItem.getDataScreenItem().placeWithSpan(dataScreen, savedCellBounds[0], savedCellBounds[1], savedCellBounds[2], savedCellBounds[3]);
						
						dataScreen.removeItem(newFolder.getDataScreenItem());
						dataScreen.addItem(displacedItem.getDataScreenItem());
						
						Persistence.saveScreen(application, dataScreen);
					} else {
						final SpanGrid screenGrid = screen.getDataScreen();
						screenGrid.removeItem(view.getDataScreenItem());
						
						if (openFolder != null && folderGridSize != null && (folderGridSize[0] != screenGrid.getRowCount() || folderGridSize[1] != screenGrid.getColumnCount()))
							openFolder.getFolderScreen().getDataScreen().resize(folderGridSize[0], folderGridSize[1]);
						
						activity.getFolderFragment().showFolder(null, false, false, false);
						screen.refreshItemsWithFade(screen.getDataScreen(), false, false, false, false);
						Persistence.saveScreen(application, screen.getDataScreen());
					}
					
			        refreshItemsWithFade(dataScreen, false, false, false, false);
				}

				@Override
				public void citrus() {}
			});
			
			activity.startActivityForResult(shortcutIntent, 1);
		}
	}
	
	/**
	 * Fades the folder out while shrinking it around its centre, then removes it from its host
	 * grid and layout and saves. A folder on a grid of type 5 is also removed from the current
	 * drawer layout, and the drawer contents are saved.
	 */
	private static void animateFolderRemoval(final FolderItemView folder) {
		final LauncherApplication application = (LauncherApplication) ((LauncherActivity) folder.getContext()).getApplicationContext();
		// 300 ms times the animation scale, the base used throughout. For example, a scale of 0.5
		// gives 150 ms.
		final int duration = (int) (300.0F * application.getLauncherData().getAnimationScale());
		folder.setPivotX(folder.getWidth() / 2);
		folder.setPivotY(folder.getHeight() / 2);
		final ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void citrus() {}

			@Override
			public void onAnimationUpdate(final ValueAnimator valueAnimator) {
				final float value = (Float) valueAnimator.getAnimatedValue();
				folder.setAlpha(value);
				// The scale runs from 1 down to 0.5 while alpha goes from 1 to 0. Halfway, a value
				// of 0.5 gives a scale of 0.75.
				folder.setScaleX(0.5F * value + 0.5F);
				folder.setScaleY(value * 0.5F + 0.5F);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			public void citrus() {}

			@Override
			public void onAnimationEnd(final Animator endedAnimator) {
				// Folders on grids of type 5 are also listed in the drawer layout, so they are
				// removed and saved there too.
				if (folder.getDataScreenItem().getGrid().getType() == 5) {
					application.getLauncherData().getCurrentScreen().removeItem(folder.getDataScreenItem());
					Persistence.saveAppDrawerContents(application, application.getLauncherData().getCurrentScreen());
				}
				final FragmentScreen hostFragmentScreen = folder.getHostFragmentScreen();
				hostFragmentScreen.getGridLayout().removeView(folder);
				hostFragmentScreen.getDataScreen().removeItem(folder.getDataScreenItem());
				Persistence.saveScreen(application, hostFragmentScreen.getDataScreen());
			}
		});
		animator.start();
	}
	
	private static void cancelDragClue() {
		clueBitmap = null;
	}
	
	// Prepare the drag clue and drop targets for the dragged item
	public void onItemDropped(final Bitmap itemBitmap, final ScreenItemView newItem) {
		// Called from onLongClick just before each startDrag with a null bitmap, so the clue is
		// captured from the view itself.
		captureDragClue(itemBitmap, newItem, this);

		final SpanGrid gridItem = newItem.getDataScreenItem().getGrid();
		
		final int type;
		if (gridItem != null) {
			type = gridItem.getType();
		} else {
			// An item with no grid is treated as type 6, which, like types 5, 8 and 9, does not
			// show the popup menu.
			type = 6;
		}

		if (type != 5 && type != 8 && type != 9 && type != 6)
			activity.getPopupMenuFragment().setMenuShown(true, newItem, true);
		
		if (appSettings.isDropTargetsShown()) {
			final int visibility;
			// Info types 1 and 4 hide the first drop button. A shortcut (type 3) shows it only
			// when it has an intent with a component, and other types always show it. The second
			// button is always hidden and the third always shown.
			switch (newItem.getDataScreenItem().getInfo().getType()) {
			case 1:
			case 4:
				visibility = View.GONE;
				break;
			case 3: {
				final Intent itemIntent = ((IntentItem) newItem.getDataScreenItem()).getIntent();
				final ComponentName itemComponent = itemIntent != null ? itemIntent.getComponent() : null;
				
				// Hide remover for shortcuts without intent.
				visibility = itemIntent != null && itemComponent != null ? View.VISIBLE : View.GONE;
				break;
			}
			default:
				visibility = View.VISIBLE;
				break;
			}
			activity.getDropViewsFragment().setButtonVisibilities(visibility, View.GONE, View.VISIBLE);
		}
	}
	
	// Bind the screen to its data and create the item views
	public void bindToScreen(final SpanGrid dataScreen, final View hostView) {
		// Every cached field below is read by the other methods, so none of them may run before
		// this.
		activity = (LauncherActivity) getContext();
		application = (LauncherApplication) activity.getApplicationContext();
		setOnClickListener(this);
		setOnLongClickListener(this);
		gridConfig = application.getSettings();
		dragLayer = activity.getDragLayer();
		folderFragment = activity.getFolderFragment();
		resizer = activity.getResizerFragment();
		appSettings = application.getLauncherData();
		dockSettings = appSettings.getDockSettings();
		this.workspace = appSettings.getCurrentScreen();
		this.dataScreen = dataScreen;
		this.hostView = hostView;
		
		// Rotate dock contents according to its gravity
		int rotation;
		// Only the main dock rotates. Position 3 gives -90 degrees, 5 gives 90, and 80 or any
		// other value gives 0. The landscape or portrait position is chosen from the current
		// orientation.
		if (hostView == activity.getDockFragment()) {
			switch (gridConfig.isLandscape() ? appSettings.getDockSettings().getLandscapePosition() : appSettings.getDockSettings().getPortraitPosition()) {
			case 3:
				rotation = -90;
				break;
			case 5:
				rotation = 90;
				break;
			case 80:
				rotation = 0;
				break;
			default:
				rotation = 0;
				break;
			}
		} else {
			rotation = 0;
		}
		
		// The grid layout must exist in this view's layout under id_gridlayout_screen.
		gridLayout = (ViewFixedGridLayout) findViewById(R.id.id_gridlayout_screen);
		gridLayout.init(this, hostView instanceof FolderItemView, rotation, hostView == activity.getAppDrawerFragment());
		// Folder grids (types 7 and 8) are not registered with the drag layer here.
		if (this.dataScreen.getType() != 7 && this.dataScreen.getType() != 8) {
			dragLayer.addDragListener(gridLayout, this);
		}
		
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
		// Only enabled items get views here. refreshItems, by contrast, keeps the existing view of
		// a disabled item but hides it.
		for (final GridItem dataScreenItem : this.dataScreen.getItems()) {
			if (dataScreenItem.isEnabled()) {
				ScreenItemView newItem;
				switch (dataScreenItem.getInfo().getType()) {
				case 0:
					newItem = new LabeledIconView(activity, this, (IconLabelItem) dataScreenItem);
					break;
				case 1:
					// A folder whose grid has no items gets no view.
					if (((com.pritavan.app.launcherpp.freemium.data.GridItem) ((WidgetGridItem) dataScreenItem).getInfo()).getPosition().getItems().length > 0) {
						newItem = new FolderItemView(activity, this, (WidgetGridItem) dataScreenItem);
						break;
					}
					newItem = null;
					break;
				case 2: {
					final WidgetItem dropWidgetItem = (WidgetItem) dataScreenItem;
					// A widget item without an app widget id gets no view.
					if (dropWidgetItem.getAppWidgetId() != null) {
						final com.pritavan.app.launcherpp.freemium.data.WidgetItem item = (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dropWidgetItem.getInfo();
						final WidgetView dropAppWidgetView = new WidgetView(activity, this, dropWidgetItem);
						final AppWidgetProviderInfo appWidgetInfo = item.getProviderInfo();
						final int appWidgetId = dropWidgetItem.getAppWidgetId();
						// Binding is attempted each time and its result is not checked; the host
						// view is created either way.
						appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetInfo.provider);
						final WidgetHostView widgetHost = (WidgetHostView) application.getAppWidgetHost().createView(activity, appWidgetId, appWidgetInfo);
						widgetHost.setOnLongClickTarget(dropAppWidgetView);
						widgetHost.setAppWidget(appWidgetId, appWidgetInfo);
						dropAppWidgetView.addView(widgetHost);
						newItem = dropAppWidgetView;
						break;
					}
					newItem = null;
					break;
				}
				case 3:
					newItem = new ShortcutView(activity, this, (IntentItem) dataScreenItem);
					break;
				case 4:
					try {
						final ResourceItem panelGridItem = (ResourceItem) dataScreenItem;
						final FolderItem panelItem = (FolderItem) panelGridItem.getInfo();
						// A panel that fails to build is printed and skipped, and the other items
						// still get views.
						final Panel panel = Panel.create(activity, panelItem.getId(), panelGridItem.getIconResId().intValue());
						final PanelScreenItem dropPanelView = new PanelScreenItem(activity, this, panelGridItem);
						dropPanelView.addView(panel.getView());
						panel.setOnLongClickTarget(dropPanelView);
						newItem = dropPanelView;
						break;
					} catch (Exception e) {
						e.printStackTrace();
						newItem = null;
						break;
					}
				default:
					newItem = null;
					break;
				}
				if (newItem != null) {
					newItem.setOnLongClickListener(this);
					gridLayout.addView(newItem, new ViewFixedGridLayout.GridLayoutParams(dataScreenItem));
				}
			}
		}
	}
	
	/**
	 * Brings the grid layout's children in line with newDataScreen, or with the current grid when
	 * it is null. Views of items no longer in the grid are removed, views of enabled items that
	 * remain are pointed at the item again, and views are created for enabled items that have
	 * none, by the same rules as bindToScreen. Views are matched to items through a HashMap keyed
	 * by grid item. Disabled items keep any existing view, but it is made invisible.
	 */
	public void refreshItems(SpanGrid newDataScreen, final boolean animate, final Transition changeTransition, final boolean refreshViews, final boolean refreshFolders, final boolean expanded) {
		if (newDataScreen == null) {
			newDataScreen = dataScreen;
		}
		
		// Animate changes of the grid
		if (animate) {
			final int animationDuration = (int) (300.0F * application.getLauncherData().getAnimationScale());
			
			// The given change transition and ChangeBounds run together on the grid layout with
			// the shared duration and interpolator.
			final TransitionSet tSet = new TransitionSet();
			tSet.addTransition(changeTransition);
			tSet.addTransition(new ChangeBounds());
			tSet.setDuration(animationDuration);
			tSet.setInterpolator(DefaultStyles.TRANSITION_INTERPOLATOR);
			TransitionManager.beginDelayedTransition(gridLayout, tSet);
		}
		
		// The layout gets the new grid and clears its state before the children are reconciled.
		gridLayout.setDataScreen(newDataScreen);
		gridLayout.clearState();
		
		// Every current child starts out in the obsolete list and is crossed off when its item is
		// found in the new grid.
		final HashMap<GridItem, ScreenItemView> viewsMap = new HashMap<>();
		final ArrayList<ScreenItemView> obsoleteViews = new ArrayList<>();
		final int childCount = gridLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final ScreenItemView childView = (ScreenItemView) gridLayout.getChildAt(i);
			obsoleteViews.add(childView);
			viewsMap.put(childView.getDataScreenItem(), childView);
		}
		
		final GridItem[] newDataScreenItems = newDataScreen.getItems();
		// Remove all views in the data screen from the obsolete list.
		for (final GridItem dataScreenItem : newDataScreenItems) {
			final ScreenItemView view = viewsMap.get(dataScreenItem);
			if (view != null) obsoleteViews.remove(view);
		}
		
		// Remove all views that were not found in the new data screen.
		for (final ScreenItemView obsoleteView : obsoleteViews) {
			gridLayout.removeView(obsoleteView);
		}
		
		// Update existing views and create views for new items
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
		for (final GridItem dataScreenItem : newDataScreenItems) {
			// Disabled items get no update and no new view, but a view they already have was kept
			// above.
			if (!dataScreenItem.isEnabled()) continue;
			
			final ScreenItemView view = viewsMap.get(dataScreenItem);
			if (view != null) {
				view.setDataScreenItem(dataScreenItem);
				((ViewFixedGridLayout.GridLayoutParams) view.getLayoutParams()).dataItem = dataScreenItem;
				// refreshViews relays out every kept view, and refreshFolders only folder views;
				// each is then expanded or collapsed as requested.
				if (refreshViews || view instanceof FolderItemView && refreshFolders) {
					view.requestLayout();
					view.setExpanded(expanded);
				}
				
				continue;
			}
			
			ScreenItemView newItem;
			
			switch (dataScreenItem.getInfo().getType()) {
				case 0: {
					final LabeledIconView dropIconView = new LabeledIconView(activity, this, (IconLabelItem) dataScreenItem);
					newItem = dropIconView;
					// New icons get the hint that setHintIcon stored.
					if (hintIconRes != 0) {
						dropIconView.setHintResource(hintIconRes);
						dropIconView.setExpanded(false);
					}
					break;
				}
				
				case 1: {
					newItem = ((com.pritavan.app.launcherpp.freemium.data.GridItem) ((WidgetGridItem) dataScreenItem).getInfo()).getPosition().getItems().length > 0
							? new FolderItemView(activity, this, (WidgetGridItem) dataScreenItem) : null;
					break;
				}
				
				case 2: {
					final WidgetItem dropWidgetItem = (WidgetItem) dataScreenItem;
					if (dropWidgetItem.getAppWidgetId() != null) {
						final com.pritavan.app.launcherpp.freemium.data.WidgetItem item = (com.pritavan.app.launcherpp.freemium.data.WidgetItem) dropWidgetItem.getInfo();
						final WidgetView dropAppWidgetView = new WidgetView(activity, this, dropWidgetItem);
						final AppWidgetProviderInfo appWidgetInfo = item.getProviderInfo();
						final int appWidgetId = dropWidgetItem.getAppWidgetId();
						appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetInfo.provider);
						final WidgetHostView widgetHost = (WidgetHostView) application.getAppWidgetHost().createView(activity, appWidgetId, appWidgetInfo);
						widgetHost.setOnLongClickTarget(dropAppWidgetView);
						widgetHost.setAppWidget(appWidgetId, appWidgetInfo);
						dropAppWidgetView.addView(widgetHost);
						newItem = dropAppWidgetView;
						break;
					}
					newItem = null;
					break;
				}
				
				case 3: {
					newItem = new ShortcutView(activity, this, (IntentItem) dataScreenItem);
					break;
				}
				
				case 4:
					try {
						final ResourceItem panelGridItem = (ResourceItem) dataScreenItem;
						final FolderItem panelItem = (FolderItem) panelGridItem.getInfo();
						final Panel panel = Panel.create(activity, panelItem.getId(), panelGridItem.getIconResId().intValue());
						final PanelScreenItem dropPanelView = new PanelScreenItem(activity, this, panelGridItem);
						newItem = dropPanelView;
						dropPanelView.addView(panel.getView());
						panel.setOnLongClickTarget(newItem);
					} catch (final Exception e) {
						e.printStackTrace();
						newItem = null;
					}
					break;
				default:
					newItem = null;
					break;
			}
			
			if (newItem != null) {
				newItem.setOnLongClickListener(this);
				gridLayout.addView(newItem, new ViewFixedGridLayout.GridLayoutParams(dataScreenItem));
			}
		}
		
		// Visibility follows the enabled flag for every child, including disabled items' kept
		// views.
		final int newChildCount = gridLayout.getChildCount();
		for (int i = 0; i < newChildCount; i++) {
			final ScreenItemView view = (ScreenItemView) gridLayout.getChildAt(i);
			view.setVisibility(view.getDataScreenItem().isEnabled() ? View.VISIBLE : View.INVISIBLE);
		}
		
		// The field changes only after the views are rebuilt; the cell map is then rebuilt and a
		// layout requested.
		dataScreen = newDataScreen;
		
		gridLayout.rebuildCellMap();
		gridLayout.requestLayout();
	}
	
	/**
	 * The shorthand used throughout, with Fade as the change transition. The transition applies
	 * only when animate is true.
	 */
	public void refreshItemsWithFade(final SpanGrid newDataScreen, final boolean animate, final boolean refreshViews, final boolean refreshFolders, final boolean expanded) {
		refreshItems(newDataScreen, animate, new Fade(), refreshViews, refreshFolders, expanded);
	}
	
	// Open the folder under the drag after a short delay
	public void scheduleFolderOpen(final FolderItemView folder) {
		// Only one open is pending per screen: a new request cancels the previous one. It fires
		// after 300 ms unless cancelPendingFolder runs first.
		if (pendingFolderRunnable != null)
			dragLayer.removeCallbacks(pendingFolderRunnable);
					
		pendingFolderRunnable = new Runnable() {
			
			public void citrus() {}
			
			@Override
			public void run() {
				if (folder != null) {
					activity.getFolderFragment().showFolder(folder, true, true, true);
					activity.getResizerFragment().hide(true);
					final boolean onDrawer = folder.getHostFragmentScreen().getHostView() == activity.getAppDrawerFragment();
					final com.pritavan.app.launcherpp.freemium.data.GridItem folderDataItem = (com.pritavan.app.launcherpp.freemium.data.GridItem) folder.getDataScreenItem().getInfo();
					final FragmentScreen targetFragmentScreen = folder.getFolderScreen();
					// The dragged item is sized again for the folder's cell size, and its spans
					// are stored against the folder's grid before a cell is found.
					targetFragmentScreen.computeDropSpan(dragItem, dragInfo, folderDataItem.getCellWidth(), folderDataItem.getCellHeight());
					dragItem.getDataScreenItem().setSpanAndPosition(targetFragmentScreen.getDataScreen(), targetFragmentScreen.rowSpan, targetFragmentScreen.columnSpan);
					
					final SpanGrid folderGrid = ((com.pritavan.app.launcherpp.freemium.data.GridItem) folder.dataItem.getInfo()).getPosition();
					// Records the folder's size for rollback, as a direct drop into a folder does.
					folderGridSize = new int[]{folderGrid.getRowCount(), folderGrid.getColumnCount()};
					openFolder = folder;
					
					if (onDrawer) {
						// In a drawer folder, the free cell is searched with the smaller of the
						// drawer's portrait rows and columns, given the dragged item and the
						// drawer's comparator, and the drawer content is then refreshed. Elsewhere
						// place receives no cell array.
						folderGrid.place(targetFragmentScreen.rowSpan, targetFragmentScreen.columnSpan, cellCoords,
								Math.min(appSettings.getCurrentScreen().getListHost().getPortraitRows(), appSettings.getCurrentScreen().getListHost().getPortraitColumns()), true,
								dragItem.getDataScreenItem(), application.getLauncherData().getCurrentScreen().getComparator());
						activity.getAppDrawerFragment().getContentFragment().refreshContent(true, true, true, false, false, false, false, -1, null);
					} else {
						folderGrid.place(targetFragmentScreen.rowSpan, targetFragmentScreen.columnSpan, null,
								Math.max(targetFragmentScreen.columnSpan, gridConfig.getDefaultColumnCount()), true,
								null, null);
					}
					// Forces the folder's grid layout to lay out again after its grid changed.
					folder.getFolderScreen().getGridLayout().forceLayout();
				}
			}
		};
		// The runnable is posted on the drag layer, so cancelPendingFolder removes it from the
		// same view.
		dragLayer.postDelayed(pendingFolderRunnable, 300L);
	}
	
	/**
	 * Stores the hint for icons that refreshItems creates later, and applies it now to icon
	 * children and, through their screens, to nested folders.
	 */
	public void setHintIcon(final int hintIconRes) {
		this.hintIconRes = hintIconRes;
		
		final ViewFixedGridLayout gridLayout = getGridLayout();
		for (int i = 0, il = gridLayout.getChildCount(); i < il; ++i) {
			final View child = gridLayout.getChildAt(i);
			if (child instanceof LabeledIconView) {
				((LabeledIconView) child).setHintResource(hintIconRes);
				((LabeledIconView) child).setExpanded(false);
			} else if (child instanceof FolderItemView) {
				((FolderItemView) child).getFolderScreen().setHintIcon(hintIconRes);
			}
		}
	}
	
	/**
	 * Looks up id_star_desktop on every call; that view must exist in this screen's layout.
	 */
	public void setStarSelected(final boolean state) {
		((ImageView) findViewById(R.id.id_star_desktop)).setImageResource(state ? R.drawable.abc_btn_rating_star_on_mtrl_alpha : R.drawable.abc_btn_rating_star_off_mtrl_alpha);
	}
}
