/*
 * Lays out launcher items on a fixed grid of equal cells and shows the feedback for dragging an
 * item over that grid. Each child carries GridLayoutParams whose GridItem gives its row and column
 * (getX and getY) and its spans, and onMeasure and onLayout size every child to its cells,
 * optionally stretching first- or last-row items into the padding. A drag goes through
 * updateDropTarget, whose first call builds per-child and per-cell animation state and a
 * Rearranger; that controller reports back through the Callback methods, which fade cell clues,
 * grow folder rings and move other items, and drawGrid paints the result. finishRearrange ends the
 * drag, and once the controller is gone drawGrid releases the drag state after its last animation
 * stops. When the grid cache is on, gridCells maps each cell to its view and is kept in step by
 * addView, removeView, rebuildCellMap and finishRearrange.
 */
package com.pritavan.app.launcherpp.freemium.view.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pritavan.android.util.graphics.GlowUtils;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.android.util.transition.TransitionFactory.OvershootInterpolator;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.GridMarker;
import com.pritavan.app.launcherpp.freemium.view.gridmarker.LineGridMarker;
import com.pritavan.app.launcherpp.freemium.view.screen.placement.DragPlacer;
import com.pritavan.app.launcherpp.freemium.view.screen.placement.RearrangeLogic;
import com.pritavan.app.launcherpp.freemium.view.screen.placement.Rearranger;

import java.util.HashMap;

/**
 * Acts as its own Rearranger.Callback: the controller built in resetAnimations calls onTargetCell,
 * onHighlight, onItemMoved, onNoSpace and onItemShifted while a drag moves over the grid.
 */
public class ViewFixedGridLayout extends ViewGroup implements Rearranger.Callback {
	/**
	 * Views carrying this tag are skipped when rebuildCellMap fills the cell cache.
	 */
	public static Object placeholderTag = new Object();

	public static class GridLayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Copied from the GridItem in onLayout on every layout pass; the GridItem stays the source
		 * of the position.
		 */
		public int cellColumn;

		public int cellRow;

		/**
		 * Supplies the position and spans used by measure, layout and the cell cache.
		 */
		public GridItem dataItem;

		public GridLayoutParams(final GridItem dataItem) {
			super(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.dataItem = dataItem;
		}
	}

	/**
	 * Highlight state of one grid cell during a drag: alpha is the target set by setCellAlpha and
	 * displayAlpha the value drawGrid paints while the animator moves it there.
	 */
	class CellState {
		ValueAnimator animator;
		float displayAlpha;

		float alpha;
	}

	/**
	 * Drag state of one child: scale is the drawn size and alpha of its folder ring (0 hides it),
	 * targetScale the value setChildScale is animating toward, and itemRow and itemColumn the cell
	 * onItemMoved last sent it to.
	 */
	class ChildState {

		ValueAnimator scaleAnimator;

		float scale;

		float targetScale;

		ValueAnimator alphaAnimator;
		ScreenItemView child;

		int itemColumn;
		int itemRow;

		int dragCount = 0;
	}

	/**
	 * Shared by every instance and set in init only while folderRing is still null; ringRadius
	 * widens the ring beyond the content view in drawGrid.
	 */
	private static int ringInset;
	private static int ringStroke;
	private static int ringRadius;

	private static NinePatchDrawable folderRing;
	private LauncherApplication application;
	/**
	 * Last page state given to setPageState, replayed to each new controller in resetAnimations.
	 */
	private int pageX;
	private int pageY;
	private boolean scrollLocked;
	/**
	 * Read only by the cached dispatchDraw path to pick which rows to draw.
	 */
	private int scrollPosition;

	private boolean pendingReset;

	/**
	 * Despite its name this drives fadeAlpha, the grid marker opacity, in animateFade.
	 */
	private ValueAnimator scaleAnimator;
	/**
	 * Ranges from 0 to 1; animateFade moves it toward dragState, so it rises when a drag starts
	 * and falls when it finishes.
	 */
	private float fadeAlpha;

	/**
	 * Drag point relative to this view's bounds as reported by launcher.getViewBounds, passed on
	 * to the grid marker.
	 */
	private float dragOffsetX;
	private float dragOffsetY;

	/**
	 * Highlighted empty cell, or -1 when none is highlighted; highlightRow holds the row index
	 * that onTargetCell receives as xPos.
	 */
	private int highlightColumn = -1;

	private int highlightRow = -1;

	/**
	 * Non-null only while drag state exists: created by resetAnimations and dropped by drawGrid or
	 * clearState.
	 */
	private HashMap<ScreenItemView, ChildState> childStates;

	/**
	 * Indexed [row][column] and sized to the data screen when resetAnimations creates it.
	 */
	private CellState[][] cellStates;

	/**
	 * Cell cache indexed [row][column] mapping each occupied cell to its view; allocated only when
	 * useGridCache is set.
	 */
	private View[][] gridCells;
	private ScreenItemView highlightedChild;
	/**
	 * Clue drawn in highlighted cells, built by layoutChildWithClue from the dragged item's size.
	 */
	private Drawable clueDrawable;

	private GridItem draggedItem;
	private Paint highlightPaint = new Paint();
	private LineGridMarker gridOverlay;
	private ScreenMetrics dpConverter;
	private LauncherActivity launcher;
	private DragLayer dragLayer;
	/**
	 * Child the dragged item is over, set by onHighlight and cleared whenever an empty cell or no
	 * target is chosen.
	 */
	private ScreenItemView acceptingChild;
	/**
	 * True while any ring or cell animator runs; drawGrid recomputes it each frame and keeps drag
	 * state until it is false.
	 */
	private boolean animating;
	private int dragRow, dragColumn;
	private ScreenItemView draggedChild;
	private boolean forceShowGrid;
	private LauncherData animationSettings;
	/**
	 * 1 while a drag is over this grid and 0 after finishRearrange; also the end value of the fade
	 * animation.
	 */
	private int dragState;
	private int touchY = 0;

	private int touchX = 0;

	/**
	 * Null outside a drag or after finishRearrange without keepResources; its absence is what lets
	 * drawGrid release drag state.
	 */
	private Rearranger rearrangeController;

	private SpanGrid dataScreen;

	private boolean editMode;

	private FragmentScreen fragmentScreen;

	private boolean useGridCache;

	/**
	 * Tag of the caller that last enabled the hardware layer; only that caller can turn it off.
	 */
	private Object layerTag;

	private Rect scratchRect = new Rect();

	/**
	 * Remembered so a controller created later starts suspended too.
	 */
	private boolean rearrangeBlocked;

	private boolean extendClip;

	private boolean blockChildTouch;

	private Paint bitmapPaint = new Paint();

	public ViewFixedGridLayout(final Context context) {
		super(context);
	}

