package app.hotel;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import app.hotel.canvas.LogoCanvas;
import app.hotel.canvas.MenuCanvas;
import app.hotel.canvas.ResultCanvas;
import support.Phone;

/** Steps the hotel tests share. */
final class Hotel
{
    /** Starts the guide and picks a language on the splash screen once Start is offered. */
    static Phone start(boolean english) throws InterruptedException
    {
        final Phone phone = Phone.start("app.hotel.HotelMidlet");
        LogoCanvas splash = phone.shown(LogoCanvas.class);
        if(english)
        {
            phone.key(splash.getKeyCode(Canvas.RIGHT));
        }
        Phone.await("Start", new Phone.Condition()
        {
            public boolean holds()
            {
                return Phone.shows(phone.current(), "Start");
            }
        });
        phone.command("Start");
        phone.shown(MenuCanvas.class);
        return phone;
    }

    static Phone english() throws InterruptedException
    {
        return start(true);
    }

    /** Moves the menu's highlight down to the row and presses Fire. */
    static void menu(Phone phone, int row) throws InterruptedException
    {
        MenuCanvas menu = phone.shown(MenuCanvas.class);
        int rows = ((String[])Phone.get(menu, MenuCanvas.class, "rows")).length;
        int selected = ((Integer)Phone.get(menu, MenuCanvas.class, "selected")).intValue();
        for(int i = selected; i != row; i = (i + 1) % rows)
        {
            phone.key(menu.getKeyCode(Canvas.DOWN));
        }
        phone.key(menu.getKeyCode(Canvas.FIRE));
    }

    /** The records a result list shows. */
    static Vector rows(ResultCanvas results)
    {
        return (Vector)Phone.get(results, ResultCanvas.class, "items");
    }

    static boolean running(Phone phone)
    {
        return org.microemu.MIDletBridge.getCurrentMIDlet() == phone.midlet;
    }
}
