/*
 * A frame layout that lists every package offering widgets or shortcuts as a vertical list of
 * groups, each holding a horizontal row of preview items. initialize(true, …) must run first,
 * because it fills the context, package manager, settings and repository fields that the adapters
 * and preview tasks read. setActive(true) then builds the group list and starts a loader thread,
 * and setActive(false) detaches the adapter and stops that thread. Widget and activity previews
 * are rendered off the UI thread by AsyncTasks that post the image back. A long press on a preview
 * builds a matching home-screen item view, switches to the home screen and starts a drag with it.
 */
package com.pritavan.app.launcherpp.freemium.view.widgetdrawer;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.drawable.WallpaperDrawable;
import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.android.util.view.PritavanFrameLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;
import com.pritavan.app.launcherpp.freemium.data.FolderItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.data.WidgetItem;
import com.pritavan.app.launcherpp.freemium.data.cache.LauncherCache;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.grid.ResourceItem;
import com.pritavan.app.launcherpp.freemium.grid.IntentItem;
import com.pritavan.app.launcherpp.freemium.panel.Panel;
import com.pritavan.app.launcherpp.freemium.view.DragLayer;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.PanelScreenItem;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;
import com.pritavan.app.launcherpp.freemium.view.screen.ShortcutView;
import com.pritavan.app.launcherpp.freemium.view.screen.ViewFixedGridLayout;
import com.pritavan.app.launcherpp.freemium.view.screen.WidgetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class FragmentWidgetDrawer extends PritavanFrameLayout implements View.OnLongClickListener {

    /**
     * The vertical list of package groups, looked up only when setActive(true) runs; until then
     * onLayout positions nothing.
     */
    private RecyclerView mainList;
    private LauncherData launcherModel;
    /**
     * The source of widgets, shortcut activities and panel items, grouped by package for the
     * adapters below.
     */
    private LauncherCache widgetRepository;
    /**
     * This launcher's own package name; its group sorts first, and it lists panel shortcuts
     * instead of widgets.
     */
    private String packageName;
    private LauncherActivity launcherActivity;

    private PackageManager packageManager;

    /**
     * Horizontal padding of 3 dp applied to each item cell on bind.
     */
    private int itemPadding;
    /**
     * Upper bound for a widget preview's width, and the size passed to every BadgedBitmapDrawable.
     */
    private int previewSize;
    /**
     * Lower bound of 79 dp for a widget preview's width; it is applied after the upper bound, so
     * it wins if previewSize is smaller.
     */
    private int minPreviewWidth;
    /**
     * Nine-patch frame drawn behind the app icon when a widget has no preview image of its own.
     */
    private NinePatchDrawable placeholderBackground;

    private LooperThread loaderThread;

    private LauncherApplication launcherApplication;

    private ScreenMetrics deviceProfile;

    private DragLayer dragLayer;

    /**
     * Fill used by dispatchDraw to shade the strips that match the drag layer's padding.
     */
    private Paint paint = new Paint();
    /**
     * Badge bitmap of 25 dp that is passed to the activity icon previews.
     */
    private Bitmap placeholderIcon;

    /**
     * Reused for each strip in dispatchDraw, so drawing allocates nothing.
     */
    private RectF rect;

    public FragmentWidgetDrawer(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x1f000000);
        rect = new RectF();
    }

    public FragmentWidgetDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x1f000000);
        rect = new RectF();
    }

    /**
     * Activating builds a fresh GroupAdapter, so the package list and its sort order are
     * recomputed on every activation. Deactivating drops the adapter, which stops binding new
     * previews.
     */
    public void setActive(boolean active) {

        if (active) {

            mainList = (RecyclerView) findViewById(R.id.id_widget_drawer_mainlist);
            mainList.setLayoutManager(new LinearLayoutManager(launcherActivity, LinearLayoutManager.VERTICAL, false));
            mainList.setAdapter(new GroupAdapter());

            // start() is called inside the synchronized block, so any notify the thread issues
            // while holding its own monitor cannot arrive before wait() has released it. An
            // interrupt only logs and lets activation continue.
            loaderThread = new LooperThread(true);
            synchronized (loaderThread) {
                loaderThread.start();
                try {
                    loaderThread.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } else {

            // mainList is assumed to be set, so setActive(false) should only follow an earlier
            // setActive(true).
            mainList.setAdapter(null);
            mainList.setRecyclerListener(null);

            if (loaderThread != null) {
                loaderThread.quitLooper();
                loaderThread = null;
            }

        }
    }

    /**
     * Only the init flag is acted on; reInit has no effect here. Every field the adapters, tasks
     * and long-click handler depend on is filled in this block.
     */
    public void initialize(boolean init, boolean reInit) {

        if (init) {

            // The context is cast directly, so this view must be inflated by a LauncherActivity
            // whose application is a LauncherApplication.
            launcherActivity = (LauncherActivity) getContext();
            packageManager = launcherActivity.getPackageManager();

            launcherApplication = (LauncherApplication) launcherActivity.getApplicationContext();
            deviceProfile = launcherApplication.getSettings();

            dragLayer = launcherActivity.getDragLayer();
            launcherModel = launcherApplication.getLauncherData();

            widgetRepository = launcherApplication.getLauncherData().getWidgetDrawer();

            itemPadding = deviceProfile.dpToPx(3.0f);
            previewSize = getResources().getDimensionPixelSize(R.dimen.widgetdrawer_preview_size);
            minPreviewWidth = deviceProfile.dpToPx(79.0f);

            placeholderBackground = (NinePatchDrawable) getResources().getDrawable(R.drawable.btn_default_disabled_holo_light_bright);

            packageName = launcherActivity.getPackageName();

            // The wallpaper background is created disabled, and the padding flags are set on the
            // PritavanFrameLayout base class.
            WallpaperDrawable wallpaperDrawable = new WallpaperDrawable(launcherActivity, 0xff00ff00, dragLayer);
            wallpaperDrawable.setEnabled(false);
            setBackground(wallpaperDrawable);
            setIgnorePadding(true);
            setImpartPadding(true);

            Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_shortcuts);
            placeholderIcon = BitmapUtils.toBitmap(drawable, deviceProfile.dpToPx(25.0f), null);

        }

    }

    /**
     * The strips are drawn after the children, so they shade whatever content lies under the drag
     * layer's padding on each side. For example, if the top padding is 48 on a 1080-wide view,
     * only the rect from (0,0) to (1080,48) is filled. A side is skipped when its padding is 0 or
     * less.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        int pL = dragLayer.getPaddingLeft();
        int pT = dragLayer.getPaddingTop();
        int pR = dragLayer.getPaddingRight();
        int pB = dragLayer.getPaddingBottom();

        if (pL > 0) {
            rect.set(0, 0, pL, h);
            canvas.drawRect(rect, paint);
        }

        if (pT > 0) {
            rect.set(0, 0, w, pT);
            canvas.drawRect(rect, paint);
        }

        if (pB > 0) {
            rect.set(0, h - pB, w, h);
            canvas.drawRect(rect, paint);
        }

        if (pR > 0) {
            rect.set(w - pR, 0, w, h);
            canvas.drawRect(rect, paint);
        }

    }

    public View getContentView() {
        return mainList;
    }

    /**
     * Only mainList is positioned, and it fills the whole view while ignoring padding. Any other
     * child is left unlaid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (mainList != null) {
            mainList.layout(0, 0, right - left, bottom - top);
        }

    }

    /**
     * Each preview's tag is the LauncherItem set when it was bound. Type 2 is built as a widget,
     * type 3 as a shortcut, and any other type as a folder panel. Each item is placed at cell 0,0
     * with a 1x1 span, takes the pressed preview's image as its background and is laid out before
     * the drag begins. Returning true consumes the long press.
     */
    @SuppressLint("WrongCall")
    @Override
    public boolean onLongClick(final View view) {

        final FragmentScreen screen = launcherActivity.getDesktopFragment().getCurrentFragmentScreen();

        final LauncherItem itemData = (LauncherItem) view.getTag();
        final ScreenItemView itemFinal;
        final int itemW;
        final int itemH;

        // For widgets, the drag size is the widget item's own width and height.
        if (itemData.getType() == 2) {

            WidgetItem widgetData = (WidgetItem) itemData;
            com.pritavan.app.launcherpp.freemium.grid.WidgetItem widget = new com.pritavan.app.launcherpp.freemium.grid.WidgetItem(launcherModel, screen.getDataScreen(), widgetData, 0, 0, 1, 1, true, null);
            WidgetView widgetView = new WidgetView(launcherActivity, screen, widget);
            itemFinal = widgetView;
            // The view passed in is always a PreviewView, because only previews get this listener
            // in the bind methods.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(launcherActivity.getResources(), BitmapUtils.toBitmap(((PreviewView) view).getDrawable()));
            widgetView.getContentView().setBackground(bitmapDrawable);
            ViewFixedGridLayout.GridLayoutParams layoutParams = new ViewFixedGridLayout.GridLayoutParams(widget);
            widgetView.setLayoutParams(layoutParams);

            itemW = widgetData.getWidth();
            itemH = widgetData.getHeight();
            itemFinal.layout(0, 0, itemW, itemH);

        } else if (itemData.getType() == 3) {

            // Shortcut items get their own label and icon loaders built from the application.
            IntentItem shortcut = new IntentItem(launcherModel, screen.getDataScreen(), (ShortcutItem) itemData, 0, 0, 1, 1, true, new LabelLoader(launcherApplication, "str:"), new IconLoader(launcherApplication, launcherApplication.getLauncherData(), "", 0, true, true, false, false), null, null, false);
            ShortcutView shortcutView = new ShortcutView(launcherActivity, screen, shortcut);
            itemFinal = shortcutView;
            BitmapDrawable bitmapDrawable = new BitmapDrawable(launcherActivity.getResources(), BitmapUtils.toBitmap(((PreviewView) view).getDrawable()));
            shortcutView.getContentView().setBackground(bitmapDrawable);
            ViewFixedGridLayout.GridLayoutParams layoutParams = new ViewFixedGridLayout.GridLayoutParams(shortcut);
            shortcutView.setLayoutParams(layoutParams);

            // A shortcut cell is square at cell height, plus room for the label below it. For
            // example, cell 96 and label 40 give 96 x 136. Measure and layout are called directly,
            // which is why the WrongCall lint check is suppressed.
            itemW = deviceProfile.getCellHeight();
            itemH = deviceProfile.getCellHeight() + deviceProfile.getDefaultLabelSize();
            shortcutView.onMeasure(MeasureSpec.makeMeasureSpec(itemW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemH, MeasureSpec.EXACTLY));
            shortcutView.onLayout(true, 0, 0, itemW, itemH);

        } else {

            FolderItem folderData = (FolderItem) itemData;
            ResourceItem folder = new ResourceItem(launcherModel, screen.getDataScreen(), (FolderItem) itemData, 0, 0, 1, 1, true, null);
            PanelScreenItem folderView = new PanelScreenItem(launcherActivity, screen, folder);
            itemFinal = folderView;
            BitmapDrawable bitmapDrawable = new BitmapDrawable(launcherActivity.getResources(), BitmapUtils.toBitmap(((PreviewView) view).getDrawable()));
            folderView.getContentView().setBackground(bitmapDrawable);
            ViewFixedGridLayout.GridLayoutParams layoutParams =  new ViewFixedGridLayout.GridLayoutParams(folder);
            folderView.setLayoutParams(layoutParams);

            itemW = folderData.getItemCount();
            itemH = folderData.getIconSize();

            itemFinal.layout(0, 0, itemW, itemH);

        }

        // The two nested postOnAnimation calls push the drop and drag start back by two animation
        // frames after gotoHome has been requested.
        launcherActivity.gotoHome(true);

        dragLayer.postOnAnimation(new Runnable() {

            @Override
            public void run() {

                dragLayer.postOnAnimation(new Runnable() {

                    @Override
                    public void run() {

                        // The screen receives the preview bitmap together with the prepared item
                        // view before the drag starts. The preview drawable is cast to the
                        // BadgedBitmapDrawable type that binding and the preview tasks install.
                        screen.onItemDropped(((BadgedBitmapDrawable) ((PreviewView) view).getDrawable()).getBitmap(), itemFinal);

                        // start dragging the item
                        dragLayer.startDrag(view, ((PreviewView) view).getDrawable(),
                                1f, false, true, new DragLayer.DragInfo(FragmentWidgetDrawer.this,
                                null, null, itemFinal, itemW, itemH, null, true, null,
                                null));
                        // Edit mode on the desktop and the dock's edit overlay are turned on with
                        // the same second argument, 0, as the drag begins.
                        launcherActivity.getDesktopFragment().setEditMode(true, 0);
                        launcherActivity.getFixedDockFragment().setEditOverlayVisible(true, 0);

                        // A short vibration confirms that the drag has started.
                        Vibrator vibrator = (Vibrator) launcherActivity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(10);
                    }

                });


            }

        });

        return true;
    }

    /**
     * Renders a widget preview bitmap on a worker thread and posts it to the bound PreviewView.
     * Any failure, such as a missing package, is only logged, and the view keeps its old image.
     */
    private class WidgetPreviewTask extends AsyncTask<Void, Void, Void> {

        private WidgetItem widgetInfo;
        private PreviewView previewView;

        /**
         * Set from onCancelled; the background code checks it before posting the finished preview.
         */
        private boolean cancelled;

        WidgetPreviewTask(WidgetItem widgetInfo, PreviewView previewView) {
            this.widgetInfo = widgetInfo;
            this.previewView = previewView;
        }

        @Override
        protected Void doInBackground(Void... args) {

            try {

                final AppWidgetProviderInfo appWidgetProviderInfo = widgetInfo.getProviderInfo();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appWidgetProviderInfo.provider.getPackageName(), 0);

                // widget preview bitmap
                int width = appWidgetProviderInfo.minWidth;
                // The width is clamped into [minPreviewWidth, previewSize]. For example, with
                // minWidth 300, previewSize 200 and minPreviewWidth 158, the result is 200.
                if (width > previewSize) {
                    width = previewSize;
                }
                if (width < minPreviewWidth) {
                    width = minPreviewWidth;
                }
                final Bitmap preview;

                // The null resources argument makes the package manager look the image up in the
                // provider package's own resources.
                Drawable drawable = packageManager.getDrawable(appWidgetProviderInfo.provider.getPackageName(), appWidgetProviderInfo.previewImage, null);

                // generate default app widget preview
                if (drawable == null) {

                    // The fallback preview is a width x width square: the nine-patch frame, with
                    // the app icon centred inside the frame's padding. For example, width 200 with
                    // padding 10/8/10/12 gives iconSize min(180, 180) = 180 at offset (200-180)/2
                    // = 10.
                    preview = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                    placeholderBackground.setBounds(0, 0, width, width);

                    Canvas canvas = new Canvas(preview);
                    placeholderBackground.draw(canvas);

                    Rect padding = new Rect();
                    placeholderBackground.getPadding(padding);

                    Drawable icon = packageManager.getApplicationIcon(applicationInfo);
                    int iconSize = Math.min(width-padding.left-padding.right, width-padding.top-padding.bottom);
                    icon.setBounds((width-iconSize)/2, (width-iconSize)/2, (width-iconSize)/2+iconSize, (width-iconSize)/2+iconSize);
                    icon.draw(canvas);

                }

                // use the app widget builtin image
                else {

                    // The height keeps the image's aspect ratio at the chosen width, using integer
                    // division. For example, width 200 and an intrinsic size of 400x300 give 150.
                    int height = (width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
                    preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(preview);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(canvas);

                }

                if (!cancelled) {

                    // Views may only be touched on the UI thread, so the drawable is set from a
                    // posted runnable.
                    launcherActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            previewView.setImageDrawable(new BadgedBitmapDrawable(preview, previewSize, null));
                        }

                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
        }

    }

    /**
     * Loads an activity's icon on a worker thread, scales it to cell height and posts it with the
     * placeholder badge to the bound PreviewView. A lookup failure is only logged.
     */
    private class ActivityIconTask extends AsyncTask<Void, Void, Void> {

        private ShortcutItem component;
        private PreviewView previewView;

        private boolean cancelled;

        ActivityIconTask(ShortcutItem component, PreviewView previewView) {
            this.component = component;
            this.previewView = previewView;
        }

        @Override
        protected Void doInBackground(Void... args) {

            try {

                final ComponentName componentName = component.getComponent();
                final Drawable icon = packageManager.getActivityIcon(componentName);

                if (!cancelled) {

                    launcherActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            previewView.setImageDrawable(new BadgedBitmapDrawable(BitmapUtils.toBitmap(icon, deviceProfile.getCellHeight(), null), previewSize, placeholderIcon));
                        }

                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            cancelled = true;
        }

    }

    /**
     * One row per package. Each row holds its own horizontal ProviderItemAdapter and shows the
     * package's app icon and label.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        private class GroupViewHolder extends RecyclerView.ViewHolder {

            public GroupViewHolder(View itemView) {
                super(itemView);
            }

        }

        private ArrayList<String> packageNames;

        GroupAdapter() {

            // The HashSet merges packages that have both widgets and shortcuts, so each package
            // gets exactly one group.
            Set<String> packageNamesSet = new HashSet<String>();
            packageNamesSet.addAll(widgetRepository.getWidgetsByPackage().keySet());
            packageNamesSet.addAll(widgetRepository.getShortcutsByPackage().keySet());

            this.packageNames = new ArrayList<String>(packageNamesSet);

            Collections.sort(packageNames, new Comparator() {

                public int compare(Object o1, Object o2) {
                    return compareNames((String) o1, (String) o2);
                }

                // This launcher's own package always sorts first. The others are ordered by app
                // label, ignoring case, and if either package can't be found the pair compares as
                // equal (0).
                public int compareNames(String packageName1, String packageName2) {

                    int result = 0;

                    if (packageName1.equals(packageName)) {
                        result = Integer.MIN_VALUE;
                    } else if (packageName2.equals(packageName)) {
                        result = Integer.MAX_VALUE;
                    } else {

                        try {

                            ApplicationInfo app1 = packageManager.getApplicationInfo(packageName1, 0);
                            ApplicationInfo app2 = packageManager.getApplicationInfo(packageName2, 0);

                            CharSequence cs1 = packageManager.getApplicationLabel(app1);
                            CharSequence cs2 = packageManager.getApplicationLabel(app2);

                            result = cs1.toString().compareToIgnoreCase(cs2.toString());

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    return result;
                }

            });

        }

        @Override
        public int getItemCount() {
            return packageNames.size();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_widget_drawer_group, parent, false);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder groupViewHolder, int position) {

            RecyclerView recyclerView = (RecyclerView) groupViewHolder.itemView.findViewById(R.id.id_widget_drawer_itemlist);
            recyclerView.setLayoutManager(new LinearLayoutManager(launcherActivity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(launcherActivity, LinearLayoutManager.HORIZONTAL));
            recyclerView.setAdapter(new ProviderItemAdapter(packageNames.get(position)));

            ImageView groupIcon = (ImageView) groupViewHolder.itemView.findViewById(R.id.id_widget_provider_icon);
            TextView groupLabel = (TextView) groupViewHolder.itemView.findViewById(R.id.id_widget_provider_label);

            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageNames.get(position), 0);
                // Icon and label failures are caught together; on failure, the row keeps whatever
                // icon and text it showed before.
                groupIcon.setImageBitmap(BitmapUtils.toBitmap(packageManager.getApplicationIcon(applicationInfo), deviceProfile.dpToPx(30.0f), launcherModel));
                groupLabel.setText(packageManager.getApplicationLabel(applicationInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Lists the items of one package in a single index space. For this launcher's own package,
     * panel items come first and shortcut activities follow. For any other package, widgets come
     * first and activities follow. For example, 3 widgets and 2 activities give a count of 5, and
     * position 4 maps to activities[1].
     */
    public class ProviderItemAdapter extends RecyclerView.Adapter<ProviderItemAdapter.ItemViewHolder> {

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
            }

        }

        private String packageName;

        private FolderItem[] shortcuts;
        private WidgetItem[] widgets;
        private ShortcutItem[] activities;

        public ProviderItemAdapter(String packageName) {

            this.packageName = packageName;

            // The panel items are read for every package, but they are only shown in this
            // launcher's own group.
            shortcuts = widgetRepository.getShortcutItems();
            widgets = (WidgetItem[]) widgetRepository.getWidgetsByPackage().get(packageName);
            activities = (ShortcutItem[]) widgetRepository.getShortcutsByPackage().get(packageName);

        }


        @Override
        public int getItemCount() {

            int count;

            // This launcher's own group is counted straight from the repository, as panel items
            // plus its shortcut activities.
            if (packageName.equals(FragmentWidgetDrawer.this.packageName)) {
                count = widgetRepository.getShortcutItems().length + ((ShortcutItem[]) widgetRepository.getShortcutsByPackage().get(packageName)).length;
            } else {
                count = (widgets != null ? widgets.length : 0) + (activities != null ? activities.length : 0);
            }

            return count;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_widget_drawer_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * The item view's tag holds the preview task started in onBindViewHolder. Cancelling with
         * false does not interrupt a task that is already running.
         */
        @Override
        public void onViewRecycled(ItemViewHolder viewHolder) {

            AsyncTask previewTask = (AsyncTask) viewHolder.itemView.getTag();

            if (previewTask != null) {
                previewTask.cancel(false);
            }

        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {

            itemViewHolder.itemView.setPadding(itemPadding, 0, itemPadding, 0);

            if (packageName.equals(FragmentWidgetDrawer.this.packageName)) {

                // Positions below the number of panel items show a panel; later positions are
                // offset into the activities array.
                if (shortcuts != null && position < shortcuts.length) {

                    FolderItem folderItem = shortcuts[position];
                    // A panel's thumbnail and name come from a Panel created for the item's id,
                    // and its preview is set synchronously, with no background task.
                    Panel panel = Panel.create(launcherActivity, folderItem.getId(), 0);

                    // set item text
                    TextView textView = (TextView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_text);
                    textView.setText(panel.getName());

                    // set item image
                    PreviewView previewView = (PreviewView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_image);
                    previewView.setTag(folderItem);
                    previewView.setOnLongClickListener(FragmentWidgetDrawer.this);
                    previewView.setImageDrawable(new BadgedBitmapDrawable(BitmapUtils.toBitmap(panel.getThumbnail()), previewSize, null));

                } else {

                    ShortcutItem shortcutItem = activities[position - (shortcuts != null ? shortcuts.length : 0)];

                    try {

                        // set item text
                        ActivityInfo activityInfo = packageManager.getActivityInfo(shortcutItem.getComponent(), 0);
                        TextView textView = (TextView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_text);
                        textView.setText(activityInfo.loadLabel(packageManager));

                        // set item image
                        PreviewView previewView = (PreviewView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_image);
                        previewView.setTag(shortcutItem);
                        previewView.setOnLongClickListener(FragmentWidgetDrawer.this);

                        ActivityIconTask activityIconTask = new ActivityIconTask(shortcutItem, previewView);
                        // The task is stored on the item view so that onViewRecycled can cancel it
                        // when the cell is reused.
                        itemViewHolder.itemView.setTag(activityIconTask);
                        activityIconTask.execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            } else {

                // Widgets fill the first positions; the rest are activities, offset by the widget
                // count.
                if (widgets != null && position < widgets.length) {

                    WidgetItem widgetInfo = widgets[position];

                    try {

                        // set item text
                        TextView textView = (TextView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_text);
                        // A null label becomes an empty string.
                        CharSequence charSequence = widgetInfo.getProviderInfo().loadLabel(packageManager);
                        textView.setText(charSequence != null ? charSequence.toString() : "");

                        // set item image
                        PreviewView previewView = (PreviewView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_image);
                        previewView.setTag(widgetInfo);
                        previewView.setOnLongClickListener(FragmentWidgetDrawer.this);

                        // The preview task is started after the tag and long-click listener are
                        // set, so the cell can already be dragged while the image is still
                        // loading.
                        WidgetPreviewTask previewTask = new WidgetPreviewTask(widgetInfo, previewView);
                        itemViewHolder.itemView.setTag(previewTask);
                        previewTask.execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    ShortcutItem shortcutItem = activities[position - (widgets != null ? widgets.length : 0)];

                    try {

                        // set item text
                        ActivityInfo activityInfo = packageManager.getActivityInfo(shortcutItem.getComponent(), 0);
                        TextView textView = (TextView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_text);
                        textView.setText(activityInfo.loadLabel(packageManager));

                        // set item image
                        PreviewView previewView = (PreviewView) itemViewHolder.itemView.findViewById(R.id.id_widget_list_item_image);
                        previewView.setTag(shortcutItem);
                        previewView.setOnLongClickListener(FragmentWidgetDrawer.this);

                        ActivityIconTask activityIconTask = new ActivityIconTask(shortcutItem, previewView);
                        itemViewHolder.itemView.setTag(activityIconTask);
                        activityIconTask.execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }

        }

    }

}
