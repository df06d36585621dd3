/*
 * Displays one launcher shortcut as an icon with a caption beneath it, and launches its target
 * when either is tapped. The constructor registers the view with the item's handler and
 * descriptor, which call back into onIconLoaded and onLabelLoaded with the icon or label view as
 * the tag. setExpanded applies the screen's label style, refreshes the icon and looks up a badge
 * entry for the target component. onMeasure sizes the label first and gives the icon what is left,
 * and onLayout shrinks both when they do not fit. dispatchDraw paints the badge count over the
 * icon after the children are drawn.
 */
package com.pritavan.app.launcherpp.freemium.view.screen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;
import com.pritavan.app.launcherpp.freemium.shortcut.ShortcutProvider;

import java.util.List;

public class ShortcutView extends ScreenItemView implements View.OnClickListener, IconLoader.IconListener, LabelLoader.LabelListener {
    //region Fields
    private ImageView icon;
    private TextView label;

    /**
     * Badge entry from the theme's app-shortcut map for this shortcut's component, or null when
     * there is none; dispatchDraw reads its cell index as the number to show.
     */
    private AppItem badge;

    /**
     * Badge colour taken from the icon. Its alpha stays 0 until setExpanded fills it in, and the
     * OR with 0xff000000 makes it opaque, so it is computed at most once.
     */
    private int tint;
    //endregion

    //region Constructor
    public ShortcutView(LauncherActivity launcherActivity, FragmentScreen fragmentScreen, IntentItem item) {
        super(launcherActivity, fragmentScreen, item);

        label = new TextView(launcherActivity);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        label.setPadding(dimens.dpToPx(2), 0, dimens.dpToPx(2), 0);
        addView(label);

        icon = new ImageView(launcherActivity);
        addView(icon);

        // Children are not clipped, so the scaled label and the badge drawn in dispatchDraw can
        // reach past the child bounds.
        setClipChildren(false);
        setClipToPadding(false);
        setOnClickListener(this);
        ((IntentItem) dataItem).getHandler().addListener(this, icon);
        ((IntentItem) dataItem).getDescriptor().addListener(this, label);

        // Applies the screen's label style and looks up the badge once at construction; with no
        // data screen, the label keeps the TextView defaults.
        setExpanded(false);
    }
    //endregion

    //region Methods: Public
    @Override
    public void onIconLoaded(IconLoader loader, Object tag) {
        ImageView iconView = (ImageView) tag;
        if (iconView != null) {
            iconView.setImageBitmap(loader.getIcon());
        }
        // Inside a folder, the folder's preview shows this icon, so it is redrawn whenever the
        // bitmap changes.
        if ((hostScreen.getHostView() instanceof FolderItemView)) {
            ((FolderItemView) hostScreen.getHostView()).renderPreview();
        }
    }

    @Override
    public void onLabelLoaded(LabelLoader loader, Object tag) {
        TextView labelView = (TextView) tag;
        if (labelView != null) {
            labelView.setText(loader.getLabel());
        }
    }

    @Override
    public void setExpanded(boolean animate) {
        final IntentItem item = (IntentItem) dataItem;
        label.setText(item.getDescriptor().getLabel());
        if (dataScreen != null) {
            // A single-line setting pins the label to exactly one line; otherwise it is pinned to
            // two, so every caption keeps the same height.
            label.setMinLines(dataScreen.isLabelSingleLine() ? 1 : 2);
            label.setMaxLines(dataScreen.isLabelSingleLine() ? 1 : 2);
            label.setTextColor(dataScreen.getLabelColor().resolveColor(application));
            label.setTypeface(dataScreen.getLabelFont().getTypeface(), dataScreen.getLabelFont().getStyle());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataScreen.getLabelSize());

            label.setShadowLayer(dataScreen.isLocked() ? dataScreen.getMaxColumns() : 0, 0, 0, dataScreen.getOverlay().resolveColor(application));
            label.setVisibility(dataScreen.isLabelEnabled() ? VISIBLE : GONE);
        }
        icon.setImageBitmap(item.getHandler().getIcon());
        if ((hostScreen.getHostView() instanceof FolderItemView)) {
            ((FolderItemView) hostScreen.getHostView()).renderPreview();
        }

