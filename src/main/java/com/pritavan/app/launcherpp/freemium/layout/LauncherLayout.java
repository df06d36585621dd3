/*
 * Holds the settings and item list for a launcher grid layout, and keeps them in step with the
 * grid views that display them. Top-level grid items sit in one array: app entries (info type 0)
 * stand alone, and folder entries (info type 1) hold their own children in a SpanGrid. applySort
 * orders the items either with a comparator picked by sortType or, for sort type 5, by the order
 * file, which restoreOrder reads and saveOrder rewrites in one shared binary format. arrangeItems
 * recomputes which items are enabled from their slot tasks and the task found by id 4, resizes
 * folders, and can then call relayout so the host chosen by layoutMode arranges them. Many
 * appearance setters push the new value straight into the grids of whichever hosts are already
 * attached.
 */
package com.pritavan.app.launcherpp.freemium.layout;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.data.AppItem;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.data.LauncherItem;
import com.pritavan.app.launcherpp.freemium.grid.GridItem;
import com.pritavan.app.launcherpp.freemium.grid.IconLabelItem;
import com.pritavan.app.launcherpp.freemium.grid.SpanGrid;
import com.pritavan.app.launcherpp.freemium.grid.WidgetGridItem;
import com.pritavan.app.launcherpp.freemium.icon.FontSpec;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;
import com.pritavan.app.launcherpp.freemium.defaults.Persistence;
import com.pritavan.app.launcherpp.freemium.view.appdrawer.transition.AppDrawerTransition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * The items, tasks and listeners arrays are reassigned on every add, remove or clear, so callers
 * should re-read them through the getters after a change rather than keep an earlier reference.
 */
public class LauncherLayout
{
	private Swatch backgroundImage;
	private Swatch selectedBackground;
	private FontSpec labelStyle;
	private Swatch pressedImage;
	private Swatch focusedImage;
	private int pageWidth;
	private int pageHeight;
	private int maxItems;
	/**
	 * Selects the host: 0 makes relayout and setHostEnabled use gridHost, 1 makes them use
	 * listHost, and any other value makes both do nothing.
	 */
	private int layoutMode;
	/**
	 * Starts at 0 with a null comparator; applySort rebuilds the comparator only when it is handed
	 * a different sort type, so the two fields always change together.
	 */
	private int sortType;
	private Comparator<GridItem> comparator;
	private Swatch dragImage;
	private boolean ready;
	private Swatch emptyIcon;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int iconPadding;
	private boolean showBadges;
	private boolean showShadows;
	private FontSpec iconStyle;
	private int labelSize;
	private Swatch labelTypeface;
	private boolean dragEnabled;
	private int iconSpacing;
	private Swatch labelFont;
	private boolean showLabels;
	private boolean allowOverlap;
	private boolean lockedLayout;
	/**
	 * Starts empty; addListener appends to it and clearListeners replaces it with an empty array.
	 */
	private UpdateListener[] listeners = new UpdateListener[0];
	private Swatch defaultIcon;
	private AppDrawerTransition appDrawerAdapter;
	/**
	 * Single-grid host; setters that push settings check it and its grid for null, but relayout
	 * and setHostEnabled in mode 0 use it directly.
	 */
	private ScreenLayout gridHost;
	/**
	 * Paged host with several grids; in mode 1, relayout and setHostEnabled use it directly.
	 */
	private PagedLayout listHost;
	private boolean autoArrange;
	private boolean compactMode;
	/**
	 * Top-level entries in display order; each entry's info type decides how sorting, arranging
	 * and order saving treat it.
	 */
	private GridItem[] items = new GridItem[0];
	private int pageIndex;
	private int rows;
	/**
	 * Task records; findTask and getCompletionPercent match on their progress value, so that value
	 * doubles as an id.
	 */
	private TaskProgress[] tasks = new TaskProgress[0];
	private boolean hasChanges;

	/**
	 * Callback with one required method; instances live in the listeners array, appended by
	 * addListener and dropped all at once by clearListeners.
	 */
	public static interface UpdateListener
	{
		void onUpdate();

		default void citrus()
		{
		}
	}

	/**
	 * Task record whose progress number is used both as the id that findTask looks up and as the
	 * threshold for isEditable.
	 */
	public static class TaskProgress
	{
		private String name;
		private boolean running;
		private boolean done;
		private int progress;

		public TaskProgress( String name, boolean running, boolean done, int progress )
		{
			this.name = name;
			this.running = running;
			this.done = done;
			this.progress = progress;
		}

		public String getName()
		{
			return name;
		}

		public void setName( String name )
		{
			this.name = name;
		}

		public void setRunning( boolean running )
		{
			this.running = running;
		}

		public void setDone( boolean done )
		{
			this.done = done;
		}

		public boolean isRunning()
		{
			return running;
		}

		public boolean isDone()
		{
			return done;
		}

		public void citrus()
		{
		}

		public int getProgress()
		{
			return progress;
		}

