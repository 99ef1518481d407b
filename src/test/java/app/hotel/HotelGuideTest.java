/*
 * Drives the hotel guide's English interface with key presses and commands on one emulated phone,
 * which the class starts once, and reads private fields through Phone.get to check screens, rows
 * and registration limits. Before each test, the midlet is asked for screen 0 and the test waits
 * for the menu canvas, so each test begins on the start menu. The phone, and whatever hotels
 * earlier tests saved, carry over from test to test.
 */
package app.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.hotel.canvas.HelpCanvas;
import app.hotel.canvas.InfoCanvas;
import app.hotel.canvas.MenuCanvas;
import app.hotel.canvas.ResultCanvas;
import app.hotel.canvas.TextCanvas;
import app.hotel.canvas.TextEditCanvas;
import support.Phone;

/** The guide in English, from the start menu; unregistered (DEMO) throughout. */
public class HotelGuideTest
{
    private static Phone phone;

    @BeforeClass
    public static void chooseEnglish() throws Exception
    {
        // Choosing English on the splash screen happens once, here, for every test.
        phone = Hotel.english();
    }

    @Before
    public void startMenu() throws Exception
    {
        ((HotelMidlet)phone.midlet).showScreen(0);
        // Waiting for the menu keeps a test from starting on the screen the previous test left.
        phone.shown(MenuCanvas.class);
    }

    @Test
    public void splashLeadsToEnglishMenuWithRegistrationWhileDemo() throws Exception
    {
        // The unlock test below only tries a wrong code, so the guide stays unregistered and the
        // menu keeps its Registration row, row 6.
        assertFalse(SavedList.isRegistered());
        assertEquals(Arrays.asList("Search by name", "Search form", "Saved hotels", "Statistics", "About", "Help",
            "Registration", "Exit"), Arrays.asList((String[])Phone.get(phone.current(), MenuCanvas.class, "rows")));
    }

    @Test
    public void textSearchFindsLooseMatchesAndNoneWithMatchCase() throws Exception
    {
        Hotel.menu(phone, 0);
        TextEditCanvas edit = phone.shown(TextEditCanvas.class);
        // Typed characters reach the canvas as key codes, so the query is built with keypad
        // presses rather than set directly; these leave the text "rew".
        keys("777339#9");
        assertEquals("rew", Phone.get(edit, TextEditCanvas.class, "text"));
        keys("###62");
        phone.key(edit.getKeyCode(Canvas.FIRE));
        // Each result is a semicolon-separated record whose first field is the hotel name.
        Vector found = Hotel.rows(phone.shown(ResultCanvas.class));
        assertEquals("Casa Maria", DelimitedText.field((String)found.elementAt(0), 0, ';'));
        assertEquals(2, found.size());

        phone.command("Back");
        Hotel.menu(phone, 0);
        phone.shown(TextEditCanvas.class);
        // The second pass uses Down and Fire on the edit canvas's rows instead of typing, and it
        // must end on the start menu rather than on a result list; await polls because the switch
        // need not have happened when the key returns.
        for(int i = 0; i < 3; i++)
        {
            phone.key(edit.getKeyCode(Canvas.DOWN));
        }
        phone.key(edit.getKeyCode(Canvas.FIRE));
        phone.key(edit.getKeyCode(Canvas.DOWN));
        phone.key(edit.getKeyCode(Canvas.FIRE));
        Phone.await("start menu", () -> phone.current() instanceof MenuCanvas);
    }

    /**
     * Each character is sent as its own value, which for digits, star and pound equals the
     * standard MIDP keypad key codes.
     */
    private static void keys(String typed) throws InterruptedException
    {
        for(int i = 0; i < typed.length(); i++)
        {
            phone.key(typed.charAt(i));
        }
    }

