/*
 * View that draws a color swatch as a rounded shape. A checkerboard clipped to the shape shows
 * through any transparency, the swatch color is painted over it, and a black outer ring and a
 * white inner ring frame it. setColor stores the Swatch and invalidates the view, so the next
 * onDraw resolves it against the application to get the actual color.
 */
package com.pritavan.android.util.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

public class ColorView extends View {

    private Paint paint;
    private Path path;
    private BitmapShader checkerShader;
    private Swatch color;
    private LauncherApplication app;

    public ColorView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        // The checker bitmap repeats in both directions, so it tiles any view size.
        checkerShader = new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.checker), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        app = (LauncherApplication) getContext().getApplicationContext();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        checkerShader = new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.checker), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        app = (LauncherApplication) getContext().getApplicationContext();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        checkerShader = new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.checker), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        app = (LauncherApplication) getContext().getApplicationContext();
    }

    public void citrus() {}

    public Swatch getColor() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The corner radius is half the shorter side, so a square view draws a circle; for a 100
        // by 80 view, sideRect is 40 and mPadding is 8.
        int sideRect = Math.min(w, h) / 2;
        int mPadding = sideRect / 5;

        path.reset();
        path.addRoundRect(mPadding - 1, mPadding - 1, w - mPadding + 1, h - mPadding + 1, sideRect, sideRect, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        paint.setStyle(Paint.Style.FILL);
        // While a shader is set, the shader supplies the pixels and the opaque white color only
        // keeps them at full alpha.
        paint.setShader(checkerShader);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, w, h, paint);
        canvas.restore();
        paint.setShader(null);
        // A null swatch draws transparent, leaving only the checkerboard visible inside the rings.
        paint.setColor(color != null ? color.resolveColor(app) : Color.TRANSPARENT);
        canvas.drawRoundRect(mPadding - 2, mPadding - 2, w - mPadding + 2, h - mPadding + 2, sideRect, sideRect, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Strokes straddle their path. With mPadding 8, the black ring of width 4 is centered at
        // inset 2 and covers 0 to 4. The white ring is centered at inset 7 and covers 5 to 9,
        // overlapping the edge of the color.
        paint.setStrokeWidth(mPadding / 2);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(mPadding / 4, mPadding / 4, w - mPadding / 4, h - mPadding / 4, sideRect, sideRect, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(3 * mPadding / 4 + 1, 3 * mPadding / 4 + 1, w - 3 * mPadding / 4 - 1, h - 3 * mPadding / 4 - 1, sideRect, sideRect, paint);
    }

    public void setColor(Swatch color) {
        this.color = color;
        invalidate();
    }

}
