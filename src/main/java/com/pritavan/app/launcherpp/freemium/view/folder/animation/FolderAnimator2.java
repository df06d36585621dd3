/*
 * Animates a folder frame opening out of, and closing back into, its folder item. On each call,
 * `animate` cancels any running dim and zoom animators, then starts new ones. The dim animator
 * fades the fragment's color overlay and, when it ends uncancelled, settles view visibility. The
 * zoom animator scales and fades the frame and updates the shared `alpha` field, which `draw`
 * turns into the strength of an erasing card shape. When opening, the work is posted to the next
 * animation frame. When closing, it starts at once and can fly a copy of the item's image back to
 * its place.
 */
package com.pritavan.app.launcherpp.freemium.view.folder.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.drawable.ColorOverlayDrawable;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.android.util.view.BidirectionalScrollView;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.folder.FolderBackgroundDrawable;
import com.pritavan.app.launcherpp.freemium.view.folder.FragmentFolder;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

public class FolderAnimator2 extends FolderAnimator {

	/**
	 * Scratch rectangle reused by every `getViewBounds` call here, so each measurement must be
	 * copied into locals before the next call overwrites it.
	 */
	Rect bounds = new Rect();
	
	/**
	 * Folder card nine-patch; its paint is switched to DST_OUT in the constructor, so drawing it
	 * removes destination pixels rather than adding color.
	 */
	private NinePatchDrawable background;
	private Rect padding = new Rect();

	/**
	 * Inverse erase strength shared between the zoom listeners and `draw`: 255 means the card
	 * erases nothing, and 0 means it erases at full strength.
	 */
	int alpha = 255;
	
	/**
	 * Both animators are kept in fields so that a new `animate` call can cancel a transition still
	 * in progress.
	 */
	ValueAnimator dimAnimator;
	ValueAnimator zoomAnimator;
	
