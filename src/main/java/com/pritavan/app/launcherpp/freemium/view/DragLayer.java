/*
 * Runs drag and drop for the launcher: a floating image of the dragged item is shown above this
 * layer's children, and drag events go to the views that registered listeners. startDrag sizes the
 * image over the source view, glides it toward the finger and notifies every registered view.
 * dispatchTouchEvent then moves it on each ACTION_MOVE and tells targets when the finger enters,
 * stays on or leaves them. On ACTION_UP or ACTION_CANCEL the drag state is cleared at once; two
 * frames later listeners get the release calls and the image is flung upward, shrunk away or flown
 * onto the view set by setDropAnimation. initPaint must run first: until then launcher is null and
 * every touch method falls through to the framework.
 */
package com.pritavan.app.launcherpp.freemium.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.view.gesture.LauncherGestureListener;
import com.pritavan.app.launcherpp.freemium.view.gesture.SwipeGestureDetector;
import com.pritavan.app.launcherpp.freemium.view.screen.FolderItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.widgetdrawer.BadgedBitmapDrawable;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stacks all children over the same full-size box and expects one child with the id
 * id_drag_imageview, which startDrag uses as the floating image. touchX and touchY are shared by
 * the touch methods and the runnables they post.
 */
public class DragLayer extends PritavanFrameLayout {

    /**
     * The cell and span fields stay Integer.MIN_VALUE unless dragView is a ScreenItemView.
     */
    public static class DragInfo {
        public View view;
        public FolderItemView sourceFolder;
        public FragmentScreen sourceScreen;
        public View dragView;
        public int width;
        public int height;
        public Object data;
        /**
         * Holds the constructor's animate argument.
         */
        public boolean isCopy;
        /**
         * onStart runs when the pick-up scale animation starts. onEnd runs before the fling
         * animation, and a release can only count as a fling when onEnd is non-null.
         */
        public Runnable onStart, onEnd;
        public int row = Integer.MIN_VALUE;
        public int column = Integer.MIN_VALUE;
        public int rowSpan = Integer.MIN_VALUE;
        public int columnSpan = Integer.MIN_VALUE;
        public boolean dropAccepted;

        /**
         * The constructor stores dropX in width, dropY in height and animate in isCopy. The grid
         * fields are filled only for a ScreenItemView.
         */
        public DragInfo(View view, FolderItemView screen, FragmentScreen fragmentScreen,
                        View itemView, int dropX, int dropY, Object data, boolean animate, Runnable onStart, Runnable onEnd)
        {
            this.view = view;
            this.sourceFolder = screen;
            this.sourceScreen = fragmentScreen;
            this.dragView = itemView;
            this.width = dropX;
            this.height = dropY;
            this.data = data;
            this.isCopy = animate;
            this.onStart = onStart;
            this.onEnd = onEnd;
            // Only a ScreenItemView carries a GridItem; row takes its getX and column its getY on
            // that item's own grid.
            if (itemView instanceof ScreenItemView) {
                ScreenItemView sii = (ScreenItemView) itemView;
                GridItem dataItem = sii.getDataScreenItem();
                SpanGrid g = dataItem.getGrid();
                row = dataItem.getX(g);
                column = dataItem.getY(g);
                rowSpan = dataItem.getRowSpan(g);
                columnSpan = dataItem.getColumnSpan(g);
            }
        }
    }

    private LauncherActivity launcher;
    private LauncherApplication app;
    private LauncherData settings;

    /**
     * Set by startDrag and cleared on the first ACTION_UP or ACTION_CANCEL; it selects the release
     * branch of dispatchTouchEvent.
     */
    private boolean dragArmed;
    /**
     * True from startDrag until release; while it is set, ACTION_MOVE events move the image and
     * run the target search instead of reaching the children.
     */
    private boolean dragging;
    /**
     * Set through setMultiTouch and cleared on ACTION_UP or ACTION_CANCEL; while true,
     * onInterceptTouchEvent takes the whole touch stream from the children.
     */
    private boolean interceptingTouch;
    /**
     * Raw touch point at the moment startDrag ran, kept for the touch-slop test that can start the
     * deferred scale animation.
     */
    private float downX;
    private float downY;
    private ImageView dragView;
    /**
     * Integer copy of the floating image's bounds; every intercepted or dispatched event refreshes
     * it from dragView once a drag has run.
     */
    private Rect dragRect = new Rect();
    /**
     * Scratch rectangle shared by findTargetAt, startDrag and the drop animation, so its contents
     * are only valid until the next of those calls.
     */
    private RectF dragBounds = new RectF();
    /**
     * Added to the raw touch point to get the image's top-left translation; startDrag computes it
     * from the centered flag.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Top-left of the image when the drag began; the move handler blends from here toward the
     * finger by animFraction.
     */
    private float startX;
    private float startY;
    /**
     * Latest raw touch coordinates, also read later by posted runnables and by sendWallpaperTap.
     */
    private float touchX;
    private float touchY;
    private DragInfo dragInfo;
    /**
     * currentTarget is the registered view now under the finger. initialTarget is the one the drag
     * started over, and it turns null once the finger reaches any other target.
     */
    private View currentTarget;
    private View initialTarget;
    private float touchSlop;
    private SwipeGestureDetector dragController;
    private boolean animateOnStart;
    private boolean dragMoved;
    /**
     * Final scale reached by startDragAnimation; 1 keeps the image at its source size.
     */
    private float scaleRatio;
    /**
     * Progress of the pick-up glide, from 0 to 1. Move events also blend by it, so a move during
     * the glide does not make the image jump to the finger.
     */
    private float animFraction;