        // The badge map is keyed by the component's flattened short string. The shortcut's own
        // component is tried first.
        badge = (AppItem) themeSettings.getAppShortcuts().get(((ShortcutItem) dataItem.getInfo()).getComponent().flattenToShortString());
        if (badge == null) {
            // Fall back to the activity the intent resolves to
            Intent intent = ((IntentItem) dataItem).getIntent();
            // Internal-action intents do not point at an activity, so they are never resolved.
            // Only the first match from the package manager is used for the lookup.
            if ((intent != null) && (!"com.pritavan.app.launcherpp.freemium.INTERNAL_ACTION".equals(intent.getAction()))) {
                List<ResolveInfo> matches = application.getPackageManager().queryIntentActivities(intent, 0);
                if ((matches.size() > 0)) {
                    badge = (AppItem) themeSettings.getAppShortcuts().get(ComponentName.unflattenFromString(matches.get(0).activityInfo.packageName + "/" + matches.get(0).activityInfo.name).flattenToShortString());
                }
            }
        }
        // The tint is only worked out when there is a badge and none has been chosen yet. The
        // vibrant colour of the icon is used, with the pale-yellow style colour as the fallback.
        if ((badge != null) && (Color.alpha(tint) == 0)) {
            Bitmap bitmap = item.getHandler().getIcon();
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                tint = android.support.v7.graphics.Palette.from(bitmap).generate().getVibrantColor(DefaultStyles.PALE_YELLOW_STYLE.getColor()) | 0xff000000;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A cell index of 0 draws nothing. Any other value is drawn as text over the icon.
        if ((badge != null) && (badge.getCellIndex() != 0)) {
            int color = themeSettings.isUnreadIconColor() ? tint : themeSettings.getUnreadBackgroundColor().resolveColor(application);
            drawLabel(canvas, icon, badge.getCellIndex() + "", color);
        }
    }
    //endregion

    //region Methods: Override
    @Override
    public void citrus() {}