    @Test
    public void formSearchNarrowsTownsFiltersAndSingleResultNeedsRegistrationWhileDemo() throws Exception
    {
        Hotel.menu(phone, 1);
        Form form = phone.shown(Form.class);
        // The form's first four items are pickers; picking county 6 is checked through the town
        // picker, which then starts at Brasov.
        ChoicePicker county = (ChoicePicker)form.get(0);
        ChoicePicker town = (ChoicePicker)form.get(1);
        ChoicePicker rating = (ChoicePicker)form.get(2);
        county.keyPressed('6');
        assertEquals("Brasov", town.getValue());
        town.keyPressed('6');
        assertEquals("Poiana Brasov", town.getValue());
        rating.keyPressed('4');
        ((ChoicePicker)form.get(3)).keyPressed('4');
        phone.command("Search");
        assertEquals(2, Hotel.rows(phone.shown(ResultCanvas.class)).size());

        phone.command("Back");
        Hotel.menu(phone, 1);
        phone.shown(Form.class);
        // The county and town pickers from the first visit are used again, so the test relies on
        // the menu reopening the same form.
        county.keyPressed('4');
        assertEquals("Constanta", town.getValue());
        phone.command("Search");
        // a single result opens directly, and that path asks for registration while DEMO
        assertEquals(StringTable.get(68), Phone.get(phone.shown(TextCanvas.class), TextCanvas.class, "text"));
        phone.command("Back");

        Hotel.menu(phone, 1);
        phone.shown(Form.class);
        // This search changes only the rating and must end on the start menu, with no list or
        // hotel shown.
        rating.keyPressed('4');
        phone.command("Search");
        Phone.await("start menu", () -> phone.current() instanceof MenuCanvas);
    }

    @Test
    public void detailsShowEveryFieldAndSaveOnceThenBackToList() throws Exception
    {
        ResultCanvas results = search(0);
        phone.key(results.getKeyCode(Canvas.DOWN));
        phone.key(results.getKeyCode(Canvas.FIRE));
        InfoCanvas info = phone.shown(InfoCanvas.class);
        assertEquals("Iaki;****;Bd. Mamaia Nord;pool, parking;(+4) 0241 831025;Hotel;Mamaia;Constanta",
            Phone.get(info, InfoCanvas.class, "values"));
        phone.command("Save");
        // Once used, Save is no longer offered on this view, so a hotel is saved once from it.
        assertFalse(Phone.shows(info, "Save"));
        phone.command("Back");
        // Back returns to the same result canvas object, not a rebuilt list.
        assertSame(results, phone.shown(ResultCanvas.class));
    }

    @Test
    public void resultsPageByAScreenAndSelectOpensTheHighlightedHotel() throws Exception
    {
        ResultCanvas results = search(0);
        Vector rows = Hotel.rows(results);
        // rowsPerPage is read from the canvas, so the test holds at any screen size: Right pages
        // forward by that many rows and Down moves one further, so the open hotel is row page + 1.
        int page = ((Integer)Phone.get(results, ResultCanvas.class, "rowsPerPage")).intValue();
        assertTrue(rows.size() > page);
        phone.key(results.getKeyCode(Canvas.RIGHT));
        phone.key(results.getKeyCode(Canvas.DOWN));
        phone.key(results.getKeyCode(Canvas.FIRE));
        InfoCanvas info = phone.shown(InfoCanvas.class);
        assertEquals(DelimitedText.field((String)rows.elementAt(page + 1), 0, ';'),
            DelimitedText.field((String)Phone.get(info, InfoCanvas.class, "values"), 0, ';'));
    }

    @Test
    public void unknownFieldsShowQuestionMarks() throws Exception
    {
        ResultCanvas results = search(0);
        // Five Downs from the first row open the sixth hotel, whose phone field is unknown and
        // shown as ?.
        for(int i = 0; i < 5; i++)
        {
            phone.key(results.getKeyCode(Canvas.DOWN));
        }
        phone.key(results.getKeyCode(Canvas.FIRE));
        assertEquals("Camping Marina;*;Faleza Nord;beach;?;Camping;Eforie;Constanta",
            Phone.get(phone.shown(InfoCanvas.class), InfoCanvas.class, "values"));
    }

    @Test
    public void detailsOfOtherCountiesNeedRegistration() throws Exception
    {
        // County 1 still lists hotels, but opening one shows the registration text, string 68,
        // instead of its details.
        phone.key(search(1).getKeyCode(Canvas.FIRE));
        assertEquals(StringTable.get(68), Phone.get(phone.shown(TextCanvas.class), TextCanvas.class, "text"));
        phone.command("Back");
        phone.shown(MenuCanvas.class);
    }

    @Test
    public void savedListRemovesOneThenClearsAll() throws Exception
    {
        // Each pass runs a fresh county 0 search and saves its first hotel; since earlier tests
        // may have saved too, only a lower bound on the saved count is checked.
        for(int i = 0; i < 2; i++)
        {
            phone.key(search(0).getKeyCode(Canvas.FIRE));
            phone.shown(InfoCanvas.class);
            phone.command("Save");
        }
        phone.command("Back");
        phone.shown(ResultCanvas.class);
        phone.command("Back");
        Hotel.menu(phone, 2);
        ResultCanvas saved = phone.shown(ResultCanvas.class);
        int count = Hotel.rows(saved).size();
        assertTrue(count >= 2);
        phone.command("Remove");
        // Remove puts a new result canvas on screen, so the test waits for the current screen to
        // change before counting.
        Phone.await("one removed", () -> phone.current() != saved);
        assertEquals(count - 1, Hotel.rows(phone.shown(ResultCanvas.class)).size());
        phone.command("Clear all");
        phone.shown(MenuCanvas.class);
    }

