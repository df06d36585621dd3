/*
 * Hosts the app drawer and keeps its parts in step with the current LauncherLayout: a swappable
 * content view, a one-row suggestions screen, an action panel with tag labels, search and edit
 * buttons, and a search results list. initializeViews must run first; it finds the views once,
 * then replaces the content view whenever the layout mode changes, and otherwise re-binds it on
 * request. Search and tag renaming share one text field, and each pushes its own app state (10 and
 * 11) while open. Tag selection, tag renames and edit-mode hint icons flow back into the layout
 * data and are saved through Persistence.
 */
package com.pritavan.app.launcherpp.freemium.view.appdrawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritavan.android.util.drawable.BackgroundDrawable;
import com.pritavan.android.util.view.PritavanDrawerLayout;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.icon.IconLoader;
import com.pritavan.app.launcherpp.freemium.icon.LabelLoader;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.paginated.FragmentAppDrawerPaginated;
import com.pritavan.app.launcherpp.freemium.view.screen.FragmentScreen;
import com.pritavan.app.launcherpp.freemium.view.screen.ScreenItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The app drawer: holds the content view of the current layout mode (0 scrolling, 1 paginated),
 * the suggestions row of recently used apps, the action panel with the tags and the search field,
 * the search results and the empty-drawer message.
 */
public class FragmentAppDrawer extends FrameLayout {

	/**
	 * The drawer's content view, FragmentAppDrawerScrolling or FragmentAppDrawerPaginated.
	 */
	public interface AppDrawerContent {
		/**
		 * The screen that shows the drawer's items in scrolling mode; paginated mode is handled
		 * page by page in applyHintIcon.
		 */
		FragmentScreen getFragmentScreen();

		/**
		 * first is true only right after the content view is created; the second flag is passed as
		 * first or reloadItems by initializeViews.
		 */
		void bind(boolean first, boolean animate);

		void refreshContent(boolean nearby, boolean arrange, boolean forward, boolean bindTime, boolean updateIcons, boolean updatePackages,
				boolean keepStyle, int itemIndex, GridItem item);

		void updateDragPreview(ScreenItemView item, float x, float y, boolean updatePosition);

		boolean revealItem(GridItem item);

		/**
		 * Writes the order the items currently show in back into the given array, the drawer
		 * layout's own item array.
		 */
		void setDataItemsToVisualOrder(GridItem[] items);

		default void citrus() {
		}
	}

	/**
	 * Null until the first initializeViews call, which is the signal that the views have not been
	 * found yet.
	 */
	private LauncherActivity activity;
	private LauncherApplication application;
	private LauncherData launcherData;

	private PritavanDrawerLayout drawerLayout;
	private LinearLayout drawerContent;
	private FrameLayout contentFrame;
	private View actionPanelFrame;
	private View titleView;
	private LinearLayout tagsView;
	private EditText searchField;
	private View searchButton;
	private View editButton;
	private View borderView;
	private View searchResultsFrame;
	private SearchResultsListView searchResults;
	private TextView messageView;

	private FragmentScreen suggestionsScreen;
	private SpanGrid suggestionsGrid;

	/**
	 * Replaced whenever the layout mode changes; refresh and applyHintIcon do nothing while it is
	 * null.
	 */
	private AppDrawerContent content;
	/**
	 * Starts at -1 so it never equals a real mode before the first build.
	 */
	private int contentMode = -1;

	private boolean editMode;
	/**
	 * Kept even outside edit mode and applied once edit mode turns on.
	 */
	private int hintIconRes = R.drawable.ic_hint_edit;
	private boolean openedByDrag;
	private boolean searchOpen;
	/**
	 * Non-null exactly while a rename is in progress; the done action and setSearchOpen check it
	 * to tell renaming from searching.
	 */
	private LauncherLayout.TaskProgress renamedTag;

	public FragmentAppDrawer(Context context) {
		super(context);
		setBackground(new BackgroundDrawable(0));
	}

