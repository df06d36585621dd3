/*
 * Shows a context menu next to a launcher item (app icon, folder, shortcut, widget or panel) with
 * actions such as app shortcuts, edit, resize, app info, remove, uninstall and front/back
 * ordering. refresh(true) must run before anything else, because it looks up every child view and
 * launcher service the other methods use. Later refresh calls reapply the look for the current
 * display mode. setMenuShown picks the rows for the anchor, records the anchor's center and starts
 * the show or hide transitions. onLayout then places the contents beside the anchor and shows one
 * of four arrow pointers aimed at it. Each row's reveal progress lives in a one-element float
 * array stored as a view tag, shared by the outline provider, the reveal animator and the click
 * handlers.
 */
package com.pritavan.app.launcherpp.freemium.view.popupmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.transition.TransitionListener;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.counter.Counter;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.LabeledIconView;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ShortcutView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.screen.WidgetView;

/**
 * Lays out only contentsContainer, at the left/top it computes in onLayout, so the menu's position
 * is set by its placement logic and not by normal FrameLayout child gravity.
 */
public class FragmentPopupMenu extends FrameLayout {
	
	/**
	 * Key that both Visibility subclasses use to store a view's visibility in TransitionValues;
	 * the reveal transition's onAppear reads it to tell a row that was already visible from one
	 * that is appearing.
	 */
	private static final String TRANSITION_PROPERTY_VISIBILITY = "visibility";

	private ScreenMetrics metrics;
	private LauncherApplication application;
	private LauncherActivity launcherActivity;
	private DragLayer dragLayer;
	private LauncherData preferences;
	/**
	 * Its value is read again on every check, so value 1 selects the elevated-row style and any
	 * other value selects the single themed background; refresh must run again for a change to
	 * affect padding, backgrounds and outlines.
	 */
	private Counter displayMode;
	
	private ViewGroup contentsContainer;
	
	/**
	 * Side of the anchor the menu sits on (LEFT means the menu is left of the anchor). onLayout
	 * switches on the value left by its previous pass, so the chosen side carries over between
	 * layouts until setMenuShown resets it to NO_GRAVITY.
	 */
	private int gravity;
	/**
	 * Side that the reveal slides in from and that the row outline grows from; placement code sets
	 * it only in display mode 1.
	 */
	private int arrowGravity = Gravity.LEFT;
	
	/**
	 * Added as a negative margin to the left and right pointer frames, so those arrows overlap the
	 * contents' edge by this amount plus the container padding.
	 */
	private int horizontalPadding;
	
	/**
	 * Same as horizontalPadding, applied to the top and bottom pointer frames.
	 */
	private int verticalPadding;
	
	/**
	 * How far the arrow reaches into the contents. Placement and fit checks add or subtract it so
	 * that only the visible body, not the arrow overlap, has to fit inside the dragLayer.
	 */
	private int arrowInset;
	
	/**
	 * Arrow length read from resources; computePosition offsets by half of it and the state-17
	 * placement by all of it.
	 */
	private int arrowLength;
	
	/**
	 * Corner radius that computePosition keeps between the arrow and the menu's left edge, so the
	 * arrow does not land on a rounded corner.
	 */
	private int roundRadius;
	
	/**
	 * Parent of both lists; in the non-1 display mode it carries the themed background and is the
	 * root of the fade.
	 */
	private ViewGroup itemsContainer;
	
	/**
	 * Holds the fixed action rows (shortcuts, edit, resize, app info, remove, uninstall, front,
	 * back).
	 */
	private ViewGroup listContainer;
	
	/**
	 * Holds inflated app-shortcut rows followed by optionsItem. The removal loops keep one child
	 * and new rows are inserted at childCount - 1, so optionsItem always stays last.
	 */
	private ViewGroup shortcutsContainer;
	
	/**
	 * Each pointer frame is shifted along its edge in onLayout so its arrow lines up with the
	 * anchor center.
	 */
	private View leftPointerFrame;
	
	private View topPointerFrame;
	
	private View rightPointerFrame;
	
	private View bottomPointerFrame;
	
	/**
	 * The pointers inside the frames; they start offset by the arrow thickness and are slid in and
	 * out by SlideTransition.
	 */
	private View leftPointer;
	
	private View topPointer;
	
	private View rightPointer;
	
	private View bottomPointer;
	
	/**
	 * Clickable item containers; the click listener compares the clicked view against these fields
	 * by identity.
	 */
	private View shortcutsItem;
	
	private View optionsItem;
	
	private View editItem;
	
	private View resizeItem;
	
	private View appInfoItem;
	
	private View removeItem;
	
	private View uninstallItem;
	
	private View toFrontItem;
	
	private View toBackItem;

	/**
	 * Inner id_popupmenu_row views of the items; their text, icon and hidden pin are set once in
	 * refresh(true).
	 */
	private View shortcutsRow;

	private View optionsRow;
	
	private View editRow;
	
	private View resizeRow;
	
	private View appInfoRow;

	private View removeRow;
	
	private View uninstallRow;

	private View toFrontRow;
	
	private View toBackRow;
	
	/**
	 * One shared provider for every mode-1 row; it reads each view's own progress tag, so a single
	 * instance can clip all rows differently.
	 */
	private ViewOutlineProvider outlineProvider;
	
	/**
	 * Logical shown state, which can differ from getVisibility() while a hide transition runs or
	 * after a show with no usable rows.
	 */
	private boolean menuShown;
	
	private View anchorView;

	/**
	 * Anchor center in the coordinates returned by launcherActivity.getViewBounds, captured when
	 * the menu is shown and used by all placement math.
	 */
	private int anchorCenterX;

	private int anchorCenterY;

	/**
	 * Top-left of contentsContainer as computed during layout; the compute methods write these
	 * fields directly.
	 */
	private int left;

	private int top;

	/**
	 * Inflation constructor only: every field stays null until refresh(true) runs, so no other
	 * method may be called before that.
	 */
	public FragmentPopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Undoes the state a hide reveal leaves on a row: alpha 0, the row slid sideways and its icon
	 * scaled down to 0.4. Without this, a row hidden by animation would reappear invisible or
	 * shrunken on the next show.
	 */
	private void resetRowView(View item, int visibility) {
		item.setVisibility(visibility);
		item.setAlpha(1f);
		View row = item.findViewById(R.id.id_popupmenu_row);
		row.setTranslationX(0);
		View icon = row.findViewById(R.id.id_popupmenu_row_icon);
		icon.setScaleX(1f);
		icon.setScaleY(1f);
	}

	/**
	 * Places the menu above (top true) or below the anchor. In mode 1 the left edge sits just left
	 * of the anchor so the arrow falls past the rounded corner: anchorCenterX 500, roundRadius 10,
	 * arrowInset 4, arrowLength 20 gives left 476. If that overruns the right edge it is clamped
	 * and the reveal side flips to LEFT. In other modes the menu is centered and clamped on both
	 * sides: anchor 100, width 300 gives left -50, clamped to paddingLeft.
	 */
	private void computePosition(boolean top, int width, int height) {
		if (displayMode.getValue() == 1) {
			left = anchorCenterX - roundRadius - arrowInset - arrowLength / 2;
			arrowGravity = Gravity.RIGHT;

			//try to fit in x inside the dragLayer
			if (left + width > dragLayer.getWidth() - dragLayer.getPaddingRight()) {
				left = dragLayer.getWidth() - dragLayer.getPaddingRight() - width;
				arrowGravity = Gravity.LEFT;
			}

			//try to fit in y above the anchor
			if (top) {
				// Puts the menu's bottom arrowInset above the anchor center; gravity TOP later
				// makes onLayout show the bottom pointer.
				this.top = anchorCenterY - arrowInset - height + dragLayer.getPaddingTop();
				gravity = Gravity.TOP;
			} else {//try to fit in y under the anchor
				// Below the anchor the menu starts at the anchor center, and the top pointer
				// bridges the gap.
				this.top = anchorCenterY;
				gravity = Gravity.BOTTOM;
			}

		} else {
			left = anchorCenterX - (width / 2);
			if (left < dragLayer.getPaddingLeft()) {
				left = dragLayer.getPaddingLeft();
			} else if (left + width > dragLayer.getWidth() - dragLayer.getPaddingRight()) {
				left = dragLayer.getWidth() - dragLayer.getPaddingRight() - width;
			}
			//try to fit in y above the anchor
			if (top) {
				this.top = anchorCenterY - arrowInset - height + dragLayer.getPaddingTop();
				gravity = Gravity.TOP;
			} else {//try to fit in y under the anchor
				this.top = anchorCenterY;
				gravity = Gravity.BOTTOM;
			}
		}
	}

