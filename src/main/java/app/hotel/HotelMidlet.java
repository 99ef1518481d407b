package app.hotel;

import app.hotel.canvas.HelpCanvas;
import app.hotel.canvas.InfoCanvas;
import app.hotel.canvas.LogoCanvas;
import app.hotel.canvas.MenuCanvas;
import app.hotel.canvas.ResultCanvas;
import app.hotel.canvas.TextCanvas;
import app.hotel.canvas.TextEditCanvas;
import app.hotel.canvas.WaitCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * Hotel search MIDlet. Screens are switched through showScreen ids, and searches run on their own
 * threads, which replace the wait screen with the results or the start menu.
 */
public class HotelMidlet extends MIDlet implements CommandListener, ItemStateListener
{
	private Display display;
	private DataReader dataReader;
	private SavedList store = new SavedList("djkhot");
	private MenuCanvas startCanvas;
	private TextEditCanvas nameSearchCanvas;
	private LogoCanvas splashCanvas;
	private Form mainForm;
	private Form resultForm;
	private Command exitCommand;
	private Command backCommand;
	private Command searchCommand;
	private Command confirmCommand;
	private ChoicePicker[] pickers;
	private ChoicePicker resultPicker;
	private MultiTapItem searchInput;
	private MultiTapItem resultInput;
	private Vector counties;
	private Vector locations;
	public static String aboutText;
	public static String registrationText;
	public static String[] statisticsLabels;
	public static String[] detailLabels;
	public static Vector ratingChoices;
	public static Vector categoryChoices;

	public void startApp()
	{
		// display is only assigned here, so showScreen and show must not be called before startApp
		// has run.
		display = Display.getDisplay(this);
		display.setCurrent(splashCanvas);
	}

	public void destroyApp(boolean unconditional)
	{
		// Saves the stored entries. The exit paths call this themselves before notifyDestroyed,
		// because notifyDestroyed does not invoke destroyApp.
		store.save();
	}
	
	public void pauseApp()
	{		
	}
	
	public HotelMidlet()
	{
		super();
		// Only the splash screen is built here; strings, data and the other screens wait for
		// initialize().
		createSplashCanvas();
	}
	
	public final void initialize()
	{
		// Order matters. createCommands and createMainForm read the string table, and
		// createMainForm and createNameSearchCanvas need counties and locations from loadData.
		loadStrings();
		loadData();
		createCommands();
		createMainForm();
		// resultForm, resultPicker and resultInput exist only when not registered, so
		// showScreen(7) and the confirm command may only be used in that case.
		if (!SavedList.isRegistered()) createResultForm();
		createStartCanvas();
		createNameSearchCanvas();
		showScreen( 0 );
	}
	
	/**
	 * Loads the common strings from the string table
	 */
	private static void loadStrings()
	{
		aboutText = StringTable.get( 69 );
		registrationText = StringTable.get( 68 );
		
		// Statistics labels
		statisticsLabels = new String[]
		{
			StringTable.get( 46 ),			
			StringTable.get( 47 ),
			StringTable.get( 48 ),
			StringTable.get( 49 ),			
			StringTable.get( 50 ),
			StringTable.get( 51 ),
			StringTable.get( 52 ),			
			StringTable.get( 53 ),
			new StringBuffer().append("5" ).append( StringTable.get( 59 ) ).append( ": " ).toString(),
			new StringBuffer().append("4" ).append( StringTable.get( 59 ) ).append( ": " ).toString(),
			new StringBuffer().append("3" ).append( StringTable.get( 59 ) ).append( ": " ).toString(),
			new StringBuffer().append("2" ).append( StringTable.get( 59 ) ).append( ": " ).toString(),
			new StringBuffer().append("1" ).append( StringTable.get( 60 ) ).append( ": " ).toString()
		};
		
		// Hotel detail labels
		detailLabels = new String[]
		{
			StringTable.get( 38 ),
			StringTable.get( 39 ),
			StringTable.get( 40 ),
			StringTable.get( 41 ),
			StringTable.get( 42 ),
			StringTable.get( 43 ),
			StringTable.get( 44 ),
			StringTable.get( 45 )
		};
		
		// Picker choices, the last one in each list stands for "any"
		ratingChoices = new Vector();
		// Indices 0 to 4 hold the ratings "1" to "5" and index 5 the "any" entry.
		// searchFromPickers sends index + 1, so index 2 becomes the filter value "3".
		ratingChoices.addElement( new StringBuffer().append("1" ).append( StringTable.get( 60 ) ).toString() );
		ratingChoices.addElement( new StringBuffer().append("2" ).append( StringTable.get( 59 ) ).toString() );
		ratingChoices.addElement( new StringBuffer().append("3" ).append( StringTable.get( 59 ) ).toString() );
		ratingChoices.addElement( new StringBuffer().append("4" ).append( StringTable.get( 59 ) ).toString() );
		ratingChoices.addElement( new StringBuffer().append("5" ).append( StringTable.get( 59 ) ).toString() );
		ratingChoices.addElement( StringTable.get( 61 ) );
		categoryChoices = new Vector();
		// The category index is sent as is, e.g. index 0 becomes "0". Index 5 is the "any" entry
		// and sends no filter.
		categoryChoices.addElement( StringTable.get( 54 ) );
		categoryChoices.addElement( StringTable.get( 55 ) );
		categoryChoices.addElement( StringTable.get( 56 ) );
		categoryChoices.addElement( StringTable.get( 57 ) );
		categoryChoices.addElement( StringTable.get( 58 ) );
		categoryChoices.addElement( StringTable.get( 61 ) );
	}

