package djk.dictionary;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet.  Dictionaries are read from the resources under /re (Rom->Eng)
 * and /er (Eng->Rom), one file per starting letter.
 */
public class Dictionary extends MIDlet implements CommandListener, ItemStateListener, ItemCommandListener, Runnable
{
    private Display display;        // Java display

    /**
     * Filled line by line from the label file; indices 0 to 20 are used across the UI.
     */
    private String[] labels = new String[21];    // list of UI labels

    private Form menuForm;          // main menu
    private Form searchForm;        // search
    private Ticker ticker;          // slogan in menu ticker
    private TextField searchField;  // enter search string
    private ChoiceGroup directionChoice; // translation direction choice
    private StringItem messageItem; // message (word not found)
    private List entryList;         // entry word and definitions list
    private ImageItem startItem;    // open search screen from menu

    // auto-complete 5 most likely search entries
    private StringItem[] suggestionItems = new StringItem[5];

    private Image[] icons = null;           // menu label icons
    private String[] choiceLabels = null;   // direction choice labels

    private Command exitCommand;            // exit MIDlet
    private Command aboutCommand;           // show program info
    private Command searchCommand;          // search for a word
    private Command mainMenuCommand;        // go to main menu
    private Command backToSearchCommand;    // go back to search screen
    private Command openSearchCommand;      // open search screen
    private Command suggestionCommand;      // select suggested word

    private String resourcePath = "/re/re"; // current resource path
    private InputStream dictionaryStream;   // current dictionary stream
    private boolean busy = false;           // true while in search thread
    private SplashCanvas splashCanvas = new SplashCanvas(this);      // splash screen

    /**
     * This runs on the search thread started from commandAction, and busy is already true when it
     * begins.
     */
    public void run()
    {
        String nextWord = searchField.getString();

        // get the name of the file to open
        String dictionaryFile = fileForWord(nextWord);

        // if no file name, then no word was entered
        if(dictionaryFile == null)
        {
            messageItem.setText("\n" + labels[5] + ": " + nextWord + "\n");
            menuForm.setTitle(labels[0]);
            busy = false;
            return;
        }

        // open the dictionary file
        openResource(resourcePath + dictionaryFile);

        // lookup the word
        lookupWord(nextWord);

        // reset title and flag
        searchForm.setTitle(labels[0]);
        busy = false;
    }

    /**
     * Start the MIDlet by showing the splash screen.
     */
    protected void startApp()
    {
        // must be called first to get display
        display = Display.getDisplay(this);

        display.setCurrent(splashCanvas);
        splashCanvas.repaint();
    }

    /**
     * Set up all commands.
     */
    public final void initCommands()
    {
        exitCommand       = new Command(labels[6],  Command.EXIT,    1);
        aboutCommand      = new Command(labels[7],  Command.HELP,    1);
        searchCommand     = new Command(labels[8],  Command.SCREEN,  1);
        mainMenuCommand   = new Command(labels[9],  Command.SCREEN,  2);
        backToSearchCommand = new Command(labels[10],  Command.BACK, 1);
        openSearchCommand = new Command(labels[11], Command.ITEM,    1);
        suggestionCommand = new Command(labels[12], Command.ITEM,    2);
    }

    /**
     * Set up the main menu.
     */
    public final void initMenu()
    {
        // instantiate the menu
        menuForm = new Form(labels[0]);

        ticker = new Ticker(labels[1]);

        // create the menu icons
        try
        {
            Image romEngIcon = Image.createImage("/icons/re.png");
            Image engRomIcon = Image.createImage("/icons/er.png");
            Image startImage = Image.createImage("/icons/start.png");
            icons = new Image[]{romEngIcon, engRomIcon};

            startItem = new ImageItem(null, startImage, Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null);
            // Selecting the start image fires openSearchCommand through commandAction(Command,
            // Item).
            startItem.setDefaultCommand(openSearchCommand);
            startItem.setItemCommandListener(this);
        }
        catch(java.io.IOException err)
        {
            System.out.println(err.getMessage());
        }

        // instantiate the direction choice
        choiceLabels = new String[]{labels[13], labels[14]};
        // If the icon images failed to load, icons is still null and the choices appear without
        // images.
        directionChoice = new ChoiceGroup(labels[9], ChoiceGroup.EXCLUSIVE, choiceLabels, icons);
        // Index 0 corresponds to the "/re/re" path in itemStateChanged.
        directionChoice.setSelectedIndex(1, true);  // default is ENG->ROM, the path loadLanguage sets

        // set up the menu form
        menuForm.setTicker(ticker);
        menuForm.append(directionChoice);
        menuForm.append(startItem);
        menuForm.addCommand(backToSearchCommand);
        menuForm.addCommand(exitCommand);
        menuForm.setCommandListener(this);
        menuForm.setItemStateListener(this);
    }

