package com.pritavan.app.launcherpp.freemium.view.dock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataFixedDock;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;

@SuppressLint("InflateParams")
public class FragmentFixedDock extends FrameLayout {
	private LauncherApplication application;
	private LauncherActivity activity;
	private ScreenMetrics deviceConfig;

	private DataFixedDock dataFixedDock;
	private DataDock dockSizing;

	private FragmentScreen fragmentScreen;
	private boolean highlighted;
	private ValueAnimator hoverAnimator;

	public FragmentFixedDock(Context context) {
		super(context);
	}

	public FragmentFixedDock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataFixedDock getDataFixedDock() {
		return dataFixedDock;
	}

	public FragmentScreen getFragmentScreen() {
		return fragmentScreen;
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	/**
	 * The first call must pass newContainer true, because the else branch and the code after it
	 * use fields that are set only there. The layout params must already be
	 * PritavanDrawerLayout.LayoutParams.
	 */
	public void setup(boolean newContainer, boolean setVisibility) {
		if (newContainer) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			deviceConfig = application.getSettings();

			dataFixedDock = application.getLauncherData().getFixedDock();
			dockSizing = application.getLauncherData().getDockSettings();

			fragmentScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
			fragmentScreen.bindToScreen(dataFixedDock.getDataScreen(), this);
			addView(fragmentScreen);

			setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The edit-mode animation scales 300 ms. For example, an animation scale of
					// 0.5 gives 150 ms.
					activity.enterEditDesktop(true, (int) (300 * application.getLauncherData().getAnimationScale()));
					return true;
				}
			});
		} else {
			fragmentScreen.refreshItemsWithFade(dataFixedDock.getDataScreen(), false, true, true, false);
		}

		if (dataFixedDock.isEnabled()) {
			setMinimumHeight(deviceConfig.isPortrait() ? dataFixedDock.getPortraitHeight() : dataFixedDock
					.getLandscapeHeight());
			PritavanDrawerLayout.LayoutParams lp = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
			// Negative margins cancel this view's own padding.
			lp.topMargin = -getPaddingTop();
			lp.bottomMargin = -getPaddingBottom();
			lp.height = application.getSettings().isPortrait() ? dataFixedDock.getPortraitHeight() : dataFixedDock
					.getLandscapeHeight();
		} else {
			PritavanDrawerLayout.LayoutParams lp = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
			lp.topMargin = -getPaddingTop();
			lp.bottomMargin = -getPaddingBottom();
			// When the dock is disabled its height is zero, so it takes no space even if
			// setVisibility is false and the visibility is left unchanged.
			lp.height = 0;
		}

		if (setVisibility) {
			setVisibility(dataFixedDock.isEnabled() ? VISIBLE : GONE);
		}

		requestLayout();

		relayout();
	}

	public void updateScreen(boolean newItems, boolean removedItems, boolean resizedItems) {
		fragmentScreen.refreshItemsWithFade(fragmentScreen.getDataScreen(), newItems, removedItems, removedItems, resizedItems);
	}

	public void relayout() {
		PritavanDrawerLayout.LayoutParams params = (PritavanDrawerLayout.LayoutParams) getLayoutParams();
		// Only exact LEFT, RIGHT and BOTTOM are handled, and any other gravity leaves the side
		// margins as they were. Side padding applies only when the side dock is enabled.
		switch (deviceConfig.isPortrait() ? dockSizing.getPortraitGravity() : dockSizing.getLandscapeGravity()) {
			case Gravity.LEFT:
				params.leftMargin = dockSizing.isSideDockEnabled() ? deviceConfig.isPortrait() ? dockSizing.getPortraitSidePadding() :
						dockSizing.getLandscapeSidePadding() : 0;
				params.rightMargin = 0;
				break;
			case Gravity.RIGHT:

				params.leftMargin = 0;
				params.rightMargin = dockSizing.isSideDockEnabled() ? deviceConfig.isPortrait() ? dockSizing.getPortraitSidePadding() :
						dockSizing.getLandscapeSidePadding() : 0;
				break;
			case Gravity.BOTTOM:

				params.leftMargin = 0;
				params.rightMargin = 0;
				break;
		}
		requestLayout();

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fragmentScreen.getLayoutParams();
		if (deviceConfig.isPortrait()) {
			lp.leftMargin = dataFixedDock.getPortraitLeftMargin();
			lp.topMargin = dataFixedDock.getPortraitTopMargin();
			lp.rightMargin = dataFixedDock.getPortraitRightMargin();
			lp.bottomMargin = dataFixedDock.getPortraitBottomMargin();
		} else {
			lp.leftMargin = dataFixedDock.getLandscapeLeftMargin();
			lp.topMargin = dataFixedDock.getLandscapeTopMargin();
			lp.rightMargin = dataFixedDock.getLandscapeRightMargin();
			lp.bottomMargin = dataFixedDock.getLandscapeBottomMargin();
		}
		fragmentScreen.requestLayout();
	}

	public void setEditOverlayVisible(boolean highlighted, int animationDuration) {
		// Repeated calls with the same value return here, so a running animation is not restarted.
		if (this.highlighted == highlighted) return;
		this.highlighted = highlighted;

		if (animationDuration > 0) {
			if (highlighted) {
				if (hoverAnimator != null) hoverAnimator.cancel();
				// The hover drawable is created only once and starts at alpha 0, so the fade-in
				// begins invisible.
				if (fragmentScreen.getBackground() == null) {
					fragmentScreen.setBackgroundResource(R.drawable.page_hover);
					fragmentScreen.getBackground().setAlpha(0);
				}
				// Starting from the current alpha lets a reversed hover carry on from where the
				// last animation stopped. The old animator is cancelled first so that two update
				// listeners never write alpha at once. The target 100 is on the 0 to 255 drawable
				// scale.
				hoverAnimator = ValueAnimator.ofInt(fragmentScreen.getBackground().getAlpha(), 100);
				hoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						fragmentScreen.getBackground().setAlpha(value);
					}
				});
				hoverAnimator.setDuration(animationDuration);
				hoverAnimator.start();
			} else {
				if (hoverAnimator != null) hoverAnimator.cancel();
				hoverAnimator = ValueAnimator.ofInt(fragmentScreen.getBackground().getAlpha(), 0);
				// The flag stops a cancelled fade-out from clearing the background, because
				// cancel() also calls onAnimationEnd. A highlight that interrupts the fade-out
				// therefore keeps the hover drawable.
				hoverAnimator.addListener(new AnimatorListenerAdapter() {
					private boolean cancelled;

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!cancelled)
							fragmentScreen.setBackgroundResource(0);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}
				});
				hoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer) animation.getAnimatedValue();
						fragmentScreen.getBackground().setAlpha(value);
					}
				});
				hoverAnimator.setDuration(animationDuration);
				hoverAnimator.start();
			}
		} else {
			// A duration of zero or less switches at once: hover alpha 100 when highlighted, and
			// no background otherwise.
			fragmentScreen.setBackgroundResource(highlighted ? R.drawable.page_hover : 0);
			if (fragmentScreen.getBackground() != null) {
				fragmentScreen.getBackground().setAlpha(100);
			}
		}
	}
}
