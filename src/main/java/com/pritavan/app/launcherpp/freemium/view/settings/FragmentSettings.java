/*
 * Hosts the launcher's settings as a full-screen frame, in one of two modes: a single editor
 * dialog when editorView is set, or a browser with a main list and one sub screen. setActive(true)
 * fetches the activity, application, screen metrics and launcher data, wires the outer click
 * handlers, inflates the main and desktop views, and picks a single- or multi-pane layout by
 * screen width. openSubScreen slides a view into the sub frame and initPaint slides it back out;
 * both block the back and home keys until their animation ends. cancelPending, setBlocked and
 * getLivePreviewType go to the editor if one is set, else to the current sub view, chosen by
 * application state 17 or 18.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;

public class FragmentSettings extends PritavanFrameLayout
{
	private LauncherActivity activity;
	private BaseSettingsDialog editorView;
	private LauncherApplication application;
	private LauncherData userSettings;
	private ScreenMetrics screenConfig;
	private View currentView;
	/**
	 * Painted over all children in dispatchDraw; a colour with zero alpha turns the overlay off.
	 */
	private int overlayColor;
	private SettingsViewMain settingsViewMain;
	private BaseSettingsDialog settingsViewDesktop;
	/**
	 * These frames come from whichever layout setActive inflated last; in single-pane mode only
	 * one of them is visible at a time.
	 */
	private FrameLayout settingsViewMainFrame,settingsViewSubFrame;
	/**
	 * True when the inflated layout contains id_settings_multipane, which depends on the screen
	 * being wider than 3.5 inches.
	 */
	private boolean multiPane;
	private View subTitleFrame;
	private TextView subTitle;
	/**
	 * Kept so that a rebuilt layout can reopen the sub screen with the same title; it is empty
	 * until openSubScreen first runs.
	 */
	private String subTitleText="";
	private PritavanFrameLayout contentFrame;
	/**
	 * Changed only through setSubScreenActive, and read when setActive(false) decides whether to
	 * reopen the sub screen.
	 */
	private boolean subScreenActive;
	/**
	 * Static, so all instances share it; it stays 0 until a browser-mode setActive(true) sets it
	 * to 100 dp in pixels.
	 */
	private static int slideDistance;

	public FragmentSettings(Context context)
	{
		super(context);
	}

	public FragmentSettings(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FragmentSettings(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Returns from the sub screen to the main list. In multi-pane mode it clears the sub frame at
	 * once. In single-pane mode it slides the sub view right while the main frame slides back from
	 * the left, and it clears the sub frame and unblocks keys only when that slide ends. Each
	 * animation lasts 200 ms times the animation scale, so a scale of 0.5 gives 100 ms.
	 */
	public void initPaint()
	{
		// Not allowed while an editor dialog is shown.
		if(editorView!=null) throw new IllegalStateException();

		activity.setBackAndHomeKeysBlocked(true);

		// The end action hides the subtitle once it has faded; openSubScreen makes it visible
		// again.
		subTitleFrame.animate().alpha(0).translationX(slideDistance).setDuration((int)(200*userSettings.getAnimationScale())).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				subTitleFrame.setVisibility(View.INVISIBLE);
			}
		});

		// The main list stays visible in multi-pane mode, so emptying the sub frame is all that is
		// needed.
		if(multiPane)
		{
			settingsViewSubFrame.removeAllViews();
			activity.setBackAndHomeKeysBlocked(false);
		}

		else
		{
			settingsViewDesktop.animate().withLayer().translationX(slideDistance).alpha(0).setDuration((int)(200*userSettings.getAnimationScale()));
			// openSubScreen left the main frame INVISIBLE at -slideDistance, so it must be made
			// visible before it can animate back.
			settingsViewMainFrame.setVisibility(View.VISIBLE);
			settingsViewMainFrame.animate().withLayer().translationX(0).alpha(1).setDuration((int)(200*userSettings.getAnimationScale())).withEndAction(new Runnable()
			{
				@Override
				public void run()
				{
					settingsViewSubFrame.removeAllViews();
					activity.setBackAndHomeKeysBlocked(false);
				}
			});
		}
	}

	/**
	 * Shows view in the sub frame under title, animated or not. In multi-pane mode the view just
	 * fades in beside the main list. In single-pane mode it enters from the right while the main
	 * list leaves to the left and is then hidden. Throws IllegalStateException while an editor
	 * dialog is set.
	 */
	public void openSubScreen(BaseSettingsDialog view,String title,boolean animate)
	{
		if(editorView!=null) throw new IllegalStateException();

		activity.setBackAndHomeKeysBlocked(true);

		// This view becomes the sub view that cancelPending, setBlocked and getLivePreviewType act on.
		settingsViewDesktop=view;

		subTitleText=title;

		subTitleFrame.setVisibility(View.VISIBLE);
		if(animate) subTitleFrame.animate().alpha(1).translationX(0).setDuration((int)(200*userSettings.getAnimationScale())).withEndAction(null);
		else
		{
			subTitleFrame.setAlpha(1);
			subTitleFrame.setTranslationX(0);
		}
		subTitle.setText(title);

		if(animate)
		{
			if(multiPane)
			{
				// Multi-pane: the view fades in at its place, and the keys are unblocked when the
				// fade ends.
				view.setTranslationX(0);
				view.setAlpha(0);
				view.animate().withLayer().alpha(1).setDuration((int)(200*userSettings.getAnimationScale())).withEndAction(new Runnable()
				{
					@Override
					public void run()
					{
						activity.setBackAndHomeKeysBlocked(false);
					}
				});

				settingsViewSubFrame.removeAllViews();
				settingsViewSubFrame.addView(view);
			}

			else
			{
				settingsViewSubFrame.removeAllViews();
				settingsViewSubFrame.addView(view);

				// Single-pane: the view starts one slideDistance to the right, so at 3x density
				// (100 dp = 300 px) it slides in from x=300 while the main frame moves to x=-300.
				view.setTranslationX(slideDistance);
				view.setAlpha(0);
				view.animate().withLayer().translationX(0).alpha(1).setDuration((int)(200*userSettings.getAnimationScale()));
				settingsViewMainFrame.animate().withLayer().translationX(-slideDistance).alpha(0).setDuration((int)(200*userSettings.getAnimationScale())).withEndAction(new Runnable()
				{
					@Override
					public void run()
					{
						// The main frame is hidden and the keys are released only after the slide
						// completes.
						settingsViewMainFrame.setVisibility(View.INVISIBLE);
						activity.setBackAndHomeKeysBlocked(false);
					}
				});
			}
		}

		else
		{
			// No animation: final positions are set directly and the keys are unblocked at once.
			if(multiPane)
			{
				view.setTranslationX(0);
				view.setAlpha(1);

				settingsViewSubFrame.removeAllViews();
				settingsViewSubFrame.addView(view);
			}

			else
			{
				settingsViewSubFrame.removeAllViews();
				settingsViewSubFrame.addView(view);

				view.setTranslationX(0);
				view.setAlpha(1);

				settingsViewMainFrame.setTranslationX(-slideDistance);
				settingsViewMainFrame.setAlpha(0);
				settingsViewMainFrame.setVisibility(View.INVISIBLE);
			}

			activity.setBackAndHomeKeysBlocked(false);
		}
	}

	/**
	 * Builds or tears down the UI. With an editor set, it only adds or activates that editor.
	 * Otherwise activation inflates fresh main and desktop views, while deactivation detaches
	 * everything, and both then inflate a new layout and restore the right screen in it.
	 */
	@SuppressLint("InflateParams")
	public void setActive(boolean active)
	{
		if(active)
		{
			// The context must be a LauncherActivity, or this cast throws.
			activity=(LauncherActivity)getContext();

			application=(LauncherApplication)activity.getApplicationContext();

			screenConfig=application.getSettings();

			userSettings=application.getLauncherData();

			// A translucent backdrop for editor mode; browser mode replaces it with opaque black.
			setBackgroundColor(0x8f000000);

			setIgnorePadding(true);
			setImpartPadding(true);
			setClipToPadding(false);

			// Tapping or long-pressing the content area closes the whole settings fragment, but
			// only in editor mode.
			findViewById(R.id.id_settings_content).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(editorView!=null)
					{
						activity.removeFragmentSettings();
					}
				}
			});

			findViewById(R.id.id_settings_content).setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View view)
				{
					if(editorView!=null)
					{
						activity.removeFragmentSettings();
					}

					return true;
				}
			});

			// A tap on the popup calls setBlocked(true), which closes or dismisses the current
			// settings depending on application state.
			findViewById(R.id.id_settings_popup).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					setBlocked(true);
				}
			});

			contentFrame=(PritavanFrameLayout)findViewById(R.id.id_settings_content_frame);
			contentFrame.setIgnorePadding(true);
			contentFrame.setImpartPadding(true);
			contentFrame.requestLayout();
		}

		if(editorView!=null)
		{
			editorView.setActive(active);
			if(active)
			{
				// The editor is centred at wrap-content size and inserted at index 0, below the
				// content frame's other children.
				currentView=editorView;
				FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				((FrameLayout)findViewById(R.id.id_settings_content)).addView(currentView,0,lp);
			}
		}

		else
		{
			if(active)
			{
				setBackgroundColor(0xff000000);

				slideDistance=application.getSettings().dpToPx(100);

				// Inflated without a parent so that it can be added to the main frame of whichever
				// layout is built below.
				settingsViewMain=(SettingsViewMain)LayoutInflater.from(activity).inflate(R.layout.settings_view_main,null);
				settingsViewMain.setActive(true);

				settingsViewDesktop=(SettingsViewDesktop)LayoutInflater.from(activity).inflate(R.layout.settings_view_desktop,null);
				settingsViewDesktop.setActive(true);
			}

			else
			{
				((FrameLayout)findViewById(R.id.id_settings_content)).removeView(currentView);
				// Both views are detached so that they can be added to the newly inflated frames,
				// since a view may have only one parent.
				settingsViewMainFrame.removeAllViews();
				settingsViewSubFrame.removeAllViews();
				settingsViewMain.setActive(false);
				if(settingsViewDesktop!=null) settingsViewDesktop.setActive(false);
			}

			// A screen 4.0 inches wide gets the multi-pane layout and one 3.0 inches wide gets the
			// single-pane layout.
			View view=LayoutInflater.from(activity).inflate(screenConfig.getWidthInches()>3.5?R.layout.fragment_settings_multi:R.layout.fragment_settings_single,null);

			multiPane=view.findViewById(R.id.id_settings_multipane)!=null;

			settingsViewMainFrame=(FrameLayout)view.findViewById(R.id.id_settings_view_main_frame);
			settingsViewSubFrame=(FrameLayout)view.findViewById(R.id.id_settings_view_sub_frame);
			subTitle=(TextView)view.findViewById(R.id.id_settings_title_sub);
			subTitleFrame=view.findViewById(R.id.id_settings_title_sub_frame);

			View getProView=view.findViewById(R.id.id_settings_title_get_pro);
			// The pro link is hidden when isAvailable() is true; otherwise it opens the get-pro
			// dialog.
			if((((LauncherApplication)activity.getApplication())).isAvailable()) getProView.setVisibility(View.GONE);
			else
			{
				getProView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						(((LauncherApplication)activity.getApplication())).showGetProDialog(false);
					}
				});
			}

			// The subtitle starts hidden off to the right unless the new sub frame already holds a
			// view.
			if(settingsViewSubFrame.getChildCount()==0)
			{
				subTitleFrame.setAlpha(0);
				subTitleFrame.setTranslationX(slideDistance);
			}

			else
			{
				subTitleFrame.setAlpha(1);
				subTitleFrame.setTranslationX(0);
			}

			settingsViewMainFrame.addView(settingsViewMain);

			// On first activation, multi-pane mode shows the desktop view at once without
			// animation, while single-pane mode starts on the main list.
			if(active)
			{
				if(multiPane) openSubScreen(settingsViewDesktop,subTitleText,false);
			}

			else
			{
				// After a rebuild the earlier screen is restored: the sub view is reopened if
				// there is room or it was open, otherwise initPaint returns to the main list.
				if(multiPane||subScreenActive) openSubScreen(settingsViewDesktop,subTitleText,false);
				else initPaint();
			}

			currentView=view;
			((FrameLayout)findViewById(R.id.id_settings_content)).addView(currentView,0);
		}
	}

	/**
	 * Pops state 20 from the application, then dismisses the dialog of the editor, or of the sub
	 * view if there is no editor.
	 */
	public void cancelPending()
	{
		application.popState(20);

		if(editorView!=null) editorView.dismissDialog();

		else if(settingsViewDesktop!=null) settingsViewDesktop.dismissDialog();
	}

	/**
	 * In state 18 this calls closeSettings, and in state 17 it calls dismissSettings, on the
	 * editor or else on the sub view; in any other state it does nothing.
	 */
	public void setBlocked(boolean busy)
	{
		if(application.getState()==18)
		{
			if(editorView!=null) editorView.closeSettings(busy);

			else if(settingsViewDesktop!=null) settingsViewDesktop.closeSettings(busy);
		}

		else if(application.getState()==17)
		{
			if(editorView!=null) editorView.dismissSettings(busy);

			else if(settingsViewDesktop!=null) settingsViewDesktop.dismissSettings(busy);
		}
	}

	public boolean isSubScreenActive()
	{
		// Editor mode always reports false.
		return editorView!=null?false:subScreenActive;
	}

	public boolean isMultiPane()
	{
		return editorView!=null?false:multiPane;
	}

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);

		// Drawn after the children so that the overlay covers them.
		if(Color.alpha(overlayColor)!=0) canvas.drawColor(overlayColor);
	}

	public View getContentView()
	{
		return contentFrame;
	}

	public BaseSettingsDialog getEditorView()
	{
		return editorView;
	}

	/**
	 * Both states give the same result; any other state, or no view to ask, yields 0.
	 */
	public int getLivePreviewType()
	{
		if(application.getState()==18)
		{
			if(editorView!=null) return editorView.getLivePreviewType();
			if(settingsViewDesktop!=null) return settingsViewDesktop.getLivePreviewType();
		}

		else if(application.getState()==17)
		{
			if(editorView!=null) return editorView.getLivePreviewType();
			if(settingsViewDesktop!=null) return settingsViewDesktop.getLivePreviewType();
		}

		return 0;
	}

	public BaseSettingsDialog getSettingsViewMain()
	{
		return settingsViewMain;
	}

	/**
	 * This is whichever view openSubScreen installed last, and the desktop view before that.
	 */
	public BaseSettingsDialog getSettingsViewSub()
	{
		return settingsViewDesktop;
	}

	/**
	 * Editor mode must be set before setActive runs, and openSubScreen and initPaint throw while
	 * it is set.
	 */
	public void setEditorView(BaseSettingsDialog view)
	{
		this.editorView=view;
	}

	public void setOverlayColor(int color)
	{
		this.overlayColor=color;
		invalidate();
	}

	public void setSubScreenActive(boolean value)
	{
		// Ignored in editor mode.
		if(editorView==null) this.subScreenActive=value;
	}
}