    /**
     * Set up the search screen.
     */
    public final void initSearch()
    {
        // instantiate the search form
        searchForm = new Form(labels[0]);

        // instantiate the search field and set it's size
        searchField = new TextField(labels[15], "", 25, TextField.ANY);
        searchField.setPreferredSize(menuForm.getWidth() - 10, 35);

        // instantiate the message field
        messageItem = new StringItem("", "");
        messageItem.setLayout(Item.LAYOUT_CENTER);

        // set up the 5 suggestion items
        for(int i = 0; i < 5; i++)
        {
            // Button appearance lets each suggestion be selected. Its default command passes the
            // item itself to useSuggestion.
            suggestionItems[i] = new StringItem("", "", StringItem.BUTTON);
            suggestionItems[i].setDefaultCommand(suggestionCommand);
            suggestionItems[i].setItemCommandListener(this);
        }

        // now set up the form itself
        searchForm.setTicker(ticker);
        searchForm.append(searchField);
        searchForm.append(messageItem);
        for(int i = 0; i < 5; i++)
        {
            searchForm.append(suggestionItems[i]);
        }
        searchForm.addCommand(searchCommand);
        searchForm.addCommand(mainMenuCommand);
        searchForm.addCommand(aboutCommand);
        searchForm.addCommand(exitCommand);
        searchForm.setCommandListener(this);
        searchForm.setItemStateListener(this);
    }

    /**
     * Set up the entry list.
     */
    public final void initList()
    {
        entryList = new List(labels[17], List.IMPLICIT);
        entryList.addCommand(backToSearchCommand);
        entryList.addCommand(exitCommand);
        entryList.setCommandListener(this);
    }

    /**
     * Pause the MIDlet.
     */
    protected void pauseApp()
    {
    }

    /**
     * Terminate the MIDlet.
     */
    protected void destroyApp(boolean unconditional)
    {
    }

    /**
     * This method prepares the dictionary for use: it loads the labels
     * in the selected language, builds the interface and shows the search form.
     */
    public final void loadLanguage(boolean isEnglish)
    {
        // load all labels in the currently selected language
        if(isEnglish == false)
        {
            loadRomLabels();
        }
        else
        {
            loadEngLabels();
        }
        
        // rebuild interface with the new labels
        initCommands();
        initMenu();
        initSearch();
        initList();

        resourcePath = "/er/er";

        // set the search label
        searchField.setLabel(labels[16]);

        // switch to search form
        display.setCurrent(searchForm);
        display.setCurrentItem(searchField);
    }

    /**
     * This is the command listener.
     * @param c the command that was pressed
     * @param d the screen where the command was pressed
     */
    public void commandAction(Command c, Displayable d)
    {
        // handle exit command
        if(c == exitCommand)
        {
            destroyApp(false);
            notifyDestroyed();
            return;
        }

        // handle about dialog
        if(c == aboutCommand)
        {
            Alert a = new Alert(labels[7]);
            a.setType(AlertType.INFO);
            // The timeout is in milliseconds, so the about box shows for five seconds.
            a.setTimeout(5000);
            a.setString(labels[2] + "\n" + labels[3]);
            display.setCurrent(a);
            return;
        }

        // handle search button
        if(c == searchCommand)
        {
            // avoid rapid double clicking
            if(busy == true)
            {
                return;
            }
            busy = true;

            // start the search thread
            new Thread(this).start();

            return;
        }

        // handle main menu button
        if(c == mainMenuCommand)
        {
            clearSearch();

            display.setCurrent(menuForm);
            display.setCurrentItem(directionChoice);
        }

        // handle back to search button
        if(c == backToSearchCommand)
        {
            clearSearch();

            display.setCurrent(searchForm);
            display.setCurrentItem(searchField);
        }
    }

    /**
     * This handles item commands.
     * @param c the command that was pressed
     * @param item the item the command belongs to
     */
    public void commandAction(Command c, Item item)
    {
        // handle auto-complete suggestion selection
        if(c == suggestionCommand)
        {
            useSuggestion((StringItem)item);
        }
        else if(c == openSearchCommand)
        {
            display.setCurrent(searchForm);
        }

        // after this point, presumably either we have entered the
        // searchForm or the searchForm has reloaded, therefore
        // we must reset the focus to the searchField

        display.setCurrentItem(searchField);
    }

