package app.hotel;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.hotel.canvas.InfoCanvas;
import app.hotel.canvas.ResultCanvas;
import app.hotel.canvas.TextEditCanvas;
import support.Phone;

/** Exit writes the saved hotels to the record store, where the next start reads them. */
public class SavedHotelsKeptTest
{
    @Test
    public void savedHotelIsKeptAcrossExitAndRestart() throws Exception
    {
        final Phone phone = Hotel.english();
        Hotel.menu(phone, 0);
        TextEditCanvas edit = phone.shown(TextEditCanvas.class);
        phone.key(edit.getKeyCode(Canvas.FIRE));
        ResultCanvas results = phone.shown(ResultCanvas.class);
        phone.key(results.getKeyCode(Canvas.FIRE));
        phone.shown(InfoCanvas.class);
        phone.command("Save");
        phone.command("Exit");
        Phone.await("exit", () -> !Hotel.running(phone));

        // The test host's record store lives as long as this launch: read it as the next start does.
        Vector saved = new SavedList("djkhot").getEntries();
        assertEquals(1, saved.size());
        assertEquals("Rex;*****;Bd. Mamaia 183;pool, restaurant, beach;(+4) 0241 831595;Hotel;Mamaia;Constanta",
            saved.elementAt(0));
    }
}
