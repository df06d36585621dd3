/*
 * Shows a folder on a screen grid as a square preview image of its contents, an icon that replaces
 * the preview while the item is selected, and a label. Each instance inflates its own nested
 * FragmentScreen bound to the folder's SpanGrid. setExpanded restyles the label, refreshes that
 * nested screen, redraws the preview through renderPreview and sums the badge values of the
 * visible app children into the item flags, which dispatchDraw paints as a number. Clicking
 * performs the item's action if it has one; otherwise it opens the folder fragment. onMeasure and
 * onLayout fit the preview and icon into one shared square above the label.
 */
package com.pritavan.app.launcherpp.freemium.view.screen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.GridItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.view.folder.preview.PreviewRenderer;

public class FolderItemView extends ScreenItemView
		implements View.OnClickListener, IconLoader.IconListener, LabelLoader.LabelListener
{
	private ImageView iconView;
	private TextView labelView;
	private ImageView previewView;
	private FragmentScreen folderScreen;
	/**
	 * Opaque vibrant color taken from the preview bitmap; 0 means it has not been computed yet.
	 */
	private int dominantColor;
	/**
	 * Preview bitmap, reused across renders while its size matches the icon size; it is null while
	 * the item is selected.
	 */
	private Bitmap bitmap;
	
	
	@SuppressLint("InflateParams")
	public FolderItemView(LauncherActivity activity, FragmentScreen hostScreen, WidgetGridItem dataItem)
	{
		super(activity, hostScreen, dataItem);
		
		this.iconView = new ImageView(activity);
		super.addView(this.iconView);
		
		this.labelView = new TextView(activity);
		this.labelView.setEllipsize(TextUtils.TruncateAt.END);
		this.labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		this.labelView.setPadding(dimens.dpToPx(2), 0, dimens.dpToPx(2), 0);
		super.addView(this.labelView);
		
		this.previewView = new ImageView(activity);
		super.addView(this.previewView);
		
		super.setClipToPadding(false);
		super.setClipChildren(false);
		super.setOnClickListener(this);
		
		// Inflated without a parent; this nested screen holds the folder's items and is bound to
		// the folder's grid position with this view as its host.
		this.folderScreen = (FragmentScreen) LayoutInflater.from(super.activity)
				.inflate(R.layout.fragment_screen, null);
		this.folderScreen.bindToScreen(((GridItem) dataItem.getInfo()).getPosition(), this);
		
		((WidgetGridItem) super.dataItem).getLabel().addListener(this, this.iconView);
		((WidgetGridItem) super.dataItem).getIcon().addListener(this, this.labelView);
		
		// The first styling and preview render run only after all three children exist and both
		// listeners are registered.
		this.setExpanded(false);
	}
	
	
	public void renderPreview()
	{
		GridItem gridItem = (GridItem) super.dataItem.getInfo();
		WidgetGridItem item = (WidgetGridItem) super.dataItem;
		
		SpanGrid grid = gridItem.getPosition();
		
		// A selected folder shows iconView instead (see getContentView), so the bitmap is dropped
		// and previewView is cleared.
		if (item.isSelected())
		{
			this.bitmap = null;
		}
		else
		{
			int dimension = super.dataScreen.getIconSize();
			// A new ARGB bitmap is allocated only when none exists or the icon size has changed;
			// otherwise the old bitmap is wiped and redrawn.
			if (this.bitmap == null || this.bitmap.getWidth() != dimension
					|| this.bitmap.getHeight() != dimension)
			{
				this.bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(this.bitmap);
			// CLEAR mode erases the previous preview, alpha included, before the renderer draws on
			// it.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			
			grid.getItems();
			// The renderer is chosen by the item's preview mode and draws across the full square
			// dimension.
			PreviewRenderer.ofStyle(item.getPreviewMode()).draw(super.activity, canvas, super.dataScreen, item,
					dimension);
		}
		
		this.previewView.setImageBitmap(this.bitmap);
		
		// The color is computed only once, because after the first success its alpha is 0xff; if
		// no bitmap exists yet, it is retried on the next render.
		if (Color.alpha(this.dominantColor) == 0)
		{
			if (this.bitmap != null && !this.bitmap.isRecycled())
			{
				// Palette's vibrant color falls back to pale yellow when none is found, and the OR
				// with 0xff000000 forces full opacity.
				this.dominantColor = 0xff000000
						| android.support.v7.graphics.Palette.from(this.bitmap).generate().getVibrantColor(DefaultStyles.PALE_YELLOW_STYLE.getColor());
			}
		}
	}
	
	
	@Override
	public void onIconLoaded(IconLoader iconLoader, Object observer)
	{
		// The observer is the view that was passed to addListener in the constructor.
		ImageView imageView = (ImageView) observer;
		if (imageView != null)
		{
			imageView.setImageBitmap(iconLoader.getIcon());
		}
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
	
	
	@SuppressLint("InflateParams")
	@Override
	public void setExpanded(boolean expanded)
	{
		GridItem gridItem = (GridItem) super.dataItem.getInfo();
		WidgetGridItem item = (WidgetGridItem) super.dataItem;
		
		SpanGrid grid = gridItem.getPosition();
		
		// The bitmap comes from item.getLabel().getIcon(), the same loader that later updates
		// iconView through onIconLoaded; INVISIBLE rather than GONE keeps the icon's space in
		// layout.
		this.iconView.setImageBitmap(item.getLabel().getIcon());
		this.iconView.setVisibility(item.isVisible() ? View.VISIBLE : View.INVISIBLE);
		
		// Min and max lines are set equal, so the label always takes a fixed height of one or two
		// lines.
		this.labelView.setMinLines(super.dataScreen.isLabelSingleLine() ? 1 : 2);
		this.labelView.setMaxLines(super.dataScreen.isLabelSingleLine() ? 1 : 2);
		this.labelView.setTextColor(super.dataScreen.getLabelColor().resolveColor(super.application));
		this.labelView.setTypeface(super.dataScreen.getLabelFont().getTypeface(),
				super.dataScreen.getLabelFont().getStyle());
		this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.dataScreen.getLabelSize());
		// The shadow radius is getMaxColumns() on a locked screen and 0 otherwise, which clears
		// the shadow layer.
		this.labelView.setShadowLayer(
				super.dataScreen.isLocked() ? super.dataScreen.getMaxColumns() : 0, 0, 0,
				super.dataScreen.getOverlay().resolveColor(super.application));
		this.labelView.setText(item.getIcon().getLabel());
		// The label is shown only when the screen enables labels and this grid item is
		// label-iconized; GONE lets onMeasure and onLayout skip it.
		this.labelView
				.setVisibility(super.dataScreen.isLabelEnabled() && gridItem.isLabelIconized() ? View.VISIBLE : View.GONE);
		
		// This refresh must come before the badge loop below, which reads the nested grid's
		// children.
		this.folderScreen.refreshItemsWithFade(grid, false, true, true, expanded);
		
		this.renderPreview();
		
		// sum up the badge counts of the visible apps inside the folder
		int ctr = 0;
		// Only VISIBLE children of type 0 are cast to AppItem and counted. For example, two
		// visible apps whose getCellIndex values are 3 and 4 store 7 in the flags.
		int childCount = this.folderScreen.getGridLayout().getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			ScreenItemView child = (ScreenItemView) this.folderScreen.getGridLayout().getChildAt(i);
			if (child != null && child.getVisibility() == View.VISIBLE)
			{
				LauncherItem childItem = child.getDataScreenItem().getInfo();
				if (childItem.getType() == 0)
				{
					ctr += ((AppItem) childItem).getCellIndex();
					child.invalidate();
				}
			}
		}
		((GridItem) super.dataItem.getInfo()).setFlags(ctr);
	}
	
	
	@Override
	public void citrus()
	{}
	
	
	@Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		
		GridItem gridItem = (GridItem) super.dataItem.getInfo();
		// A flag value of zero draws no badge.
		if (gridItem.getFlags() != 0)
		{
			// The badge takes the preview's dominant color when the theme asks for icon-colored
			// badges, and the theme's unread background color otherwise.
			int color = super.themeSettings.isUnreadIconColor()
					? this.dominantColor
					: super.themeSettings.getUnreadBackgroundColor().resolveColor(super.application);
			this.drawLabel(canvas, this.previewView, "" + gridItem.getFlags(), color);
		}
	}
	
	
	/**
	 * A selected item shows and drags iconView and its drawable; any other item uses the preview.
	 */
	@Override
	public View getContentView()
	{
		return ((WidgetGridItem) super.dataItem).isSelected() ? this.iconView : this.previewView;
	}
	
	
	@Override
	public Drawable getDragImage()
	{
		return ((WidgetGridItem) super.dataItem).isSelected()
				? this.iconView.getDrawable()
				: this.previewView.getDrawable();
	}
	
	
	public FragmentScreen getFolderScreen()
	{
		return this.folderScreen;
	}
	
	
	public View getIconView()
	{
		return this.iconView;
	}
	
	
	@Override
	public View getLabelView()
	{
		return this.labelView;
	}
	
	
	@Override
	public void onClick(View v)
	{
		LauncherAction action = ((WidgetGridItem) super.dataItem).getAction();
		if (action != null)
		{
			// Preset action id 12 is performed at once; any other action is wrapped in a Runnable
			// and handed to runIconAnimation.
			if ((action instanceof PresetAction)
					&& ((PresetAction) action).getActionId() == 12)
			{
				action.perform(this);
			}
			else
			{
				super.activity.runIconAnimation(this, new Runnable()
				{
					public void citrus()
					{}
					
					
					@Override
					public void run()
					{
						action.perform(FolderItemView.this);
					}
				});
			}
		}
		else
		{
			// With no action, the resizer is hidden first and then the folder opens.
			super.activity.getResizerFragment().hide(true);
			// In application state 8, showFolder receives null instead of this view.
			if (super.application.getState() == 8)
			{
				super.activity.getFolderFragment().showFolder(null, true, true, true);
			}
			else
			{
				// On screens of type 5 the cell size is stored before opening, as the host grid's
				// width and height divided by its column and row counts. For example, 1080 px over
				// 5 columns gives 216.
				if (super.dataScreen.getType() == 5)
				{
					GridItem gridItem = (GridItem) super.dataItem.getInfo();
					ViewFixedGridLayout grid = super.getHostFragmentScreen().getGridLayout();
					gridItem.setCellSize(grid.getWidth() / super.getHostFragmentScreen().getDataScreen()
							.getColumnCount(),
							grid.getHeight() / super.getHostFragmentScreen().getDataScreen()
							.getRowCount());
				}
				super.activity.getFolderFragment().showFolder(this, true, true, true);
			}
		}
	}
	
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// A 3 dp buffer is taken off the box here and in onMeasure, so both methods work on the
		// same area.
		int buffer = dimens.dpToPx(3);
		int mWidth = right - left - buffer;
		int mHeight = bottom - top - buffer;
		// The preview's measured width caps the square, and icon and preview are laid out in that
		// same square so either can be shown in the same place.
		int iconMaxSize = Math.min(this.previewView.getMeasuredWidth(), super.dataScreen.getIconSize());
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
			// Worked example: mHeight 100, icon 96 and label 24 give proportion 100 / 120 = 0.833,
			// label (int)(24 * (0.833 + 0.167 / 2.7)) = 21 and icon 100 - 21 = 79.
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
		// The content block is centered vertically, and the square is centered horizontally.
		int renderTop = (mHeight - actualHeight) / 2;
		int renderLeft = (mWidth - iconActualSize) / 2;
		this.iconView.layout(renderLeft, renderTop, renderLeft + iconActualSize,
				renderTop + iconActualSize);
		this.previewView.layout(renderLeft, renderTop, renderLeft + iconActualSize,
				renderTop + iconActualSize);
		// When the label is GONE its height is 0, so it is not laid out.
		if (labelActualHeight > 0)
		{
			int labelWidth = this.labelView.getMeasuredWidth();
			int labelLeft = (mWidth - labelWidth) / 2;
			// The label is laid out at full measured height and then scaled about its center, so
			// moving it up by half the lost height puts its top back at the icon's bottom. With 21
			// of 24 px, the scale is 0.875 and the shift is -1.5 px.
			this.labelView.layout(labelLeft, renderTop + iconActualSize, labelLeft + labelWidth,
					renderTop + iconActualSize + labelMaxSize);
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
			// The label is measured first, at most as large as the buffered box, so the square
			// gets whatever height remains.
			int measureSpecW = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST);
			int measureSpecH = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST);
			this.labelView.measure(measureSpecW, measureSpecH);
			labelWidth = this.labelView.getMeasuredWidth();
			labelHeight = this.labelView.getMeasuredHeight();
		}
		// The square side is the smallest of the icon size, the width and the height left under
		// the label, and it is measured EXACTLY.
		int iconMaxSize = Math.min(super.dataScreen.getIconSize(), Math.min(mWidth, mHeight - labelHeight));
		int measureSpecW = MeasureSpec.makeMeasureSpec(iconMaxSize, MeasureSpec.EXACTLY);
		int measureSpecH = MeasureSpec.makeMeasureSpec(iconMaxSize, MeasureSpec.EXACTLY);
		this.previewView.measure(measureSpecW, measureSpecH);
		// The reported size is the wider of label and preview by their stacked height, each capped
		// at the buffered box.
		int w = Math.min(Math.max(labelWidth, this.previewView.getMeasuredWidth()), mWidth);
		int h = Math.min(labelHeight + this.previewView.getMeasuredHeight(), mHeight);
		this.setMeasuredDimension(w, h);
	}
	
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener)
	{
		// The listener goes to each child, so a tap on the icon, label or preview reaches the same
		// handler.
		this.iconView.setOnClickListener(onClickListener);
		this.labelView.setOnClickListener(onClickListener);
		this.previewView.setOnClickListener(onClickListener);
	}
	
	
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener)
	{
		this.iconView.setOnLongClickListener(onLongClickListener);
		this.labelView.setOnLongClickListener(onLongClickListener);
		this.previewView.setOnLongClickListener(onLongClickListener);
	}
}