	public ViewFixedGridLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Animates a cell's clue to the given alpha, or sets it at once when duration is 0.
	 * Out-of-range cells, including the -1 used for no highlight, and calls while no cell state
	 * exists are ignored, and a call with the same target as the last one does nothing, so
	 * repeated callbacks don't restart the fade.
	 */
	private void setCellAlpha(final int row, final int column,
			final float alpha, final int duration) {
		if ((cellStates != null) && (row >= 0) && (column >= 0)
				&& (row < dataScreen.getRowCount())
				&& (column < dataScreen.getColumnCount())) {
			if (cellStates[row][column].alpha != alpha) {
				cellStates[row][column].alpha = alpha;
				// A running fade is cancelled so the new one starts from the value currently drawn
				// instead of jumping.
				final ValueAnimator currentAnimator = cellStates[row][column].animator;
				if (currentAnimator != null) {
					currentAnimator.cancel();
					cellStates[row][column].animator = null;
				}
				if (duration == 0) {
					cellStates[row][column].displayAlpha = alpha;
					fragmentScreen.invalidate();
				} else {
					final ValueAnimator animator = ValueAnimator.ofFloat(
							cellStates[row][column].displayAlpha, alpha);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								final ValueAnimator animation) {
							// clearState or drawGrid may null the array while this animation is
							// still running.
							if (cellStates != null) {
								cellStates[row][column].displayAlpha = (Float) animation
										.getAnimatedValue();
								fragmentScreen.invalidate();
							}
						}
					});
					// Only a run that ends on its own clears the field; a cancelled run leaves it
					// to the code that cancelled it, which may already have stored a replacement.
					animator.addListener(new AnimatorListenerAdapter() {
						private boolean cancelled;

						@Override
						public void onAnimationCancel(final Animator animation) {
							cancelled = true;
						}

						@Override
						public void onAnimationEnd(final Animator animation) {
							if (!cancelled && (cellStates != null)) {
								cellStates[row][column].animator = null;
							}
						}
					});
					animator.setDuration(duration);
					animator.start();
					cellStates[row][column].animator = animator;
				}
			}
		}
	}

	/**
	 * Builds clueDrawable so it covers the child's content view plus the glow padding at the given
	 * target size. The child is laid out at w by h in place to read where its content sits, then
	 * put back at its old bounds, with its hint and label visibility switched for the trial and
	 * restored afterward.
	 */
	private void layoutChildWithClue(final View child, final int w,
			final int h) {
		int hintResId = 0;
		if (child instanceof LabeledIconView) {
			hintResId = ((LabeledIconView) child).getHintResource();
			// The hint is cleared and the icon collapsed for the trial layout; both are put back
			// at the end.
			if (hintResId != 0) {
				((LabeledIconView) child).setHintResource(0);
				((LabeledIconView) child).setExpanded(false);
			}
		}

		final ScreenItemView view = (ScreenItemView) child;

		final View labelView = view.getLabelView();
		if (labelView != null) {
			// Label visibility follows this grid's setting for the trial layout and is reset from
			// the item's own grid afterward.
			labelView
					.setVisibility(dataScreen.isLabelEnabled() ? View.VISIBLE
							: View.GONE);
		}

		// Old bounds are saved so the trial layout below can be undone.
		final int l = child.getLeft();
		final int t = child.getTop();
		final int r = child.getRight();
		final int b = child.getBottom();

		// Lay the child out at the target size to measure where the clue goes
		child.layout(0, 0, w, h);

		final int padding = GlowUtils.getPadding(launcher);
		final View content = ((ScreenItemView) child).getContentView();
		final Bitmap clueBitmap = FragmentScreen.getClueBitmap();
		// Insets run from each edge of the trial layout to the content view, less the glow
		// padding, so the clue spans the content plus padding on every side.
		clueDrawable = new InsetDrawable(new BitmapDrawable(
				launcher.getResources(), clueBitmap) {
			private Rect clueBounds = new Rect();

			// Fits the bitmap inside the bounds keeping its aspect ratio and centres it. For
			// 100x60 bounds and a 50x50 bitmap, matching the width gives scale 2 and height 100,
			// which is too tall, so the height scale 1.2 gives a 60x60 bitmap inset 20 on the left
			// and 0 on top.
			@Override
			public void draw(final Canvas canvas) {
				final Rect bounds = getBounds();
				final int iw = getIntrinsicWidth();
				final int ih = getIntrinsicHeight();
				final float matchWidthScale = (float) bounds.width() / iw;
				final float matchHeightScale = (float) bounds.height() / ih;
				final float scale = (ih * matchWidthScale) <= bounds.height() ? matchWidthScale
						: matchHeightScale;
				final int width = (int) (iw * scale);
				final int height = (int) (ih * scale);
				final int xInset = (bounds.width() - width) / 2;
				final int yInset = (bounds.height() - height) / 2;
				clueBounds.set(bounds.left + xInset, bounds.top + yInset,
						bounds.left + xInset + width, bounds.top + yInset + height);
				canvas.drawBitmap(getBitmap(), null, clueBounds, getPaint());
			}
		}, content.getLeft() - padding, content.getTop() - padding, w
				- content.getRight() - padding, h - content.getBottom()
				- padding);

		// Restores the bounds saved before the trial layout.
		child.layout(l, t, r, b);

		if (labelView != null) {
			labelView.setVisibility((view.getDataScreenItem().getGrid() != null)
					&& view.getDataScreenItem().getGrid().isLabelEnabled() ? View.VISIBLE
					: View.GONE);
		}
		if ((hintResId != 0) && (child instanceof LabeledIconView)) {
			((LabeledIconView) child).setHintResource(hintResId);
			((LabeledIconView) child).setExpanded(false);
		}
	}

	/**
	 * Animates a child's folder ring toward scale over 200 ms. A null child is ignored, a repeat
	 * of the current target does nothing, and any other child must be a key of childStates.
	 */
	private void setChildScale(final ScreenItemView child, final float scale) {
		if ((child != null) && (childStates.get(child).targetScale != scale)) {
			childStates.get(child).targetScale = scale;

			final ValueAnimator currentAnimator = childStates.get(child).scaleAnimator;
			if (currentAnimator != null) {
				currentAnimator.cancel();
			}

			final ValueAnimator animator = ValueAnimator.ofFloat(
					childStates.get(child).scale, scale);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(final ValueAnimator animation) {
					if (childStates != null) {
						childStates.get(child).scale = (Float) animation
								.getAnimatedValue();
						fragmentScreen.invalidate();
					}
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationCancel(final Animator animation) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(final Animator animation) {
					if (!cancelled && (childStates != null)) {
						childStates.get(child).scaleAnimator = null;
					}
				}
			});
			animator.setDuration(200);
			animator.start();

			childStates.get(child).scaleAnimator = animator;
		}
	}

	/**
	 * Restarts the fade of the grid marker from its current value toward dragState over 250 ms
	 * times the animation scale, so a scale of 0.5 gives 125 ms and a reversal mid-fade continues
	 * from where it was.
	 */
	private void animateFade() {
		if (scaleAnimator != null) {
			scaleAnimator.cancel();
		}
		scaleAnimator = ValueAnimator.ofFloat(fadeAlpha, dragState);
		scaleAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(final ValueAnimator animation) {
						fadeAlpha = (Float) animation.getAnimatedValue();
						fragmentScreen.invalidate();
					}
				});
		scaleAnimator.setDuration((int) (250 * animationSettings.getAnimationScale()));
		scaleAnimator.start();
	}

	/**
	 * Returns no params, so children must arrive with GridLayoutParams already set; addView(View)
	 * enforces this.
	 */
	protected GridLayoutParams createDefaultParams() {
		return null;
	}

	protected GridLayoutParams createLayoutParams(
			final ViewGroup.LayoutParams layoutParams) {
		return null;
	}

	public GridLayoutParams createLayoutParams(final AttributeSet attrs) {
		return null;
	}

	@Override
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
		return p instanceof GridLayoutParams;
	}

	@Override
	public void citrus() {
	}

	/**
	 * With the cell cache on, draws only views found in the cache over a window of rows derived
	 * from the scroll position instead of every child. The step and margins come from the data
	 * screen's icon size and gravity; for example scrollPosition 500, top padding 20, row height
	 * 120 and icon size 1 give start row 4 - 1 - 2 = 1 and end row min(rows - 1, gravity + 6).
	 */
	@Override
	public void dispatchDraw(final Canvas canvas) {
		if (useGridCache) {
			final int spacing = dataScreen.getIconSize();
			final int left = getPaddingLeft();
			final int top = getPaddingTop();
			final int right = getPaddingRight();
			final int bottom = getPaddingBottom();
			final int height = (getHeight() - top - bottom)
					/ dataScreen.getRowCount();

			// A zero row height, as when the view has no height yet, skips drawing and avoids
			// dividing by it.
			if (height != 0) {
				// Only draw the children in the rows around the visible scroll range
				final int minY = Math.max(0, (scrollPosition - top) / height
						- spacing - 2);
				final int maxY = Math.min(
						dataScreen.getRowCount() - 1,
						minY + dataScreen.getGravity() + spacing + 4);

				final int columns = dataScreen.getColumnCount();

				final long drawingTime = getDrawingTime();

				for (int y = minY; y <= maxY; y += spacing) {
					for (int x = 0; x < columns; x += spacing) {
						// Skips rows the cache does not hold.
						if (y < gridCells.length) {
							final View view = gridCells[y][x];
							if ((view != null)
									&& (view.getVisibility() == View.VISIBLE)) {
								drawChild(canvas, view, drawingTime);
							}
						}
					}
				}
			}
		} else {
			super.dispatchDraw(canvas);
		}
	}

	/**
	 * Writes every enabled, placed child into the cell cache over its full span, clipped at the
	 * grid edge. It only writes cells, so entries from earlier positions stay until
	 * finishRearrange, removeView or setDataScreen clears them.
	 */
	public void rebuildCellMap() {
		if (useGridCache) {
			final int rows = dataScreen.getRowCount();
			final int cols = dataScreen.getColumnCount();

			final int l = getChildCount();
			for (int i = 0; i < l; i++) {
				final ScreenItemView view = (ScreenItemView) getChildAt(i);

				if (view.getTag() == placeholderTag) {
					continue;
				}

				final GridItem dataItem = ((GridLayoutParams) view
						.getLayoutParams()).dataItem;
				if (dataItem.isEnabled()
						&& (dataItem.getX(dataScreen) >= 0)
						&& (dataItem.getY(dataScreen) >= 0)) {
					// getX is the row and getRowSpan the number of rows, so x indexes rows here
					// and y columns.
					final int startingX = dataItem.getX(dataScreen);
					final int startingY = dataItem.getY(dataScreen);
					final int xSpan = dataItem.getRowSpan(dataScreen);
					final int ySpan = dataItem.getColumnSpan(dataScreen);
					for (int x = startingX; (x < (startingX + xSpan))
							&& (x < rows); x++) {
						for (int y = startingY; (y < (startingY + ySpan))
								&& (y < cols); y++) {
							gridCells[x][y] = view;
						}
					}
				}
			}
		}
	}

	/**
	 * Called when the drop target becomes the empty cell at row xPos, column yPos. Only a change
	 * of cell has effect: the old clue fades out and the new one in over 300 ms, any folder ring
	 * shrinks, a scheduled folder opening is cancelled and no child accepts the drop.
	 */
	@Override
	public void onTargetCell(final int xPos, final int yPos) {
		if ((highlightRow != xPos) || (highlightColumn != yPos)) {
			fragmentScreen.cancelPendingFolder();
			setChildScale(highlightedChild, 0);
			boolean fade = !(highlightRow == -1 && highlightColumn == -1);
			if (fade) {
				setCellAlpha(highlightRow, highlightColumn, 0, 300);
			}
			setCellAlpha(xPos, yPos, 1, 300);
			highlightRow = xPos;
			highlightColumn = yPos;
			pendingReset = false;
			acceptingChild = null;
		}
	}

	/**
	 * Fills r with the pixel rectangle from column x, row y through column endX, row endY
	 * inclusive, using the measured size. With 100px cells and left padding 10, x 1 and endX 2
	 * give left 110 and right 310.
	 */
	public void getSpanBounds(final int x, final int y, final int endX,
			final int endY, final Rect r) {
		final int cols = dataScreen.getColumnCount();
		final int rows = dataScreen.getRowCount();

		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		final int right = getPaddingRight();
		final int bottom = getPaddingBottom();

		final int height = (getMeasuredHeight() - top - bottom) / rows;
		final int width = (getMeasuredWidth() - left - right) / cols;

		r.set(x * width + left, y * height + top, left + endX * width
				+ width, top + endY * height + height);
	}

	/**
	 * Same as getSpanBounds for a single cell.
	 */
	public void getCellBounds(final int xPos, final int yPos, final Rect r) {
		final int cols = dataScreen.getColumnCount();
		final int rows = dataScreen.getRowCount();

		final int left = getPaddingLeft();
		final int top = getPaddingTop();
		final int right = getPaddingRight();
		final int bottom = getPaddingBottom();

		final int height = (getMeasuredHeight() - top - bottom) / rows;
		final int width = (getMeasuredWidth() - left - right) / cols;

		r.set(xPos * width + left, yPos * height + top, left + xPos * width
				+ width, top + yPos * height + height);
	}

	/**
	 * Paints drag feedback on a canvas whose origin is the content area, so child positions are
	 * shifted back by the padding. The grid marker comes first, then folder rings, then cell
	 * clues, then the optional line overlay, and between them it decides whether drag state can be
	 * released.
	 */
	void drawGrid(final Canvas canvas, final int w, final int h) {
		// The marker fades with fadeAlpha; forceShowGrid shows it at full opacity regardless of
		// any drag.
		if ((fadeAlpha > 0) || forceShowGrid) {
			final float opacity = forceShowGrid ? 1 : fadeAlpha;
			final GridMarker gridView = animationSettings.getGridMarker();
			if (gridView != null) {
				gridView.setColor(dataScreen.getLabelColor().resolveColor(application));
				gridView.draw(dataScreen, canvas, opacity, dragOffsetX,
						dragOffsetY, w, h);
			}
		}

		if (childStates != null) {
			// REPLACE widens the clip 20dp past each edge so rings around edge items are not cut
			// off.
			if (extendClip) {
				canvas.save();
				final int clipBuffer = dpConverter.dpToPx(20);
				canvas.clipRect(-clipBuffer, -clipBuffer, w + clipBuffer, h
						+ clipBuffer, Region.Op.REPLACE);
			}
			for (final ChildState childState : childStates.values()) {
				if (childState.scale > 0) {
					final float scale = childState.scale;
					final ScreenItemView child = childState.child;
					final View content = child.getContentView();
					final View label = child.getLabelView();
					// The ring is the content size plus ringRadius, shrunk to 80% at scale 0 and
					// full at scale 1. For 96px content, a 24px ringRadius and scale 0.5, the
					// half-width is (120 * 0.9) / 2 = 54.
					final int ringWidth = (int) ((content.getWidth() + ringRadius) * (0.8f + (0.2f * scale))) / 2;
					final int ringHeight = (int) ((0.8f + (0.2f * scale)) * (content
							.getHeight() + ringRadius)) / 2;
					final int labelHeight = label != null ? (int) (label
							.getHeight() * label.getScaleY()) : 0;
					final int x = (int) child.getX() + (child.getWidth() / 2)
							- getPaddingLeft();
					// The label's scaled height is left out of the vertical centre, and the ring's
					// alpha follows its scale.
					final int y = (int) child.getY()
							+ ((child.getHeight() - labelHeight) / 2)
							- getPaddingTop();
					folderRing.setBounds(x - ringWidth, y - ringHeight, x
							+ ringWidth, y + ringHeight);
					folderRing.setAlpha((int) (childState.scale * 255));
					folderRing.draw(canvas);
				}
			}
			if (extendClip) {
				canvas.restore();
			}

			final int width = getWidth();
			final int height = getHeight();
			final int colCount = dataScreen.getColumnCount();
			final int rowCount = dataScreen.getRowCount();

			final int left = getPaddingLeft();
			final int top = getPaddingTop();
			final int right = getPaddingRight();
			final int bottom = getPaddingBottom();

			final int cellHeight = (height - top - bottom) / rowCount;
			final int cellWidth = (width - left - right) / colCount;

			if (clueDrawable != null) {
				for (int y = 0; y < rowCount; y++) {
					for (int x = 0; x < colCount; x++) {
						final float alpha = cellStates[y][x].displayAlpha;
						if (alpha > 0) {
							try {
								// Each lit cell gets a clue from its own corner to dragColumn and
								// dragRow cells further on; with 100px cells, x 1 and dragColumn 2
								// it spans 100 to 300 before the padding is taken off again.
								scratchRect.set(x * cellWidth + left, y
										* cellHeight + top, (dragColumn + x)
										* cellWidth + left, (dragRow + y)
										* cellHeight + top);
								scratchRect.offset(-getPaddingLeft(),
										-getPaddingTop());
								// MULTIPLY tints the clue with the grid's label colour.
								clueDrawable.setColorFilter(dataScreen
										.getLabelColor().resolveColor(application),
										PorterDuff.Mode.MULTIPLY);
								clueDrawable.setAlpha((int) (alpha * 255));
								clueDrawable.setBounds(scratchRect);
								clueDrawable.draw(canvas);
							} catch (Exception e) {
								throw new RuntimeException(
										dataScreen.getType() + " , "
												+ rearrangeController, e);
							}
						}
					}
				}
			}

			// Any running ring or cell animator keeps animating true, which holds off the release
			// below.
			animating = false;
			for (final ChildState childState : childStates.values()) {
				final ValueAnimator animator = childState.scaleAnimator;
				if ((animator != null) && animator.isStarted()) {
					animating = true;
					break;
				}
			}
			if (!animating) {
				for (int y = 0; y < rowCount; y++) {
					for (int x = 0; x < colCount; x++) {
						final ValueAnimator animator = cellStates[y][x].animator;
						if ((animator != null) && animator.isStarted()) {
							animating = true;
							break;
						}
					}
				}
			}
		}

		// Release the drag state once no controller is left and all animations ended
		if (rearrangeController == null) {
			// Release waits until finishRearrange has dropped the controller and every animator
			// has stopped, so fading highlights still have state to draw from.
			if ((childStates != null) && !animating) {
				childStates = null;
				cellStates = null;
				clueDrawable = null;
				draggedItem = null;
				highlightedChild = null;
			}
		}

		// Drawn last at full opacity with no drag offset.
		if (gridOverlay != null) {
			gridOverlay
					.draw(dataScreen, canvas, 1, 0, 0, w, h);
		}
	}

	/**
	 * Switches to another data screen; with the cache on, the cache is reallocated empty at the
	 * new size until rebuildCellMap or addView fills it.
	 */
	public void setDataScreen(final SpanGrid dataScreen) {
		this.dataScreen = dataScreen;
		if (useGridCache) {
			gridCells = new View[this.dataScreen.getRowCount()][this.dataScreen
					.getColumnCount()];
		}
	}

	/**
	 * Must run before layout or drag calls, since it sets the data screen and fragment the other
	 * methods use, and the context must be a LauncherActivity. The ring drawable and sizes are
	 * static and loaded only by the first instance to get here.
	 */
	public void init(final FragmentScreen fragment, final boolean editMode,
			final int rotation, final boolean useGridCache) {
		launcher = (LauncherActivity) getContext();
		application = (LauncherApplication) launcher.getApplicationContext();
		dpConverter = application.getSettings();
		dragLayer = launcher.getDragLayer();

		animationSettings = application.getLauncherData();

		if (folderRing == null) {
			ringInset = dpConverter.dpToPx(10);
			ringStroke = dpConverter.dpToPx(5);
			ringRadius = dpConverter.dpToPx(24);
			Drawable d;
			d = getResources().getDrawable(R.drawable.folder_ring);
			folderRing = (NinePatchDrawable) d;
		}

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		highlightPaint = new Paint();
		highlightPaint.setColor(0xFFFFFF00);
		highlightPaint.setStyle(Paint.Style.STROKE);

		fragmentScreen = fragment;
		dataScreen = fragment.getDataScreen();
		dataScreen.setOrientation(rotation);
		this.editMode = editMode;
		this.useGridCache = useGridCache;

		if (useGridCache) {
			gridCells = new View[dataScreen.getRowCount()][dataScreen
					.getColumnCount()];
		}
	}

	/**
	 * Called when the drop target is an existing child. When the child differs from the accepting
	 * one, a scheduled folder opening is cancelled, the cell clue fades, the ring moves from the
	 * previously ringed child to this one, a folder is scheduled to open, and the cell highlight
	 * indices are cleared.
	 */
	@Override
	public void onHighlight(final ScreenItemView child) {
		if (acceptingChild != childStates.get(child).child) {
			if (acceptingChild != childStates.get(child).child) {
				fragmentScreen.cancelPendingFolder();
			}
			acceptingChild = childStates.get(child).child;
			// Skipped when this child's ring is already growing or shown, so its folder opening is
			// not scheduled again.
			if (childStates.get(child).targetScale != 1) {
				setCellAlpha(highlightRow, highlightColumn, 0, 300);

				setChildScale(highlightedChild, 0);
				setChildScale(child, 1);

				highlightedChild = child;
				if (acceptingChild instanceof FolderItemView) {
					fragmentScreen
							.scheduleFolderOpen((FolderItemView) acceptingChild);
				}
			}
			highlightRow = -1;
			highlightColumn = -1;
			pendingReset = false;
		}
	}

	/**
	 * Moves a child's view toward row cellRow, column cellColumn. Both that cell and the item's
	 * current data cell must lie inside the grid, otherwise nothing happens.
	 */
	@Override
	public void onItemMoved(final ScreenItemView view, final int cellRow,
			final int cellColumn, final boolean resetPosition,
			final boolean useNewData) {
		if ((cellRow >= 0) && (cellColumn >= 0)
				&& (cellRow < dataScreen.getRowCount())
				&& (cellColumn < dataScreen.getColumnCount())) {
			final GridItem item = view.getDataScreenItem();
			if ((item.getX(dataScreen) >= 0) && (item.getY(dataScreen) >= 0)
					&& (item.getX(dataScreen) < dataScreen.getRowCount())
					&& (item.getY(dataScreen) < dataScreen.getColumnCount())) {

				final int width = getWidth();
				final int height = getHeight();
				final int colCount = dataScreen.getColumnCount();
				final int rowCount = dataScreen.getRowCount();

				final int left = getPaddingLeft();
				final int top = getPaddingTop();
				final int right = getPaddingRight();
				final int bottom = getPaddingBottom();

				final int cellHeight = (height - top - bottom) / rowCount;
				final int cellWidth = (width - left - right) / colCount;

				final int sourceLeft = left + item.getY(dataScreen)
						* cellWidth;
				final int sourceTop = top + item.getX(dataScreen)
						* cellHeight;

				final Rect source = new Rect(sourceLeft, sourceTop, sourceLeft
						+ cellWidth, sourceTop + cellHeight);

				final int destLeft = left + cellColumn * cellWidth;
				final int destTop = top + cellRow * cellHeight;

				final Rect dest = new Rect(destLeft, destTop, destLeft
						+ cellWidth, destTop + cellHeight);

				final int duration = (int) (300 * animationSettings.getAnimationScale());

				// With resetPosition the data moves now, so the next layout puts the view at the
				// new cell; its translation is shifted back by the same distance so it stays put
				// on screen, then animated to 0. Moving one column right with 100px cells turns
				// translationX 0 into -100 and animates it back to 0.
				if (resetPosition) {
					view.setTranslationX(view.getTranslationX()
							- (dest.left - source.left));
					view.setTranslationY(view.getTranslationY()
							- (dest.top - source.top));
					view.getDataScreenItem().place(dataScreen, cellRow, cellColumn);
					if ((view.getTranslationX() == 0)
							&& (view.getTranslationY() == 0)) {
						view.animate().cancel();
					} else {
						view.animate().translationX(0).translationY(0)
								.setDuration(duration)
								.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
					}
				} else {
					// Otherwise the data is unchanged and the view is translated from its data
					// cell to the target. No position animation is used in the app drawer, in a
					// folder opened from it, or when the target is the item's own cell, and the
					// bounce part runs only with useNewData.
					final boolean isAppDrawer = fragmentScreen.getHostView() == launcher
							.getAppDrawerFragment();
					final boolean isFolderInDrawer = (fragmentScreen
							.getHostView() instanceof FolderItemView)
							&& (launcher.getFolderFragment().getViewFolder() != null)
							&& (launcher.getFolderFragment().getViewFolder()
									.getHostFragmentScreen().getHostView() == launcher
									.getAppDrawerFragment());

					final int bounceDuration = useNewData ? duration : 0;
					final int positionDuration = isAppDrawer || isFolderInDrawer
							|| ((item.getX(dataScreen) == cellRow) && (item
									.getY(dataScreen) == cellColumn)) ? 0
							: duration;
					// Passed to TransitionFactory.resolveOffset with the other durations to get
					// the total animation length.
					final int othersDuration = 3600000;
					final int totalDuration = TransitionFactory.resolveOffset(
							bounceDuration, duration, positionDuration,
							othersDuration);

					final float origX = view.getTranslationX();
					final float origY = view.getTranslationY();
					final float destX = dest.left - source.left;
					final float destY = dest.top - source.top;
					// The overshoot intensity is 10dp over the travel distance, so if 10dp is 30px
					// a 200px move gives 0.15; no travel gives 0.
					final float length = (float) Math.sqrt((origX - destX)
							* (origX - destX) + (origY - destY)
							* (origY - destY));
					final float intensity = length == 0 ? 0 : dpConverter
							.dpToPx(10) / length;
					// Counts how many back-and-forth cycles of the base duration fit after the
					// bounce and the first move.
					final int repeatCount = (totalDuration - bounceDuration - duration)
							/ (duration * 2);
					final OvershootInterpolator interpolator = new OvershootInterpolator(
							intensity, (float) bounceDuration
									/ totalDuration,
							(float) (bounceDuration + duration)
									/ totalDuration, repeatCount,
							bounceDuration > 0, positionDuration > 0);

					// A view already at its destination just has any running animation cancelled.
					if ((origX == destX) && (origY == destY)) {
						view.animate().cancel();
					} else {
						view.animate().translationX(destX).translationY(destY)
								.setDuration(totalDuration)
								.setInterpolator(interpolator);
					}
				}

				// The folder ring is drawn in drawGrid from the child's current position, so
				// the screen must be redrawn on every frame while a ringed child moves.
				if (childStates != null) {
					final ChildState s = childStates.get(view);
					if (s.scale > 0) {
						view.animate().setUpdateListener(
								new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(
											final ValueAnimator animation) {
										fragmentScreen.invalidate();
									}
								});
					}
					// These track the target cell, not the item's data position.
					s.itemRow = cellRow;
					s.itemColumn = cellColumn;
				}
			}
		}
	}

	/**
	 * Stores the scroll lock and page position and forwards them to the active controller;
	 * resetAnimations replays the stored values to a new one.
	 */
	public void setPageState(final boolean scrollLocked, final int x,
			final int y) {
		this.scrollLocked = scrollLocked;
		pageX = x;
		pageY = y;

		if (rearrangeController != null) {
			rearrangeController.onDragUpdate(scrollLocked, x, y);
		}
	}

	/**
	 * Starts fresh drag state: cancels old ring and cell animations, builds a ChildState for every
	 * child from its data position and a zeroed CellState for every cell, then creates the
	 * controller. With createSnapshot, ignoredView must be non-null and its cell rectangle sizes
	 * the clue drawable.
	 */
	public void resetAnimations(final boolean createSnapshot,
			final ScreenItemView ignoredView) {
		if (rearrangeController != null) {
			rearrangeController.reset();
		}

		fadeAlpha = 0;
		if (childStates != null) {
			for (final ChildState childState : childStates.values()) {
				if (childState.scaleAnimator != null) {
					childState.scaleAnimator.cancel();
					childState.scale = 0;
				}
				if (childState.alphaAnimator != null) {
					childState.alphaAnimator.cancel();
				}
			}
		}
		if (cellStates != null) {
			final int maxY = cellStates.length;
			if (maxY > 0) {
				final int maxX = cellStates[0].length;
				for (int y = 0; y < maxY; y++) {
					for (int x = 0; x < maxX; x++) {
						if (cellStates[y][x].animator != null) {
							cellStates[y][x].animator.cancel();
							cellStates[y][x].displayAlpha = 0;
						}
					}
				}
			}
		}

		// Tints bitmapPaint with the grid's label colour.
		bitmapPaint.setColorFilter(new PorterDuffColorFilter(dataScreen
				.getLabelColor().resolveColor(application), PorterDuff.Mode.MULTIPLY));

		final int l = getChildCount();
		// Every child gets an entry, placeholders included, so setChildScale and onHighlight find
		// any child in the map.
		childStates = new HashMap<ScreenItemView, ChildState>();
		for (int i = 0; i < l; i++) {
			final ScreenItemView child = (ScreenItemView) getChildAt(i);
			final GridItem item = ((GridLayoutParams) child.getLayoutParams()).dataItem;
			final ChildState state = new ChildState();
			state.child = child;
			state.itemRow = item.getX(dataScreen);
			state.itemColumn = item.getY(dataScreen);
			childStates.put(child, state);
		}

		final int rows = dataScreen.getRowCount();
		final int cols = dataScreen.getColumnCount();
		cellStates = new CellState[rows][cols];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				cellStates[y][x] = new CellState();
			}
		}

		if (createSnapshot) {
			final int left = getPaddingLeft();
			final int top = getPaddingTop();
			final int right = getPaddingRight();
			final int bottom = getPaddingBottom();
			final int width = getWidth() - getPaddingLeft() - getPaddingRight();
			final int height = getHeight() - getPaddingTop()
					- getPaddingBottom();
			scratchRect.set(left, top, getWidth() - right, getHeight()
					- bottom);
			final GridItem item = ignoredView.getDataScreenItem();
			// Asks the data screen for the item's span rectangle, written back into scratchRect;
			// its width and height become the clue size.
			dataScreen.getCellRect(item.getX(dataScreen),
					item.getY(dataScreen), item.getRowSpan(dataScreen),
					item.getColumnSpan(dataScreen), scratchRect, width, height,
					scratchRect);
			layoutChildWithClue(ignoredView, scratchRect.right
					- scratchRect.left, scratchRect.bottom
					- scratchRect.top);
		}

		boolean isAppDrawer = fragmentScreen.getHostView() == launcher
				.getAppDrawerFragment();
		boolean isFolderInAppDrawer = (fragmentScreen.getHostView() instanceof FolderItemView)
				&& (launcher.getFolderFragment().getViewFolder() != null)
				&& (launcher.getFolderFragment().getViewFolder()
						.getHostFragmentScreen().getHostView() == launcher
						.getAppDrawerFragment());

		// The app drawer, and folders opened from it, use RearrangeLogic; other screens use
		// DragPlacer.
		if (isAppDrawer || isFolderInAppDrawer) {
			rearrangeController = new RearrangeLogic(this,
					dataScreen, editMode, this);
		} else {
			rearrangeController = new DragPlacer(this, dataScreen,
					editMode, this);
		}

		// The new controller picks up the stored suspended flag and last page state.
		rearrangeController.setSuspended(rearrangeBlocked);
		rearrangeController.onDragUpdate(scrollLocked, pageX, pageY);
	}

	/**
	 * Turns the hardware layer on for any caller and records its tag; turning it off works only
	 * with the tag of the last caller that enabled it. If A then B enable it, A's disable is
	 * ignored and B's removes it.
	 */
	public void setHardwareLayer(final boolean enabled, final Object _layerTag) {
		if (enabled) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
			layerTag = _layerTag;
		} else {
			if (layerTag == _layerTag) {
				setLayerType(LAYER_TYPE_NONE, null);
			}
		}
	}

	/**
	 * Writes column then row of the highlighted cell, each -1 when none is highlighted.
	 */
	public void getDropCell(final int[] position) {
		position[0] = highlightColumn;
		position[1] = highlightRow;
	}

	/**
	 * Reports each drag move over this grid and returns the controller's arrange result. The first
	 * call of a drag starts the grid fade and, when no controller exists, builds all drag state
	 * through resetAnimations, with calculateSize also building the clue from the dragged child.
	 */
	public boolean updateDropTarget(final ScreenItemView child, final int row,
			final int column, final Rect position, final int x, final int y,
			final boolean calculateSize, final boolean autoSnapBack,
			boolean rotate, final boolean forceSnapBack) {
		launcher.getViewBounds(this, true, scratchRect);
		dragOffsetX = x - scratchRect.left;
		dragOffsetY = y - scratchRect.top;

		if (dragState != 1) {
			dragState = 1;
			animateFade();
		}

		draggedChild = child;
		draggedItem = child.getDataScreenItem();
		dragColumn = column;
		dragRow = row;

		// The controller and drag state are created on the first call and reused while finishRearrange
		// keeps resources.
		if (rearrangeController == null) {
			resetAnimations(calculateSize, child);
		}

		// Set before arranging so drawGrid keeps drag state at least until it recomputes the flag.
		animating = true;

		return rearrangeController.arrange(child, position, dragRow, dragColumn,
				x, y, calculateSize, autoSnapBack, rotate, forceSnapBack);
	}

	/**
	 * Ends the drag and returns the controller's finish result, or true when there was no
	 * controller or, on cancel, no drag state. It fades the grid and highlights out, then unless
	 * mDragComplete finishes the controller and forces a new layout; keepResources leaves the
	 * controller for the next drag.
	 */
	public boolean finishRearrange(final boolean cancel, final boolean skipHandleDrop,
			final boolean keepResources, final boolean mDragComplete) {
		boolean finishSuccess = true;
		if (rearrangeController != null) {
			if (dragState != 0) {
				dragState = 0;
				animateFade();
			}

			fragmentScreen.cancelPendingFolder();
			setCellAlpha(highlightRow, highlightColumn, 0, 300);
			setChildScale(highlightedChild, 0);

			if (!mDragComplete) {
				if (cancel) {
					// On cancel the cache is cleared and, after the controller's finish, refilled
					// from each child's data position.
					if (useGridCache) {
						final int rows = dataScreen.getRowCount();
						final int cols = dataScreen.getColumnCount();

						for (int y = 0; y < rows; y++) {
							for (int x = 0; x < cols; x++) {
								gridCells[y][x] = null;
							}
						}
					}

					if (childStates != null) {
						finishSuccess = rearrangeController.finish(true,
								skipHandleDrop);

						for (final ChildState state : childStates.values()) {
							final ScreenItemView child = state.child;
							final GridItem item = child.getDataScreenItem();
							if (useGridCache && item.isEnabled()) {
								final int startX = item.getX(dataScreen);
								final int startY = item.getY(dataScreen);
								final int endX = startX
										+ item.getRowSpan(dataScreen);
								final int endY = startY
										+ item.getColumnSpan(dataScreen);
								for (int x = startX; x < endX; x++) {
									for (int y = startY; y < endY; y++) {
										gridCells[x][y] = child;
									}
								}
							}
						}

						requestLayout();
					}
				} else {
					finishSuccess = rearrangeController.finish(false,
							skipHandleDrop);
				}

				forceLayout();
				requestLayout();
			}

			// Keeping resources lets the next updateDropTarget reuse the controller. Dropping it lets
			// drawGrid release the drag state once the animations end.
			if (!keepResources) {
				rearrangeController.reset();
				rearrangeController = null;
				draggedChild = null;
				acceptingChild = null;
			}

			// Cleared even when resources are kept, so the next drag starts with no highlighted
			// cell.
			highlightRow = -1;
			highlightColumn = -1;
		}

		return finishSuccess;
	}

	/**
	 * A child without params raises a RuntimeException instead of getting defaults.
	 */
	@Override
	public void addView(final View child) {
		final GridLayoutParams position = (ViewFixedGridLayout.GridLayoutParams) child
				.getLayoutParams();
		if (position == null) {
			throw new RuntimeException(
					"Please use addView with LayoutParams.");
		}
		addView(child, position);
	}

	/**
	 * Adds the child and, with the cache on, marks every cell of an enabled, placed item's span as
	 * holding it.
	 */
	@Override
	public void addView(final View child,
			final ViewGroup.LayoutParams position) {
		super.addView(child, position);
		if (useGridCache) {
			final GridItem item = ((ViewFixedGridLayout.GridLayoutParams) position).dataItem;
			if (item.isEnabled()) {
				final int startX = item.getX(dataScreen);
				final int startY = item.getY(dataScreen);
				if ((startX >= 0) && (startY >= 0)) {
					final int endX = startX
							+ item.getRowSpan(dataScreen);
					final int endY = startY
							+ item.getColumnSpan(dataScreen);
					for (int x = startX; x < endX; x++) {
						for (int y = startY; y < endY; y++) {
							gridCells[x][y] = child;
						}
					}
				}
			}
		}
	}

	/**
	 * Called when the drop point has no usable target: clears cell and ring highlights and the
	 * accepting child, and sets pendingReset.
	 */
	@Override
	public void onNoSpace() {
		fragmentScreen.cancelPendingFolder();
		setChildScale(highlightedChild, 0);
		setCellAlpha(highlightRow, highlightColumn, 0, 300);
		highlightRow = -1;
		highlightColumn = -1;
		pendingReset = true;
		acceptingChild = null;
	}

	@Override
	public void onDropPointMoved(final int x, final int y) {
	}

	/**
	 * Only records the coordinates.
	 */
	@Override
	public void onItemShifted(final int x, final int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * Drops all drag state at once without waiting for animations; running ring and cell animators
	 * see the null fields and stop writing.
	 */
	public void clearState() {
		childStates = null;
		cellStates = null;
		rearrangeController = null;
		clueDrawable = null;
		draggedItem = null;
		highlightedChild = null;
		highlightRow = -1;
		highlightColumn = -1;
	}

	/**
	 * Returns the first enabled child whose span covers column x, row y, scanning all children, or
	 * null if none does.
	 */
	public View getItemViewAt(final int x, final int y) {
		final int l = getChildCount();
		for (int i = 0; i < l; i++) {
			final View v = getChildAt(i);
			final GridLayoutParams item = (GridLayoutParams) v
					.getLayoutParams();
			if (item.dataItem.isEnabled() &&
					(y >= item.dataItem.getX(dataScreen))
					&& (y < (item.dataItem.getX(dataScreen) + item.dataItem
							.getRowSpan(dataScreen)))) {
				if ((x >= item.dataItem.getY(dataScreen))
						&& (x < (item.dataItem.getY(dataScreen) + item.dataItem
								.getColumnSpan(dataScreen)))) {
					return v;
				}
			}
		}
		return null;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(
			final AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			final ViewGroup.LayoutParams p) {
		return createLayoutParams(p);
	}

	public ScreenItemView getAcceptingChild() {
		return acceptingChild;
	}

	/**
	 * Counts children whose data item is enabled.
	 */
	public int getEnabledChildCount() {
		final int l = getChildCount();
		int enabledChildren = 0;
		for (int i = 0; i < l; i++) {
			final ScreenItemView view = (ScreenItemView) getChildAt(i);
			if (view.getDataScreenItem().isEnabled()) {
				enabledChildren++;
			}
		}
		return enabledChildren;
	}

	public FragmentScreen getFragmentScreen() {
		return fragmentScreen;
	}

	/**
	 * Returning false lets alpha changes on this view skip the offscreen buffer.
	 */
	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	/**
	 * While blockChildTouch is set every touch is taken from the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return blockChildTouch;
	}

	/**
	 * Divides the content area into equal cells by integer division and places each child over its
	 * span, leaving any remainder pixels at the right and bottom; 1080px width, no padding and 5
	 * columns give 216px cells. An empty grid lays nothing out.
	 */
	@Override
	protected void onLayout(final boolean changed, int left, int top, int right,
			int bottom) {
		final int cols = dataScreen.getColumnCount();
		final int rows = dataScreen.getRowCount();

		if ((cols == 0) || (rows == 0)) {
			return;
		}

		final int pLeft = getPaddingLeft();
		final int pTop = getPaddingTop();
		final int pRight = getPaddingRight();
		final int pBottom = getPaddingBottom();

		final int height = (bottom - top - pTop - pBottom) / rows;
		final int width = (right - left - pLeft - pRight) / cols;

		final int l = getChildCount();
		for (int i = 0; i < l; i++) {
			final View child = getChildAt(i);
			final GridLayoutParams dataChild = (GridLayoutParams) child
					.getLayoutParams();
			final GridItem dataItem = dataChild.dataItem;
			final int xPos = dataItem.getX(dataScreen);
			final int yPos = dataItem.getY(dataScreen);
			final int xSpan = dataItem.getRowSpan(dataScreen);
			final int ySpan = dataItem.getColumnSpan(dataScreen);

			dataChild.cellRow = xPos;
			dataChild.cellColumn = yPos;

			final int hSpace = ySpan * width;
			final int vSpace = xSpan * height;

			// Left works out to the cell origin, while right loses a pixel when the span width is
			// odd, so 215 becomes 214.
			final int centreX = (yPos * width) + pLeft + ((ySpan * width) / 2);
			final int centreY = (xPos * height) + pTop
					+ ((xSpan * height) / 2);

			left = centreX - (hSpace / 2);
			top = centreY - (vSpace / 2);
			right = centreX + (hSpace / 2);
			bottom = centreY + (vSpace / 2);

			// Items on the first or last row may stretch into the padding
			if (dataItem.getInfo().extendsIntoPadding()) {
				if ((xPos == 0) && (pTop > 0)) {
					top -= pTop;
				}
				if (((xPos + xSpan) == rows) && (pBottom > 0)) {
					bottom += pBottom;
				}
			}

			child.layout(left, top, right, bottom);
		}
	}

	/**
	 * Asks for iconSize / spanSize pixels per cell plus padding, clamped by an AT_MOST spec and
	 * replaced by an EXACTLY one; icon size 96, span size 2, 4 columns and 16px side padding ask
	 * for 48 * 4 + 32 = 224. Each child is then measured exactly to its span of the resulting
	 * cells.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		final int cols = dataScreen.getColumnCount();
		final int rows = dataScreen.getRowCount();

		if ((cols == 0) || (rows == 0)) {
			setMeasuredDimension(0, 0);
			return;
		}

		final int spacing = dataScreen.getSpanSize();
		final int cellSize = dataScreen.getIconSize();
		final int pLeft = getPaddingLeft();
		final int pTop = getPaddingTop();
		final int pRight = getPaddingRight();
		final int pBottom = getPaddingBottom();

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthRequest = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightRequest = MeasureSpec.getSize(heightMeasureSpec);

		int width = 0;
		int height = 0;

		final int minWidth = cellSize / spacing;
		final int minHeight = cellSize / spacing;

		width = (minWidth * cols) + pLeft + pRight;

		switch (widthMode) {
		case MeasureSpec.AT_MOST:
			width = Math.min(widthRequest, width);
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.EXACTLY:
			width = widthRequest;
			break;
		default:
			break;
		}

		height = (minHeight * rows) + pTop + pBottom;

		switch (heightMode) {
		case MeasureSpec.AT_MOST:
			height = Math.min(heightRequest, height);
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.EXACTLY:
			height = heightRequest;
			break;
		default:
			break;
		}

		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);

		setMeasuredDimension(width, height);

		final int cellHeight = (height - pTop - pBottom) / rows;
		final int cellWidth = (width - pLeft - pRight) / cols;

		final int l = getChildCount();
		for (int i = 0; i < l; i++) {
			final ScreenItemView child = (ScreenItemView) getChildAt(i);
			final GridItem dataChild = child.getDataScreenItem();
			// startY holds the row, since getX is the row.
			final int startY = dataChild.getX(dataScreen);
			dataChild.getY(dataScreen);
			final int xSpan = dataChild.getRowSpan(dataScreen);
			final int ySpan = dataChild.getColumnSpan(dataScreen);

			int hPadding = 0;
			int topPadding = 0;
			int bottomPadding = 0;

			final int childWidth = cellWidth * ySpan;
			int childHeight = cellHeight * xSpan;

			// Edge items that extend into the padding grow by it and take it as their own padding,
			// so their content stays within the cell.
			if (dataChild.getInfo().extendsIntoPadding()) {
				if ((startY == 0) && (pTop > 0)) {
					childHeight += pTop;
					topPadding = pTop;
				}
				if (((startY + xSpan) == rows) && (pBottom > 0)) {
					childHeight += pBottom;
					bottomPadding = pBottom;
				}
			}

			child.setPadding(hPadding, topPadding, hPadding, bottomPadding);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					childHeight, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Clears the removed view from the cache over its data span clipped to the grid, only where a
	 * cell still refers to it, so a cell since taken by another view keeps that view.
	 */
	@Override
	public void removeView(final View view) {
		super.removeView(view);
		if (useGridCache) {
			final GridItem item = ((ScreenItemView) view).getDataScreenItem();
			if (item.isEnabled()) {
				final int startingX = Math.max(0, item.getX(dataScreen));
				final int startingY = Math.max(0, item.getY(dataScreen));
				final int xSpan = Math.min(dataScreen.getRowCount(),
						startingX + item.getRowSpan(dataScreen)) - 1;
				final int ySpan = Math.min(dataScreen.getColumnCount(),
						startingY + item.getColumnSpan(dataScreen)) - 1;

				for (int x = startingX; x <= xSpan; x++) {
					for (int y = startingY; y <= ySpan; y++) {
						if (gridCells[x][y] == view) {
							gridCells[x][y] = null;
						}
					}
				}
			}
		}
	}

	public void setBlockChildTouch(final boolean blockChildTouch) {
		this.blockChildTouch = blockChildTouch;
	}

	/**
	 * Turns the line overlay on with a fresh marker or off; drawGrid paints it last at full
	 * opacity.
	 */
	public void setDrawGrid(final boolean drawGrid) {
		if (drawGrid) {
			gridOverlay = new LineGridMarker(application);
			gridOverlay.setAlpha(255);
		} else {
			gridOverlay = null;
		}
		fragmentScreen.invalidate();
	}

	/**
	 * Read by drawGrid when drawing folder rings.
	 */
	public void setExtendClip(final boolean extendClip) {
		this.extendClip = extendClip;
	}

	/**
	 * Shows the grid marker at full opacity even when no drag is fading it in.
	 */
	public void setForceShowGridMarker(final boolean forceShow) {
		forceShowGrid = forceShow;
		fragmentScreen.invalidate();
	}

	/**
	 * Applied to the current controller now and to later ones when resetAnimations creates them.
	 */
	public void setRearrangeBlocked(final boolean rearrangeBlocked) {
		this.rearrangeBlocked = rearrangeBlocked;
		if (rearrangeController != null) {
			rearrangeController.setSuspended(this.rearrangeBlocked);
		}
	}

	/**
	 * Changes the data screen's orientation and has the fragment refresh its items.
	 */
	public void setRotation(final int rotation) {
		dataScreen.setOrientation(rotation);
		fragmentScreen.refreshItemsWithFade(fragmentScreen.getDataScreen(),
				false, false, false, false);
	}

	/**
	 * Feeds the cached dispatchDraw path, which picks its rows from this value.
	 */
	public void setScrollPosition(final int y) {
		scrollPosition = y;
		invalidate();
	}
}
