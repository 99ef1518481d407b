/*
 * Works the microtext MIDlet through its menus, the way a user would. Small helpers pick list
 * entries by title and index, fill in forms, and return the Processor viewer for checks. Effects
 * are checked through private fields read by reflection: the MIDlet's store and the viewer's
 * offset. Tests cover text entry and encoding, search counts in each case and whole-word mode,
 * find, replace, save slots, and settings kept across exit. They also cover scrolling, history and
 * a switch to Romanian labels. Every helper uses p, so each test must call start first.
 */
package djk.microtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import support.Phone;

public class MicrotextTest {
  private Phone p;
  /**
   * pick fires the command with this label. It must change once the menus are relabelled in
   * Romanian.
   */
  private String select = "Select";

  /** Starts the MIDlet and goes from the title screen to the main menu. */
  private List start() throws Exception {
    p = Phone.start("djk.microtext.MidletMicrotext");
    p.shown(PreviewScreen.class);
    // Key '5' leaves the title screen for the main menu.
    p.key('5');
    return p.shown(List.class);
  }

  private MicrotextStore store() {
    // Reads the MIDlet's private store field, where typed, encoded, replaced and loaded text ends
    // up.
    return (MicrotextStore)Phone.get(p.midlet, MidletMicrotext.class, "store");
  }

  /** Waits for a screen of this type and title. */
  private <T> T screen(final Class<T> type, final String title) throws Exception {
    // Both type and title must match, since several screens are Forms or Lists that differ only by
    // title.
    Phone.await(title, () -> type.isInstance(p.current()) && title.equals(p.current().getTitle()));
    return type.cast(p.current());
  }

  /** Picks entry i of the menu with this title. */
  private void pick(String menu, int i) throws Exception {
    // Waits until the titled list is current before selecting, because the command is fired on
    // whatever screen is current.
    screen(List.class, menu).setSelectedIndex(i, true);
    p.command(select);
  }

  /** From the main menu: types the text into the form of entry 5 (text) or 2 (encode), OK. */
  private Processor type(int entry, String text) throws Exception {
    pick("Microtext", entry);
    // Entry 5 opens the form titled Text; any other entry opens the one titled Encode.
    Form f = screen(Form.class, entry == 5 ? "Text" : "Encode");
    ((TextField)f.get(0)).setString(text);
    // OK is an item command on item 1. Firing it does not settle the queue, so the viewer is
    // awaited afterwards.
    p.itemCommand(f.get(1), "OK");
    return p.shown(Processor.class);
  }

  /** From the main menu: setup entry, its choice, its command; returns the viewer. */
  private Processor setup(int entry, int choice, String title) throws Exception {
    pick("Microtext", 1);
    pick("Setup", entry);
    ((ChoiceGroup)screen(Form.class, title).get(0)).setSelectedIndex(choice, true);
    p.command(title);
    return p.shown(Processor.class);
  }

  /** From the main menu: operation op (0 search, 1 find, 2 replace) with the mode flags. */
  private void run(int op, String text, boolean matchCase, boolean wholeWords) throws Exception {
    // In the Search form, item 0 holds the two mode flags (match case, whole words), item 1 the
    // operation and item 2 the text.
    pick("Microtext", 3);
    Form f = screen(Form.class, "Search");
    ((ChoiceGroup)f.get(0)).setSelectedFlags(new boolean[]{matchCase, wholeWords});
    ((ChoiceGroup)f.get(1)).setSelectedIndex(op, true);
    ((TextField)f.get(2)).setString(text);
    p.command("Run");
  }

  /** The search's message; Back to the viewer and the main menu. */
  private String count(String text, boolean matchCase, boolean wholeWords) throws Exception {
    run(0, text, matchCase, wholeWords);
    // The count arrives as the first StringItem of a TextScreen. The two Backs return through the
    // viewer to the main menu, so the next helper can pick again.
    String m = ((StringItem)p.shown(TextScreen.class).get(0)).getText();
    p.command("Back");
    p.shown(Processor.class);
    p.command("Back");
    return m;
  }

  /** Waits until the viewer's paint has updated the field to something other than the value. */
  private int changed(final Processor v, final String field, final int from) throws Exception {
    Phone.await(field, new Phone.Condition() {
      public boolean holds() {
        // The field is set only while painting, so each poll asks for a repaint before reading it.
        v.repaint();
        return ((Integer)Phone.get(v, Processor.class, field)).intValue() != from;
      }
    });
    return ((Integer)Phone.get(v, Processor.class, field)).intValue();
  }