	public FragmentAppDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(new BackgroundDrawable(0));
	}

	/**
	 * Builds the drawer on the first call and whenever the layout mode changed. Later calls with
	 * refresh set re-arrange the content, and reloadItems also reloads every item view.
	 */
	@SuppressLint("InflateParams")
	public void initializeViews(boolean first, boolean refresh, boolean reloadItems) {
		// The inflation and view lookups run only once; later calls reuse the same views.
		if (activity == null) {
			activity = (LauncherActivity) getContext();
			application = (LauncherApplication) activity.getApplicationContext();
			LayoutInflater.from(activity).inflate(R.layout.fragment_app_drawer, this, true);
			drawerLayout = (PritavanDrawerLayout) findViewById(R.id.id_drawer_layout);
			drawerContent = (LinearLayout) findViewById(R.id.id_drawer_content);
			contentFrame = (FrameLayout) findViewById(R.id.id_drawer_content_frame);
			actionPanelFrame = findViewById(R.id.id_drawer_action_panel_frame);
			titleView = findViewById(R.id.id_drawer_title);
			tagsView = (LinearLayout) findViewById(R.id.id_drawer_tags);
			searchField = (EditText) findViewById(R.id.id_drawer_search_field);
			searchButton = findViewById(R.id.id_drawer_search_button);
			editButton = findViewById(R.id.id_drawer_edit_button);
			borderView = findViewById(R.id.id_drawer_border);
			searchResultsFrame = findViewById(R.id.id_drawer_sarch_result_panel_frame);
			searchResults = (SearchResultsListView) findViewById(R.id.id_drawer_search_results);
			messageView = (TextView) findViewById(R.id.id_drawer_message);
			// Inflated with no parent, so it is not attached by this class; it only receives the
			// suggestions grid.
			suggestionsScreen = (FragmentScreen) LayoutInflater.from(activity).inflate(R.layout.fragment_screen, null);
			initActionPanel();
		}
		// Re-read on every call so a replaced LauncherData is picked up.
		launcherData = application.getLauncherData();
		LauncherLayout layout = launcherData.getCurrentScreen();

		// Suggestions are rebuilt before the content, since their column count depends on the
		// current layout mode and orientation.
		updateSuggestions();
		// A new content view is built on the first call or when, for example, the mode goes from 0
		// (scrolling) to 1 (paginated); the old view is removed first so only one content view
		// lives in the frame.
		if (content == null || contentMode != layout.getLayoutMode()) {
			if (content != null)
				contentFrame.removeView((View) content);
			contentMode = layout.getLayoutMode();
			content = (AppDrawerContent) LayoutInflater.from(activity).inflate(
					contentMode == 1 ? R.layout.fragment_app_drawer_paginated : R.layout.fragment_app_drawer_scrolling, contentFrame, false);
			// Added at index 0 so it sits below any other child of the content frame.
			contentFrame.addView((View) content, 0);
			// The host for the current orientation is enabled and the layout re-laid out before
			// bind, so the new view binds against up-to-date positions.
			layout.setHostEnabled(application.getSettings().isPortrait());
			layout.relayout(launcherData);
			content.bind(true, first);
		} else if (refresh) {
			// Without a mode change, only a refresh request re-binds, and reloadItems decides
			// whether item views reload.
			content.bind(false, reloadItems);
		}
		updateLayoutMargins();
		updateActionPanel();
		// The panel's open state follows the locked-layout flag only when the drawer is first
		// built, without animation; later calls leave the user's choice alone.
		if (first)
			setActionPanelOpen(layout.isLockedLayout(), false);
		// Newly bound screens do not carry the hint icon, so it is applied again while in edit
		// mode.
		if (editMode)
			applyHintIcon(hintIconRes);
	}

	/**
	 * Refreshes the content views: nearby animates the pages next to the current one, arrange
	 * lays the items out again, and the last three reload views, icons and packages.
	 */
	public void refresh(boolean nearby, boolean arrange, boolean forward, boolean bindTime, boolean updateIcons, boolean updatePackages) {
		// Safe to call before initializeViews; nothing has been built yet, so nothing is
		// refreshed.
		if (content == null)
			return;
		updateSuggestions();
		// keepStyle false, item index -1 and null item: no single item is targeted by this
		// refresh.
		content.refreshContent(nearby, arrange, forward, bindTime, updateIcons, updatePackages, false, -1, null);
		if (editMode)
			applyHintIcon(hintIconRes);
	}

	public AppDrawerContent getContentFragment() {
		return content;
	}

	public FragmentScreen getFragmentScreenSuggestions() {
		return suggestionsScreen;
	}

	public FrameLayout getContentFrame() {
		return contentFrame;
	}

	public View getTitleView() {
		return titleView;
	}

	public View getActionPanelFrame() {
		return actionPanelFrame;
	}

	public PritavanDrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	public LauncherLayout getDataAppDrawer() {
		return application.getLauncherData().getCurrentScreen();
	}

	/**
	 * Index of the item in the drawer's item order, or -1 when it is not a top-level drawer item.
	 */
	public int getItemIndex(GridItem item) {
		// Searches only the top-level item array by equals, so items nested inside other items
		// give -1.
		return Arrays.asList(getDataAppDrawer().getItems()).indexOf(item);
	}

	/**
	 * Takes the order the items now show in as the drawer's item order (sort type 5).
	 */
	public void saveItemOrder() {
		content.setDataItemsToVisualOrder(getDataAppDrawer().getItems());
	}

	/**
	 * The message says the drawer has nothing to show. Animated changes fade it.
	 */
	public void setMessageVisibility(final int visibility, boolean animate) {
		// Cancelling first stops a running fade from finishing after this call and overriding the
		// new visibility.
		messageView.animate().cancel();
		// A fade-in starts from alpha 0; the null end action leaves nothing to run when the fade
		// completes.
		if (animate && visibility == VISIBLE) {
			messageView.setAlpha(0);
			messageView.setVisibility(VISIBLE);
			messageView.animate().alpha(1).setDuration(200).withEndAction(null);
		} else if (animate && messageView.getVisibility() == VISIBLE) {
			messageView.animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
				@Override
				public void run() {
					messageView.setVisibility(visibility);
				}
			});
		} else {
			// Alpha is reset to 1 so a message hidden by an earlier fade-out does not stay
			// transparent when shown without animation.
			messageView.setAlpha(1);
			messageView.setVisibility(visibility);
		}
	}

	/**
	 * The line between the action panel and the content, shown as the content scrolls under it.
	 */
	public void setBorderViewAlpha(float alpha) {
		borderView.setAlpha(alpha);
	}

	public void setActionPanelOpen(boolean open, boolean animate) {
		if (open) {
			// openDrawer and closeDrawer animate; setDrawerOpen and setDrawerClosed jump straight
			// to the end state.
			if (animate)
				drawerLayout.openDrawer(actionPanelFrame);
			else
				drawerLayout.setDrawerOpen(actionPanelFrame);
		} else {
			if (animate)
				drawerLayout.closeDrawer(actionPanelFrame);
			else
				drawerLayout.setDrawerClosed(actionPanelFrame);
		}
	}

	/**
	 * Puts the content below (or above) the action panel while the panel is shown for good.
	 */
	public void updateLayoutMargins() {
		LauncherLayout layout = getDataAppDrawer();
		// When the layout's page height value equals Gravity.BOTTOM the panel goes to the bottom;
		// any other value puts it at the top.
		int panelGravity = layout.getPageHeight() == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
		// Space is reserved for the panel only in a locked layout; otherwise the panel overlays
		// the content and the size is 0.
		int panelSize = layout.isLockedLayout() ? (int) getResources().getDimension(R.dimen.actionbar_title_height) : 0;
		ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) drawerContent.getLayoutParams();
		// For a locked layout with the panel at the top, the content gets a top margin of
		// actionbar_title_height and a bottom margin of 0; at the bottom the two swap.
		contentParams.topMargin = panelGravity == Gravity.TOP ? panelSize : 0;
		contentParams.bottomMargin = panelGravity == Gravity.BOTTOM ? panelSize : 0;
		drawerContent.setLayoutParams(contentParams);
		PritavanDrawerLayout.LayoutParams panelParams = (PritavanDrawerLayout.LayoutParams) actionPanelFrame.getLayoutParams();
		panelParams.gravity = panelGravity;
		actionPanelFrame.setLayoutParams(panelParams);
		LinearLayout panel = (LinearLayout) actionPanelFrame;
		panel.removeView(borderView);
		// The border is moved to the side of the panel facing the content: last child when the
		// panel is at the top, first child when it is at the bottom.
		panel.addView(borderView, panelGravity == Gravity.TOP ? panel.getChildCount() : 0);
	}

	public boolean isInEditMode() {
		return editMode;
	}

	/**
	 * In edit mode a tap on an icon runs the hint action (edit, info or uninstall) instead of
	 * launching it.
	 */
	public void setEditMode(boolean editMode, boolean animate) {
		this.editMode = editMode;
		editButton.setActivated(editMode);
		// Leaving edit mode applies hint 0, which removes the hint icon from every screen.
		applyHintIcon(editMode ? hintIconRes : 0);
	}

	public int getEditModeHintRes() {
		// Reports 0 outside edit mode, matching what the screens currently show.
		return editMode ? hintIconRes : 0;
	}

	public void setHintIcon(int hintIconRes) {
		// Stored in any mode, but pushed to the screens only while edit mode is on.
		this.hintIconRes = hintIconRes;
		if (editMode)
			applyHintIcon(hintIconRes);
	}

	public boolean isOpenedByDrag() {
		return openedByDrag;
	}

	public void setIsOpenedByDrag(boolean openedByDrag) {
		this.openedByDrag = openedByDrag;
	}

	/**
	 * The search field filters the drawer's apps by label; a result shows its app in the drawer.
	 * An open search is app state 10.
	 */
	public void setSearchOpen(boolean open, boolean animate) {
		// Search and renaming share the field, so an open rename is closed without saving before
		// search takes it over.
		if (open && renamedTag != null)
			setRenaming(false, false);
		searchOpen = open;
		if (open) {
			// The containsState check keeps state 10 from being pushed twice when search is opened
			// again while already open.
			if (!application.containsState(10))
				application.pushState(10);
			showEditor("", R.string.search_hint);
			searchResultsFrame.setVisibility(VISIBLE);
			// The field starts empty, and every label contains the empty string, so an empty query
			// lists all enabled apps that have a label.
			updateSearchResults();
		} else {
			// searchOpen is already false here, so clearing the field in hideEditor does not
			// trigger another search update.
			application.popState(10);
			searchResultsFrame.setVisibility(GONE);
			hideEditor();
		}
	}

	/**
	 * Renames the tag shown in the action panel that was long-pressed; done stores the name. An
	 * open rename is app state 11.
	 */
	public void setRenaming(boolean open, boolean animate) {
		if (open) {
			// renamedTag must be set before this is called with open true; its current name fills
			// the field.
			if (!application.containsState(11))
				application.pushState(11);
			showEditor(renamedTag.getName(), R.string.tag_new);
		} else {
			application.popState(11);
			renamedTag = null;
			// If search is open the field stays visible for search and only the rename state is
			// dropped.
			if (!searchOpen)
				hideEditor();
		}
	}

	public void hideKeyboard() {
		// Before initializeViews the field does not exist yet, so there is nothing to hide.
		if (searchField == null)
			return;
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		// Clearing focus also keeps the field from holding the keyboard once it is hidden.
		searchField.clearFocus();
	}

	private void showEditor(String text, int hintRes) {
		searchField.setHint(hintRes);
		searchField.setText(text);
		searchField.setVisibility(VISIBLE);
		((View) tagsView.getParent()).setVisibility(GONE);
		searchField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(searchField, 0);
	}

	private void hideEditor() {
		hideKeyboard();
		searchField.setText("");
		searchField.setVisibility(GONE);
		((View) tagsView.getParent()).setVisibility(VISIBLE);
	}

	private void initActionPanel() {
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button toggles; a second tap closes search and pops state 10.
				setSearchOpen(!searchOpen, true);
			}
		});
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditMode(!editMode, true);
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing filters only while search is open; during a rename the text is left alone
				// until done is pressed.
				if (searchOpen)
					updateSearchResults();
			}
		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so the platform's default handling runs.
				if (actionId != EditorInfo.IME_ACTION_DONE)
					return false;
				if (renamedTag != null) {
					String name = searchField.getText().toString().trim();
					// The name is trimmed, and a blank name leaves the tag unchanged and unsaved,
					// though the rename still closes.
					if (name.length() > 0) {
						renamedTag.setName(name);
						Persistence.save(application, getDataAppDrawer(), false);
					}
					setRenaming(false, true);
					// The labels are rebuilt so the new name shows at once.
					updateActionPanel();
				} else {
					hideKeyboard();
				}
				return true;
			}
		});
		searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridItem item = ((SearchResult) parent.getItemAtPosition(position)).item;
				// Search is closed before the reveal so the content is visible while it scrolls to
				// the item.
				setSearchOpen(false, true);
				content.revealItem(item);
			}
		});
	}

	/**
	 * One label per shown tag (running); the selected tag (done) is the one whose apps the drawer
	 * shows. A tap selects a tag, a long press renames it.
	 */
	private void updateActionPanel() {
		LauncherLayout layout = getDataAppDrawer();
		// The pressed image's color is used for text and the focused image's color for label
		// shadows.
		int textColor = layout.getPressedImage().resolveColor(application);
		int shadowColor = layout.getFocusedImage().resolveColor(application);
		((View) titleView.getParent()).setBackgroundColor(layout.getBackgroundImage().resolveColor(application));
		borderView.setBackgroundColor(layout.getSelectedBackground().resolveColor(application));
		searchField.setTextColor(textColor);
		// The hint keeps the text color's RGB with alpha 0x80, so 0xFF336699 becomes 0x80336699.
		searchField.setHintTextColor((textColor & 0xffffff) | 0x80000000);
		((LinearLayout) titleView).setGravity(Gravity.CENTER_VERTICAL);
		// The buttons sit at the end chosen in the action panel settings (3 right, 5 left).
		LinearLayout title = (LinearLayout) titleView;
		title.removeView(searchButton);
		title.removeView(editButton);
		boolean right = layout.getMaxItems() == 3;
		// When the setting is 3 both buttons are appended, leaving the search button last;
		// otherwise each is inserted at index 0, leaving the search button first and the edit
		// button second.
		title.addView(editButton, right ? title.getChildCount() : 0);
		title.addView(searchButton, right ? title.getChildCount() : 0);

		// All labels are rebuilt on each call, so per-label listeners always point at the current
		// tag objects.
		tagsView.removeAllViews();
		for (final LauncherLayout.TaskProgress tag : layout.getTasks()) {
			// Tags that are not running get no label.
			if (!tag.isRunning())
				continue;
			TextView label = new TextView(activity);
			label.setText(tag.getName());
			label.setTextColor(textColor);
			label.setShadowLayer(2, 0, 1, shadowColor);
			label.setTypeface(layout.getLabelStyle().getTypeface());
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
			int padding = application.getSettings().dpToPx(12);
			label.setPadding(padding, 0, padding, 0);
			// The selected tag is drawn fully opaque and activated; the others at 60 percent
			// alpha.
			label.setAlpha(tag.isDone() ? 1f : 0.6f);
			label.setActivated(tag.isDone());
			label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTag(tag);
				}
			});
			label.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// An open search is closed first so the field can switch to renaming.
					if (searchOpen)
						setSearchOpen(false, false);
					renamedTag = tag;
					setRenaming(true, true);
					return true;
				}
			});
			tagsView.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void selectTag(LauncherLayout.TaskProgress selected) {
		LauncherLayout layout = getDataAppDrawer();
		// Marks only the tapped tag as done, making it the one selected tag.
		for (LauncherLayout.TaskProgress tag : layout.getTasks())
			tag.setDone(tag == selected);
		// Items are re-arranged for the new tag before the views refresh, and the layout is saved
		// last.
		layout.arrangeItems(application, launcherData, true);
		refresh(false, false, false, false, false, false);
		updateActionPanel();
		Persistence.save(application, layout, false);
	}

	/**
	 * The suggestions row holds the most recently used apps of the drawer, as many as the drawer
	 * has columns.
	 */
	private void updateSuggestions() {
		LauncherLayout layout = getDataAppDrawer();
		boolean portrait = application.getSettings().isPortrait();
		// Paginated mode (1) takes its column count from the list host, any other mode from the
		// grid host, each for the current orientation.
		int columns = layout.getLayoutMode() == 1
				? (portrait ? layout.getListHost().getPortraitColumns() : layout.getListHost().getLandscapeColumns())
				: (portrait ? layout.getGridHost().getPortraitColumns() : layout.getGridHost().getLandscapeColumns());
		// At least one column, so the grid always has a cell.
		columns = Math.max(1, columns);
		if (suggestionsGrid == null) {
			// The grid is created and bound to the screen only once; later calls clear it and
			// resize it to one row of the current column count.
			suggestionsGrid = new SpanGrid(9, -1, 1, 1, columns, 1, layout.getIconPadding(), layout.isShowBadges(), layout.isShowShadows(),
					layout.getIconStyle(), layout.getLabelSize(), layout.getLabelTypeface(), layout.isDragEnabled(), layout.getIconSpacing(),
					layout.getLabelFont());
			suggestionsScreen.bindToScreen(suggestionsGrid, this);
		} else {
			suggestionsGrid.clear();
			suggestionsGrid.resize(1, columns);
		}

		List<IconLabelItem> apps = new ArrayList<>();
		for (IconLabelItem item : layout.getAllApps())
			if (item.isEnabled() && ((AppItem) item.getInfo()).getSortOrder() > 0)
				apps.add(item);
		apps.sort(new Comparator<IconLabelItem>() {
			@Override
			public int compare(IconLabelItem a, IconLabelItem b) {
				// Sorts by sort order, largest first: orders 5, 9 and 2 give 9, 5, 2, and with two
				// columns the row shows the apps with 9 and 5.
				return Long.compare(((AppItem) b.getInfo()).getSortOrder(), ((AppItem) a.getInfo()).getSortOrder());
			}
		});
		// With fewer qualifying apps than columns, the remaining cells stay empty.
		for (int column = 0; column < columns && column < apps.size(); column++) {
			IconLabelItem app = apps.get(column);
			IconLabelItem suggestion = new IconLabelItem(launcherData, suggestionsGrid, (AppItem) app.getInfo(), 0, column, 1, 1, true,
					new LabelLoader(application, app.getIcon()), new IconLoader(application, launcherData, app.getLabel(), true, false));
			suggestionsGrid.addItem(suggestion);
			// Each suggestion is a new item placed at row 0 in its column, separate from the
			// drawer's own item.
			suggestion.place(suggestionsGrid, 0, column);
		}
		// Redraws the suggestions screen from the rebuilt grid.
		suggestionsScreen.refreshItemsWithFade(suggestionsGrid, false, true, false, false);
	}

	private void updateSearchResults() {
		// The query and labels are both lowercased with the default locale, so matching ignores
		// case; leading and trailing spaces in the query are dropped.
		String query = searchField.getText().toString().trim().toLowerCase(Locale.getDefault());
		List<SearchResult> results = new ArrayList<>();
		for (IconLabelItem item : getDataAppDrawer().getAllApps()) {
			String label = item.getIcon().getLabel();
			// Items without a label or not enabled never appear in the results.
			if (label != null && item.isEnabled() && label.toLowerCase(Locale.getDefault()).contains(query))
				results.add(new SearchResult(item, label));
		}
		// A new adapter is set on each update; each row's text takes the pressed image's color.
		searchResults.setAdapter(new ArrayAdapter<SearchResult>(activity, android.R.layout.simple_list_item_1, results) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(getDataAppDrawer().getPressedImage().resolveColor(application));
				return view;
			}
		});
	}

	private void applyHintIcon(int res) {
		if (content == null)
			return;
		// In paginated mode every page's screen gets the hint icon; otherwise the single content
		// screen does.
		if (content instanceof FragmentAppDrawerPaginated) {
			FragmentAppDrawerPaginated paginated = (FragmentAppDrawerPaginated) content;
			for (int i = 0; i < paginated.getPageCount(); i++)
				paginated.getScreen(i).setHintIcon(res);
		} else {
			content.getFragmentScreen().setHintIcon(res);
		}
		// The suggestions row shows the same hint icon as the content.
		suggestionsScreen.setHintIcon(res);
	}

	private static class SearchResult {
		final GridItem item;
		final String label;

		SearchResult(GridItem item, String label) {
			this.item = item;
			this.label = label;
		}

		@Override
		public String toString() {
			// ArrayAdapter shows each row through toString, so the row text is the app's label.
			return label;
		}
	}
}
