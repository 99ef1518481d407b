/*
 * Drives the dictionary MIDlet from its splash screen through one Romanian session. Fire on the
 * splash opens the search form with Romanian labels. The main menu then switches the search
 * direction, and the test looks up "mar". It also checks the About alert and exits. Each step
 * waits for the expected screen before it reads items, because commands and screen changes run on
 * the display's event queue.
 */
package djk.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import support.Phone;

/** The dictionary in Romanian (the splash screen's default, taken with Fire), through the main menu. */
public class RomanianDictionaryTest
{
    @Test
    public void mainMenuSwitchesToRomanianEnglishThenAboutAndExit() throws Exception
    {
        final Phone phone = Phone.start("djk.dictionary.Dictionary");
        Canvas splash = phone.shown(Canvas.class);
        // Fire accepts the splash screen's default language, which the title and label checks
        // below show is Romanian.
        phone.key(splash.getKeyCode(Canvas.FIRE));
        Form search = phone.shown(Form.class);
        TextField field = (TextField)search.get(0);
        assertEquals("Dictionar", search.getTitle());
        assertEquals("Cuvant englezesc", field.getLabel());

        phone.command("Meniu principal");
        // The menu is recognised by its first item being a ChoiceGroup, not by its title.
        Phone.await("main menu", new Phone.Condition()
        {
            public boolean holds()
            {
                return phone.current() instanceof Form && ((Form)phone.current()).get(0) instanceof ChoiceGroup;
            }
        });
        Form menu = (Form)phone.current();
        ChoiceGroup direction = (ChoiceGroup)menu.get(0);
        // Before the change, index 1 (English) is selected. MIDP does not fire itemStateChanged
        // for setSelectedIndex called from code, so edited reports the change to the form's
        // listener by hand.
        assertEquals("the English direction that searches use", 1, direction.getSelectedIndex());
        direction.setSelectedIndex(0, true);
        phone.edited(direction);
        // Start is an item command on the ImageItem at index 1. It is fired straight at the item's
        // listener without settling the queue, so the await below is needed.
        phone.itemCommand((ImageItem)menu.get(1), "Start");
        Phone.await("search form", new Phone.Condition()
        {
            public boolean holds()
            {
                // The test compares object identity, so the field read earlier still belongs to
                // the form now shown, and its relabelled text can be checked.
                return phone.current() == search;
            }
        });
        assertEquals("Cuvant romanesc", field.getLabel());

        field.setString("mar");
        phone.command("Cauta");
        List entry = phone.shown(List.class);
        // Entry 3 of the result list holds the translation, indented by three spaces.
        assertEquals("   apple", entry.getString(3));
        phone.command("Inapoi");
        phone.shown(Form.class);

        phone.command("Despre");
        Alert about = phone.shown(Alert.class);
        assertEquals("Dictionar v1.7\nRomana <-> Engleza", about.getString());

        // The search form is set directly, so the About alert is never dismissed before Exit is
        // fired.
        phone.display().setCurrent(search);
        phone.shown(Form.class);
        phone.command("Iesire");
        assertTrue(phone.exited());
    }
}