    @Test
    public void statisticsScrollAboutAndHelpGoBack() throws Exception
    {
        Hotel.menu(phone, 3);
        InfoCanvas stats = phone.shown(InfoCanvas.class);
        assertEquals("Counties: ", ((String[])Phone.get(stats, InfoCanvas.class, "labels"))[0]);
        phone.key(stats.getKeyCode(Canvas.DOWN));
        // Down scrolls the statistics by one row; topRow is polled because it may change after the
        // key returns.
        Phone.await("scrolled", () -> Phone.get(stats, InfoCanvas.class, "topRow").equals(1));
        phone.command("Back");
        Hotel.menu(phone, 4);
        // About shows string 69 on a text canvas.
        assertEquals(StringTable.get(69), Phone.get(phone.shown(TextCanvas.class), TextCanvas.class, "text"));
        phone.command("Back");
        Hotel.menu(phone, 5);
        HelpCanvas help = phone.shown(HelpCanvas.class);
        assertTrue(Phone.shows(help, "Back") && Phone.shows(help, "Exit"));
        phone.command("Back");
        phone.shown(MenuCanvas.class);
    }

    @Test
    public void textPageMovesOnlyOnScrollKeysAndPastAWordWiderThanARow() throws Exception
    {
        // A hundred short words fill more than one page, and the final too-wide word must be
        // broken across rows.
        StringBuffer text = new StringBuffer();
        for(int i = 0; i < 100; i++)
        {
            text.append("word").append(i).append(' ');
        }
        TextCanvas page = new TextCanvas((HotelMidlet)phone.midlet, text + "Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww end", false);
        Display d = phone.display().getDisplay();
        d.setCurrent(page);
        // painted tells when pageLines first holds a laid-out page.
        Phone.await("first page", () -> Boolean.TRUE.equals(Phone.get(page, TextCanvas.class, "painted")));
        String[] first = ((String[])Phone.get(page, TextCanvas.class, "pageLines")).clone();
        // Leaving for another screen and coming back, then repainting, must show the same lines,
        // so showing and painting alone never scroll the page.
        d.setCurrent(new Form("call"));
        phone.shown(Form.class);
        d.setCurrent(page);
        phone.shown(TextCanvas.class);
        page.repaint();
        phone.settle();
        assertArrayEquals(first, (String[])Phone.get(page, TextCanvas.class, "pageLines"));
        for(int i = 0; i < 40; i++)
        {
            phone.key(page.getKeyCode(Canvas.DOWN));
        }
        String[] rows = (String[])Phone.get(page, TextCanvas.class, "pageLines");
        // After forty Downs, the last row must be "end " with its trailing space, so scrolling got
        // past the broken wide word.
        assertEquals("end ", rows[rows.length - 1]);
    }

    @Test
    public void lastDataLineWithoutNewlineIsRead() throws Exception
    {
        DataReader reader = new DataReader();
        // The resource's last line has no newline, and its one match must still be found.
        assertTrue(reader.open("/db/unended.bin"));
        assertEquals(1, reader.searchByKey("a", true, true).size());
    }

    @Test
    public void wrongUnlockCodeIsRefusedAndStaysDemo() throws Exception
    {
        Hotel.menu(phone, 6);
        Form form = phone.shown(Form.class);
        assertEquals("Registration", form.getTitle());
        // The registration form's first item shows a six-digit code.
        assertTrue(((ChoicePicker)form.get(0)).getValue().matches("[0-9]{6}"));
        ((MultiTapItem)form.get(1)).keyPressed('2');
        phone.command("Confirm");
        phone.shown(MenuCanvas.class);
        assertFalse(SavedList.isRegistered());
        assertTrue(Hotel.running(phone));
    }

    /** All hotels of the county, as the name search lists them for an empty name. */
    private static ResultCanvas search(int county) throws Exception
    {
        ((HotelMidlet)phone.midlet).searchInBackground("", false, false, county);
        // The search is started directly rather than through the menus, and the result canvas is
        // awaited because it need not be showing when the call returns.
        return phone.shown(ResultCanvas.class);
    }
}
