/*
 * Lists records from a Vector of ';'-separated strings, one numbered row per entry showing its
 * first field, with a movable highlight and paging by a whole screen. topIndex is the entry in the
 * top row and selectedRow is the highlighted screen row, so topIndex + selectedRow is the entry
 * every command acts on. When entries exceed one page, a background thread repaints every half
 * second to animate chevrons that mark more entries on either side. Clearing running stops that
 * thread and blanks paint. Opening an entry passes it, reformatted by buildEntryText when
 * withOptions is false, to an InfoCanvas.
 */
package app.hotel.canvas;

import app.hotel.DelimitedText;
import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.SavedList;
import app.hotel.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ResultCanvas extends Canvas implements CommandListener, Runnable {
    private HotelMidlet midlet;

    private FontStyle textMetrics;
    private Command exitCommand;
    private Command selectCommand;
    private Command backCommand;
    private Command removeEntryCommand;
    private Command clearAllCommand;
    private int width;
    private int height;
    private int lineHeight;
    private int rowsPerPage;
    private Vector items;
    private int itemCount;
    private boolean withOptions;
    /**
     * 0 lets anyone open entries; any other value also requires SavedList.isRegistered(),
     * otherwise screen 8 is shown.
     */
    private int licenseRequired;
    private int topIndex;
    private int selectedRow;
    /**
     * Number of chevrons drawn per side, cycling 3, 2, 1, 0.
     */
    private int arrowPhase;
    private Thread refreshThread;
    private boolean running;

    public ResultCanvas(HotelMidlet hotelMidlet, Vector entries, boolean fromStore, int i) {
        midlet = hotelMidlet;
        items = entries;
        itemCount = items.size();
        withOptions = fromStore;
        licenseRequired = i;
        initLayout();
        initCommands();
        setCommandListener(this);
    }

    private void initLayout() {
        width = getWidth();
        height = getHeight();
        // This first estimate is replaced a few lines below by the value from the real font
        // height.
        rowsPerPage = height / 10;
        textMetrics = new FontStyle();
        lineHeight = textMetrics.getHeight();
        rowsPerPage = height / lineHeight;
        topIndex = 0;
        selectedRow = 0;
        running = true;
        arrowPhase = 0;
    }

    private void initCommands() {
        exitCommand = new Command(StringTable.get(28), Command.EXIT, 1);
        addCommand(exitCommand);
        selectCommand = new Command(StringTable.get(35), Command.SCREEN, 1);
        addCommand(selectCommand);
        if (withOptions) {
            removeEntryCommand = new Command(StringTable.get(36), Command.SCREEN, 2);
            addCommand(removeEntryCommand);
            clearAllCommand = new Command(StringTable.get(37), Command.SCREEN, 3);
            addCommand(clearAllCommand);
        }
        backCommand = new Command(StringTable.get(32), Command.SCREEN, 4);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            return;
        }
        if (command == selectCommand) {
            if (licenseRequired == 0 || SavedList.isRegistered()) {
                openDetail(this);
            } else {
                midlet.showScreen(8);
            }
            return;
        }
        if (command == removeEntryCommand) {
            // A true result from removeEntry keeps the canvas active; false falls through and
            // stops the refresh thread.
            if (midlet.removeEntry(topIndex + selectedRow)) {
                return;
            }
        } else if (command == clearAllCommand) {
            midlet.clearRecords();
        } else if (command == backCommand) {
            midlet.showScreen(0);
        } else {
            return;
        }
        // Reached only for the option and back commands; paint then draws nothing and run ends its
        // loop.
        running = false;
    }

    public final void run() {
        do {
            if (!running) {
                break;
            }
            try {
                repaint();
                // Going below 0 wraps to 3, so each half second one fewer chevron shows until the
                // cycle restarts.
                if (--arrowPhase == -1) {
                    arrowPhase = 3;
                }
                Thread.sleep(500L);
            } catch (InterruptedException interruptedexception) {
                System.out.println("Exception: ie (info thread)");
                System.out.println(interruptedexception.getMessage());
                // After an interrupt the loop checks running again and repaints at once, without
                // sleeping.
                continue;
            }
        } while (true);
    }

    protected final void paint(Graphics g) {
        // With a single entry and no options, the list is skipped and the entry opens directly.
        // Only registration is checked here, not licenseRequired, and null is passed instead of
        // this canvas.
        if (itemCount == 1 && !withOptions) {
            if (SavedList.isRegistered()) {
                openDetail(null);
            } else {
                midlet.showScreen(8);
            }
            return;
        }
        if (!running) {
            return;
        }
        g.setFont(textMetrics.getFont());
        // The thread starts only once, since refreshThread stays set, and only when the entries
        // exceed one page.
        if (refreshThread == null && itemCount > rowsPerPage) {
            startRefresh();
        }
        g.setColor(0xff8000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        for (int i = 0; i < rowsPerPage && topIndex + i < itemCount; i++) {
            // Row labels are 1-based across the whole list; for example, the second row with
            // topIndex 5 reads "7. " followed by the record's first field.
            String label = (topIndex + i + 1) + ". " + DelimitedText.field((String) items.elementAt(topIndex + i), 0, ';');
            label = fitText(label);
            g.setColor(0);
            // The highlight is a black box exactly as wide as the fitted label, centred like the
            // text, so the white label stays readable on it.
            if (i == selectedRow) {
                int labelWidth = textMetrics.stringWidth(label);
                g.fillRect((width - labelWidth) / 2, i * lineHeight, labelWidth, lineHeight);
            }
            g.setColor(0xffffff);
            g.drawString(label, width / 2, i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        g.setColor(0xffffff);
        // Chevrons are 3 px wide and 12 px tall, stepping 3 px inward; a phase of 2 draws them
        // over x 0–6 on the left and the matching span on the right.
        for (int k = 0; k < arrowPhase; k++) {
            if (topIndex != 0) {
                g.drawLine(k * 3, height / 2, (k + 1) * 3, height / 2 - 6);
                g.drawLine(k * 3, height / 2, (k + 1) * 3, height / 2 + 6);
            }
            if (topIndex + rowsPerPage < itemCount) {
                g.drawLine(width - k * 3, height / 2, width - (k + 1) * 3, height / 2 - 6);
                g.drawLine(width - k * 3, height / 2, width - (k + 1) * 3, height / 2 + 6);
            }
        }
    }

    protected final void keyPressed(int key) {
        int action;
        // RIGHT pages forward: with 12 entries and 5 rows, topIndex goes 0, 5, 10, and a further
        // press to 15 is undone because no entry is there.
        if ((action = getGameAction(key)) == Canvas.RIGHT) {
            topIndex += rowsPerPage;
            if (topIndex >= itemCount) {
                topIndex -= rowsPerPage;
            } else {
                selectedRow = 0;
            }
        } else if (action == Canvas.LEFT) {
            // LEFT pages back and clamps at 0; when clamped, selectedRow is left unchanged.
            topIndex -= rowsPerPage;
            if (topIndex < 0) {
                topIndex = 0;
            } else {
                selectedRow = 0;
            }
        } else if (action == Canvas.UP) {
            // UP at the top row scrolls the list by one entry instead of moving the highlight.
            if (--selectedRow == -1) {
                if (--topIndex == -1) {
                    topIndex = 0;
                }
                selectedRow = 0;
            }
        } else if (action == Canvas.DOWN) {
            // DOWN does nothing on the last entry; at the bottom row it scrolls the list by one
            // and keeps the highlight on that row.
            if (topIndex + selectedRow != itemCount - 1 && ++selectedRow == rowsPerPage) {
                if (++topIndex == itemCount) {
                    topIndex--;
                }
                selectedRow--;
            }
        } else if (action == Canvas.FIRE) {
            if (licenseRequired == 0 || SavedList.isRegistered()) {
                openDetail(this);
            } else {
                midlet.showScreen(8);
            }
        }
        repaint();
    }

    /**
     * Labels reaching width - 18 px are cut. The loop finds the first prefix length that reaches
     * the limit, and 3 characters are removed before "..." is added. For example, if 20 characters
     * reach the limit, 17 characters and "..." remain. The 18 px equals 9 px per side, the width
     * of three 3 px chevrons.
     */
    private String fitText(String str)  {
        if (textMetrics.stringWidth(str) >= width - 18) {
            int i = 0;
            for (i = 1; i < str.length(); i++) {
                if (textMetrics.stringWidth(str.substring(0, i)) >= width - 18) {
                    break;
                }
            }

            return str.substring(0, i - 3) + "...";
        } else {
            return str;
        }
    }

    /**
     * Turns a raw record into display text, one ';'-separated value per detail label. The last
     * label gets the county name, and "*" fields become "?". For example, with six labels, field 1
     * becomes a row of stars, field 2 gets "(+4) ", field 3 becomes a category name and field 4 a
     * location name, and the county name is appended sixth.
     */
    private String buildEntryText( String str ) {
        String out = new String();
        String locationText;
        int categoryIndex = -1;
        int locationIndex = -1;
        int countyIndex = 0;

        // One field fewer than the labels is read, because the last slot is filled by the county
        // name after the loop.
        for (int fieldIndex = 0; fieldIndex < HotelMidlet.detailLabels.length - 1; fieldIndex++) {
            String token = DelimitedText.field(str, fieldIndex, ';');
            if (token.equals("*")) {
                token = "?";
            } else {
                if (fieldIndex == 1) { // quality stars
                    int starCount = DelimitedText.parse(token);
                    String stars = "";
                    if (starCount != -1) {
                        for (int star = 0; star < starCount; star++)
                            stars += ("*");
                        token = stars;
                    } else {
                        token = "???";
                    }
                } else if (fieldIndex == HotelMidlet.detailLabels.length - 4) {
                    token = "(+4) " + token;
                } else if (fieldIndex == HotelMidlet.detailLabels.length - 3) {			// category index
                    categoryIndex = DelimitedText.parse(token);
                    if (categoryIndex != -1) {
                        token = (String) HotelMidlet.categoryChoices.elementAt(categoryIndex);
                    } else {
                        token = "???";
                    }
                } else if (fieldIndex == HotelMidlet.detailLabels.length - 2) {			// location id
                    locationIndex = DelimitedText.parse(token);
                    if (locationIndex != -1) {
                        locationText = midlet.getLocation(locationIndex);
                        // The location text has the form "name;number": the part before the first
                        // ';' is shown and the number after it selects the county.
                        token = locationText.substring(0, locationText.indexOf(';'));
                        countyIndex = DelimitedText.parse(
                                locationText.substring(locationText.indexOf(';') + 1));
                    } else {
                        token = "???";
                        countyIndex = -1;
                    }
                }
            }
            out += token + ';';
        }

        String countyName;
        // countyIndex starts at 0, so a location field of "*" still looks up county 0; only an
        // unparsable location gives "???".
        if (countyIndex != -1) {
            countyName = midlet.getCounty(countyIndex);
        } else {
            countyName = "???";
        }

        return out + countyName;
    }

    private void openDetail(ResultCanvas selCanvas) {
        String str = (String) items.elementAt(topIndex + selectedRow);
        // Raw records are reformatted only when withOptions is false, and the same flag tells
        // InfoCanvas which form it receives.
        if (!withOptions) {
            str = buildEntryText(str);
        }

        InfoCanvas info = new InfoCanvas(midlet, selCanvas, HotelMidlet.detailLabels, str, !withOptions);
        midlet.show(info);
    }

    /**
     * Called from paint, so the thread begins only once the canvas is actually drawn.
     */
    private void startRefresh() {
        refreshThread = new Thread(this);
        refreshThread.start();
    }
}
