/*
 * Builds a text-processing application for a mobile phone (a MIDP MIDlet) and routes each user
 * command through two listener methods. The constructor opens and loads the store, sets the
 * localizer's language from stored setting 3, creates the canvases, and loads the shared OK icon.
 * It then builds commands and forms in that order, because every form takes those commands and
 * icon. commandAction picks the next screen from the command and the current displayable; the
 * apply commands write a setting to the store and then make the processor pick it up. Search and
 * save put up the preview screen and start a worker thread whose run() reads fields set just
 * before the thread starts.
 */
package djk.microtext;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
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
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as the listener for every list and form it builds, and as the Runnable that does the slow
 * processing off the event thread.
 */
public class MidletMicrotext extends MIDlet implements CommandListener, ItemCommandListener, Runnable {
  /**
   * Settings are read and written by index: 0 zoom, 1 rotation, 2 scroll speed, 3 language. Saved
   * entries are listed by name on the save form.
   */
  private MicrotextStore store = new MicrotextStore("MicrotextStore"); 
  private Localizer localizer; 
  private Processor processor; 
  private PreviewScreen previewScreen; 
  /**
   * Assigned only in startApp, so every show method relies on startApp having run first.
   */
  private Display display; 
  private List mainMenu; 
  private List setupMenu; 
  private Form encodeForm; 
  private Form searchForm;
  private Form saveForm;
  private Form textForm;
  private Form aboutForm; 
  private Form zoomForm; 
  private Form rotateForm;
  private Form scrollForm;
  private Form languageForm; 
  private TextField encodeInput;
  private TextField searchInput;
  private TextField textInput; 
  private ChoiceGroup searchModeGroup; 
  private ChoiceGroup searchTypeGroup;
  private ChoiceGroup saveListGroup;
  private ChoiceGroup zoomGroup; 
  private ChoiceGroup rotateGroup; 
  private ChoiceGroup scrollGroup; 
  private ChoiceGroup languageGroup; 
  private TextScreen textScreen;
  private HistoryScreen historyScreen; 
  private Command exitCommand; 
  private Command selectCommand; 
  private Command setupSelectCommand;
  private Command backCommand;
  private Command cancelCommand;
  private Command textCommand; 
  private Command encodeCommand; 
  private Command applyZoomCommand; 
  private Command applyRotateCommand;
  private Command applyScrollCommand; 
  private Command applyLanguageCommand;
  private Command searchCommand;
  private Command saveCommand;
  private Command loadCommand;
  private Command deleteCommand;
  private String[] zoomLabels; 
  private String[] scrollLabels; 
  private String[] searchModeLabels; 
  private String[] searchTypeLabels; 
  private String[] rotateLabels; 
  private String[] saveListItems; 
  private String[] languageLabels;
  private Image[] zoomIcons; 
  private Image[] scrollIcons; 
  private Image[] searchIcons;
  private Image[] rotateIcons; 
  private Image[] saveIcons; 
  private Image[] languageIcons;
  private Image zoomIcon;
  private Image scrollIcon;
  private Image searchIcon;
  private Image rotateIcon;
  private Image saveIcon;
  private Image languageIcon;
  private String[] mainMenuLabels; 
  private String[] setupMenuLabels;
  private Image[] mainMenuIcons; 
  private Image[] setupMenuIcons; 
  private Image mainIcon;
  private Image setupIcon;
  private ImageItem textItem;
  private String aboutText; 
  /**
   * These five fields are written by commandAction just before a worker thread starts and are read
   * by run() on that thread. Because they are assigned before Thread.start, the worker sees the
   * values set for its own request.
   */
  private String inputText;
  private boolean matchCase; 
  private boolean wholeWords; 
  private boolean batchMode; 
  /**
   * In non-batch mode this is the search-type choice (0 search, 1 find, 2 replace). In batch mode
   * it is the index of the selected save entry, passed to runBatch.
   */
  private int operationIndex; 
  private Image okIcon;
  private ImageItem encodeItem;
  
