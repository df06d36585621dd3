/*
 * Shows the app drawer as a vertical LinearLayout holding a pager of grid screens, with one
 * FragmentScreen per SpanGrid in the paged drawer data, an optional page indicator below it, and a
 * suggestions strip and divider at the top of the first screen. bind(true, …) must run before
 * anything else, because it wires the activity, data and view references that every other method
 * reads; refreshContent calls it itself when that has not happened yet. refreshContent matches the
 * screen count to the data grids, can rearrange items around a dragged item, and refreshes each
 * screen's items. Drag previews work out a target index and pass it through moveItemTo into
 * refreshContent. The current page is held both by the view pager and by drawerData, and the code
 * sets the two together.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pritavan.android.util.drawable.LayeredDrawable;
import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.layout.PagedLayout;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.FragmentAppDrawer;
import com.pritavan.app.launcherpp.freemium.view.pageindicator.PageIndicator;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Also acts as the touch listener for the page indicator and its host view, so touches there hand
 * interception back to the parent.
 */
public class FragmentAppDrawerPaginated extends LinearLayout implements FragmentAppDrawer.AppDrawerContent, View.OnTouchListener
{
	private LauncherActivity activity;
	private LauncherApplication application;
	private ScreenMetrics appContainer;

	private DragLayer dragLayer;

	/**
	 * Set to true only in the first-run branch of bind; refreshContent checks it to decide whether
	 * that first run is still needed.
	 */
	private boolean initialized;

	private LauncherData appModel;
	private LauncherLayout settings;
	/**
	 * Supplies the data grids, the current page, the page indicator's layout name and colour, and
	 * the row and column counts for each orientation.
	 */
	private PagedLayout drawerData;

	/**
	 * Edit-overlay state: setEditOverlayVisible only acts when the requested state differs from
	 * this, and refreshContent leaves the card styling alone while it is true.
	 */
	private boolean expanded;
    
	private FragmentAppDrawer appDrawer;

	private FrameLayout pagerFrame;
	private AppDrawerPaginatedViewPager viewPager;
	private ViewGroup pageIndicatorHost;
    /**
     * Stays null until updatePageIndicator inflates an indicator from a non-empty layout name,
     * which is why every use checks it for null.
     */
    private PageIndicator pageIndicator;

    /**
     * Created in the first-run branch of bind; it is hidden whenever the suggestions grid has no
     * items.
     */
    private View suggestionsDivider;
	
	public FragmentAppDrawerPaginated(Context context)
	{
		super(context);
	}