	/** 
	 * Commands used throughout screens
	 */
	private void createCommands()
	{	
		exitCommand = new Command( StringTable.get( 28 ), Command.EXIT, 1 );
		backCommand = new Command( StringTable.get( 32 ), Command.SCREEN, 2 );
		searchCommand = new Command ( StringTable.get( 6 ), Command.SCREEN, 1 );
		confirmCommand = new Command( StringTable.get( 65 ), Command.SCREEN, 1 );		
	}

	/**
	 * Loads the county and location lists into memory, as they are offered
	 * to the user in forms.
	 */
	private void loadData()
	{
		dataReader = new DataReader();

		if (!dataReader.open( "/db/jud.bin" ))
		{
			destroyApp( false );
			notifyDestroyed();
		}
		// readAll reads from the resource opened just above; each open restarts the shared reader.
		counties = dataReader.readAll();
		if (!dataReader.open( "/db/loc.bin" ))
		{
			destroyApp( false );
			notifyDestroyed();
		}

		locations = dataReader.readAll();
	}
	
	private void createMainForm()
	{
		mainForm = new Form( StringTable.get( 34 ) );
		
		Font f = Font.getDefaultFont();
		int lineHeight = f.getHeight();
		// The spare height is spread around two-line pickers; see computeSpacing for a worked
		// example.
		int extraHeight = computeSpacing( mainForm.getHeight(), 2 * lineHeight );		
		// Placeholder; updateLocationChoices replaces it below, before the form is shown.
		Vector ilocations = new Vector();
		
		pickers = new ChoicePicker[4]; 	
		pickers[ 0 ] = new ChoicePicker( StringTable.get( 13 ), 
									 counties, 
									 mainForm.getWidth()-5, 
									 2 * lineHeight + extraHeight );
		pickers[ 1 ] = new ChoicePicker( StringTable.get( 14 ), 
									 ilocations,
									 mainForm.getWidth()-5, 
									 2 * lineHeight + extraHeight );
		pickers[ 2 ] = new ChoicePicker( StringTable.get( 15 ), 
									 ratingChoices, 
									 mainForm.getWidth()-5, 
									 2 * lineHeight + extraHeight );
		pickers[ 3 ] = new ChoicePicker( StringTable.get( 16 ), 
									 categoryChoices, 
									 mainForm.getWidth()-5, 
									 2 * lineHeight + extraHeight );
		
		searchInput = new MultiTapItem( StringTable.get( 17 ),
							            mainForm.getWidth()-5, 3 * lineHeight +5 );
		
		// Must run after pickers[1] exists. It fills the locations for the first county entry,
		// index 0.
		updateLocationChoices( pickers[0].getIndex() );
		
		for (int i=0; i < 4; i++)
			mainForm.append( pickers[i] );
		mainForm.append( searchInput );
		mainForm.append( "\n" );
		mainForm.addCommand( exitCommand );
		mainForm.addCommand( backCommand );
		mainForm.addCommand( searchCommand );
		mainForm.setCommandListener( this );
		mainForm.setItemStateListener( this );
	}
		