    private VelocityTracker velocityTracker;

    private boolean animateToTarget;

    /**
     * Release settings written by setDropAnimation and reset by every startDrag. A dropDuration of
     * -1 makes the drop animation derive its length from distance.
     */
    private View dropTarget;
    private float endScale;
    private float endAlpha;
    private Runnable endAction;
    private int dropDuration;

    /**
     * Last tint value applied, so a new setTint animates from wherever the previous one stopped.
     */
    private int tintColor;
    private ValueAnimator tintAnimator;
    private ValueAnimator flingAnimator;

    private WallpaperManager wallpaperManager;

    /**
     * Listener arrays per view. add and remove replace the array rather than editing it, so an
     * array taken before a callback stays unchanged during iteration.
     */
    private HashMap<View, DragListener[]> dragListeners = new HashMap<>(64);

    /**
     * Sends the last raw touch point to the wallpaper as a tap command through WallpaperManager,
     * using this view's window token.
     */
    public void sendWallpaperTap() {
        getLocationOnScreen(location);
        wallpaperManager.sendWallpaperCommand(getWindowToken(), "android.wallpaper.tap", (int) (touchX), (int) (touchY), 0, null);
    }

    /**
     * Each constructor only fetches WallpaperManager; launcher, app and the gesture detector stay
     * null until initPaint.
     */
    public DragLayer(Context context) {
        super(context);
        wallpaperManager = WallpaperManager.getInstance(getContext());
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        wallpaperManager = WallpaperManager.getInstance(getContext());
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wallpaperManager = WallpaperManager.getInstance(getContext());
    }

