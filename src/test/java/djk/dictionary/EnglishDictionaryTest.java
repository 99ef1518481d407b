/*
 * Checks the dictionary's English interface on one emulated phone: class setup picks English on
 * the splash screen, and every test then works on the same search form. The form's item 0 is the
 * word field, item 1 the message and items 2 onward the suggestions. Search shows a list for a
 * known word or writes a message onto the form, and each reported edit of the field refreshes the
 * suggestions.
 */
package djk.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Phone;

/** The dictionary in English, chosen on the splash screen with the arrows and Start. */
public class EnglishDictionaryTest
{
    /**
     * Set once and shared, so each test must leave the search form showing; the entry test presses
     * Back for that.
     */
    private static Phone phone;
    private static Form search;
    private static TextField field;

    @BeforeClass
    public static void chooseEnglish() throws Exception
    {
        phone = Phone.start("djk.dictionary.Dictionary");
        Canvas splash = phone.shown(Canvas.class);
        phone.key(splash.getKeyCode(Canvas.RIGHT));
        phone.command("Start");
        search = phone.shown(Form.class);
        field = (TextField)search.get(0);
    }

    @Test
    public void languageChoiceShowsEnglishSearchForm()
    {
        assertEquals("Dictionary", search.getTitle());
        assertEquals("English word", field.getLabel());
        assertTrue(Phone.shows(search, "Search") && Phone.shows(search, "Main menu") && Phone.shows(search, "About"));
    }

    @Test
    public void englishWordShowsEntryAndEachDefinitionThenBackClearsForm() throws Exception
    {
        List entry = find("House");
        // The entry list has five rows, each word row indented by three spaces: row 1 repeats the
        // word, and rows 3 and 4 hold its two meanings.
        assertEquals("   house", entry.getString(1));
        assertEquals("   casa", entry.getString(3));
        assertEquals("   locuinta", entry.getString(4));
        assertEquals(5, entry.size());
        phone.command("Back");
        phone.shown(Form.class);
        // Back also empties the word field.
        assertEquals("", field.getString());
    }

    @Test
    public void typingUpdatesSuggestionsAndChoosingOneFillsField() throws Exception
    {
        type("ca");
        assertEquals("car", suggestion(0).getText());
        assertEquals("cat", suggestion(1).getText());
        assertEquals("city", suggestion(2).getText());
        // Suggestion items with no match left are emptied, so "ca" fills only the first three.
        assertEquals("", suggestion(3).getText());
        // Suggestions ignore case: "Ci" gives city.
        type("Ci");
        assertEquals("city", suggestion(0).getText());
        type("ca");
        // Select on a suggestion item copies its word into the field.
        phone.itemCommand(suggestion(1), "Select");
        assertEquals("cat", field.getString());
        type("");
        assertEquals("", suggestion(0).getText());
    }

    @Test
    public void unknownEmptyAndDigitWordsShowTheirMessages() throws Exception
    {
        assertEquals("\nWord not found: zebu\n", message("zebu"));
        // An empty word and a word starting with a digit get the same prompt, followed by whatever
        // was typed.
        assertEquals("\nEnter a word that starts with a letter: \n", message(""));
        assertEquals("\nEnter a word that starts with a letter: 4x4\n", message("4x4"));
    }

    private static List find(String word) throws Exception
    {
        field.setString(word);
        phone.command("Search");
        return phone.shown(List.class);
    }

    private static String message(final String word) throws Exception
    {
        final StringItem message = (StringItem)search.get(1);
        // The message is emptied first, so await can tell when the search has written its reply.
        message.setText("");
        field.setString(word);
        phone.command("Search");
        Phone.await("message", new Phone.Condition()
        {
            public boolean holds()
            {
                return message.getText().length() > 0;
            }
        });
        return message.getText();
    }

    private static void type(String text)
    {
        field.setString(text);
        // MIDP sends no item event for setString, so edited reports the change to the form's
        // listener, which updates the suggestions.
        phone.edited(field);
    }

    private static StringItem suggestion(int i)
    {
        // Suggestions start after the field and the message, at item 2.
        return (StringItem)search.get(2 + i);
    }
}
