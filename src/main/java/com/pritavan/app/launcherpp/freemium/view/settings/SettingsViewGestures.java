/*
 * Lets the user pick an action for each hardware-button, proximity-wave and touch gesture on a
 * settings page, and stores the choice in the launcher's configuration. setActive wires every
 * gesture row to onClick and shows the label of each currently bound action. onClick calls
 * showActionPicker, which opens a dialog whose three-page pager is built by setupPages: built-in
 * preset actions, apps on the current screen (with their shortcuts and exported activities), and
 * shortcut-creating components. A click on any row in those pages reaches one shared listener,
 * which turns the row's tag into a LauncherAction, writes it through the matching themeConfig
 * setter, refreshes the row's label and persists the configuration. The apps and shortcuts pages
 * build their adapters on worker threads and attach them on the UI thread.
 */
package com.pritavan.app.launcherpp.freemium.view.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavan.android.util.bitmap.BitmapUtils;
import com.pritavan.android.util.thread.LooperThread;
import com.pritavan.android.util.view.MaxWidthLinearLayout;
import com.pritavan.app.launcherpp.freemium.ActionShortcutActivity;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.actions.AppLaunchAction;
import com.pritavan.app.launcherpp.freemium.actions.IntentAction;
import com.pritavan.app.launcherpp.freemium.actions.LauncherAction;
import com.pritavan.app.launcherpp.freemium.actions.PresetAction;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.data.ShortcutItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.shortcut.Shortcut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Settings page for gesture bindings. It relies on the activity, application and themeConfig
 * fields inherited from BaseSettingsDialog, which setActive(true) fills before any row can be
 * clicked.
 */
public class SettingsViewGestures extends BaseSettingsDialog {
	
	public SettingsViewGestures(Context context) {
		super(context);
	}
	