    /**
     * This method is called whenever an item that allows it has changed it's state.
     * The method checks to see what item changed it's state and acts accordingly.
     * @param item the item that changed it's state.
     */
    public void itemStateChanged(Item item)
    {
        // avoid auto-complete suggestion updates during searches
        if(busy)
        {
            return;
        }

        // handle direction choice changed
        if(item == directionChoice)
        {
            if(directionChoice.getSelectedIndex() == 0)
            {
                resourcePath = "/re/re";
                searchField.setLabel(labels[15]);
            }
            else
            {
                resourcePath = "/er/er";
                searchField.setLabel(labels[16]);
            }

            return;
        }

        // auto-complete suggestion updates
        if(item == searchField)
        {
            // blank out the messageItem
            messageItem.setText("");

            // update the suggestions
            updateSuggestions();
        }
    }

    /**
     * Loads all the labels needed for the selected language.
     */
    public final void loadRomLabels()
    {
        openResource("/menu/rom.lng");

        int stringIndex = 0;
        String nextString;
        // labels holds 21 entries, indices 0 to 20, so a label file must have at most 21 lines.
        // Each line's position fixes which label it becomes.
        while((nextString = readLine()) != null)
        {
            labels[stringIndex++] = nextString;
        }
    }

    /**
     * Loads all the labels needed for the selected language.
     */
    public final void loadEngLabels()
    {
        openResource("/menu/eng.lng");

        int stringIndex = 0;
        String nextString;
        while((nextString = readLine()) != null)
        {
            labels[stringIndex++] = nextString;
        }
    }

    /**
     * Determines the name of the file that corresponds to
     * the first character of the search string.
     * @param theWord the word entered in the search fields
     * @return the file name of the word
     */
    public static String fileForWord(String theWord)
    {
        String fileName = null;

        // theWord must not be null, and an empty word has no file.
        if(theWord.equals(""))
        {
            return null;
        }

        // the search string must start with a character
        if(Character.isDigit(theWord.charAt(0)))
        {
            return null;
        }

        // find word's first character
        char wordFirstChar = theWord.toLowerCase().charAt(0);

        // find and return corresponding file name for search string
        for(int i = 0; i < 26; i++)
        {
            // Only a first letter 'a' to 'z' (after lowercasing) maps to a file; any other first
            // character returns null.
            char compareChar = (char)('a' + i);
            if(wordFirstChar == compareChar)
            {
                // The file name is the letter followed by ".dll", for example "m.dll".
                fileName = compareChar + ".dll";
            }
        }

        return fileName;
    }

    /**
     * Opens the dictionary file for reading.
     * @param resourceURL the file to open for reading
     */
    public final void openResource(String resourceURL)
    {
        // close the previous stream before the new one takes its place
        try
        {
            if(dictionaryStream != null)
            {
                dictionaryStream.close();
            }
        }
        catch(IOException err)
        {
            System.out.println(err.getMessage());
        }

        // setup input stream
        dictionaryStream = this.getClass().getResourceAsStream(resourceURL);
    }

    /**
     * Looks for supplied word in the current dictionary file.
     * @param searchWord the word you want to look up
     */
    protected final void lookupWord(String searchWord)
    {
        int feedbackLoopCounter = 0;
        String feedbackString = "";

        String wordEntry;
        String wordPortion;
        String definitionPortion = "";

        // find the word and it's definition
        while(true)
        {
            if(++feedbackLoopCounter == 100)
            {
                feedbackLoopCounter = 0;
                feedbackString = feedbackString + ".";

                if(feedbackString.length() == 4)
                {
                    feedbackString = "";
                }
            }

            // show feedback on search title
            searchForm.setTitle(labels[18] + feedbackString);

            // get next word of file
            wordEntry = readLine();

            // return if at end of file
            if(wordEntry == null)
            {
                break;
            }

            // divide word entry from the corresponding definition
            int splitPos = wordEntry.indexOf('=');
            // Every dictionary line is expected to hold a "word=definitions" pair, and the key is
            // compared with the search text in lower case.
            wordPortion = wordEntry.substring(0, splitPos);

            // check for match between current word and searchWord
            if(wordPortion.equals(searchWord.toLowerCase()))
            {
                // set up definition string
                definitionPortion = wordEntry.substring(splitPos + 1);

                // display the word and definition(s)
                showEntries(wordPortion, definitionPortion);

                break;
            }
        }

        // word was not found in current dictionary file
        if(definitionPortion.equals(""))
        {
            messageItem.setText("\n" + labels[4] + ": " + searchWord + "\n");
        }
    }