	private void createResultForm()
	{
		Vector dummy = new Vector();
		// The picker offers a single choice, the code from the store.
		dummy.addElement( store.getCode() );
		
		resultForm = new Form( StringTable.get( 62 ) );
		
		Font f = Font.getDefaultFont();
		int lineHeight = f.getHeight();
		int extraHeight = computeSpacing( resultForm.getHeight(), 2 * lineHeight );		
		
		resultPicker = new ChoicePicker( StringTable.get( 63 ), 
									 dummy, 
									 resultForm.getWidth()-5, 
									 2 * lineHeight + extraHeight );
		
		resultInput = new MultiTapItem( StringTable.get( 64 ),
							            resultForm.getWidth()-5, 3 * lineHeight +5 );
		
		resultForm.append( resultPicker );
		resultForm.append( resultInput );
		resultForm.append( "\n" );
		resultForm.addCommand( exitCommand );
		resultForm.addCommand( backCommand );
		resultForm.addCommand( confirmCommand );
		resultForm.setCommandListener( this );
	}
	
	private void createNameSearchCanvas()
	{
		nameSearchCanvas = new TextEditCanvas( this, counties );
	}

	private void createStartCanvas()
	{
		startCanvas = new MenuCanvas( this );
	}

	private void createSplashCanvas()
	{
		splashCanvas = new LogoCanvas( this );
	}

	// -------------------------------------------------------------------
	// Subroutines
	// -------------------------------------------------------------------

	/**
	 * Presents the results on a selectable list.
	 * @param results vector with result records
	 * @param fromStore flag if the results come from the stored list
	 * @param locationIndex the index of the location hotels belong to, -1 for stored results
	 */
	private ResultCanvas showResults( Vector results, boolean fromStore, int locationIndex )
	{		
		ResultCanvas resultCanvas = new ResultCanvas( this, results, fromStore, locationIndex );
		display.setCurrent( resultCanvas );
		return resultCanvas;
	}

	private InfoCanvas showInfoCanvas( ResultCanvas resultCanvas, String[] labels,
	                                   String values, boolean fromSearch )
	{
		InfoCanvas result = new InfoCanvas( this, resultCanvas, labels, values, fromSearch );
		display.setCurrent( result );
		return result;
	}
		
	private WaitCanvas showWaitCanvas()
	{	
		WaitCanvas result = new WaitCanvas( this );
		display.setCurrent( result );
		return result;
	}

	private TextCanvas showTextCanvas( String text, boolean smallFont )
	{
		TextCanvas result = new TextCanvas( this, text, smallFont );
		display.setCurrent( result );
		return result;
	}

	private HelpCanvas showHelpCanvas()
	{
		HelpCanvas result = new HelpCanvas( this );
		display.setCurrent( result );
		return result;
	}
	// Utility methods for data access ---------------------------------------------------
	
	public final void show(Canvas canvas) 
	{
		display.setCurrent( canvas );
	}
	
	public final String getCounty( int i )
	{
		return (String) counties.elementAt( i );
	}

	public final String getLocation( int i )
	{
		return (String) locations.elementAt( i );
	}

	/**
	 * Location entries are "name;..." and only the text before the first ';' is compared, so every
	 * entry must contain ';'. Returns -1 when no name matches.
	 */
	public final int indexOfLocation( String name )
	{
		int i;
		String location;

		for (i=0; i < locations.size(); i++)
		{
			location = (String) locations.elementAt( i );
			if (name.equals( location.substring(0, location.indexOf( ';' ) ) ))
				break;
		}
		if (i == locations.size())
		{
			i = -1;
		}
		return i;
	}

	public final void saveEntry( String entry )
	{
		store.addEntry( entry );
	}

	/**
	 * Passes the given index to the store list and displays the stored results
	 * @param toRemove index in the store list
	 * @return true if stored results were shown
	 */
	public final boolean removeEntry( int toRemove )
	{
		// The entry is removed before the list is shown. False means the list became empty and the
		// start menu is shown instead.
		store.removeEntry( toRemove );
		return showStoredResults();
	}