		/**
		 * True from 100 upward: progress 100 gives true, 99 gives false.
		 */
		public boolean isEditable()
		{
			return ( progress >= 100 );
		}
	}

	/**
	 * Only the top-level array is reset; folder children and the order file are left as they are.
	 */
	public void clearItems()
	{
		items = new GridItem[ 0 ];
	}

	public TaskProgress[] getTasks()
	{
		return tasks;
	}

	public void clearTasks()
	{
		tasks = new TaskProgress[ 0 ];
	}

	/**
	 * Inserting at index listeners.length appends, so listeners keep the order they were added in.
	 */
	public void addListener( final UpdateListener listener )
	{
		listeners = ArrayUtils.insert( UpdateListener.class, listeners, listener, listeners.length );
	}

	public Swatch getPressedImage()
	{
		return pressedImage;
	}

	public void setPressedImage( Swatch pressedImage )
	{
		this.pressedImage = pressedImage;
	}

	/**
	 * Appends without sorting or saving the order; run applySort afterwards if the new item should
	 * take its sorted place.
	 */
	public void addItem( GridItem item )
	{
		items = ArrayUtils.insert( GridItem.class, items, item, items.length );
	}

	/**
	 * Orders the top-level items and, when sorting by comparator, also the children of each
	 * folder; launcherData is not read here.
	 */
	public void applySort( LauncherData launcherData, int sortType )
	{
		// The comparator is rebuilt only on a change of type, so getComparator always matches the
		// current sortType.
		if( this.sortType != sortType )
		{
			this.sortType = sortType;
			this.comparator = createComparator();
		}

		// With no items nothing is sorted and the order file is neither read nor written.
		if( items.length > 0 )
		{
			// sort type 5 keeps the user's own order, stored in the order file
			if( this.sortType == 5 )
			{
				// On the first use of sort type 5 there is no file to restore from: an empty file
				// is created, and saveOrder below records the current order so later calls can
				// restore it.
				if( Persistence.orderFile.exists() == false )
				{
					try
					{
						Persistence.orderFile.createNewFile();
					}
					catch( IOException e )
					{
						// A failure to create the file is rethrown unchecked, so applySort gives
						// no partial result for sort type 5.
						throw new RuntimeException( e );
					}
				}
				else
				{
					restoreOrder();
				}
				// Runs after a restore too, so items that were missing from the file and were
				// appended at the end are recorded in their new positions.
				saveOrder();
			}
			else
			{
				// Arrays.sort on objects is stable, so items the comparator ranks equal keep their
				// previous relative order.
				Arrays.sort( items, comparator );

				for( GridItem item : items )
				{
					LauncherItem launcherItem = item.getInfo();
					// Only folders have children to reorder; app entries are already placed by the
					// top-level sort.
					if( launcherItem.getType() == 1 )
					{
						com.pritavan.app.launcherpp.freemium.data.GridItem folder = ( com.pritavan.app.launcherpp.freemium.data.GridItem )launcherItem;
						SpanGrid position = folder.getPosition();
						GridItem[] gridItems = position.getItems();
						Arrays.sort( gridItems, comparator );

						int spanSize = position.getSpanSize();
						int spanCount = position.getColumnCount();

						// Children are laid out row by row, each taking a spanSize by spanSize
						// square: with spanSize 1 and 3 columns, the fourth child lands at row 1,
						// column 0.
						int startX = 0;
						int startY = 0;
						for( int i = 0; i < gridItems.length; i++ )
						{
							GridItem gridItem = gridItems[ i ];
							gridItem.placeWithSpan( position, startY, startX, spanSize, spanSize );

							startX += spanSize;
							// The wrap test is an equality, so a row wraps only when startX lands
							// exactly on the column count.
							if( startX == spanCount )
							{
								startY += spanSize;
								startX = 0;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Flattens the apps into one array: top-level app entries in place, and each folder's children
	 * inserted where the folder sits, in the folder's own order.
	 */
	public IconLabelItem[] getAllApps()
	{
		ArrayList<IconLabelItem> result = new ArrayList<>();
		for( GridItem item : items )
		{
			LauncherItem launcherItem = item.getInfo();
			// Entries whose info type is neither 0 nor 1 add nothing to the result.
			switch( launcherItem.getType() )
			{
				case 0:
				{
					result.add( ( IconLabelItem )item );
					break;
				}
				case 1:
				{
					// The folder data is the item's info cast to the data-package GridItem, which
					// is a different class from the grid-package GridItem in the array.
					com.pritavan.app.launcherpp.freemium.data.GridItem folder = ( com.pritavan.app.launcherpp.freemium.data.GridItem )launcherItem;
					SpanGrid position = folder.getPosition();
					GridItem[] gridItems = position.getItems();
					for( GridItem gridItem : gridItems )
					{
						result.add( ( IconLabelItem )gridItem );
					}
					break;
				}
			}
		}

		IconLabelItem[] apps = new IconLabelItem[ result.size() ];
		result.toArray( apps );
		return ( apps );
	}

	public void setMaxItems( int maxItems )
	{
		this.maxItems = maxItems;
	}

	public int getMaxItems()
	{
		return maxItems;
	}

	public boolean hasChanges()
	{
		return hasChanges;
	}

	public void setHasChanges( boolean hasChanges )
	{
		this.hasChanges = hasChanges;
	}

	/**
	 * The label-font swatch goes to setOverlay on every grid of listHost and on the single grid of
	 * gridHost when those exist; hosts attached later do not receive it from this setter.
	 */
	public void setLabelFont( Swatch labelFont )
	{
		this.labelFont = labelFont;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setOverlay( this.labelFont );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setOverlay( this.labelFont );
			}
		}
	}

	public Swatch getLabelFont()
	{
		return labelFont;
	}

	public boolean isShowShadows()
	{
		return showShadows;
	}

	/**
	 * The shadow flag is passed to setLabelSingleLine on every attached grid.
	 */
	public void setShowShadows( boolean showShadows )
	{
		this.showShadows = showShadows;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setLabelSingleLine( this.showShadows );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setLabelSingleLine( this.showShadows );
			}
		}
	}

	/**
	 * The spacing value is passed to setMaxColumns on every attached grid; setIconPadding feeds
	 * the same grid method.
	 */
	public void setIconSpacing( int iconSpacing )
	{
		this.iconSpacing = iconSpacing;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setMaxColumns( this.iconSpacing );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setMaxColumns( this.iconSpacing );
			}
		}
	}

	public int getIconSpacing()
	{
		return iconSpacing;
	}

	/**
	 * Stored only; unlike most appearance setters, this one does not touch the grids.
	 */
	public void setShowLabels( boolean showLabels )
	{
		this.showLabels = showLabels;
	}

	/**
	 * The landscape padding getters return the margin fields that both setLandscapePadding
	 * overloads fill.
	 */
	public int getLandscapePaddingLeft()
	{
		return marginLeft;
	}

	/**
	 * The typeface swatch is passed to setLabelColor on every attached grid.
	 */
	public void setLabelTypeface( Swatch labelTypeface )
	{
		this.labelTypeface = labelTypeface;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setLabelColor( this.labelTypeface );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setLabelColor( this.labelTypeface );
			}
		}
	}

	public Swatch getLabelTypeface()
	{
		return labelTypeface;
	}

	/**
	 * The icon style is passed to setLabelFont on every attached grid.
	 */
	public void setIconStyle( FontSpec iconStyle )
	{
		this.iconStyle = iconStyle;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setLabelFont( this.iconStyle );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setLabelFont( this.iconStyle );
			}
		}
	}

	public FontSpec getIconStyle()
	{
		return iconStyle;
	}

	public void setDragImage( Swatch dragImage )
	{
		this.dragImage = dragImage;
	}

	public void setRows( int rows )
	{
		this.rows = rows;
	}

	/**
	 * Checks top-level entries only; a folder is returned or skipped as a whole according to its
	 * own flag, and the original order is kept.
	 */
	public GridItem[] getEnabledItems()
	{
		ArrayList<GridItem> result = new ArrayList<>();
		for( GridItem item : items )
		{
			if( item.isEnabled() )
			{
				result.add( item );
			}
		}

		GridItem[] enabledItems = new GridItem[ result.size() ];
		result.toArray( enabledItems );
		return ( enabledItems );
	}

	public void addTask( TaskProgress task )
	{
		tasks = ArrayUtils.insert( TaskProgress.class, tasks, task, tasks.length );
	}

	public void setSelectedBackground( Swatch selectedBackground )
	{
		this.selectedBackground = selectedBackground;
	}

	public Swatch getSelectedBackground()
	{
		return selectedBackground;
	}

	public ScreenLayout getGridHost()
	{
		return gridHost;
	}

	/**
	 * ArrayUtils.indexOf locates the item before removal, so only one occurrence is taken out per
	 * call.
	 */
	public void removeItem( GridItem item )
	{
		items = ArrayUtils.remove( GridItem.class, items, ArrayUtils.indexOf( items, item ) );
	}

	public void setDefaultIcon( Swatch defaultIcon )
	{
		this.defaultIcon = defaultIcon;
	}

	/**
	 * Only stores the reference; settings applied by earlier setter calls are not pushed into the
	 * new host's grid here.
	 */
	public void setGridHost( ScreenLayout gridHost )
	{
		this.gridHost = gridHost;
	}

	/**
	 * Only stores the reference, like setGridHost.
	 */
	public void setListHost( PagedLayout listHost )
	{
		this.listHost = listHost;
	}

	/**
	 * Sets the enabled flag on every app entry and folder child, sizes each folder to fit its
	 * finished children, and rebuilds items so the entries handled in the loop come first.
	 */
	public void arrangeItems( LauncherApplication launcherApplication, LauncherData launcherData, boolean invalidate )
	{
		// list starts with every item; each one handled below is taken out of it and written to
		// updatedItems, and whatever is left in list is appended afterwards.
		LinkedList<GridItem> list = new LinkedList<>( Arrays.asList( items ) );
		GridItem[] updatedItems = new GridItem[ items.length ];

		int index = 0;
		// pinned items stay disabled until task 4 is done, unless overlap is allowed
		TaskProgress loadTask = findTask( 4 );
		// The for-each loop walks the array as it was on entry; items being reassigned inside the
		// loop does not change the iteration.
		for( GridItem item : items )
		{
			if( item.getInfo() == null )
			{
				removeItem( item );
				continue;
			}
			switch( item.getInfo().getType() )
			{
				case 0:
				{
					boolean done = false;
					// A slot counts as finished only when its task is both running and done; one
					// such slot is enough.
					for( TaskProgress task : ( ( AppItem )item.getInfo() ).getSlots() )
					{
						if( ( task.isRunning() == true ) && ( task.isDone() == true ) )
						{
							done = true;
							break;
						}
					}

					// Example: a finished, pinned app is enabled only once task 4 is done or
					// allowOverlap is set, while a finished, unpinned app is enabled at once; an
					// app with no finished slot is never enabled.
					item.setEnabled( ( done == true ) && ( ( loadTask.isDone() == true ) || ( ( ( AppItem )item.getInfo() ).isPinned() == false ) || ( allowOverlap == true ) ) );

					list.remove( item );
					updatedItems[ index++ ] = item;
					break;
				}
				default:
				{
					com.pritavan.app.launcherpp.freemium.data.GridItem folder = ( com.pritavan.app.launcherpp.freemium.data.GridItem )item.getInfo();

					boolean enabled = false;
					SpanGrid position = folder.getPosition();
					GridItem[] gridItems = position.getItems();
					// cols counts children with a finished slot, whether or not the pinned rule
					// later disables them.
					int cols = 0;

					for( GridItem gridItem : gridItems )
					{
						boolean done = false;
						for( TaskProgress task : ( ( AppItem )gridItem.getInfo() ).getSlots() )
						{
							if( ( task.isRunning() == true ) && ( task.isDone() == true ) )
							{
								done = true;
								break;
							}
						}

						cols += ( done == true ) ? 1 : 0;
						boolean childEnabled = ( done ) && ( ( loadTask.isDone() == true ) || ( ( ( AppItem )gridItem.getInfo() ).isPinned() == false ) || ( allowOverlap == true ) );
						gridItem.setEnabled( childEnabled );
						enabled = ( enabled ) || ( childEnabled );
					}

					// The folder grid is made roughly square: with 5 finished children, colSpan is
					// ceil(sqrt 5) = 3 and rowSpan is ceil(5 / 3) = 2; with none, both are clamped
					// to 1.
					int colSpan = ( int )Math.max( 1, Math.ceil( Math.sqrt( cols ) ) );
					int rowSpan = ( int )Math.max( 1, Math.ceil( ( float )cols / colSpan ) );

					position.resize( rowSpan, colSpan );

					// A folder is enabled when at least one child is enabled, so an empty folder
					// stays disabled.
					item.setEnabled( enabled );

					list.remove( item );
					updatedItems[ index++ ] = item;
					break;
				}
			}
		}

		// Items that were not handled in the loop keep their relative order after the ones that
		// were.
		for( GridItem item : list )
		{
			updatedItems[ index++ ] = item;
		}
		items = updatedItems;

		// Without invalidate, only flags, folder sizes and order change, and the host is not asked
		// to arrange.
		if( invalidate )
		{
			relayout( launcherData );
		}
	}

	public void setLayoutMode( int layoutMode )
	{
		this.layoutMode = layoutMode;
	}

	public int getLayoutMode()
	{
		return layoutMode;
	}

	public boolean isShowBadges()
	{
		return showBadges;
	}

	/**
	 * Reads left, top, right and bottom from indexes 0 to 3, so the array must hold at least four
	 * values.
	 */
	public void setPortraitPadding( int[] padding )
	{
		this.paddingLeft = padding[ 0 ];
		this.paddingTop = padding[ 1 ];
		this.paddingRight = padding[ 2 ];
		this.paddingBottom = padding[ 3 ];
	}

	public PagedLayout getListHost()
	{
		return listHost;
	}

	/**
	 * The badge flag is passed to setLabelEnabled on every attached grid.
	 */
	public void setShowBadges( boolean showBadges )
	{
		this.showBadges = showBadges;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setLabelEnabled( this.showBadges );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setLabelEnabled( this.showBadges );
			}
		}
	}

	/**
	 * The drag flag is passed unchanged to setLocked on every attached grid.
	 */
	public void setDragEnabled( boolean dragEnabled )
	{
		this.dragEnabled = dragEnabled;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setLocked( this.dragEnabled );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setLocked( this.dragEnabled );
			}
		}
	}

	public GridItem[] getItems()
	{
		return items;
	}

	public int getRows()
	{
		return rows;
	}

	public AppDrawerTransition getAppDrawerAdapter()
	{
		return appDrawerAdapter;
	}

	public void setLockedLayout( boolean lockedLayout )
	{
		this.lockedLayout = lockedLayout;
	}

	public int getLabelSize()
	{
		return labelSize;
	}

	/**
	 * The size is passed to setLabelSize on every attached grid.
	 */
	public void setLabelSize( int labelSize )
	{
		this.labelSize = labelSize;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setLabelSize( this.labelSize );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setLabelSize( this.labelSize );
			}
		}
	}

	public void setCompactMode( boolean compactMode )
	{
		this.compactMode = compactMode;
	}

	public int getLandscapePaddingTop()
	{
		return marginTop;
	}

	public int getLandscapePaddingRight()
	{
		return marginRight;
	}

	public int getLandscapePaddingBottom()
	{
		return marginBottom;
	}

	public Swatch getEmptyIcon()
	{
		return emptyIcon;
	}

	/**
	 * Fills the margin fields in the same left, top, right, bottom order as setPortraitPadding;
	 * the array needs at least four values.
	 */
	public void setLandscapePadding( int[] margin )
	{
		this.marginLeft = margin[ 0 ];
		this.marginTop = margin[ 1 ];
		this.marginRight = margin[ 2 ];
		this.marginBottom = margin[ 3 ];
	}

	/**
	 * The id for a new user tag: above every tag id, and at least 100 (user tags are 100 and up).
	 */
	public int getCompletionPercent()
	{
		// Example: progress values 4, 100 and 103 give 104; with no task at 100 or above the
		// result stays 100, and the order of tasks does not change it.
		int next = 100;
		for( TaskProgress task : tasks )
		{
			int value = task.getProgress();
			if( value >= next )
			{
				next = value + 1;
			}
		}
		return next;
	}

	public void setLandscapePadding( int left, int top, int right, int bottom )
	{
		this.marginLeft = left;
		this.marginTop = top;
		this.marginRight = right;
		this.marginBottom = bottom;
	}

	/**
	 * Returns the first task whose progress equals taskId, or null when none matches.
	 */
	public TaskProgress findTask( int taskId )
	{
		for( TaskProgress task : tasks )
		{
			if( task.getProgress() == taskId )
			{
				return task;
			}
		}
		return null;
	}

	public boolean isLockedLayout()
	{
		return lockedLayout;
	}

	public void setPageWidth( int pageWidth )
	{
		this.pageWidth = pageWidth;
	}

	public void setReady( boolean ready )
	{
		this.ready = ready;
	}

	public boolean isReady()
	{
		return ready;
	}

	public int getPortraitPaddingLeft()
	{
		return paddingLeft;
	}

	public int getPortraitPaddingTop()
	{
		return paddingTop;
	}

	public int getPortraitPaddingRight()
	{
		return paddingRight;
	}

	public int getPortraitPaddingBottom()
	{
		return paddingBottom;
	}

	public LauncherLayout()
	{
	}

	public Swatch getDefaultIcon()
	{
		return defaultIcon;
	}

	public void setPageIndex( int stateId )
	{
		this.pageIndex = stateId;
	}

	public void setPortraitPadding( int left, int top, int right, int bottom )
	{
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
	}

	public FontSpec getLabelStyle()
	{
		return labelStyle;
	}

	public UpdateListener[] getListeners()
	{
		return listeners;
	}

	public void clearListeners()
	{
		listeners = new UpdateListener[ 0 ];
	}

	public boolean isDragEnabled()
	{
		return dragEnabled;
	}

	public void setAutoArrange( boolean autoArrange )
	{
		this.autoArrange = autoArrange;
	}

	/**
	 * Builds the comparator for sortType 1 to 4; any other type yields null.
	 */
	private Comparator<GridItem> createComparator()
	{
		Comparator<GridItem> list;
		switch( sortType )
		{
			case 1:
			{
				// Sort type 1: folders come before apps, and within each group labels are compared
				// ignoring case.
				list = new Comparator<GridItem>()
				{
					public void citrus()
					{
					}

					@Override
					public int compare( GridItem grid1, GridItem grid2 )
					{
						return compareItems( grid1, grid2 );
					}

					public int compareItems( GridItem grid1, GridItem grid2 )
					{
						LauncherItem item1 = grid1.getInfo();
						LauncherItem item2 = grid2.getInfo();

						int type1 = item1.getType();
						int type2 = item2.getType();
						if( type1 == 1 )
						{
							// Folder entries are cast to WidgetGridItem and app entries to
							// IconLabelItem to reach their labels.
							String label1 = ( ( WidgetGridItem )grid1 ).getIcon().getLabel();

							if( type2 == 1 )
							{
								String label2 = ( ( WidgetGridItem )grid2 ).getIcon().getLabel();

								int compare = label1.compareToIgnoreCase( label2 );
								// Equal labels fall back to the info id, smaller id first; this
								// branch returns only -1 or 1, never 0.
								return compare != 0 ? compare : ( ( com.pritavan.app.launcherpp.freemium.data.GridItem )item1 ).getId() < ( ( com.pritavan.app.launcherpp.freemium.data.GridItem )item2 ).getId() ? -1 : 1;
							}
							else
							{
								return -1;
							}
						}
						else
						{
							String label1 = ( ( IconLabelItem )grid1 ).getIcon().getLabel();
							if( type2 == 1 )
							{
								return 1;
							}
							else
							{
								String label2 = ( ( IconLabelItem )grid2 ).getIcon().getLabel();
								int compare = label1.compareToIgnoreCase( label2 );
								return compare != 0 ? compare : ( ( AppItem )item1 ).getId() < ( ( AppItem )item2 ).getId() ? -1 : 1;
							}
						}
					}

				};
				break;
			}
			// Sort type 2: folders first by label, then apps by screen id, higher screen id first.
			case 2:
			{
				list = new Comparator<GridItem>()
				{
					public void citrus()
					{
					}

					@Override
					public int compare( GridItem grid1, GridItem grid2 )
					{
						return compareItems( grid1, grid2 );
					}

					public int compareItems( GridItem grid1, GridItem grid2 )
					{
						LauncherItem item1 = grid1.getInfo();
						LauncherItem item2 = grid2.getInfo();

						int type1 = item1.getType();
						int type2 = item2.getType();

						if( type1 == 1 )
						{
							String label1 = ( ( WidgetGridItem )grid1 ).getIcon().getLabel();

							if( type2 == 1 )
							{
								String label2 = ( ( WidgetGridItem )grid2 ).getIcon().getLabel();

								int compare = label1.compareToIgnoreCase( label2 );
								return compare;
							}
							else
							{
								return -1;
							}
						}
						else
						{
							long screen1 = ( ( AppItem )item1 ).getScreenId();

							if( type2 == 1 )
							{
								return 1;
							}
							else
							{
								long screen2 = ( ( AppItem )item2 ).getScreenId();

								// screen2 - screen1 puts larger screen ids first; the long
								// difference is narrowed to int before it is returned.
								int compare = ( int )( screen2 - screen1 );
								return compare;
							}
						}
					}

				};
				break;
			}
			case 3:
			{
				// Sort type 3: folders first by label, then apps by id, higher id first.
				list = new Comparator<GridItem>()
				{
					public void citrus()
					{
					}

					@Override
					public int compare( GridItem grid1, GridItem grid2 )
					{
						return compareItems( grid1, grid2 );
					}

					public int compareItems( GridItem grid1, GridItem grid2 )
					{
						LauncherItem item1 = grid1.getInfo();
						LauncherItem item2 = grid2.getInfo();

						int type1 = item1.getType();
						int type2 = item2.getType();

						if( type1 == 1 )
						{
							String label1 = ( ( WidgetGridItem )grid1 ).getIcon().getLabel();

							if( type2 == 1 )
							{
								String label2 = ( ( WidgetGridItem )grid2 ).getIcon().getLabel();

								int compare = label1.compareToIgnoreCase( label2 );
								return compare;
							}
							else
							{
								return -1;
							}
						}
						else
						{
							long shortcutId1 = ( ( AppItem )item1 ).getId();

							if( type2 == 1 )
							{
								return 1;
							}
							else
							{
								long shortcutId2 = ( ( AppItem )item2 ).getId();

								// Long.compare with the arguments swapped gives descending order,
								// e.g. ids 7 and 3 put 7 first.
								int compare = Long.compare( shortcutId2, shortcutId1 );
								return compare;
							}
						}
					}

				};
				break;
			}
			case 4:
			{
				// Sort type 4: folders first by label, then apps by sort order, highest first.
				list = new Comparator<GridItem>()
				{
					public void citrus()
					{
					}

					@Override
					public int compare( GridItem grid1, GridItem grid2 )
					{
						return compareItems( grid1, grid2 );
					}

					public int compareItems( GridItem grid1, GridItem grid2 )
					{
						LauncherItem item1 = grid1.getInfo();
						LauncherItem item2 = grid2.getInfo();

						int type1 = item1.getType();
						int type2 = item2.getType();

						if( type1 == 1 )
						{
							String label1 = ( ( WidgetGridItem )grid1 ).getIcon().getLabel();

							if( type2 == 1 )
							{
								String label2 = ( ( WidgetGridItem )grid2 ).getIcon().getLabel();

								int compare = label1.compareToIgnoreCase( label2 );
								return compare;
							}
							else
							{
								return -1;
							}
						}
						else
						{
							long sortOrder1 = ( ( AppItem )item1 ).getSortOrder();

							if( type2 == 1 )
							{
								return 1;
							}
							else
							{
								long sortOrder2 = ( ( AppItem )item2 ).getSortOrder();

								int compare = Long.compare( sortOrder2, sortOrder1 );
								return compare;
							}
						}
					}

				};
				break;
			}
			default:
			{
				list = null;
			}
		}
		return list;
	}

	public boolean isCompactMode()
	{
		return compactMode;
	}

	public boolean isAutoArrange()
	{
		return autoArrange;
	}

	public int getSortType()
	{
		return sortType;
	}

	public Comparator<GridItem> getComparator()
	{
		return comparator;
	}

	/**
	 * Reorders items from the order file: entries come first in file order, then the entries the
	 * file does not name, in their current order.
	 */
	private void restoreOrder()
	{
		// added[j] marks which positions of items have been placed, so the leftovers can be
		// appended at the end.
		boolean[] added = new boolean[ items.length ];

		ArrayList<GridItem> list = new ArrayList<>( items.length );

		DataInputStream dataInputStream = null;
		try
		{
			dataInputStream = new DataInputStream( new BufferedInputStream( new FileInputStream( Persistence.orderFile ) ) );

			// File layout: an int count, then per entry an int type; type 0 adds a UTF component
			// name, type 1 adds an int folder id, an int child count and that many UTF component
			// names.
			final int length = dataInputStream.readInt();
			for( int i = 0; i < length; i++ )
			{
				switch( dataInputStream.readInt() )
				{
					case 0:
					{
						String name = dataInputStream.readUTF();
						for( int j = 0; j < items.length; j++ )
						{
							GridItem item = items[ j ];
							// An app entry matches by the flattenToShortString form of its
							// component, the same form saveOrder writes; the first match wins.
							if( ( item.getInfo().getType() == 0 ) && ( ( AppItem )item.getInfo() ).getComponent().flattenToShortString().equals( name ) )
							{
								list.add( item );
								added[ j ] = true;
								break;
							}
						}
						break;
					}
					case 1:
					{
						int gridId = dataInputStream.readInt();
						for( int j = 0; j < items.length; j++ )
						{
							GridItem item = items[ j ];
							if( item.getInfo().getType() == 1 )
							{
								com.pritavan.app.launcherpp.freemium.data.GridItem folder = ( com.pritavan.app.launcherpp.freemium.data.GridItem )item.getInfo();
								// A folder is identified by its grid's getCellPadding value, which
								// saveOrder writes as the folder id.
								if( folder.getPosition().getCellPadding() == gridId )
								{
									list.add( item );
									added[ j ] = true;

									SpanGrid position = folder.getPosition();
									// The children are copied before clear() so they can be placed
									// back in file order.
									GridItem[] previous = ArrayUtils.clone( GridItem.class, position.getItems() );
									position.clear();

									boolean[] placed = new boolean[ previous.length ];

									int spanSize = position.getSpanSize();
									int columnCount = position.getColumnCount();
									int rowIndex = 0;
									int columnIndex = 0;

									int childCount = dataInputStream.readInt();
									for( int k = 0; k < childCount; k++ )
									{
										String childName = dataInputStream.readUTF();
										for( int m = 0; m < previous.length; m++ )
										{
											if( ( ( AppItem )previous[ m ].getInfo() ).getComponent().flattenToShortString().equals( childName ) )
											{
												GridItem child = previous[ m ];
												// Children are placed row by row in spanSize
												// squares, as in applySort, wrapping when the column
												// index reaches the column count exactly.
												child.placeWithSpan( position, rowIndex, columnIndex, spanSize, spanSize );
												position.addItem( child );
												placed[ m ] = true;

												columnIndex += spanSize;
												if( columnIndex == columnCount )
												{
													columnIndex = 0;
													rowIndex += spanSize;
												}
												break;
											}
										}
									}

									// children missing from the file go after the stored ones
									for( int m = 0; m < previous.length; m++ )
									{
										if( placed[ m ] == false )
										{
											GridItem child = previous[ m ];
											child.placeWithSpan( position, rowIndex, columnIndex, spanSize, spanSize );

											// addItem is skipped for a child the grid already
											// contains.
											if( position.contains( child ) == false )
											{
												position.addItem( child );
											}

											placed[ m ] = true;

											columnIndex += spanSize;
											if( columnIndex == columnCount )
											{
												columnIndex = 0;
												rowIndex += spanSize;
											}
										}
									}
									break;
								}
							}
						}
						break;
					}
					default:
						break;
				}
			}

			// items missing from the file go after the stored ones
			for( int i = 0; i < items.length; i++ )
			{
				if( added[ i ] == false )
				{
					list.add( items[ i ] );
					added[ i ] = true;
				}
			}

			items = new GridItem[ list.size() ];
			list.toArray( items );
		}
		catch( Exception exception )
		{
			throw new RuntimeException( exception );
		}
		finally
		{
			if( dataInputStream != null )
			{
				try
				{
					// Closing the outer stream also closes the buffered and file streams beneath
					// it; a close failure is printed and not rethrown.
					dataInputStream.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the current top-level order, with each folder's children, in the layout restoreOrder
	 * reads.
	 */
	public void saveOrder()
	{
		DataOutputStream dataOutputStream = null;
		try
		{
			// FileOutputStream truncates the file, so each save replaces the previous order
			// entirely.
			dataOutputStream = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( Persistence.orderFile ) ) );

			dataOutputStream.writeInt( items.length );
			for( GridItem item : items )
			{
				LauncherItem launcherItem = item.getInfo();
				int type = launcherItem.getType();
				// Types other than 0 and 1 write only their type int, and restoreOrder's default
				// case reads nothing further for them, so both sides stay aligned.
				dataOutputStream.writeInt( type );
				switch( type )
				{
					case 0:
					{
						dataOutputStream.writeUTF( ( ( AppItem )launcherItem ).getComponent().flattenToShortString() );
						break;
					}
					case 1:
					{
						com.pritavan.app.launcherpp.freemium.data.GridItem folder = ( com.pritavan.app.launcherpp.freemium.data.GridItem )launcherItem;
						dataOutputStream.writeInt( folder.getPosition().getCellPadding() );

						GridItem[] children = folder.getPosition().getItems();
						dataOutputStream.writeInt( children.length );

						for( GridItem child : children )
						{
							dataOutputStream.writeUTF( ( ( AppItem )child.getInfo() ).getComponent().flattenToShortString() );
						}
						break;
					}
				}
			}
		}
		catch( Exception exception )
		{
			throw new RuntimeException( exception );
		}
		finally
		{
			if( dataOutputStream != null )
			{
				try
				{
					// Closing flushes the buffered data to the file, so the order is fully written
					// only after this step.
					dataOutputStream.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
	}

	public Swatch getDragImage()
	{
		return dragImage;
	}

	/**
	 * Asks the host for the current layoutMode to arrange this layout; that host must already be
	 * set, and other modes do nothing.
	 */
	public void relayout( LauncherData launcherData )
	{
		switch( layoutMode )
		{
			case 0:
			{
				gridHost.arrange( launcherData, this, -1, null, false );
				break;
			}
			case 1:
			{
				listHost.arrange( launcherData, this, -1, null, false );
				break;
			}
		}
	}

	public void setBackgroundImage( Swatch backgroundImage )
	{
		this.backgroundImage = backgroundImage;
	}

	public Swatch getBackgroundImage()
	{
		return backgroundImage;
	}

	public int getPageWidth()
	{
		return pageWidth;
	}

	public void setLabelStyle( FontSpec labelStyle )
	{
		this.labelStyle = labelStyle;
	}

	public void setEmptyIcon( Swatch emptyIcon )
	{
		this.emptyIcon = emptyIcon;
	}

	/**
	 * Does nothing when the task is not in the array.
	 */
	public void removeTask( TaskProgress invalid )
	{
		int index = ArrayUtils.indexOf( tasks, invalid );
		if( index != -1 )
		{
			tasks = ArrayUtils.remove( TaskProgress.class, tasks, index );
		}
	}

	public boolean isShowLabels()
	{
		return showLabels;
	}

	public void setAppDrawerAdapter( AppDrawerTransition appDrawerAdapter )
	{
		this.appDrawerAdapter = appDrawerAdapter;
	}

	public void setAllowOverlap( boolean allowOverlap )
	{
		this.allowOverlap = allowOverlap;
	}

	/**
	 * Passes the flag to setPortrait on the host for the current layoutMode; other modes do
	 * nothing.
	 */
	public void setHostEnabled( boolean enabled )
	{
		switch( layoutMode )
		{
			case 0:
			{
				gridHost.setPortrait( enabled );
				break;
			}
			case 1:
			{
				listHost.setPortrait( enabled );
				break;
			}
		}
	}

	public boolean isAllowOverlap()
	{
		return allowOverlap;
	}

	public int getPageHeight()
	{
		return pageHeight;
	}

	public int getIconPadding()
	{
		return iconPadding;
	}

	/**
	 * Feeds setMaxColumns on every attached grid, the same method setIconSpacing feeds, so the
	 * grids hold whichever of the two values was set last.
	 */
	public void setIconPadding( int iconPadding )
	{
		this.iconPadding = iconPadding;
		if( listHost != null )
		{
			SpanGrid[] grids = listHost.getGrids();
			for( SpanGrid grid : grids )
			{
				grid.setMaxColumns( this.iconPadding );
			}
		}

		if( gridHost != null )
		{
			SpanGrid grid = gridHost.getGrid();
			if( grid != null )
			{
				grid.setMaxColumns( this.iconPadding );
			}
		}
	}

	public void setPageHeight( int pageHeight )
	{
		this.pageHeight = pageHeight;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setFocusedImage( Swatch focusedImage )
	{
		this.focusedImage = focusedImage;
	}

	public Swatch getFocusedImage()
	{
		return focusedImage;
	}

	public void citrus()
	{
	}
}