  /**
   * Opening and loading the store must come first, since the localizer and the zoom, rotate,
   * scroll and language groups all read their starting values from the stored settings.
   */
  public MidletMicrotext() { 
    store.open(); // Init, load, and sync the store object. 
    store.load(); 
    localizer = new Localizer();
    if(localizer.setLanguage(store.getSetting(3))) // Init with the chosen language, contingent upon validity. 
      localizer.applyLanguage(); // Valid, so do a recursive substitution on internal strings. 
    else { // Chosen language isn't valid, destroy instance and exit. 
      destroyApp(false);
      notifyDestroyed(); 
    }
    // Both canvases and the history screen receive this MIDlet and the same localizer instance
    // that the forms use.
    previewScreen = new PreviewScreen(this, localizer); // Create the canvas components. 
    processor = new Processor(this, store, localizer); 
    historyScreen = new HistoryScreen(this, store, localizer); 
    // okIcon must be loaded before initForms, since the encode and text ImageItems take it at
    // construction.
    try {
      // If the image can't be loaded, okIcon stays null and both ImageItems are built with no
      // picture.
      okIcon = Image.createImage("/icons/ok.png");
    } 
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage()); 
    }
    initCommands(); // Init commands. 
    initForms(); // Init forms. 
  }
  
  /**
   * Executes on the thread started for a search or save request. A non-batch operationIndex
   * outside 0..2 runs no operation, but it still clears preview mode.
   */
  public void run() {
    if(!batchMode) {
      if(operationIndex == 0)
          processor.search(inputText, matchCase, wholeWords); // Search for the input text. 
      else if(operationIndex == 1)
          processor.find(inputText, matchCase, wholeWords);
      else if(operationIndex == 2)
          processor.replace(inputText, matchCase, wholeWords);
    }
    else // Batch-mode.
      processor.runBatch(operationIndex); // Process associated operation. 
    // Runs after processing in every case, taking the preview screen out of the mode that
    // showPreview(true, ...) put it in.
    previewScreen.setPreviewMode(false); // Exit preview mode. 
  } 
  
  /**
   * Each label is looked up through the localizer at call time. Calling this again after a
   * language change gives new-language commands, but screens keep their old commands until
   * initForms rebuilds them.
   */
  private void initCommands() { 
    exitCommand = new Command(localizer.getString(17), Command.EXIT, 1);
    selectCommand = new Command(localizer.getString(18), Command.OK, 1);
    // Has the same label as selectCommand but is a separate object, so commandAction can tell the
    // two apart by identity.
    setupSelectCommand = new Command(localizer.getString(18), Command.SCREEN, 1);
    // Back and cancel get larger priority numbers (5 and 6) than the primary actions (1), so the
    // device places them after those actions.
    backCommand = new Command(localizer.getString(15), Command.SCREEN, 5); 
    cancelCommand= new Command(localizer.getString(16), Command.SCREEN, 6); 
    textCommand = new Command(localizer.getString(39), Command.SCREEN, 1); 
    applyLanguageCommand = new Command(localizer.getString(70), Command.SCREEN, 1); 
    applyZoomCommand = new Command(localizer.getString(41), Command.SCREEN, 1); 
    applyScrollCommand = new Command(localizer.getString(58), Command.SCREEN, 1);
    searchCommand = new Command(localizer.getString(22), Command.SCREEN, 1);
    applyRotateCommand = new Command(localizer.getString(48), Command.SCREEN, 1);
    saveCommand = new Command(localizer.getString(33), Command.SCREEN, 1);
    loadCommand = new Command(localizer.getString(34), Command.SCREEN, 2);
    deleteCommand = new Command(localizer.getString(35), Command.SCREEN, 3);
    encodeCommand = new Command(localizer.getString(84), Command.SCREEN, 1); 
  }
  
  /**
   * Needs initCommands to have run already, because every builder attaches the command fields. The
   * save form is not built here; showSaveForm rebuilds it each time it is shown.
   */
  private void initForms() { 
    initMainMenu();
    initSetupMenu(); 
    initEncodeForm();
    initSearchForm();
    initTextForm();  
    initAboutForm();
    initZoomForm();
    initRotateForm(); 
    initScrollForm();
    initLanguageForm();
  }
  
  /**
   * The label order must match selectMainMenuItem: 0 processor, 1 setup menu, 2 encode, 3 search,
   * 4 save, 5 text, 6 about.
   */
  private void initMainMenu() { 
    try {
      mainIcon = Image.createImage("/icons/main.png"); 
      mainMenuIcons = new Image[]{mainIcon, mainIcon, mainIcon, mainIcon, 
        mainIcon, mainIcon, mainIcon}; 
      mainMenuLabels = new String[]{localizer.getString(4), localizer.getString(5), localizer.getString(81), localizer.getString(6), localizer.getString(7), localizer.getString(8), localizer.getString(9)}; 
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // In an IMPLICIT list, choosing an element fires the list's select command, so picking an
    // entry reaches commandAction as selectCommand with mainMenu as the displayable.
    mainMenu = new List(localizer.getString(72), List.IMPLICIT, mainMenuLabels, mainMenuIcons); 
    mainMenu.addCommand(exitCommand);
    mainMenu.addCommand(selectCommand);
    mainMenu.setSelectCommand(selectCommand);
    mainMenu.setCommandListener(this);
  }
  
  /**
   * The five labels map to selectSetupMenuItem: 0 zoom, 1 rotate, 2 history, 3 scroll, 4 language.
   */
  private void initSetupMenu() { 
    try {
      setupIcon = Image.createImage("/icons/setup.png");
      setupMenuIcons = new Image[]{setupIcon, setupIcon, setupIcon, setupIcon, 
        setupIcon}; 
      setupMenuLabels = new String[]{localizer.getString(10), localizer.getString(11), localizer.getString(12), localizer.getString(13), localizer.getString(14)}; 
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    setupMenu = new List(localizer.getString(73), List.IMPLICIT, setupMenuLabels, setupMenuIcons); 
    setupMenu.addCommand(exitCommand);
    setupMenu.addCommand(setupSelectCommand); 
    setupMenu.addCommand(backCommand); 
    setupMenu.setSelectCommand(setupSelectCommand);
    setupMenu.setCommandListener(this);
  }
  
  private void initEncodeForm() { 
    // Input is capped at 25 characters.
    encodeInput = new TextField(localizer.getString(83), "", 25, TextField.ANY); 
    encodeItem = new ImageItem(null, okIcon, Item.LAYOUT_CENTER | 
        Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null); 
    encodeForm = new Form(localizer.getString(82));
    encodeForm.append(encodeInput); 
    encodeForm.append(encodeItem);
    encodeForm.addCommand(exitCommand);
    encodeForm.addCommand(backCommand);
    encodeForm.addCommand(cancelCommand);
    encodeForm.addCommand(encodeCommand); // The emulator can't focus an ImageItem.
    encodeForm.setCommandListener(this);
    // The same encodeCommand is both a form command and the item's default command, so both paths
    // end in commandAction(Command, Item).
    encodeItem.setDefaultCommand(encodeCommand);
    encodeItem.setItemCommandListener(this);
  }
  
  /**
   * The mode labels and the search icon are set up before the groups that take them are created.
   */
  private void initSearchForm() {
    try {
      searchModeLabels = new String[]{localizer.getString(24), localizer.getString(25)};
      searchTypeLabels = new String[]{localizer.getString(27), localizer.getString(28), localizer.getString(29)};
      searchIcon = Image.createImage("/icons/find.png"); 
      searchIcons = new Image[]{searchIcon, searchIcon, searchIcon}; 
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // MULTIPLE lets both mode flags be set independently; they become matchCase and
    // wholeWords.
    searchModeGroup = new ChoiceGroup(localizer.getString(23), Choice.MULTIPLE, searchModeLabels, null);
    searchModeGroup.setSelectedIndex(0, true); // First mode is selected by default.  
    searchModeGroup.setFitPolicy(Choice.TEXT_WRAP_ON); 
    // EXCLUSIVE keeps exactly one type chosen, and its index 0..2 becomes operationIndex for
    // run().
    searchTypeGroup = new ChoiceGroup(localizer.getString(26), Choice.EXCLUSIVE, searchTypeLabels, searchIcons);
    searchTypeGroup.setFitPolicy(Choice.TEXT_WRAP_ON); 
    searchInput = new TextField(localizer.getString(30), "", 20, TextField.ANY);
    searchForm = new Form(localizer.getString(21));
    searchForm.append(searchModeGroup);
    searchForm.append(searchTypeGroup);
    searchForm.append(searchInput);
    searchForm.addCommand(exitCommand);
    searchForm.addCommand(searchCommand);
    searchForm.addCommand(backCommand); 
    searchForm.addCommand(cancelCommand); 
    searchForm.setCommandListener(this);
  }
  
  /**
   * Rebuilt on every showSaveForm call from the store's current entry names, so saves, loads and
   * deletes are reflected. The previous form and group are replaced, not updated.
   */
  private void initSaveForm(String[] items) {
    try {
      saveListItems = items; 
      saveIcon = Image.createImage("/icons/save.png");  
      saveIcons = new Image[items.length]; 
      for(int i = 0; i < items.length; i++) 
        saveIcons[i] = saveIcon; 
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // Position i in the group is the store entry index used by loadEntry and deleteEntry, and the
    // save operation index passed to runBatch.
    saveListGroup = new ChoiceGroup(localizer.getString(32), Choice.EXCLUSIVE, saveListItems, saveIcons); 
    saveListGroup.setFitPolicy(Choice.TEXT_WRAP_ON); 
    saveForm = new Form(localizer.getString(31)); 
    saveForm.append(saveListGroup);
    // The save, load and delete handlers check for this empty case and return without doing
    // anything.
    if(items.length == 0) // Show a placeholder message if we have a blank list. 
      saveForm.append(localizer.getString(77));
    saveForm.addCommand(exitCommand); 
    saveForm.addCommand(saveCommand); 
    saveForm.addCommand(loadCommand);
    saveForm.addCommand(deleteCommand);
    saveForm.addCommand(backCommand);
    saveForm.addCommand(cancelCommand); 
    saveForm.setCommandListener(this); 
  }
  
  private void initTextForm() { 
    // Input is capped at 100 characters.
    textInput = new TextField(localizer.getString(38), "", 100, TextField.ANY); 
    textItem = new ImageItem(null, okIcon, Item.LAYOUT_CENTER | 
        Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER, null); 
    textForm = new Form(localizer.getString(37));
    textForm.append(textInput); 
    textForm.append(textItem); 
    textForm.addCommand(exitCommand);
    textForm.addCommand(backCommand);
    textForm.addCommand(cancelCommand); 
    textForm.addCommand(textCommand); // The emulator can't focus an ImageItem.
    textForm.setCommandListener(this);
    // As with the encode form, the form command and the item's default command are the same
    // object.
    textItem.setDefaultCommand(textCommand);
    textItem.setItemCommandListener(this);
  }

  private void initAboutForm() { 
    aboutText = localizer.getString(85); 
    aboutForm = new Form(localizer.getString(71));
    aboutForm.append(aboutText); 
    aboutForm.addCommand(exitCommand); 
    aboutForm.addCommand(backCommand); 
    aboutForm.addCommand(cancelCommand); 
    aboutForm.setCommandListener(this); 
  }
  
  private void initZoomForm() { 
    try { 
      zoomIcon = Image.createImage("/icons/zoom.png");
      zoomIcons = new Image[]{zoomIcon, zoomIcon, zoomIcon, zoomIcon, zoomIcon}; 
      zoomLabels = new String[]{localizer.getString(42), localizer.getString(43), localizer.getString(44), localizer.getString(45), localizer.getString(46)};
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // Five zoom levels, so stored setting 0 must be 0..4; setSelectedIndex throws
    // IndexOutOfBoundsException for any other value.
    zoomGroup = new ChoiceGroup(localizer.getString(40), Choice.EXCLUSIVE, zoomLabels, zoomIcons); 
    zoomGroup.setSelectedIndex(store.getSetting(0), true); 
    zoomForm = new Form(localizer.getString(41)); 
    zoomForm.append(zoomGroup); 
    zoomForm.addCommand(exitCommand); 
    zoomForm.addCommand(applyZoomCommand); 
    zoomForm.addCommand(backCommand); 
    zoomForm.addCommand(cancelCommand); 
    zoomForm.setCommandListener(this);
  }
  
  private void initRotateForm() { 
    try { 
      rotateIcon = Image.createImage("/icons/rotate.png");
      rotateIcons = new Image[]{rotateIcon, rotateIcon, rotateIcon, rotateIcon}; 
      rotateLabels = new String[]{localizer.getString(49), localizer.getString(50), localizer.getString(51), localizer.getString(52)}; 
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // Four rotation modes, so stored setting 1 must be 0..3.
    rotateGroup = new ChoiceGroup(localizer.getString(47), Choice.EXCLUSIVE, rotateLabels, rotateIcons); 
    rotateGroup.setSelectedIndex(store.getSetting(1), true); 
    rotateForm = new Form(localizer.getString(48)); 
    rotateForm.append(rotateGroup); 
    rotateForm.addCommand(exitCommand); 
    rotateForm.addCommand(applyRotateCommand); 
    rotateForm.addCommand(backCommand); 
    rotateForm.addCommand(cancelCommand); 
    rotateForm.setCommandListener(this);
  }
  
  private void initScrollForm() { 
    try { 
      scrollIcon = Image.createImage("/icons/scroll.png");
      scrollIcons = new Image[]{scrollIcon, scrollIcon, scrollIcon, scrollIcon,
        scrollIcon, scrollIcon}; 
      scrollLabels = new String[]{localizer.getString(59), localizer.getString(60), localizer.getString(61), localizer.getString(62), localizer.getString(63), localizer.getString(64)};
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // Six scroll speeds, so stored setting 2 must be 0..5.
    scrollGroup = new ChoiceGroup(localizer.getString(57), Choice.EXCLUSIVE, scrollLabels, scrollIcons); 
    scrollGroup.setSelectedIndex(store.getSetting(2), true); 
    scrollForm = new Form(localizer.getString(58)); 
    scrollForm.append(scrollGroup); 
    scrollForm.addCommand(exitCommand); 
    scrollForm.addCommand(applyScrollCommand); 
    scrollForm.addCommand(backCommand); 
    scrollForm.addCommand(cancelCommand); 
    scrollForm.setCommandListener(this);
  }
  
  private void initLanguageForm() { 
    try { 
      languageIcon = Image.createImage("/icons/lng.png");
      languageIcons = new Image[]{languageIcon, languageIcon, languageIcon};
      languageLabels = new String[]{localizer.getString(67), localizer.getString(68), localizer.getString(69)};
    }
    catch(IOException ioe) {
      System.out.println("Exception: ioe (no img)"); 
      System.out.println(ioe.getMessage());
    }
    // Three languages, so stored setting 3 must be 0..2. The same index is what the constructor
    // passes to setLanguage.
    languageGroup = new ChoiceGroup(localizer.getString(66), Choice.EXCLUSIVE, languageLabels, languageIcons); 
    languageGroup.setSelectedIndex(store.getSetting(3), true); 
    languageForm = new Form(localizer.getString(65)); 
    languageForm.append(languageGroup); 
    languageForm.addCommand(exitCommand); 
    languageForm.addCommand(applyLanguageCommand); 
    languageForm.addCommand(backCommand); 
    languageForm.addCommand(cancelCommand); 
    languageForm.setCommandListener(this); 
  }
  
  public final void showMainMenu() {
    display.setCurrent(mainMenu); 
  }
  
  public final void showSetupMenu() {
    display.setCurrent(setupMenu); 
  }
  
  /**
   * Any index outside 0..6 leaves the current screen unchanged.
   */
  public final void selectMainMenuItem(int index) {
   if(index == 0)
     showProcessor(false); 
   else if(index == 1) 
    showSetupMenu(); 
   else if(index == 2)
     showEncodeForm(); 
   else if(index == 3) 
    showSearchForm(); 
   else if(index == 4)
     showSaveForm(); 
   else if(index == 5) 
    showTextForm(); 
   else if(index == 6)
     showAboutForm(); 
  } 
  
  /**
   * Any index outside 0..4 leaves the current screen unchanged.
   */
  public final void selectSetupMenuItem(int index) {
    if(index == 0) 
      showZoomForm(); 
    else if(index == 1)
      showRotateForm(); 
    else if(index == 2)
      showHistoryScreen(); 
    else if(index == 3) 
      showScrollForm(); 
    else if(index == 4) 
      showLanguageForm(); 
  }
  
  /**
   * Only ever sets the regenerate flag to true; clearing it is left to the processor. The repaint
   * after setCurrent makes the canvas redraw with any settings just applied.
   */
  public final void showProcessor(boolean regenerate) { 
    if(regenerate)
      processor.setRegenerate(true); // Submit true to regenerate the cache of words. 
    display.setCurrent(processor); 
    processor.repaint();
  }
  
  public final void showZoomForm() { 
    display.setCurrent(zoomForm); 
  }
  
  public final void showRotateForm() { 
    display.setCurrent(rotateForm); 
  }
  
  public final void showScrollForm() { 
    display.setCurrent(scrollForm); 
  }

  /**
   * The form is rebuilt before being shown, so saveListGroup always refers to the group now on
   * screen.
   */
  public final void showSaveForm() { 
    initSaveForm(store.getEntryNames()); 
    display.setCurrent(saveForm); 
  }

  public final void showSearchForm() {
    display.setCurrent(searchForm);  
  }
  
  public final void showHistoryScreen() {
    display.setCurrent(historyScreen); 
    historyScreen.repaint();
  }
  
  public final void showTextForm() {
    display.setCurrent(textForm); 
  }
  
  public final void showEncodeForm() {
    display.setCurrent(encodeForm);
  }
  public final void showLanguageForm() { 
    display.setCurrent(languageForm); 
  }
  
  public final void showAboutForm() {
    display.setCurrent(aboutForm); 
  }
  
  /**
   * A new TextScreen is created for every message rather than reusing the old one.
   */
  public final void showMessage(String message) { 
    textScreen = new TextScreen(this, localizer, message);
    display.setCurrent(textScreen); 
  }

  /**
   * The exit command is checked first, so it ends the application from any screen. The main and
   * setup menus are then handled by the displayable that sent the command. Every other screen is
   * dispatched by command identity alone.
   */
  public void commandAction(Command comm, Displayable dis) {
    if(comm == exitCommand) { // Exit from main-screen.  
      destroyApp(false);
      notifyDestroyed(); 
    } 
    else if(dis.equals(mainMenu)) { 
      // Any non-exit command from the main menu is treated as selecting the highlighted entry.
      selectMainMenuItem(mainMenu.getSelectedIndex()); // Show selected item in main-menu.  
    } else if(dis.equals(setupMenu)) { 
      if(comm == backCommand) { // Return to main-menu.
        showMainMenu();
      } else { // Show selected item in setup-menu.
        selectSetupMenuItem(setupMenu.getSelectedIndex()); 
      }
    } else {
      if(comm == selectCommand) 
        selectMainMenuItem(mainMenu.getSelectedIndex()); 
      if(comm == setupSelectCommand) 
        selectSetupMenuItem(setupMenu.getSelectedIndex()); 
      else if(comm == backCommand)
        showMainMenu(); // Return to main-menu. 
      else if(comm == cancelCommand)
        showSetupMenu(); // Return to setup-menu. 
      else if(comm == applyZoomCommand) { // Apply zoom-level. 
            // The choice index is stored as the setting value as-is. For example, picking the
            // third zoom label stores 2 in setting 0, and applySetting(0) then makes the processor
            // read it.
            int zoomLevel = zoomGroup.getSelectedIndex();
            store.setSetting(0, zoomLevel); // Sync store.
            processor.applySetting(0); // Sync instance with value. 
	    showProcessor(false); // Return to the main processing-screen. 
      } else if(comm == applyRotateCommand) { // Apply rotation-mode.
            int rotateMode = rotateGroup.getSelectedIndex(); 
            store.setSetting(1, rotateMode);
            processor.applySetting(1); 
	    showProcessor(false);
      } else if(comm == applyScrollCommand) { // Apply scroll-speed. 
            int scrollSpeed = scrollGroup.getSelectedIndex(); 
            store.setSetting(2, scrollSpeed); 
            processor.applySetting(2); 
	    showProcessor(false);
      } else if(comm == applyLanguageCommand) { // Apply language
              // A language change must rebuild every command and form, because each label was
              // captured as a string when it was built. The canvases are told to refresh their own
              // labels and commands. The new main menu is then shown, since the old one still
              // holds the previous language.
              int language = languageGroup.getSelectedIndex();
              store.setSetting(3, language);
              localizer.setLanguage(language);
              localizer.applyLanguage(); // Do new recursive label-substitution.
              initCommands();
              initForms();
              historyScreen.updateLabels();
              historyScreen.updateCommands(); 
              processor.updateLabels();
              processor.updateCommands();
              showMainMenu();
      } else if(comm == searchCommand) { // Do a one-time search operation. 
            // All request fields are captured before the thread starts, because run() reads them
            // on the worker thread.
            inputText = searchInput.getString(); // Grab input text. 
            matchCase = searchModeGroup.isSelected(0); // Grab mode flags. 
            wholeWords = searchModeGroup.isSelected(1); 
            operationIndex = searchTypeGroup.getSelectedIndex(); // Grab operation index. 
            // The preview screen is shown in processing mode first, so it is on screen while the
            // worker runs; run() ends preview mode when done.
            showPreview(true, false);
            batchMode = false; 
            new Thread(this).start(); // Dispatch non-batch processing request. 
      } else if(comm == saveCommand) { // Make a new save. 
         if(saveListGroup.size() == 0) {
           return; // We have an unpopulated list. No-op. 
         }
         // A save needs an existing entry to be selected; its index chooses the batch operation
         // that runBatch performs.
         operationIndex = saveListGroup.getSelectedIndex(); // Grab the operation we're saving with. 
         showPreview(true, true); // Initiate batch-mode and save mode. 
         batchMode = true; 
         new Thread(this).start(); // Dispatch batched processing request. 
      } else if(comm == loadCommand) { // Load selected item. 
         if(saveListGroup.size() == 0) {
           return; // We have an unpopulated list. No-op. 
         }
         int saveIndex = saveListGroup.getSelectedIndex(); // Grab index. 
         // Rebuilding the form creates a new group, which drops the selection, so the selected
         // index is captured before the rebuild.
         store.loadEntry(saveIndex); // Access. 
         showSaveForm(); // Redraw list. 
         saveListGroup.setSelectedIndex(saveIndex, true); // The loaded entry stays highlighted.
      } else if(comm == deleteCommand) { // Delete selection. 
         if(saveListGroup.size() == 0) { 
           return; // We have an unpopulated list. No-op. 
         }
         // After a delete the list is rebuilt from the store, so the removed name disappears and
         // the selection returns to the group's default.
         store.deleteEntry(saveListGroup.getSelectedIndex()); // Delete selection. 
         showSaveForm(); // Redraw list. 
      } else if(comm == textCommand || comm == encodeCommand) // The forms' OK.
         commandAction(comm, (Item)null);
    }
  }
  
  /**
   * Only the text and encode items are handled; any other item command returns without changing
   * screens.
   */
  public void commandAction(Command comm, Item item) {
   // The item argument is never read, so the null item forwarded from the form-level text and
   // encode commands is handled the same way as a real item press.
   if(comm == textCommand) { 
     processor.setText(textInput.getString()); // Grab input text. 
   } else if(comm == encodeCommand) {
     processor.setEncodedText(encodeInput.getString()); 
   } else { 
     return; 
   }
   // Reached only after text or encoded text has been passed to the processor. The cache of words
   // is not forced to rebuild here.
   showProcessor(false); // Normal-mode (don't force cache rebuild). 
  }
  
  /**
   * The flags are set before the screen is made current, so its first repaint and start already
   * use the requested processing and batch state.
   */
  public final void showPreview(boolean processing, boolean batched) {
    previewScreen.setProcessing(processing);
    previewScreen.setBatched(batched); 
    display.setCurrent(previewScreen);
    previewScreen.repaint(); 
    previewScreen.start(); 
  }
  
  /**
   * The display is obtained here rather than in the constructor. The first screen is the preview
   * in non-processing, non-batch mode.
   */
  protected void startApp() {
    display = Display.getDisplay(this);  
    showPreview(false, false); 
  }

  protected void pauseApp() { }

  /**
   * The store is synced before it is closed so that pending settings and entries are written. The
   * unconditional flag is not consulted.
   */
  protected void destroyApp(boolean unconditional) {
    store.sync(); // Do final store sync. 
    store.close(); // Do close. 
  }
}