	/**
	 * Inclusive on every edge because the callers build rectangles from inclusive end cells (start
	 * + span - 1). Items sharing a cell therefore intersect, while neighbours such as columns 0..1
	 * and 2..3 do not, since 1 < 2.
	 */
	private boolean rectsIntersect(Rect a, Rect b) {
		return a.left <= b.right && b.left <= a.right && a.top <= b.bottom
				&& b.top <= a.bottom;
	}
	/**
	 * Places the menu beside the anchor, to the left when left is true and otherwise to the right.
	 * In mode 1 the right-hand edge lands arrowInset left of the anchor center, or the left edge
	 * lands on the center, and the rows are then stacked so the middle row faces the anchor. In
	 * other modes the right-side case sets left to the anchor center and gravity to RIGHT, and top
	 * keeps its previous value.
	 */
	private void computeSideAnchoredPosition(boolean left, int width, int height) {
		if (displayMode.getValue() == 1) {
			//try to fit in x on the left of the anchor
			if (left) {
				this.left = anchorCenterX - arrowInset - width;
				gravity = Gravity.LEFT;
				arrowGravity = Gravity.LEFT;
			} else {// try to fit in x on the right of the anchor
				this.left = anchorCenterX;
				gravity = Gravity.RIGHT;
				arrowGravity = Gravity.RIGHT;
			}

			// While hiding, the rows have been switched to INVISIBLE and a fresh count would give
			// 0, so the count cached on the last shown pass is used instead.
			int numItems = menuShown ? getItemCount() : itemCount;

			// With no rows no row height can be derived, and dividing by zero below would throw.
			if (numItems == 0) {
				//try to fit in center of the anchor
				this.top = anchorCenterY;
			} else {
				//center the middle row on the anchor, then shift by whole rows to stay inside the dragLayer
				int rowHeight = (height - 2 * arrowInset) / numItems;
				// Index of the middle row. For example, height = 2*arrowInset + 200 with 5 rows
				// gives rowHeight 40 and d 2, so top = cy - 20 - 80 - arrowInset and the third
				// row's center sits on the anchor.
				int d = (numItems / 2);
				this.top = anchorCenterY - rowHeight / 2 - rowHeight * d - arrowInset;
				// Moves down in whole-row steps so rows stay aligned with the anchor, as long as
				// the body starts above the top padding.
				while (this.top + arrowInset < dragLayer.getPaddingTop()) {
					this.top += rowHeight;
					d--;
				}
				// Runs after the downward loop, so when the menu is taller than the space, keeping
				// the bottom inside wins over keeping the top inside.
				while (this.top + (height - 2 * arrowInset) > dragLayer.getHeight() - dragLayer.getPaddingBottom()) {
					this.top -= rowHeight;
					d++;
				}
			}
		} else {
			if (left) {
				int offset = 16843171 - arrowLength - height - itemsContainer.getPaddingTop();
			} else {
				this.left = anchorCenterX;
				this.gravity = Gravity.RIGHT;
			}
		}
	}