  /** Width and height of what the viewer draws. */
  private int[] ink(Processor v) {
    // A new mutable MIDP image starts white, so any pixel that is not white after paint was drawn
    // by the viewer.
    Image img = Image.createImage(v.getWidth(), v.getHeight());
    v.paint(img.getGraphics());
    int[] px = new int[v.getWidth() * v.getHeight()];
    img.getRGB(px, 0, v.getWidth(), 0, 0, v.getWidth(), v.getHeight());
    // The box holds min x, min y, max x and max y of the drawn pixels. For example, drawing in
    // columns 10 to 40 gives a width of 30. With nothing drawn, the result is negative.
    int[] box = {v.getWidth(), v.getHeight(), -1, -1};
    for(int i = 0; i < px.length; i++)
      if((px[i] & 0xFFFFFF) != 0xFFFFFF) {
        box[0] = Math.min(box[0], i % v.getWidth());
        box[1] = Math.min(box[1], i / v.getWidth());
        box[2] = Math.max(box[2], i % v.getWidth());
        box[3] = Math.max(box[3], i / v.getWidth());
      }
    return new int[]{box[2] - box[0], box[3] - box[1]};
  }

  @Test
  public void titleTextEncodeAndAbout() throws Exception {
    assertEquals("Microtext", start().getTitle());
    type(5, "Hello world");
    assertEquals("Hello world", store().getText());
    p.command("Back");
    type(2, "Ab");
    // Encode turns each character into four hex digits of its code: 'A' becomes 0041 and 'b'
    // becomes 0062.
    assertEquals("00410062", store().getText());
    p.command("Back");
    pick("Microtext", 6);
    assertEquals("Microtext 1.0: a text viewer. Viewer, Search, Save and Encode your texts.",
        ((StringItem)screen(Form.class, "About").get(0)).getText());
  }

  @Test
  public void searchFindReplaceWithModes() throws Exception {
    start();
    // The W words put the matches after other text, and the find check below expects the viewer's
    // offset to move away from 0.
    type(5, "W W W W W W W W W W W W W W W W W W W W W W W W W W W W W W Cat cat concat CAT");
    p.command("Back");
    Processor v = setup(0, 4, "Set zoom");
    p.command("Back");
    // In "Cat cat concat CAT", ignoring case finds 4, including concat. Matching case leaves cat
    // and concat, so 2. Whole words alone give Cat, cat and CAT, so 3. Both modes together give
    // only cat, so 1. Empty search text counts 0.
    assertEquals("Occurrences: 4", count("cat", false, false));
    assertEquals("Occurrences: 2", count("cat", true, false));
    assertEquals("Occurrences: 3", count("cat", false, true));
    assertEquals("Occurrences: 1", count("cat", true, true));
    assertEquals("Occurrences: 0", count("", true, true));
    run(1, "cat", true, true);
    p.shown(Processor.class);
    assertTrue(changed(v, "offset", 0) > 0);
    p.command("Back");
    run(2, "dog", false, false);
    // The expected text keeps Cat, concat and CAT, and only the standalone lowercase cat becomes
    // dog. The test polls for this because the store changes after the command returns.
    Phone.await("replaced", () -> store().getText().endsWith("W Cat dog concat CAT"));
    p.shown(Processor.class);
    p.command("Back");
    run(1, "cat", false, false);
    p.shown(Processor.class);
    p.command("Back");
    pick("Microtext", 4);
    // Loading empty slot 1 clears the text, so the replace that follows runs on "" and must still
    // show the viewer with "" kept.
    p.command("Load"); // Slot 1, empty.
    p.command("Back");
    run(2, "x", false, false);
    p.shown(Processor.class);
    assertEquals("", store().getText());
  }