    /**
     * Depth-first search for the registered view under a point. A shown registered view counts if
     * its bounds from launcher.getViewBoundsF contain the point, and its children are searched
     * afterwards and override it. The result is therefore the deepest match, and among siblings
     * the last in child order. For example, if a registered screen holds a registered folder and
     * both contain the point, the folder is returned. A subtree whose root is not shown is skipped
     * entirely.
     */
    private View findTargetAt(final View parent, float x, float y) {
        View foundView = null;
        if (parent.isShown()) {
            DragListener[] l = dragListeners.get(parent);
            if (l != null) {
                launcher.getViewBoundsF(parent, true, dragBounds);
                if (dragBounds.contains(x, y)) {
                    foundView = parent;
                }
            }
            if (parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)parent;
                int cc = vg.getChildCount();
                View target;
                for (int i = 0; i < cc; i++) {
                    target = findTargetAt(vg.getChildAt(i), x, y);
                    if (target != null) {
                        foundView = target;
                    }
                }
            }
        }
        return foundView;
    }

    /**
     * Walks from the view up through its parents to this layer, and fails if any view on the way,
     * the view itself included, is disabled. findTargetAt only returns descendants of this layer,
     * which is what lets the loop stop at this.
     */
    private boolean isChainEnabled(final View child) {
        View directParent = child;
        boolean chainEnabled = true;
        while (directParent != this) {
            if (!directParent.isEnabled()) {
                chainEnabled = false;
                break;
            }
            directParent = (View) directParent.getParent();
        }
        return chainEnabled;
    }

    /**
     * If the popup menu is open, it is hidden two animation frames later through the nested posts,
     * while dragInfo.onStart runs now. The image then scales from 1 to scaleRatio over 300 ms,
     * about its center pivot set in startDrag.
     */
    private void startDragAnimation() {
        if (launcher.getPopupMenuFragment().isMenuShown()) {
            postOnAnimation(new Runnable() {
                public void citrus() {}

                @Override
                public void run() {
                    postOnAnimation(new Runnable() {
                        public void citrus() {}

                        @Override
                        public void run() {
                            launcher.getPopupMenuFragment().setMenuShown(false, null, true);
                        }

                    });
                }

            });
        }
        if (dragInfo.onStart != null) {
            dragInfo.onStart.run();
        }
        final ValueAnimator a = ValueAnimator.ofFloat(0, 1);
        a.setDuration(300);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void citrus() {}

            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                // Linear blend of 1 and scaleRatio. For example, scaleRatio 1.2 at f 0.5 gives 0.5
                // + 0.6 = 1.1 on both axes.
                float f = (float) arg0.getAnimatedValue();
                dragView.setScaleX(1 - f + scaleRatio * f);
                dragView.setScaleY(f * scaleRatio + (1 - f));
            }

        });
        a.start();
    };

    /**
     * Must run before any touch reaches this layer. It casts the context to LauncherActivity and
     * reads the platform touch slop used by the deferred scale start.
     */
    public void initPaint() {
        launcher = (LauncherActivity) getContext();
        app = (LauncherApplication) launcher.getApplicationContext();
        settings = app.getLauncherData();
        touchSlop = ((float) ViewConfiguration.get(launcher).getScaledTouchSlop());
        dragController = new SwipeGestureDetector(launcher, new LauncherGestureListener(launcher));
    }

    /**
     * Replays an ACTION_MOVE at the last touch point, so the target search and listener callbacks
     * run again without new input. A negative delay dispatches at once. Zero or more posts it on
     * an animation frame after that many milliseconds.
     */
    public void dispatchDelayedMove(int delay) {
        Runnable r = new Runnable() {
            public void citrus() {}

            @Override
            public void run() {
                long when = System.currentTimeMillis();
                MotionEvent me = MotionEvent.obtain(when, when, MotionEvent.ACTION_MOVE, touchX, touchY, 0);
                dispatchTouchEvent(me);
                me.recycle();
            }

        };
        if (delay < 0) {
            r.run();
        } else {
            postOnAnimationDelayed(r, delay);
        }
    }

    /**
     * Sets how the image leaves on the next non-fling release. startDrag clears these values, so
     * this must be called after startDrag for the drag it should affect. A non-null view makes the
     * image fly onto it; duration -1 lets the length follow distance.
     */
    public void setDropAnimation(View view, float endScale, float endAlpha, boolean animateToTarget, Runnable r, int duration) {
        this.animateToTarget = animateToTarget;
        this.dropTarget = view;
        this.endScale = endScale;
        this.endAlpha = endAlpha;
        this.endAction = r;
        this.dropDuration = duration;
    }

    public void startDrag(View view, Drawable d, float scaleRatio, boolean centered, boolean animate, final DragInfo i) {
        // The start point for the touch-slop test is the last touch seen before this call.
        downX = touchX;
        downY = touchY;

        // Resets the drop settings, so a release without a setDropAnimation call shrinks the image
        // to nothing.
        dropTarget = null;
        endScale = 1;
        endAlpha = 1;
        endAction = null;

        animateToTarget = false;

        dragArmed = true;
        dragInfo = i;
        animateOnStart = animate;
        this.scaleRatio = scaleRatio;
        dragMoved = false;

        // Starts the image exactly over the source view; dragBounds holds that view's bounds from
        // here on.
        launcher.getViewBoundsF(view, true, dragBounds);

        dragView = (ImageView) findViewById(R.id.id_drag_imageview);

        // For a BadgedBitmapDrawable only the bitmap is shown, and the bounds are moved in by
        // computeOffset on each side. For example, an offset of (6, 4) makes a 100x100 box 88x92.
        if (d instanceof BadgedBitmapDrawable) {
            dragView.setImageBitmap(((BadgedBitmapDrawable) d).getBitmap());
            Point p = ((BadgedBitmapDrawable) d).computeOffset();
            dragBounds.left += p.x;
            dragBounds.top += p.y;
            dragBounds.right -= p.x;
            dragBounds.bottom -= p.y;
        } else {
            dragView.setImageDrawable(d);
        }

        dragRect.set((int) dragBounds.left, (int) dragBounds.top, (int) dragBounds.right, (int) dragBounds.bottom);

        // The ImageView's layout params must be PritavanDrawerLayout.LayoutParams, or this cast
        // throws. The new size applies after the requested layout.
        PritavanDrawerLayout.LayoutParams dragViewLp = ((PritavanDrawerLayout.LayoutParams) dragView.getLayoutParams());
        dragViewLp.width = (int) (dragBounds.right - dragBounds.left);
        dragViewLp.height = (int) (dragBounds.bottom - dragBounds.top);
        requestLayout();
        // A center pivot makes the later scaling grow and shrink the image around its middle.
        dragView.setPivotX(dragViewLp.width/2);
        dragView.setPivotY(dragViewLp.height/2);
        dragView.setScaleX(1);
        dragView.setScaleY(1);

        float offX = 0;
        float offY = 0;
        // Without centering, the offset keeps the image where it is under the finger. With left
        // 100, width 80 and touchX 130, offX = -(130 - 140) - 40 = -30, and touchX + offX = 100,
        // the current left. With centering, offX is just -40, which puts the image's center on the
        // finger.
        if (!centered) {
            offX = dragBounds.left + dragViewLp.width/2;
            offY = dragBounds.top + dragViewLp.height/2;

            offX = touchX - offX;
            offY = touchY - offY;
            offX = -offX;
            offY = -offY;
        }
        offX += -dragViewLp.width/2;
        offY += -dragViewLp.height/2;
        offsetX = offX;
        offsetY = offY;
        startX = dragBounds.left;
        startY = dragBounds.top;
        // Distance between the start position and the finger-driven position, turned into about
        // 1000/70 ms per pixel and kept between 200 and 500 ms. For example, 28 px gives 400 ms, 5
        // px gives 200 ms and 100 px gives 500 ms.
        float dist = (float) Math.sqrt((touchX + offsetX-startX) * (touchX + offsetX-startX) + (touchY + offsetY-startY) * (touchY + offsetY-startY));
        final int duration = Math.min(500, Math.max(200, (int) (dist*1000/70)));

        ValueAnimator a = ValueAnimator.ofFloat(0, 1);
        a.setDuration(duration);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void citrus() {}

            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                animFraction = (float) arg0.getAnimatedValue();
                // Over the glide, alpha fades from 1 to 0.7 while the translation moves from the
                // start point to the finger position.
                dragView.setAlpha(1 - 0.3f*animFraction);
                dragView.setTranslationX(startX*(1-animFraction) + (touchX + offsetX)*animFraction);
                dragView.setTranslationY(startY*(1-animFraction) + (touchY + offsetY)*animFraction);
            }

        });
        a.start();

        dragView.setVisibility(View.VISIBLE);

        // Iterates a copy of the keys so listeners can add or remove registrations in the
        // callback. Every registered view gets action 1 with activation 2 and null data.
        for (View listenerView : new HashSet<>(dragListeners.keySet())) {
            DragListener[] listeners = dragListeners.get(listenerView);
            if (listeners != null) {
                for (DragListener listener : listeners) {
                    listener.onDragEvent(listenerView, 1, 2, null, touchX, touchY, dragInfo);
                }
            }
        }

        // dragging is set only after the broadcast, so move events reach the target search only
        // from here on.
        dragging = true;

        // The view under the finger at start gets action 6 with activation 2 and becomes both the
        // current and the initial target. When no enabled target is found, both fields keep their
        // earlier values.
        View hitView;
        hitView = findTargetAt(this, touchX, touchY);
        if (hitView != null && !isChainEnabled(hitView)) {
            hitView = null;
        }
        if (hitView != null) {
            DragListener[] listeners = dragListeners.get(hitView);
            if (listeners != null) {
                for (DragListener listener : listeners) {
                    listener.onDragEvent(hitView, 6, 2, hitView, touchX, touchY, dragInfo);
                }
            }
            currentTarget = hitView;
            initialTarget = hitView;
        }

        // Without animate, the scale-up waits until dispatchTouchEvent sees the finger leave the
        // touch slop.
        if (animate) {
            startDragAnimation();
        }
    }

    /**
     * Throws on a null view or listener. A listener already registered for that view is ignored.
     * New ones are appended, so a view's listeners are called in registration order.
     */
    public void addDragListener(final View view, final DragListener onDragListener) {
        if (view == null || onDragListener == null) {
            throw new NullPointerException("view or onDragListener is null");
        }
        DragListener[] listeners = dragListeners.get(view);
        if (listeners == null) {
            dragListeners.put(view, new DragListener[] { onDragListener });
        } else {
            if (ArrayUtils.indexOf(listeners, onDragListener) == -1) {
                dragListeners.put(view, ArrayUtils.insert(DragListener.class, listeners, onDragListener, listeners.length));
            }
        }
    }

    /**
     * Also has the swipe detector re-base its start points, so a pinch or rotation is measured
     * from the moment this layer takes the touch.
     */
    public void setMultiTouch(boolean f) {
        // Taking effect from the next intercepted event, this makes the layer claim the rest of
        // the touch stream.
        interceptingTouch = f;
        dragController.setPending(true);
    }

    /**
     * Copies the image bounds into the caller's rect and always returns true. The caller can keep
     * the copy, unlike the live rect from getDragViewRect.
     */
    public boolean copyDragViewRect(Rect rect) {
        rect.set(dragRect);
        return true;
    }

    /**
     * Drops the view's key when its only listener is removed; a view or listener that is not
     * registered leaves the map unchanged.
     */
    public void removeDragListener(final View view, final DragListener onDragListener) {
        DragListener[] listeners = dragListeners.get(view);
        if (listeners != null) {
            if (listeners.length == 1 && listeners[0] == onDragListener) {
                dragListeners.remove(view);
            } else {
                int index = ArrayUtils.indexOf(listeners, onDragListener);
                if (index >= 0) {
                    dragListeners.put(view, ArrayUtils.remove(DragListener.class, listeners, index));
                }
            }
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * True only when setDropAnimation has given a view since the last startDrag.
     */
    public boolean hasDropTarget() {
        return dropTarget != null;
    }

    protected @Override void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public interface DragListener {

        /**
         * action is the event code and activation is 2 or 4, as set by the move handler. data is
         * the other target on a change of target and null otherwise, and dragX and dragY are raw
         * touch coordinates.
         */
        public abstract void onDragEvent(final View view, final int action, final int activation, Object data, float dragX, float dragY, DragInfo dragInfo);

        public default void citrus() {}

    }

    public @Override boolean dispatchTouchEvent(MotionEvent event) {
        if (launcher == null) {
            return super.dispatchTouchEvent(event);
        }

        // One VelocityTracker is obtained lazily and fed every dispatched event, so the fling
        // speed at release reflects the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        touchX = event.getRawX();
        touchY = event.getRawY();
        if (dragView != null) {
            launcher.getViewBounds(dragView, true, dragRect);
        }
        int action = event.getAction();
        // During a drag every ACTION_MOVE is consumed here and never reaches the children.
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            // Starts the deferred scale-up once the finger moves more than touchSlop on either
            // axis. With a slop of 8, a 9 px sideways move triggers it, and it fires only once per
            // drag through dragMoved.
            if (!animateOnStart && !dragMoved && (Math.abs(touchX - downX) > touchSlop || Math.abs(touchY - downY) > touchSlop)) {
                dragMoved = true;
                startDragAnimation();
            }
            // Same blend as the pick-up glide: before animFraction reaches 1 the image trails
            // between its start and the finger, and afterwards it follows the finger exactly.
            dragView.setTranslationX((touchX + offsetX)*animFraction + startX*(1-animFraction));
            dragView.setTranslationY((touchY + offsetY)*animFraction + startY*(1-animFraction));

            // Target handling runs only while the point is strictly inside the padded area. On the
            // edge or beyond it, targets keep their last state.
            if (touchX > getPaddingLeft() && touchX < getWidth() - getPaddingRight() - 1 && touchY > getPaddingTop() && touchY < getHeight() - getPaddingBottom() - 1) {
                View newTarget;
                newTarget = findTargetAt(this, touchX, touchY);
                if (newTarget != null && !isChainEnabled(newTarget)) {
                    newTarget = null;
                }
                // activation is 2 while still over the view the drag started on, 4 otherwise
                if (newTarget != null) {
                    // On a change of target the old view gets action 7 with the new view as data,
                    // then the new view gets action 6 with the old view as data.
                    if (currentTarget != newTarget) {
                        if (currentTarget != null && dragging) {
                            DragListener[] listeners = dragListeners.get(currentTarget);
                            if (listeners != null) {
                                for (DragListener listener : listeners) {
                                    listener.onDragEvent(currentTarget, 7, initialTarget == newTarget ? 2 : 4, newTarget, touchX, touchY, dragInfo);
                                }
                            }
                        }
                        if (dragging) {
                            DragListener[] listeners = dragListeners.get(newTarget);
                            if (listeners != null) {
                                for (DragListener listener : listeners) {
                                    listener.onDragEvent(newTarget, 6, initialTarget == newTarget ? 2 : 4, currentTarget, touchX, touchY, dragInfo);
                                }
                            }
                        }
                    } else {
                        // Staying over the same target sends it action 2 on every move.
                        if (dragging) {
                            DragListener[] listeners = dragListeners.get(currentTarget);
                            if (listeners != null) {
                                for (DragListener listener : listeners) {
                                    listener.onDragEvent(currentTarget, 2, initialTarget == currentTarget ? 2 : 4, null, touchX, touchY, dragInfo);
                                }
                            }
                        }
                    }
                    currentTarget = newTarget;
                    // Once the finger reaches any target other than the initial one, initialTarget
                    // is cleared for the rest of the drag. Returning to the first view then
                    // reports activation 4, not 2.
                    if (initialTarget != newTarget) {
                        initialTarget = null;
                    }
                } else {
                    // With no target under the finger, the previous target gets action 7 with null
                    // data and is forgotten.
                    if (currentTarget != null) {
                        if (dragging) {
                            DragListener[] listeners = dragListeners.get(currentTarget);
                            if (listeners != null) {
                                for (DragListener listener : listeners) {
                                    listener.onDragEvent(currentTarget, 7, initialTarget == newTarget ? 2 : 4, null, touchX, touchY, dragInfo);
                                }
                            }
                        }
                        currentTarget = null;
                    }
                }
            }

        } else if (dragArmed && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            interceptingTouch = false;
            // Velocity is in pixels per second, and negative Y means upward motion.
            velocityTracker.computeCurrentVelocity(1000);
            final float velocityX = velocityTracker.getXVelocity();
            final float velocityY = velocityTracker.getYVelocity();
            // A release counts as a fling only when it moves upward faster than 5000 px/s, onEnd
            // exists and throwaway is not locked. For example, -6000 qualifies and -4000 does not.
            final boolean fling = velocityY < -5000 && dragInfo.onEnd != null && !settings.isThrowawayLocked();
            // Snapshots are taken because the fields are cleared at once, while the callbacks
            // below run later. A new drag started in between therefore cannot change what this
            // release reports.
            final boolean dragging = this.dragging;
            final DragInfo info = dragInfo;
            final View currentTarget = this.currentTarget;
            dragArmed = false;
            this.dragging = false;
            dragInfo = null;
            this.currentTarget = null;
            // The nested posts run the release work two animation frames after the finger lifts.
            postOnAnimation(new Runnable() {
                public void citrus() {}

                @Override
                public void run() {
                    postOnAnimation(new Runnable() {
                        public void citrus() {}

                        @Override
                        public void run() {
                            // A non-fling release over a target sends that target action 3. A
                            // fling, or a release with no target, sends action 4 to every
                            // registered view instead. Nothing of this runs if the drag was armed
                            // but not started.
                            if (dragging) {
                                if (!fling && currentTarget != null && dragging) {
                                    DragListener[] listeners = dragListeners.get(currentTarget);
                                    if (listeners != null) {
                                        for (DragListener listener : listeners) {
                                            listener.onDragEvent(currentTarget, 3, initialTarget == currentTarget ? 2 : 4, null, touchX, touchY, info);
                                        }
                                    }
                                } else {
                                    for (View listenerView : dragListeners.keySet()) {
                                        DragListener[] listeners = dragListeners.get(listenerView);
                                        if (listeners != null) {
                                            for (DragListener listener : listeners) {
                                                listener.onDragEvent(listenerView, 4, initialTarget == currentTarget ? 2 : 4, null, touchX, touchY, info);
                                            }
                                        }
                                    }
                                }
                            }

                            // Every registered view then gets action 5, whichever branch ran
                            // above.
                            for (View listenerView : dragListeners.keySet()) {
                                DragListener[] listeners = dragListeners.get(listenerView);
                                if (listeners != null) {
                                    for (DragListener listener : listeners) {
                                        listener.onDragEvent(listenerView, 5, initialTarget == currentTarget ? 2 : 4, null, touchX, touchY, info);
                                    }
                                }
                            }

                            // onEnd runs before the image leaves; any earlier fling animation is
                            // cancelled, so only one moves the image.
                            if (fling) {
                                info.onEnd.run();
                                if (flingAnimator != null) {
                                    flingAnimator.cancel();
                                }
                                // Moves the image linearly from where it is to just above the top
                                // edge.
                                flingAnimator = ValueAnimator.ofFloat(dragView.getTranslationY(), -dragView.getHeight());
                                flingAnimator.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
                                // Duration is the remaining distance over the release speed. For
                                // example, translationY 800, height 100 and velocityY -6000 give
                                // 900 * 1000 / 6000 = 150 ms.
                                flingAnimator.setDuration((int) (1000*(dragView.getTranslationY()+dragView.getHeight())/-velocityY));
                                flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    float startTranslationX = dragView.getTranslationX();
                                    // Sideways drift follows the sign of the X velocity and grows
                                    // with duration times speed over 3000, capped at 200 dp. For
                                    // example, 150 ms at 2000 px/s gives 100 px; it is eased with
                                    // a decelerate curve while the vertical motion stays linear.
                                    float deltaX = Math.signum(velocityX) * Math.min(app.getSettings().dpToPx(200.0F), flingAnimator.getDuration() * Math.abs(velocityX)/3000);

                                    public void citrus() {}

                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        float f = valueAnimator.getAnimatedFraction();
                                        float y = (float) valueAnimator.getAnimatedValue();
                                        dragView.setTranslationX(startTranslationX + DefaultStyles.DECELERATE_INTERPOLATOR.getInterpolation(f) * deltaX);
                                        dragView.setTranslationY(y);
                                    }

                                });
                                flingAnimator.addListener(new AnimatorListenerAdapter() {
                                    public void citrus() {}

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        dragView.setImageBitmap(null);
                                        dragView.setVisibility(View.INVISIBLE);
                                    }

                                });
                                flingAnimator.start();
                            } else {
                                // Without a drop view, animateToTarget scales the image in place
                                // to endScale and endAlpha, then resets it and runs endAction.
                                // Otherwise the image shrinks to nothing, and endAction runs right
                                // away rather than after the animation.
                                if (dropTarget == null) {
                                    if (animateToTarget) {
                                        dragView.animate().scaleX(endScale).scaleY(endScale).alpha(endAlpha).setDuration(300).setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR).withEndAction(new Runnable() {
                                            public void citrus() {}

                                            @Override
                                            public void run() {
                                                dragView.setAlpha(1);
                                                dragView.setScaleX(1);
                                                dragView.setScaleY(1);
                                                dragView.setImageBitmap(null);
                                                dragView.setVisibility(View.INVISIBLE);
                                                if (endAction != null) {
                                                    endAction.run();
                                                }
                                            }
                                        });
                                    } else {
                                        dragView.animate().scaleX(0).scaleY(0).alpha(0).setDuration(300).setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR).withEndAction(new Runnable() {
                                            public void citrus() {}

                                            @Override
                                            public void run() {
                                                dragView.setImageBitmap(null);
                                                dragView.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        if (endAction != null) {
                                            endAction.run();
                                        }
                                    }
                                } else {
                                    // Waits one more frame before reading sizes and positions for
                                    // the flight onto the drop view.
                                    postOnAnimation(new Runnable() {
                                        public void citrus() {}

                                        @Override
                                        public void run() {
                                            float f0sx = dragView.getScaleX();
                                            float f0sy = dragView.getScaleY();
                                            // Scales uniformly to fit the drop view: the width
                                            // ratio is used unless it makes the image taller than
                                            // the target, and then the height ratio is used. For
                                            // example, a 100x100 image onto an 80x60 target with
                                            // endScale 1 tries 0.8, finds 80 > 60, and uses 0.6.
                                            float f1sx = (float) dropTarget.getWidth() / dragView.getWidth() * endScale;
                                            float f1sy = (float) dropTarget.getHeight() / dragView.getHeight() * endScale;
                                            if (!(dragView.getHeight() * f1sx <= dropTarget.getHeight())) {
                                                f1sx = f1sy;
                                            }
                                            float f0x = dragView.getTranslationX();
                                            float f0y = dragView.getTranslationY();
                                            float f0a = dragView.getAlpha();
                                            float f1a = endAlpha;
                                            int duration = dropDuration;
                                            // With -1, the duration grows along the interpolator
                                            // curve with the distance to the target's top-left, up
                                            // to 500 ms at 300 dp or more. It never drops below
                                            // 300 ms times the animation scale, so at scale 2 even
                                            // a short flight takes 600 ms.
                                            if (duration == -1) {
                                                launcher.getViewBoundsF(dropTarget, true, dragBounds);
                                                float dist = (float) Math.sqrt((dragBounds.left - f0x)*(dragBounds.left - f0x) + (dragBounds.top - f0y)*(dragBounds.top - f0y));
                                                int pixelsPerSecond = app.getSettings().dpToPx(300.0F);
                                                duration = Math.max((dist < pixelsPerSecond ? (int) (500 * DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR.getInterpolation(dist / pixelsPerSecond)) : 500), (int) (300*settings.getAnimationScale()));
                                            }

                                            final float f2sx = f1sx;
                                            ValueAnimator a = ValueAnimator.ofFloat(0, 1);
                                            a.setDuration(duration);
                                            // Runs linear time with separate curves: accelerate
                                            // for scale, decelerate for position and a second
                                            // accelerate curve for alpha, so the image arrives
                                            // before it finishes shrinking and fading.
                                            if (animateToTarget) {
                                                a.setInterpolator(DefaultStyles.LINEAR_INTERPOLATOR);
                                                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    public void citrus() {}

                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        float f = (float) animation.getAnimatedValue();
                                                        float f1 = DefaultStyles.ACCELERATE_INTERPOLATOR.getInterpolation(f);
                                                        float f2 = DefaultStyles.DECELERATE_INTERPOLATOR.getInterpolation(f);
                                                        float fa = DefaultStyles.ACCELERATE_INTERPOLATOR_2.getInterpolation(f);

                                                        // The target's bounds are read again each frame, so
                                                        // the image follows the target if it moves during
                                                        // the flight. dlx and dly center the unscaled image
                                                        // box in the target; a 100 px image over an 80 px
                                                        // target gives -10.
                                                        launcher.getViewBoundsF(dropTarget, true, dragBounds);
                                                        float dt1x = dragBounds.left;
                                                        float dt1y = dragBounds.top;
                                                        float dlx = (dragBounds.right - dragBounds.left - dragView.getWidth())/2;
                                                        float dly = (dragBounds.bottom - dragBounds.top - dragView.getHeight())/2;


                                                        dragView.setScaleX(f0sx*(1-f1) + f2sx*f1);
                                                        dragView.setScaleY(f0sy*(1-f1) + f2sx*f1);
                                                        dragView.setTranslationX(f0x*(1-f2) + (dt1x + dlx)*f2);
                                                        dragView.setTranslationY(f0y*(1-f2) + (dt1y + dly)*f2);
                                                        dragView.setAlpha(f0a*(1-fa) + f1a*fa);
                                                    }

                                                });
                                            } else {
                                                // Drives scale, position and alpha with one
                                                // accelerate-decelerate curve toward the same
                                                // centered spot.
                                                a.setInterpolator(DefaultStyles.ACCELERATE_DECELERATE_INTERPOLATOR);
                                                a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    public void citrus() {}

                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator arg0) {
                                                        float f = (float) arg0.getAnimatedValue();
                                                        launcher.getViewBoundsF(dropTarget, true, dragBounds);
                                                        float dt1x = dragBounds.left;
                                                        float dt1y = dragBounds.top;
                                                        float dlx = (dragBounds.right - dragBounds.left - dragView.getWidth())/2;
                                                        float dly = (dragBounds.bottom - dragBounds.top - dragView.getHeight())/2;
                                                        dragView.setScaleX(f0sx*(1-f) + f2sx*f);
                                                        dragView.setScaleY(f0sy*(1-f) + f2sx*f);
                                                        dragView.setTranslationX(f0x*(1-f) + dt1x*f + dlx*f);
                                                        dragView.setTranslationY(f0y*(1-f) + dt1y*f + dly*f);
                                                        dragView.setAlpha(f0a*(1-f) + f1a*f);
                                                    }

                                                });
                                            }
                                            a.addListener(new AnimatorListenerAdapter() {
                                                public void citrus() {}

                                                @Override
                                                public void onAnimationEnd(Animator arg0) {
                                                    dragView.setImageBitmap(null);
                                                    dragView.setVisibility(View.INVISIBLE);
                                                    if (endAction != null) {
                                                        endAction.run();
                                                    }
                                                }

                                            });
                                            a.start();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            });

        } else {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    /**
     * Returns the live rect, which changes on every touch event; use copyDragViewRect to keep a
     * snapshot.
     */
    public Rect getDragViewRect() {
        return dragRect;
    }

    private int[] location = new int[2];

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (launcher == null) {
            return super.onInterceptTouchEvent(event);
        }

        // Records the touch point here too, since an event that is not intercepted never passes
        // through this layer's onTouchEvent.
        touchX = event.getRawX();
        touchY = event.getRawY();
        if (dragView != null) {
            launcher.getViewBounds(dragView, true, dragRect);
        }
        // Each new gesture starts the swipe detector from a clean state.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragController.reset();
        }

        // The swipe detector sees events only in app states 2, 4, 6 and 7. Its exceptions are
        // printed and swallowed, so a detector failure does not break touch delivery.
        int state = app.getState();
        if (state == 2 ||
                state == 4 ||
                state == 6 ||
                state == 7) {
            try {
                dragController.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Children keep the stream unless setMultiTouch(true) has been called; after that every
        // event comes to onTouchEvent.
        if (!interceptingTouch) {
            return super.onInterceptTouchEvent(event);
        }

        return true;
    }

    /**
     * Gives every child the same box, so children overlap in child order; padding comes from
     * onMeasure instead.
     */
    protected @Override void onLayout(boolean changed, int l, int t, int r, int b) {
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            getChildAt(i).layout(l, t, r, b);
        }
    }

    /**
     * Takes the spec sizes whatever their mode. It writes this layer's padding onto every child,
     * replacing their own, and measures each child with the unchanged specs.
     */
    protected @Override void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        View v;
        int cc = getChildCount();
        for (int i = 0; i < cc; i++) {
            v = getChildAt(i);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            v.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Always returns true so this layer keeps receiving the rest of a gesture it intercepted.
     */
    @SuppressLint("ClickableViewAccessibility") public @Override boolean onTouchEvent(MotionEvent event) {
        if (launcher == null) {
            return super.onTouchEvent(event);
        }

        // Releases the intercept at the end of each gesture, so the next one goes to the children
        // again.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            interceptingTouch = false;
        }

        int state = app.getState();
        if (state == 2 ||
                state == 4 ||
                state == 6 ||
                state == 7) {
            try {
                dragController.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Animates the image's color filter from the current tint to the new color over 300 ms through
     * ArgbEvaluator. A running tint animation is cancelled first, and the new one starts from its
     * last value. dragView must already be set by startDrag.
     */
    public void setTint(int color) {
        if (tintAnimator != null) {
            tintAnimator.cancel();
        }
        tintAnimator = new ValueAnimator();
        tintAnimator.setIntValues(tintColor, color);
        tintAnimator.setEvaluator(new ArgbEvaluator());
        tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void citrus() {}

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tintColor = (int) animator.getAnimatedValue();
                dragView.setColorFilter(tintColor);
            }

        });
        tintAnimator.addListener(new AnimatorListenerAdapter() {
            public void citrus() {}

            @Override
            public void onAnimationEnd(Animator animator) {
                tintAnimator = null;
            }

        });
        tintAnimator.setDuration(300);
        tintAnimator.start();
    }

    public @Override void citrus() {}

}
