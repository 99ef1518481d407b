/*
 * Scrolls one map image under the screen: the arrow keys move the top-left map pixel by STEP, and
 * moveTo keeps it inside the image. Fire or Find opens a text box. Its OK command hands the typed
 * place to the midlet's search, and its Map command returns through startApp. The image is static,
 * so this canvas and its subclasses draw the same copy.
 */
package djk.romap;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** The map, drawn from a position (the map pixel at the top left corner) that the arrow keys move. */
class MapCanvas extends Canvas implements CommandListener {

    private static final int STEP = 20;

    private RomapMidlet midlet;
    protected int x, y;
    private static Image map; // one copy for the map and the find view
    private TextBox box;
    private Command findCommand, okCommand;
    protected Command mapCommand;

    MapCanvas(RomapMidlet midlet) {
        this.midlet = midlet;
        try {
            // Only the first canvas built loads the image. A failed load is printed and leaves map
            // null, so the next constructor tries again.
            if (map == null)
                map = Image.createImage("/img/map.png");
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        }
        findCommand = new Command("Find", Command.SCREEN, 1);
        okCommand = new Command("OK", Command.OK, 1);
        mapCommand = new Command("Map", Command.BACK, 1);
        box = new TextBox("Place", "", 32, TextField.ANY);
        box.addCommand(okCommand);
        box.addCommand(mapCommand);
        box.setCommandListener(this);
        addCommand(findCommand);
        setCommandListener(this);
    }

    /** Moves the view to x, y, kept inside the map. */
    void moveTo(int x, int y) {
        // Example: with a 480-pixel-wide map and a 240-pixel-wide screen, x runs from 0 to 240, so
        // 260 becomes 240 and -20 becomes 0; if the screen is wider than the map, the upper bound
        // goes negative and max gives 0.
        this.x = Math.max(0, Math.min(x, map.getWidth() - getWidth()));
        this.y = Math.max(0, Math.min(y, map.getHeight() - getHeight()));
        repaint();
    }

    protected void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT: moveTo(x - STEP, y); break;
            case RIGHT: moveTo(x + STEP, y); break;
            case UP: moveTo(x, y - STEP); break;
            case DOWN: moveTo(x, y + STEP); break;
            // Fire goes through commandAction, so it opens the same text box as choosing Find.
            case FIRE: commandAction(findCommand, this); break;
        }
    }

    public void paint(Graphics g) {
        // Drawing at the negated position puts map pixel (x, y) at the screen's top-left corner.
        g.drawImage(map, -x, -y, Graphics.TOP | Graphics.LEFT);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == findCommand) {
            Display.getDisplay(midlet).setCurrent(box);
        } else if (command == okCommand) {
            midlet.searchAndGo(box.getString());
        } else if (command == mapCommand) {
            // startApp shows the midlet's map canvas.
            midlet.startApp();
        } else {
            // Commands this class doesn't create are passed on to the midlet's own commandAction.
            midlet.commandAction(command, displayable);
        }
    }
}