  @Test
  public void saveLoadDelete() throws Exception {
    start();
    type(5, "first note");
    p.command("Back");
    pick("Microtext", 4);
    ((ChoiceGroup)screen(Form.class, "Saves").get(0)).setSelectedIndex(1, true);
    p.command("Save");
    // A slot's label is its number, a colon and the saved text. It is polled because the list
    // updates after Save.
    Phone.await("slot named", () -> slot(1).equals("2: first note"));
    p.command("Back");
    type(5, "other");
    p.command("Back");
    pick("Microtext", 4);
    ((ChoiceGroup)screen(Form.class, "Saves").get(0)).setSelectedIndex(2, true);
    p.command("Save");
    Phone.await("slot named", () -> slot(2).equals("3: other"));
    ((ChoiceGroup)screen(Form.class, "Saves").get(0)).setSelectedIndex(1, true);
    p.command("Load");
    assertEquals("first note", store().getText());
    p.command("Delete");
    Phone.await("slot emptied", () -> slot(1).equals("2: "));
    ((ChoiceGroup)screen(Form.class, "Saves").get(0)).setSelectedIndex(2, true);
    // The previous Load selected slot 1, so this checks that Delete acts on the selection at index
    // 2 instead.
    p.command("Delete"); // The highlighted slot, not the one last loaded.
    Phone.await("highlighted slot emptied", () -> slot(2).equals("3: "));
  }

  private String slot(int i) {
    // Returns "" while another screen is current, so the awaits keep polling instead of failing on
    // a cast.
    return p.current() instanceof Form ? ((ChoiceGroup)((Form)p.current()).get(0)).getString(i) : "";
  }

  @Test
  public void setupKeptAfterRestart() throws Exception {
    start();
    int[] small = ink(type(5, "WWWW"));
    p.command("Back");
    int[] big = ink(setup(0, 4, "Set zoom"));
    // Zoom choice 4 must draw "WWWW" larger in both directions than the default does.
    assertTrue(big[1] > small[1] && big[0] > small[0]);
    p.command("Back");
    int[] turned = ink(setup(1, 1, "Rotate"));
    // Rotate choice 1 swaps the drawn width and height.
    assertEquals(big[0], turned[1]);
    assertEquals(big[1], turned[0]);
    p.command("Exit");
    // With the memory record store, a new store with this name reads what the MIDlet saved before
    // Exit: zoom 4, rotate 1 and the text.
    MicrotextStore kept = new MicrotextStore("MicrotextStore"); // What the next start loads.
    kept.open();
    kept.load();
    assertEquals(4, kept.getSetting(0));
    assertEquals(1, kept.getSetting(1));
    assertEquals("WWWW", kept.getText());
  }

  @Test
  public void scrollHistoryAndLanguage() throws Exception {
    start();
    type(5, "first");
    p.command("Back");
    type(2, "WWWWWWWWWWWWWWWWWWWWWWWWW");
    p.command("Back");
    setup(0, 4, "Set zoom");
    p.command("Back");
    Processor v = setup(3, 5, "Set speed");
    // Only the speed setting changes here, yet the offset must leave 0 with no key pressed.
    assertTrue(changed(v, "offset", 0) > 0);
    p.command("Back");
    pick("Microtext", 1);
    pick("Setup", 2);
    HistoryScreen h = p.shown(HistoryScreen.class);
    // Entries are prefixed with the form that produced them, oldest first.
    assertEquals("Text:first", h.entry(0));
    assertTrue(h.entry(1).equals("Encode:WWWWWWWWWWWWWWWWWWWWWWWWW"));
    p.command("Back");
    pick("Setup", 4);
    ((ChoiceGroup)screen(Form.class, "Language").get(0)).setSelectedIndex(1, true);
    p.command("Apply");
    // After Apply, the menu keeps its title Microtext while its entries and commands become
    // Romanian.
    List menu = screen(List.class, "Microtext");
    assertEquals("Vizualizare", menu.getString(0));
    assertTrue(Phone.shows(menu, "Iesire"));
    select = "Alege";
    pick("Microtext", 1);
    pick("Setari", 2);
    assertEquals("Istoric", p.shown(HistoryScreen.class).getTitle());
    // h is the HistoryScreen taken before the switch, and its entries now carry the Romanian
    // prefix.
    assertTrue(h.entry(1).startsWith("Codare:"));
    assertTrue(Phone.shows(h, "Inapoi"));
    p.command("Inapoi");
    screen(List.class, "Setari");
    p.command("Inapoi");
    pick("Microtext", 0);
    assertEquals("Vizualizare", p.shown(Processor.class).getTitle());
    // v is the viewer taken before the switch, and its commands are relabelled too.
    assertTrue(Phone.shows(v, "Inapoi") && Phone.shows(v, "Iesire"));
  }
}