	public FragmentAppDrawerPaginated(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Uses only the current screen's grid bounds: a point left of them gives the previous index
	 * and a point right of them gives the next. For example, current screen 2 with x left of the
	 * grid gives 1. The result moves by at most one.
	 */
	private int findScreenAt(int x, int y)
	{
		int screen = viewPager.getCurrentScreen();
		Rect screenRect = new Rect();
		activity.getViewBounds(viewPager.getScreen(screen).getGridLayout(), true, screenRect);

		if (x < screenRect.left)
			screen--;
		else if (x > screenRect.right)
			screen++;
		
        return screen;
	}

	public int getScreenIndex(FragmentScreen screen)
	{
		return viewPager.indexOfScreen(screen);
	}

	public FragmentScreen getScreen(int index)
	{
		return viewPager.getScreen(index);
	}

    /**
     * Starts 400 ms after the call and scales the item 1 → 1.3 → 1 over 500 ms. With a repeat
     * count of 4 the cycle plays five times, about 2.5 s in total, and it ends at scale 1.
     */
    private void pulseItem(final ScreenItemView item)
    {
        dragLayer.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ValueAnimator anim = ValueAnimator.ofFloat(1, 1.3f, 1);
                anim.setDuration(500);
                anim.setRepeatCount(4);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        float scaleFactor = (float) animation.getAnimatedValue();
                        item.setScaleX(scaleFactor);
                        item.setScaleY(scaleFactor);
                    }
                });
                anim.start();
            }
        }, 400);
    }

    /**
     * Rebuilds the indicator each time from a layout resource name, looked up with getIdentifier
     * in the activity's package. Its page count comes from the pager's child count and its scroll
     * position from the stored current page.
     */
    public void updatePageIndicator()
    {
        pageIndicatorHost.removeAllViews();
        LayoutParams hostParams = (LayoutParams) pageIndicatorHost.getLayoutParams();

        // An empty layout name means no indicator: the host shrinks to a 1dp strip instead of
        // 20dp.
        if(drawerData.getPageIndicator().length() > 0)
        {
            pageIndicator = (PageIndicator) LayoutInflater.from(activity).inflate(getResources().getIdentifier(drawerData.getPageIndicator(), "layout", activity.getPackageName()), null);
            pageIndicator.setup(Gravity.CENTER_VERTICAL);
            pageIndicator.setColor(drawerData.getPageIndicatorColor());
            pageIndicator.setPageCount(viewPager.getChildCount());
            pageIndicator.setScrollPosition(drawerData.getCurrentPage());
            ((View) pageIndicator).setOnTouchListener(this);

            FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            indicatorParams.gravity = Gravity.CENTER;
            pageIndicatorHost.addView((View) pageIndicator, indicatorParams);

            hostParams.height = appContainer.dpToPx(20);
        }
        else
            hostParams.height = appContainer.dpToPx(1);

        // Host, pager and drag layer are all asked to lay out again, because the host height
        // change shifts the space left for the pager.
        pageIndicatorHost.requestLayout();
        viewPager.requestLayout();
        dragLayer.requestLayout();
    }

    /**
     * Works out the linear position the dragged item would take, then hands it to moveItemTo.
     * screenItemCount is columns × rows for the current orientation, for example 4 × 5 = 20.
     */
    @Override
	public void updateDragPreview(ScreenItemView item, final float x, final float y, boolean updatePagePosition)
	{
		int index = 0;
		GridItem dataItem = item.getDataScreenItem();
		int screenItemCount = (appContainer.isPortrait() ? drawerData.getPortraitColumns() : drawerData.getLandscapeColumns()) * (appContainer.isPortrait() ? drawerData.getPortraitRows() : drawerData.getLandscapeRows());
		
		// With sort type 5 the index comes from the pointer position: screen × screenItemCount +
		// row × columns + column. For example, screen 1, row 3, column 2 on a 4-column, 20-cell
		// screen gives 20 + 14 = 34.
		if(settings.getSortType() == 5)
		{
			int screen = findScreenAt((int) x, (int) y);
			FragmentScreen screenFragment = viewPager.getScreen(screen);
			ViewFixedGridLayout layout = screenFragment.getGridLayout();
			SpanGrid screenData = screenFragment.getDataScreen();
			
			Rect layoutBounds = new Rect();
			activity.getViewBounds(layout, true, layoutBounds);

			int layoutWidth = layout.getWidth();
			int layoutHeight = layout.getHeight();
			Point cell = new Point();
			
			screenData.getCellAtPoint((int) x, (int) y, layoutBounds, layoutWidth, layoutHeight, cell);

			// A pointer past the bottom or right edge is clamped to the last row or column, so the
			// index stays within that screen.
			if (cell.y >= screenData.getRowCount())
				cell.y = screenData.getRowCount() - 1;

			if (cell.x >= screenData.getColumnCount()) 
				cell.x = screenData.getColumnCount() - 1;

			index = screen * screenItemCount + (cell.y*screenData.getColumnCount() + cell.x);
		}
		else
		{
			// Any other sort type counts the enabled items up to the first one that compares
			// greater than the dragged item. Items that compare equal, the dragged item included,
			// are counted; disabled items are skipped.
			GridItem[] items = settings.getItems();
			Comparator<GridItem> itemComparator = settings.getComparator();
			
			for(int i = 0; i < items.length; i++)
			{
				if(items[i].isEnabled())
				{
					if(itemComparator.compare(items[i], dataItem) > 0)
						break;
					
					index ++;
				}
			}
		}

		moveItemTo(item, index, updatePagePosition);
	}

    public void moveItemTo(ScreenItemView item, int index, boolean updatePagePosition)
    {
        int screenItemCount = (appContainer.isPortrait() ? drawerData.getPortraitColumns() : drawerData.getLandscapeColumns()) * (appContainer.isPortrait() ? drawerData.getPortraitRows() : drawerData.getLandscapeRows());
        // Sort type 5 gives -1, which suppresses the page switch below. Otherwise the page is
        // index / screenItemCount, for example 34 / 20 = 1.
        final int screen = settings.getSortType() == 5 ? -1 : (index / screenItemCount);

        // The index and item data reach drawerData.arrange through refreshContent, with the
        // direction-forward and update-package flags set.
        refreshContent(true, true, true, false, false, true, false, index, item.getDataScreenItem());

        if(updatePagePosition)
        {
            if(screen != -1 && screen != drawerData.getCurrentPage())
            {
                // The switch waits two nested animation frames, so it runs on a later frame than
                // the refresh. It updates both the pager and drawerData.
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
                                viewPager.setCurrentScreen(screen, true);
                                drawerData.setCurrentPage(screen);
                            }
                        });
                    }
                });
            }
        }
    }

	/**
	 * Scale = (width − 2 × left padding − 40dp) / width. For example, 1080 px width, 32 px padding
	 * and 40dp = 120 px give 896 / 1080 ≈ 0.83.
	 */
	public void setEditOverlayVisible(boolean expanded, int delay)
	{
		if(this.expanded != expanded)
		{
			this.expanded = expanded;
	        
	        int containerWidth = getWidth();
	        
	        int cardMargin = appContainer.dpToPx((int)40);
	        float scale = (float) (getWidth() - ((appContainer.isPortrait() ? settings.getPortraitPaddingLeft() : settings.getLandscapePaddingLeft()) * 2) - cardMargin)/containerWidth;
	
            // The hover drawable is passed only while settings are not ready; otherwise 0 is
            // passed. The delay is passed through unchanged.
            viewPager.setZoomMode(expanded, expanded ? scale : 1, settings.isReady() ? 0 : R.drawable.page_hover_light, false, delay);

			// Animate the resize
			TransitionManager.beginDelayedTransition(this, TransitionFactory.createTransitionSet(activity, false, true, false, true, new int[] { com.pritavan.app.launcherpp.freemium.R.id.id_gridlayout_screen, com.pritavan.app.launcherpp.freemium.R.id.id_fragment_pageindicatorhost_appdrawer }, null));
	
			// Resize the container
			LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) pagerFrame.getLayoutParams();
			
			if (expanded)
			{
				int cardMargin1 = appContainer.dpToPx((int)40);
				float scale1 = (float) (getWidth() - ((appContainer.isPortrait() ? settings.getPortraitPaddingLeft() : settings.getLandscapePaddingLeft()) * 2) - cardMargin1)/containerWidth;
				// The frame height shrinks by the same factor as the pager, and weight 0 stops the
				// frame from taking up the remaining space.
				containerParams.height = (int) (getHeight() * scale1);

				containerParams.weight = 0;
				
				// Scale the pager view
				viewPager.setScaleX(scale1);
				viewPager.setScaleY(scale1);
			}
			else
			{
				// Collapsing restores MATCH_PARENT, weight 1 and scale 1, so the frame fills the
				// layout again.
				containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				containerParams.weight = 1;
				
				// Scale the pager view
				viewPager.setScaleX(1);
				viewPager.setScaleY(1);
			}

			pagerFrame.requestLayout();
		}
	}

	/**
	 * Setting GONE clears laidOut, so the next changed layout in onLayout runs layoutScreens
	 * again.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if(visibility == GONE)
			laidOut = false;
	}

	@SuppressLint("InflateParams")
	public void bind(boolean firstRun, boolean animate)
	{
		// The first run wires every reference and builds one screen per data page. Later runs only
		// refresh and re-layout. refreshContent also calls this with true when nothing is
		// initialized yet.
		if (firstRun)
		{
			// The context must be a LauncherActivity and its application context a
			// LauncherApplication; otherwise these casts throw.
			activity = (LauncherActivity) this.getContext();
			application = (LauncherApplication) activity.getApplicationContext();
            appContainer = application.getSettings();

			dragLayer = activity.getDragLayer();
			appDrawer = activity.getAppDrawerFragment();

			initialized = true;

			// Get a reference to the app data and settings
			appModel = application.getLauncherData();
			// settings is the current screen layout taken from the launcher data, and drawerData
			// is that layout's list host.
			settings = appModel.getCurrentScreen();
			drawerData = settings.getListHost();

			// Get a references to the views
			pagerFrame = (FrameLayout) findViewById(R.id.id_elasticviewpager_drawer_pagerframe);
			viewPager = (AppDrawerPaginatedViewPager) findViewById(R.id.id_elasticviewpager_drawer);
            pageIndicatorHost = (ViewGroup) findViewById(R.id.id_fragment_pageindicatorhost_appdrawer);
            pageIndicatorHost.setOnTouchListener(this);

            SpanGrid[] dataScreens = drawerData.getGrids();
            for (int i = 0; i < dataScreens.length; i++)
			{
                final FragmentScreen screenFragment = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
                screenFragment.bindToScreen(dataScreens[i], activity.getAppDrawerFragment());

                viewPager.addScreen(screenFragment, -1, true);

                // Mark the last occupied cell of the screen
                SpanGrid screen = screenFragment.getDataScreen();
                // Scans rows bottom-up and columns right to left, so the first non-null cell is
                // the last occupied cell in reading order. For example, with row 2 holding items
                // at columns 0 and 1 and rows 3 and 4 empty, cell (2, 1) is marked. An empty grid
                // marks nothing.
                lastCell:
                for(int y = screen.getRowCount()-1; y >= 0; y--)
                {
                    for(int x = screen.getColumnCount()-1; x >= 0; x--)
                    {
                        if(screen.getItemAt(y, x) != null)
                        {
                            screenFragment.getGridLayout().setPageState(true, y, x);
                            break lastCell;
                        }
                    }
                }
			}

            suggestionsDivider = new View(activity);
            // Keeps the label colour's RGB and replaces its alpha with 0x4f. For example, white
            // 0xffffffff becomes 0x4fffffff.
            suggestionsDivider.setBackgroundColor(0x4f000000 | (settings.getLabelTypeface().resolveColor(application) & 0xffffff));
            suggestionsDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, appContainer.dpToPx(1)));
            suggestionsDivider.setVisibility(GONE);
		}
		else
		{
			// Later runs refresh with no item and index -1. The update-position flag is still set,
			// so arrange runs, and bind-time and icon updates follow the animate flag.
			refreshContent(false, true, false, animate, animate, false, false, -1, null);

			// layoutScreens runs two animation frames after the refresh.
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
							layoutScreens();
						}
					});
				}
			});
		}
		
        // A view can have only one parent, so the suggestions view and divider are detached from
        // any earlier parent before being added again.
        if(appDrawer.getFragmentScreenSuggestions().getParent() != null)
            ((ViewGroup) appDrawer.getFragmentScreenSuggestions().getParent()).removeView(appDrawer.getFragmentScreenSuggestions());

        if(suggestionsDivider.getParent() != null)
            ((ViewGroup) suggestionsDivider.getParent()).removeView(suggestionsDivider);

		FragmentScreen screen = viewPager.getScreen(0);

		// Add the app drawer suggestions fragment
		if (settings.isShowLabels())
		{
            screen.addView(appDrawer.getFragmentScreenSuggestions(), 0);
            screen.addView(suggestionsDivider, 1);
            suggestionsDivider.setVisibility(appDrawer.getFragmentScreenSuggestions().getDataScreen().getItems().length == 0 ? View.GONE : View.VISIBLE);
        }

		// Card background and colour are reapplied on every bind, first run included.
		setCardEnabled(settings.isReady());
		setCardColor(settings.getEmptyIcon().resolveColor(application));
		
		viewPager.setCurrentScreen(drawerData.getCurrentPage(), true);
		drawerData.setCurrentPage(drawerData.getCurrentPage());

        // The listener is installed on the next post and fed a scroll at the current page with
        // offset 0, so the indicator starts at that page.
        dragLayer.post(new Runnable()
        {
            @Override
            public void run()
            {
                PageChangeListener listener = new PageChangeListener();
                viewPager.setOnPageChangeListener(listener);
                listener.onPageScrolled(drawerData.getCurrentPage(), 0, 0);
            }
        });

        // The page size is computed three animation frames later, reading the drag layer's size at
        // that point.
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
                        dragLayer.postOnAnimation(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int containerWidth = dragLayer.getWidth() - dragLayer.getPaddingLeft() - dragLayer.getPaddingRight();
                                // The title height is subtracted only for a locked layout, and the
                                // indicator size only when an indicator layout name is set. For
                                // example, 2000 − 168 − 60 = 1772 px with zero padding.
                                int containerHeight = dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom() - (settings.isLockedLayout() ? (int) getResources().getDimension(R.dimen.actionbar_title_height) : 0) - (drawerData.getPageIndicator().length() > 0 ? (int) getResources().getDimension(R.dimen.appdrawer_paginated_pageindicator_size) : 0);

                                // initialize the viewpager with the updated container sizes
                                viewPager.setPageSize(containerWidth, containerHeight);
                            }
                        });
                    }
                });
            }
        });

        // The indicator is rebuilt at the end of every bind, so its page count matches the screens
        // just created or refreshed.
        updatePageIndicator();
	}

    @SuppressLint("InflateParams")
	@Override
	public void refreshContent(boolean isNearby, boolean updatePagePosition, final boolean isDirectionForward, boolean isBindTime, boolean updateIcon, boolean updatePackage, boolean updateIsVisible, int indexOfItem, GridItem data)
	{
		if (!initialized)
			bind(true, isBindTime);

        updatePageIndicator();

        viewPager.init(activity, false);

		settings.setHostEnabled(appContainer.isPortrait());

		if(updatePagePosition)
			drawerData.arrange(application.getLauncherData(), application.getLauncherData().getCurrentScreen(), indexOfItem, data, isDirectionForward);

		suggestionsDivider.setBackgroundColor(0x4f000000 | (settings.getLabelTypeface().resolveColor(application) & 0xffffff));
		suggestionsDivider.setVisibility(appDrawer.getFragmentScreenSuggestions().getDataScreen().getItems().length == 0 ? View.GONE : View.VISIBLE);

		SpanGrid[] dataScreens = drawerData.getGrids();
		// Removes screens from the end until the counts match, taking the indicator page away
		// before the screen itself.
		while (viewPager.getChildCount() > dataScreens.length)
		{
            if(pageIndicator != null) pageIndicator.removePage(viewPager.getChildCount() - 1);
			viewPager.removeScreen(viewPager.getChildCount() - 1, true);
		}

		while (viewPager.getChildCount() < dataScreens.length)
		{
			// Create and bind the new screen
			final FragmentScreen screenFragment = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
            // The next missing grid is the one at the current child count, so screens are bound in
            // grid order.
            screenFragment.bindToScreen(dataScreens[viewPager.getChildCount()], activity.getAppDrawerFragment());
    		viewPager.addScreen(screenFragment, -1, true);
            if(pageIndicator != null) pageIndicator.addPage(-1);

            // Mark the last occupied cell of the screen
            SpanGrid screen = screenFragment.getDataScreen();
            lastCell:
            for(int y = screen.getRowCount()-1; y >= 0; y--)
            {
                for(int x = screen.getColumnCount()-1; x >= 0; x--)
                {
                    if(screen.getItemAt(y, x) != null)
                    {
                        screenFragment.getGridLayout().setPageState(true, y, x);
                        break lastCell;
                    }
                }
            }
		}

		// Card restyling is skipped for the update-is-visible flag and while the edit overlay is
		// expanded.
		if (!updateIsVisible && !expanded)
		{
			setCardEnabled(settings.isReady());
			setCardColor(settings.getEmptyIcon().resolveColor(application));
		}

		// We just removed a page, make sure we switch to the new last page if the current page no longer exists
		int screenCount = viewPager.getScreenCount();
		// For example, dropping from 3 screens to 2 while on page 2 moves to page 1.
		if (drawerData.getCurrentPage() >= screenCount)
		{
			viewPager.setCurrentScreen(screenCount - 1, true);
			drawerData.setCurrentPage(screenCount - 1);
		}

		for (int i = 0; i < viewPager.getChildCount(); i++)
		{
            FragmentScreen screen = (FragmentScreen) viewPager.getChildAt(i);

			// The current page gets Fade(Fade.IN). Other pages get the default Fade, which covers
			// both fading in and fading out.
			Fade currentTransition = (i == drawerData.getCurrentPage()) ? new Fade(Fade.IN) : new Fade();
            // The nearby flag reaches only pages within one of the current page, for example pages
            // 1 to 3 when on page 2. The grid index lines up because the loops above made the
            // counts equal.
            screen.refreshItems(drawerData.getGrids()[i], isNearby && Math.abs(i - drawerData.getCurrentPage()) <= 1, currentTransition, isBindTime, updateIcon, updatePackage);
		}
	}

	/**
	 * Searches each screen's item views for the same object as dataItem (an identity check, not
	 * equals). A direct hit switches page without animation and pulses the item. Returns false
	 * when nothing matches.
	 */
	public boolean revealItem(final GridItem dataItem)
	{
		int screenCount = viewPager.getScreenCount();
		
		for(int i = 0; i < screenCount; i++)
		{
			ViewFixedGridLayout screen = viewPager.getScreen(i).getGridLayout();
			int childCount = screen.getChildCount();
			
			for(int j = 0; j < childCount; j++)
			{
				final ScreenItemView item = (ScreenItemView) screen.getChildAt(j);
				GridItem data = item.getDataScreenItem();

				if(data == dataItem)
				{
					viewPager.setCurrentScreen(i, false);
					drawerData.setCurrentPage(i);

                    pulseItem(item);

					return true;
				}
				else if(data.getInfo().getType() == 1)
				{
					SpanGrid folderGrid = ((com.pritavan.app.launcherpp.freemium.data.GridItem) data.getInfo()).getPosition();
					
					for(GridItem subItem : folderGrid.getItems())
					{
						if(subItem == dataItem)
						{
							viewPager.setCurrentScreen(i, false);
							drawerData.setCurrentPage(i);

							FolderItemView folderView = (FolderItemView) item;
							activity.getFolderFragment().showFolder(folderView, false, false, false);

							// The inner view is found by the sub-item's row and column within its
							// own grid.
							final ScreenItemView itemToScrollTo = (ScreenItemView) folderView.getFolderScreen().getGridLayout().getItemViewAt(subItem.getY(folderGrid), subItem.getX(folderGrid));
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
                                            dragLayer.postOnAnimation(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    // Scrolls so the item's bottom edge sits at
                                                    // mid-height. For example, y 900, height 200 and a
                                                    // 1000 px scroll view give 1100 − 500 = 600.
                                                    activity.getFolderFragment().getScrollView().scrollTo(0, (int) (itemToScrollTo.getY() + itemToScrollTo.getHeight()) - (activity.getFolderFragment().getScrollView().getHeight() / 2));
                                                }
                                            });
                                        }
                                    });
                                }
                            });

                            pulseItem(itemToScrollTo);
                            return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Lets only the first changed layout call layoutScreens; setVisibility(GONE) resets it.
	 */
	private boolean laidOut;

	public void layoutScreens()
	{
		// Fix the layout of the labels card
		LayoutParams divParams = (LayoutParams) suggestionsDivider.getLayoutParams();
		divParams.leftMargin = appContainer.dpToPx(5);
		divParams.rightMargin = appContainer.dpToPx(5);
		suggestionsDivider.requestLayout();
    
		// Fix the height of the labels card
		int containerHeight = dragLayer.getHeight() - dragLayer.getPaddingTop() - dragLayer.getPaddingBottom();
		containerHeight -= (int) getResources().getDimension(R.dimen.actionbar_title_height);
        containerHeight -= (int) getResources().getDimension(R.dimen.appdrawer_paginated_pageindicator_size);

		// Despite the name, this holds the portrait or landscape column count, which divides the
		// available height.
		int drawerRowCount = appContainer.isPortrait() ? drawerData.getPortraitColumns() : drawerData.getLandscapeColumns();

		// For example, a 2000 px drag layer minus 168 title and 60 indicator gives 1772 px; with 4
		// columns the suggestions strip is 443 px high.
		LayoutParams appSuggestionParams = new LayoutParams(LayoutParams.MATCH_PARENT, containerHeight / drawerRowCount);
		
		appDrawer.getFragmentScreenSuggestions().setLayoutParams(appSuggestionParams);

		// Fix the layout of all the screens
		int screenCount = viewPager.getScreenCount();
		
		for (int i = 0; i < screenCount; i++)
		{
			FragmentScreen screen = viewPager.getScreen(i);

			// Margin = configured padding − the screen's own padding, so the total inset equals
			// the configured padding. For example, 32 − 12 = 20. With cards disabled, the screen
			// padding is 0 and the margin is the full padding.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) screen.getLayoutParams();
			
			if (appContainer.isPortrait())
			{
				params.leftMargin = settings.getPortraitPaddingLeft() - screen.getPaddingLeft();
				params.topMargin = settings.getPortraitPaddingTop() - screen.getPaddingTop();
				params.rightMargin = settings.getPortraitPaddingRight() - screen.getPaddingRight();
				params.bottomMargin = settings.getPortraitPaddingBottom() - screen.getPaddingBottom();
			}
			else
			{
				params.leftMargin = settings.getLandscapePaddingLeft() - screen.getPaddingLeft();
				params.topMargin = settings.getLandscapePaddingTop() - screen.getPaddingTop();
				params.rightMargin = settings.getLandscapePaddingRight() - screen.getPaddingRight();
				params.bottomMargin = settings.getLandscapePaddingBottom() - screen.getPaddingBottom();
			}
		}

		viewPager.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Runs only on a layout whose bounds changed while laidOut is still false.
		if (changed && !laidOut)
		{
			laidOut = true;

			layoutScreens();
		}
	}

    /**
     * Re-enables interception on the home fragment and lets the parent intercept again. Returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        ((LauncherActivity) getContext()).getHomeFragment().setInterceptEnabled(true);
        getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }

	public void onAppDrawerChanged(boolean isOpen, boolean updateHostState)
	{
	}

    @Override
    public void citrus()
    {
    }

    @Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Extend the clipping area above and below the view
		int clipOffset = appContainer.dpToPx(200);
		canvas.clipRect(0, -clipOffset, getWidth(), getHeight() + clipOffset);

		super.dispatchDraw(canvas);
	}

	/**
	 * Keeps drawerData's current page and the indicator's scroll position in step with the pager.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		public void citrus()
		{
			
		}
		
		@Override
		public void onPageSelected(int page)
		{
			drawerData.setCurrentPage(page);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
            if (pageIndicator != null)
            {
                // A fractional position drives the indicator smoothly, for example page 1 scrolled
                // a quarter of the way gives 1.25.
                pageIndicator.setScrollPosition(position + positionOffset);
            }
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// ViewPager state 0 is idle. Any drag or settle closes an open folder and attaches the
			// indicator; idle detaches it.
			if (state != 0)
				activity.getFolderFragment().showFolder(null, true, true, true);

            if(state == 0)
            {
                if(pageIndicator != null) pageIndicator.onDetach();
            }
            else
            {
                if(pageIndicator != null) pageIndicator.onAttach();
            }
		}
	}

	/**
	 * @return the screen
	 */
	public int getCurrentScreen()
	{
		return viewPager.getCurrentScreen();
	}

	/**
	 * @param screen the screen to set
	 */
	public void setCurrentScreen(int screen)
	{
        // Sets both the pager and drawerData so the two stay in step.
        viewPager.setCurrentScreen(screen, true);
		drawerData.setCurrentPage(screen);
	}

	/**
	 * @return the pageCount
	 */
	public int getPageCount()
	{
		return viewPager.getChildCount();
	}

	/**
	 * @return the fragmentScreen
	 */
	@Override
	public FragmentScreen getFragmentScreen()
	{
		// The current screen index doubles as the child index in the pager.
		return (FragmentScreen) viewPager.getChildAt(viewPager.getCurrentScreen());
	}

	/**
	 * @return the viewPager
	 */
	public AppDrawerPaginatedViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * Multiplies each screen's background by the colour. Screens with no background, such as those
	 * after cards are disabled, are skipped.
	 */
	public void setCardColor(int color)
	{
		int childCount = viewPager.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			Drawable background = viewPager.getChildAt(i).getBackground();
			if (background != null)
				background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Enabled gives each screen its own LayeredDrawable card. Disabled clears the background and
	 * padding. layoutScreens then recomputes the margins against the new padding.
	 */
	public void setCardEnabled(boolean enabled)
	{
		int childCount = viewPager.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			FragmentScreen screen = (FragmentScreen) viewPager.getChildAt(i);
			if (enabled)
			{
				screen.setBackground(new LayeredDrawable(activity.getResources().getDrawable(R.drawable.bkg_card_app_drawer_scrolling), null));
			}
			else
			{
				screen.setBackgroundResource(0);
				screen.setPadding(0, 0, 0, 0);
			}
		}

		layoutScreens();
	}

    /**
     * Rewrites items in place in reading order, page by page: first the enabled grid cells, then
     * the leftovers from a copy made before any overwrite, in their original order. For example,
     * [A, B, C] with row 0 holding C and A and row 1 holding a disabled B becomes [C, A, B].
     */
    public void setDataItemsToVisualOrder(GridItem[] items)
    {
        LinkedList<GridItem> remainingItems = new LinkedList<>(Arrays.asList(items));
        SpanGrid[] screens = drawerData.getGrids();

        int index = 0;

        // iterate through each screen to build the occupancy grid and extract left to right, top to bottom position data
        for (int pageIndex = 0; pageIndex < screens.length; pageIndex++)
        {
            // Occupancy is rebuilt before getItemAt reads cells on this page.
            screens[pageIndex].rebuildOccupancy(true);
            int rows = screens[pageIndex].getRowCount();
            int columns = screens[pageIndex].getColumnCount();

            for (int row = 0; row < rows; row++)
            {
                // Once every slot is filled, the remaining cells are passed over without being
                // read.
                if(index >= items.length)
                    continue;

                for (int column = 0; column < columns; column++)
                {
                    if(index >= items.length)
                        continue;

                    GridItem item = screens[pageIndex].getItemAt(row, column);
                    if(item == null)
                        continue;

                    if(!item.isEnabled())
                        continue;

                    remainingItems.remove(item);
                    items[index++] = item;

                    // The inner grid of a type-1 item is reordered the same way, in place in its
                    // own items array: enabled cells first, then its leftovers.
                    if (item.getInfo().getType() == 1)
                    {
                        SpanGrid folder = ((com.pritavan.app.launcherpp.freemium.data.GridItem) item.getInfo()).getPosition();
                        folder.rebuildOccupancy(true);

                        GridItem[] innerItems = folder.getItems();
                        LinkedList<GridItem> folderRemainingItems = new LinkedList<>(Arrays.asList(innerItems));
                        int folderIndex = 0;
                        int folderRows = folder.getRowCount();
                        int folderColumns = folder.getColumnCount();

                        for (int folderRow = 0; folderRow < folderRows; folderRow++)
                        {
                            for (int folderColumn = 0; folderColumn < folderColumns; folderColumn++)
                            {
                                GridItem folderItem = folder.getItemAt(folderRow, folderColumn);
                                if(folderItem == null)
                                    continue;

                                if(!folderItem.isEnabled())
                                    continue;

                                folderRemainingItems.remove(folderItem);
                                innerItems[folderIndex++] = folderItem;
                            }
                        }

                        for(GridItem folderItem : folderRemainingItems)
                            innerItems[folderIndex++] = folderItem;
                    }
                }
            }
        }

        for(GridItem folderItem : remainingItems)
            items[index++] = folderItem;
    }

    /**
     * Always returns 0, so this content gives the action panel no shadow.
     */
    public float getActionPanelShadowStrength() {
        return 0;
    }

}
