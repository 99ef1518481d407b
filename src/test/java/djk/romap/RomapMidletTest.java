/*
 * Runs the map MIDlet to check four things. Arrow keys scroll the map within fixed bounds. Place
 * names are found in any letter case, centred on a red mark with an animation level that counts
 * down. Unknown or empty names give level 0, and EXIT works from the map and from the find view.
 * Positions and levels are private int fields, read by reflection through pos. A last test opens
 * DataStore directly on a missing resource.
 */
package djk.romap;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Phone;

public class RomapMidletTest
{
    private Phone p;

    @Test
    public void arrowsMoveTheMapNotPastItsEdges() throws Exception
    {
        p = Phone.start("djk.romap.RomapMidlet");
        final MapCanvas m = p.shown(MapCanvas.class);
        p.key(m.getKeyCode(Canvas.RIGHT));
        // One RIGHT press moves x from 0 to 20.
        Phone.await("moved right", () -> pos(m, "x") == 20);
        p.key(m.getKeyCode(Canvas.LEFT));
        // Two LEFT presses from 20 reach 0 and then stay there, and UP at the top leaves y
        // unchanged.
        p.key(m.getKeyCode(Canvas.LEFT));
        p.key(m.getKeyCode(Canvas.UP));
        for(int i = 0; i < 30; i++)
        {
            p.key(m.getKeyCode(Canvas.DOWN));
        }
        // Thirty DOWN presses run past the end, so y stops where the view's bottom meets 500, the
        // bound the test assumes. x is still 0 from the LEFT presses.
        Phone.await("at the bottom edge", () -> pos(m, "y") == 500 - m.getHeight());
        assertEquals(0, pos(m, "x"));
    }

    @Test
    public void findsPlacesInAnyCaseMarkedAndAnimated() throws Exception
    {
        p = Phone.start("djk.romap.RomapMidlet");
        final FindCanvas f = find("cluj-napoca");
        // Cluj-napoca puts the view origin at 190,130, so its mark at 200,140 sits 10 pixels in
        // from the corner.
        assertEquals(190, pos(f, "x"));
        assertEquals(130, pos(f, "y"));
        assertMarked(f, 200, 140);
        // The level field drops below 100 while the animation runs.
        Phone.await("animation counting down", () -> pos(f, "level") < 100);
        Display d = p.display().getDisplay();
        // Another screen is shown, then the find view comes back, and the mark must still be drawn
        // there.
        d.setCurrent(new Form("call"));
        p.shown(Form.class);
        d.setCurrent(f);
        assertMarked(p.shown(FindCanvas.class), 200, 140);
        assertMarked(find("BUCURESTI"), 390, 400);
        assertMarked(find("SuCeAvA"), 420, 40);
    }

    @Test
    public void unknownOrEmptyNameShowsNothingFoundThenSearchAgainOrBackToMap() throws Exception
    {
        p = Phone.start("djk.romap.RomapMidlet");
        find("Iasi");
        // A name that is not found, such as "Cluj" alone or an empty name, leaves the level at 0.
        assertEquals(0, pos(find("Cluj"), "level"));
        assertEquals(0, pos(find(""), "level"));
        p.command("Map");
        Phone.await("map", () -> p.current().getClass() == MapCanvas.class);
    }

    @Test
    public void exitsFromTheMapAndTheFindView() throws Exception
    {
        p = Phone.start("djk.romap.RomapMidlet");
        assertTrue(Phone.shows(p.shown(MapCanvas.class), "EXIT"));
        find("");
        p.command("EXIT");
        // The MIDlet counts as ended once the emulator's current MIDlet is no longer this one.
        Phone.await("destroyed", () -> MIDletBridge.getCurrentMIDlet() != p.midlet);
    }

    @Test
    public void storeFailsOnMissingFile()
    {
        // open returns false when the resource does not exist.
        assertFalse(new DataStore().open("/txt/none.txt"));
    }

    private FindCanvas find(String name) throws InterruptedException
    {
        p.command("Find");
        p.shown(TextBox.class).setString(name);
        p.command("OK");
        return p.shown(FindCanvas.class);
    }

    /** The place's pixel on the screen is the mark's red. */
    private static void assertMarked(FindCanvas f, int x, int y)
    {
        Image i = Image.createImage(f.getWidth(), f.getHeight());
        f.paint(i.getGraphics());
        int[] rgb = new int[1];
        // Map coordinates minus the view origin give the pixel on screen: for Cluj, 200−190 and
        // 140−130 give 10,10.
        i.getRGB(rgb, 0, 1, x - pos(f, "x"), y - pos(f, "y"), 1, 1);
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
    }

    private static int pos(Object c, String field)
    {
        return ((Integer)Phone.get(c, c.getClass(), field)).intValue();
    }
}