	/**
	 * Cache written by getItemCount and read while the menu is not shown.
	 */
	private int itemCount;
	/**
	 * Counts the visible children of whichever list is showing. In the shortcuts list this
	 * includes optionsItem; GONE and INVISIBLE rows are both excluded.
	 */
	private int getItemCount() {
		int count = 0;
		ViewGroup target = shortcutsContainer.getVisibility() == VISIBLE ? shortcutsContainer : listContainer;
		int childCount = target.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			View child = target.getChildAt(childIndex);
			if (child.getVisibility() == VISIBLE) {
				count++;
			}
		}
		itemCount = count;
		return itemCount;
	}

	/**
	 * With firstTime true, it binds services and child views and sets the fixed labels, icons and
	 * reveal tags. Every call then reapplies padding, arrow sizes, backgrounds, outlines and
	 * listeners for the current display mode. Calls after the first also end by hiding the menu.
	 */
	public void refresh(boolean firstTime) {
		if (firstTime) {
			// The context must be the LauncherActivity; any other context makes this cast throw.
			launcherActivity = (LauncherActivity) getContext();
			application = (LauncherApplication) launcherActivity.getApplicationContext();
			metrics = application.getSettings();
			dragLayer = launcherActivity.getDragLayer();
			preferences = application.getLauncherData();
			displayMode = preferences.getPopupMenuSettings();

			contentsContainer  = (ViewGroup) findViewById(R.id.id_popupmenu_contents);

			itemsContainer = (ViewGroup) findViewById(R.id.id_popupmenu_items);
			listContainer = (ViewGroup) findViewById(R.id.id_popupmenu_list);
			shortcutsContainer = (ViewGroup) findViewById(R.id.id_popupmenu_shortcutslist);

			leftPointerFrame = findViewById(R.id.id_popupmenu_pointer_left_frame);
			topPointerFrame = findViewById(R.id.id_popupmenu_pointer_top_frame);
			rightPointerFrame = findViewById(R.id.id_popupmenu_pointer_right_frame);
			bottomPointerFrame = findViewById(R.id.id_popupmenu_pointer_bottom_frame);

			leftPointer = findViewById(R.id.id_popupmenu_pointer_left);
			topPointer = findViewById(R.id.id_popupmenu_pointer_top);
			rightPointer = findViewById(R.id.id_popupmenu_pointer_right);
			bottomPointer = findViewById(R.id.id_popupmenu_pointer_bottom);
			
			// Pointers start pushed toward the contents by the arrow thickness;
			// SlideTransition.onAppear animates from this offset back to 0. setMenuShown restores
			// the same offsets after an immediate hide.
			float arrowThickness = getResources().getDimension(R.dimen.popupmenu_arrow_thickness);
			leftPointer.setTranslationX(arrowThickness);
			topPointer.setTranslationY(arrowThickness);
			rightPointer.setTranslationX(-arrowThickness);
			bottomPointer.setTranslationY(-arrowThickness);

			shortcutsItem = listContainer.findViewById(R.id.id_popupmenu_list_shortcuts);
			optionsItem = shortcutsContainer.findViewById(R.id.id_popupmenu_shortcutslist_lpp_options);
			editItem = listContainer.findViewById(R.id.id_popupmenu_list_edit);
			resizeItem = listContainer.findViewById(R.id.id_popupmenu_list_resize);
			appInfoItem = listContainer.findViewById(R.id.id_popupmenu_list_appinfo);
			removeItem = listContainer.findViewById(R.id.id_popupmenu_list_remove);
			uninstallItem = listContainer.findViewById(R.id.id_popupmenu_list_uninstall);
			toFrontItem = listContainer.findViewById(R.id.id_popupmenu_list_tofront);
			toBackItem = listContainer.findViewById(R.id.id_popupmenu_list_toback);

			shortcutsRow = shortcutsItem.findViewById(R.id.id_popupmenu_row);
			optionsRow = optionsItem.findViewById(R.id.id_popupmenu_row);
			editRow = editItem.findViewById(R.id.id_popupmenu_row);
			resizeRow = resizeItem.findViewById(R.id.id_popupmenu_row);
			appInfoRow = appInfoItem.findViewById(R.id.id_popupmenu_row);
			removeRow = removeItem.findViewById(R.id.id_popupmenu_row);
			uninstallRow = uninstallItem.findViewById(R.id.id_popupmenu_row);
			toFrontRow = toFrontItem.findViewById(R.id.id_popupmenu_row);
			toBackRow = toBackItem.findViewById(R.id.id_popupmenu_row);

			// A one-element array acts as a mutable box, so the outline provider, the animators
			// and the click handler all share one progress value per view without replacing the
			// tag. 0 clips the row to nothing and 1 shows it fully.
			shortcutsItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			optionsItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			editItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			resizeItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			appInfoItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			removeItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			uninstallItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			toFrontItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});
			toBackItem.setTag(R.id.id_menu_reveal_progress, new float[]{0f});

			((TextView) shortcutsRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_shortcuts);
			((TextView) optionsRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_options);
			((TextView) editRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_edit);
			((TextView) resizeRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_resize);
			((TextView) appInfoRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_appinfo);
			((TextView) removeRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_remove);
			((TextView) uninstallRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_uninstall);
			((TextView) toFrontRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_tofront);
			((TextView) toBackRow.findViewById(R.id.id_popupmenu_row_text)).setText(R.string.popupmenu_toback);

			((ImageView) shortcutsRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_menu_shortcuts);
			((ImageView) optionsRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_menu_options);
			((ImageView) editRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_droptarget_edit);
			((ImageView) resizeRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_resize);
			((ImageView) appInfoRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_droptarget_info);
			((ImageView) removeRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_remove);
			((ImageView) uninstallRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_droptarget_trashcan);
			((ImageView) toFrontRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_to_front);
			((ImageView) toBackRow.findViewById(R.id.id_popupmenu_row_icon)).setImageResource(R.drawable.ic_to_back);

			// Pin icons are hidden on the fixed action rows; shortcut rows inflated later keep
			// whatever the layout gives them.
			shortcutsRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			optionsRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			editRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			resizeRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			appInfoRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			removeRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			uninstallRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			toFrontRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
			toBackRow.findViewById(R.id.id_popupmenu_row_pin).setVisibility(View.GONE);
		}

		// 10 dp, used as list padding and as part of the mode-1 paddings.
		final int unit = metrics.dpToPx(10.0F);
		LayoutParams shortcutsLP = (LayoutParams) shortcutsContainer.getLayoutParams();
		LayoutParams itemsLP = (LayoutParams) listContainer.getLayoutParams();

		if (displayMode.getValue() == 1) {

			// In mode 1 the padding is 1 px plus the extra arrow padding, the row separation and
			// the 10 dp unit. The pointer frames get its negative as a margin so the arrows reach
			// into the padded list.
			verticalPadding = 1
					+ (int) getResources().getDimension(R.dimen.popupmenu_arrow_extra_padding_vertical)
					+ (int) getResources().getDimension(R.dimen.popupmenu_round_seperation)
					+ unit;
			horizontalPadding = 1
					+ (int) getResources().getDimension(R.dimen.popupmenu_arrow_extra_padding_horizontal)
					+ (int) getResources().getDimension(R.dimen.popupmenu_round_seperation)
					+ unit;

			// In mode 1 the arrow overlap is its thickness minus the extra vertical padding.
			arrowInset = (int) launcherActivity.getResources().getDimension(R.dimen.popupmenu_arrow_thickness)
					- (int) getResources().getDimension(R.dimen.popupmenu_arrow_extra_padding_vertical);
			arrowLength = (int) launcherActivity.getResources().getDimension(R.dimen.popupmenu_arrow_length);
			roundRadius = (int) launcherActivity.getResources().getDimension(R.dimen.popupmenu_round_radius);

			// In mode 1 the container has no background or padding because each row draws its own
			// background and elevation; instead both lists are padded by the unit on every side.
			itemsContainer.setBackground(null);
			itemsContainer.setPadding(0, 0, 0, 0);
			shortcutsContainer.setPadding(unit, unit, unit, unit);
			listContainer.setPadding(unit, unit, unit, unit);
		} else {

			// Without the mode-1 extras, the padding is just 1 px plus the row separation.
			verticalPadding = 1
					+ (int) getResources().getDimension(R.dimen.popupmenu_round_seperation);
			horizontalPadding = 1
					+ (int) getResources().getDimension(R.dimen.popupmenu_round_seperation);

			arrowInset = (int) launcherActivity.getResources().getDimension(R.dimen.popupmenu_arrow_thickness)
					- 1;
			arrowLength = (int) launcherActivity.getResources().getDimension(R.dimen.popupmenu_arrow_length);
			// Here the radius is a fixed 5 dp rather than the mode-1 resource dimension.
			roundRadius = metrics.dpToPx(5.0F);

			// The single themed background on itemsContainer replaces the per-row backgrounds,
			// which are cleared below.
			itemsContainer.setBackgroundResource(R.drawable.themed_quicktooltip_menu_popup);
			shortcutsContainer.setPadding(0, 0, 0, 0);
			listContainer.setPadding(0, 0, 0, 0);
		}

		((GridLayout.LayoutParams) leftPointerFrame.getLayoutParams()).rightMargin = -itemsContainer.getPaddingLeft() - horizontalPadding;
		((GridLayout.LayoutParams) topPointerFrame.getLayoutParams()).bottomMargin = -itemsContainer.getPaddingTop() - verticalPadding;
		((GridLayout.LayoutParams) rightPointerFrame.getLayoutParams()).leftMargin = -itemsContainer.getPaddingRight() - horizontalPadding;
		((GridLayout.LayoutParams) bottomPointerFrame.getLayoutParams()).topMargin = -itemsContainer.getPaddingBottom() - verticalPadding;

		// In mode 1 every action row gets elevation and an opaque background and is clipped to the
		// shared outline, so changing its progress tag trims its visible width.
		if (displayMode.getValue() == 1) {
			float shadowPadding = getResources().getDimension(R.dimen.popupmenu_elevation);
			shortcutsItem.setElevation(shadowPadding);
			optionsItem.setElevation(shadowPadding);
			editItem.setElevation(shadowPadding);
			resizeItem.setElevation(shadowPadding);
			appInfoItem.setElevation(shadowPadding);
			removeItem.setElevation(shadowPadding);
			uninstallItem.setElevation(shadowPadding);
			toFrontItem.setElevation(shadowPadding);
			toBackItem.setElevation(shadowPadding);
			int backgroundColor = metrics.getBackgroundColor();
			shortcutsItem.setBackgroundColor(backgroundColor);
			optionsItem.setBackgroundColor(backgroundColor);
			editItem.setBackgroundColor(backgroundColor);
			resizeItem.setBackgroundColor(backgroundColor);
			appInfoItem.setBackgroundColor(backgroundColor);
			removeItem.setBackgroundColor(backgroundColor);
			uninstallItem.setBackgroundColor(backgroundColor);
			toFrontItem.setBackgroundColor(backgroundColor);
			toBackItem.setBackgroundColor(backgroundColor);

			((float[])shortcutsItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])editItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])resizeItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])appInfoItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])removeItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])uninstallItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])toFrontItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
			((float[])toBackItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;

			// Clipping to the outline is what turns the progress value into a visible reveal;
			// without it the outline would only shape the shadow.
			shortcutsItem.setClipToOutline(true);
			optionsItem.setClipToOutline(true);
			editItem.setClipToOutline(true);
			resizeItem.setClipToOutline(true);
			appInfoItem.setClipToOutline(true);
			removeItem.setClipToOutline(true);
			uninstallItem.setClipToOutline(true);
			toFrontItem.setClipToOutline(true);
			toBackItem.setClipToOutline(true);

			// Width shown is progress times view width, taken from the side given by arrowGravity.
			// Width 200 and progress 0.25 give ww = 150: with RIGHT the outline is x 0..50,
			// otherwise x 150..200. The corner radius is read from resources on each call.
			outlineProvider = new ViewOutlineProvider() {

				@Override
				public void getOutline(View view, Outline outline) {
					outline.setAlpha(1f);
					float[] progress = (float[]) view.getTag(R.id.id_menu_reveal_progress);
					float width = view.getWidth();
					width = (1f - progress[0]) * width;
					int ww = (int) width;
					if (arrowGravity == Gravity.RIGHT) {
						outline.setRoundRect(0, 0, view.getWidth() - ww,
								view.getHeight(), (int) getResources().getDimension(R.dimen.popupmenu_round_radius));

					} else {
						outline.setRoundRect(ww, 0, view.getWidth(),
								view.getHeight(), (int) getResources().getDimension(R.dimen.popupmenu_round_radius));

					}
				}
			};
			shortcutsItem.setOutlineProvider(outlineProvider);
			optionsItem.setOutlineProvider(outlineProvider);
			editItem.setOutlineProvider(outlineProvider);
			resizeItem.setOutlineProvider(outlineProvider);
			appInfoItem.setOutlineProvider(outlineProvider);
			removeItem.setOutlineProvider(outlineProvider);
			uninstallItem.setOutlineProvider(outlineProvider);
			toFrontItem.setOutlineProvider(outlineProvider);
			toBackItem.setOutlineProvider(outlineProvider);
		} else {
			// The other mode removes per-row elevation, background, outline clip and provider.
			// Progress is set to 1, meaning fully revealed.
			shortcutsItem.setElevation(0);
			optionsItem.setElevation(0);
			editItem.setElevation(0);
			resizeItem.setElevation(0);
			appInfoItem.setElevation(0);
			removeItem.setElevation(0);
			uninstallItem.setElevation(0);
			toFrontItem.setElevation(0);
			toBackItem.setElevation(0);
			shortcutsItem.setBackgroundColor(0);
			optionsItem.setBackgroundColor(0);
			editItem.setBackgroundColor(0);
			resizeItem.setBackgroundColor(0);
			appInfoItem.setBackgroundColor(0);
			removeItem.setBackgroundColor(0);
			uninstallItem.setBackgroundColor(0);
			toFrontItem.setBackgroundColor(0);
			toBackItem.setBackgroundColor(0);

			((float[])shortcutsItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])editItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])resizeItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])appInfoItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])removeItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])uninstallItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])toFrontItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
			((float[])toBackItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;

			shortcutsItem.setClipToOutline(false);
			optionsItem.setClipToOutline(false);
			editItem.setClipToOutline(false);
			resizeItem.setClipToOutline(false);
			appInfoItem.setClipToOutline(false);
			removeItem.setClipToOutline(false);
			uninstallItem.setClipToOutline(false);
			toFrontItem.setClipToOutline(false);
			toBackItem.setClipToOutline(false);

			shortcutsItem.setOutlineProvider(null);
			optionsItem.setOutlineProvider(null);
			editItem.setOutlineProvider(null);
			resizeItem.setOutlineProvider(null);
			appInfoItem.setOutlineProvider(null);
			removeItem.setOutlineProvider(null);
			uninstallItem.setOutlineProvider(null);
			toFrontItem.setOutlineProvider(null);
			toBackItem.setOutlineProvider(null);
		}

		// Any ACTION_DOWN that reaches this view or either list hides the menu unless it is
		// already GONE. The touch is consumed only if the menu was shown before the hide, because
		// consume is read first.
		OnTouchListener onTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = menuShown;
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					if (getVisibility() != View.GONE) {
						setMenuShown(false, null, true);
					}
				}
				return consume;
			}
		};
		this.setOnTouchListener(onTouchListener);
		listContainer.setOnTouchListener(onTouchListener);
		shortcutsContainer.setOnTouchListener(onTouchListener);
		// One listener shared by all nine items, which dispatches on the clicked view's identity.
		OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View item) {
				// Unless the application is in state 17, state 14 is popped; setMenuShown pushes
				// it when a menu is shown.
				if (application.getState() != 17) {
					application.popState(14);
				}
				// Switches from the action list to the anchor app's shortcut list. Options
				// progress is set to 1 so that row is drawn full width once it appears.
				if (item == shortcutsItem) {
					((float[])optionsItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;

					TransitionSet transition = new TransitionSet();
					transition.addTransition(new Fade())//
							.addTransition(new ChangeBounds())//
							.addTransition(new ChangeTransform())//
							.setDuration((int) (250 * application.getLauncherData().getAnimationScale()))//
							.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
					// Child views of both lists are left out, so only container-level changes fade
					// and move, not each row on its own.
					transition.excludeChildren(R.id.id_popupmenu_shortcutslist, true);
					transition.excludeChildren(R.id.id_popupmenu_list, true);

					// Once the swap has animated, the hidden action rows' progress goes back to 0,
					// so a later reveal of the action list starts fully clipped.
					transition.addListener(new TransitionListener() {

						@Override
						public void onTransitionEnd(Transition transition) {

							((float[])shortcutsItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])editItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])resizeItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])appInfoItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])removeItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])uninstallItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])toFrontItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
							((float[])toBackItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						}
					});
					// Must run before the view changes below so the transition captures the
					// current layout as its start state.
					TransitionManager.beginDelayedTransition(FragmentPopupMenu.this, transition);

					// Removes shortcut rows from an earlier open, keeping the final child,
					// optionsItem.
					while (shortcutsContainer.getChildCount() > 1) {
						shortcutsContainer.removeViewAt(0);
					}
					// shortcutsItem is made visible only for a LabeledIconView anchor, so this
					// cast matches the anchors that can reach here.
					AppItem appItem = (AppItem)((LabeledIconView)anchorView).getDataScreenItem().getInfo();
					Shortcut[] shortcuts = application.getIconStore().getShortcuts(appItem.getComponent());

					LayoutInflater inflater = LayoutInflater.from(launcherActivity);

					for (final Shortcut shortcut : shortcuts) {


						// Inflated with no parent; its layout params are supplied when it is added
						// below.
						final View row = inflater.inflate(R.layout.layout_popupmenu_row, null);

						// Mode-1 shortcut rows share the reveal outline but start at progress 1,
						// because they appear through the container transition rather than the row
						// reveal.
						if (displayMode.getValue() == 1) {
							row.setClipToOutline(true);
							row.setOutlineProvider(outlineProvider);
							row.setTag(R.id.id_menu_reveal_progress, new float[]{1f});
						} else {
							row.setElevation(0);
							row.setBackgroundColor(0);
						}

						// Launching hands the row to the shortcut and then hides the menu.
						row.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								shortcut.launch(row);
								setMenuShown(false, null, true);
							}
						});

						// A long press turns the shortcut into a desktop shortcut item on the
						// current screen and starts dragging it.
						row.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							@SuppressLint("WrongCall")
							public boolean onLongClick(View v) {

								View childView = v.findViewById(R.id.id_popupmenu_row_icon);

								// The row icon is rendered at cell height and saved through
								// Persistence; the returned key, prefixed with "pers:", becomes
								// the icon reference for the new item's IconLoader.
								Bitmap shadowBitmap = BitmapUtils.toBitmap(((ImageView) childView).getDrawable(), metrics.getCellHeight(), null);

								String icon = "pers:"  + Persistence.saveBitmap(application, shadowBitmap);
								FragmentScreen fragmentScreen = launcherActivity.getDesktopFragment().getCurrentFragmentScreen();

								// The shortcut item points at the anchor app's component, and the
								// IntentItem places it at cell 0,0 with a 1x1 span, labelled
								// "str:" plus the shortcut label.
								ShortcutItem si = new ShortcutItem(((AppItem)((LabeledIconView)anchorView).getDataScreenItem().getInfo()).getComponent());
								IntentItem intentInfo = new IntentItem(//
										preferences, //
										fragmentScreen.getDataScreen(), //
										si,//
										0, 0,//
										1, 1,//
										true,//
										new LabelLoader(application, "str:" + shortcut.label),//
										new IconLoader(application, application.getLauncherData(), icon, metrics.getCellHeight(), false, false, false, false),//
										null,//
										shortcut.id,//
										false);
								// The new view is not attached to any parent, so it is measured
								// and laid out by hand at cell size: width equals the cell height,
								// and height is the cell height plus the default label size. The
								// drop code then gets real dimensions.
								ShortcutView sv1 = new ShortcutView(launcherActivity, fragmentScreen, intentInfo);
								sv1.getContentView().setBackground(new BitmapDrawable(launcherActivity.getResources(), shadowBitmap));
								sv1.setLayoutParams(new ViewFixedGridLayout.GridLayoutParams(intentInfo));
								int width = metrics.getCellHeight();
								int height = metrics.getCellHeight() + metrics.getDefaultLabelSize();
								sv1.onMeasure(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
								sv1.onLayout(true, 0, 0, width, height);
								
								// The view is handed to the current screen's onItemDropped before
								// the drag begins, with no bitmap.
								fragmentScreen.onItemDropped((Bitmap) null, (ScreenItemView) sv1);
								
								// The drag scale fits the row icon into the cell less 5 dp on each
								// axis. Cell height 120, label 30, 5 dp = 10 px and a 48x48 icon
								// give min(110/48, 140/48) = 2.29.
								dragLayer.startDrag(
										childView,
										((ImageView) childView).getDrawable(),
										Math.min((float)(width - metrics.dpToPx(5.0F)) / childView.getWidth(), (float)(height - metrics.dpToPx(5.0F)) / childView.getHeight()),
										true, true,
										new DragLayer.DragInfo(FragmentPopupMenu.this, null, null, sv1, width, height, null, true, null, null));
								// If the anchor's screen has type 5 or 8, the edit overlays appear
								// with no animation and the launcher goes home; otherwise they
								// animate over 300 ms times the animation scale.
								if (anchorView != null && anchorView instanceof LabeledIconView
										&& (((LabeledIconView) anchorView).getHostFragmentScreen().getDataScreen().getType() == 5
										|| ((LabeledIconView) anchorView).getHostFragmentScreen().getDataScreen().getType() == 8)) {
									launcherActivity.getDesktopFragment().setEditOverlayVisible(true, 0);
									launcherActivity.getFixedDockFragment().setEditOverlayVisible(true, 0);
									launcherActivity.gotoHome(true);
								} else {
									launcherActivity.getDesktopFragment().setEditOverlayVisible(true, (int) (300 * preferences.getAnimationScale()));
									launcherActivity.getFixedDockFragment().setEditOverlayVisible(true, (int) (300 * preferences.getAnimationScale()));
								}
								
								// A 10 ms vibration acknowledges the long press.
								Vibrator vibrator = (Vibrator) launcherActivity.getSystemService(Context.VIBRATOR_SERVICE);
								vibrator.vibrate(10);
								
								setMenuShown(false, null, true);
								return true;
							}
						});

						((ImageView) row.findViewById(R.id.id_popupmenu_row_icon)).setImageBitmap(shortcut.icon);
						((TextView) row.findViewById(R.id.id_popupmenu_row_text)).setText(shortcut.label);
						LinearLayout.LayoutParams rowContainerLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						rowContainerLP.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
						int shadowPadding = (int) getResources().getDimension(R.dimen.popupmenu_round_seperation);
						rowContainerLP.bottomMargin = shadowPadding;
						rowContainerLP.rightMargin = shadowPadding;
						rowContainerLP.topMargin = shadowPadding;
						rowContainerLP.leftMargin = shadowPadding;
						shortcutsContainer.addView(row, shortcutsContainer.getChildCount() - 1, rowContainerLP);
					}

					// The options row sits inside the shortcuts list and leads back to the
					// actions; it is reset and its outline refreshed so it is drawn with the
					// progress just set.
					resetRowView(optionsItem, VISIBLE);
					optionsItem.invalidateOutline();
					shortcutsContainer.setVisibility(VISIBLE);
					listContainer.setVisibility(GONE);
				} else if (item == optionsItem) {
					((float[])shortcutsItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])editItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])resizeItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])appInfoItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])removeItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])uninstallItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])toFrontItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;
					((float[])toBackItem.getTag(R.id.id_menu_reveal_progress))[0] = 1f;

					// Back to the action list: every action row's progress is set to 1 first so
					// the rows are drawn full width as the transition brings the list back.
					TransitionSet transition = new TransitionSet();
					transition.addTransition(new Fade())//
							.addTransition(new ChangeBounds())//
							.addTransition(new ChangeTransform())//
							.setDuration((int) (250 * application.getLauncherData().getAnimationScale()))//
							.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);

					TransitionManager.beginDelayedTransition(FragmentPopupMenu.this, transition);
					// Shortcut rows are removed after the transition starts, so their removal is
					// animated, and optionsItem stays last.
					while (shortcutsContainer.getChildCount() > 1) {
						shortcutsContainer.removeViewAt(0);
					}
					shortcutsContainer.setVisibility(GONE);
					listContainer.setVisibility(VISIBLE);
				} else {
					// Edit opens the settings fragment for the anchor and, while the app drawer is
					// in edit mode, updates its hint icon.
					if (item == editItem) {
						if (anchorView != null) {
							launcherActivity.addFragmentSettings(anchorView, null, true);

							if (launcherActivity.getAppDrawerFragment().isInEditMode()) {
								launcherActivity.getAppDrawerFragment().setHintIcon(R.drawable.ic_hint_edit);
							}
						}
					} else if (item == resizeItem) {
						// Resize applies only to widget and panel anchors; other anchors do
						// nothing.
						if (anchorView != null) {
							if (anchorView instanceof WidgetView) {
								((WidgetView) anchorView).startResize();
							} else if (anchorView instanceof PanelScreenItem) {
								((PanelScreenItem) anchorView).startResize();
							}
						}
					} else if (item == appInfoItem) {
						if (anchorView != null) {
							// The package comes from the anchor's data; folder and panel anchors
							// leave it null, so no settings screen opens for them.
							String pkg = null;
							if (anchorView instanceof LabeledIconView) {
								pkg = ((AppItem)((LabeledIconView)anchorView).getDataScreenItem().getInfo()).getComponent().getPackageName();
							} else if (anchorView instanceof ShortcutView) {
								pkg = ((ShortcutItem)((ShortcutView)anchorView).getDataScreenItem().getInfo()).getComponent().getPackageName();
							} else if (anchorView instanceof WidgetView) {
								pkg = ((WidgetItem)((WidgetView)anchorView).getDataScreenItem().getInfo()).getProviderInfo().provider.getPackageName();
							}
							if (pkg != null) {
								// Opens the system app-details screen through a package: URI.
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
								launcherActivity.startActivity(intent);
							}
							if (launcherActivity.getAppDrawerFragment().isInEditMode()) {
								launcherActivity.getAppDrawerFragment().setHintIcon(R.drawable.ic_hint_info);
							}
						}
					} else if (item == removeItem) {
						// Removes the view from the host grid layout, then from the span grid if
						// the item has one, saves that grid, and finally notifies the activity.
						if (anchorView != null && anchorView instanceof ScreenItemView) {
							ScreenItemView sv = (ScreenItemView)anchorView;
							SpanGrid spanGrid = sv.getDataScreenItem().getGrid();
							sv.getHostFragmentScreen().getGridLayout().removeView(sv);
							if (spanGrid != null) {
								spanGrid.removeItem(sv.getDataScreenItem());
								Persistence.saveScreen(application, spanGrid);
							}
							launcherActivity.onScreenItemRemoved(sv.getDataScreenItem());
						}
					} else if (item == uninstallItem) {
						if (anchorView != null) {

							String pkg = null;
							if (anchorView instanceof LabeledIconView) {
								pkg = ((AppItem)((LabeledIconView)anchorView).getDataScreenItem().getInfo()).getComponent().getPackageName();
							} else if (anchorView instanceof ShortcutView) {
								pkg = ((ShortcutItem)((ShortcutView)anchorView).getDataScreenItem().getInfo()).getComponent().getPackageName();
							} else if (anchorView instanceof WidgetView) {
								pkg = ((WidgetItem)((WidgetView)anchorView).getDataScreenItem().getInfo()).getProviderInfo().provider.getPackageName();
							}
							if (pkg != null) {
								Intent i = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + pkg));
								launcherActivity.startActivity(i);
							}
							if (launcherActivity.getAppDrawerFragment().isInEditMode()) {
								launcherActivity.getAppDrawerFragment().setHintIcon(R.drawable.ic_hint_trashcan);
							}
						}
					} else if (item == toFrontItem) {
						if (anchorView != null) {
							// Bring to front: removes the item and adds it again so it ends up
							// last in the screen's item list, refreshing the screen after each
							// step before saving.
							ScreenItemView sv = (ScreenItemView)anchorView;
							FragmentScreen fs = sv.getHostFragmentScreen();
							GridItem gi = sv.getDataScreenItem();
							SpanGrid sg = fs.getDataScreen();
							sg.removeItem(gi);
							fs.refreshItemsWithFade(sg, false, false, false, false);
							sg.addItem(gi);
							fs.refreshItemsWithFade(sg, false, false, false, false);
							Persistence.saveScreen(application, sg);
						}
					} else if (item == toBackItem) {
						if (anchorView != null) {
							// Send to back: snapshots the items, clears the grid, then adds this
							// item first and the others in their former order, refreshing after
							// clearing and after rebuilding.
							ScreenItemView sv = (ScreenItemView)anchorView;
							FragmentScreen fs = sv.getHostFragmentScreen();
							GridItem gi = sv.getDataScreenItem();
							SpanGrid sg = fs.getDataScreen();
							GridItem[] gis = sg.getItems();
							sg.clear();
							fs.refreshItemsWithFade(sg, false, false, false, false);
							sg.addItem(gi);
							for (GridItem g: gis) {
								if (g != gi) {
									sg.addItem(g);
								}
							}
							fs.refreshItemsWithFade(sg, false, false, false, false);
							Persistence.saveScreen(application, sg);
						}
					}
					// Every plain action hides the menu 50 ms later through the dragLayer's queue
					// rather than at once.
					dragLayer.postDelayed(new Runnable() {

						@Override
						public void run() {
							setMenuShown(false, null, true);
						}
					}, 50);
				}

			}
		};
		shortcutsItem.setOnClickListener(onClickListener);
		optionsItem.setOnClickListener(onClickListener);
		editItem.setOnClickListener(onClickListener);
		resizeItem.setOnClickListener(onClickListener);
		appInfoItem.setOnClickListener(onClickListener);
		removeItem.setOnClickListener(onClickListener);
		uninstallItem.setOnClickListener(onClickListener);
		toFrontItem.setOnClickListener(onClickListener);
		toBackItem.setOnClickListener(onClickListener);

		// Only the first call leaves the menu state as it is.
		if (!firstTime) {
			setMenuShown(false, null, true);
		}
	}

	/**
	 * Does nothing while the popup menu is locked or when the requested state already matches
	 * menuShown. Showing resets rows and pointers, picks rows for the anchor and records its
	 * center. Hiding makes rows INVISIBLE so the transition can animate them out. With
	 * animateVisibility false the hide happens at once.
	 */
	@SuppressLint("NewApi")
	public void setMenuShown(final boolean show, final View anchor, boolean animateVisibility) {
		if (!application.getLauncherData().isPopupMenuLocked()){
			if (menuShown!=show) {
				if (show) {
					// Clears shortcut rows from a previous open so every show starts on the action
					// list.
					while (shortcutsContainer.getChildCount() > 1) {
						shortcutsContainer.removeViewAt(0);
					}
					// NO_GRAVITY makes the next onLayout use its default branch, which tries above
					// the anchor first.
					gravity = Gravity.NO_GRAVITY;
					leftPointer.setVisibility(INVISIBLE);
					topPointer.setVisibility(INVISIBLE);
					rightPointer.setVisibility(INVISIBLE);
					bottomPointer.setVisibility(INVISIBLE);
					shortcutsContainer.setVisibility(GONE);
					// optionsItem is reset visible even though its list is hidden, so it is ready
					// if shortcuts are opened; the action rows start GONE and are chosen per
					// anchor below.
					resetRowView(optionsItem, VISIBLE);

					listContainer.setVisibility(VISIBLE);
					resetRowView(shortcutsItem, GONE);
					resetRowView(editItem, GONE);
					resetRowView(resizeItem, GONE);
					resetRowView(appInfoItem, GONE);
					resetRowView(removeItem, GONE);
					resetRowView(uninstallItem, GONE);
					resetRowView(toFrontItem, GONE);
					resetRowView(toBackItem, GONE);
				}

				// 250 ms scaled by the animation setting. With scale 0.5 this gives 125, so
				// pointer slides last 62 ms and, when showing, wait 93 ms so the arrows follow the
				// rows.
				final int duration = (int) (250 * application.getLauncherData().getAnimationScale());
				//Show/Hide the menu
				Transition transition = null;
				ViewGroup root = null;
				if (animateVisibility) {
					// Each pointer frame slides toward the side named here when its pointer
					// disappears. The left frame uses RIGHT, so its arrow retreats toward the menu
					// body, and the others mirror this.
					SlideTransition slideTransition = new SlideTransition(Gravity.RIGHT);
					slideTransition.setDuration(duration / 2);
					if (show) {
						slideTransition.setStartDelay((duration * 3) / 4);
					}
					TransitionManager.beginDelayedTransition((ViewGroup) leftPointerFrame, slideTransition);
					slideTransition = new SlideTransition(Gravity.BOTTOM);
					slideTransition.setDuration(duration / 2);
					if (show) {
						slideTransition.setStartDelay((duration * 3) / 4);
					}
					TransitionManager.beginDelayedTransition((ViewGroup) topPointerFrame, slideTransition);
					slideTransition = new SlideTransition(Gravity.LEFT);
					slideTransition.setDuration(duration / 2);
					if (show) {
						slideTransition.setStartDelay((duration * 3) / 4);
					}
					TransitionManager.beginDelayedTransition((ViewGroup) rightPointerFrame, slideTransition);
					slideTransition = new SlideTransition(Gravity.TOP);
					slideTransition.setDuration(duration / 2);
					if (show) {
						slideTransition.setStartDelay((duration * 3) / 4);
					}
					TransitionManager.beginDelayedTransition((ViewGroup) bottomPointerFrame, slideTransition);

					// In mode 1 each row is revealed by a custom Visibility whose delay grows with
					// the row's distance from the anchor.
					if (displayMode.getValue() == 1) {
						transition = new android.transition.Visibility() {

							Rect bounds;

							int centerX, centerY;
							{
								bounds = new Rect();
								launcherActivity.getViewBounds(anchorView != null ? anchorView : anchor, true, bounds);
								centerX = bounds.centerX();
								centerY = bounds.centerY();
							}

							// rows are revealed with a delay that grows with their distance from the anchor
							private Animator revealAnimator(final View view, float from, float to, boolean disappear) {
								// On hide the delays are reversed, so rows far from the anchor go
								// first. Rows 0, 40 and 80 dp away get show delays 0, 40 and 80 ms
								// and hide delays 80, 40 and 0 ms. The dp distance is used
								// directly as milliseconds.
								float delay = 0f;
								if (disappear){
									float maxDelay = 0f;
									ViewGroup g = (ViewGroup) view.getParent();
									int childCount = g.getChildCount();
									for(int i = 0; i < childCount; i++){
										View v = g.getChildAt(i);
										launcherActivity.getViewBounds(v, true, bounds);
										float currentDelay = metrics.pxToDp(Math.abs(bounds.centerY() - centerY));
										if(maxDelay < currentDelay) {
											maxDelay = currentDelay;
										}
									}
									launcherActivity.getViewBounds(view, true, bounds);
									delay = maxDelay - metrics.pxToDp(Math.abs(bounds.centerY() - centerY));
								}else{
									launcherActivity.getViewBounds(view, true, bounds);
									delay = metrics.pxToDp(Math.abs(bounds.centerY() - centerY));
								}
								// The animator runs linearly; the update applies a decelerate
								// curve on show and an accelerate curve on hide. Alpha follows the
								// raw value.
								ValueAnimator va = ValueAnimator.ofFloat(from, to);
								va.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
								va.setDuration(duration);
								va.setStartDelay((int) (delay * 1f));
								va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

									@Override
									public void onAnimationUpdate(ValueAnimator animation) {
										float val = (float) animation.getAnimatedValue();
										float val1;
										if (show) {
											val1 = DefaultStyles.DECELERATE_INTERPOLATOR.getInterpolation(val);
										} else {
											val1 = DefaultStyles.ACCELERATE_INTERPOLATOR.getInterpolation(val);
										}

										// The first child slides in from the arrowGravity side by
										// its width times (1 - eased value), and that child's own
										// first child scales from 0.4 to 1.
										View reveal = ((ViewGroup) view).getChildAt(0);
										reveal.setTranslationX(arrowGravity == Gravity.LEFT ? reveal.getWidth() * (1f - val1) : -reveal.getWidth() * (1f - val1));

										View item = ((ViewGroup)((ViewGroup)view).getChildAt(0)).getChildAt(0);
										item.setScaleX(0.4f + (val1 * 0.6f));
										item.setScaleY(0.4f + (val1 * 0.6f));

										view.setAlpha(val);
										
										((float[])view.getTag(R.id.id_menu_reveal_progress))[0] = val1;
										view.invalidateOutline();
										view.invalidate();
									}
								});
								return va;
							}

							@Override
							public void captureEndValues(TransitionValues transitionValues) {
								super.captureEndValues(transitionValues);
								transitionValues.values.put(TRANSITION_PROPERTY_VISIBILITY, transitionValues.view.getVisibility());
							}

							@Override
							public void captureStartValues(TransitionValues transitionValues) {
								super.captureStartValues(transitionValues);
								transitionValues.values.put(TRANSITION_PROPERTY_VISIBILITY, transitionValues.view.getVisibility());
							}

							@Override
							public Animator onAppear(ViewGroup sceneRoot, final View view,TransitionValues startValues, TransitionValues endValues) {
								// A row that was already visible continues from its current
								// progress instead of jumping to 0, so interrupting a hide with a
								// show does not flash.
								float start = (int) startValues.values.get(TRANSITION_PROPERTY_VISIBILITY) == View.VISIBLE
										? ((float[])view.getTag(R.id.id_menu_reveal_progress))[0]
												: 0f;
								float end = 1f;
								return revealAnimator(view, start, end, false);
							}

							@Override
							public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
								// Hiding always animates from the row's current progress down to
								// 0.
								float start = ((float[])view.getTag(R.id.id_menu_reveal_progress))[0];
								float end  = 0f;
								return revealAnimator(view, start, end, true);
							}
						};
						// Only the list that is showing is animated.
						root = shortcutsContainer.getVisibility() == VISIBLE ? shortcutsContainer : listContainer;
					} else {
						// Other modes simply fade the whole items container.
						transition = new Fade();
						root = itemsContainer;
					}
				} else {
					transition = null;
					root = null;
				}
				// Showing makes the view visible immediately and turns off interception in the
				// home fragment while the menu is open.
				if (show) {
					setVisibility(VISIBLE);
					launcherActivity.getHomeFragment().setInterceptEnabled(false);
				} else {
					if (animateVisibility) {
						// After an animated hide, the view becomes GONE and interception returns
						// only when the transition ends, so the rows stay visible while they
						// animate out.
						transition.addListener(new TransitionListener() {

							@Override
							public void onTransitionEnd(Transition transition) {
								if (!show) {
									setVisibility(GONE);
									launcherActivity.getHomeFragment().setInterceptEnabled(true);
								}
							}
						});
					} else {
						// An immediate hide also resets every progress value and pointer offset to
						// the starting state that refresh sets, so the next show reveals from
						// scratch.
						setVisibility(GONE);
						launcherActivity.getHomeFragment().setInterceptEnabled(true);
						((float[])this.optionsItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.shortcutsItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.editItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.resizeItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.appInfoItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.removeItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.uninstallItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.toFrontItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;
						((float[])this.toBackItem.getTag(R.id.id_menu_reveal_progress))[0] = 0f;

						float arrowThickness = getResources().getDimension(R.dimen.popupmenu_arrow_thickness);
						leftPointer.setTranslationX(arrowThickness);
						topPointer.setTranslationY(arrowThickness);
						rightPointer.setTranslationX(-arrowThickness);
						bottomPointer.setTranslationY(-arrowThickness);
					}
				}
				if (animateVisibility) {
					// Starting the transition here captures the current state, and the visibility
					// changes made further down become its end state.
					TransitionManager.beginDelayedTransition(root, transition);
				}

				menuShown = show;
				anchorView = anchor;
				// In mode 1 the container stays visible and the rows animate individually;
				// otherwise the container itself toggles so the fade has something to animate.
				if (displayMode.getValue() == 1) {
					itemsContainer.setVisibility(VISIBLE);
				} else {
					itemsContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				}

				if (show) {
					// The rows depend on the anchor type. An app icon shows shortcuts only if the
					// app has any; a folder offers only edit and remove; a widget offers
					// everything except shortcuts.
					if (anchorView instanceof LabeledIconView) {
						shortcutsItem.setVisibility(application.getIconStore().getShortcuts(((AppItem)((LabeledIconView)anchorView).getDataScreenItem().getInfo()).getComponent()).length > 0 ? VISIBLE : GONE);
						editItem.setVisibility(VISIBLE);
						resizeItem.setVisibility(GONE);
						appInfoItem.setVisibility(VISIBLE);
						removeItem.setVisibility(VISIBLE);
						uninstallItem.setVisibility(VISIBLE);
					} else if (anchorView instanceof FolderItemView) {
						shortcutsItem.setVisibility(GONE);
						editItem.setVisibility(VISIBLE);
						resizeItem.setVisibility(GONE);
						appInfoItem.setVisibility(GONE);
						removeItem.setVisibility(VISIBLE);
						uninstallItem.setVisibility(GONE);
					} else if (anchorView instanceof ShortcutView) {
						shortcutsItem.setVisibility(GONE);
						editItem.setVisibility(VISIBLE);
						resizeItem.setVisibility(GONE);
						appInfoItem.setVisibility(VISIBLE);
						removeItem.setVisibility(VISIBLE);
						uninstallItem.setVisibility(VISIBLE);
					} else if (anchorView instanceof WidgetView) {
						shortcutsItem.setVisibility(GONE);
						editItem.setVisibility(VISIBLE);
						resizeItem.setVisibility(VISIBLE);
						appInfoItem.setVisibility(VISIBLE);
						removeItem.setVisibility(VISIBLE);
						uninstallItem.setVisibility(VISIBLE);
					} else if (anchorView instanceof PanelScreenItem) {
						shortcutsItem.setVisibility(GONE);
						// A panel offers edit only while its folder is open.
						editItem.setVisibility(((FolderItem)((PanelScreenItem)anchorView).getDataScreenItem().getInfo()).isOpen() ? VISIBLE : GONE);
						resizeItem.setVisibility(VISIBLE);
						appInfoItem.setVisibility(GONE);
						removeItem.setVisibility(VISIBLE);
						uninstallItem.setVisibility(GONE);
					}

					// Items on grids of type 5 or 8 never offer remove.
					if (anchorView instanceof ScreenItemView) {
						switch (((ScreenItemView) anchorView).getDataScreenItem().getGrid().getType()) {
						case 5:
							removeItem.setVisibility(GONE);
							break;
						case 8:
							removeItem.setVisibility(GONE);
							break;
						default:
							break;
						}
					}

					// The launcher's lock settings override the per-anchor choices, and they are
					// applied after them.
					if (application.getLauncherData().isEditItemsLocked()) {
						editItem.setVisibility(GONE);
					}
					if (application.getLauncherData().isAddRemoveLocked()) {
						removeItem.setVisibility(GONE);
					}
					if (application.getLauncherData().isResizeLocked()) {
						resizeItem.setVisibility(GONE);
					}

					// Front and back are hidden unless rearranging is enabled and the item
					// overlaps at least one other enabled item on its grid.
					toFrontItem.setVisibility(GONE);
					toBackItem.setVisibility(GONE);
					if (application.getLauncherData().isRearrangeEnabled()) {
						if (anchorView instanceof ScreenItemView) {

							GridItem gi = ((ScreenItemView)anchorView).getDataScreenItem();
							SpanGrid sg = gi.getGrid();
							GridItem[] gis = sg.getItems();
							// Both rectangles are built the same way from inclusive end cells, so
							// the test compares like with like. Y 1, X 2, column span 2, row span
							// 1 gives (1,2,2,2), which meets a 1x1 item at Y 2, X 2 since every
							// inclusive bound overlaps.
							int my1 = gi.getY(sg);
							int mx1 = gi.getX(sg);
							int my2 = gi.getY(sg) + gi.getColumnSpan(sg) - 1;
							int mx2 = gi.getX(sg) + gi.getRowSpan(sg) - 1;
							Rect rA = new Rect(my1, mx1, my2, mx2);
							// front/back ordering is only offered when the item overlaps another one
							for (GridItem g: gis) {
								if (g.isEnabled() && g != gi) {
									int y1 = g.getY(sg);
									int x1 = g.getX(sg);
									int y2 = g.getY(sg) + g.getColumnSpan(sg) - 1;
									int x2 = g.getX(sg) + g.getRowSpan(sg) - 1;
									Rect rC = new Rect(y1, x1, y2, x2);
									if (rectsIntersect(rA, rC)) {
										toFrontItem.setVisibility(VISIBLE);
										toBackItem.setVisibility(VISIBLE);
										break;
									}
								}
							}
						}
					}
					// Unless resize-all is set, resize is offered only for widgets that are
					// resizable or configured and for panels that are expanded or locked.
					if (!application.getLauncherData().isResizeAll()) {


						if (anchorView instanceof WidgetView) {
							WidgetItem wi = (WidgetItem) ((WidgetView)anchorView).getDataScreenItem().getInfo();
							resizeItem.setVisibility(wi.isResizable() || wi.isConfigured() ? VISIBLE : GONE);
						} else if (anchorView instanceof PanelScreenItem) {
							FolderItem fi = (FolderItem) ((PanelScreenItem) anchorView).getDataScreenItem().getInfo();
							resizeItem.setVisibility(fi.isExpanded() || fi.isLocked() ? VISIBLE : GONE);
						}
					}


					// If none of these six rows is visible, the menu stays logically hidden and
					// the anchor is cleared; optionsItem and the front/back rows are not part of
					// this test.
					if (shortcutsItem.getVisibility() == View.GONE&&
							editItem.getVisibility() == View.GONE&&
							resizeItem.getVisibility() == View.GONE&&
							appInfoItem.getVisibility() == View.GONE&&
							removeItem.getVisibility() == View.GONE&&
							uninstallItem.getVisibility() == View.GONE) {
						menuShown = false;
						anchorView = null;
					} else {
						Rect bounds = new Rect();
						// For screen items the bounds come from the content view, so the arrow
						// points at the item's content rather than its whole cell.
						if (anchor instanceof ScreenItemView) {
							launcherActivity.getViewBounds(((ScreenItemView)anchor).getContentView(), true, bounds);
						} else {
							launcherActivity.getViewBounds(anchor, true, bounds);
						}
						anchorCenterX = (bounds.left + bounds.right) / 2;
						anchorCenterY = (bounds.top + bounds.bottom) / 2;

						// Pushes state 14 unless in state 17; the hide path and the click handler
						// pop it.
						if (application.getState() != 17) {
							application.pushState(14);
						}
					}
				} else {
					if (application.getState() != 17) {
						application.popState(14);
					}
					// Rows become INVISIBLE rather than GONE, so they keep their space while the
					// reveal transition animates them out. Only rows that are currently VISIBLE
					// are changed, so GONE rows stay out of the layout.
					if (shortcutsContainer.getVisibility() == VISIBLE) {
						for (int i = 0; i < shortcutsContainer.getChildCount(); i++) {
							View child = shortcutsContainer.getChildAt(i);
							child.setVisibility(INVISIBLE);
						}
						optionsItem.setVisibility(INVISIBLE);
					} else {
						if (shortcutsItem.getVisibility() == VISIBLE) {
							shortcutsItem.setVisibility(INVISIBLE);
						}
						if (editItem.getVisibility() == VISIBLE) {
							editItem.setVisibility(INVISIBLE);
						}
						if (resizeItem.getVisibility() == VISIBLE) {
							resizeItem.setVisibility(INVISIBLE);
						}
						if (appInfoItem.getVisibility() == VISIBLE) {
							appInfoItem.setVisibility(INVISIBLE);
						}
						if (removeItem.getVisibility() == VISIBLE) {
							removeItem.setVisibility(INVISIBLE);
						}
						if (uninstallItem.getVisibility() == VISIBLE) {
							uninstallItem.setVisibility(INVISIBLE);
						}
						if (toFrontItem.getVisibility() == VISIBLE) {
							toFrontItem.setVisibility(INVISIBLE);
						}
						if (toBackItem.getVisibility() == VISIBLE) {
							toBackItem.setVisibility(INVISIBLE);
						}
					}
					// Hiding the pointers triggers the slide transitions started on their frames
					// above.
					leftPointer.setVisibility(INVISIBLE);
					topPointer.setVisibility(INVISIBLE);
					rightPointer.setVisibility(INVISIBLE);
					bottomPointer.setVisibility(INVISIBLE);
				}
			}
		}
	}

	/**
	 * Visibility transition that, on appear, slides a view from its current translation back to
	 * zero and, on disappear, slides it by its full width or height toward the given side.
	 */
	private class SlideTransition extends android.transition.Visibility {

		private int side;

		public SlideTransition(int side) {
			this.side = side;
		}

		/**
		 * Interpolates the translation linearly from the start to the end values; from (8, 0) to
		 * (0, 0) at 0.25 gives (6, 0). No duration is set here; the callers set it on the
		 * transition.
		 */
		private Animator slide(final float fromX, final float fromY, final float toX, final float toY, final View view) {
			ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float val3 = (float) animation.getAnimatedValue();
					float val4 = val3;
					view.setTranslationX(fromX * (1f - val4) + toX * val4);
					view.setTranslationY(fromY * (1f - val4) + toY * val4);
				}
			});
			return va;
		}

		@Override
		public void captureEndValues(TransitionValues transitionValues) {
			super.captureEndValues(transitionValues);
			transitionValues.values.put(TRANSITION_PROPERTY_VISIBILITY, transitionValues.view.getVisibility());
		}

		@Override
		public void captureStartValues(TransitionValues transitionValues) {
			super.captureStartValues(transitionValues);
			transitionValues.values.put(TRANSITION_PROPERTY_VISIBILITY, transitionValues.view.getVisibility());
		}

		/**
		 * Pointers start offset by the arrow thickness, so appearing slides them out from behind
		 * the menu body.
		 */
		@Override
		public Animator onAppear(ViewGroup sceneRoot, final View view,TransitionValues startValues, TransitionValues endValues) {
			float fromX = view.getTranslationX();
			float fromY = view.getTranslationY();
			return slide(fromX, fromY, 0f, 0f, view);
		}

		@Override
		public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
			float fromX = view.getTranslationX();
			float fromY = view.getTranslationY();
			float toX = 0f;
			float toY = 0f;
			switch(side) {
			case Gravity.LEFT:
				toX = -view.getWidth();
				break;
			case Gravity.RIGHT:
				toX = view.getWidth();
				break;
			case Gravity.TOP:
				toY = -view.getHeight();
				break;
			case Gravity.BOTTOM:
				toY = view.getHeight();
				break;
			}
			return slide(fromX, fromY, toX, toY, view);
		}
	}

	public boolean isMenuShown() {
		return menuShown;
	}

	/**
	 * Only contentsContainer is positioned, from the anchor center, its measured size and the
	 * current gravity. In state 17 a fixed above-the-anchor placement replaces the usual fitting.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = contentsContainer.getMeasuredWidth();
		int height = contentsContainer.getMeasuredHeight();
		if (application.getState() == 17) {
			// Unlike computePosition, the full arrow length is subtracted here, not half of it.
			left = anchorCenterX - roundRadius - arrowInset - arrowLength;
			top = anchorCenterY - arrowInset - height + dragLayer.getPaddingTop();
			gravity = Gravity.TOP;
			arrowGravity = Gravity.RIGHT;
		} else {
			// Each case tries the side carried over from the last layout first and falls back in a
			// fixed order: the opposite side, then above/below for side cases, or beside the
			// anchor for vertical cases.
			switch(gravity) {
			case Gravity.LEFT:
				computeSideAnchoredPosition(true, width, height);
				if (left + arrowInset < dragLayer.getPaddingLeft()) {//check if fit on left side
					computeSideAnchoredPosition(false, width, height);
				}
				// If even the chosen side overruns the right edge, it gives up on side placement
				// and tries above, then below.
				if (left + width - 2 * arrowInset > dragLayer.getWidth() - dragLayer.getPaddingRight()) {//check if fit on right side
					computePosition(true, width, height);
					if (top + arrowInset < dragLayer.getPaddingTop()) {//check if fit above
						computePosition(false, width, height);
					}
				}
				break;
			case Gravity.RIGHT:
				computeSideAnchoredPosition(false, width, height);
				if (left + width - 2 * arrowInset > dragLayer.getWidth() - dragLayer.getPaddingRight()) {//check if fit on right side
					computeSideAnchoredPosition(true, width, height);
				}
				if (left < dragLayer.getPaddingLeft()) {//check if fit on left side
					computePosition(true, width, height);
					if (top + arrowInset < dragLayer.getPaddingTop()) {//check if fit above
						computePosition(false, width, height);
					}
				}
				break;
			case Gravity.TOP:
				computePosition(true, width, height);
				if (top + arrowInset < dragLayer.getPaddingTop()) {//check if fit over
					computePosition(false, width, height);
				}
				//keep the vertical placement if it fits and the arrow can still reach the anchor
				if (top + height - 2 * arrowInset <= dragLayer.getHeight() - dragLayer.getPaddingBottom()
						&& left + arrowInset >= dragLayer.getPaddingLeft()
						&& anchorCenterX - (left + width / 2) <= width / 2 - (int) getResources().getDimension(R.dimen.popupmenu_round_radius) - arrowInset) {
					break;
				}
				computeSideAnchoredPosition(true, width, height);
				if (left < dragLayer.getPaddingLeft()) {//check if fit left side
					computeSideAnchoredPosition(false, width, height);
				}
				break;
			case Gravity.BOTTOM:
				computePosition(false, width, height);
				if (top + height - 2 * arrowInset > dragLayer.getHeight() - dragLayer.getPaddingBottom()) {//check if fit under
					computePosition(true, width, height);
				}
				//keep the vertical placement if it fits and the arrow can still reach the anchor
				if (top + arrowInset >= dragLayer.getPaddingTop()
						&& left >= dragLayer.getPaddingLeft() - arrowInset
						&& anchorCenterX - (left + width / 2) <= width / 2 - (int) getResources().getDimension(R.dimen.popupmenu_round_radius) - arrowInset) {
					break;
				}
				computeSideAnchoredPosition(true, width, height);
				if (left < dragLayer.getPaddingLeft()) {//check if fit left side
					computeSideAnchoredPosition(false, width, height);
				}
				break;
			default:
				computePosition(true, width, height);
				if (top + arrowInset < dragLayer.getPaddingTop()) {//check if fit over
					computePosition(false, width, height);
				}
				//keep the vertical placement if it fits and the arrow can still reach the anchor
				if (top + height - 2 * arrowInset <= dragLayer.getHeight() - dragLayer.getPaddingBottom()
						&& left + arrowInset >= dragLayer.getPaddingLeft()
						&& anchorCenterX - (left + width / 2) <= width / 2 - (int) getResources().getDimension(R.dimen.popupmenu_round_radius) - arrowInset) {
					break;
				}
				computeSideAnchoredPosition(true, width, height);
				if (left < dragLayer.getPaddingLeft()) {//check if fit left side
					computeSideAnchoredPosition(false, width, height);
				}
				break;
			}
		}

		// The pointer opposite the menu's side is shown: a menu to the right of the anchor
		// (gravity RIGHT) uses the left pointer.
		leftPointer.setVisibility(gravity == Gravity.RIGHT ? VISIBLE : INVISIBLE);
		topPointer.setVisibility(gravity == Gravity.BOTTOM ? VISIBLE : INVISIBLE);
		rightPointer.setVisibility(gravity == Gravity.LEFT ? VISIBLE : INVISIBLE);
		bottomPointer.setVisibility(gravity == Gravity.TOP ? VISIBLE : INVISIBLE);

		// Offset from the menu center to the anchor center. With anchorCenterX 500, left 400 and
		// width 300 this is -50, so the top and bottom arrow frames move 50 px left to aim at the
		// anchor.
		int translationX = (anchorCenterX - (left + width / 2));
		int translationY = (anchorCenterY - (top + height / 2));

		leftPointerFrame.setTranslationY(translationY);
		topPointerFrame.setTranslationX(translationX);
		rightPointerFrame.setTranslationY(translationY);
		bottomPointerFrame.setTranslationX(translationX);

		// The contents are placed at the computed corner with their measured size, with no
		// clamping beyond what the placement methods did.
		contentsContainer.layout(left, top, width + left, height + top);
	}
}
