/*
 * Shows a floating value bubble above or below a SeekBar while the user drags it. A touch down
 * builds a custom-drawn TextView inside a FrameLayout and adds it as a full-screen, non-touchable
 * panel window tied to the seek bar's window token. Lifting or cancelling the touch fades the
 * bubble out and removes that window. An internal change listener, set on the superclass in the
 * constructor, moves the bubble and refreshes its text on each progress change, and forwards every
 * event to the caller's listener. calloutUpward picks the bubble's shape, padding and anchor, and
 * a rotation of 270 switches positioning to a vertical track.
 */
package com.pritavan.android.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 *
 * The CalloutSeekBar is a {@link SeekBar} implementation that
 * shows a callout showing the current value of the widget.
 */

public class CalloutSeekBar extends SeekBar
{

    public CalloutSeekBar( Context context )
    {
        this( context, null );
    }

    public CalloutSeekBar( Context context, AttributeSet attrs )
    {
        this( context, attrs, android.R.attr.seekBarStyle );
    }

    public CalloutSeekBar( Context context, AttributeSet attrs, int defStyleAttr )
    {
        this( context, attrs, defStyleAttr, 0 );
    }

    /**
     * The other constructors chain here and pass the platform seekBarStyle as the default style.
     */
    public CalloutSeekBar( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
    {
        super( context, attrs, defStyleAttr, defStyleRes );

        // Calls super directly so the internal listener stays registered; the overridden
        // setOnSeekBarChangeListener only stores the caller's listener, which is forwarded from
        // here.
        super.setOnSeekBarChangeListener( new OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
                if ( changeListener != null )
                    changeListener.onProgressChanged( seekBar, progress, fromUser );

                setCalloutLocation( progress );
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar )
            {
                if ( changeListener != null )
                    changeListener.onStartTrackingTouch( seekBar );
            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar )
            {
                if ( changeListener != null )
                    changeListener.onStopTrackingTouch( seekBar );
            }
        } );
    }

    // region Members

    private final int calloutMinWidth = dpToPx( 45 );
    /**
     * Pixel sizes converted from dp at the current display density. Field initializers run after
     * the superclass constructor, so getResources is usable here. The vertical offset becomes the
     * padding between the text and the bubble's tip.
     */
    private final int calloutVerticalOffset = dpToPx( 40 );
    private final int calloutInset = dpToPx( 10 );

    /**
     * Read when padding is set in showCallout and again on each layout and draw of the bubble, so
     * set it before a touch starts, not while a callout shows.
     */
    private boolean calloutUpward = true;

    /**
     * Both are replaced on each showCallout. setCalloutLocation treats a null calloutView as no
     * callout shown yet.
     */
    private TextView calloutView;
    private FrameLayout calloutContainer;

    /**
     * Reused buffer for getLocationOnScreen, so progress changes don't allocate.
     */
    private int[ ] screenLocation = new int[2];
    /**
     * The caller's listener; may be null, and each forward checks for that.
     */
    private OnSeekBarChangeListener changeListener;

    // endregion

    // region Public Methods

    public void setCalloutUpward( boolean calloutUpward )
    {
        this.calloutUpward = calloutUpward;
    }

    // endregion

    // region Overridden Methods

    /**
     * Get the text the callout view will display.
     */
    protected String getCalloutText()
    {
        // Progress as a decimal string, e.g. 42 gives "42". Subclasses can override this to format
        // the value; it is read on show and on each progress change.
        return getProgress() + "";
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // Only an enabled bar shows the callout, but the event always reaches the superclass, so
        // normal seeking keeps working.
        if ( isEnabled() )
        {
            switch ( event.getActionMasked() )
            {
                case MotionEvent.ACTION_DOWN :
                    showCallout();
                    break;
                case MotionEvent.ACTION_CANCEL :
                case MotionEvent.ACTION_UP :
                    hideCallout();
                    break;
            }
        }

        return super.onTouchEvent( event );
    }

    @Override
    public void setOnSeekBarChangeListener( OnSeekBarChangeListener onSeekBarChangeListener )
    {
        // Stored rather than passed to super, so the internal listener from the constructor is not
        // replaced.
        changeListener = onSeekBarChangeListener;
    }

    // endregion

    // region Private Methods

    private void showCallout()
    {
        // Each call builds a new bubble view and container. The bubble paints its own shape in the
        // accent color, then draws its text on top.
        calloutView = new TextView( getContext() )
        {
            private final int arcOffset = 45;
            // arcOffset is in degrees, as Path.addArc takes its angles; inset keeps the shape off
            // the view's edges.
            private final int inset = dpToPx( 3 );

            private Paint paint;
            private Path path;

            {
                paint = new Paint();
                paint.setAntiAlias( true );
                paint.setColor( getAccentColor() );
                paint.setStyle( Paint.Style.FILL );
                paint.setStrokeJoin( Paint.Join.BEVEL );

                path = new Path();
            }

            @Override
            public void onDraw( Canvas canvas )
            {
                canvas.save();

                // The bubble circle has radius a = w/2 - inset, where w/2 is integer division: w =
                // 125 and inset 8 give 62 - 8 = 54. x and y are the two legs of a point on that
                // circle, with y chosen so that x*x + y*y = a*a.
                final int w = canvas.getWidth();
                final int h = canvas.getHeight();

                // arc radius
                final float a = w / 2 - inset;

                // x position for arcOffset
                final float x = (float) Math.cos( 0.7853749394416809 ) * a;

                // y position for arcOffset
                final float y = (float) Math.sqrt( a * a - x * x );

                path.reset();

                // Upward: a circle at the top of the view, with the arc starting at 135 degrees
                // (lower left, since Android angles run clockwise from the right) and sweeping 270
                // through the top to 45 degrees. rLineTo then runs left and down to the tip, and
                // close() returns to the arc start, giving a downward tip. Downward mirrors this
                // with the circle at the bottom.
                if ( calloutUpward )
                {
                    // arc
                    path.addArc(
                            inset,
                            inset,
                            w - inset,
                            inset + w - inset * 2,
                            180f - arcOffset,
                            270f
                    );

                    // tip
                    path.rLineTo( -x, y );
                }
                else
                {
                    // arc
                    path.addArc(
                            inset,
                            h - inset - w + inset * 2,
                            w - inset,
                            h - inset,
                            0f - arcOffset,
                            270f
                    );

                    // tip
                    path.rLineTo( x, -y );
                }

                // close to make the triangle
                path.close();

                // draw the arc and tip
                canvas.drawPath( path, paint );

                // draw the text
                int thumbY = ( h - ( calloutUpward ? getPaddingBottom() : getPaddingTop() ) );
                // thumbY is the height minus the padding on the tip side, and y2 shifts the text
                // toward the circle. Counter-rotating by the view's own rotation keeps the text
                // unrotated on screen; restore undoes both transforms.
                float y2 = ( a * 1.5f + y - thumbY ) / 2f;

                if ( calloutUpward )
                {
                    canvas.translate( 0, y2 );
                    canvas.rotate( -getRotation(), w / 2, thumbY / 2 );

                    super.onDraw( canvas );
                }
                else
                {
                    canvas.translate( 0, -y2 );
                    canvas.rotate( -getRotation(), w / 2, h - thumbY / 2 );

                    super.onDraw( canvas );
                }

                canvas.restore();
            }
        };

        calloutView.setText( getCalloutText() );
        calloutView.setGravity( Gravity.CENTER );
        calloutView.setTextAppearance( getContext(), android.R.style.TextAppearance_Material_DialogWindowTitle );
        calloutView.setMinWidth( calloutMinWidth );
        // Matches the seek bar's rotation so the bubble shape follows a rotated bar.
        calloutView.setRotation( getRotation() );

        // The large padding on the tip side leaves room for the tip, so the text sits in the
        // circular part.
        if ( calloutUpward )
            calloutView.setPadding(
                    calloutInset, 0,
                    calloutInset, calloutVerticalOffset
            );
        else
            calloutView.setPadding(
                    calloutInset, calloutVerticalOffset,
                    calloutInset, 0
            );

        // Lays out the single child so its anchor lands at the container's origin: bottom center
        // for upward, top center for downward, right middle for upward at rotation 270. The pivot
        // moves to the same point, so scaling grows from the tip rather than the view's center.
        calloutContainer = new FrameLayout( getContext() )
        {
            @Override
            public void onLayout( boolean changed, int left, int top, int right, int bottom )
            {
                View child = getChildAt( 0 );
                if ( child != null )
                {
                    int childW = child.getMeasuredWidth();
                    int childH = child.getMeasuredHeight();

                    if ( calloutUpward )
                    {
                        if ( getRotation() == 270 )
                        {
                            child.layout( -childW, -childH / 2, 0, childH / 2 );
                            child.setPivotX( childW );
                        }
                        else
                        {
                            child.layout( -childW / 2, -childH, childW / 2, 0 );
                            child.setPivotY( childH );
                        }
                    }
                    else
                    {
                        child.layout( -childW / 2, 0, childW / 2, childH );
                        child.setPivotY( 0 );
                    }

                }
            }
        };

        // The child is laid out at negative coordinates and moved by translation; disabling
        // clipping keeps it drawn.
        calloutContainer.setClipChildren( false );
        calloutContainer.addView( calloutView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ) );

        // The container fills its own window, so the child's translation is measured from that
        // window's top-left corner. The code feeds screen coordinates into it.
        WindowManager.LayoutParams p = createLayoutParams( getWindowToken() );
        WindowManager wm = ( WindowManager ) getContext().getSystemService( Context.WINDOW_SERVICE );
        wm.addView( calloutContainer, p );

        // initialize the location
        getLocationOnScreen( screenLocation );

        // x and y are the thumb anchor on screen. In the normal case x = left + paddingLeft +
        // trackWidth * progress / max. For example, left 100, paddings 16, width 532, progress 30
        // and max 100 give 100 + 16 + 500*30/100 = 266. y is the vertical middle of the padded
        // area. The multiplication runs before the integer division, and max 0 throws
        // ArithmeticException.
        int x;
        int y;

        // At rotation 270 the roles swap: x is the middle across the bar's height, and y moves up
        // from the screen location as progress grows.
        if ( getRotation() == 270 )
        {
            x = screenLocation[0] + getPaddingTop();
            x += ( getHeight() - getPaddingTop() - getPaddingBottom() ) / 2;

            y = screenLocation[1] -
                    getPaddingLeft() - ( getWidth() - getPaddingLeft() - getPaddingRight() ) * getProgress() / getMax();
        }
        else
        {
            x = screenLocation[0] + getPaddingLeft();
            x += ( getWidth() - getPaddingLeft() - getPaddingRight() ) * getProgress() / getMax();

            y = screenLocation[1] + getPaddingTop();
            y += ( getHeight() - getPaddingTop() - getPaddingBottom() ) / 2;
        }

        // Starts small and transparent so the following animation grows and fades the bubble in at
        // the anchor.
        calloutView.setAlpha( 0 );
        calloutView.setScaleX( 0.2f );
        calloutView.setScaleY( 0.2f );

        calloutView.setTranslationX( x );
        calloutView.setTranslationY( y );

        // animate appearing
        calloutView.animate().alpha( 1 )
                .scaleX( 1 )
                .scaleY( 1 )
                .setInterpolator( new DecelerateInterpolator() );
    }

    /**
     * Clears six window flags from the input, then sets FLAG_IGNORE_CHEEK_PRESSES,
     * FLAG_NOT_FOCUSABLE, FLAG_NOT_TOUCHABLE and FLAG_LAYOUT_NO_LIMITS. FLAG_ALT_FOCUSABLE_IM and
     * FLAG_WATCH_OUTSIDE_TOUCH end up off. The overlay never takes focus or touches, so the drag
     * keeps reaching the seek bar beneath.
     */
    private int withIndicatorFlags( int flags )
    {
        int indicatorFlags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        indicatorFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        indicatorFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        return ( flags &
                ~( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH ) )
                | indicatorFlags;
    }

    /**
     * Builds a full-screen translucent panel window that the given token attaches to the seek
     * bar's window. The title carries this object's hash code in hex.
     */
    private WindowManager.LayoutParams createLayoutParams( IBinder windowToken )
    {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = withIndicatorFlags( layoutParams.flags );

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.token = windowToken;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

        layoutParams.setTitle( "DiscreteSeekBar Indicator:" + Integer.toHexString( hashCode() ) );

        return layoutParams;
    }

    private void hideCallout()
    {
        // The container goes into a local, so the end action removes this callout's window even if
        // a new touch has already replaced calloutContainer. Removal waits for the fade-out to
        // end.
        getLocationOnScreen( screenLocation );
        final FrameLayout container = calloutContainer;
        final WindowManager windowManager = ( WindowManager ) getContext().getSystemService( Context.WINDOW_SERVICE );
        calloutView.animate().alpha( 0 )
                .scaleX( 0.2f )
                .scaleY( 0.2f )
                .setInterpolator( new DecelerateInterpolator() )
                .withEndAction( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        windowManager.removeView( container );
                    }
                } );
    }

    /**
     * Rounds to the nearest pixel: 45 dp at density 2.75 gives 123.75 + 0.5 = 124.25, which
     * truncates to 124.
     */
    public int dpToPx( int dp )
    {
        float density = getResources().getDisplayMetrics().density;
        return ( int ) ( dp * density + 0.5f );
    }

    /**
     * Reads colorAccent through obtainStyledAttributes, using 0 when the attribute is not found,
     * and recycles the TypedArray afterwards.
     */
    private int getAccentColor()
    {
        TypedValue value = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(
                value.data,
                new int[ ]{ android.R.attr.colorAccent }
        );

        int color = a.getColor( 0, 0 );
        a.recycle();

        return color;
    }

    /**
     * Runs on every progress change, including ones from code, and does nothing before the first
     * showCallout. It refreshes the text and moves only the coordinate along the track, keeping
     * the other one from show time.
     */
    private void setCalloutLocation( int i )
    {
        if ( calloutView != null )
        {
            calloutView.setText( getCalloutText() );
            getLocationOnScreen( screenLocation );

            if ( getRotation() == 270 )
            {
                int y = screenLocation[1] -
                        getPaddingLeft() - ( getWidth() - getPaddingLeft() - getPaddingRight() ) * getProgress() / getMax();

                calloutView.setTranslationY( y );
            }
            else
            {
                // Same formula as showCallout, but uses the progress passed in by the listener
                // instead of getProgress().
                int x = screenLocation[0] + getPaddingLeft();
                x += ( getWidth() - getPaddingLeft() - getPaddingRight() ) * i / getMax();

                calloutView.setTranslationX( x );
            }
        }
    }

    // endregion
}