	/**
	 * Clears user favorites records.
	 */
	public final void clearRecords()
	{
		store.clearEntries();
		showScreen( 0 );
	}

	/**
	 * Searcher launching method.
	 * Launches a separate thread.
	 * @param query item to search for
	 * @param match flag if the key must equal the query exactly
	 * @param matchCase flag if letter case must match
	 * @param locationIndex index of the hotel file to search in
	 */
	public final void searchInBackground( final String query,
								          final boolean match,
								     	  final boolean matchCase,
								    	  final int locationIndex ) 
	{
		// The wait screen is shown on the calling thread; the worker then sets the next screen and
		// clears the waiting flag.
		final WaitCanvas waitScreen = showWaitCanvas();
		
		final Thread bgThread = new Thread()
		{
			public final void run()
			{
				Vector results = new Vector();
				Vector answers;

				// The hotel file is picked by index, e.g. 3 opens "/db/h/3.bin". A file that fails
				// to open yields no results and the start menu.
				if (dataReader.open( "/db/h/" + locationIndex + ".bin" ))
				{
					if ((answers = dataReader.searchByKey( query, match, matchCase )).size() > 0)
					{
						for (int i=0; i < answers.size(); i++)
							results.addElement( answers.elementAt( i ) );
					}
				}
				int found = results.size();

				if (found == 0) 
				{
					// Nothing found, go back
					showScreen( 0 );
				}
				else if (found >= 1)
				{
					showResults( results, false, locationIndex );
				}
				waitScreen.setWaiting( false );
			}
		};
		bgThread.start();
	}

	/**
	 * Filters current database with current Form-filled information
	 */
	public final void searchFromPickers()
	{
		final WaitCanvas waitScreen = showWaitCanvas();

		final Thread bgThread = new Thread()
		{
			public final void run()
			{
				String[] values = new String[4];
				// Record columns compared against the picker values and the text
				int[] keys = new int[]{ 6, 1, 5, 3 };
				boolean[] matchExactly = new boolean[]{ true, true, true, false };

				// pickers[0] is not a filter; it selects the file in searchWithFilters. A picker
				// left on its last, "any", entry gives "", and searchRecords skips that filter.
				for (int i=0; i < 3; i++)
				{
					if (pickers[i+1].isLast())
						values[i] = "";
					else if (i == 0)
						values[i] = pickers[i+1].getValue();
					else if (i == 1)
						values[i] = String.valueOf( pickers[i+1].getIndex() + 1 );
					else if (i == 2)
						values[i] = String.valueOf( pickers[i+1].getIndex() );
				}
				values[3] = searchInput.getText();
				// Replace the chosen location name by its index
				int lindex = 0;
				// The location filter holds the row index in the locations list, not the name. A
				// result of -1 leaves the filter empty, so it is not applied.
				if ((lindex = indexOfLocation(values[0])) != -1) 
					values[0] = String.valueOf( lindex );
				else values[0] = "";
				
				searchWithFilters( values, keys, matchExactly );
				waitScreen.setWaiting( false );
			}
		};
		bgThread.start();
	}
	
	/**
	 * Filters database by several fields of information, using given
	 * match criteria.
	 * @param values values to search for
	 * @param keys columns where values must match
	 * @param matchExactly flags if entries must match values exactly (or loosely)
	 */
	private void searchWithFilters( String[] values, int[] keys, boolean[] matchExactly )
	{
		Vector results = new Vector();
		// The file is chosen by the first picker's index, e.g. index 2 opens "/db/h/2.bin".
		int searchedIndex = pickers[0].getIndex();

		if (dataReader.open( "/db/h/" + searchedIndex + ".bin" ))
		{
			results = dataReader.searchRecords( values, keys, matchExactly );
		}
		int found = results.size();

		if (found == 0) 
		{
			// Nothing found, go back
			showScreen( 0 );
		}
		else if (found >= 1)
		{
			showResults( results, false, searchedIndex );
		}		
	}
	
	private boolean showStoredResults()
	{
		Vector toShow = store.getEntries();

		if (toShow.size() > 0)
		{
			showResults( toShow, true, -1 );
			return true;
		}
		else
		{
			// Nothing stored, back to the start menu
			showScreen( 0 );
			return false;
		}		
	}

