/*
 * Shows the app drawer as one vertically scrolling grid card, with a right-edge track and thumb or
 * an alphabet index for fast scrolling, and a letter callout beside it. bind(true, ...) must run
 * before anything else: it finds the child views, inflates the FragmentScreen grid into the scroll
 * content, and posts the creation of the thumb and index touch listeners and of touchScroller.
 * refreshContent then re-arranges data, resizes the grid through updateLayoutParams and rebuilds
 * the index. Scrolling runs both ways: scroll changes move the thumb and recolor letters, while
 * thumb or index touches either smooth-scroll the ScrollView or, under sort type 1, pulse the item
 * under the finger. The shared fields thumbProgress, thumbOffset and touchDragging tie the thumb
 * animation, drawing and positioning together.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.scrolling;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritavan.android.util.scroll.SmoothScroller;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.ScreenLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Serves as the drawer's content, watches layout changes of the scroll view and its content, and
 * takes drag moves from the DragLayer while the application state allows.
 */
public class FragmentAppDrawerScrolling extends FrameLayout implements View.OnLayoutChangeListener, DragLayer.DragListener,
		FragmentAppDrawer.AppDrawerContent {
	/**
	 * Set by the first onLayout so that layout runs updateLayoutParams once. setVisibility(GONE)
	 * clears it, so the next layout sizes the track, thumb and grid again.
	 */
	private boolean laidOut;
	private LauncherActivity activity;
	private LauncherApplication application;
	private ScreenMetrics densityHelper;
	private DragLayer dragLayer;
	private FragmentAppDrawer drawer;
	private FragmentScreen screen;
	/**
	 * Set by bind(true, ...). refreshContent calls bind first while this is still false.
	 */
	private boolean initialized;
	private LauncherData animationSettings;
	private LauncherLayout appearanceSettings;
	private ScreenLayout themeSettings;
	private ScrollViewDragHelper touchScroller;
	private SmoothScroller smoothScroller;
	private ScrollView scrollView;
	private LinearLayout content;
	private View divider;
	private View track;
	private View thumb;
	private LinearLayout alphabetIndex;
	private TextView callout;
	/**
	 * Shared scratch rectangle: ThumbDrawable.draw fills it with the padded thumb bounds, and
	 * onDragEvent reuses it for this view's bounds in drag-layer space.
	 */
	private RectF thumbBounds = new RectF();
	/**
	 * 0 while the thumb is idle and 1 while it is held, animated between the two. It blends the
	 * thumb position in updateThumbPosition and widens the bars both drawables paint.
	 */
	private float thumbProgress;
	/**
	 * Thumb translation taken on touch down and updated on every move. updateThumbPosition uses it
	 * as the end position when thumbProgress is 1.
	 */
	private float thumbOffset;
	private ValueAnimator animator;
	/**
	 * True from thumb touch down until up or cancel. Scroll listeners skip updateThumbPosition
	 * while it is set, so the finger alone places the thumb.
	 */
	private boolean touchDragging;
	private TrackDrawable trackDrawable;
	private ThumbDrawable thumbDrawable;
	/**
	 * First grid item of each label run, in row-major order. Entry i matches child i of
	 * alphabetIndex, and both touch listeners map a touch position to an index into this list.
	 */
	private ArrayList<GridItem> visualItems = new ArrayList<GridItem>();
	/**
	 * visualItems index last pulsed during a thumb drag. Touch down resets it to -1 so the first
	 * move always pulses an item.
	 */
	private int lastIndex;
	/**
	 * View that pulseItem last scaled up. It is scaled back to 1 before another view takes its
	 * place.
	 */
	private ScreenItemView highlightedView;

	public FragmentAppDrawerScrolling(Context context) {
		super(context);
	}

	public FragmentAppDrawerScrolling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Colors each letter of the index with the highlighted color when its first or last row falls
	 * within the rows currently scrolled into view, and with the normal color otherwise.
	 */
	private void updateAlphabetColors() {
		// The screen has no height before its first layout, so the method reposts itself each
		// animation frame until a row height can be computed.
		if (screen.getHeight() == 0) {
			dragLayer.postOnAnimation(new Runnable() {
				@Override
				public void run() {
					updateAlphabetColors();
				}
			});
			return;
		}
		// With no rows the row height would be a division by zero, so nothing is colored.
		if (screen.getDataScreen().getRowCount() == 0)
			return;
		// Example: a 1000 px screen with 10 rows gives rowHeight 100. scrollY 250 then gives
		// rowStart 2, and rowEnd is 2 plus getGravity(), capped at row 9.
		int rowHeight = screen.getHeight() / screen.getDataScreen().getRowCount();
		int rowStart = Math.round(scrollView.getScrollY() / rowHeight);
		int rowEnd = Math.min(screen.getDataScreen().getRowCount() - 1, scrollView.getScrollY() / rowHeight + screen.getDataScreen().getGravity());
		int columnEnd;
		if (rowEnd == screen.getDataScreen().getRowCount() - 1)
			columnEnd = Math.max(0, screen.getDataScreen().getItems().length - 1) % screen.getDataScreen().getColumnCount();
		else
			columnEnd = screen.getDataScreen().getColumnCount() - 1;
		int count = alphabetIndex.getChildCount();
		for (int index = 0; index < count; index++) {
			TextView child = (TextView) alphabetIndex.getChildAt(index);
			int begin = (Integer) child.getTag(R.id.id_fastscroll_row_begin);
			int end = (Integer) child.getTag(R.id.id_fastscroll_row_end);
			// A letter counts as visible only through its begin or end row tag, both of which
			// buildAlphabetIndex sets.
			boolean inRange = begin >= rowStart && begin <= rowEnd || end >= rowStart && end <= rowEnd;
			child.setTextColor(inRange ? themeSettings.getAlphabetsHighlightedColor().resolveColor(application) : themeSettings.getAlphabetsNormalColor().resolveColor(application));
		}
	}

	/**
	 * Maps the scroll offset to a thumb translation. At thumbProgress 0 the thumb follows the
	 * scroll, at 1 it stays at thumbOffset, and in between the two positions are mixed linearly.
	 */
	private void updateThumbPosition() {
		int scrollProgress = scrollView.getScrollY();
		int availableHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
		// Clamps the offset into [0, screen height − visible height], so overscroll can't push the
		// thumb off the track.
		if (scrollProgress < 0)
			scrollProgress = 0;
		else if (scrollProgress > screen.getHeight() - availableHeight)
			scrollProgress = screen.getHeight() - availableHeight;
		int translation = 0;
		// When the content fits in the viewport there is nothing to scroll, and the thumb stays at
		// translation 0.
		if (screen.getHeight() > availableHeight) {
			// The operands are ints, so the division truncates before the float conversion.
			// Example: visible 1000, thumb 70, screen 3000, scroll 1000 gives 930 × 1000 / 2000 =
			// 465.
			float startTranslation = (availableHeight - thumb.getHeight()) * scrollProgress / (screen.getHeight() - availableHeight);
			float endTranslation = thumbOffset;
			translation = (int) (startTranslation * (1f - thumbProgress) + endTranslation * thumbProgress);
		}
		thumb.setTranslationY(translation);
	}

	/**
	 * Walks the grid in row-major order and starts a new letter view whenever an item's uppercased
	 * first label character differs from the previous one. A letter therefore repeats if its items
	 * are not contiguous. It also refills visualItems with the first item of each run and widens
	 * the callout to fit the widest letter.
	 */
	private void buildAlphabetIndex() {
		int textSize = densityHelper.dpToPx(12);
		alphabetIndex.removeAllViews();
		char lastLabel = '\0';
		TextView lastCharView = null;
		visualItems.clear();
		int maxWidth = 0;
		SpanGrid grid = screen.getDataScreen();
		int rowCount = grid.getRowCount();
		for (int row = 0, columnCount = grid.getColumnCount(); row < rowCount; row++) {
			for (int column = 0; column < columnCount; column++) {
				GridItem item = grid.getItemAt(row, column);
				if (item != null) {
					char label;
					String text;
					// Type 0 items are read as IconLabelItem and every other type as
					// WidgetGridItem, to reach the label.
					if (item.getInfo().getType() == 0)
						text = ((IconLabelItem) item).getIcon().getLabel();
					else
						text = ((WidgetGridItem) item).getIcon().getLabel();
					// An empty label gets the letter '?', so it still gets an index entry.
					if (text.length() > 0)
						label = Character.toUpperCase(text.charAt(0));
					else
						label = '?';
					if (lastLabel != label) {
						TextView charView = new TextView(activity);
						charView.setBackgroundColor(themeSettings.getAlphabetsBackgroundColor().resolveColor(application));
						charView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						charView.setTypeface(appearanceSettings.getIconStyle().getTypeface(), Typeface.BOLD);
						charView.setText(label + "");
						charView.setGravity(Gravity.CENTER);
						// set start row for label
						charView.setTag(R.id.id_fastscroll_row_begin, row);
						charView.setTag(R.id.id_fastscroll_row_end, row);
						// MATCH_PARENT in both directions with weight 1, so all letters share the
						// index height equally.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
						lp.weight = 1;
						lp.gravity = Gravity.CENTER;
						alphabetIndex.addView(charView, lp);
						lastLabel = label;
						lastCharView = charView;
						visualItems.add(item);
						// update max width for label
						maxWidth = Math.max(maxWidth, (int) (callout.getPaint().measureText(String.valueOf(label))));
					} else {
						// set end row for current label
						lastCharView.setTag(R.id.id_fastscroll_row_end, row);
					}
				}
			}
		}
		// Callout width is the widest letter measured with the callout's own paint, plus its
		// horizontal padding. Example: a 20 px widest glyph with 8 px padding per side gives 36.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) callout.getLayoutParams();
		lp.width = callout.getPaddingLeft() + maxWidth + callout.getPaddingRight();
		callout.requestLayout();
	}

	/**
	 * Feeds the ScrollView a synthetic ACTION_DOWN at (0,0), so an alphabet touch starts a new
	 * gesture on the scroll view before the pulse scroll runs.
	 */
	public void sendTouchDown() {
		long now = System.currentTimeMillis();
		MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
		scrollView.onTouchEvent(motionEvent);
	}

	@Override
	public void onDragEvent(View touchedView, int dragX, int dragY, Object item, float insideX, float insideY, DragLayer.DragInfo dragInfo) {
		// Acts only while the application state equals 9. It converts the drag point from
		// drag-layer coordinates to local ones by subtracting this view's bounds, then forwards it
		// as a MOVE to touchScroller. touchScroller exists only after bind's posted runnable has
		// run, and endDrag turns it off again.
		if (application.getState() == 9) {
			activity.getViewBoundsF(this, true, thumbBounds);
			long now = SystemClock.uptimeMillis();
			MotionEvent motionEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, insideX - thumbBounds.left, insideY - thumbBounds.top, 0);
			if (!touchScroller.isEnabled())
				touchScroller.setEnabled(true);
			if (touchScroller.isEnabled()) {
				touchScroller.onTouch(this, motionEvent);
				motionEvent.recycle();
			}
		}
	}

	/**
	 * Smooth-scrolls so the item's bottom edge sits at the middle of the viewport, returns the
	 * previously highlighted view to scale 1, and pulses the new one. computeScroll moves the
	 * scroll view each frame while smoothScroller runs.
	 */
	public void pulseItem(final ScreenItemView item) {
		// current scroll position, including a running smooth scroll
		final int currentScrollY;
		// While a smooth scroll is running, its current position is the start point, so a new
		// scroll continues from there without a jump.
		if (smoothScroller.isFinished()) {
			currentScrollY = scrollView.getScrollY();
		} else {
			smoothScroller.computeScrollOffset();
			currentScrollY = smoothScroller.getCurrY();
		}
		// Example: item at y 900, height 100, viewport 800 gives a target of 900 + 100 − 400 =
		// 600.
		final int finalScrollY = (int) (item.getY() + item.getHeight() - scrollView.getHeight() / 2);
		if (currentScrollY != finalScrollY) {
			smoothScroller.startScroll(0, currentScrollY, 0, finalScrollY - currentScrollY);
			invalidate();
		}
		if (highlightedView != null)
			highlightedView.animate().scaleX(1f).scaleY(1f).setDuration((int) (500 * animationSettings.getAnimationScale())).setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR);
		highlightedView = item;
		highlightedView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(2000).setInterpolator(new TimeInterpolator() {
			@Override
			public float getInterpolation(float input) {
				// sin(8πt − π/2) × 0.5 + 0.5 is 0 at t = 0, 1 at t = 1/8 and 0 again at t = 1/4.
				// Over 2000 ms that makes four 500 ms pulses toward 1.2 that end back at the
				// starting scale.
				return (float) ((Math.sin(8 * input * Math.PI - Math.PI * 0.5) * 0.5) + 0.5);
			}
		});
	}

	/**
	 * Works out where the dropped item would land, rebuilds the drawer with the item inserted
	 * there, updates the thumb after layout and, if asked, scrolls the insert cell to the middle
	 * of the viewport.
	 */
	@Override
	public void updateDragPreview(ScreenItemView droppedItem, final float x, final float y, boolean scrollOntoItem) {
		final SpanGrid grid = screen.getDataScreen();
		ViewFixedGridLayout gridLayout = screen.getGridLayout();
		GridItem originalItem = droppedItem.getDataScreenItem();
		int insertIndex = 0;
		// Sort type 5 places by position: the index is the grid cell under the drop point, counted
		// row-major. Example: 4 columns, cell x 2, y 3 gives 3 × 4 + 2 = 14.
		if (appearanceSettings.getSortType() == 5) {
			// determine span row and column
			Point span = new Point();
			Rect from = new Rect();
			activity.getViewBounds(gridLayout, true, from);
			grid.getCellAtPoint((int) x, (int) y, from, gridLayout.getWidth(), gridLayout.getHeight(), span);
			insertIndex = span.y * grid.getColumnCount() + span.x;
		} else {
			// count the enabled items that sort before the dropped item
			GridItem[] items = appearanceSettings.getItems();
			Comparator<GridItem> c = appearanceSettings.getComparator();
			// For the other sort types, counts the enabled items that the comparator places at or
			// before the dropped item and stops at the first enabled item that sorts after it.
			for (int x1 = 0; x1 < items.length; x1++) {
				if (items[x1].isEnabled()) {
					if (c.compare(items[x1], originalItem) > 0)
						break;
					insertIndex++;
				}
			}
		}
		// refresh with item to be inserted at correct location
		refreshContent(true, true, true, false, false, true, false, insertIndex, droppedItem.getDataScreenItem());
		// The grid layout is fetched again after the refresh and given the data grid captured
		// before it, then its cell map is rebuilt from that grid.
		gridLayout = screen.getGridLayout();
		gridLayout.setDataScreen(grid);
		gridLayout.rebuildCellMap();
		// The thumb update waits two frames so that it reads the screen height after the refreshed
		// content is laid out. It is skipped while the user holds the thumb.
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					@Override
					public void run() {
						if (!touchDragging)
							updateThumbPosition();
					}
				});
			}
		});
		if (scrollOntoItem) {
			final int finalInsertIndex = insertIndex;
			dragLayer.postOnAnimation(new Runnable() {
				@Override
				public void run() {
					Rect bounds = new Rect();
					ViewFixedGridLayout gridLayout = screen.getGridLayout();
					int columnCount = screen.getDataScreen().getColumnCount();
					// Turns the flat index back into a cell. Example: index 14 with 4 columns
					// gives row 3, column 2.
					int spanY = finalInsertIndex / columnCount;
					int spanX = finalInsertIndex - columnCount * spanY;
					gridLayout.getCellBounds(spanX, spanY, bounds);
					scrollView.smoothScrollTo(0, bounds.top - scrollView.getHeight() / 2);
				}
			});
		}
	}

	/**
	 * With reloadDataAndViews set, does the one-time setup: it caches collaborators, finds child
	 * views, inflates and binds the screen, and posts the creation of the touch handlers.
	 * Otherwise it only refreshes the content. Everything after the if/else (margins, callout
	 * colors, suggestions row, drawables, card style) runs in both cases.
	 */
	@SuppressLint("InflateParams")
	public void bind(boolean reloadDataAndViews, boolean keepCurrentStyle) {
		if (reloadDataAndViews) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			densityHelper = application.getSettings();
			dragLayer = activity.getDragLayer();
			drawer = activity.getAppDrawerFragment();
			initialized = true;
			animationSettings = application.getLauncherData();
			appearanceSettings = application.getLauncherData().getCurrentScreen();
			themeSettings = appearanceSettings.getGridHost();
			smoothScroller = new SmoothScroller(activity, DefaultStyles.LINEAR_INTERPOLATOR);
			scrollView = (ScrollView) findViewById(R.id.id_appdrawer_scrollview);
			scrollView.setBackgroundResource(R.drawable.bkg_card_app_drawer_scrolling);
			scrollView.addOnLayoutChangeListener(this);
			alphabetIndex = (LinearLayout) findViewById(R.id.id_appdrawer_scrollview_alphabetical);
			track = findViewById(R.id.id_appdrawer_scrollview_track);
			track.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			thumb = findViewById(R.id.id_appdrawer_scrollview_thumb);
			thumb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			callout = (TextView) findViewById(R.id.id_appdrawer_scrollview_callout);
			divider = new View(activity);
			// Divider uses the label color's RGB with alpha forced to 0x4F, a translucent line in
			// the text color.
			divider.setBackgroundColor((appearanceSettings.getLabelTypeface().resolveColor(application) & 0xFFFFFF) | 0x4F000000);
			divider.setLayoutParams(new LinearLayout.LayoutParams(-1, densityHelper.dpToPx(1)));
			divider.setVisibility(View.GONE);
			// Inflated without a parent and then added to the scroll content by hand.
			screen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
			screen.bindToScreen(themeSettings.getGrid(), activity.getAppDrawerFragment());
			content = (LinearLayout) findViewById(R.id.id_appdrawer_scrollview_content);
			content.addView(screen);
			content.addOnLayoutChangeListener(this);
			buildAlphabetIndex();
			// Drags over the screen's grid layout are reported to onDragEvent.
			dragLayer.addDragListener(screen.getGridLayout(), this);
			// The touch listeners and touchScroller exist only after this posted runnable runs.
			// onDragEvent and endDrag rely on touchScroller being set by then.
			dragLayer.post(new Runnable() {
				@Override
				public void run() {
					thumb.setOnTouchListener(new OnTouchListener() {
						float lastY;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// With no letters there is nothing to jump to, so the touch is not
							// consumed.
							if (visualItems.size() == 0)
								return false;
							final float y = event.getY();
							int trackHeight;
							float newY;
							final int HIGHLIGHT_ANIMATION_DURATION = 200;
							switch (event.getActionMasked()) {
								case MotionEvent.ACTION_DOWN:
									// Keeps the drawer from intercepting the gesture, so vertical
									// thumb moves are not taken over as drawer swipes.
									drawer.requestDisallowInterceptTouchEvent(true);
									touchDragging = true;
									lastIndex = -1;
									// thumbOffset starts at the current translation, so as
									// thumbProgress rises toward 1 the thumb stays where the
									// finger took it.
									thumbOffset = thumb.getTranslationY();
									lastY = y;
									if (animator != null)
										animator.cancel();
									// Animates thumbProgress 0→1 over 300 ms, widening the track
									// and thumb bars while they are held.
									animator = ValueAnimator.ofFloat(0f, 1);
									animator.setDuration(300);
									animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(ValueAnimator animation) {
											thumbProgress = (Float) animation.getAnimatedValue();
											track.invalidate();
											thumb.invalidate();
										}
									});
									animator.start();
									if (appearanceSettings.getSortType() == 1) {
										if (themeSettings.isCalloutShown()) {
											callout.setVisibility(View.VISIBLE);
											callout.setAlpha(0);
											callout.setScaleX(0.5f);
											callout.setScaleY(0.5f);
											// Pivot at the bottom-right corner, so the callout
											// grows out from next to the thumb.
											callout.setPivotX(callout.getWidth());
											callout.setPivotY(callout.getHeight());
											callout.animate().setDuration(HIGHLIGHT_ANIMATION_DURATION).alpha(1).scaleX(1).scaleY(1).withEndAction(null);
										}
									}
									break;
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									drawer.requestDisallowInterceptTouchEvent(false);
									if (animator != null)
										animator.cancel();
									// The release animation runs only if a drag started. It takes
									// thumbProgress 1→0 and calls updateThumbPosition on each
									// step, so the thumb glides from thumbOffset back to the
									// position the scroll implies.
									if (touchDragging) {
										touchDragging = false;
										animator = ValueAnimator.ofFloat(1f, 0);
										animator.setDuration(HIGHLIGHT_ANIMATION_DURATION);
										animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
											@Override
											public void onAnimationUpdate(ValueAnimator animation) {
												thumbProgress = (Float) animation.getAnimatedValue();
												updateThumbPosition();
												track.invalidate();
												thumb.invalidate();
											}
										});
										animator.start();
										if (appearanceSettings.getSortType() == 1) {
											if (highlightedView != null)
												highlightedView.animate().scaleX(1).scaleY(1).setDuration((int) (500 * animationSettings.getAnimationScale()))
														.setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR);
											if (themeSettings.isCalloutShown()) {
												callout.animate().setDuration(300).alpha(0).scaleX(0.5f).scaleY(0.5f).withEndAction(new Runnable() {
													@Override
													public void run() {
														callout.setVisibility(View.INVISIBLE);
													}
												});
											}
										}
									}
									break;
								case MotionEvent.ACTION_MOVE:
									trackHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
									// The new position is clamped into [0, track height − thumb
									// height]. When it clamps, lastY is reset to the current y.
									newY = thumb.getTranslationY() - (lastY - y);
									if (newY < 0) {
										lastY = y;
										newY = 0;
									} else if (newY > trackHeight - thumb.getHeight()) {
										lastY = y;
										newY = trackHeight - thumb.getHeight();
									}
									thumb.setTranslationY((thumbOffset = newY));
									if (themeSettings.isCalloutShown())
										callout.setTranslationY(Math.max(0, newY - thumb.getHeight() * 0.8f));
									if (appearanceSettings.getSortType() == 1) {
										// Example: newY 465, 26 letters, track 1000 and thumb 70
										// give 465 × 26 / 930 = 13. At the very bottom the result
										// is 26, which the next line clamps to 25.
										int itemIndex = (int) newY * visualItems.size() / (trackHeight - thumb.getHeight());
										if (itemIndex > visualItems.size() - 1)
											itemIndex = visualItems.size() - 1;
										if (lastIndex != itemIndex) {
											lastIndex = itemIndex;
											GridItem item = visualItems.get(itemIndex);
											// getItemViewAt takes row then column, hence getY
											// before getX.
											ScreenItemView child = (ScreenItemView) screen.getGridLayout().getItemViewAt(item.getY(screen.getDataScreen()),
													item.getX(screen.getDataScreen()));
											pulseItem(child);
											if (themeSettings.isCalloutShown()) {
												String text;
												if (item.getInfo().getType() == 0)
													text = ((IconLabelItem) item).getIcon().getLabel();
												else
													text = ((WidgetGridItem) item).getIcon().getLabel();
												callout.setText("" + Character.toUpperCase(text.length() > 0 ? text.charAt(0) : '?'));
											}
										}
									} else {
										// Outside sort type 1, the thumb fraction maps straight
										// onto the scroll range. Example: 465 / 930 × (3000 −
										// 1000) = 1000.
										scrollView.smoothScrollTo(0, (int) (newY / (trackHeight - thumb.getHeight()) * (screen.getHeight() - trackHeight)));
									}
									return true;
								default:
									break;
							}
							return true;
						}
					});
					alphabetIndex.setOnTouchListener(new OnTouchListener() {
						// Last item pulsed by this listener, so moving within one letter's band
						// doesn't restart the pulse.
						private GridItem lastGridItem;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (visualItems.size() == 0)
								return false;
							int index;
							switch (event.getActionMasked()) {
								case MotionEvent.ACTION_DOWN:
									sendTouchDown();
									lastGridItem = null;
									if (themeSettings.isCalloutShown()) {
										callout.setVisibility(View.VISIBLE);
										callout.setAlpha(0);
										callout.setScaleX(0.5f);
										callout.setScaleY(0.5f);
										callout.setPivotX(callout.getWidth());
										callout.setPivotY(callout.getHeight());
										callout.animate().setDuration(300).alpha(1).scaleX(1).scaleY(1).withEndAction(null);
									}
									// fall through to pick the item under the touch
								case MotionEvent.ACTION_MOVE:
									// clamp so the index stays within the item list
									float newY = Math.max(0, Math.min(alphabetIndex.getHeight() - 1, event.getY()));
									// Example: an index 1300 px tall with 26 letters and y 650
									// gives 13. The clamp to height − 1 keeps the largest index at
									// 25.
									index = (int) (visualItems.size() * newY / alphabetIndex.getHeight());
									GridItem item = visualItems.get(index);
									if (item != lastGridItem) {
										lastGridItem = item;
										ScreenItemView child = (ScreenItemView) screen.getGridLayout().getItemViewAt(item.getY(screen.getDataScreen()),
												item.getX(screen.getDataScreen()));
										pulseItem(child);
										if (themeSettings.isCalloutShown()) {
											String text;
											if (item.getInfo().getType() == 0)
												text = ((IconLabelItem) item).getIcon().getLabel();
											else
												text = ((WidgetGridItem) item).getIcon().getLabel();
											callout.setText("" + Character.toUpperCase(text.length() > 0 ? text.charAt(0) : '?'));
										}
									}
									if (themeSettings.isCalloutShown()) {
										// Puts the callout's bottom at the finger, bounded above
										// by 0 and below by the index height minus 20 dp.
										float value = Math.max(0, Math.min(event.getY(), alphabetIndex.getHeight() - densityHelper.dpToPx(20)) - callout.getHeight());
										callout.setTranslationY(value);
									}
									break;
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									if (themeSettings.isCalloutShown()) {
										callout.animate().setDuration(300).alpha(0).scaleX(0.5f).scaleY(0.5f).withEndAction(new Runnable() {
											@Override
											public void run() {
												callout.setVisibility(View.INVISIBLE);
											}
										});
									}
									break;
								default:
									break;
							}
							// Always consumes the touch so that move and up events keep coming to
							// this listener.
							return true;
						}
					});
					touchScroller = new ScrollViewDragHelper(scrollView, densityHelper.dpToPx(20));
				}
			});
		} else {
			refreshContent(false, true, false, keepCurrentStyle, keepCurrentStyle, false, false, -1, null);
		}
		// Reserves 15 dp on the right for the track, or for the alphabet under sort type 1, and
		// none when neither one is shown.
		if (!themeSettings.isScrollTrackShown() && (!themeSettings.isAlphabetsShown() || appearanceSettings.getSortType() != 1))
			((FrameLayout.LayoutParams) content.getLayoutParams()).rightMargin = 0;
		else
			((FrameLayout.LayoutParams) content.getLayoutParams()).rightMargin = densityHelper.dpToPx(15);
		// MULTIPLY tints the callout's background drawable with the configured color.
		callout.getBackground().setColorFilter(appearanceSettings.getGridHost().getCalloutBackgroundColor().resolveColor(application), PorterDuff.Mode.MULTIPLY);
		callout.setTextColor(appearanceSettings.getGridHost().getCalloutTextColor().resolveColor(application));
		callout.setVisibility(View.INVISIBLE);
		// The shared suggestions view and the divider are detached first, since a view can have
		// only one parent and addView would otherwise throw.
		if (drawer.getFragmentScreenSuggestions().getParent() != null)
			((ViewGroup) drawer.getFragmentScreenSuggestions().getParent()).removeView(drawer.getFragmentScreenSuggestions());
		if (divider.getParent() != null)
			((ViewGroup) divider.getParent()).removeView(divider);
		// The suggestions row goes at index 0 and the divider at 1, above the grid, only when
		// labels are shown.
		if (appearanceSettings.isShowLabels()) {
			// add suggestions and corresponding divider
			screen.addView(drawer.getFragmentScreenSuggestions(), 0);
			screen.addView(divider, 1);
			divider.setVisibility(drawer.getFragmentScreenSuggestions().getDataScreen().getItems().length == 0 ? View.GONE : View.VISIBLE);
		}
		// The drawables are recreated on every bind, so they pick up the current track and thumb
		// colors.
		trackDrawable = new TrackDrawable(themeSettings.getScrollTrackColor().resolveColor(application));
		thumbDrawable = new ThumbDrawable(themeSettings.getThumbColor().resolveColor(application));
		track.setBackground(trackDrawable);
		thumb.setBackground(thumbDrawable);
		setCardEnabled(appearanceSettings.isReady());
		setCardColor(appearanceSettings.getEmptyIcon().resolveColor(application));
		// Sizing reads the scroll view's measured height and padding, so it is deferred three
		// animation frames to run after the new layout.
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					@Override
					public void run() {
						dragLayer.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								updateLayoutParams();
								updatePaddingAndMargins();
								if (appearanceSettings.getSortType() == 1)
									updateAlphabetColors();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Rebuilds the drawer from current data. It binds first if needed and can re-arrange items,
	 * inserting twoStepRemovalItem at itemIndex (-1 and null when there is none). It then
	 * refreshes the screen's item views, marks the last occupied cell, optionally reapplies the
	 * card style, resizes, and rebuilds and recolors the alphabet index.
	 */
	@Override
	public void refreshContent(boolean changeEditingState, boolean resetSuggestions, boolean animate, final boolean uninstall, boolean reloadAndInitItems, boolean reienitializeItems,
			boolean keepCurrentStyle, int itemIndex, GridItem twoStepRemovalItem) {
		if (!initialized) {
			bind(true, true);
		}
		if (resetSuggestions) {
			themeSettings.arrange(application.getLauncherData(), application.getLauncherData().getCurrentScreen(), itemIndex, twoStepRemovalItem, animate);
		}
		divider.setBackgroundColor((appearanceSettings.getLabelTypeface().resolveColor(application) & 0xFFFFFF) | 0x4F000000);
		// update divider visibility when refreshing content
		divider.setVisibility(drawer.getFragmentScreenSuggestions().getDataScreen().getItems().length == 0 ? View.GONE : View.VISIBLE);
		screen.refreshItemsWithFade(themeSettings.getGrid(), changeEditingState, uninstall, reloadAndInitItems, reienitializeItems);
		SpanGrid existingGrid = screen.getDataScreen();
		boolean pageStateFound = false;
		// mark the last occupied cell
		for (int rowIndex = existingGrid.getRowCount() - 1; rowIndex >= 0; rowIndex--) {
			for (int columnIndex = existingGrid.getColumnCount() - 1; columnIndex >= 0; columnIndex--) {
				if (existingGrid.getItemAt(rowIndex, columnIndex) != null) {
					screen.getGridLayout().setPageState(true, rowIndex, columnIndex);
					pageStateFound = true;
					break;
				}
			}
			if (pageStateFound)
				break;
		}
		if (!keepCurrentStyle) {
			setCardEnabled(appearanceSettings.isReady());
			setCardColor(appearanceSettings.getEmptyIcon().resolveColor(application));
		}
		updateLayoutParams();
		buildAlphabetIndex();
		track.invalidate();
		thumb.invalidate();
		updateAlphabetColors();
	}

	/**
	 * Searches the grid's direct children, and one level inside folders, for the item by identity.
	 * It scrolls to the item and pulses it, returning true, or returns false when the item is not
	 * found.
	 */
	public boolean revealItem(final GridItem item) {
		for (int x = 0, size = screen.getGridLayout().getChildCount(); x < size; x++) {
			final ScreenItemView child = (ScreenItemView) screen.getGridLayout().getChildAt(x);
			GridItem childItem = child.getDataScreenItem();
			if (item == childItem) {
				// Puts the child's bottom edge at the middle of the viewport at once, with no
				// animation.
				scrollView.scrollTo(0, (int) (child.getY() + child.getHeight()) - scrollView.getHeight() / 2);
				dragLayer.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 1 → 1.3 → 1 over 500 ms with repeatCount 4 plays five times (2.5 s). It
						// starts 400 ms after the scroll.
						final ValueAnimator animator = ValueAnimator.ofFloat(1, 1.3f, 1);
						animator.setDuration(500);
						animator.setRepeatCount(4);
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float value = (Float) animation.getAnimatedValue();
								child.setScaleX(value);
								child.setScaleY(value);
							}
						});
						animator.start();
					}
				}, 400);
				return true;
			} else if (childItem.getInfo().getType() == 1) {
				final SpanGrid childGrid = ((com.pritavan.app.launcherpp.freemium.data.GridItem) childItem.getInfo()).getPosition();
				for (GridItem subItem : childGrid.getItems()) {
					if (subItem == item) {
						scrollView.scrollTo(0, (int) (child.getY() + child.getHeight()) - scrollView.getHeight() / 2);
						final FolderItemView folderView = (FolderItemView) child;
						activity.getFolderFragment().showFolder(folderView, false, false, false);
						final ScreenItemView folderChild = (ScreenItemView) folderView.getFolderScreen().getGridLayout().getItemViewAt(subItem.getY(childGrid),
								subItem.getX(childGrid));
						// The folder's scroll view is moved three frames later, after the opened
						// folder has been laid out, so that folderChild has a valid position.
						dragLayer.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								dragLayer.postOnAnimation(new Runnable() {
									@Override
									public void run() {
										dragLayer.postOnAnimation(new Runnable() {
											@Override
											public void run() {
												activity.getFolderFragment().getScrollView().scrollTo(0,
														(int) (folderChild.getY() + folderChild.getHeight()) - activity.getFolderFragment().getScrollView().getHeight() / 2);
											}
										});
									}
								});
							}
						});
						dragLayer.postDelayed(new Runnable() {
							@Override
							public void run() {
								final ValueAnimator animator = ValueAnimator.ofFloat(1, 1.3f, 1);
								animator.setDuration(500);
								animator.setRepeatCount(4);
								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										float value = (Float) animation.getAnimatedValue();
										folderChild.setScaleX(value);
										folderChild.setScaleY(value);
									}
								});
								animator.start();
							}
						}, 400);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Jumps to the top with no animation and puts the thumb back at its rest position.
	 */
	public void resetScroll() {
		scrollView.setScrollY(0);
		thumb.setTranslationY(0);
	}

	public void onPanelStateChanged(boolean open, boolean isFullyOpen) {
	}

	/**
	 * Sizes every piece from the scroll view's inner height. Row height is the inner height
	 * divided by the configured rows for the orientation, and the screen is (rows, plus 1 when
	 * labels are shown) × row height tall. Example: 1200 px and 6 rows give 200 px rows, so 20
	 * rows with labels make a 4200 px screen. The suggestions row is one row high.
	 */
	public void updateLayoutParams() {
		trackDrawable.setInset(scrollView.getPaddingRight());
		thumbDrawable.setInset(scrollView.getPaddingRight());
		int innerHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
		int spanHeight = innerHeight / (densityHelper.isPortrait() ? themeSettings.getPortraitRows() : themeSettings.getLandscapeRows());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, ((appearanceSettings.isShowLabels() ? 1 : 0) + screen.getDataScreen().getRowCount()) * spanHeight);
		lp.weight = 0f;
		screen.setLayoutParams(lp);
		lp = new LinearLayout.LayoutParams(-1, spanHeight);
		lp.weight = 0f;
		drawer.getFragmentScreenSuggestions().setLayoutParams(lp);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) track.getLayoutParams();
		lp2.width = scrollView.getPaddingRight() + densityHelper.dpToPx(15);
		lp2.height = innerHeight;
		lp2.topMargin = scrollView.getPaddingTop();
		lp2.bottomMargin = scrollView.getPaddingBottom();
		// 10 dp left and 100 dp right padding widen the thumb's touch area. The view is then
		// widened by that padding and shifted right by a negative margin, while ThumbDrawable
		// draws only inside the padding.
		thumb.setPadding(densityHelper.dpToPx(10), 0, densityHelper.dpToPx(100), 0);
		FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) thumb.getLayoutParams();
		lp3.width = scrollView.getPaddingRight() + densityHelper.dpToPx(15) + thumb.getPaddingLeft() + thumb.getPaddingRight();
		lp3.height = densityHelper.dpToPx(70);
		lp3.topMargin = scrollView.getPaddingTop();
		lp3.bottomMargin = scrollView.getPaddingBottom();
		lp3.rightMargin = -thumb.getPaddingRight();
		alphabetIndex.setPadding(densityHelper.dpToPx(10), 0, densityHelper.dpToPx(100), 0);
		lp3 = (FrameLayout.LayoutParams) alphabetIndex.getLayoutParams();
		lp3.width = scrollView.getPaddingRight() + densityHelper.dpToPx(15) + alphabetIndex.getPaddingLeft() + alphabetIndex.getPaddingRight();
		lp3.height = FrameLayout.LayoutParams.MATCH_PARENT;
		lp3.topMargin = scrollView.getPaddingTop();
		lp3.bottomMargin = scrollView.getPaddingBottom();
		lp3.rightMargin = -alphabetIndex.getPaddingRight() + scrollView.getPaddingRight() / 2;
		// Track and thumb hide when the track is off or when the alphabet replaces them (sort type
		// 1 with alphabets shown). The alphabet shows only in that case.
		track.setVisibility(!themeSettings.isScrollTrackShown() || appearanceSettings.getSortType() == 1 && themeSettings.isAlphabetsShown() ? View.INVISIBLE : View.VISIBLE);
		thumb.setVisibility(!themeSettings.isScrollTrackShown() || appearanceSettings.getSortType() == 1 && themeSettings.isAlphabetsShown() ? View.INVISIBLE : View.VISIBLE);
		alphabetIndex.setVisibility(!themeSettings.isAlphabetsShown() || appearanceSettings.getSortType() != 1 ? View.INVISIBLE : View.VISIBLE);
		// Each call adds another listener to the scroll view's tree observer.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (activity.getAppDrawerFragment().getVisibility() != View.VISIBLE)
					return;
				// While the application state equals 14, any scroll hides the popup menu.
				if (application.getState() == 14)
					activity.getPopupMenuFragment().setMenuShown(false, null, true);
				screen.getGridLayout().setScrollPosition(scrollView.getScrollY());
				if (!touchDragging)
					updateThumbPosition();
				// fade the border in with the scrolled distance
				float alpha;
				if (appearanceSettings.isReady() || appearanceSettings.getLayoutMode() == 1)
					alpha = 0;
				else {
					// Border alpha reaches 1 after 100 dp. With page height 48 it grows with the
					// distance scrolled from the top, otherwise with the distance left to the
					// bottom. Example: 50 dp scrolled gives 0.5. The card-ready style or layout
					// mode 1 keeps it at 0.
					alpha = Math.min(1, (float) (appearanceSettings.getPageHeight() == 48 ? scrollView.getScrollY() : screen.getHeight() - scrollView.getHeight() - scrollView.getScrollY())
							/ densityHelper.dpToPx(100));
				}
				drawer.setBorderViewAlpha(alpha);
				if (appearanceSettings.getSortType() == 1)
					updateAlphabetColors();
			}
		});
		requestLayout();
		screen.getGridLayout().requestLayout();
		// manually notify grid of initial scroll position
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				screen.getGridLayout().setScrollPosition(scrollView.getScrollY());
			}
		});
	}

	@Override
	public void citrus() {
	}

	/**
	 * Runs each frame while smoothScroller is active, copying its Y into the scroll view and
	 * invalidating to request the next frame. This carries out the scrolls started by pulseItem.
	 */
	@Override
	public void computeScroll() {
		if (!smoothScroller.isFinished()) {
			smoothScroller.computeScrollOffset();
			scrollView.setScrollY(smoothScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * Disables the drag auto-scroll that onDragEvent enabled. touchScroller must already exist,
	 * since bind's posted runnable creates it.
	 */
	public void endDrag() {
		touchScroller.setEnabled(false);
	}

	/**
	 * Sets divider margins and this view's padding per orientation, pulls this view outward by the
	 * scroll view's padding through negative margins, resizes two frames later, and turns clipping
	 * on for the card style or off so content can draw into the padding.
	 */
	public void updatePaddingAndMargins() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) divider.getLayoutParams();
		lp.leftMargin = densityHelper.dpToPx(5);
		// The divider right margin gains 7 dp only when the track is shown and the card style is
		// off.
		lp.rightMargin = densityHelper.dpToPx(5) + (!themeSettings.isScrollTrackShown() ? 0 : appearanceSettings.isReady() ? 0 : densityHelper.dpToPx(7));
		divider.requestLayout();
		if (densityHelper.isPortrait())
			setPadding(appearanceSettings.getPortraitPaddingLeft(), appearanceSettings.getPortraitPaddingTop(), appearanceSettings.getPortraitPaddingRight(),
					appearanceSettings.getPortraitPaddingBottom());
		else
			setPadding(appearanceSettings.getLandscapePaddingLeft(), appearanceSettings.getLandscapePaddingTop(), appearanceSettings.getLandscapePaddingRight(),
					appearanceSettings.getLandscapePaddingBottom());
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		// Before this view is attached it may have no params yet, so MATCH_PARENT ones are
		// created.
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(-1, -1);
			setLayoutParams(layoutParams);
		}
		if (densityHelper.isPortrait()) {
			layoutParams.leftMargin = -scrollView.getPaddingLeft();
			layoutParams.topMargin = -scrollView.getPaddingTop();
			layoutParams.rightMargin = -scrollView.getPaddingRight();
			layoutParams.bottomMargin = -scrollView.getPaddingBottom();
		} else {
			layoutParams.leftMargin = -scrollView.getPaddingLeft();
			layoutParams.topMargin = -scrollView.getPaddingTop();
			layoutParams.rightMargin = -scrollView.getPaddingRight();
			layoutParams.bottomMargin = -scrollView.getPaddingBottom();
		}
		requestLayout();
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				dragLayer.postOnAnimation(new Runnable() {
					@Override
					public void run() {
						updateLayoutParams();
					}
				});
			}
		});
		if (appearanceSettings.isReady()) {
			scrollView.setClipChildren(true);
			scrollView.setClipToPadding(true);
			setClipChildren(true);
			setClipToPadding(true);
		} else {
			scrollView.setClipChildren(false);
			scrollView.setClipToPadding(false);
			setClipChildren(false);
			setClipToPadding(false);
		}
	}

	/**
	 * Rises linearly from 0 to 1 over the first 200 dp of scroll. Example: 100 dp scrolled gives
	 * 0.5.
	 */
	public float getActionPanelShadowStrength() {
		return Math.max(0, Math.min(1, (float) scrollView.getScrollY() / (densityHelper.dpToPx(200))));
	}

	public View getCalloutView() {
		return callout;
	}

	@Override
	public FragmentScreen getFragmentScreen() {
		return screen;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * Only the first layout after creation, or after being GONE, runs updateLayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!laidOut) {
			laidOut = true;
			updateLayoutParams();
		}
	}

	/**
	 * Called when the scroll view or the content changes bounds. On the next frame it recomputes
	 * the border alpha with the same formula the scroll listener uses.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		dragLayer.postOnAnimation(new Runnable() {
			@Override
			public void run() {
				float alpha;
				if (appearanceSettings.isReady() || appearanceSettings.getLayoutMode() == 1)
					alpha = 0;
				else {
					alpha = Math.min(1, (float) (appearanceSettings.getPageHeight() == 48 ? scrollView.getScrollY() : screen.getHeight() - scrollView.getHeight() - scrollView.getScrollY())
							/ (densityHelper.dpToPx(100)));
				}
				drawer.setBorderViewAlpha(alpha);
			}
		});
	}

	/**
	 * Has no effect when there is no background, which is the state setCardEnabled(false) leaves
	 * behind.
	 */
	public void setCardColor(int color) {
		Drawable background = scrollView.getBackground();
		if (background != null)
			background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * Enabling restores the card background. Disabling removes it and also clears the scroll
	 * view's padding.
	 */
	public void setCardEnabled(boolean enabled) {
		if (enabled) {
			scrollView.setBackgroundResource(R.drawable.bkg_card_app_drawer_scrolling);
		} else {
			scrollView.setBackgroundResource(0);
			scrollView.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Rewrites items in place: enabled items found in the first items.length grid cells come first
	 * in row-major order, then every remaining item in its original order. Example: 2 columns and
	 * 3 items visit cells (0,0), (0,1), (1,0). Each folder reached this way has its sub-items
	 * reordered in place the same way, scanning its full grid.
	 */
	public void setDataItemsToVisualOrder(GridItem[] items) {
		int index = 0;
		LinkedList<GridItem> itemList = new LinkedList<>(Arrays.asList(items));
		SpanGrid screenGrid = screen.getDataScreen();
		// Occupancy is rebuilt first, so getItemAt reflects the current item positions.
		screenGrid.rebuildOccupancy(true);
		int columnCount = screenGrid.getColumnCount();
		int row = 0;
		int column = 0;
		// visit as many cells in row-major order as there are items
		for (int cell = 0; cell < items.length; cell++) {
			GridItem item = screenGrid.getItemAt(row, column);
			if (item != null && item.isEnabled()) {
				itemList.remove(item);
				items[index++] = item;
				if (item.getInfo().getType() == 1) {
					SpanGrid folderGrid = ((com.pritavan.app.launcherpp.freemium.data.GridItem) item.getInfo()).getPosition();
					folderGrid.rebuildOccupancy(true);
					GridItem[] folderItems = folderGrid.getItems();
					LinkedList<GridItem> folderItemList = new LinkedList<GridItem>(Arrays.asList(folderItems));
					int subItemIndex = 0;
					GridItem subItem;
					for (int subItemRow = 0, subItemRowCount = folderGrid.getRowCount(), subItemRowColumnCount = folderGrid
							.getColumnCount(); subItemRow < subItemRowCount; subItemRow++) {
						for (int subItemColumn = 0; subItemColumn < subItemRowColumnCount; subItemColumn++) {
							subItem = folderGrid.getItemAt(subItemRow, subItemColumn);
							if (subItem == null || !subItem.isEnabled())
								continue;
							folderItemList.remove(subItem);
							folderItems[subItemIndex++] = subItem;
						}
					}
					for (GridItem remainingItem : folderItemList)
						folderItems[subItemIndex++] = remainingItem;
				}
			}
			if (++column >= columnCount) {
				column = 0;
				row++;
			}
		}
		for (GridItem remainingItem : itemList)
			items[index++] = remainingItem;
	}

	/**
	 * Hiding with GONE resets laidOut, so the next onLayout sizes everything again.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.GONE)
			laidOut = false;
	}

	/**
	 * Fills a bar flush with the right edge, minus the inset. The local named height holds the
	 * horizontal span right − inset − left. The bar width is 35% of that span at rest and grows to
	 * 60% as thumbProgress reaches 1, with a 15 dp minimum when the alphabet is shown under sort
	 * type 1. Example: a 40 px span gives 14 px at rest and 24 px when held.
	 */
	private class TrackDrawable extends ColorDrawable {
		int inset;
		Paint paint = new Paint();

		TrackDrawable(int color) {
			super();
			paint.setAntiAlias(true);
			paint.setColor(color);
		}

		void setInset(int inset) {
			this.inset = inset;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float height = bounds.right - inset - bounds.left;
			float width = Math.max((0.35f + thumbProgress * 0.25f) * height, themeSettings.isAlphabetsShown() && appearanceSettings.getSortType() == 1 ? densityHelper.dpToPx(15) : 0);
			canvas.drawRect(bounds.right - inset - width, bounds.top, bounds.right - inset, bounds.bottom, paint);
		}
	}

	/**
	 * Draws the same widening bar inside the thumb's padding, plus a half-ellipse wedge on its
	 * left edge. The wedge is 25% of the span wide at rest and shrinks to nothing as thumbProgress
	 * reaches 1. It writes into the shared thumbBounds field.
	 */
	private class ThumbDrawable extends ColorDrawable {
		Paint paint = new Paint();
		int inset;

		ThumbDrawable(int color) {
			super();
			paint.setAntiAlias(true);
			paint.setColor(color);
		}

		void setInset(int inset) {
			this.inset = inset;
		}

		@Override
		public void draw(Canvas canvas) {
			thumbBounds.set(getBounds());
			thumbBounds.left += thumb.getPaddingLeft();
			thumbBounds.top += thumb.getPaddingTop();
			thumbBounds.right -= thumb.getPaddingRight();
			thumbBounds.bottom -= thumb.getPaddingBottom();
			float width = (0.35f + thumbProgress * 0.25f) * (thumbBounds.right - inset - thumbBounds.left);
			canvas.drawRect(thumbBounds.right - inset - width, thumbBounds.top, thumbBounds.right - inset, thumbBounds.bottom, paint);
			float left = thumbBounds.right - inset - width;
			float cornerFraction = 0.25f;
			float cornerWidth = (1 - thumbProgress) * cornerFraction * (thumbBounds.right - inset - thumbBounds.left);
			// Starting at -90° and sweeping -180° runs from the top through the left side to the
			// bottom, so the left half of the oval is filled. The extra 2 px overlaps the bar.
			canvas.drawArc(left - cornerWidth / 2, thumbBounds.top, left + cornerWidth / 2 + 2, thumbBounds.bottom, -90, -180, true, paint);
		}
	}
}
