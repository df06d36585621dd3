/*
 * Shows a two-page color picker dialog. The manual page offers a hue bar, a saturation/brightness
 * square, an optional alpha bar and a hex field. The auto page offers nine palette swatches from
 * LauncherData, plus a tint color and a modifier mode. The manual controls share the fields
 * hueColor, baseColor and color, and the marker positions hueY, satX/satY and alphaY. Each touch
 * handler recomputes color from these and rewrites the hex text with the watcher detached. Hex
 * input, the reset button and the switch to the manual tab go the other way: they call setColor
 * and then derive every marker position from the color. getColor packs the current state into a
 * Swatch for the caller.
 */
package com.pritavan.android.util.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.color.ColorUtils;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the three touch listeners consume every event and return
 * true without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class ColorPickerDialog extends Dialog {

	/**
	 * A 32x32 solid white texture for drawBitmapMesh. Because it is white, the per-vertex mesh
	 * colors show through unchanged.
	 */
	private Bitmap whiteBitmap;
	/**
	 * Marker image centered on the current position in the hue bar, the saturation square and the
	 * alpha bar.
	 */
	private Bitmap ringBitmap;
	/**
	 * Stretched horizontally on each side of the ring in the hue and alpha bars.
	 */
	private Bitmap lineBitmap;
	
	/**
	 * The picked RGB with alpha forced to 0xff, taken before the alpha bar is applied. The alpha
	 * bar's gradient is drawn from it.
	 */
	private int baseColor;
	/**
	 * A fully saturated color whose smallest channel is 0 and largest is 0xff. It drives the
	 * saturation square and the hue marker.
	 */
	private int hueColor;
	/**
	 * The final ARGB value that getColor returns and the hex field shows.
	 */
	private int color;
	
	/**
	 * Marker positions in view pixels. The touch handlers clamp them to the view's size.
	 */
	private float hueY;
	/**
	 * Reused output holder for colorToPoint, so no Point is allocated on each update.
	 */
	private Point satPoint = new Point();
	private float satX;
	private float satY;
	private float alphaY;
	
	/**
	 * Kept in a field so the code that writes hex can detach it first. Otherwise formatted text
	 * would be parsed back and re-snap the markers.
	 */
	private TextWatcher hexWatcher;
	
	/**
	 * 0 selects the manual page and 1 the auto page. getColor returns it as the Swatch's first
	 * value.
	 */
	private int inputMode;
	/**
	 * Spinner position from 0 to 3, matching the order of modeList.
	 */
	private int modifierMode;
	private int modifierColor;
	/**
	 * 0 to 8, in the order of the radio buttons r0 to r8.
	 */
	private int swatchIndex;
	
	/**
	 * The five fields are read from initialColor in the same order that getColor passes them back
	 * to the Swatch constructor. The reset button restores values from defaultColor. showAlpha
	 * adds the alpha bar and 8-digit hex. showAutoStyle adds the auto page and the mode radios.
	 */
	public ColorPickerDialog(Context context, Swatch initialColor, Swatch defaultColor, boolean showAlpha, final boolean showAutoStyle) {
		super(context);
		
		final LauncherApplication app = (LauncherApplication) context.getApplicationContext();
		final LauncherData settings = app.getLauncherData();
		
		this.inputMode = initialColor.getAuto();
		this.modifierMode = initialColor.getModifier();
		this.modifierColor = initialColor.getTint();
		this.swatchIndex = initialColor.getKind();
		this.color = initialColor.getColor();
		
		whiteBitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		new Canvas(whiteBitmap).drawColor(Color.WHITE);
		ringBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.colorpicker_ring);
		lineBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.colorpicker_line);
		
		// Derives hueColor and baseColor now, so the layout listeners can place the markers once
		// the views have a size.
		setColor(color);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_colorpicker);
		
		// Pager
		final ViewPager pager = (ViewPager) findViewById(R.id.id_settings_dialog_color_pager);
		final View manualView = LayoutInflater.from(context).inflate(R.layout.dialog_colorpicker_manual, null);
		final View autoView = LayoutInflater.from(context).inflate(R.layout.dialog_colorpicker_auto, null);
		// Both page views are inflated once, up front. Their listeners and state therefore survive
		// the pager destroying and re-creating pages.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View result = null;
				switch (position) {
				case 0 :
					result = manualView;
					container.addView(result);
					result.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					result.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;
				case 1 :
					result = autoView;
					container.addView(result);
					result.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					result.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;
				}
				return result;
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so identity is the
				// right test here.
				return view == object;
			}
			@Override
			public int getCount() {
				// Without showAutoStyle there is only the manual page, so swiping to the auto page
				// is impossible.
				return showAutoStyle ? 2 : 1;
			}
			@Override
			public CharSequence getPageTitle(int position) {
				switch (position) {
				case 0 :
					return context.getResources().getString(R.string.manual);
				case 1 :
					return context.getResources().getString(R.string.auto);
				}
				return null;
			}
			public void citrus() {}
		});
		pager.setCurrentItem(inputMode == 0 ? 0 : 1);
		
		// Input mode selection
		final View colorTypeFrame	= (View)			findViewById(R.id.id_settings_dialog_color_type_frame);
		final RadioButton manualRadio	= (RadioButton)	findViewById(R.id.id_settings_dialog_color_radio_manual);
		final RadioButton autoRadio	= (RadioButton)	findViewById(R.id.id_settings_dialog_color_radio_auto);
		// The mode radios are hidden when the auto page does not exist.
		colorTypeFrame.setVisibility(showAutoStyle ? View.VISIBLE : View.GONE);
		manualRadio.setChecked(inputMode == 0);
		autoRadio.setChecked(inputMode == 1);
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			public void citrus() {}
			// The two radios are switched by hand. Unchecking the other one fires this listener
			// again with isChecked false, which is ignored.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					switch (buttonView.getId()) {
					case R.id.id_settings_dialog_color_radio_manual :
						pager.setCurrentItem(0);
						autoRadio.setChecked(false);
						inputMode = 0;
						break;
					case R.id.id_settings_dialog_color_radio_auto :
						pager.setCurrentItem(1);
						manualRadio.setChecked(false);
						inputMode = 1;
						break;
					}
				}
			}
		};
		manualRadio.setOnCheckedChangeListener(checkListener);
		autoRadio.setOnCheckedChangeListener(checkListener);
		
		final View hueView			= (View)		manualView.findViewById(R.id.id_settings_dialog_color_hue);
		final View saturationView	= (View)		manualView.findViewById(R.id.id_settings_dialog_color_saturation);
		final View alphaView		= (View)		manualView.findViewById(R.id.id_settings_dialog_color_alpha);
		final ColorView preview	= (ColorView)	manualView.findViewById(R.id.id_settings_dialog_color_preview);
		final TextView hexPrefix	= (TextView)	manualView.findViewById(R.id.id_settings_dialog_color_hex_prefix);
		final TextView hex			= (TextView)	manualView.findViewById(R.id.id_settings_dialog_color_hex);
		
		if (!showAlpha) {
			alphaView.setVisibility(View.GONE);
		}
		
		final ScreenMetrics layoutSettings = app.getSettings();
		// Leaves room for 8 hex digits with alpha or 6 without.
		hex.getLayoutParams().width = showAlpha ? layoutSettings.dpToPx(110) : layoutSettings.dpToPx(90);
		
		preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
		
		// Without alpha, the fixed "FF" prefix shows that the color is always opaque.
		hexPrefix.setText(showAlpha ? "#" : "#FF");
		// Masks to the digits that are shown. For example, 0x80FF0000 becomes "80FF0000" with
		// alpha and "FF0000" without. The watcher is not attached yet, so this text is not parsed
		// back.
		hex.setText(String.format(showAlpha ? "%08X" : "%06X", initialColor.resolveColor(app) & (showAlpha ? 0xffffffff : 0xffffff)));
		
		hueView.setOnTouchListener(new View.OnTouchListener() {
			public void citrus() {}
			public boolean onTouch(View v, MotionEvent event) {
				// On DOWN, the parent (the pager) is told not to intercept, so a vertical drag is
				// not taken as a page swipe. UP and CANCEL release it again.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					hueView.getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() == MotionEvent.ACTION_DOWN);
				}
				
				// Clamps the touch into the bar. For a 600 px bar, y = -20 gives 0 and y = 650
				// gives 600.
				hueY = Math.max(0, Math.min(hueView.getHeight(), event.getY()));
				
				// Adding 0.5 before the int cast rounds to the nearest pixel. The same rounding is
				// used for the saturation and alpha positions below.
				hueColor = hueFromPosition((int) (hueY + 0.5f), hueView.getHeight());
			
				hueView.invalidate();
				// The saturation marker stays where it is, but the color under it changes with the
				// new hue. So baseColor is re-picked, and the square and the alpha gradient are
				// redrawn.
				baseColor = pickSaturationColor(hueColor, (int) (satX + 0.5f), (int) (satY + 0.5f), saturationView.getWidth(), saturationView.getHeight());
				saturationView.invalidate();
				alphaView.invalidate();
				
				// When the alpha bar is hidden, maxAlpha is 0 and blendWithAlpha returns an opaque
				// color.
				color = blendWithAlpha(baseColor, (int) (alphaY + 0.5f), showAlpha ? alphaView.getHeight() : 0);
				preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
				// The watcher is detached while the formatted text is written. Otherwise
				// afterTextChanged would call setColor and move the markers away from the finger.
				hex.removeTextChangedListener(hexWatcher);
				hex.setText(String.format(showAlpha ? "%08X" : "%06X", color & (showAlpha ? 0xffffffff : 0xffffff)));
				hex.addTextChangedListener(hexWatcher);
				
				return true;
			}
		});
		// Marker positions depend on the view size, which is known only after layout. So hueY is
		// derived from hueColor here.
		hueView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void citrus() {}
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int height = hueView.getHeight();
				hueY = hueToPosition(hueColor, height);
				
				hueView.invalidate();
			}
		});
		hueView.setBackground(new Drawable() {
			private Paint paint = new Paint();
			private Rect rect = new Rect();
			// Seven stops from red back to red, evenly spaced. They divide the bar into the six
			// segments that hueFromPosition and hueToPosition use.
			private int[] hues = new int[] {
					Color.RED,
					Color.MAGENTA,
					Color.BLUE,
					Color.CYAN,
					Color.GREEN,
					Color.YELLOW,
					Color.RED
				};
			public void citrus() {}
			public void draw(Canvas canvas) {
				int width = getBounds().width();
				int height = getBounds().height();
				LinearGradient gradient = new LinearGradient(0, 0, 0, height, hues, null, Shader.TileMode.CLAMP);
				paint.setShader(gradient);
				canvas.drawRect(0, 0, width, height, paint);
				// Two line pieces run from the edges to the ring on either side, centered
				// vertically on hueY.
				rect.set(0, (int) (hueY - lineBitmap.getHeight() / 2), width / 2 - ringBitmap.getWidth() / 2, (int) (hueY + lineBitmap.getHeight() / 2));
				canvas.drawBitmap(lineBitmap, null, rect, null);
				rect.set(width / 2 + ringBitmap.getWidth() / 2, (int) (hueY - lineBitmap.getHeight() / 2), width, (int) (hueY + lineBitmap.getHeight() / 2));
				canvas.drawBitmap(lineBitmap, null, rect, null);
				canvas.drawBitmap(ringBitmap, width / 2 - ringBitmap.getWidth() / 2, hueY - ringBitmap.getHeight() / 2, null);
			}
			@Override
			public void setAlpha(int alpha) {}
			@Override
			public void setColorFilter(ColorFilter cf) {}
			@Override
			public int getOpacity() {
				return PixelFormat.OPAQUE;
			}
		});
		
		saturationView.setOnTouchListener(new View.OnTouchListener() {
			public void citrus() {}
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					saturationView.getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() == MotionEvent.ACTION_DOWN);
				}
				
				satX = Math.max(0, Math.min(saturationView.getWidth(), event.getX()));
				satY = Math.max(0, Math.min(saturationView.getHeight(), event.getY()));
				
				baseColor = pickSaturationColor(hueColor, (int) (satX + 0.5f), (int) (satY + 0.5f), saturationView.getWidth(), saturationView.getHeight());
				
				saturationView.invalidate();
				alphaView.invalidate();

				color = blendWithAlpha(baseColor, (int) (alphaY + 0.5f), showAlpha ? alphaView.getHeight() : 0);
				preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
				hex.removeTextChangedListener(hexWatcher);
				hex.setText(String.format(showAlpha ? "%08X" : "%06X", color & (showAlpha ? 0xffffffff : 0xffffff)));
				hex.addTextChangedListener(hexWatcher);
				
				return true;
			}
		});
		
		saturationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void citrus() {}
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int width = saturationView.getWidth();
				int height = saturationView.getHeight();
				// Re-derives the marker point from baseColor once the square has its final size.
				colorToPoint(baseColor, hueColor, width, height, satPoint);
				satX = satPoint.x;
				satY = satPoint.y;
				
				saturationView.invalidate();
			}
		});
		
		saturationView.setBackground(new Drawable() {
			private final int gridSize	= 8;
			// A 9x9 grid of vertices (gridSize + 1 per side) with x,y pairs. That gives 162 floats
			// and 81 colors.
			private float[] meshVerts	= new float[(gridSize + 1) * (gridSize + 1) * 2];
			private int[] meshColors	= new int[(gridSize + 1) * (gridSize + 1)];
			private Paint paint		= new Paint();
			
			{
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
				paint.setColor(Color.WHITE);
			}
			
			public void citrus() {}
			public void draw(Canvas canvas) {
				int width = saturationView.getWidth();
				int height = saturationView.getHeight();
				for (int i = 0, index = 0; i <= gridSize; i++) {
					for (int j = 0; j <= gridSize; j++, index += 2) {
						// Integer division snaps vertices to whole pixels. For width 300, j = 3
						// gives 112.
						meshVerts[index] = width * j / gridSize;
						meshVerts[index + 1] = height * i / gridSize;
						// Uses the same formula as pickSaturationColor, applied to the vertex's x
						// and y fractions. A touch at a vertex therefore picks exactly the color
						// drawn there. Between vertices, the mesh interpolates.
						meshColors[index / 2] = ColorUtils.blendColors(Color.BLACK, ColorUtils.blendColors(hueColor, Color.WHITE, meshVerts[index] / width), meshVerts[index + 1] / height);
					}
				}
				// Each vertex color tints the white texture, so the square shows the mesh colors
				// directly.
				canvas.drawBitmapMesh(whiteBitmap, gridSize, gridSize, meshVerts, 0, meshColors, 0, null);
				canvas.drawBitmap(ringBitmap, satX - ringBitmap.getWidth() / 2, satY - ringBitmap.getHeight() / 2, null);
			}
			
			@Override
			public void setAlpha(int alpha) {}
			@Override
			public void setColorFilter(ColorFilter cf) {}
			@Override
			public int getOpacity() {
				return PixelFormat.OPAQUE;
			}
		});
		
		alphaView.setOnTouchListener(new View.OnTouchListener() {
			public void citrus() {}
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					alphaView.getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() == MotionEvent.ACTION_DOWN);
				}
				
				alphaY = Math.max(0, Math.min(alphaView.getHeight(), event.getY()));
				
				alphaView.invalidate();

				color = blendWithAlpha(baseColor, (int) (alphaY + 0.5f), showAlpha ? alphaView.getHeight() : 0);
				preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
				hex.removeTextChangedListener(hexWatcher);
				hex.setText(String.format(showAlpha ? "%08X" : "%06X", color & (showAlpha ? 0xffffffff : 0xffffff)));
				hex.addTextChangedListener(hexWatcher);
				
				return true;
			}
		});
		hueView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			public void citrus() {}
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int height = hueView.getHeight();
				// alphaY is computed from the color's alpha but scaled by hueView's height, and
				// this runs when hueView lays out.
				alphaY = alphaToPosition(color, height);
				
				hueView.invalidate();
			}
		});
		
		alphaView.setBackground(new Drawable() {
			private Paint paint		= new Paint();
			private Rect rect		= new Rect();
			private BitmapShader checkerShader =
					new BitmapShader(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.checker), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			{
				paint.setColor(Color.WHITE);
			}
			public void citrus() {}
			public void draw(Canvas canvas) {
				int width = alphaView.getWidth();
				int height = alphaView.getHeight();
				paint.setShader(checkerShader);
				canvas.drawRect(0, 0, width, height, paint);
				// Opaque baseColor at the top fades to fully transparent at the bottom, matching
				// alphaToPosition where alpha 0xff maps to 0.
				int[] gradientColors = new int[] {baseColor, ColorUtils.withAlpha(baseColor, 0)};
				LinearGradient gradient =
						new LinearGradient(0, 0, 0, height, gradientColors, null, Shader.TileMode.CLAMP);
				paint.setShader(gradient);
				canvas.drawRect(0, 0, width, height, paint);
				rect.set(0, (int) (alphaY - lineBitmap.getHeight() / 2), width / 2 - ringBitmap.getWidth() / 2, (int) (alphaY + lineBitmap.getHeight() / 2));
				canvas.drawBitmap(lineBitmap, null, rect, null);
				rect.set(width / 2 + ringBitmap.getWidth() / 2, (int) (alphaY - lineBitmap.getHeight() / 2), width, (int) (alphaY + lineBitmap.getHeight() / 2));
				canvas.drawBitmap(lineBitmap, null, rect, null);
				canvas.drawBitmap(ringBitmap, width / 2 - ringBitmap.getWidth() / 2, alphaY - ringBitmap.getHeight() / 2, null);
			}
			@Override
			public void setAlpha(int alpha) {}
			@Override
			public void setColorFilter(ColorFilter cf) {}
			@Override
			public int getOpacity() {
				return PixelFormat.OPAQUE;
			}
		});
		
		hex.setFilters(new InputFilter[] {new InputFilter() {
			public void citrus() {}
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (showAlpha) {
					// When the field is already full (8 digits, or 6 without alpha) and the insert
					// point is past the last digit, the insertion is dropped. For example, typing
					// at the end of "FF00FF00" adds nothing.
					if (hex.getText().length() == 8 && dstart > 7) {
						return "";
					}
				} else {
					if (hex.getText().length() == 6 && dstart > 5) {
						return "";
					}
				}
				for (int i = start; i < end; i++) {
					// A single non-hex character rejects the whole inserted text and shows a
					// toast. Returning null keeps the input, which AllCaps then uppercases.
					if ("1234567890ABCDEFabcdef".indexOf(source.charAt(i)) == -1) {
						Toast.makeText(ColorPickerDialog.this.getContext(),
										ColorPickerDialog.this.getContext().getResources().getString(R.string.message_hexinput),
										Toast.LENGTH_SHORT)
								.show();
						return "";
					}
				}
				return null;
			}
		}, new InputFilter.AllCaps()});
		
		hexWatcher = new TextWatcher() {
			public void citrus() {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String current = hex.getText().toString();
				// An empty field is ignored, so deleting every digit leaves the color unchanged.
				if (current.length() > 0) {
					// The watcher is detached while trimmed text is written back, so it does not
					// re-enter itself.
					hex.removeTextChangedListener(this);
					if (showAlpha) {
						if (current.length() > 8) {
							current = current.substring(0, 8);
							hex.setText(current);
						}
					} else {
						if (current.length() > 6) {
							current = current.substring(0, 6);
							hex.setText(current);
						}
					}
					hex.addTextChangedListener(this);

					// Parses as a long so that 8 digits above 7FFFFFFF do not overflow, then
					// narrows to int. Without alpha, "FF0000" becomes 0xFFFF0000. Short input such
					// as "F" parses as 0x0000000F.
					setColor((int) Long.parseLong(current, 16) | (showAlpha ? 0 : (0xff << 24)));
					// After setColor, every marker is derived from the color. This is the reverse
					// of the touch path.
					hueY = hueToPosition(hueColor, hueView.getHeight());
					hueView.invalidate();
					
					colorToPoint(baseColor, hueColor, saturationView.getWidth(), saturationView.getHeight(), satPoint);
					satX = satPoint.x;
					satY = satPoint.y;
					
					alphaY = alphaToPosition(color, alphaView.getHeight());
					
					hueView.invalidate();
					saturationView.invalidate();
					alphaView.invalidate();
					
					preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
				}
			}
		};
		hex.addTextChangedListener(hexWatcher);
		
		// Auto
		autoView.findViewById(R.id.id_settings_dialog_color_modifier_frame).setBackgroundResource(app.isAvailable() ? 0 : R.drawable.pro_only_top);
		final ColorView modifier	= (ColorView)		autoView.findViewById(R.id.id_settings_dialog_color_modifier_color);
		final Spinner modifierSpinner	= (Spinner)			autoView.findViewById(R.id.id_settings_dialog_color_modifier_mode);
		final RadioButton r0	= (RadioButton)	autoView.findViewById(R.id.id_settings_dialog_radio_dominant);
		final RadioButton r1	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_vibrant);
		final RadioButton r2	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_vibrant_light);
		final RadioButton r3	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_vibrant_dark);
		final RadioButton r4	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_vibrant_inverse);
		final RadioButton r5	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_muted);
		final RadioButton r6	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_muted_light);
		final RadioButton r7	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_muted_dark);
		final RadioButton r8	= (RadioButton) autoView.findViewById(R.id.id_settings_dialog_radio_muted_inverse);
		final ColorView colorView0	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_dominant);
		final ColorView colorView1	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_vibrant);
		final ColorView colorView2	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_vibrant_light);
		final ColorView colorView3	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_vibrant_dark);
		final ColorView colorView4	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_vibrant_inverse);
		final ColorView colorView5	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_muted);
		final ColorView colorView6	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_muted_light);
		final ColorView colorView7	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_muted_dark);
		final ColorView colorView8	= (ColorView) autoView.findViewById(R.id.id_settings_dialog_color_muted_inverse);
		final TextView t0	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_dominant);
		final TextView t1	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_vibrant);
		final TextView t2	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_vibrant_light);
		final TextView t3	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_vibrant_dark);
		final TextView t4	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_vibrant_inverse);
		final TextView t5	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_muted);
		final TextView t6	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_muted_light);
		final TextView t7	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_muted_dark);
		final TextView t8	= (TextView) autoView.findViewById(R.id.id_settings_dialog_text_muted_inverse);
		final ColorView preview2		= (ColorView)	autoView.findViewById(R.id.id_settings_dialog_color_result_color);
		final Button toManualTab			= (Button)		autoView.findViewById(R.id.id_settings_dialog_color_to_manual);
		
		// The tint is shown as a plain swatch of initialColor's tint value.
		modifier.setColor(new Swatch(0, initialColor.getTint(), 1, 0, 0));
		modifier.setOnClickListener(new View.OnClickListener() {
			public void citrus() {}
			@Override
			public void onClick(View v) {
				// Opens a second picker of this class for the tint. It has no auto page, and its
				// reset restores DefaultStyles.TRANSPARENT_STYLE.
				final LauncherApplication app = (LauncherApplication) context.getApplicationContext();
				final LauncherActivity activity = app.getActivity();
				final ColorPickerDialog dialog2 = new ColorPickerDialog(activity.getAccentContext(settings.isDarkTheme()), new Swatch(0, modifierColor, 1, 0, 0), DefaultStyles.TRANSPARENT_STYLE, showAlpha, false);
				// The width is 300 dp, or the drag layer's width if that is smaller.
				final float padding = Math.min(layoutSettings.dpToPx(300), activity.getDragLayer().getWidth());
				dialog2.getWindow().setLayout((int) padding, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog2.setOnShowListener(new OnShowListener() {
					public void citrus() {}
					@Override
					public void onShow(DialogInterface dialog) {
						// Each show pushes state 21, and both dismiss and cancel pop it again.
						app.pushState(21);
					}
				});
				dialog2.setOnDismissListener(new OnDismissListener() {
					public void citrus() {}
					@Override
					public void onDismiss(DialogInterface dialog) {
						app.popState(21);
					}
				});
				dialog2.setOnCancelListener(new OnCancelListener() {
					public void citrus() {}
					@Override
					public void onCancel(DialogInterface dialog) {
						app.popState(21);
					}
				});
				dialog2.show();
				// The nested dialog's OK button is wired after show(). Its chosen color becomes
				// modifierColor, and the auto preview is refreshed.
				dialog2.findViewById(R.id.id_settings_dialog_color_button_ok).setOnClickListener(new View.OnClickListener() {
					public void citrus() {}
					@Override
					public void onClick(View v) {
						final LauncherApplication app = (LauncherApplication) activity.getApplication();
						// When app.isAvailable() is false, the tint is not applied and
						// showGetProDialog is called instead. The nested dialog is dismissed
						// either way.
						if (app.isAvailable()) {
							modifier.setColor(dialog2.getColor());
							modifierColor = dialog2.getColor().getColor();
							preview2.setColor(new Swatch(1, color, swatchIndex, modifierColor, modifierMode));
						} else {
							((LauncherApplication) activity.getApplication()).showGetProDialog(true);
						}
						dialog2.dismiss();
					}
				});
			}
		});
		
		// The list order defines the modifierMode values: 0 none, 1 lighten, 2 darken, 3 multiply.
		List<String> modeList = new ArrayList<String>();
        modeList.add(context.getResources().getString(R.string.none));
        modeList.add(context.getResources().getString(R.string.lighten));
        modeList.add(context.getResources().getString(R.string.darken));
        modeList.add(context.getResources().getString(R.string.multiply));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		getContext(), android.R.layout.simple_spinner_item, modeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        modifierSpinner.setAdapter(adapter);
        modifierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void citrus() {}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Selecting the current mode does nothing. That also covers the selection made at
				// setup and the one made while reverting below.
				if (pos != modifierMode) {
					if (app.isAvailable()) {
						modifierMode = pos;
						preview2.setColor(new Swatch(1, color, swatchIndex, modifierColor, modifierMode));
					} else {
						// When app.isAvailable() is false, the spinner goes back to the stored
						// mode and showGetProDialog is called.
						modifierSpinner.setSelection(modifierMode);
						app.showGetProDialog(true);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
        // Runs after the listener is attached, but pos then equals modifierMode, so nothing
        // changes.
        modifierSpinner.setSelection(this.modifierMode);
        
		// Each swatch preview shows one palette color from LauncherData as an opaque Swatch.
		colorView0.setColor(new Swatch(0, settings.getDominantColor(), 1, 0, 0));
		colorView1.setColor(new Swatch(0, settings.getVibrantColor(), 1, 0, 0));
		colorView2.setColor(new Swatch(0, settings.getVibrantLightColor(), 1, 0, 0));
		colorView3.setColor(new Swatch(0, settings.getVibrantDarkColor(), 1, 0, 0));
		colorView4.setColor(new Swatch(0, settings.getVibrantInverseColor(), 1, 0, 0));
		colorView5.setColor(new Swatch(0, settings.getMutedColor(), 1, 0, 0));
		colorView6.setColor(new Swatch(0, settings.getMutedLightColor(), 1, 0, 0));
		colorView7.setColor(new Swatch(0, settings.getMutedDarkColor(), 1, 0, 0));
		colorView8.setColor(new Swatch(0, settings.getMutedInverseColor(), 1, 0, 0));
		
		// Shadow radius is 3 dp converted to pixels, capped at 16.
		int shadowRadius = Math.min(16, ((LauncherApplication) context.getApplicationContext()).getSettings().dpToPx(3));
		// Each label is drawn in its palette color with a contrasting halo: black around colors
		// ColorUtils calls light, white otherwise.
		t0.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getDominantColor()) ? Color.BLACK : Color.WHITE);
		t0.setTextColor(settings.getDominantColor());
		t1.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getVibrantColor()) ? Color.BLACK : Color.WHITE);
		t1.setTextColor(settings.getVibrantColor());
		t2.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getVibrantLightColor()) ? Color.BLACK : Color.WHITE);
		t2.setTextColor(settings.getVibrantLightColor());
		t3.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getVibrantDarkColor()) ? Color.BLACK : Color.WHITE);
		t3.setTextColor(settings.getVibrantDarkColor());
		t4.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getVibrantInverseColor()) ? Color.BLACK : Color.WHITE);
		t4.setTextColor(settings.getVibrantInverseColor());
		t5.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getMutedColor()) ? Color.BLACK : Color.WHITE);
		t5.setTextColor(settings.getMutedColor());
		t6.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getMutedLightColor()) ? Color.BLACK : Color.WHITE);
		t6.setTextColor(settings.getMutedLightColor());
		t7.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getMutedDarkColor()) ? Color.BLACK : Color.WHITE);
		t7.setTextColor(settings.getMutedDarkColor());
		t8.setShadowLayer(shadowRadius, 0, 0, ColorUtils.isLightOpaque(settings.getMutedInverseColor()) ? Color.BLACK : Color.WHITE);
		t8.setTextColor(settings.getMutedInverseColor());
		
		// Checks the radio for the stored kind. A kind outside 0 to 8 leaves all nine unchecked.
		switch (swatchIndex) {
		case 0 :
			r0.setChecked(true);
			break;
		case 1 :
			r1.setChecked(true);
			break;
		case 2 :
			r2.setChecked(true);
			break;
		case 3 :
			r3.setChecked(true);
			break;
		case 4 :
			r4.setChecked(true);
			break;
		case 5 :
			r5.setChecked(true);
			break;
		case 6 :
			r6.setChecked(true);
			break;
		case 7 :
			r7.setChecked(true);
			break;
		case 8 :
			r8.setChecked(true);
			break;
		}
		
		// The nine radios are kept exclusive by hand. Checking one unchecks the other eight, and
		// those calls come back with isChecked false, which is ignored.
		CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener() {
			public void citrus() {}
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (buttonView != r0) { r0.setChecked(false); }
					if (buttonView != r1) { r1.setChecked(false); }
					if (buttonView != r2) { r2.setChecked(false); }
					if (buttonView != r3) { r3.setChecked(false); }
					if (buttonView != r4) { r4.setChecked(false); }
					if (buttonView != r5) { r5.setChecked(false); }
					if (buttonView != r6) { r6.setChecked(false); }
					if (buttonView != r7) { r7.setChecked(false); }
					if (buttonView != r8) { r8.setChecked(false); }
					
					switch (buttonView.getId()) {
					case R.id.id_settings_dialog_radio_dominant :
						swatchIndex = 0;
						break;
					case R.id.id_settings_dialog_radio_vibrant :
						swatchIndex = 1;
						break;
					case R.id.id_settings_dialog_radio_vibrant_light :
						swatchIndex = 2;
						break;
					case R.id.id_settings_dialog_radio_vibrant_dark :
						swatchIndex = 3;
						break;
					case R.id.id_settings_dialog_radio_vibrant_inverse :
						swatchIndex = 4;
						break;
					case R.id.id_settings_dialog_radio_muted :
						swatchIndex = 5;
						break;
					case R.id.id_settings_dialog_radio_muted_light :
						swatchIndex = 6;
						break;
					case R.id.id_settings_dialog_radio_muted_dark :
						swatchIndex = 7;
						break;
					case R.id.id_settings_dialog_radio_muted_inverse :
						swatchIndex = 8;
						break;
					}
					// preview2 shows the auto result: the Swatch with auto flag 1, built from the
					// chosen kind, tint and mode.
					preview2.setColor(new Swatch(1, color, swatchIndex, modifierColor, modifierMode));
				}
			}
		};
		r0.setOnCheckedChangeListener(radioListener);
		r1.setOnCheckedChangeListener(radioListener);
		r2.setOnCheckedChangeListener(radioListener);
		r3.setOnCheckedChangeListener(radioListener);
		r4.setOnCheckedChangeListener(radioListener);
		r5.setOnCheckedChangeListener(radioListener);
		r6.setOnCheckedChangeListener(radioListener);
		r7.setOnCheckedChangeListener(radioListener);
		r8.setOnCheckedChangeListener(radioListener);
		
		// Clicking a label checks its radio, which then runs radioListener.
		View.OnClickListener textLabelListener = new View.OnClickListener() {
			public void citrus() {}
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_settings_dialog_text_dominant :
					r0.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_vibrant :
					r1.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_vibrant_light :
					r2.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_vibrant_dark :
					r3.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_vibrant_inverse :
					r4.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_muted :
					r5.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_muted_light :
					r6.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_muted_dark :
					r7.setChecked(true);
					break;
				case R.id.id_settings_dialog_text_muted_inverse :
					r8.setChecked(true);
					break;
				}
			}
		};
		t0.setOnClickListener(textLabelListener);
		t1.setOnClickListener(textLabelListener);
		t2.setOnClickListener(textLabelListener);
		t3.setOnClickListener(textLabelListener);
		t4.setOnClickListener(textLabelListener);
		t5.setOnClickListener(textLabelListener);
		t6.setOnClickListener(textLabelListener);
		t7.setOnClickListener(textLabelListener);
		t8.setOnClickListener(textLabelListener);
		
		preview2.setColor(new Swatch(1, color, swatchIndex, modifierColor, modifierMode));
		
		// Resolves the auto swatch to a concrete ARGB with resolveColor, forcing it opaque when
		// alpha is hidden. It then loads that color into the manual page exactly as hex input
		// would.
		toManualTab.setOnClickListener(new View.OnClickListener() {
			public void citrus() {}
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
				manualRadio.setChecked(true);
				inputMode = 0;
				setColor(preview2.getColor().resolveColor(app) | (showAlpha ? 0 : (0xff << 24)));
				hueY = hueToPosition(hueColor, hueView.getHeight());
				hueView.invalidate();
				colorToPoint(baseColor, hueColor, saturationView.getWidth(), saturationView.getHeight(), satPoint);
				satX = satPoint.x;
				satY = satPoint.y;
				alphaY = alphaToPosition(color, alphaView.getHeight());
				// The hex field is written with the watcher detached, since the markers were
				// already set from the color.
				hex.removeTextChangedListener(hexWatcher);
				hex.setText(String.format(showAlpha ? "%08X" : "%06X", color & (showAlpha ? 0xffffffff : 0xffffff)));
				hex.addTextChangedListener(hexWatcher);
				hueView.invalidate();
				saturationView.invalidate();
				alphaView.invalidate();
				preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
			}
		});
		
		// Restores all five values from defaultColor and refreshes both pages, ending on the
		// manual page.
		findViewById(R.id.id_settings_dialog_color_button_reset).setOnClickListener(new View.OnClickListener() {
			public void citrus() {}
			@Override
			public void onClick(View v) {
				// General
				inputMode = defaultColor.getAuto();
				color = defaultColor.getColor();
				swatchIndex = defaultColor.getKind();
				modifierColor = defaultColor.getTint();
				modifierMode = defaultColor.getModifier();
				setColor(defaultColor.getColor());
				hueView.invalidate();
				saturationView.invalidate();
				alphaView.invalidate();
				// The watcher stays attached here, so afterTextChanged parses this text and
				// recomputes hueY, satX/satY and alphaY from the reset color.
				hex.setText(String.format(showAlpha ? "%08X" : "%06X", color & (showAlpha ? 0xffffffff : 0xffffff)));
				preview.setColor(new Swatch(0, color, swatchIndex, modifierColor, modifierMode));
				// Auto
				r1.setChecked(true);
				modifierSpinner.setSelection(modifierMode);
				modifier.setColor(new Swatch(0, modifierColor, swatchIndex, modifierColor, modifierMode));
				preview2.setColor(new Swatch(1, color, swatchIndex, modifierColor, modifierMode));
				manualRadio.setChecked(true);
				pager.setCurrentItem(0);
			}
		});
	}
	
	/**
	 * Maps a marker position to alpha, with the top of the bar fully opaque. For maxAlpha 200 and
	 * alpha 50, (200 - 50) * 255 / 200 = 191. A maxAlpha of 0 gives 0xff.
	 */
	private int blendWithAlpha(int color, int alpha, int maxAlpha) {
		return Color.argb(maxAlpha == 0 ? 0xff : (maxAlpha - alpha) * 0xff / maxAlpha,
							Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * Mixes the hue with white using the horizontal fraction, then mixes the result with black
	 * using the vertical fraction. This is the same per-vertex formula the saturation drawable
	 * paints with.
	 */
	private int pickSaturationColor(int hueColor, int pickerX, int pickerY, int satWidth, int satHeight) {
		return ColorUtils.blendColors(Color.BLACK, ColorUtils.blendColors(hueColor, Color.WHITE, pickerX / (float) satWidth), pickerY / (float) satHeight);
	}
	
	/**
	 * Finds the hue by subtracting the smallest channel and scaling the largest to 0xff. For
	 * 0x336699: (51, 102, 153) minus 51 gives (0, 51, 102), and scaling by 255 / 102 gives hue (0,
	 * 127, 255). Grays have max 0 and fall back to red. Alpha is kept only in this.color, not in
	 * baseColor.
	 */
	private void setColor(int color) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int min = Math.min(red, Math.min(green, blue));
		red -= min;
		green -= min;
		blue -= min;
		int max = Math.max(red, Math.max(green, blue));
		if (max > 0) {
			hueColor = Color.argb(0xff, red * 0xff / max, green * 0xff / max, blue * 0xff / max);
		} else {
			hueColor = Color.argb(0xff, 0xff, 0x00, 0x00);
		}
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
		baseColor = Color.argb(0xff, red, green, blue);
		this.color = color;
	}

	/**
	 * Inverts the saturation square using channel positions in the hue. The channel that is 0 in
	 * the hue sets x, and the channel that is 0xff sets y. For hue (0, 127, 255) and color (51,
	 * 102, 153) in a 255 px square, red gives x = 204 and blue gives y = 102.
	 */
	private static void colorToPoint(int color, int hue, int width, int height, Point out_Point) {
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int hueRed = Color.red(hue);
		int hueGreen = Color.green(hue);
		if (hueRed == 0) {
			out_Point.x = width * (0xff - red) / 0xff;
		} else if (hueGreen == 0) {
			out_Point.x = width * (0xff - green) / 0xff;
		} else {
			out_Point.x = width * (0xff - blue) / 0xff;
		}
		if (hueRed == 0xff) {
			out_Point.y = height * (0xff - red) / 0xff;
		} else if (hueGreen == 0xff) {
			out_Point.y = height * (0xff - green) / 0xff;
		} else {
			out_Point.y = height * (0xff - blue) / 0xff;
		}
	}
	
	/**
	 * Splits the bar into six equal segments, each ramping one channel between the gradient stops.
	 * For height 600, n = 100, and y = 150 falls in the second segment, giving (127, 0, 255). The
	 * clamped bottom y = 600 falls in the last segment and gives red again.
	 */
	private static int hueFromPosition(int y, int height) {
		float n = height / 6f;
		if (y < n) {
			return Color.rgb(0xff, 0x00, (int) ((y / n) * 0xff));
		} else if (y < 2 * n) {
			return Color.rgb((int) ((1f - (y - n) / n) * 0xff), 0x00, 0xff);
		} else if (y < 3 * n) {
			return Color.rgb(0x00, (int) (((y - 2 * n) / n) * 0xff), 0xff);
		} else if (y < 4 * n) {
			return Color.rgb(0x00, 0xff, (int) ((1f - (y - 3 * n) / n) * 0xff));
		} else if (y < 5 * n) {
			return Color.rgb((int) (((y - 4 * n) / n) * 0xff), 0xff, 0x00);
		} else {
			return Color.rgb(0xff, (int) ((1f - (y - 5 * n) / n) * 0xff), 0x00);
		}
	}
	
	// Inverse of hueFromPosition: each sixth of the bar is one segment of the hue gradient
	private static int hueToPosition(int color, int height) {
		// The channel that is 0xff and the one that is non-zero pick the segment. Then the ramping
		// channel gives the offset within it. For (127, 0, 255) and height 600: blue is 0xff and
		// red > 0, so 600 * ((128 / 255) / 6 + 1 / 6) + 0.5 gives 150, which matches
		// hueFromPosition.
		float red = Color.red(color);
		float green = Color.green(color);
		float blue = Color.blue(color);
		if(red == 0xff) {
			if(blue > 0) {
				return (int) (height * ((blue / 0xff) / 6) + 0.5f);
			} else {
				return (int) (height * ((1.0f - green / 0xff) / 6 + 0.8333333f) + 0.5f);
			}
		} else if(blue == 0xff) {
			if(red > 0){
				return (int) (height * ((1.0f - red / 0xff) / 6 + 0.16666667f) + 0.5f);
			} else {
				return (int) (height * ((green / 0xff) / 6 + 0.33333334f) + 0.5f);
			}
		} else {
			if(blue > 0){
				return (int) (height * ((1.0f - blue / 0xff) / 6 + 0.5f) + 0.5f);
			} else {
				return (int) (height * ((red / 0xff) / 6 + 0.6666667f) + 0.5f);
			}
		}
	}
	
	/**
	 * Full alpha maps to the top and zero alpha to the bottom. For alpha 128 and height 255, the
	 * result is 255 * 127 / 255 = 127.
	 */
	private int alphaToPosition(int color, int height) {
		int alpha = Color.alpha(color);
		return height * (0xff - alpha) / 0xff;
	}
	
	/**
	 * Returns a new Swatch built from the current state. Its values are in the same order the
	 * constructor read them from initialColor.
	 */
	public Swatch getColor() {
		return new Swatch(inputMode, color, swatchIndex, modifierColor, modifierMode);
	}

	public void citrus() {}
}