	public SettingsViewGestures(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public SettingsViewGestures(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * Builds a stand-alone action-picker view, outside the settings page, that shares the same
	 * three pages as showActionPicker. The flags and listener are passed unchanged to setupPages,
	 * so the caller decides which presets appear and what a click does.
	 */
	public static View createDialogView(final Activity activity, ViewGroup container, final View anchor, final boolean allowPreset, final boolean wave, final boolean unlocked, final OnClickListener applyListener) {
		MaxWidthLinearLayout view = (MaxWidthLinearLayout) LayoutInflater.from(activity).inflate(R.layout.settings_dialog_gesture, container, false);
		// Caps the dialog width at 600 dp, converted to pixels with the app's density helper, so
		// it doesn't stretch across wide screens.
		view.setMaxWidth(
				((LauncherApplication) activity.getApplicationContext()).getSettings().dpToPx(600.0F));
		
		setupPages(activity,
				(ViewPager) view.findViewById(
						R.id.id_settings_gestures_dialog_viewpager),
				(PagerTabStrip) view.findViewById(
						R.id.id_settings_gestures_dialog_titlestrip),
				anchor, allowPreset, wave, unlocked, applyListener);
		
		return view;
	}
	
	/**
	 * Opens the picker dialog for one gesture. infoId is the id of the TextView showing that
	 * gesture's current action; it both selects the themeConfig setter in applyAction and names
	 * the label to refresh. When proOnly is true, every pick is refused unless the application
	 * reports isAvailable().
	 */
	private void showActionPicker(final int infoId, final boolean proOnly) {
		showSettings(R.layout.settings_dialog_gesture,
				new SettingsDialogCallbacks() {
					
					private PagerTabStrip mTitleStrip;
					private ViewPager mViewPager;
					
					@Override
					public void onViewInflated(View view) {
						final OnClickListener applyListener = new OnClickListener() {
							
							// Stores the chosen action, where null means no action, for the
							// gesture named by infoId, then updates the visible label and saves.
							// An infoId that matches no case changes no setting, but the label is
							// still rewritten and the configuration is still saved.
							final void applyAction(LauncherAction action) {
								switch (infoId) {
								case R.id.id_settings_gestures_proximity_wave_once_info:
									// Only the proximity wave also switches auto-brightness: on
									// when an action is bound, off when it is cleared.
									themeConfig.setProximityWaveOnceAction(action);
									application.setAutoBrightness(action != null);
									break;
								case R.id.id_settings_gestures_homebutton_on_default_home_info:
									themeConfig.setHomeButtonOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_homebutton_not_on_default_home_info:
									themeConfig.setHomeButtonNotOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_homebutton_doubletap_info:
									themeConfig.setHomeButtonDoubleTapAction(action);
									break;
								case R.id.id_settings_gestures_backbutton_on_default_home_info:
									themeConfig.setBackButtonOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_backbutton_not_on_default_home_info:
									themeConfig.setBackButtonNotOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_backbutton_long_on_default_home_info:
									themeConfig.setBackButtonLongOnDefaultHomeAction(action);
									break;	
								case R.id.id_settings_gestures_backbutton_long_not_on_default_home_info:
									themeConfig.setBackButtonLongNotOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_backbutton_double_on_default_home_info:
									themeConfig.setBackButtonDoubleOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_backbutton_double_not_on_default_home_info:
									themeConfig.setBackButtonDoubleNotOnDefaultHomeAction(action);
									break;
								case R.id.id_settings_gestures_gestures_doubletap_info:
									themeConfig.setDoubleTapAction(action);
									break;
								case R.id.id_settings_gestures_gestures_swipeup_info:
									themeConfig.setSwipeUpAction(action);
									break;
								case R.id.id_settings_gestures_gestures_swipedown_info:
									themeConfig.setSwipeDownAction(action);
									break;
								case R.id.id_settings_gestures_gestures_swipeup2_info:
									themeConfig.setSwipeUp2Action(action);
									break;
								case R.id.id_settings_gestures_gestures_swipedown2_info:
									themeConfig.setSwipeDown2Action(action);
									break;
								case R.id.id_settings_gestures_gestures_rotateleft_info:
									themeConfig.setRotateLeftAction(action);
									break;
								case R.id.id_settings_gestures_gestures_rotateright_info:
									themeConfig.setRotateRightAction(action);
									break;
								case R.id.id_settings_gestures_gestures_pinchin_info:
									themeConfig.setPinchInAction(action);
									break;
								case R.id.id_settings_gestures_gestures_pinchout_info:
									themeConfig.setPinchOutAction(action);
									break;
								}
								
								((TextView) findViewById(infoId)).setText(action != null ?
										action.getLabel() :
										getResources().getString(R.string.action_none));
								
								// Writes the whole configuration out, so each single pick is
								// persisted at once and is not held until the page closes.
								Persistence.saveLauncher(application, themeConfig);
								activity.getSettingsFragment().setBlocked(true);
							}
							
							@Override
							public void onClick(final View anchor) {
								// The pro check runs before the tag is examined, so on a locked
								// gesture no tag type can reach applyAction; the get-pro dialog is
								// shown instead.
								if (proOnly && !((LauncherApplication) activity.getApplication()).isAvailable()) {
									activity.getSettingsFragment().setBlocked(true);
									((LauncherApplication) activity.getApplication()).showGetProDialog(true);
								} else if (anchor.getTag() instanceof AppEntry) {
									// An app row's title carries an AppEntry, and picking it binds
									// a plain launch of that app's component.
									applyAction(
											new AppLaunchAction(application,
													((AppEntry) anchor.getTag()).component));
								} else if (anchor.getTag() instanceof LabeledComponent) {
									// A shortcut-provider row cannot be bound directly. It
									// launches the provider's shortcut-creation activity, and the
									// action is built only when that activity returns its shortcut
									// intent, label and icon.
									final Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
									intent.setComponent(((LabeledComponent) anchor.getTag()).componentName);
									// The result handler is pushed before startActivityForResult
									// so it is already in place when the result arrives. It reads
									// the component again from the row's tag, so it uses whatever
									// tag the row holds at that moment.
									activity.pushResultHandler(new LauncherActivity.ActivityResultHandler() {
										@Override
										public void onShortcutResult(Intent shortcut, String label, Bitmap icon) {
											IntentAction i = new IntentAction(application,
													((LabeledComponent) anchor.getTag()).componentName,
													shortcut, null,
													label);
											applyAction(i);
										}
									});
									activity.startActivityForResult(intent, 1);
								} else if (anchor.getTag() instanceof Shortcut){
									// A Shortcut subrow of an expanded app row binds an
									// IntentAction built from the shortcut's id and label rather
									// than from an intent.
									Shortcut sc = (Shortcut) anchor.getTag();
									applyAction(
											new IntentAction(application,
													sc.component, null, sc.id, sc.label));
								} else if (anchor.getTag() instanceof ActivityInfo){
									// An activity subrow binds a launch of that exact activity,
									// built from its package and class name, so it does not have
									// to be the app's main activity.
									ActivityInfo ai = (ActivityInfo) anchor.getTag();
									applyAction(
											new AppLaunchAction(application,
													new ComponentName(ai.packageName, ai.name)));
								} else {
									// Any tag not matched above is treated as a PresetAction from
									// the first page. A preset whose action id is 0 clears the
									// binding, and the label then shows the "none" text.
									PresetAction action = (PresetAction) anchor.getTag();
									applyAction(action.getActionId() != 0 ? action : null);
								}
							}
						};
						
						mTitleStrip = (PagerTabStrip) view.findViewById(
								R.id.id_settings_gestures_dialog_titlestrip);
						mViewPager = (ViewPager) view.findViewById(
								R.id.id_settings_gestures_dialog_viewpager);
						
						// The preset list gets no anchor and always allows presets. The wave flag
						// is set only for the proximity-wave gesture, and unrestricted is its
						// opposite, so wave-only presets and unrestricted presets never appear in
						// the same list.
						setupPages(activity, mViewPager, mTitleStrip, null, true,
								infoId == R.id.id_settings_gestures_proximity_wave_once_info,
								infoId != R.id.id_settings_gestures_proximity_wave_once_info,
								applyListener);
					}
				});
	}
	
	/**
	 * Row model for the shortcuts page: a component that can create shortcuts, with its display
	 * label and icon.
	 */
	public static class LabeledComponent {
		public ComponentName componentName;
		public String label;
		public Drawable icon;
		
		LabeledComponent(ComponentName name, String label, Drawable icon) {
			this.componentName = name;
			// A null label becomes empty so the case-insensitive sort in ShortcutListAdapter never
			// meets a null.
			this.label = label != null ? label : "";
			this.icon = icon;
		}
	}
	
	/**
	 * List adapter for the shortcuts page. It is built on a worker thread because its constructor
	 * queries PackageManager for each entry.
	 */
	private static class ShortcutListAdapter extends BaseAdapter {
		
		private OnClickListener clickListener;
		private LayoutInflater inflater;
		ArrayList<LabeledComponent> items;
		
		public ShortcutListAdapter(Activity activity, OnClickListener clickListener) {
			this.clickListener = clickListener;
			inflater = LayoutInflater.from(activity);
			LauncherApplication app = (LauncherApplication) activity.getApplicationContext();
			// Copies the values of the launcher data's shortcut map, so later changes to that map
			// don't affect this list.
			ArrayList<ShortcutItem> list = new ArrayList<ShortcutItem>(app.getLauncherData().getShortcutInfos().values());
			ComponentName self = new ComponentName(
					activity.getApplicationContext(),
					ActionShortcutActivity.class);
			this.items = new ArrayList<LabeledComponent>(list.size());
			PackageManager pm = activity.getPackageManager();
			for (ShortcutItem i : list) {
				// Leaves out this app's own ActionShortcutActivity, so its own shortcut provider
				// is never offered as a target.
				if (!i.getComponent().equals(self)) {
					// Any lookup failure, for example a component that is no longer installed,
					// skips that entry and is only logged. As a result the list can be shorter
					// than the map.
					try {
						Drawable icon = pm.getActivityIcon(i.getComponent());
						String name = pm.getActivityInfo(i.getComponent(), 0).loadLabel(pm).toString();
						items.add(new LabeledComponent(i.getComponent(), name, icon));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Sorts by label ignoring case, so "alarm" and "Browser" end up in alphabetical order
			// regardless of capitals.
			Collections.sort(items, new Comparator<LabeledComponent>() {
				@Override
				public int compare(LabeledComponent l, LabeledComponent r) {
					return l.label.compareToIgnoreCase(r.label);
				}
			});
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The click listener is attached only when a row is first inflated. A recycled row
			// keeps it, and only its tag, label and icon are replaced, so the listener always
			// reads the current item from the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.settings_dialog_gestures_row, parent, false);
				((View) view).setOnClickListener(clickListener);
			}
			LabeledComponent sc = items.get(position);
			((TextView) ((View) view).findViewById(R.id.id_label)).setText(sc.label);
			((ImageView) ((View) view).findViewById(R.id.id_icon)).setImageDrawable(sc.icon);
			((View) view).setTag(sc);
			return view;
		}
		
	}
	
	/**
	 * Row model for the apps page: an app component plus everything its expanded row can show,
	 * meaning the shortcuts the icon store holds for it and its exported activities.
	 */
	public static class AppEntry {
		public ComponentName component;
		public String label;
		public Bitmap icon;
		public Shortcut[] shortcuts;
		public ActivityInfo[] activities;
		
		AppEntry(Activity activity, ComponentName component, String label, Bitmap icon) {
			this.component = component;
			this.label = label != null ? label : "";
			this.icon = icon;
			
			// The shortcut array comes straight from the icon store, and bindExpandedContents
			// reads its length without a null check.
			shortcuts = ((LauncherApplication) activity.getApplicationContext()).getIconStore().getShortcuts(component);
			
			try {
				PackageInfo info = activity.getPackageManager().getPackageInfo(component.getPackageName(),
						PackageManager.GET_ACTIVITIES);
				// The first pass counts exported activities so the array can be sized exactly. The
				// second pass fills it in the same order. For example, 5 activities of which 2 are
				// exported give an array of length 2.
				int size = 0;
				for (ActivityInfo i : info.activities)
					if (i.exported)
						size++;
				activities = new ActivityInfo[size];
				int index = 0;
				for (int i = 0; i < info.activities.length; i++) {
					ActivityInfo activityInfo = info.activities[i];
					if (activityInfo.exported)
						activities[index++] = activityInfo;
				}
			} catch (Exception e) {
				// On any failure, such as a package that is not found or a package info with no
				// activities array, the user sees a short toast. activities becomes an empty array
				// so later length checks still work.
				Toast.makeText(activity, R.string.message_couldnt_get_activities, Toast.LENGTH_SHORT).show();
				activities = new ActivityInfo[0];
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adapter for the apps page. At most one row is expanded at a time, and the expanded row shows
	 * its shortcuts and activities as clickable subrows. The transition callbacks toggle a flag
	 * that blocks expand clicks while a transition is running.
	 */
	private static class AppsRecyclerAdapter extends RecyclerView.Adapter<AppsRecyclerAdapter.AppRowHolder> implements Transition.TransitionListener {
		
		/**
		 * Caches the views of one app row: a clickable title (icon and label), an expand button,
		 * and a hidden section with a titled list for shortcuts and a titled list for activities.
		 */
		public static class AppRowHolder extends RecyclerView.ViewHolder {
			
			public ViewGroup root;
			public View title, expandButton;
			public ImageView icon;
			public TextView label;
			public ViewGroup expandContents;
			public TextView shortcutsTitle, activitiesTitle;
			public LinearLayout shortcutsContent, activitiesContent;
			
			public AppRowHolder(View itemView) {
				super(itemView);
				
				root = (ViewGroup) itemView;
				title = itemView.findViewById(R.id.id_title);
				icon = (ImageView) itemView.findViewById(R.id.id_icon);
				label = (TextView) itemView.findViewById(R.id.id_label);
				expandButton = itemView.findViewById(R.id.id_expand);
				expandContents = (ViewGroup) itemView.findViewById(R.id.id_expand_contents);
				shortcutsTitle = (TextView) expandContents.findViewById(R.id.id_expand_shortcuts_title);
				shortcutsContent = (LinearLayout) expandContents.findViewById(R.id.id_expand_shortcuts_content);
				activitiesTitle = (TextView) expandContents.findViewById(R.id.id_expand_activities_title);
				activitiesContent = (LinearLayout) expandContents.findViewById(R.id.id_expand_activities_content);
			}
		}
		
		private Activity activity;
		private LauncherApplication app;
		private RecyclerView recyclerView;
		/**
		 * Adapter position of the single expanded row, or -1 when all rows are collapsed.
		 */
		private int expandedPosition = -1;
		private ArrayList<AppEntry> items;
		private OnClickListener clickListener;
		
		public AppsRecyclerAdapter(Activity activity, RecyclerView recyclerView, OnClickListener clickListener) {
			this.activity = activity;
			this.app = (LauncherApplication) activity.getApplicationContext();
			this.recyclerView = recyclerView;
			this.clickListener = clickListener;
			
			ArrayList<?> list = new ArrayList<Object>(app.getLauncherData().getAppShortcuts().values());
			this.items = new ArrayList<AppEntry>(list.size());
			// Entries come from the items on the launcher's current screen, not from every
			// installed app.
			for (GridItem wrapper : app.getLauncherData().getCurrentScreen().getItems()) {
				LauncherItem info = wrapper.getInfo();
				// type 0 is a single app, any other item holds several apps
				if (wrapper.getInfo().getType() == 0) {
					// An item of type 0 is cast directly to an app item, so its component can be
					// launched.
					IconLabelItem i = (IconLabelItem) wrapper;
					AppItem ai = (AppItem) info;
					items.add(new AppEntry(activity,
							ai.getComponent(), i.getIcon().getLabel(), i.getLabel().getIcon()));
				} else {
					// Any other item is opened up and each contained item is cast to an app item.
					// Every nested item must therefore be an icon-label item wrapping an AppItem,
					// or the cast fails.
					for (GridItem i : ((com.pritavan.app.launcherpp.freemium.data.GridItem) info).getPosition().getItems()) {
						IconLabelItem j = (IconLabelItem) i;
						AppItem ai = (AppItem) j.getInfo();
						items.add(new AppEntry(activity,
								ai.getComponent(), j.getIcon().getLabel(), j.getLabel().getIcon()));
					}
				}
			}
			
			// Sorted case-insensitively by label, so positions used by expandedPosition refer to
			// this sorted order.
			Collections.sort(items, new Comparator<AppEntry>() {
				@Override
				public int compare(AppEntry l, AppEntry r) {
					return l.label.compareToIgnoreCase(r.label);
				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
		
		/**
		 * True between onTransitionStart and onTransitionEnd. While it is set, expand clicks are
		 * ignored.
		 */
		private boolean transitioning;
		
		@Override
		public void onBindViewHolder(AppRowHolder holder, int position) {
			bindRow(holder, position);
		}
		
		@Override
		public AppRowHolder onCreateViewHolder(ViewGroup parent, int pos) {
			return createRowHolder(parent, pos);
		}
		
		/**
		 * The expand button is made visible once, when the holder is created, so every app row can
		 * always be expanded.
		 */
		public AppRowHolder createRowHolder(ViewGroup parent, int pos) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.settings_dialog_gestures_row_app, parent, false);
			
			AppRowHolder holder = new AppRowHolder(view);
			holder.expandButton.setVisibility(View.VISIBLE);
			return holder;
		}
		
		/**
		 * Binds the row at this position. Its expand click handler captures the position passed
		 * here, so rows are expected to be rebound if their positions change.
		 */
		public void bindRow(final AppRowHolder holder, final int position) {
			AppEntry item = items.get(position);
			
			// Tapping the title hands the AppEntry to the shared listener, which binds a launch of
			// the app.
			holder.title.setOnClickListener(clickListener);
			holder.title.setTag(items.get(position));
			holder.icon.setImageBitmap(item.icon);
			holder.label.setText(item.label);
			
			holder.expandButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ignores clicks while a transition runs, so a second tap can't start another
					// expand or collapse mid-animation.
					if (transitioning) return;
					
					// diff records how far the list shifts up when a previously expanded row above
					// the clicked one collapses. The scroll below undoes that shift.
					int diff = 0;
					if (expandedPosition != -1) {
						// The old expanded row is collapsed only if it is currently laid out. An
						// off-screen holder is reset by bindRow when it is bound again, because it
						// no longer matches expandedPosition.
						View child = recyclerView.getLayoutManager().findViewByPosition(expandedPosition);
						if (child != null) {
							AppRowHolder expandedHolder = (AppRowHolder)
									recyclerView.getChildViewHolder(child);
							// Worked example: row 2 is expanded with 300 px of contents and row 5
							// is clicked. diff is 300, and scrollBy(0, -300) keeps row 5 under the
							// finger. A clicked row above the expanded one does not move, so diff
							// stays 0.
							diff = position > expandedPosition ?
									expandedHolder.expandContents.getHeight() : 0;
							expandedHolder.expandContents.setVisibility(View.GONE);
							expandedHolder.expandButton.setRotation(0);
							expandedHolder.root.setBackgroundResource(0);
							expandedHolder.shortcutsContent.removeAllViews();
							expandedHolder.activitiesContent.removeAllViews();
						}
					}
					
					// A second tap on the expanded row collapses it, and the holder becomes
					// recyclable again.
					if (expandedPosition == position) {
						expandedPosition = -1;
						holder.setIsRecyclable(true);
						holder.expandContents.setVisibility(View.GONE);
						holder.expandButton.setRotation(0);
						holder.root.setBackgroundResource(0);
						holder.shortcutsContent.removeAllViews();
						holder.activitiesContent.removeAllViews();
					} else {
						expandedPosition = position;
						// The expanded holder is marked non-recyclable, so its inflated subrows
						// are not handed to another position while it is open.
						holder.setIsRecyclable(false);
						holder.expandContents.setVisibility(View.VISIBLE);
						holder.expandButton.setRotation(180);
						holder.root.setBackgroundResource(R.drawable.roundrect_grey);
						bindExpandedContents(holder, position);
					}
					
					// keep the clicked row in place when a row above it collapses
					recyclerView.scrollBy(0, -diff);
				}
			});
			
			// On every bind, the row's expanded look is rebuilt from expandedPosition alone. A
			// reused holder therefore never keeps another row's subrows or grey background.
			if (expandedPosition == position) {
				holder.expandContents.setVisibility(View.VISIBLE);
				holder.root.setBackgroundResource(R.drawable.roundrect_grey);
				bindExpandedContents(holder, position);
			} else {
				holder.expandContents.setVisibility(View.GONE);
				holder.root.setBackgroundResource(0);
				holder.shortcutsContent.removeAllViews();
				holder.activitiesContent.removeAllViews();
			}
		}
		
		/**
		 * Fills the expanded section with one clickable subrow per shortcut and per exported
		 * activity. Each subrow is tagged with its Shortcut or ActivityInfo so the shared listener
		 * can tell them apart.
		 */
		private void bindExpandedContents(AppRowHolder holder, int position) {
			
			AppEntry item = items.get(position);
			
			// An empty list hides its section title, so an app without shortcuts shows only its
			// activities.
			if (item.shortcuts.length > 0) {
				holder.shortcutsTitle.setVisibility(View.VISIBLE);
				// Clearing before inflating keeps repeated binds of the same expanded row from
				// stacking duplicate subrows.
				holder.shortcutsContent.removeAllViews();
				for (int i = 0; i < item.shortcuts.length; i++) {
					View v = LayoutInflater.from(recyclerView.getContext())
							.inflate(R.layout.settings_dialog_gestures_row_app_subrow, null);
					holder.shortcutsContent.addView(v);
					v.setOnClickListener(clickListener);
					v.setTag(item.shortcuts[i]);
					
					((ImageView) v.findViewById(R.id.id_icon))
						.setImageBitmap(item.shortcuts[i].icon);
					((TextView) v.findViewById(R.id.id_label))
						.setText(item.shortcuts[i].label);
					((TextView) v.findViewById(R.id.id_sublabel))
						.setVisibility(View.GONE);
				}
			} else
				holder.shortcutsTitle.setVisibility(View.GONE);
			
			// Activity subrows also show the activity's class name as a sublabel, so activities
			// with the same label can be told apart.
			if (item.activities.length > 0) {
				holder.activitiesTitle.setVisibility(View.VISIBLE);
				holder.activitiesContent.removeAllViews();
				PackageManager pm = recyclerView.getContext().getPackageManager();
				int margin = (int) recyclerView.getContext().getResources()
						.getDimension(R.dimen.action_picker_activities_margin);
				for (int i = 0; i < item.activities.length; i++) {
					View v = LayoutInflater.from(recyclerView.getContext())
							.inflate(R.layout.settings_dialog_gestures_row_app_subrow, null);
					// Each activity subrow gets a vertical margin from resources on both sides;
					// shortcut subrows get none.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = margin;
					layoutParams.bottomMargin = margin;
					holder.activitiesContent.addView(v, layoutParams);
					v.setOnClickListener(clickListener);
					// Activity icons are converted to 30 dp bitmaps through BitmapUtils using the
					// launcher data, so they match the other icons in size.
					v.setTag(item.activities[i]);
					
					((ImageView) v.findViewById(R.id.id_icon))
						.setImageBitmap(BitmapUtils.toBitmap(
								item.activities[i].loadIcon(pm), app.getSettings().dpToPx(30.0F),
								app.getLauncherData()));
					((TextView) v.findViewById(R.id.id_label))
						.setText(item.activities[i].loadLabel(pm));
					((TextView) v.findViewById(R.id.id_sublabel))
						.setText(item.activities[i].name);
				}
			} else
				holder.activitiesTitle.setVisibility(View.GONE);
		}
		
		@Override
		public void onTransitionCancel(Transition transition) {}
		
		@Override
		public void onTransitionEnd(Transition transition) {
			transitioning = false;
		}
		
		@Override
		public void onTransitionPause(Transition transition) {}
		
		@Override
		public void onTransitionResume(Transition transition) {}
		
		@Override
		public void onTransitionStart(Transition transition) {
			transitioning = true;
		}
	}
	
	/**
	 * List adapter for the built-in page, showing the presets that PresetAction.createPresets
	 * returns for the given anchor and flags.
	 */
	private static class ActionListAdapter extends BaseAdapter {
		
		private PresetAction[] actions;
		private OnClickListener clickListener;
		private LayoutInflater inflater;
		
		/**
		 * The preset array is created once here. The list shows a fixed set for the adapter's
		 * lifetime and is not updated if settings change while the dialog is open.
		 */
		ActionListAdapter(Activity activity, View anchor, boolean allowPreset, boolean wave, boolean unrestricted, OnClickListener clickListener) {
			this.actions = PresetAction.createPresets(
					(LauncherApplication) activity.getApplicationContext(),
					anchor, allowPreset, wave, unrestricted);
			this.clickListener = clickListener;
			this.inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return actions.length;
		}

		@Override
		public Object getItem(int position) {
			return actions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// As with ShortcutListAdapter, the listener is set only on newly inflated rows, and
			// the row's tag is updated on every bind so a click always reports the PresetAction
			// now shown.
			if (view == null) {
				view = inflater.inflate(R.layout.settings_dialog_gestures_row, parent, false);
				view.setOnClickListener(clickListener);
			}
			PresetAction sc = actions[position];
			((TextView) view.findViewById(R.id.id_label)).setText(sc.getLabel());
			((ImageView) view.findViewById(R.id.id_icon)).setImageResource(sc.getThemedIconRes());
			((View) view).setTag(sc);
			return view;
		}
		
	}
	
	/**
	 * Installs a three-page adapter on the pager: built-in presets, apps and shortcut providers.
	 * Every row on every page reports clicks to clickListener with its model object as the view's
	 * tag.
	 */
	public static void setupPages(final Activity activity, ViewPager viewPager, PagerTabStrip tabStrip, final View anchor, final boolean allowPreset, final boolean wave, final boolean unrestricted, final OnClickListener clickListener) {
		final LauncherApplication application = (LauncherApplication) activity.getApplicationContext();
		
		// The tab indicator uses the launcher's accent color, resolved against the application
		// context.
		tabStrip.setTabIndicatorColor(application.getLauncherData().getAccentColor().resolveColor(application));
		// With a limit of 3 and only 3 pages, the pager keeps every page attached, so switching
		// tabs does not tear down and rebuild the lists.
		viewPager.setOffscreenPageLimit(3);
		// Each page's view is created once and kept in a field. instantiateItem re-adds the cached
		// view instead of building a new one, so the worker-thread loading runs at most once per
		// page.
		viewPager.setAdapter(new PagerAdapter() {
			
			private View internalView, appsView, shortcutsView;
			private TextView internalMessage, appsMessage, shortcutsMessage;
			private ListView internalList, shortcutsList;
			private RecyclerView appsList;

			@Override
			public int getCount() {
				return 3;
			}

			// Positions outside 0 to 2 get a null title.
			@Override
			public CharSequence getPageTitle(int position) {
				String title = null;
				switch (position) {
					case 0:
						title = activity.getResources().getString(R.string.internal);
						break;
					case 1:
						title = activity.getResources().getString(R.string.apps);
						break;
					case 2:
						title = activity.getResources().getString(R.string.shortcuts);
						break;
				}
				return title;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = null;
				switch (position) {
					case 0: {
						// The built-in page is filled synchronously, because the presets need no
						// package queries.
						if (internalView == null) {
							internalView = LayoutInflater.from(activity)
									.inflate(R.layout.layout_listview, null);
							internalMessage = (TextView) internalView
									.findViewById(R.id.id_layout_listview_message);
							internalList = (ListView) internalView
									.findViewById(R.id.id_layout_listview_list);
							internalList.setAdapter(new ActionListAdapter(activity,
									anchor, allowPreset, wave, unrestricted, clickListener));
							internalList.setDivider(null);
							internalList.setDividerHeight(0);
							internalList.setFastScrollEnabled(true);
							// The empty view takes the place of the list whenever the adapter has
							// no presets.
							internalList.setEmptyView(internalMessage);
						}
						view = internalView;
						container.addView(view);
					} break;
					case 1: {
						if (appsView == null) {
							appsView = LayoutInflater.from(activity)
									.inflate(R.layout.layout_recyclerview_list, null);
							appsMessage = (TextView) appsView
									.findViewById(R.id.id_layout_recyclerview_message);
							appsList = (RecyclerView) appsView
									.findViewById(R.id.id_layout_recyclerview_list);
							appsList.setItemViewCacheSize(10);
							LinearLayoutManager layout = new LinearLayoutManager(activity);
							appsList.setLayoutManager(layout);
							appsList.setItemAnimator(new DefaultItemAnimator());
							
							// The apps adapter is built on a separate LooperThread, because
							// AppEntry queries PackageManager for every app and would otherwise
							// block the UI thread.
							final LooperThread looper = new LooperThread(true);
							
							// wait until the worker thread is ready to take tasks
							synchronized (looper) {
								// The thread is started while this thread holds the looper's
								// monitor. A notify from the new thread can therefore only arrive
								// after wait() has released the lock, so a signal that the thread
								// is ready cannot be missed.
								looper.start();
								try {
									looper.wait();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
		
							// Runs on the worker thread: it builds the adapter there and then
							// moves to the UI thread to attach it. The RecyclerView may be touched
							// only from the UI thread.
							looper.post(new Runnable() {
								@Override
								public void run() {
									final AppsRecyclerAdapter adapter =
											new AppsRecyclerAdapter(activity, appsList, clickListener);
									// Notifies any thread waiting on the looper's monitor that the
									// adapter is built.
									synchronized (looper) {
										looper.notify();
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											appsList.setAdapter(adapter);
											// The apps page has no empty view, so the message is
											// managed by hand: it shows the "nothing available"
											// text when the list is empty and is hidden otherwise.
											if (adapter.getItemCount() == 0)
												appsMessage.setText(R.string.message_nothing_available);
											else
												appsMessage.setVisibility(View.GONE);
										}
									});
								}
							});
						}
						view = appsView;
						container.addView(view);
					} break;
					case 2: {
						// Same worker-thread pattern as the apps page, because ShortcutListAdapter
						// also calls PackageManager for each entry.
						if (shortcutsView == null) {
							shortcutsView = LayoutInflater.from(activity)
									.inflate(R.layout.layout_listview, null);
							shortcutsMessage = (TextView) shortcutsView
									.findViewById(R.id.id_layout_listview_message);
							shortcutsList = (ListView) shortcutsView
									.findViewById(R.id.id_layout_listview_list);
							shortcutsList.setDivider(null);
							shortcutsList.setDividerHeight(0);
							shortcutsList.setFastScrollEnabled(true);
							// Unlike the apps page, this page relies on setEmptyView, so the
							// message shows itself while the list is empty. Only its text is
							// changed once the adapter turns out to be empty.
							shortcutsList.setEmptyView(shortcutsMessage);
							
							final LooperThread looper = new LooperThread(true);
							
							// wait until the worker thread is ready to take tasks
							synchronized (looper) {
								looper.start();
								try {
									looper.wait();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
		
							looper.post(new Runnable() {
								@Override
								public void run() {
									final ShortcutListAdapter adapter =
										new ShortcutListAdapter(activity, clickListener);
									synchronized (looper) {
										looper.notify();
									}
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											shortcutsList.setAdapter(adapter);
											if (adapter.getCount() == 0)
												shortcutsMessage.setText(R.string.message_nothing_available);
										}
									});
								}
							});
						}
						view = shortcutsView;
						container.addView(view);
					} break;
				}
				return view;
			}
			
			// Only detaches the view. The cached field still holds it, and that cached view is
			// what instantiateItem adds back.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// Each page's key object is its own root view, as returned by instantiateItem.
			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}
		});
	}
	
	/**
	 * When the page becomes active, takes the activity and configuration objects from the context
	 * and application, connects every gesture row to onClick, and shows each gesture's bound
	 * action label or the "none" text. The pro-only markers below are refreshed on every call,
	 * active or not, and read the activity field set on activation.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			// The context must be a LauncherActivity, because showActionPicker later uses its
			// settings fragment and result-handler stack.
			activity = (LauncherActivity) getContext();
			dragLayer = activity.getDragLayer();
			deviceMetrics = application.getSettings();
			themeConfig = application.getLauncherData();
			
			// Each clickable row forwards to onClick, which maps the row id to its matching info
			// label id.
			findViewById(R.id.id_settings_gestures_proximity_wave_once).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_homebutton_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_homebutton_not_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_homebutton_doubletap).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_backbutton_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_backbutton_not_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_backbutton_long_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_backbutton_long_not_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_backbutton_double_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_backbutton_double_not_on_default_home).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_swipeup).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_swipedown).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_swipeup2).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_swipedown2).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_rotateleft).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_rotateright).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_pinchin).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_pinchout).setOnClickListener(this);
			findViewById(R.id.id_settings_gestures_gestures_doubletap).setOnClickListener(this);
			
			((TextView) findViewById(
					R.id.id_settings_gestures_proximity_wave_once_info))
					.setText(
							(themeConfig.getProximityWaveOnceAction() != null) ? themeConfig.getProximityWaveOnceAction().getLabel() :
								getResources().getString(R.string.action_none));
			
			((TextView) findViewById(R.id.id_settings_gestures_homebutton_on_default_home_info))
				.setText(themeConfig.getHomeButtonOnDefaultHomeAction() != null ?
							themeConfig.getHomeButtonOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_homebutton_not_on_default_home_info))
				.setText(themeConfig.getHomeButtonNotOnDefaultHomeAction() != null ?
							themeConfig.getHomeButtonNotOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_homebutton_doubletap_info))
				.setText(themeConfig.getHomeButtonDoubleTapAction() != null ?
							themeConfig.getHomeButtonDoubleTapAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_backbutton_on_default_home_info))
				.setText(themeConfig.getBackButtonOnDefaultHomeAction() != null ?
							themeConfig.getBackButtonOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_backbutton_not_on_default_home_info))
				.setText(themeConfig.getBackButtonNotOnDefaultHomeAction() != null ?
							themeConfig.getBackButtonNotOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_backbutton_long_on_default_home_info))
				.setText(themeConfig.getBackButtonLongOnDefaultHomeAction() != null ?
							themeConfig.getBackButtonLongOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_backbutton_long_not_on_default_home_info))
				.setText(themeConfig.getBackButtonLongNotOnDefaultHomeAction() != null ?
							themeConfig.getBackButtonLongNotOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_backbutton_double_on_default_home_info))
				.setText(themeConfig.getBackButtonDoubleOnDefaultHomeAction() != null ?
							themeConfig.getBackButtonDoubleOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_backbutton_double_not_on_default_home_info))
				.setText(themeConfig.getBackButtonDoubleNotOnDefaultHomeAction() != null ?
							themeConfig.getBackButtonDoubleNotOnDefaultHomeAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_swipeup_info))
				.setText(themeConfig.getSwipeUpAction() != null ?
							themeConfig.getSwipeUpAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_swipedown_info))
				.setText(themeConfig.getSwipeDownAction() != null ?
							themeConfig.getSwipeDownAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_swipeup2_info))
				.setText(themeConfig.getSwipeUp2Action() != null ?
							themeConfig.getSwipeUp2Action().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_swipedown2_info))
				.setText(themeConfig.getSwipeDown2Action() != null ?
							themeConfig.getSwipeDown2Action().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_rotateleft_info))
				.setText(themeConfig.getRotateLeftAction() != null ?
							themeConfig.getRotateLeftAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_rotateright_info))
				.setText(themeConfig.getRotateRightAction() != null ?
							themeConfig.getRotateRightAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_pinchin_info))
				.setText(themeConfig.getPinchInAction() != null ?
							themeConfig.getPinchInAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_pinchout_info))
				.setText(themeConfig.getPinchOutAction() != null ?
							themeConfig.getPinchOutAction().getLabel() :
							getResources().getString(R.string.action_none));
	
			((TextView) findViewById(R.id.id_settings_gestures_gestures_doubletap_info))
				.setText(themeConfig.getDoubleTapAction() != null ?
							themeConfig.getDoubleTapAction().getLabel() :
							getResources().getString(R.string.action_none));
			
		}
		
		// Rows that don't apply while isAvailable() is false get the pro-only background;
		// otherwise the background is cleared with resource 0. Because this runs on every
		// setActive call, the markers follow the current availability.
		findViewById(R.id.id_settings_gestures_proximity_wave_once_frame)
				.setBackgroundResource(
					(!((LauncherApplication)
							activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_homebutton_doubletap_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_backbutton_long_on_default_home_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_backbutton_long_not_on_default_home_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_backbutton_double_on_default_home_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_backbutton_double_not_on_default_home_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_swipedown_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_swipeup2_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_swipedown2_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_rotateleft_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_rotateright_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_pinchin_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);

		findViewById(R.id.id_settings_gestures_gestures_pinchout_frame)
				.setBackgroundResource(
				(!((LauncherApplication)
						activity.getApplication()).isAvailable()) ? R.drawable.pro_only_top : 0);
	}
	
	/**
	 * Maps each gesture row to its info label and opens the picker. The second argument marks
	 * pickers whose selection requires isAvailable(): here the proximity wave, swipe down, the
	 * second swipe up and down, both rotations and both pinches.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.id_settings_gestures_proximity_wave_once:
				showActionPicker(R.id.id_settings_gestures_proximity_wave_once_info, true);
				break;
			case R.id.id_settings_gestures_homebutton_on_default_home:
				showActionPicker(R.id.id_settings_gestures_homebutton_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_homebutton_not_on_default_home:
				showActionPicker(R.id.id_settings_gestures_homebutton_not_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_homebutton_doubletap:
				showActionPicker(R.id.id_settings_gestures_homebutton_doubletap_info, false);
				break;
			case R.id.id_settings_gestures_backbutton_on_default_home:
				showActionPicker(R.id.id_settings_gestures_backbutton_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_backbutton_not_on_default_home:
				showActionPicker(R.id.id_settings_gestures_backbutton_not_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_backbutton_long_on_default_home:
				showActionPicker(R.id.id_settings_gestures_backbutton_long_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_backbutton_long_not_on_default_home:
				showActionPicker(R.id.id_settings_gestures_backbutton_long_not_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_backbutton_double_on_default_home:
				showActionPicker(R.id.id_settings_gestures_backbutton_double_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_backbutton_double_not_on_default_home:
				showActionPicker(R.id.id_settings_gestures_backbutton_double_not_on_default_home_info, false);
				break;
			case R.id.id_settings_gestures_gestures_doubletap:
				showActionPicker(R.id.id_settings_gestures_gestures_doubletap_info, false);
				break;
			case R.id.id_settings_gestures_gestures_swipeup:
				showActionPicker(R.id.id_settings_gestures_gestures_swipeup_info, false);
				break;
			case R.id.id_settings_gestures_gestures_swipedown:
				showActionPicker(R.id.id_settings_gestures_gestures_swipedown_info, true);
				break;
			case R.id.id_settings_gestures_gestures_swipeup2:
				showActionPicker(R.id.id_settings_gestures_gestures_swipeup2_info, true);
				break;
			case R.id.id_settings_gestures_gestures_swipedown2:
				showActionPicker(R.id.id_settings_gestures_gestures_swipedown2_info, true);
				break;
			case R.id.id_settings_gestures_gestures_rotateleft:
				showActionPicker(R.id.id_settings_gestures_gestures_rotateleft_info, true);
				break;
			case R.id.id_settings_gestures_gestures_rotateright:
				showActionPicker(R.id.id_settings_gestures_gestures_rotateright_info, true);
				break;
			case R.id.id_settings_gestures_gestures_pinchin:
				showActionPicker(R.id.id_settings_gestures_gestures_pinchin_info, true);
				break;
			case R.id.id_settings_gestures_gestures_pinchout:
				showActionPicker(R.id.id_settings_gestures_gestures_pinchout_info, true);
				break;
		}
	}
	
}