	/**
	 * Shows the statistics labels with a fixed set of figures.
	 */
	private void showStatistics()
	{
		// Thirteen ';'-separated figures, one for each of the thirteen entries in statisticsLabels.
		showInfoCanvas( null, statisticsLabels, 
						  "42;354;2481;1195;906;300;62;18;239;978;871;216;22", false);
	}

	/**
	 * Keeps the locations whose number after the first ';' equals the given value; it is called
	 * with the first picker's index.
	 */
	private void updateLocationChoices( int countyIndex )
	{
		Vector nlocs  = new Vector();
		String location;
		int county = 0;

		for (int i=0; i < locations.size(); i++)
		{
			location = (String) locations.elementAt( i );
			county = DelimitedText.parse( location.substring( location.indexOf(';')+1 ) );
			if (county == countyIndex)
				nlocs.addElement( location.substring( 0, location.indexOf(';') ) );
		}
		// The "any" entry is always appended last, so the list is never empty and isLast() on it
		// means no location filter.
		nlocs.addElement( StringTable.get( 61 ) );
		// setChoices resets the location picker to its first entry.
		pickers[1].setChoices( nlocs );
	}

	/**
	 * Computes vertical diff in pixels between form controls
	 * @param axisHeight height of drawing area
	 * @param itemHeight height of each control
	 * @return size of spacing in pixels
	 */
	private static int computeSpacing( int axisHeight, int itemHeight )
	{
		// E.g. axisHeight 200, itemHeight 30: allRows 6, feasibleMainSize 6 * 32 = 192, result
		// (200 - 192) / 6 = 1 pixel. itemHeight must not exceed axisHeight, else allRows is 0 and
		// the division throws.
		int allRows = axisHeight / itemHeight;
		int feasibleMainSize = allRows * ( itemHeight + /*margin*/ 2 );
		int quotient = (axisHeight - feasibleMainSize) / allRows;

		return quotient;
	}
	
	/**
	 * Command handler
	 */
	public void commandAction ( Command c, Displayable s )
	{	
		if (c == exitCommand) 
		{
			// Native exit
			destroyApp( false );
			notifyDestroyed();
		}
		else if (c == backCommand)
		{
			showScreen( 0 );
		}
		else if (c == searchCommand)
		{
			searchFromPickers();
		}
		else if (c == confirmCommand)
		{
			// A correct code exits the app; a wrong one just returns to the start menu.
			if (store.verify( resultInput.getText() ))
			{
				destroyApp( false );
				notifyDestroyed();
			}
			else
			{
				// Just return back, no questions asked
				showScreen( 0 );
			}			
		}
	}

	/**
	 * Refreshes the location choices when the first picker changes.
	 */
	public void itemStateChanged( Item item )
	{
		// ChoicePicker notifies on each key press and on traversal out, so the location list
		// follows the first picker.
		if (item == pickers[0])
		{
			updateLocationChoices( pickers[0].getIndex() );
		}
	}

	/**
	 * Main navigator method
	 */
	public final void showScreen( int id )
	{	
		// Start menu
		if (id == 0) 
		{
			display.setCurrent( startCanvas );
			return;
		}
		if (id == 1) 
		{
			display.setCurrent( nameSearchCanvas );
			return;
		}
		// Search form
		if (id == 2)
		{
			display.setCurrent( mainForm );
			return;
		}
		// Stored results
		if (id == 3) 
		{
			showStoredResults();
			return;
		}

		// Ids 4, 5, 6 and 8 create a new canvas on every call.
		if (id == 4)
		{
			showStatistics();
			return;
		}

		if (id == 5)
		{
			showTextCanvas( aboutText, false );
			return;
		}

		if (id == 6)
		{
			showHelpCanvas();
			return;
		}

		// Registration form
		if (id == 7)
		{
			// The code field is emptied each time the form is shown, so an earlier attempt is not
			// kept.
			resultInput.clear();
			display.setCurrent( resultForm );
			return;
		}

		// Any id outside 0 to 8 leaves the current screen as it is.
		if (id == 8)
		{
			showTextCanvas( registrationText, true );
			return;
		}
	}
}
