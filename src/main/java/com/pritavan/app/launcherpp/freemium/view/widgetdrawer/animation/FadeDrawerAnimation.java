/*
 * Opens or closes the widget drawer by fading the desktop and buttons band while the drawer
 * background blends between a dark colour and white, all driven by one ValueAnimator handed to a
 * circular reveal transition around the trigger view. A zero duration applies the end state at
 * once and runs onEnd directly. Instances keep state across calls: the animating flag, set when a
 * transition starts and cleared when it ends, makes animate return false, and the trigger view
 * saved by an animated open is the one both listeners disable and re-enable.
 */
package com.pritavan.app.launcherpp.freemium.view.widgetdrawer.animation;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Color;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.android.util.transition.TransitionListener;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.desktop.FragmentDesktop;
import com.pritavan.app.launcherpp.freemium.view.widgetdrawer.FragmentWidgetDrawer;

public class FadeDrawerAnimation extends DrawerAnimation
{
	/**
	 * Assigned only in the open path's posted runnable; both transition listeners read this field
	 * rather than the parameter, so an animated close uses the view saved by the last animated
	 * open.
	 */
	private View triggerView;
	private boolean animating;
	
	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public boolean animate(final LauncherActivity activity,
	                       final boolean open,
	                       final long duration,
	                       final View triggerView,
	                       final Runnable onEnd,
	                       final boolean showOnFinish)
	{
		// A call made while a transition runs changes nothing and reports false.
		if(animating)
		{
			return false;
		}
		
		// Lock mode 1 is set on open and 0 on close, before the instant or animated work begins.
		activity.getHomeFragment().setDrawerLockMode(open ? 1 : 0);
		
		final LauncherApplication app = (LauncherApplication)activity.getApplicationContext();
		final LauncherData launcherData = app.getLauncherData();
		final DragLayer dragLayer = activity.getDragLayer();
		activity.getSystemBarsFragment();
        final FragmentWidgetDrawer drawerFragment = activity.getWidgetDrawerFragment();
        final View drawerContentView = drawerFragment.getContentView();
		final FragmentDesktop desktopFragment = activity.getDesktopFragment();
        final View buttonsBandFragment = activity.getButtonsBandFragment();
		
		// Every path starts the drawer from an unshifted position.
		drawerFragment.setTranslationX(0);
        drawerFragment.setTranslationY(0);
		// Here onEnd runs synchronously before animate returns true, and no state is pushed or
		// popped.
		if(duration == 0)
		{
			if(open)
			{
				drawerFragment.setVisibility(View.VISIBLE);
				
				desktopFragment.setVisibility(View.INVISIBLE);
				desktopFragment.setAlpha(0);
		        buttonsBandFragment.setVisibility(View.INVISIBLE);
		        buttonsBandFragment.setAlpha(0);
			}
			else
			{
				desktopFragment.setVisibility(View.VISIBLE);
				desktopFragment.setAlpha(1);
		        buttonsBandFragment.setVisibility(View.VISIBLE);
		        buttonsBandFragment.setAlpha(1);
				
				drawerFragment.setVisibility(View.INVISIBLE);
			}
			
			if(onEnd != null)
			{
				onEnd.run();
			}
		}
		else if(open)
		{
			// The drawer must be invisible before beginDelayedTransition captures the starting
			// state, so that making it visible afterwards is the change the transition animates.
			drawerFragment.setVisibility(View.INVISIBLE);
			
			drawerContentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			desktopFragment.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
			// The open work is deferred to the next animation frame; animate returns true before
			// any of it runs, so the saved field, the transition and the pushed state appear only
			// afterwards.
			dragLayer.postOnAnimation(
					new Runnable()
					{
						public void citrus()
						{
						}

						@Override
						public void run()
						{
							FadeDrawerAnimation.this.triggerView = triggerView;
							ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
							va.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
							va.addUpdateListener(
									new AnimatorUpdateListener()
									{
										public void citrus()
										{
										}

										@Override
										public void onAnimationUpdate(final ValueAnimator animation)
										{
											float animatedValue = (Float)animation.getAnimatedValue();
											
											desktopFragment.setAlpha(1 - animatedValue);
											
											buttonsBandFragment.setAlpha(1 - animatedValue);
											
											// semi-transparent black (0x87000000) to white
											drawerFragment.setBackgroundColor(
													ColorUtils.blendColors(
														-2030043136,
														Color.WHITE,
														animatedValue));
										}
									});
							
		                    // The length passed is 300 scaled by the launcher's animation scale
		                    // and truncated to int, e.g. scale 0.5 gives 150; the duration
		                    // argument only chooses between this path and the instant one.
		                    TransitionManager.beginDelayedTransition(
		                    		dragLayer,
		                    		TransitionFactory.createCircularRevealTransition(
		                    				activity,
		                    				triggerView, null,
		                    				new int[]{ R.id.id_widget_drawer_mainlist },
		                    				va,
		                    				(int)(300.0F * launcherData.getAnimationScale()),
		                                    new TransitionListener()
		                                    {
		                                        @Override
		                                        public void citrus()
		                                        {
		                                        }

		                                        @Override
		                                        public void onTransitionStart(final Transition transition)
		                                        {
		                                        	// While the reveal plays, the trigger view is
		                                        	// disabled and the back and home keys are blocked;
		                                        	// onTransitionEnd undoes both.
		                                        	animating = true;
		                                        	FadeDrawerAnimation.this.triggerView.setEnabled(false);
		            						        activity.setBackAndHomeKeysBlocked(true);
		                                        }
		                                        
		                                        @Override
		                                        public void onTransitionEnd(final Transition transition)
		                                        {
		                                        	// Hardware layers set before the transition are
		                                        	// dropped here, once nothing is fading.
		                                        	drawerContentView.setLayerType(View.LAYER_TYPE_NONE, null);
		                                    		desktopFragment.setLayerType(View.LAYER_TYPE_NONE, null);
		                                        	
		                                        	animating = false;
		                                        	
		                                        	FadeDrawerAnimation.this.triggerView.setEnabled(true);
		                                        	activity.setBackAndHomeKeysBlocked(false);

		                                        	// The desktop and buttons band stay hidden at alpha
		                                        	// 0 behind the open drawer, matching the instant
		                                        	// open path.
		                                        	desktopFragment.setVisibility(View.INVISIBLE);
		                                        	buttonsBandFragment.setVisibility(View.INVISIBLE);

		                                        	if(onEnd != null)
		                                        	{
		                                        		onEnd.run();
		                                        	}
		                                        }
		                                    }));
                    
                    drawerFragment.setVisibility(View.VISIBLE);
                    
                    // Paired with popState(12) in the close path.
                    app.pushState(12);
						}
					});
		}
		else
		{
			// Same value range with reversed roles: alpha rises from 0 to 1 and the background
			// goes from white back to the dark colour.
			ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
			va.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
			va.addUpdateListener(
					new AnimatorUpdateListener()
					{
						public void citrus()
						{
						}

						@Override
						public void onAnimationUpdate(final ValueAnimator animation)
						{
							float animatedValue = (Float)animation.getAnimatedValue();
							
							desktopFragment.setAlpha(animatedValue);
							
							buttonsBandFragment.setAlpha(animatedValue);
							
							// white to semi-transparent black (0x87000000)
							drawerFragment.setBackgroundColor(
									ColorUtils.blendColors(
										Color.WHITE,
										-2030043136,
										animatedValue));
						}
					});
			
			// They become visible before the transition and fade in from alpha 0, where an open
			// left them.
			desktopFragment.setVisibility(View.VISIBLE);
			buttonsBandFragment.setVisibility(View.VISIBLE);
			
			drawerContentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			desktopFragment.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			
            // Built with the same arguments as the open transition, so closing takes the same
            // scaled length around the same drawer list.
            TransitionManager.beginDelayedTransition(
            		dragLayer,
            		TransitionFactory.createCircularRevealTransition(
            				activity,
            				triggerView, null,
            				new int[]{ R.id.id_widget_drawer_mainlist },
            				va,
            				(int)(300.0F * launcherData.getAnimationScale()),
                            new TransitionListener()
                            {
								@Override
								public void citrus()
								{
								}

								@Override
								public void onTransitionStart(final Transition transition)
								{
		                        	animating = true;
		                        	FadeDrawerAnimation.this.triggerView.setEnabled(false);
		            				activity.setBackAndHomeKeysBlocked(true);
								}

								@Override
								public void onTransitionEnd(final Transition transition)
								{
									drawerContentView.setLayerType(View.LAYER_TYPE_NONE, null);
		                    		desktopFragment.setLayerType(View.LAYER_TYPE_NONE, null);
		                        	
		                        	animating = false;
		                        	FadeDrawerAnimation.this.triggerView.setEnabled(true);
		            				activity.setBackAndHomeKeysBlocked(false);
		                        	
		            				// A closed drawer is removed from the drag layer, whereas the
		            				// instant close path only makes it invisible.
		            				dragLayer.removeView(drawerFragment);
		            				
		                        	if(onEnd != null)
		                        	{
		                        		onEnd.run();
		                        	}
								}
                            }));
            
            // Setting GONE after beginDelayedTransition makes the drawer's disappearance the
            // change the reveal animates.
            drawerFragment.setVisibility(View.GONE);
            
            app.popState(12);
            
            activity.runGarbageCollection();
		}
		
		// True means the request was accepted; for the animated paths onEnd runs later, from
		// onTransitionEnd.
		return true;
		
	}

	@Override
	public void citrus()
	{
	}

}