    /**
     * Reads the next line of the dictionary file.
     * @return the next line of the dictionary file
     */
    protected final String readLine()
    {
        // create new empty string
        String returnBuffer = "";

        try
        {
            int character = 0;
            // Each byte becomes one char, so resources are read as single-byte text.
            while((character = dictionaryStream.read()) != -1)
            {
                // add a single character to the string buffer
                // if a linefeed is encountered, return the string
                // and reset the string buffer immediately

                char charCode = (char)character;

                // A line is returned only when its LF follows a CR, so dictionary and label files
                // are expected to end every line, including the last, with CR LF; text after the
                // final CR LF is never returned.
                if(charCode == '\n')
                {
                    // need to return a trimmed string,
                    // without the final \r character
                    if(returnBuffer.charAt(returnBuffer.length() - 1) == '\r')
                    {
                       return returnBuffer.substring(0, returnBuffer.length() - 1);
                    }
                }
                else
                {
                   // if not a linefeed, then add it to the buffer
                   returnBuffer = returnBuffer + charCode;
                }
            }
        }
        catch(java.io.IOException err)
        {
            System.out.println(err.getMessage());
        }

        // Reached only at end of stream or on a read error, and this is how callers detect end of
        // file.
        return null;
    }

    /**
     * Takes a word and it's (set of) definitions, and adds them
     * to a list.  Each individual definition (however many there are)
     * are individual entries in the list - that is, the whole definition
     * set is broken up into it's individual entries.
     * @param word the word you searched for
     * @param definitions a set of one or more definitions for this word
     */
    public final void showEntries(String word, String definitions)
    {
        // clear the list in case there are existing entries
        entryList.deleteAll();

        // add the word - definition
        entryList.append(labels[19], null);
        // Entries are indented three spaces under the heading labels.
        entryList.append("   " + word, null);
        entryList.append(labels[20], null);

        // break up the definitions
        int definitionsEntryCounter = 0;
        String definitionEntry;
        int splitPos;

        // get entries, seperated by a comma
        while(true)
        {
            // find next split
            splitPos = definitions.indexOf(',', definitionsEntryCounter);

            // return if at end of string
            if(splitPos == -1)
            {
                break;
            }

            // build next individual definition and add to list
            definitionEntry = definitions.substring(definitionsEntryCounter, splitPos);
            entryList.append("   " + definitionEntry, null);

            // increment entry counter
            definitionsEntryCounter = splitPos + 1;
        }

        // add the last item on the line - note this is needed since the
        // "split at comma" approach doesn't work for the last item, since
        // the last entry will not finish with a comma
        entryList.append("   " + definitions.substring(definitionsEntryCounter), null);

        display.setCurrent(entryList);
    }

    /**
     * This method is called whenever the search field contents is
     * changed.  It updates the 5 auto-complete suggestions.
     */
    public final void updateSuggestions()
    {
        String nextWord = searchField.getString();
        String dictionaryFile = fileForWord(nextWord);

        // if no file name, then blank out display
        if(dictionaryFile == null)
        {
            // Clearing the suggestions here keeps stale ones from showing for empty or non-letter
            // input.
            for(int i = 0; i < 5; i++)
            {
                suggestionItems[i].setText("");
            }
            return;
        }

        // open the dictionary file
        openResource(resourcePath + dictionaryFile);

        // blank out display
        for(int i = 0; i < 5; i++)
        {
            suggestionItems[i].setText("");
        }

        String wordEntry;

        // skip lines that sort before the search string
        String firstLine;
        while((firstLine = readLine()) != null)
        {
            // This relies on the dictionary file being sorted. For "ca", lines are skipped until
            // the first whole line that sorts at or after "ca", and the comparison uses the text
            // lowercased, as the look-up does.
            if(firstLine.compareTo(nextWord.toLowerCase()) >= 0)
            {
                break;
            }
        }

        // The five suggestions are that first line's key and the next four keys, whether or not
        // they begin with the typed text.
        if(firstLine != null)
        {
            int splitPos = firstLine.indexOf('=');
            wordEntry = firstLine.substring(0, splitPos);

            suggestionItems[0].setText(wordEntry);

            String nextLine;
            for(int i = 1; i < 5; i++)
            {
                if((nextLine = readLine()) != null)
                {
                    int splitPos2 = nextLine.indexOf('=');
                    wordEntry = nextLine.substring(0, splitPos2);

                    suggestionItems[i].setText(wordEntry);
                }
                else
                {
                    break;
                }
            }
        }
    }

    /**
     * This method is called when an auto-complete suggestion is
     * selected from the list.
     * @param selectedItem the selected suggestion
     */
    public final void useSuggestion(StringItem selectedItem)
    {
        String item = selectedItem.getText();
        // Setting the string programmatically does not call itemStateChanged, so the suggestions
        // stay as they were until the user edits the field.
        searchField.setString(item);
    }

    /**
     * Clears the word enter field of the search form
     */
    public final void clearSearch()
    {
        // Used before leaving the results or the search screen, so the next visit starts empty.
        searchField.setString("");      // clear the search field
        messageItem.setText("");        // clear the message field

        for(int i = 0; i < 5; i++)      // clear the suggestions
        {
            suggestionItems[i].setText("");
        }
    }
}