    @Override
    public void onClick(View view) {
        activity.runIconAnimation(this, new Runnable() {
            public void citrus() {}

            @Override
            public void run() {
                // There are three cases. An internal action runs a PresetAction with the
                // INTERNAL_ACTION_CODE extra, which defaults to 0. Any other intent launches with
                // this view's bounds as its source bounds. With no intent, the shortcut is looked
                // up by component and title, and a toast is shown if it is missing or disabled.
                Intent intent = ((IntentItem) dataItem).getIntent();
                if ((intent != null) && ("com.pritavan.app.launcherpp.freemium.INTERNAL_ACTION".equals(intent.getAction()))) {
                    int actionCode = intent.getIntExtra("INTERNAL_ACTION_CODE", 0);
                    new PresetAction(application, actionCode).perform(ShortcutView.this);
                }
                else if(intent != null) {
                    Rect bounds = new Rect();
                    activity.getViewBounds(ShortcutView.this, true, bounds);
                    intent.setSourceBounds(bounds);

                    activity.launchActivity(ShortcutView.this, intent);
                }
                else {
                    Shortcut shortcut = ShortcutProvider.getInstance(application).findShortcut(((ShortcutItem) dataItem.getInfo()).getComponent(), ((IntentItem) dataItem).getTitle());
                    if (shortcut != null) {
                        if(shortcut.enabled)
                            shortcut.launch(ShortcutView.this);
                        else
                            Toast.makeText(activity, R.string.message_shortcut_disabled, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(activity, R.string.message_shortcut_doesnt_exist, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onLayout(boolean isChange, int l, int t, int r, int b) {
        // 3dp is taken from each dimension, matching onMeasure.
        int padding = dimens.dpToPx(3);
        int contentWidth = r - l - padding;
        int contentHeight = b - t - padding;

        int desiredIconWidth = icon.getMeasuredWidth();
        // The icon is capped at the screen's icon size, or at the global icon size when there is
        // no data screen.
        int maxIconWidth = Math.min(desiredIconWidth, dataScreen != null ? dataScreen.getIconSize() : dimens.getIconSize());
        int labelHeight = label.getVisibility() != GONE ? label.getMeasuredHeight() : 0;
        int desiredHeight = maxIconWidth + labelHeight;
        int textHeight = labelHeight;
        if (desiredHeight > contentHeight) {
            // Shrink icon and label together, the label less than the icon
            float shrinkRatio = ((float) contentHeight) / desiredHeight;
            // Example: with contentHeight 90, a 72px icon and a 20px label, the desired height is
            // 92 and shrinkRatio is about 0.978. textHeightRatio is then about 0.986, so
            // textHeight truncates to 19 and the icon becomes 90 - 19 = 71.
            float textHeightRatio = shrinkRatio + (1f - shrinkRatio) / 2.7f;
            textHeight *= textHeightRatio;
            maxIconWidth = contentHeight - textHeight;
            desiredHeight = contentHeight;
        }
        // The icon and label block is centred vertically and the icon horizontally. After a
        // shrink, desiredHeight equals contentHeight, so iconTop is 0.
        int iconTop = (contentHeight - desiredHeight) / 2;
        int iconLeft = (contentWidth - maxIconWidth) / 2;
        icon.layout(iconLeft, iconTop, iconLeft + maxIconWidth, iconTop + maxIconWidth);

        if (textHeight > 0) {
            int originalTextWidth = label.getMeasuredWidth();
            int textLeft = (contentWidth - originalTextWidth) / 2;
            // The label is laid out at its full measured height and then scaled about its centre.
            // The upward translation keeps its top on the icon's bottom edge: a ratio of 0.9 on a
            // 20px label moves it up by 1px.
            label.layout(textLeft, iconTop + maxIconWidth, textLeft + originalTextWidth, iconTop + maxIconWidth + labelHeight);

            float textRatio = ((float) textHeight) / labelHeight;
            label.setScaleX(textRatio);
            label.setScaleY(textRatio);
            label.setTranslationY(-(1f - textRatio) * labelHeight / 2f);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = dimens.dpToPx(3);
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec) - padding;
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec) - padding;

        int textWidth = 0;
        int textHeight = 0;
        if (label.getVisibility() != GONE) {
            // The label is measured first with AT_MOST specs. The icon then gets whatever height
            // the label leaves.
            int textWidthSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.AT_MOST);
            int textHeightSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST);
            label.measure(textWidthSpec, textHeightSpec);
            textWidth = label.getMeasuredWidth();
            textHeight = label.getMeasuredHeight();
        }

        // Example: with a 97 x 117 area, a 30px label and an icon size of 96, the icon gets
        // min(96, min(97, 87)) = 87px square.
        int availableIconSize = Math.min(dataScreen.getIconSize(), Math.min(totalWidth, totalHeight - textHeight));
        int iconSizeSpec = MeasureSpec.makeMeasureSpec(availableIconSize, MeasureSpec.EXACTLY);
        icon.measure(iconSizeSpec, iconSizeSpec);

        int selfWidth = Math.min(Math.max(textWidth, icon.getMeasuredWidth()), totalWidth);
        int selfHeight = Math.min(textHeight + icon.getMeasuredHeight(), totalHeight);
        setMeasuredDimension(selfWidth, selfHeight);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Listeners go on the icon and the label rather than on this container. Only taps on those
        // two children reach onClick.
        label.setOnClickListener(listener);
        icon.setOnClickListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        label.setOnLongClickListener(listener);
        icon.setOnLongClickListener(listener);
    }

    @Override
    public View getContentView() {
        // The icon, not the whole cell, serves as the content view and the source of the drag
        // image.
        return icon;
    }

    @Override
    public Drawable getDragImage() {
        return icon.getDrawable();
    }

    @Override
    public View getLabelView() {
        return label;
    }
    //endregion
}
