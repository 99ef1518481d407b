/*
 * Starts the guide without pressing Right on the splash screen, so the first language, Romanian,
 * stays chosen. It then checks the menu rows, one statistics label and the translated Back and
 * Exit commands.
 */
package app.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import app.hotel.canvas.InfoCanvas;
import app.hotel.canvas.MenuCanvas;
import support.Phone;

/** The guide in Romanian, the splash screen's first choice. */
public class RomanianGuideTest
{
    @Test
    public void startLeadsToRomanianMenuAndScreens() throws Exception
    {
        Phone phone = Hotel.start(false);
        assertEquals(Arrays.asList("Cautare dupa nume", "Formular de cautare", "Hoteluri salvate", "Statistici",
            "Despre", "Ajutor", "Inregistrare", "Iesire"),
            Arrays.asList((String[])Phone.get(phone.current(), MenuCanvas.class, "rows")));
        Hotel.menu(phone, 3);
        InfoCanvas stats = phone.shown(InfoCanvas.class);
        // labels[8] is the five-star line; Back is labelled Inapoi and returns to the menu.
        assertEquals("5 stele: ", ((String[])Phone.get(stats, InfoCanvas.class, "labels"))[8]);
        assertTrue(Phone.shows(stats, "Inapoi") && Phone.shows(stats, "Iesire"));
        phone.command("Inapoi");
        phone.shown(MenuCanvas.class);
    }
}
