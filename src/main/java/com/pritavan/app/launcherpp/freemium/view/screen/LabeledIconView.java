/*
 * Shows an app as an icon above a text label on a screen grid, with an optional hint overlay on
 * the icon. The icon and label loaders call back into onIconLoaded and onLabelLoaded, and when
 * this view sits in a folder's nested screen, each icon change re-renders that folder's preview.
 * setExpanded applies the screen's label style and picks the icon drawable, and dispatchDraw adds
 * a numeric badge. onClick either runs the app drawer's edit-mode hint action or launches the app
 * through the icon animation. Measuring and layout fit the icon square and label into the cell by
 * the same rules as FolderItemView.
 */
package com.pritavan.app.launcherpp.freemium.view.screen;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.ShadowBitmapDrawable;

public class LabeledIconView extends ScreenItemView
		implements View.OnClickListener, IconLoader.IconListener, LabelLoader.LabelListener
{
	private ImageView iconView;
	private TextView labelView;
	/**
	 * Drawable resource drawn over the icon; 0 means no overlay, and only then can the badge be
	 * drawn.
	 */
	private int hintResource;
	/**
	 * Opaque vibrant color of the icon; 0 means it has not been computed yet.
	 */
	private int hintColor;
	
	
	public LabeledIconView(LauncherActivity activity, FragmentScreen hostScreen, IconLabelItem dataItem)
	{
		super(activity, hostScreen, dataItem);
		
		this.labelView = new TextView(activity);
		this.labelView.setEllipsize(TextUtils.TruncateAt.END);
		this.labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		this.labelView.setPadding(dimens.dpToPx(2), 0, dimens.dpToPx(2), 0);
		super.addView(this.labelView);
		
		this.iconView = new ImageView(activity);
		super.addView(this.iconView);
		
		super.setClipChildren(false);
		super.setClipToPadding(false);
		super.setOnClickListener(this);
		
		((IconLabelItem) super.dataItem).getLabel().addListener(this, this.iconView);
		((IconLabelItem) super.dataItem).getIcon().addListener(this, this.labelView);
		
		// The initial styling runs once both children exist and the listeners are registered.
		this.setExpanded(false);
	}
	
	
	@Override
	public void onIconLoaded(IconLoader iconLoader, Object observer)
	{
		ImageView imageView = (ImageView) observer;
		if (imageView != null)
		{
			imageView.setImageBitmap(iconLoader.getIcon());
		}
		// A folder's preview includes this icon, so the preview is redrawn whenever the icon
		// changes.
		if (super.hostScreen.getHostView() instanceof FolderItemView)
			((FolderItemView) super.hostScreen.getHostView()).renderPreview();
	}
	
	
	@Override
	public void onLabelLoaded(LabelLoader labelLoader, Object observer)
	{
		TextView textView = (TextView) observer;
		if (textView != null)
		{
			textView.setText(labelLoader.getLabel());
		}
	}
	
	
	@Override
	public void setExpanded(boolean expanded)
	{
		IconLabelItem iconLabelItem = (IconLabelItem) super.dataItem;
		
		// Expanding replaces both loaders with new ones built from the current loaders, before the
		// label and icon are read below.
		if (expanded)
		{
			LabelLoader grid = iconLabelItem.getIcon();
			iconLabelItem.setIcon(new LabelLoader(super.application, grid));
			IconLoader label = iconLabelItem.getLabel();
			iconLabelItem.setLabel(
					new IconLoader(super.application, super.themeSettings, label, false, false));
		}
		
		this.labelView.setMinLines(super.dataScreen.isLabelSingleLine() ? 1 : 2);
		this.labelView.setMaxLines(super.dataScreen.isLabelSingleLine() ? 1 : 2);
		
		this.labelView.setTextColor(super.dataScreen.getLabelColor().resolveColor(super.application));
		this.labelView.setTypeface(super.dataScreen.getLabelFont().getTypeface(),
				super.dataScreen.getLabelFont().getStyle());
		this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.dataScreen.getLabelSize());
		this.labelView.setShadowLayer(
				super.dataScreen.isLocked() ? super.dataScreen.getMaxColumns() : 0, 0, 0,
				super.dataScreen.getOverlay().resolveColor(super.application));
		this.labelView.setText(iconLabelItem.getIcon().getLabel());
		// Unlike in a folder, visibility here depends only on the screen's label setting.
		this.labelView.setVisibility(super.dataScreen.isLabelEnabled() ? View.VISIBLE : View.GONE);
		
		// With a hint set, the icon is wrapped in a ShadowBitmapDrawable with the hint as its
		// overlay; onClick's edit-mode pulse casts the drawable to that type, so it relies on this
		// branch having run.
		if (this.hintResource != 0)
		{
			ShadowBitmapDrawable drawable = new ShadowBitmapDrawable(super.activity.getResources(),
					iconLabelItem.getLabel().getIcon());
			drawable.setOverlay(super.activity.getDrawable(this.hintResource));
			this.iconView.setImageDrawable(drawable);
		}
		else
			this.iconView.setImageBitmap(iconLabelItem.getLabel().getIcon());
		// Style changes here also refresh the host folder's preview.
		if (super.hostScreen.getHostView() instanceof FolderItemView)
			((FolderItemView) super.hostScreen.getHostView()).renderPreview();
		
		// The color is computed only once, because the OR with 0xff000000 makes its alpha nonzero;
		// it is retried later if the icon bitmap is still null or recycled.
		if (Color.alpha(this.hintColor) == 0)
		{
			Bitmap bitmap = iconLabelItem.getLabel().getIcon();
			if (bitmap != null && !bitmap.isRecycled())
			{
				this.hintColor = 0xff000000
						| android.support.v7.graphics.Palette.from(bitmap).generate().getVibrantColor(DefaultStyles.PALE_YELLOW_STYLE.getColor());
			}
		}
	}
	
	
	@Override
	public void citrus()
	{}
	
	
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		
		AppItem appInfo = (AppItem) super.dataItem.getInfo();
		// The badge shows the item's getCellIndex value when that value is nonzero and no hint
		// overlay is set.
		if (appInfo.getCellIndex() != 0 && this.hintResource == 0)
		{
			int color = super.themeSettings.isUnreadIconColor()
					? this.hintColor
					: super.themeSettings.getUnreadBackgroundColor().resolveColor(super.application);
			this.drawLabel(canvas, this.iconView, "" + appInfo.getCellIndex(), color);
		}
	}
	
	
	@Override
	public View getContentView()
	{
		return this.iconView;
	}
	
	
	@Override
	public Drawable getDragImage()
	{
		return this.iconView.getDrawable();
	}
	
	
	public int getHintResource()
	{
		return this.hintResource;
	}
	
	
	@Override
	public View getLabelView()
	{
		return this.labelView;
	}
	
	
	@Override
	public void onClick(View v)
	{
		// In edit mode, the drawer's current hint decides the action and the app is never
		// launched; a hint matching none of the cases only plays the pulse.
		if (super.activity.getAppDrawerFragment().isInEditMode())
		{
			switch (super.activity.getAppDrawerFragment().getEditModeHintRes())
			{
				case R.drawable.ic_hint_edit :
				{
					super.activity.addFragmentSettings(this, null, true);
					break;
				}
				
				case R.drawable.ic_hint_info :
				{
					// Both system intents target the app's package through a package: URI.
					Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.parse("package:" + ((AppItem) super.dataItem.getInfo()).getComponent().getPackageName()));
					super.activity.startActivity(appInfoIntent);
					break;
				}
				
				case R.drawable.ic_hint_trashcan :
				{
					Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
							Uri.parse("package:" + ((AppItem) super.dataItem.getInfo()).getComponent().getPackageName()));
					super.activity.startActivity(uninstallIntent);
					break;
				}
			}
			// Pulse: the drawable's scale goes from 0 to 0.5 and back to 0 over 300 ms with
			// deceleration.
			ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 0.5f, 0.0f);
			anim.setDuration(300);
			anim.setInterpolator(DefaultStyles.DECELERATE_INTERPOLATOR);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				public void citrus()
				{}
				
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					((ShadowBitmapDrawable) LabeledIconView.this.iconView.getDrawable())
							.setScale((float) animation.getAnimatedValue());
				}
			});
			anim.start();
			// Returning here skips the launch path below.
			return;
		}
		// On a normal click, the app is started by launchActivity with the item's own intent,
		// inside the Runnable given to runIconAnimation.
		super.activity.runIconAnimation(this, new Runnable()
		{
			public void citrus()
			{}
			
			
			@Override
			public void run()
			{
				AppItem appInfo = (AppItem) LabeledIconView.super.dataItem.getInfo();
				new Intent().setComponent(appInfo.getComponent());
				LabeledIconView.this.activity.launchActivity(LabeledIconView.this, appInfo.createIntent());
			}
		});
	}
	
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int buffer = dimens.dpToPx(3);
		int mWidth = right - left - buffer;
		int mHeight = bottom - top - buffer;
		int iconMaxSize = Math.min(this.iconView.getMeasuredWidth(), super.dataScreen.getIconSize());
		int labelMaxSize = this.labelView.getVisibility() == View.GONE
				? 0
				: this.labelView.getMeasuredHeight();
		int desiredHeight = iconMaxSize + labelMaxSize;
		int actualHeight;
		int labelActualHeight;
		int iconActualSize;
		// when icon and label do not fit, shrink both, the label less than the icon
		if (desiredHeight > mHeight)
		{
			// Example: mHeight 80 with icon 72 and label 20 gives proportion 0.8, label (int)(20 *
			// (0.8 + 0.2 / 2.7)) = 17 and icon 80 - 17 = 63.
			float proportion = (float) (mHeight) / desiredHeight;
			labelActualHeight = (int) (labelMaxSize * (proportion + (1 - proportion) / 2.7f));
			iconActualSize = mHeight - labelActualHeight;
			actualHeight = mHeight;
		}
		else
		{
			iconActualSize = iconMaxSize;
			labelActualHeight = labelMaxSize;
			actualHeight = desiredHeight;
		}
		int renderTop = (mHeight - actualHeight) / 2;
		int renderLeft = (mWidth - iconActualSize) / 2;
		this.iconView.layout(renderLeft, renderTop, renderLeft + iconActualSize,
				renderTop + iconActualSize);
		if (labelActualHeight > 0)
		{
			int labelWidth = this.labelView.getMeasuredWidth();
			int labelLeft = (mWidth - labelWidth) / 2;
			this.labelView.layout(labelLeft, renderTop + iconActualSize, labelLeft + labelWidth,
					renderTop + iconActualSize + labelMaxSize);
			// In that example the scale is 17 / 20 = 0.85, which moves the label up by (0.15 * 20)
			// / 2 = 1.5 px so that it meets the icon.
			float scale = (float) labelActualHeight / labelMaxSize;
			this.labelView.setScaleX(scale);
			this.labelView.setScaleY(scale);
			this.labelView.setTranslationY(-((1 - scale) * labelMaxSize) / 2);
		}
	}
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int buffer = dimens.dpToPx(3);
		int mWidth = MeasureSpec.getSize(widthMeasureSpec) - buffer;
		int mHeight = MeasureSpec.getSize(heightMeasureSpec) - buffer;
		int labelWidth = 0;
		int labelHeight = 0;
		if (this.labelView.getVisibility() != View.GONE)
		{
			int measureSpecW = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST);
			int measureSpecH = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST);
			this.labelView.measure(measureSpecW, measureSpecH);
			labelWidth = this.labelView.getMeasuredWidth();
			labelHeight = this.labelView.getMeasuredHeight();
		}
		// The icon square is the smallest of the icon size, the width and the height left under
		// the label, and it is measured EXACTLY.
		int iconMaxSize = Math.min(super.dataScreen.getIconSize(), Math.min(mWidth, mHeight - labelHeight));
		int measureSpecW = MeasureSpec.makeMeasureSpec(iconMaxSize, MeasureSpec.EXACTLY);
		int measureSpecH = MeasureSpec.makeMeasureSpec(iconMaxSize, MeasureSpec.EXACTLY);
		this.iconView.measure(measureSpecW, measureSpecH);
		// The reported width is the wider of label and icon, and the height is their sum, each
		// capped at the buffered box.
		int w = Math.min(Math.max(labelWidth, this.iconView.getMeasuredWidth()), mWidth);
		int h = Math.min(labelHeight + this.iconView.getMeasuredHeight(), mHeight);
		this.setMeasuredDimension(w, h);
	}
	
	
	public void setHintResource(int hintResource)
	{
		this.hintResource = hintResource;
	}
	
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener)
	{
		// Both children get the listener, so a tap on the label or the icon reaches the same
		// handler.
		this.labelView.setOnClickListener(onClickListener);
		this.iconView.setOnClickListener(onClickListener);
	}
	
	
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener)
	{
		this.labelView.setOnLongClickListener(onLongClickListener);
		this.iconView.setOnLongClickListener(onLongClickListener);
	}
	
	
	@Override
	public String toString()
	{
		// Appends the item's getGrid() value after " > " to the default description.
		return super.toString() + " > " + ((IconLabelItem) super.dataItem).getGrid();
	}
}
