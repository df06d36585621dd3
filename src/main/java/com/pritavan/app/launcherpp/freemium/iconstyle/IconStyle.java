package com.pritavan.app.launcherpp.freemium.iconstyle;

import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

/**
 * Holds icon style values. Setters for alpha, weight, radius, tint, margins, swatch, light swatch,
 * font, selected, focused and bold also push the value to the listener when one is attached; the
 * other setters only store it.
 */
public class IconStyle {
	
	private boolean enabled;
	private boolean selected;
	private boolean focused;
	private boolean visible;
	private boolean bold;
	
	private int alpha;
	private int weight;
	private int width;
	private int height;
	private int left;
	private int top;
	private int right;
	private int radius;
	
	private int insetLeft;
	private int insetTop;
	private int insetRight;
	private int insetBottom;
	
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	
	private int tint;
	
	private FontSpec font;
	
	private Swatch swatch;
	
	private Swatch fallbackSwatch;
	private Swatch darkSwatch;
	private Swatch lightSwatch;
	
	private SpanGrid listener;

	public boolean isVisible() {
		return visible;
	}

	public SpanGrid getListener() {
		return listener;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Left and right go to the listener together through resize, and top goes separately through
	 * setGravity. The fields are updated even when no listener is attached.
	 */
	public void setMargins(int left, int top, int right) {
		this.left = left;
		this.right = right;
		this.top = top;
		if (listener != null) {
			listener.resize(left, right);
			listener.setGravity(top);
		}
	}

	public void setInsets(int left, int top, int right, int bottom) {
		this.insetLeft = left;
		this.insetTop = top;
		this.insetRight = right;
		this.insetBottom = bottom;
	}

	public void setSwatch(Swatch swatch) {
		this.swatch = swatch;
		if (listener != null) {
			listener.setLabelColor(swatch);
		}
	}

	public void setFont(FontSpec font) {
		this.font = font;
		if (listener != null) {
			listener.setLabelFont(font);
		}
	}

	/**
	 * This only stores the reference and does not replay current values. Values set earlier reach
	 * the listener only if their setters are called again.
	 */
	public void setListener(SpanGrid listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Expects at least four entries, in the order left, top, right, bottom. A shorter array throws
	 * only after the earlier entries are assigned, so a two-entry array still sets left and top.
	 */
	public void setInsets(int[] insets) {
		this.insetLeft = insets[0];
		this.insetTop = insets[1];
		this.insetRight = insets[2];
		this.insetBottom = insets[3];
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
	}

	public void setLightSwatch(Swatch swatch) {
		this.lightSwatch = swatch;
		if (listener != null) {
			listener.setOverlay(swatch);
		}
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		if (listener != null) {
			listener.setLabelEnabled(selected);
		}
	}

	/**
	 * Same order and length rule as setInsets(int[]): left, top, right, bottom, assigned one by
	 * one.
	 */
	public void setPadding(int[] padding) {
		this.paddingLeft = padding[0];
		this.paddingTop = padding[1];
		this.paddingRight = padding[2];
		this.paddingBottom = padding[3];
	}

	public int getHeight() {
		return this.height;
	}

	public void setTint(int tint) {
		this.tint = tint;
		if (listener != null) {
			listener.setSpanSize(tint);
		}
	}

	/**
	 * Unlike setLightSwatch, this is stored only and never forwarded to the listener.
	 */
	public void setDarkSwatch(Swatch swatch) {
		this.darkSwatch = swatch;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
		if (listener != null) {
			listener.setLabelSingleLine(focused);
		}
	}

	public void citrus() {
	}

	public int getTint() {
		return this.tint;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		if (listener != null) {
			listener.setIconSize(radius);
		}
	}

	/**
	 * Stored only; the listener is not told.
	 */
	public void setFallbackSwatch(Swatch swatch) {
		this.fallbackSwatch = swatch;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		if (listener != null) {
			listener.setLocked(bold);
		}
	}

	public int getLeft() {
		return this.left;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		if (listener != null) {
			listener.setLabelSize(alpha);
		}
	}

	public int getTop() {
		return this.top;
	}

	public void setWeight(int weight) {
		this.weight = weight;
		if (listener != null) {
			listener.setMaxColumns(weight);
		}
	}

	public int getRight() {
		return this.right;
	}

	public int getRadius() {
		return this.radius;
	}

	public int getInsetLeft() {
		return this.insetLeft;
	}

	public int getInsetTop() {
		return this.insetTop;
	}

	public int getInsetRight() {
		return this.insetRight;
	}

	public int getInsetBottom() {
		return this.insetBottom;
	}

	public int getPaddingLeft() {
		return this.paddingLeft;
	}

	public int getPaddingTop() {
		return this.paddingTop;
	}

	public int getPaddingRight() {
		return this.paddingRight;
	}

	public int getPaddingBottom() {
		return this.paddingBottom;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isFocused() {
		return focused;
	}

	public FontSpec getFont() {
		return font;
	}

	public int getAlpha() {
		return alpha;
	}

	public Swatch getSwatch() {
		return swatch;
	}

	public boolean isBold() {
		return bold;
	}

	public int getWeight() {
		return weight;
	}

	public Swatch getLightSwatch() {
		return this.lightSwatch;
	}

	public Swatch getDarkSwatch() {
		return this.darkSwatch;
	}

	public Swatch getFallbackSwatch() {
		return this.fallbackSwatch;
	}
}
