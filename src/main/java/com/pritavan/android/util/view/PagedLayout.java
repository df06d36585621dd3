/*
 * Arranges FragmentScreen children as a horizontal row of pages, with two optional side views, and
 * moves between them by dragging, flinging or direct calls. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into shouldStartDrag, which decides when a drag begins.
 * During a drag each move calls setScrollX. On release the velocity goes to PageScroller.onFling,
 * whose Scroller computeScroll steps each frame until it rests on (leadingOffset + currentPage) *
 * pageWidth. setScrollX is the shared hub: it records currentScroll, handles wrap-around, fades
 * edge shades, reports to the ViewPager listener and drives the PageTransformer, while setZoomMode
 * switches the transitioning state that most of these steps test.
 */
package com.pritavan.android.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pritavan.android.util.drawable.LayeredDrawable;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.settings.BaseSettingsDialog;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Pages must sit at child indices 0 to getScreenCount() - 1, with any side views from
 * setAddButtons after them, because getScreen reads children by page index directly.
 */
public class PagedLayout
    extends FrameLayout {
  
  /**
   * Minimum fling speed in dp per second; init scales it by density, so at density 2 a release
   * needs 800 px/s to count as a fling.
   */
  private static final int FLING_VELOCITY_DP = 400;
  /**
   * Like EDGE_ZONE_DP, converted in init as densityDpi * dp / 160, so at 320 dpi this is 4 px and
   * the edge zone is 40 px.
   */
  private static final int MIN_MOVE_DP = 2;
  private static final int EDGE_ZONE_DP = 20;
  
  /**
   * Values for shadeMode, set through setPageScrollShade; getShadeResource turns them into left or
   * right edge drawables, and NONE turns off the shade branch of setScrollX.
   */
  private static final int PAGE_TRANSITION_SHADE_MODE_NONE = 0;
  private static final int PAGE_TRANSITION_SHADE_MODE_GRADIENT = 1;
  private static final int PAGE_TRANSITION_SHADE_MODE_SHADOW = 2;
  
  /**
   * The only scrollMode value the code tests; with any other value, drags stretch elastically at
   * both ends instead of wrapping.
   */
  private static final int PAGE_TRANSITION_SCROLL_MODE_WRAP = 1;
  
  /**
   * Starting page size in pixels until setPageSize runs; pageWidth is a divisor in drawing and
   * scroll reporting, which all check it is above zero first.
   */
  private static final int STANDARD_PAGE_WIDTH = 100;
  
  private static final int STANDARD_PAGE_HEIGHT = 100;
  
  // scroll states reported to the page listener
  private static final int SCROLL_STATE_IDLE = 0;
  /**
   * Same values as the ViewPager constants of the same names, so a ViewPager.OnPageChangeListener
   * can read them unchanged.
   */
  private static final int SCROLL_STATE_DRAGGING = 1;
  private static final int SCROLL_STATE_SETTLING = 2;
  
  /**
   * Pixels added to the left and right thirds of the view when ACTION_DOWN tests canScrollLeft and
   * canScrollRight.
   */
  private int edgeZone;
  
  /**
   * Resource id of the edge shade setScrollX last installed, so the drawable is built once per
   * edge rather than on every scroll step; computeScroll resets it to 0 so the next over-scroll
   * installs a new one.
   */
  private int lastShadeRes;
  private boolean dimAdjacent;
  /**
   * Zoom animator started by setZoomMode; any running one is cancelled before a new one replaces
   * it.
   */
  private ValueAnimator pageAnimator;
  /**
   * Milliseconds used by animated setCurrentScreen calls and by the neighbour dimming animator; 0
   * until setAnimationDuration is called.
   */
  private int animationDuration;
  private int scrollMode;
  private PageTransformer pageTransformer;
  /**
   * Side views added by setAddButtons; they are laid out beside the first and last page and drawn
   * after the pages.
   */
  private View leftAppendix;
  private View rightAppendix;
  /**
   * Number of side views among the children; getScreenCount subtracts it, so it must stay equal to
   * the side views actually added.
   */
  private int appendixCount;
  /**
   * Zoom progress from 0 to 1; each new zoom animator starts from it, so reversing a zoom partway
   * continues from the visible state.
   */
  private float animationFraction;
  /**
   * Read by dispatchDraw while transitioning to pick which three pages to draw; setZoomMode sets
   * it.
   */
  private float pageRatio = 1f;
  /**
   * Scroll value when the current drag began; a drag move computes baseScroll minus the finger
   * travel since touchStartX.
   */
  private int baseScroll;
  private int touchStartX;
  private int touchStartY;
  /**
   * Last value handed to setScrollX, before any wrap reduction, so in wrap mode it can lie outside
   * the page range.
   */
  private int currentScroll;
  private PageScroller scroller;
  private boolean dragging;
  /**
   * Number of page slots before page 0 in scroll coordinates; page p rests at scroll
   * (leadingOffset + p) * pageWidth. addScreen and removeScreen shift it so the visible page keeps
   * the same scroll value, so it can go negative.
   */
  protected int leadingOffset;
  /**
   * Target page index. With wrapping, onFling can push it to -1 or screenCount, so readers go
   * through getCurrentScreen or getScreen, which reduce it modulo the count.
   */
  private int currentPage;
  protected int pageWidth = STANDARD_PAGE_WIDTH;
  protected int pageHeight = STANDARD_PAGE_HEIGHT;
  /**
   * True while page 0 is laid out after the last page for wrap scrolling. onLayout and
   * setZoomMode honour it.
   */
  private boolean wrapped;
  private VelocityTracker velocityTracker;
  /**
   * Density-scaled from FLING_VELOCITY_DP in init; compared with VelocityTracker output in pixels
   * per second.
   */
  private int flingVelocity;
  private int minMoveDistance;
  /**
   * Set by animateTo and onFling, cleared by computeScroll once the Scroller has finished; while
   * it is true, computeScroll steps the scroll every frame.
   */
  private boolean scrolling;
  private int shadeMode;
  /**
   * Page index seen by the previous transformer pass in setScrollX, used to reset pages that have
   * moved out of the neighbour range.
   */
  private int lastScrollPage;
  /**
   * Drawable resource that applyBackground puts on every page during zoom; 0 makes applyBackground
   * do nothing.
   */
  private int screenBackgroundRes;
  /**
   * Like touchY, the latest touch point, kept so a finished zoom animation can restart a drag from
   * where the finger is.
   */
  private int touchX;
  private int touchY;
  /**
   * True between ACTION_DOWN and ACTION_UP; computeScroll keeps hardware layers while it is set,
   * and zoom animators use it to rebase a drag.
   */
  private boolean touchDown;
  /**
   * Paging touch slop from ViewConfiguration; horizontal travel must exceed it before ACTION_MOVE
   * starts a drag.
   */
  private int touchSlop;
  /**
   * True while zoom mode is on. It turns off wrapping and edge shades, makes dispatchDraw draw
   * three pages and keeps transformer offsets from being recomputed in setScrollX.
   */
  protected boolean transitioning;
  /**
   * True while a zoom animator runs; interception then takes every event, and onTouchEvent passes
   * them to the superclass without dragging.
   */
  private boolean animating;
  /**
   * Fraction of finger travel applied past either end; until setPageScrollElasticity is called it
   * is 0, so drags stop exactly at the edge.
   */
  private float elasticity;
  
  private ViewPager.OnPageChangeListener pageListener;
  
  /**
   * Owns the Scroller used for flings and programmatic page moves. Its interpolator switches
   * between a quintic ease-out and the shared decelerate curve, depending on
   * useDefaultInterpolator, which animateTo sets before each start.
   */
  class PageScroller {
    
    boolean useDefaultInterpolator;
    
    Scroller flingScroller;
    
    public PageScroller() {
      // The interpolator reads useDefaultInterpolator on every frame, so the flag set in animateTo
      // takes effect for the scroll started right after.
      this.flingScroller = new Scroller(getContext(), new Interpolator() {
        
        public void citrus() {}
        
        @Override
        public float getInterpolation(float input) {
          if (useDefaultInterpolator) {
            return DefaultStyles.DECELERATE_INTERPOLATOR.getInterpolation(input);
          } else {
            // Quintic ease-out: with t = input - 1 it returns t^5 + 1, so input 0.5 gives 1 -
            // 0.03125 = 0.96875 and most of the distance is covered early.
            input -= 1;
            return input * (input * input * input * input) + 1;
          }
        }
      });
    }
    
    /**
     * Signed pixels the Scroller still has to travel; shouldStartDrag uses its magnitude to tell
     * whether a scroll is still visibly moving.
     */
    float getRemaining() {
      return this.flingScroller.getFinalX() - this.flingScroller.getCurrX();
    }
    
    /**
     * Returns 0 at t = 0.5, negative values below it and positive values above; animateTo uses it
     * to vary the effective snap distance with the size of the move.
     */
    float sineEase(float t) {
      return (float) Math.sin((float) ((t - 0.5f) * 0.4712389167638204));
    }
    
    /**
     * Picks the next, previous or same page from the release velocity or the drag distance, then
     * animates to that page's rest position. For example, with pageWidth 1000, a 600 px drag
     * toward the next page (currentScroll - baseScroll = 600 > 500) advances one page even at zero
     * velocity.
     */
    void onFling(int velocityX) {
      PagedLayout.this.scrolling = true;
      
      if (PagedLayout.this.getScreenCount() > 1) {
        // The forward test runs first: a negative velocity is a finger moving left, which brings
        // in the following page.
        if ((velocityX < -PagedLayout.this.flingVelocity || PagedLayout.this.currentScroll - PagedLayout.this.baseScroll > PagedLayout.this.pageWidth / 2)) {
          ++PagedLayout.this.currentPage;
          
          // If wrapping disabled
          if ((PagedLayout.this.scrollMode != PAGE_TRANSITION_SCROLL_MODE_WRAP || PagedLayout.this.transitioning)) {
            if (PagedLayout.this.currentPage > PagedLayout.this.getScreenCount() - 1) {
              --PagedLayout.this.currentPage;
            }
          }
        } else if (velocityX > PagedLayout.this.flingVelocity || PagedLayout.this.baseScroll - PagedLayout.this.currentScroll > PagedLayout.this.pageWidth / 2) {
          --PagedLayout.this.currentPage;
          
          // If wrapping disabled
          if ((PagedLayout.this.scrollMode != PAGE_TRANSITION_SCROLL_MODE_WRAP || PagedLayout.this.transitioning)) {
            if (PagedLayout.this.currentPage < 0) {
              PagedLayout.this.currentPage = 0;
            }
          }
        }
      }
      
      // With wrapping this can lie one slot past either end, such as (leadingOffset + screenCount)
      // * pageWidth, and setScrollX folds it back on each frame.
      int finalPosition = (PagedLayout.this.leadingOffset + PagedLayout.this.currentPage) * PagedLayout.this.pageWidth;
      
      if (finalPosition != PagedLayout.this.currentScroll) {
        // The sign flip has no effect on timing, because animateTo uses only the magnitude of a
        // fling velocity.
        this.animateTo(finalPosition, 0, -velocityX, true);
        
        PagedLayout.this.invalidate();
        
        if (pageListener != null) {
          pageListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
        }
      } else {
        if (pageListener != null) {
          pageListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
      }
    }
    
    /**
     * Starts a horizontal Scroller run from currentScroll to x. With fling true the duration comes
     * from velocity and distance; with fling false the velocity argument is itself the duration in
     * milliseconds, and the decelerate curve is used.
     */
    void animateTo(int x, int y, int velocity, boolean fling) {
      PagedLayout.this.scrolling = true;
      
      int sx = PagedLayout.this.currentScroll;
      int dx = x - sx;
      int dy = y;
      
      // scrolling has already been set, so computeScroll still runs its settle steps even though
      // no scroll starts here.
      if (dx == 0) {
        return;
      }
      
      PagedLayout.this.setHardwareLayer(true);
      
      int halfScreenSize = PagedLayout.this.pageWidth / 2;
      // Moves of a page or more count as one page. For dx 500 with pageWidth 1000 the ease input
      // is 0.5, which yields 0, so distance is exactly the half width, 500.
      float distanceInfluenceForSnapDuration = sineEase(Math.min(1f, (1f * Math.abs(dx)) / PagedLayout.this.pageWidth));
      float distance = halfScreenSize + halfScreenSize * distanceInfluenceForSnapDuration;
      
      // without fling the velocity argument is the duration itself
      int duration = velocity;
      
      if (fling) {
        this.useDefaultInterpolator = false;
        // The speed is cut by 1.2 and the time to cover distance is multiplied by 4. For example,
        // a 6000 px/s release gives 5000, and 500 px at 5000 px/s is 0.1 s, which gives 4 * 100 =
        // 400 ms.
        velocity = Math.abs((int) (velocity / 1.2f));
        if (velocity > 0) {
          duration = 4 * Math.round((Math.abs(distance / velocity)) * 1000);
        } else {
          // Without speed, time scales with pages crossed: one page gives (1 + 1) * 300 * 1.2 =
          // 720 ms, which the cap below keeps.
          final float pageDelta = (float) Math.abs(dx) / PagedLayout.this.pageWidth;
          duration = (int) ((pageDelta + 1) * 300 * 1.2f);
        }
        duration = Math.min(duration, 720);
      } else {
        this.useDefaultInterpolator = true;
      }
      
      this.flingScroller.startScroll(sx, 0, dx, dy, duration);
    }
    
    boolean isScrolling() {
      return !this.flingScroller.isFinished();
    }
    
    /**
     * abortAnimation moves the Scroller's position to its final value, but the view's scroll
     * changes only on the next setScrollX.
     */
    void stop() {
      if (!this.flingScroller.isFinished()) {
        this.flingScroller.abortAnimation();
      }
    }
    
    public void citrus() {}
    
  }
  
  /**
   * Maps shadeMode and direction to an edge shade drawable; NONE and any unknown mode return 0.
   */
  private int getShadeResource(boolean toLeft) {
    int shadeRes = 0;
    switch (shadeMode) {
      case PAGE_TRANSITION_SHADE_MODE_NONE: {
        break;
      }
      case PAGE_TRANSITION_SHADE_MODE_GRADIENT: {
        shadeRes = toLeft ? R.drawable.shade_gradient_left : R.drawable.shade_gradient_right;
        break;
      }
      case PAGE_TRANSITION_SHADE_MODE_SHADOW: {
        shadeRes = toLeft ? R.drawable.shade_shadow_left : R.drawable.shade_shadow_right;
        break;
      }
    }
    return shadeRes;
  }
  
  public PagedLayout(Context context) {
    super(context);
    
    init(context);
  }
  
  public PagedLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    init(context);
  }
  
  public PagedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    
    init(context);
  }
  
  private void init(Context context) {
    scroller = new PageScroller();
    // The paging slop is the one the platform gives for horizontal paging gestures, scaled for the
    // device.
    touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    flingVelocity = (int) (FLING_VELOCITY_DP * displayMetrics.density);
    minMoveDistance = Math.round(displayMetrics.densityDpi * MIN_MOVE_DP / 160.0f);
    edgeZone = Math.round(displayMetrics.densityDpi * EDGE_ZONE_DP / 160.0f);
  }
  
  @SuppressWarnings("deprecation")
  private boolean shouldStartDrag(MotionEvent ev) {
    final int action = MotionEventCompat.getActionMasked(ev);
    
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        // A scroll counts as still moving only with more than minMoveDistance left, such as 4 px
        // at 320 dpi; smaller remainders let the touch through to the pages.
        final boolean stillScrolling = scroller.isScrolling() && Math.abs(scroller.getRemaining()) > minMoveDistance;
        
        dragging = false;
        touchStartX = (int) (ev.getX() + 0.5f);
        touchStartY = (int) (ev.getY() + 0.5f);
        // The start point and base are recorded even when no drag begins, so a later ACTION_MOVE
        // measures its travel from this touch.
        baseScroll = currentScroll;
        
        // touches in an edge zone that a subclass scrolls itself are not taken over
        final boolean inEdgeZone = touchStartX < getWidth() / 3 + edgeZone && canScrollLeft()
            || touchStartX > getWidth() * 2 / 3 - edgeZone && canScrollRight();
        
        // Leaving here keeps dragging false; the same gesture can still turn into a drag on a
        // later ACTION_MOVE.
        if (!stillScrolling || inEdgeZone) {
          break;
        }
        
        requestDisallowInterceptTouchEvent(true);
        
        velocityTracker = VelocityTracker.obtain();
        // computeScroll skips its final snap while dragging is true, so the page stays where the
        // last frame put it and the drag continues from currentScroll.
        scroller.stop();
        setHardwareLayer(true);
        
        dragging = true;
        touchStartX = (int) (ev.getX() + 0.5f);
        touchStartY = (int) (ev.getY() + 0.5f);
        baseScroll = currentScroll;
        
        if (pageListener != null) {
          pageListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
        
        return true;
      }
      case MotionEvent.ACTION_MOVE: {
        if (!dragging) {
          final int x = (int) (ev.getX() + 0.5f);
          final int y = (int) (ev.getY() + 0.5f);
          final int xDiff = Math.abs(x - touchStartX);
          final int yDiff = Math.abs(y - touchStartY);
          
          // Horizontal travel must pass the slop and exceed half the vertical travel: with slop
          // 16, a move of 20 across and 30 down starts a drag (20 > 15), while 20 across and 50
          // down does not.
          if (xDiff > touchSlop && xDiff > yDiff * .5f) {
            if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            
            scroller.stop();
            // Cancelling the pending long press keeps a page child from treating the start of a
            // swipe as a long press.
            cancelLongPress();
            
            requestDisallowInterceptTouchEvent(true);
            setHardwareLayer(true);
            
            dragging = true;
            // Rebasing at the current point keeps the page from jumping by the slop distance on
            // the first drag move.
            touchStartX = (int) (ev.getX() + 0.5f);
            touchStartY = (int) (ev.getY() + 0.5f);
            baseScroll = currentScroll;
            if (pageListener != null) {
              pageListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
            }
            
            return true;
          }
        }
        
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        // Clears dragging and jumps straight to currentPage's rest position without animation,
        // then reports that page as selected and the state as idle.
        requestDisallowInterceptTouchEvent(false);
        touchDown = false;
        
        dragging = false;
        setScrollX((leadingOffset + currentPage) * pageWidth);
        
        setHardwareLayer(false);
        
        if (pageListener != null) pageListener.onPageSelected(getCurrentScreen());
        if (pageListener != null) pageListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        
        break;
      }
    }
    
    return false;
  }
  
  /**
   * With true, it gives hardware layers to the current page and two pages on each side, reached
   * through getScreen's modulo wrap, and turns layers off for every other page. With false, it
   * turns them off for all pages. The set collapses repeats when there are fewer than five pages,
   * and removing each handled page keeps the final loop from turning its layer back off.
   */
  private void setHardwareLayer(boolean value) {
    int screenCount = getScreenCount();
    
    if (value) {
      HashSet<FragmentScreen> set = new HashSet<FragmentScreen>(screenCount);
      for (int i = 0; i < screenCount; ++i) {
        set.add(getScreen(i));
      }
      
      // the current page and two pages on each side get a hardware layer
      int currentPage = getCurrentScreen();
      final FragmentScreen first = getScreen(currentPage - 2);
      final FragmentScreen second = getScreen(currentPage - 1);
      final FragmentScreen third = getScreen(currentPage);
      final FragmentScreen fourth = getScreen(currentPage + 1);
      final FragmentScreen fifth = getScreen(currentPage + 2);
      
      if (set.contains(first)) {
        first.getGridLayout().setHardwareLayer(true, this);
        set.remove(first);
      }
      
      if (set.contains(second)) {
        second.getGridLayout().setHardwareLayer(true, this);
        set.remove(second);
      }
      
      if (set.contains(third)) {
        third.getGridLayout().setHardwareLayer(true, this);
        set.remove(third);
      }
      
      if (set.contains(fourth)) {
        fourth.getGridLayout().setHardwareLayer(true, this);
        set.remove(fourth);
      }
      
      if (set.contains(fifth)) {
        fifth.getGridLayout().setHardwareLayer(true, this);
        set.remove(fifth);
      }
      
      Iterator<FragmentScreen> iterator = set.iterator();
      while (iterator.hasNext()) {
        iterator.next().getGridLayout().setHardwareLayer(false, this);
      }
    } else {
      for (int i = 0; i < screenCount; ++i) {
        getScreen(i).getGridLayout().setHardwareLayer(false, this);
      }
    }
  }
  
  public int indexOfScreen(FragmentScreen screen) {
    return indexOfChild(screen);
  }
  
  /**
   * Like canScrollRight, a subclass hook that makes ACTION_DOWN in that edge zone skip taking over
   * a moving scroll; here it always answers no.
   */
  protected boolean canScrollLeft() {
    return false;
  }
  
  protected boolean canScrollRight() {
    return false;
  }
  
  public void citrus() {}
  
  /**
   * Reduces index modulo the page count into 0 to count - 1, so with 5 pages, -1 maps to 4 and 7
   * maps to 2, which lets callers ask for neighbours across the ends. It returns null when that
   * child is not a FragmentScreen.
   */
  public FragmentScreen getScreen(int index) {
    int screenCount = getScreenCount();
    
    index %= screenCount;
    if (index < 0) index = screenCount + index;
    
    final View v = getChildAt(index);
    if (v instanceof FragmentScreen) return (FragmentScreen) v;
    
    return null;
  }
  
  /**
   * After storing the size, it re-scrolls to the current page at the new width, so page 2 with
   * width 800 ends at (leadingOffset + 2) * 800.
   */
  public void setPageSize(int width, int height) {
    pageWidth = width;
    pageHeight = height;
    forceLayout();
    requestLayout();
    setCurrentScreen(getCurrentScreen() % getScreenCount(), false);
  }
  
  /**
   * First snaps the view to the reduced old page position, then stores the new page and either
   * animates there or jumps. For example, with 4 pages, an old currentPage of 5 is reduced to 1
   * before the snap, and index 6 becomes page 2.
   */
  public void setCurrentScreen(int index, boolean animate) {
    final int previousPage = currentPage;
    
    if (currentPage != index && pageListener != null) {
      pageListener.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
    }
    
    int screenCount = getScreenCount();
    if (screenCount > 0) {
      currentPage %= screenCount;
    }
    if (currentPage < 0) {
      currentPage += screenCount;
    }
    if (screenCount > 0 && pageWidth > 0) {
      setScrollX((leadingOffset + currentPage) * pageWidth);
    }
    if (screenCount > 0) {
      currentPage = index % screenCount;
    }
    
    if (animate) {
      // fling false makes animationDuration the duration and selects the decelerate curve.
      scroller.animateTo((leadingOffset + currentPage) * pageWidth, 0, animationDuration, false);
    } else {
      setScrollX((leadingOffset + currentPage) * pageWidth);
    }
    invalidate();
    
    final int newPage = currentPage;
    
    // while transitioning with dimmed neighbours, move the highlight to the new page
    if (transitioning && dimAdjacent) {
      // The value falls from 1 to 0, so the previous page's background alpha rises from 50 to 255
      // while the new page's falls from 255 to 50.
      ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
      animator.setInterpolator(DefaultStyles.PAGE_SWITCH_INTERPOLATOR);
      animator.setDuration(animationDuration);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        
        public void citrus() {}
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float fraction = (Float) animation.getAnimatedValue();
          
          if (getScreen(previousPage).getBackground() != null) {
            getScreen(previousPage).getBackground().setAlpha(255 - (int) (fraction * 205f));
          }
          
          if (getScreen(newPage) != null) {
            getScreen(newPage).getBackground().setAlpha((int) (fraction * 205f) + 50);
          }
        }
      });
      animator.start();
    }
  }
  
  /**
   * Both views are appended after all pages, and appendixCount 2 keeps them out of getScreenCount;
   * later addScreen calls insert pages before them.
   */
  public void setAddButtons(View left, View right) {
    leftAppendix = left;
    rightAppendix = right;
    addView(left);
    addView(right);
    appendixCount = 2;
  }
  
  @Override
  public void computeScroll() {
    if (scrolling) {
      if (scroller.flingScroller.isFinished()) {
        scrolling = false;
        
        // The first test is always true after the line above; the dragging test keeps a drag that
        // caught this scroll from being snapped away.
        if (!scrolling && !dragging) {
          setScrollX((leadingOffset + currentPage) * pageWidth);
        }
        
        // remove the edge shades once the scroll has settled
        if (!transitioning && scrollMode != PAGE_TRANSITION_SCROLL_MODE_WRAP) {
          FragmentScreen first = getScreen(0);
          Drawable drawable = first.getBackground();
          if (drawable instanceof LayeredDrawable) {
            ((LayeredDrawable) drawable).setSecond(null);
          } else {
            first.setBackground(null);
          }
          
          FragmentScreen last = getScreen(getScreenCount() - 1);
          drawable = last.getBackground();
          if (drawable instanceof LayeredDrawable) {
            ((LayeredDrawable) drawable).setSecond(null);
          } else {
            last.setBackground(null);
          }
          
          lastShadeRes = 0;
        }
        
        if (pageListener != null) pageListener.onPageSelected(getCurrentScreen());
        
        if (pageListener != null && !dragging) {
          pageListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
        
        // Layers stay on while a finger is down because that touch may still start a drag.
        if (!touchDown) setHardwareLayer(false);
      } else {
        // computeScrollOffset must run before getCurrX, or the same position would be read again.
        scroller.flingScroller.computeScrollOffset();
        setScrollX(scroller.flingScroller.getCurrX());
        postInvalidateOnAnimation();
      }
    }
  }
  
  /**
   * Insets applied to every edge shade and zoom background drawable; none here, and a subclass can
   * override them.
   */
  protected Rect getBackgroundDrawableInsets() {
    return new Rect(0, 0, 0, 0);
  }
  
  @Override
  public void dispatchDraw(Canvas canvas) {
    if (pageWidth <= 0) return;
    
    final int scrollX = getScrollX() - leadingOffset * pageWidth;
    final float scrollOffset = scrollX / pageWidth;
    final float scrollPosition = (scrollX - scrollOffset * pageWidth) / pageWidth + scrollOffset;
    
    final long drawingTime = getDrawingTime();
    final int count = getScreenCount();
    
    int screen;
    int screen2;
    int screen3;
    
    if (transitioning) {
      // The ratio term reduces to pageRatio, so a ratio of 0.5 at position 2.0 gives floor(2.5) -
      // 1 = 1 and draws pages 1, 2 and 3.
      screen = (int) Math.floor(scrollPosition + (pageWidth * pageRatio) / pageWidth) - 1;
      screen2 = screen + 1;
      screen3 = screen2 + 1;
    } else {
      screen = (int) Math.floor(scrollPosition);
      screen2 = screen + 1;
      // With a scroll mode other than wrap, Integer.MIN_VALUE fails the range check below, so only
      // two pages are drawn.
      screen3 = Integer.MIN_VALUE;
    }
    
    if (scrollMode == PAGE_TRANSITION_SCROLL_MODE_WRAP) {
      // Wrapping maps each index into the page range, so with 4 pages at position 3.4 the pair is
      // page 3 and page 0.
      screen %= count;
      if (screen < 0) screen = count + screen;
    }
    
    if (scrollMode == PAGE_TRANSITION_SCROLL_MODE_WRAP) {
      screen2 %= count;
      if (screen2 < 0) screen2 = count + screen2;
    }
    
    if (scrollMode == PAGE_TRANSITION_SCROLL_MODE_WRAP) {
      screen3 %= count;
      if (screen3 < 0) screen3 = count + screen3;
    }
    
    if (screen >= 0 && screen < count) {
      final FragmentScreen screenView = getScreen(screen);
      if (screenView.getVisibility() == View.VISIBLE) {
        drawChild(canvas, screenView, drawingTime);
      }
    }
    
    if (screen2 >= 0 && screen2 < count) {
      final FragmentScreen screenView = getScreen(screen2);
      if (screenView.getVisibility() == View.VISIBLE) {
        drawChild(canvas, screenView, drawingTime);
      }
    }
    
    if (screen3 >= 0 && screen3 < count) {
      final FragmentScreen screenView = getScreen(screen3);
      if (screenView.getVisibility() == View.VISIBLE) {
        drawChild(canvas, screenView, drawingTime);
      }
    }
    
    // draw left appendix
    if (leftAppendix != null && leftAppendix.getVisibility() == View.VISIBLE) {
      drawChild(canvas, leftAppendix, drawingTime);
    }
    
    // draw right appendix
    if (rightAppendix != null && rightAppendix.getVisibility() == View.VISIBLE) {
      drawChild(canvas, rightAppendix, drawingTime);
    }
  }
  
  public int getCurrentScreen() {
    // Reduces currentPage into the page range, so with 4 pages -1 gives 3 and 5 gives 1; with no
    // pages it returns 0.
    int count = getScreenCount();
    int index = 0;
    if (count > 0) {
      index = currentPage % count;
      if (index < 0) {
        index = count + index;
      }
    }
    return index;
  }
  
  public int getPageHeight() {
    return pageHeight;
  }
  
  public int getPageWidth() {
    return pageWidth;
  }
  
  public int getScreenCount() {
    // Counts every child except the side views added by setAddButtons.
    return getChildCount() - appendixCount;
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    touchX = (int) (ev.getX() + 0.5f);
    touchY = (int) (ev.getY() + 0.5f);
    
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        touchDown = true;
        break;
      case MotionEvent.ACTION_UP:
        requestDisallowInterceptTouchEvent(false);
        touchDown = false;
        break;
    }
    
    return animating | shouldStartDrag(ev);
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Page i is placed at pageLeft + i * pageWidth, and pageLeft centres one page in the view and
    // then shifts by leadingOffset slots. For example, with width 3240 and pageWidth 1080,
    // pageLeft is 1080 at leadingOffset 0 and 0 at -1. Every page spans 0 to pageHeight
    // vertically.
    final int pageHeight = this.pageHeight;
    final int width = right - left;
    final int pageLeft = (width - pageWidth) / 2 + pageWidth * leadingOffset;
    final int pageRight = pageLeft + pageWidth;
    final int pagesCount = getScreenCount();
    
    // layout first page
    FragmentScreen view = getScreen(0);
    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
    int childLeft = pageLeft;
    int childTop = 0;
    int childRight = pageRight;
    int childBottom = childTop + pageHeight;
    
    // Keeps page 0 in its slot after the last page while wrapped, so a relayout does not undo the
    // move that setScrollX made.
    if (wrapped) {
      view.layout(childLeft + pagesCount * pageWidth + lp.leftMargin,
          childTop + lp.topMargin, childRight + pagesCount * pageWidth - lp.rightMargin,
          childBottom - lp.bottomMargin);
    } else {
      view.layout(childLeft + lp.leftMargin,
          childTop + lp.topMargin, childRight - lp.rightMargin,
          childBottom - lp.bottomMargin);
    }
    
    // layout other pages, using the margins of the first page
    for (int i = 1; i < pagesCount; i++) {
      FragmentScreen page = getScreen(i);
      FrameLayout.LayoutParams pageLp = (FrameLayout.LayoutParams) view.getLayoutParams();
      childLeft = pageLeft + i * pageWidth;
      childTop = 0;
      childRight = childLeft + pageWidth;
      childBottom = childTop + pageHeight;
      page.layout(childLeft + pageLp.leftMargin,
          childTop + pageLp.topMargin, childRight - pageLp.rightMargin,
          childBottom - pageLp.bottomMargin);
    }
    
    // layout left appendix
    if (leftAppendix != null) {
      final int childWidth = leftAppendix.getMeasuredWidth();
      final int childHeight = leftAppendix.getMeasuredHeight();
      // The left view ends where page 0's box begins and is centred in pageHeight, so a 200 px
      // tall view in a 1600 px page has top 700.
      childLeft = pageLeft + lp.leftMargin - childWidth;
      childTop = (pageHeight - childHeight) / 2;
      leftAppendix.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }
    
    // layout right appendix
    if (rightAppendix != null) {
      final int childWidth = leftAppendix.getMeasuredWidth();
      final int childHeight = leftAppendix.getMeasuredHeight();
      view = getScreen(pagesCount - 1);
      lp = (FrameLayout.LayoutParams) view.getLayoutParams();
      // The right view starts at the right edge of the last page slot, less that page's right
      // margin, and uses the same vertical centring.
      childLeft = pageLeft + pagesCount * pageWidth - lp.rightMargin;
      childTop = (pageHeight - childHeight) / 2;
      rightAppendix.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    
    if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
      throw new RuntimeException("Can work with known size only ");
    }
    
    final int pageWidth = this.pageWidth;
    final int pageHeight = this.pageHeight;
    
    final int paddingLeft = getPaddingLeft();
    final int paddingTop = getPaddingTop();
    final int paddingRight = getPaddingRight();
    final int paddingBottom = getPaddingBottom();
    
    final int count = getScreenCount();
    
    for (int i = 0; i < count; i++) {
      final FragmentScreen view = getScreen(i);
      
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
      final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(pageWidth
          - paddingLeft - paddingRight - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
      final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight
          - paddingTop
          - paddingBottom
          - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
      view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    
    if (leftAppendix != null) {
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) leftAppendix.getLayoutParams();
      if (lp.width < 0 || lp.height < 0) {
        throw new IllegalArgumentException("Left appendix view must have fixed size");
      }
      final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
      final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
      leftAppendix.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    if (rightAppendix != null) {
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightAppendix.getLayoutParams();
      if (lp.width < 0 || lp.height < 0) {
        throw new IllegalArgumentException("Right appendix view must have fixed size");
      }
      final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
      final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
      rightAppendix.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    
    setMeasuredDimension((pageWidth * (1 + 2)), pageHeight);
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Realigns the scroll to the current page and resets both scroll fields, so the next drag or
    // fling measures from the correct base.
    super.onSizeChanged(w, h, oldw, oldh);
    
    setScrollX((leadingOffset + getCurrentScreen()) * pageWidth);
    baseScroll = currentScroll = (leadingOffset + getCurrentScreen()) * pageWidth;
  }
  
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    touchX = (int) (event.getX() + 0.5f);
    touchY = (int) (event.getY() + 0.5f);
    
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      touchDown = true;
    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      touchDown = false;
    }
    
    if (animating) {
      super.onTouchEvent(event);
      return true;
    }
    
    if (dragging || shouldStartDrag(event)) {
      final int action = MotionEventCompat.getActionMasked(event);
      
      switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE: {
          if (velocityTracker != null) {
            velocityTracker.addMovement(event);
            
            if (dragging) {
              final int screenCount = getScreenCount();
              
              // The finger moving left raises the scroll: with baseScroll 1080, a start at x 500
              // and a current x of 300, the scroll becomes 1280.
              int scrollX = baseScroll - ((int) (event.getX() + 0.5f) - touchStartX);
              
              // elastic over scroll at the edges unless the pages wrap around
              if (scrollMode != PAGE_TRANSITION_SCROLL_MODE_WRAP || transitioning || screenCount == 1) {
                // Only the part past the edge is scaled by elasticity: with pageWidth 1000,
                // leadingOffset 0 and elasticity 0.3, a raw -200 becomes -60, and with 3 pages a
                // raw 2300 becomes 2000 + 90 = 2090.
                if (scrollX < leadingOffset * pageWidth) {
                  // left edge over scroll
                  scrollX = leadingOffset * pageWidth + (int) ((scrollX - leadingOffset * pageWidth) * elasticity);
                } else if (scrollX > (leadingOffset + screenCount - 1) * pageWidth) {
                  // right edge over scroll
                  scrollX = (screenCount + leadingOffset - 1) * pageWidth + (int) ((scrollX - (screenCount + leadingOffset - 1) * pageWidth) * elasticity);
                }
              }
              
              setScrollX(scrollX);
            }
          }
          
          break;
        }
        
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          requestDisallowInterceptTouchEvent(false);
          int velocity = 0;
          
          if (velocityTracker != null) {
            velocityTracker.addMovement(event);
            // 1000 requests pixels per second, the same unit as flingVelocity.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = (int) velocityTracker.getXVelocity();
            // Recycled and cleared so the next drag obtains a new tracker.
            velocityTracker.recycle();
            velocityTracker = null;
          }
          
          dragging = false;
          
          scroller.onFling(velocity);
          // Set even when onFling found nothing to animate, so computeScroll still runs the settle
          // steps.
          scrolling = true;
          baseScroll = currentScroll;
          
          break;
        }
      }
    } else {
      super.onTouchEvent(event);
    }
    
    return true;
  }
  
  public void addScreen(FragmentScreen view, int index, boolean offset) {
    // Inserts a page; index -1 appends after the last page but before the side views. With offset
    // true, an insert at or before the current page shifts both indices so the scroll value stays
    // the same. For example, leadingOffset 0 and page 2 at width 1000 rest at 2000; inserting at 1
    // gives page 3 and offset -1, which is still 2000. Without offset the view jumps to the new
    // index.
    int screenCount = getScreenCount();
    
    if (index == -1) {
      index = screenCount;
    }
    
    int currentScreen = getCurrentScreen();
    if (offset) {
      if (index <= currentScreen) {
        // a page inserted before the current one keeps the current page in view
        currentPage = currentScreen + 1;
        --leadingOffset;
        
        baseScroll = (leadingOffset + currentPage) * pageWidth;
        currentScroll = baseScroll;
        
        // The superclass setter skips this class's wrap, shade, listener and transformer steps and
        // only moves the view.
        super.setScrollX(baseScroll);
      }
    } else {
      if (currentPage != index) {
        currentPage = index;
        
        baseScroll = (leadingOffset + currentPage) * pageWidth;
        currentScroll = baseScroll;
        
        super.setScrollX(baseScroll);
      }
    }
    
    addView(view, index);
  }
  
  /**
   * With show, it wraps screenBackgroundRes in an InsetDrawable and places it as a
   * LayeredDrawable's second layer, or as the whole background otherwise. Without show, it removes
   * the same layer or background. Nothing happens while screenBackgroundRes is 0.
   */
  protected void applyBackground(FragmentScreen screen, boolean show) {
    if (screenBackgroundRes != 0) {
      if (show) {
        final Rect insets = getBackgroundDrawableInsets();
        
        final InsetDrawable insetDrawable = new InsetDrawable(getResources().getDrawable(
            screenBackgroundRes), insets.left, insets.top, insets.right,
            insets.bottom);
        
        Drawable background = screen.getBackground();
        if (background instanceof LayeredDrawable) {
          ((LayeredDrawable) background).setSecond(insetDrawable);
        } else {
          screen.setBackground(insetDrawable);
        }
        
      } else {
        Drawable background = screen.getBackground();
        if (background instanceof LayeredDrawable) {
          ((LayeredDrawable) background).setSecond(null);
        } else {
          screen.setBackground(null);
        }
      }
    }
  }
  
  public void setAnimationDuration(int duration) {
    this.animationDuration = duration;
  }
  
  /**
   * setAddButtons must have run first, or both views are null.
   */
  public void setAddButtonsVisibility(int left, int right) {
    leftAppendix.setVisibility(left);
    rightAppendix.setVisibility(right);
  }
  
  /**
   * Removes a page; index -1 removes the last page. With offset true, it shifts indices when the
   * removed page lies before the current one, or when the current page is the last page, so the
   * scroll value stays the same. For example, with 4 pages, removing current page 3 makes page 2
   * current at the same scroll.
   */
  public void removeScreen(int index, boolean offset) {
    int screenCount = getScreenCount();
    
    if (index == -1) {
      index = screenCount - 1;
    }
    
    int currentScreen = getCurrentScreen();
    
    if (offset) {
      // Because of the &&, screenCount is decremented only when the removed index is the current
      // page.
      if (index < currentScreen || (index == currentScreen && currentScreen == --screenCount)) {
        currentPage = currentScreen - 1;
        ++leadingOffset;
        
        baseScroll = (leadingOffset + currentPage) * pageWidth;
        currentScroll = baseScroll;
        
        super.setScrollX(baseScroll);
      }
    }
    
    removeViewAt(index);
  }
  
  /**
   * Receives onPageScrolled from every setScrollX, onPageSelected after each settle, and scroll
   * state changes using the ViewPager constants.
   */
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    pageListener = listener;
  }
  
  /**
   * 0 pins drags at the ends and 1 follows the finger fully; setScrollX also divides by it to turn
   * the elastic distance back into an edge shade alpha.
   */
  public void setPageScrollElasticity(float elasticity) {
    this.elasticity = elasticity;
  }
  
  /**
   * Only PAGE_TRANSITION_SCROLL_MODE_WRAP (1) changes behaviour; any other value stops paging at
   * both ends.
   */
  @SuppressWarnings("unused")
  public void setPageScrollMode(int scrollMode) {
    this.scrollMode = scrollMode;
  }
  
  public void setPageScrollShade(int shadeMode) {
    this.shadeMode = shadeMode;
  }
  
  /**
   * After storing the transformer, it passes every page to BaseSettingsDialog.resetView together
   * with its current visibility.
   */
  public void setPageTransformer(PageTransformer pageTransformer) {
    this.pageTransformer = pageTransformer;
    
    int screenCount = getScreenCount();
    
    for (int i = 0; i < screenCount; ++i) {
      FragmentScreen screen = getScreen(i);
      
      BaseSettingsDialog.resetView(screen, screen.getVisibility());
    }
  }
  
  public boolean isTouchDown() {
    return touchDown;
  }
  
  /**
   * Enters or leaves zoom. Both paths first return a wrapped page 0 to its normal slot and stop
   * any scroll. Entering sets transitioning, snaps to the current page, adds backgrounds, blocks
   * child touches and animates toward 1. Leaving animates toward 0, then sets neighbour offsets to
   * -1 and 1, removes backgrounds, unblocks touches and clears the zoom flags. shadeRes also
   * becomes screenBackgroundRes, and a non-zero value lets the animators adjust alpha.
   */
  public void setZoomMode(boolean active, float pageRatio, int shadeRes, boolean dimAdjacent, int duration) {
    screenBackgroundRes = shadeRes;
    
    FragmentScreen screen;
    if (wrapped) {
      int height = getHeight();
      screen = getScreen(0);
      LayoutParams lp = (FrameLayout.LayoutParams) screen.getLayoutParams();
      // Page 0 returns to slot leadingOffset + 1, so with leadingOffset 0 it spans pageWidth to 2
      // * pageWidth.
      screen.layout(pageWidth * (leadingOffset + 1) + lp.leftMargin,
          lp.topMargin, pageWidth * (leadingOffset + 2) - lp.rightMargin,
          height - lp.bottomMargin);
      wrapped = false;
    }
    
    this.dimAdjacent = dimAdjacent;
    
    dragging = false;
    scroller.stop();
    
    int screenCount = getScreenCount();
    
    if (duration > 0) {
      setHardwareLayer(true);
    }
    
    if (active && pageTransformer != null) {
      for (int i = 0; i < screenCount; ++i) {
        pageTransformer.transformPage(pageWidth, pageHeight, getScreen(i), 0f);
      }
    }
    
    if (active) {
      this.pageRatio = pageRatio;
      transitioning = true;
      invalidate();
      // Reducing currentPage here means the rest position computed next falls inside the page
      // range even after a wrap.
      currentPage = getCurrentScreen();
      baseScroll = (leadingOffset + currentPage) * pageWidth;
      currentScroll = baseScroll;
      super.setScrollX(baseScroll);
      animating = true;
      for (int i = 0; i < screenCount; ++i) {
        screen = getScreen(i);
        
        applyBackground(screen, true);
        screen.getGridLayout().setBlockChildTouch(true);
      }
      
      if (pageAnimator != null) pageAnimator.cancel();
      // Starting from animationFraction means a zoom reversed partway continues from its current
      // look; a duration of 0 finishes on the next animation frame.
      pageAnimator = ValueAnimator.ofFloat(animationFraction, 1f);
      pageAnimator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
      pageAnimator.setDuration(duration);
      pageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        
        public void citrus() {}
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          animationFraction = (Float) animation.getAnimatedValue();
          
          if (shadeRes != 0) {
            int n = getCurrentScreen();
            
            Drawable shade = getScreen(n).getBackground();
            if (shade != null) {
              float fraction = animationFraction;
              // The current page reaches at most 50 when dimAdjacent is set, otherwise 255, and
              // neighbours reach 255. At fraction 0.5 with dimming, that gives 25 for the current
              // page and 127 for each neighbour.
              shade.setAlpha((int) (((n == currentPage && PagedLayout.this.dimAdjacent) ? 50 : 255) * fraction));
            }
            
            // Neighbours are adjusted only where they exist; this fade does not wrap across the
            // ends.
            if (n > 0) {
              shade = getScreen(n - 1).getBackground();
              if (shade != null) shade.setAlpha((int) (animationFraction * 255));
            }
            
            if (n < getScreenCount() - 1) {
              shade = getScreen(n + 1).getBackground();
              if (shade != null) shade.setAlpha((int) (animationFraction * 255));
            }
          }
        }
      });
      pageAnimator.addListener(new AnimatorListenerAdapter() {
        
        // Animator.cancel also calls onAnimationEnd, so this flag keeps a superseded animator from
        // running its end steps over the new one.
        private boolean cancelled;
        
        public void citrus() {}
        
        @Override
        public void onAnimationCancel(Animator animation) {
          cancelled = true;
        }
        
        @Override
        public void onAnimationEnd(Animator animator) {
          if (!cancelled) {
            setHardwareLayer(false);
            
            animating = false;
            
            // a finger still down starts a fresh drag from its current position
            if (touchDown) {
              dragging = false;
              touchStartX = touchX;
              touchStartY = touchY;
              baseScroll = currentScroll;
            }
          }
        }
      });
      pageAnimator.start();
    } else {
      // Set before cancelling the previous animator; that animator's end handler is skipped by its
      // cancelled flag, so it cannot clear this.
      animating = true;
      if (pageAnimator != null) pageAnimator.cancel();
      pageAnimator = ValueAnimator.ofFloat(animationFraction, 0f);
      pageAnimator.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
      pageAnimator.setDuration(duration);
      pageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        
        public void citrus() {}
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          animationFraction = (Float) animation.getAnimatedValue();
          
          if (shadeRes != 0) {
            int n = getCurrentScreen();
            
            Drawable shade = getScreen(n).getBackground();
            if (shade != null) {
              float fraction = animationFraction;
              shade.setAlpha((int) (((n == currentPage && PagedLayout.this.dimAdjacent) ? 50 : 255) * fraction));
            }
            
            if (n > 0) {
              shade = getScreen(n - 1).getBackground();
              if (shade != null) shade.setAlpha((int) (animationFraction * 255));
            }
            
            if (n < getScreenCount() - 1) {
              shade = getScreen(n + 1).getBackground();
              if (shade != null) shade.setAlpha((int) (animationFraction * 255));
            }
          }
        }
      });
      pageAnimator.addListener(new AnimatorListenerAdapter() {
        
        private boolean cancelled;
        
        public void citrus() {}
        
        @Override
        public void onAnimationCancel(Animator animation) {
          cancelled = true;
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
          if (!cancelled) {
            pageAnimator = null;
            
            // The reduced current page is used so that only real neighbours get the resting
            // offsets -1 and 1.
            int currentPage = getCurrentScreen();
            if (currentPage > 0) {
              pageTransformer.transformPage(pageWidth, pageHeight, getScreen(currentPage - 1), -1f);
            }
            
            if (currentPage < getScreenCount() - 1) {
              pageTransformer.transformPage(pageWidth, pageHeight, getScreen(currentPage + 1), 1f);
            }
            
            FragmentScreen screen;
            for (int i = 0; i < getScreenCount(); ++i) {
              screen = getScreen(i);
              
              if (shadeRes != 0) {
                applyBackground(screen, false);
              }
              
              screen.getGridLayout().setBlockChildTouch(false);
            }
            
            setHardwareLayer(false);
            
            animating = false;
            
            transitioning = false;
            
            // Takes the pageRatio passed to this call.
            PagedLayout.this.pageRatio = pageRatio;
            
            // a finger still down starts a fresh drag from its current position
            if (touchDown) {
              // Deferred to the next animation frame by postOnAnimation.
              postOnAnimation(new Runnable() {
                
                public void citrus() {}
                
                @Override
                public void run() {
                  dragging = false;
                  touchStartX = touchX;
                  touchStartY = touchY;
                  baseScroll = currentScroll;
                }
              });
            }
          }
        }
      });
      pageAnimator.start();
    }
  }
  
  @Override
  public void setScrollX(int value) {
    currentScroll = value;
    
    // Wrapping is active only in wrap mode outside zoom, and it acts only with more than one page.
    boolean wrap = scrollMode == PAGE_TRANSITION_SCROLL_MODE_WRAP && !transitioning;
    
    int screenCount = getScreenCount();
    
    if (wrap && screenCount > 1) {
      if (pageWidth > 0) {
        int n = getHeight();
        
        FragmentScreen screen = getScreen(0);
        LayoutParams lp = (FrameLayout.LayoutParams) screen.getLayoutParams();
        
        // With 4 pages, pageWidth 1000 and leadingOffset 0, 4300 folds to 300, and -500 stays -500
        // after the modulo and then becomes 3500.
        value %= screenCount * pageWidth;
        
        if (value < leadingOffset * pageWidth) {
          value += screenCount * pageWidth;
        } else if (value > (leadingOffset + screenCount) * pageWidth) {
          value -= screenCount * pageWidth;
        }
        
        // move the first page behind the last one while scrolling past the end
        if (value > pageWidth * (leadingOffset + screenCount - 1) && !wrapped) {
          screen.layout(pageWidth * (leadingOffset + screenCount + 1) + lp.leftMargin,
              lp.topMargin, pageWidth * (leadingOffset + screenCount + 2) - lp.rightMargin,
              n - lp.bottomMargin);
          wrapped = true;
        } else if (value <= pageWidth * (leadingOffset + screenCount - 1) && wrapped) {
          screen.layout(pageWidth * (leadingOffset + 1) + lp.leftMargin, lp.topMargin,
              pageWidth *
              (leadingOffset + 2) - lp.rightMargin, n - lp.bottomMargin);
          wrapped = false;
        }
      }
    } else if (!transitioning && shadeMode != PAGE_TRANSITION_SHADE_MODE_NONE && pageWidth > 0) {
      if (value < leadingOffset * pageWidth) {
        // Dividing by elasticity recovers the finger's over-scroll: with pageWidth 1000,
        // elasticity 0.3 and a value of -60, the fraction is 0.2, giving alpha 51.
        float fraction = -(float) (value - leadingOffset * pageWidth) / pageWidth / elasticity;
        
        FragmentScreen screen = getScreen(0);
        int res = getShadeResource(true);
        
        // The drawable is rebuilt only when the needed resource changes, such as when switching
        // edges or after computeScroll resets lastShadeRes.
        if (lastShadeRes != res) {
          lastShadeRes = res;
          
          final Rect insets = getBackgroundDrawableInsets();
          
          InsetDrawable insetDrawable = new InsetDrawable(getResources().getDrawable(res),
              insets.left, insets.top, insets.right, insets.bottom);
          
          Drawable background = screen.getBackground();
          if (background instanceof LayeredDrawable) {
            ((LayeredDrawable) background).setSecond(insetDrawable);
          } else {
            screen.setBackground(insetDrawable);
          }
        }
        
        Drawable shade = screen.getBackground();
        // On a LayeredDrawable only the second layer's alpha changes, and the page is invalidated
        // so it redraws; a plain drawable takes the alpha directly.
        if (shade instanceof LayeredDrawable) {
          ((LayeredDrawable) shade).getSecond().setAlpha(Math.min(255, (int) (255 * fraction)));
          screen.invalidate();
        } else if (shade != null) {
          shade.setAlpha(Math.min(255, (int) (255 * fraction)));
        }
      } else if (value > pageWidth * (leadingOffset + getScreenCount() - 1)) {
        float fraction = (float) (value - pageWidth * (leadingOffset + getScreenCount() - 1)) / pageWidth / elasticity;
        
        FragmentScreen screen = getScreen(getScreenCount() - 1);
        int res = getShadeResource(false);
        
        if (lastShadeRes != res) {
          lastShadeRes = res;
          
          final Rect insets = getBackgroundDrawableInsets();
          
          InsetDrawable insetDrawable = new InsetDrawable(getResources().getDrawable(res),
              insets.left, insets.top, insets.right, insets.bottom);
          
          Drawable background = screen.getBackground();
          if (background instanceof LayeredDrawable) {
            ((LayeredDrawable) background).setSecond(insetDrawable);
          } else {
            screen.setBackground(insetDrawable);
          }
        }
        
        Drawable shade = screen.getBackground();
        if (shade instanceof LayeredDrawable) {
          ((LayeredDrawable) shade).getSecond().setAlpha(Math.min(255, (int) (255 * fraction)));
          screen.invalidate();
        } else if (shade != null) {
          shade.setAlpha(Math.min(255, (int) (255 * fraction)));
        }
      }
    }
    
    // The superclass applies the value that may have been folded, while currentScroll keeps the
    // raw one.
    super.setScrollX(value);
    
    if (pageListener != null && pageWidth > 0) {
      // With pageWidth 1000, leadingOffset 0 and a scroll of 2300, this reports page 2, fraction
      // 0.3 and offset 300.
      int scrollX2 = getScrollX() - leadingOffset * pageWidth;
      int page = scrollX2 / pageWidth;
      int offsetPixels = scrollX2 - page * pageWidth;
      
      // With more than one page, a wrapped position of screenCount pages reports page 0.
      if (screenCount > 1) {
        // Slide cycle
        page %= screenCount;
      }
      
      if (page < 0) {
        page = getScreenCount() + page;
      }
      
      pageListener.onPageScrolled(page, (float) offsetPixels / pageWidth,
          offsetPixels);
    }
    
    // Offsets are in page units relative to the viewport. At a scroll of 2300, page 1 gets -1.3,
    // page 2 gets -0.3 and page 3 gets 0.7.
    if (pageTransformer != null && !transitioning && pageWidth > 0) {
      int scrollX3 = getScrollX() - leadingOffset * pageWidth;
      int page = scrollX3 / pageWidth;
      
      // reset the pages that left the visible range
      if (lastScrollPage != page) {
        // Pages near the previous page that are now more than one away are reset to 0: moving from
        // page 2 to page 5 resets pages 1, 2 and 3 in the first loop, and the second loop finds
        // none.
        for (int i = lastScrollPage - 1; i <= lastScrollPage + 1 && i < page - 1; ++i) {
          FragmentScreen screen = getScreen(i);
          if (screen != null) {
            pageTransformer.transformPage(pageWidth, pageHeight, screen, 0f);
          }
        }
        
        for (int i = lastScrollPage + 1; i >= lastScrollPage - 1 && i > page + 1; --i) {
          FragmentScreen screen = getScreen(i);
          if (screen != null) {
            pageTransformer.transformPage(pageWidth, pageHeight, screen, 0f);
          }
        }
        lastScrollPage = page;
      }
      
      if (screenCount > 1) {
        FragmentScreen screen = getScreen(page - 1);
        // getScreen already wraps indices modulo the count, so these fallbacks apply only when it
        // returns null.
        if (screen == null && wrap) screen = getScreen(screenCount - 1);
        if (screen != null) {
          pageTransformer.transformPage(pageWidth, pageHeight, screen,
              (float) ((page - 1) * pageWidth - scrollX3) / pageWidth);
        }
        
        screen = getScreen(page);
        if (screen == null && wrap) screen = getScreen(getScreenCount() - 1);
        if (screen != null) {
          pageTransformer.transformPage(pageWidth, pageHeight, screen,
              (float) -(scrollX3 - page * pageWidth) / pageWidth);
        }
        
        screen = getScreen(page + 1);
        if (screen == null && wrap) screen = getScreen(0);
        if (screen != null) {
          pageTransformer.transformPage(pageWidth, pageHeight, screen,
              (float) ((page + 1) * pageWidth - scrollX3) / pageWidth);
        }
      } else {
        // With a single page the offset is the raw scroll in pages, so elastic over-scroll shows
        // up as a small offset.
        FragmentScreen screen = getScreen(0);
        pageTransformer.transformPage(pageWidth, pageHeight, screen, (float) -scrollX3 / pageWidth);
      }
    }
  }
  
}
