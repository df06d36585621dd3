package com.pritavan.app.launcherpp.freemium.view.intro;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.iconstyle.DataDock;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;

/**
 * Two-step intro overlay: step 1 shows the desktop hints and step 2 the app drawer hints. Each
 * panel fades in over 300 ms and is removed once its OK button's fade-out ends.
 */
public class FragmentIntro extends PritavanFrameLayout
{
    private LauncherActivity        activity;
    private LauncherApplication     application;

    private DragLayer               dragLayer;

    private ScreenMetrics           layoutHelper;

    private TextView                dockHint;
    private TextView                leftDockHint;
    private TextView                fixedDockHint;
    private TextView                searchHint;
    private TextView                taglineText;
    private TextView                actionPanelHint;
    private Button                  desktopOkButton;
    private Button                  appDrawerOkButton;

    private View                    desktopView;
    private View                    appDrawerView;

    private Rect                    anchorRect  = new Rect();

    private int                     step;
    private boolean                 visible;

    public FragmentIntro(Context context)
    {
        super(context);
    }

    public FragmentIntro(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * With setup true this binds views and listeners and hides both panels. With false it replays
     * the current step, and does nothing before a step has been shown. The arrows at the end need
     * the hint views, so the first call must pass true.
     */
    public void setupOrAdvance(boolean setup)
    {
        if(setup == true)
        {
            activity = (LauncherActivity)getContext();
            application = (LauncherApplication)activity.getApplicationContext();

            dragLayer = activity.getDragLayer();

            layoutHelper = application.getSettings();

            setIgnorePadding(true);
            setImpartPadding(false);

            dockHint = (TextView)findViewById(R.id.id_intro_desktop_dock);
            leftDockHint = (TextView)findViewById(R.id.id_intro_desktop_leftdock);
            fixedDockHint = (TextView)findViewById(R.id.id_intro_desktop_fixeddock);
            desktopOkButton = (Button)findViewById(R.id.id_intro_desktop_ok);

            searchHint = (TextView)findViewById(R.id.id_intro_appdrawer_search);
            taglineText = (TextView)findViewById(R.id.id_intro_appdrawer_tagline);
            actionPanelHint = (TextView)findViewById(R.id.id_intro_appdrawer_actionpanel);
            appDrawerOkButton = (Button)findViewById(R.id.id_intro_appdrawer_ok);

            desktopView = findViewById(R.id.id_intro_desktop);
            appDrawerView = findViewById(R.id.id_intro_appdrawer);

            // Both panels start hidden; only initPaint and showAppDrawerIntro make them visible.
            desktopView.setVisibility(View.INVISIBLE);
            appDrawerView.setVisibility(View.INVISIBLE);

            desktopOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    application.setSuppressUpdates(true);

                    final View desktop = findViewById(R.id.id_intro_desktop);

                    desktop.animate().alpha(0).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR).withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // visible stays true until the fade-out completes, not from the moment
                            // of the click.
                            visible = false;

                            removeView(desktop);
                        }
                    });
                }
            });

            appDrawerOkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final View appDrawer = findViewById(R.id.id_intro_appdrawer);

                    appDrawer.animate().alpha(0).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR).withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            visible = false;

                            removeView(appDrawer);

                            // This is the last step, so the intro asks the activity to remove it
                            // after flagging the reload.
                            application.setReloadPending(true);

                            activity.removeIntroFragment();
                        }
                    });
                }
            });
        }
        else
        {
            switch(step)
            {
                case 1:
                {
                    initPaint();

                    break;
                }

                case 2:
                {
                    showAppDrawerIntro();

                    break;
                }

                default:
                {
                    break;
                }
            }
        }

        // The arrows are applied on every call, so a replayed step keeps them.
        fixedDockHint.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.intro_arrow_up), null, null);
        leftDockHint.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.intro_arrow_left), null, null, null);
        actionPanelHint.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.intro_arrow_up_right), null);
    }

    public void initPaint()
    {
        step = 1;
        visible = true;

        desktopView.setVisibility(View.VISIBLE);
        desktopView.setAlpha(0);
        // Passing null clears any end action still pending on the view's animator, so the fade-in
        // has none.
        desktopView.animate().alpha(1).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR).withEndAction(null);

        // Positioning waits two animation frames after the panel turns visible, because a view's
        // width and height read 0 before it has been laid out.
        dragLayer.postOnAnimation(new Runnable()
        {
            @Override
            public void run()
            {
                dragLayer.postOnAnimation(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // anchorRect is reused: it first holds the dock bounds and is overwritten
                        // below with the fixed dock's bounds.
                        activity.getViewBounds(activity.getDockFragment(), true, anchorRect);

                        DataDock dockSettings = application.getLauncherData().getDockSettings();

                        // With a bottom dock, the hint is centred and sits 30dp above the dock.
                        // For example, a 1080px layer and a 400px hint give X = 340. Otherwise the
                        // hint sits 10dp left of the dock at 70% of the height.
                        if((layoutHelper.isPortrait() ? dockSettings.getPortraitGravity() : dockSettings.getLandscapeGravity()) == Gravity.BOTTOM)
                        {
                            dockHint.setTranslationX((dragLayer.getWidth() - dockHint.getWidth()) / 2);
                            dockHint.setTranslationY(anchorRect.top - dockHint.getHeight() - layoutHelper.dpToPx(30));

                            dockHint.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.intro_arrow_down));
                        }
                        else
                        {
                            dockHint.setTranslationX(anchorRect.left - dockHint.getWidth() - layoutHelper.dpToPx(10));
                            dockHint.setTranslationY(dragLayer.getHeight() * 7 / 10);

                            dockHint.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.intro_arrow_right), null);
                        }

                        leftDockHint.setTranslationX(0);
                        leftDockHint.setTranslationY((dragLayer.getHeight() - leftDockHint.getHeight()) / 2);

                        activity.getViewBounds(activity.getFixedDockFragment(), true, anchorRect);

                        fixedDockHint.setTranslationX((dragLayer.getWidth() - fixedDockHint.getWidth()) / 2);
                        fixedDockHint.setTranslationY(anchorRect.bottom - layoutHelper.dpToPx(60));

                        // The OK button sits 20dp right of the left-dock hint, using the same Y as
                        // that hint, so their tops line up.
                        desktopOkButton.setTranslationX(leftDockHint.getWidth() + layoutHelper.dpToPx(20));
                        desktopOkButton.setTranslationY((dragLayer.getHeight() - leftDockHint.getHeight()) / 2);
                    }
                });
            }
        });
    }

    public void showAppDrawerIntro()
    {
        step = 2;
        visible = true;

        appDrawerView.setVisibility(View.VISIBLE);
        appDrawerView.setAlpha(0);
        appDrawerView.animate().alpha(1).setDuration(300).setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR).withEndAction(null);


        dragLayer.postOnAnimation(new Runnable()
        {
            @Override
            public void run()
            {
                dragLayer.postOnAnimation(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.getViewBounds(activity.getAppDrawerFragment().getActionPanelFrame(), true, anchorRect);

                        // The hint's right edge sits 50dp inside the drag layer's right padding,
                        // with its top 20dp above the action panel's bottom.
                        actionPanelHint.setTranslationX(dragLayer.getWidth() - actionPanelHint.getWidth() - dragLayer.getPaddingRight() - layoutHelper.dpToPx(50));
                        actionPanelHint.setTranslationY(anchorRect.bottom - layoutHelper.dpToPx(20));

                        // Centres the button under the hint. For example, width 1080, hint 300,
                        // padding 0, 50dp = 150 and button 200 give 1080 - 150 - 150 - 100 = 680.
                        appDrawerOkButton.setTranslationX(dragLayer.getWidth() - actionPanelHint.getWidth() / 2 - dragLayer.getPaddingRight() - layoutHelper.dpToPx(50) - appDrawerOkButton.getWidth() / 2);
                        appDrawerOkButton.setTranslationY(anchorRect.bottom + actionPanelHint.getHeight());
                    }
                });
            }
        });
    }

    /**
     * True while an intro step is on screen, until its OK fade-out finishes.
     */
    public boolean isVisibleIntro()
    {
        return visible;
    }
}