	/**
	 * Loads the card once and fetches its padding. DST_OUT keeps the destination scaled by one
	 * minus the card's alpha, so the card's opaque areas cut through what was drawn before it.
	 */
	FolderAnimator2(LauncherApplication application) {
		background = (NinePatchDrawable) application.getResources().getDrawable(R.drawable.bkg_folder_card);
		background.getPadding(padding);
		background.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	
	/**
	 * Sizes the card to the folder frame and sets its paint alpha to 255 minus `alpha`. With the
	 * initial 255 the paint alpha is 0 and nothing is erased; at `alpha` 128 the paint alpha is
	 * 127.
	 */
	@Override
	public void draw(LauncherActivity activity, Canvas canvas, Paint paint) {
		View targetView = activity.getFolderFragment().getFolderFrame();
		background.setBounds(0, 0, targetView.getWidth(), targetView.getHeight());
		background.getPaint().setAlpha(255 - alpha);
		background.draw(canvas);
	}
	
	/**
	 * Durations are derived first. Dimming only lasts `duration` when `isRemovingAfterOpening` is
	 * set, and zooming only when `isDimming` is set. For example, 300 ms with removing false and
	 * dimming true gives a dim of 0 and a zoom of 300.
	 */
	@Override
	public void animate(final LauncherActivity activity, final FolderItemView itemView, final boolean isOpening, boolean isDimming, boolean isZooming, boolean isRemovingAfterOpening, int duration) {
		int dimDuration = 0;
		if(isRemovingAfterOpening)
			dimDuration = duration;
		
		if(!isDimming)
			duration = 0;
		
		int zoomDuration = duration;
		
		final LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		
		final ScreenMetrics settings = application.getSettings();
		
		application.getLauncherData();
		
		final WidgetGridItem gridItem = (WidgetGridItem) itemView.getDataScreenItem();
		final GridItem dataGridItem = (GridItem) gridItem.getInfo();
		
		final FragmentFolder fragmentFolder = activity.getFolderFragment();
		final DragLayer dragLayer = activity.getDragLayer();
		final View targetView = activity.getFolderFragment().getFolderFrame();
		final BidirectionalScrollView scrollView = activity.getFolderFragment().getScrollView();
		final PritavanDrawerLayout drawerLayout = activity.getHomeFragment();
		final ImageView contentView = (ImageView) itemView.getContentView();
		final FragmentScreen screen = itemView.getFolderScreen();
		
		final ViewGroup hostLayout = (ViewGroup) fragmentFolder.findViewById(R.id.id_folder_host);
		final ImageView fakeContentView = fragmentFolder.getFakeContentView();
		
		int color1 = dataGridItem.getFirst().resolveColor(application);
		int color2 = dataGridItem.getSecond().resolveColor(application);
		
		final int colorBlend = ((GridItem) itemView.getDataScreenItem().getInfo()).getThird().resolveColor(application);

		// Both the fragment background and the frame background are cast to the specific drawable
		// types the later steps call into. The frame background alone is null-checked before use.
		final ColorOverlayDrawable backgroundOverlayDrawable = (ColorOverlayDrawable) fragmentFolder.getBackground();
		backgroundOverlayDrawable.setMode(((GridItem) itemView.getDataScreenItem().getInfo()).getRow());
		
		FolderBackgroundDrawable backgroundDrawable = (FolderBackgroundDrawable) targetView.getBackground();
		
		if(backgroundDrawable != null)
			backgroundDrawable.setColors(color1, color2);

		fragmentFolder.setEnabled(true);
		
		// The frame starts visible but fully transparent; the zoom listener raises its alpha.
		// Scroll bars are hidden and a hardware layer is enabled for the duration of the
		// transition.
		if(isOpening) {
			targetView.setVisibility(View.VISIBLE);
			targetView.setAlpha(0f);

			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setHorizontalScrollBarEnabled(false);
			
			setHardwareLayer(activity, scrollView, true);

			final int finalDimDuration = dimDuration;
			final int finalZoomDuration = zoomDuration;
			
			// Runs on the next animation frame, so the frame's size and bounds used for the pivot
			// are read then rather than at call time.
			dragLayer.postOnAnimation(new Runnable() {
				@Override
				public void run() {
					// Scale is reset to full size before the frame's bounds are measured for the
					// pivot.
					targetView.setScaleX(1f);
					targetView.setScaleY(1f);
					
					activity.getViewBounds(targetView, true, bounds);
					int targetCenterX = (bounds.left + bounds.right) / 2;
					int targetCenterY = (bounds.top + bounds.bottom) / 2;
					
					activity.getViewBounds(itemView, true, bounds);
					int deltaX = targetCenterX - (bounds.left + bounds.right) / 2;
					int deltaY = targetCenterY - (bounds.top + bounds.bottom) / 2;
					
					// Scale the frame around the folder item's center so it grows out of the item
					targetView.setPivotX(targetView.getWidth() / 2 - deltaX);
					// The pivot is the item's center in the frame's local coordinates. For a frame
					// 600 wide centered at x=400 and an item centered at x=150, deltaX is 250 and
					// pivotX is 300 − 250 = 50, which is 150 minus the frame's left edge of 100.
					targetView.setPivotY(targetView.getHeight() / 2 - deltaY);
					
					// Cancelling makes the old listener's `cancelled` flag true. `ValueAnimator`
					// then still calls `onAnimationEnd`, which skips the visibility changes but
					// restores the scroll bars.
					if(dimAnimator != null)
						dimAnimator.cancel();
					
					dimAnimator = ValueAnimator.ofFloat(0, 1);
					dimAnimator.setDuration(finalDimDuration);
					dimAnimator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
					
					dimAnimator.addUpdateListener(new AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							final float ratio = (Float) animation.getAnimatedValue();
							backgroundOverlayDrawable.setColor(ColorUtils.blendColors(colorBlend, 0x00000000, ratio));
							// The overlay alpha tracks the ratio linearly: 0 at start, 127 at
							// ratio 0.5, and 255 at the end.
							backgroundOverlayDrawable.setOverlayAlpha((int) (255 * ratio));
						}
					});
					
					dimAnimator.addListener(new AnimatorListenerAdapter() {
						boolean cancelled;
						
						@Override
						public void onAnimationCancel(Animator animation) {
							cancelled = true;
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
							// Only a run that finishes normally drops the hardware layer and shows
							// the item's icon in place of its content view.
							if(!cancelled) {
								setHardwareLayer(activity, scrollView, false);
								
								dragLayer.setVisibility(View.VISIBLE);
								
								itemView.getIconView().setVisibility(View.VISIBLE);
								contentView.setVisibility(View.INVISIBLE);
							}
							
							scrollView.setVerticalScrollBarEnabled(true);
							scrollView.setHorizontalScrollBarEnabled(true);
							
							zoomAnimator = null;
						}
					});
					
					dimAnimator.start();
					
					if(zoomAnimator != null)
						zoomAnimator.cancel();
					
					zoomAnimator = ValueAnimator.ofFloat(0, 1);
					zoomAnimator.setDuration(finalZoomDuration);
					zoomAnimator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
					
					zoomAnimator.addUpdateListener(new AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							final float ratio = (Float) animation.getAnimatedValue();
							
							// The frame grows from 0.7 to full size: ratio 0.5 gives 0.85. Its
							// alpha follows a second interpolator, separate from the animator's
							// own.
							final float scale = 0.7f + 0.3f * ratio;

							targetView.setAlpha(DefaultStyles.DECELERATE_INTERPOLATOR_2.getInterpolation(ratio));
							
							targetView.setScaleX(scale);
							targetView.setScaleY(scale);

							float drawerX = drawerLayout.getX();
							float drawerY = drawerLayout.getY();
							
							activity.getViewBounds(targetView, true, bounds);
							bounds.left -= drawerX;
							bounds.top -= drawerY;
							bounds.right -= drawerX;
							bounds.bottom -= drawerY;
							
							// `alpha` falls from 255 to 0 as the frame opens, so the card's
							// erasing paint alpha rises from 0 to 255. `invalidate` requests a
							// redraw so the new value can be used.
							alpha = 255 - (int) (ratio * 255);
							targetView.invalidate();
						}
					});
					
					zoomAnimator.start();
				}
			});
		}
		else {
			// Any scroll in progress is stopped before the hardware layer is enabled and the frame
			// shrinks.
			scrollView.stopScrolling();
			
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setHorizontalScrollBarEnabled(false);
			
			setHardwareLayer(activity, scrollView, true);
			
			if(dimAnimator != null)
				dimAnimator.cancel();
			
			// Closing runs the dim from 1 to 0 with the same overlay formula, reversed.
			dimAnimator = ValueAnimator.ofFloat(1, 0);
			dimAnimator.setDuration(dimDuration);
			dimAnimator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			
			dimAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float ratio = (Float) animation.getAnimatedValue();
					
					// An item whose grid entry is not visible has its icon faded out along with
					// the overlay; a visible one keeps its icon alpha.
					if(!gridItem.isVisible())
						itemView.getIconView().setAlpha(ratio);
					
					backgroundOverlayDrawable.setColor(ColorUtils.blendColors(colorBlend, 0x00000000, ratio));
					backgroundOverlayDrawable.setOverlayAlpha((int) (255 * ratio));						
				}
			});
			
			dimAnimator.addListener(new AnimatorListenerAdapter() {
				boolean cancelled;
				
				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					if(!cancelled)  {
						// On normal completion the folder's hosted views are removed, the fragment
						// is hidden and `alpha` is reset so `draw` erases nothing. The icon's
						// final alpha is then set from the item's visibility.
						hostLayout.removeAllViews();
						fragmentFolder.setVisibility(View.GONE);
						
						alpha = 255;
						targetView.invalidate();
						
						setHardwareLayer(activity, scrollView, false);
						
						contentView.setVisibility(View.VISIBLE);
						
						itemView.getIconView().setAlpha(gridItem.isVisible() ? 1f : 0f);
						
						// Collapsing the item is deferred to the next animation frame, after the
						// teardown above.
						dragLayer.postOnAnimation(new Runnable() {
							@Override
							public void run() {
								itemView.setExpanded(false);
							}
						});
					}
					
					zoomAnimator = null;
				}
			});
			
			dimAnimator.start();
			
			if(zoomAnimator != null)
				zoomAnimator.cancel();
			
			zoomAnimator = ValueAnimator.ofFloat(1, 0);
			zoomAnimator.setDuration(zoomDuration);
			zoomAnimator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			
			zoomAnimator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float ratio = (Float) animation.getAnimatedValue();
					
					final float scale = 0.7f + 0.3f * ratio;

					targetView.setAlpha(DefaultStyles.DECELERATE_INTERPOLATOR_2.getInterpolation(ratio));
					
					targetView.setScaleX(scale);
					targetView.setScaleY(scale);

					float drawerX = drawerLayout.getX();
					float drawerY = drawerLayout.getY();
					
					activity.getViewBounds(targetView, true, bounds);
					bounds.left -= drawerX;
					bounds.top -= drawerY;
					bounds.right -= drawerX;
					bounds.bottom -= drawerY;
					
					alpha = 255 - (int) (ratio * 255);
					targetView.invalidate();
				}
			});
			
			// `onAnimationEnd` also fires after `cancel`, so the frame is hidden even when the
			// closing zoom is interrupted by a new call.
			zoomAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					targetView.setVisibility(View.INVISIBLE);
				}
			});
			
			// The flying copy only appears when zooming with a nonzero duration. It takes the
			// content view's size and drawable.
			if(isZooming && zoomDuration > 0) {
				final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fakeContentView.getLayoutParams();
				
				layoutParams.width = contentView.getWidth();
				layoutParams.height = contentView.getHeight();
				
				// Negative half-size margins shift the copy left and up by half its size, so the
				// translations below place its center rather than its corner.
				layoutParams.leftMargin = -layoutParams.width / 2;
				layoutParams.topMargin = -layoutParams.height / 2;
				
				fakeContentView.requestLayout();
				fakeContentView.setImageDrawable(contentView.getDrawable());
				fakeContentView.setVisibility(View.VISIBLE);
				
				zoomAnimator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						final float ratio = (Float) animation.getAnimatedValue();
						
						// The ratio runs from 1 to 0 here, so the copy fades in from 0 to 1 as the
						// frame fades out.
						fakeContentView.setAlpha(1 - ratio);
						
						activity.getViewBounds(screen, true, bounds);
						int fromCenterX = bounds.centerX();
						int fromCenterY = bounds.centerY();
						int fromWidth = bounds.width();
						int fromHeight = bounds.height();

						activity.getViewBounds(contentView, true, bounds);
						int toCenterX = bounds.centerX();
						int toCenterY = bounds.centerY();
						
						float toDeltaX = fromCenterX - toCenterX;
						float toDeltaY = fromCenterY - toCenterY;
						
						float toDistance = (float) Math.sqrt(toDeltaX * toDeltaX + toDeltaY * toDeltaY);
						// The start point lies up to 20 dp from the content center toward the
						// screen center. With the screen centered at (500, 800), the content at
						// (200, 400) and 20 dp equal to 40 px, the distance is 500, which gives a
						// start of (224, 432).
						float overshootDistance = Math.min(settings.dpToPx(20f), toDistance);
						
						activity.getViewBounds(contentView, true, bounds);
						float targetFromCenterX = toCenterX + toDeltaX / toDistance * overshootDistance;
						float targetFromCenterY = toCenterY + toDeltaY / toDistance * overshootDistance;
						float targetToCenterX = bounds.centerX();
						float targetToCenterY = bounds.centerY();
						
						// At ratio 1 the copy sits at that start point, and at ratio 0 it sits
						// exactly on the content view's center.
						fakeContentView.setTranslationX(targetFromCenterX * ratio + targetToCenterX * (1 - ratio));
						fakeContentView.setTranslationY(targetFromCenterY * ratio + targetToCenterY * (1 - ratio));

						float scaleX = bounds.width() / (float) layoutParams.width;
						float scaleY = bounds.height() / (float) layoutParams.height;

						// The start scale is the screen-to-copy size ratio, capped at 2, and it
						// eases to 1 as the ratio reaches 0. A 1080-wide screen over a 180-wide
						// copy gives 6, capped to 2, so ratio 0.5 gives 1.5.
						float fromScaleX = Math.min(2f, (float) fromWidth / (float) layoutParams.width);
						float scaleXOvershootRatio = 1 + (fromScaleX - 1) * ratio;
						
						fakeContentView.setScaleX(scaleX * scaleXOvershootRatio);
						
						float fromScaleY = Math.min(2f, (float) fromHeight / (float) layoutParams.height);
						float scaleYOvershootRatio = 1 + (fromScaleY - 1) * ratio;
						
						fakeContentView.setScaleY(scaleY * scaleYOvershootRatio);
						
						targetView.invalidate();
					}
				});
			}
			
			zoomAnimator.start();
		}
	}

}
