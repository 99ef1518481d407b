/*
 * Shows the map canvas at startup, puts one exit command on both canvases, and searches a bundled
 * find file on a background thread. searchAndGo looks the text up through the shared DataStore; on
 * a match it positions the find canvas and switches to it through showFind, otherwise it shows
 * that canvas with level 0. startApp has to run before any search completes, because showFind uses
 * the display it sets.
 */
package djk.romap;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class RomapMidlet extends MIDlet implements CommandListener {

    private Display display;
    private MapCanvas mapCanvas;
    private FindCanvas findCanvas;
    private DataStore store;
    //commands:
    private Command exitCommand;

    /** Constructor. Inits the class. */
    public RomapMidlet() {
        initObjects();
        initCommands();
    }

    private void initObjects() {
        store = new DataStore();
        mapCanvas = new MapCanvas(this);
        findCanvas = new FindCanvas(this);
    }

    private void initCommands() {
        exitCommand = new Command("EXIT", Command.EXIT, 1);
        // One Command object is shared by both canvases, so the identity check in commandAction
        // matches from either screen.
        mapCanvas.addCommand(exitCommand);
        findCanvas.addCommand(exitCommand);
    }

    public void startApp() {
        // The display is taken here rather than in the constructor; showFind relies on it being
        // set.
        display = Display.getDisplay(this);
        display.setCurrent(mapCanvas);
        mapCanvas.repaint();

    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            destroyApp(false);
            this.notifyDestroyed();
        }
    }

    public final void searchAndGo(final String text) {
        // The lookup runs on its own thread, so searchAndGo returns at once while the file is
        // opened and scanned.
        Thread t=new Thread() {

            public void run() {
                String line;
                int xCoord, yCoord;

                if (store.open("/txt/find.txt")) {

                    // Empty text skips the lookup and falls through to the level-0 path below.
                    if (text.length() > 0) {
                        line=store.find(text);
                        if (line != null) {
                            // Field 1 sets the x coordinate and field 2 the y coordinate.
                            // Moves the view 10 units up and left of the found point, clamped at
                            // 0: field "30" gives 20, field "5" gives 0.
                            xCoord=DataStore.toInt(DataStore.getField(line,1,','))-10;
                            yCoord=DataStore.toInt(DataStore.getField(line,2,','))-10;
                            if(xCoord<0) xCoord=0;
                            if(yCoord<0) yCoord=0;
                            findCanvas.setPosition(xCoord,yCoord);
                            findCanvas.setLevel(100);
                            showFind(true);
                            // Returning here keeps the success path from also running the fallback
                            // below.
                            return;
                        }
                    }
                }
                // Reached when the file fails to open, the text is empty or nothing matches; the
                // find screen says so and is only repainted, not started.
                findCanvas.setLevel(0);
                showFind(false);
            }


        };
        t.start();
    }

   public final void showFind(boolean start) {
        if (findCanvas == null) {
            findCanvas = new FindCanvas(this);
        }
        display.setCurrent(findCanvas);
        // Only a successful search passes true; otherwise the canvas is just repainted.
        if (start) {
            findCanvas.start();
        } else {
            findCanvas.repaint();
        }
    }
}
