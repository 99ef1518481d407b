/*
 * Shows a long text as a page of centred, word-wrapped lines that scrolls one line per key press.
 * readNextToken and readPrevToken move one shared cursor, textPos, through the text a word at a
 * time. The draw methods fill pageLines from that cursor and always finish by rewinding the one
 * word that did not fit. So textPos sits at the bottom edge of the page after a forward draw and
 * at its top edge after a backward draw. wordIndex holds how many words the page shows, which the
 * scroll methods use to jump textPos across the page when the direction changes.
 */
package app.hotel.canvas;

import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.StringTable;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextCanvas extends Canvas implements CommandListener {
    private HotelMidlet midlet;

    private FontStyle textMetrics;
    private FontStyle altTextMetrics;
    private Command exitCommand;
    private Command backCommand;
    private int width;
    private int height;
    private int lineHeight;
    private int linesPerPage;
    private Image upIcon;
    private Image downIcon;
    private Image centerIcon;
    private int centerIconWidth;
    private int centerIconHeight;
    private String text;
    /**
     * One entry per screen row, holding that row's words each followed by a space; "" marks a row
     * without text, which the draw methods test to decide whether to show the up and down icons.
     */
    private String[] pageLines;
    /**
     * Index where the next word read starts; -1 means the start of the text has been passed and
     * text.length() means the end has been reached.
     */
    private int textPos;
    private int wordIndex;
    /**
     * 0 while reading may continue, 1 once readNextToken hit the end, 2 once readPrevToken hit the
     * start; 1 blocks scrollBack and 2 blocks scrollForward until a scroll the other way resets
     * it.
     */
    private int pageState;
    private boolean painted;
    private boolean scrolledForward;
    /** Set by a scroll key, so that only the paint it asks for moves the page. */
    private boolean scrollPending;
    /** The page as last drawn, shown again by any repaint that no scroll key asked for. */
    private Image pageImage;

    private boolean useAltMetrics;

    /**
     * Layout runs before the icons load because it fixes width and height. If an image fails to
     * load, the message is printed and later icon fields keep null and zero sizes.
     */
    public TextCanvas(HotelMidlet hotelMidlet, String pageText, boolean smallFont) {
        midlet = hotelMidlet;
        text = pageText;
        useAltMetrics = smallFont;
        initLayout();
        initCommands();
        try {
            upIcon = Image.createImage("/ico/up.png");
            downIcon = Image.createImage("/ico/down.png");
            centerIcon = Image.createImage("/ico/center.png");
            centerIconWidth = centerIcon.getWidth();
            centerIconHeight = centerIcon.getHeight();
        } catch (IOException ioexception) {
            System.out.println("Exception: ioe (no img)");
            System.out.println(ioexception.getMessage());
        }
    }

    private void initLayout() {
        width = getWidth();
        height = getHeight();
        textMetrics = new FontStyle();
        altTextMetrics = new FontStyle(2, 1, 1);
        lineHeight = !useAltMetrics ? textMetrics.getHeight() : altTextMetrics.getHeight();
        // Rows that fit fully; for example a 208 px high canvas with 13 px lines gives 16 rows,
        // and the 0 px remainder or any leftover pixels stay blank.
        linesPerPage = height / lineHeight;
        textPos = 0;
        wordIndex = 0;
        pageState = 0;
        painted = false;
        scrolledForward = false;
        pageImage = Image.createImage(width, height);
    }

    private void initCommands() {
        // The last argument is the priority that orders the commands in the menu.
        exitCommand = new Command(StringTable.get(28), Command.EXIT, 1);
        addCommand(exitCommand);
        backCommand = new Command(StringTable.get(32), Command.SCREEN, 4);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } else if (command == backCommand) {
            midlet.showScreen(0);
            return;
        }
    }

    protected final void keyPressed(int key) {
        int action;
        // DOWN and RIGHT call scrollBack, after which paint uses drawNextPage to move one line
        // further into the text; UP and LEFT call scrollForward, after which paint uses drawPrevPage
        // to move one line back.
        if ((action = getGameAction(key)) == Canvas.RIGHT) {
            scrollBack();
        } else if (action == Canvas.LEFT) {
            scrollForward();
        } else if (action == Canvas.DOWN) {
            scrollBack();
        } else if (action == Canvas.UP) {
            scrollForward();
        }
    }

    protected final void paint(Graphics g) {
        // Only the first paint and a scroll key draw the page; any other repaint, such as after a
        // menu closes or the canvas is shown again, shows the stored page as it was.
        if (!painted || scrollPending) {
            scrollPending = false;
            drawPage(pageImage.getGraphics());
        }
        g.drawImage(pageImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private void drawPage(Graphics g) {
        g.setFont(!useAltMetrics ? textMetrics.getFont() : altTextMetrics.getFont());
        g.setColor(0xffff00);
        g.fillRect(0, 0, width, height);
        // The offsets by half the icon size centre it on the canvas.
        g.drawImage(centerIcon, width / 2 - centerIconWidth / 2, height / 2 - centerIconHeight / 2, Graphics.LEFT | Graphics.TOP);
        g.setColor(0);
        // Every page drawn after the first is shifted by one line in the direction scrolledForward
        // names.
        if (painted) {
            if (scrolledForward) {
                drawPrevPage(g);
                return;
            } else {
                drawNextPage(g);
                return;
            }
        } else if (!painted) {
            drawFirstPage(g);
            painted = true;
            return;
        }
    }

    private void drawFirstPage(Graphics g) {
        int i = 0;
        pageLines = new String[linesPerPage];
        for (i = 0; i < linesPerPage; i++) {
            pageLines[i] = new String();
        }

        String word = new String();
        String row = new String();
        wordIndex = 0;
        for (i = 0; i < linesPerPage && (word = readNextToken()) != null; ) {
            wordIndex++;
            // A 10 px margin is kept; with a 176 px canvas a word is moved to the next row once
            // the row would exceed 166 px. A word wider than that is never moved off an empty row,
            // so it fills a row of its own.
            if ((!useAltMetrics ? textMetrics.stringWidth(row + word) : altTextMetrics.stringWidth(row + word)) > width - 10 && !row.equals("")) {
                // Each row is centred horizontally at y = row × lineHeight.
                g.drawString(row + " ", width / 2, i * lineHeight, Graphics.HCENTER | Graphics.TOP);
                pageLines[i] = row;
                row = word;
                i++;
            } else {
                row = row + word;
            }
        }

        // A null word means the text ended before the page filled. The loop tests i before
        // reading, so i is still a valid row here.
        if (word == null) {
            g.drawString(row + " ", width / 2, i * lineHeight, Graphics.HCENTER | Graphics.TOP);
            pageLines[i] = row;
            return;
        }
        // The page is full and row holds only the word that overflowed; rewinding it makes it the
        // first word read by the next forward draw.
        int k = countWords(row);
        wordIndex -= k;
        skipBack(k);
        // The icon at the lower right corner shows that more text follows.
        g.drawImage(downIcon, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private void drawNextPage(Graphics g) {
        int i = 0;
        // The top row is about to scroll off, so its words no longer count as shown.
        wordIndex -= countWords(pageLines[0]);
        if (!pageLines[0].equals("")) {
            g.drawImage(upIcon, width - 2, 2, Graphics.RIGHT | Graphics.TOP);
        }
        for (i = 0; i < pageLines.length - 1; i++) {
            pageLines[i] = pageLines[i + 1];
            g.drawString(pageLines[i] + " ", width / 2, i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        // The shift loop leaves i at the last row, which is refilled from the text below.
        pageLines[i] = "";
        String word = new String();
        String row = new String();
        // Unlike drawFirstPage this loop fills a single row, stopping at the first word that
        // overflows it.
        for (; (word = readNextToken()) != null; ) {
            wordIndex++;
            if ((!useAltMetrics ? textMetrics.stringWidth(row + word) : altTextMetrics.stringWidth(row + word)) > width - 10 && !row.equals("")) {
                g.drawString(row + " ", width / 2, i * lineHeight, Graphics.HCENTER | Graphics.TOP);
                pageLines[i] = row;
                row = word;
                break;
            }
            row = row + word;
        }

        if (word == null) {
            g.drawString(row + " ", width / 2, i * lineHeight, Graphics.HCENTER | Graphics.TOP);
            pageLines[i] = row;
            return;
        }
        int k = countWords(row);
        wordIndex -= k;
        skipBack(k);
        // The down icon shows only when the new bottom row holds text.
        if (!pageLines[pageLines.length - 1].equals("")) {
            g.drawImage(downIcon, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private void drawPrevPage(Graphics g) {
        int i = 0;
        // The bottom row scrolls off, so its words are taken out of the page count.
        wordIndex -= countWords(pageLines[pageLines.length - 1]);
        if (!pageLines[pageLines.length - 1].equals("")) {
            g.drawImage(downIcon, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        for (i = pageLines.length - 2; i >= 0; i--) {
            pageLines[i + 1] = pageLines[i];
            g.drawString(pageLines[i] + " ", width / 2, (i + 1) * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        // The loop ends with i at -1, so index i + 1 is the freed top row.
        pageLines[i + 1] = "";
        String word = new String();
        String row = new String();
        for (; (word = readPrevToken()) != null; ) {
            wordIndex++;
            if ((!useAltMetrics ? textMetrics.stringWidth(row + word) : altTextMetrics.stringWidth(row + word)) > width - 10 && !row.equals("")) {
                g.drawString(row + " ", width / 2, (i + 1) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                pageLines[i + 1] = row;
                row = word;
                break;
            }
            // Words arrive in reverse order, so each one is put in front of the row built so far.
            row = word + row;
        }

        if (word == null) {
            g.drawString(row + " ", width / 2, (i + 1) * lineHeight, Graphics.HCENTER | Graphics.TOP);
            pageLines[i + 1] = row;
            return;
        }
        int k = countWords(row);
        wordIndex -= k;
        // Reading the overflowing word again moves textPos back to the top edge of the page, ready
        // for the next backward draw.
        skipForward(k);
        if (!pageLines[0].equals("")) {
            g.drawImage(upIcon, width - 2, 2, Graphics.RIGHT | Graphics.TOP);
        }
    }

    private void scrollBack() {
        if (pageState == 1) {
            return;
        }
        pageState = 0;
        // On a direction change, textPos is at the top edge of the page. Skipping the page's words
        // moves it to the bottom edge; for example, a page of 40 words is skipped by 40 reads.
        if (scrolledForward) {
            skipForward(wordIndex);
        }
        scrolledForward = false;
        scrollPending = true;
        repaint();
        return;
    }

    private void scrollForward() {
        if (pageState == 2) {
            return;
        }
        pageState = 0;
        // Mirror of scrollBack: textPos is moved from the bottom edge back to the top edge before
        // reading upward.
        if (!scrolledForward) {
            skipBack(wordIndex);
        }
        scrolledForward = true;
        scrollPending = true;
        repaint();
        return;
    }

    /**
     * Skips leading whitespace, collects one word and stops on the whitespace after it. For
     * example, at textPos 0 in "Hi there", it returns "Hi " and leaves textPos at 2. It returns
     * null and sets pageState to 1 only when the cursor already sits at the end.
     */
    private String readNextToken() {
        if (textPos == text.length()) {
            pageState = 1;
            return null;
        }
        String word = new String();
        int i = textPos;
        int k = text.length();
        for (; i < k; i++) {
            // The check matters because textPos may be -1 after backward reading, and that index
            // is skipped here.
            if (i < 0 || i >= text.length()) {
                continue;
            }
            char c = text.charAt(i);
            // control characters are skipped; whitespace ends a non-empty word
            if (c == '\r' || c == '\f' || c == '\b') {
                continue;
            }
            if (c != '\n' && c != ' ' && c != '\t') {
                word = word + c;
            } else if (!word.equals("")) {
                break;
            }
        }

        // If no whitespace ended the word, textPos becomes text.length(), so the next call reports
        // the end.
        textPos = i;
        // Each word carries exactly one trailing space, which lets countWords recover word counts
        // from stored rows.
        return word + ' ';
    }

    /**
     * Reads one word backward and leaves textPos on the whitespace before it, or at -1 once the
     * start is passed. From textPos 7 in "Hi there" it returns "there " and leaves textPos at 2.
     */
    private String readPrevToken() {
        if (textPos == -1) {
            pageState = 2;
            return null;
        }
        String word = new String();
        int i = textPos;
        for (; i >= 0; i--) {
            // The check matters because textPos may equal text.length() after forward reading.
            if (i < 0 || i >= text.length()) {
                continue;
            }
            char c = text.charAt(i);
            // control characters are skipped; whitespace ends a non-empty word
            if (c == '\r' || c == '\f' || c == '\b') {
                continue;
            }
            if (c != '\n' && c != ' ' && c != '\t') {
                word = c + word;
            } else if (!word.equals("")) {
                break;
            }
        }

        textPos = i;
        return word + ' ';
    }

    /**
     * Stops early when the end is reached, leaving pageState at 1.
     */
    private void skipForward(int i) {
        for (int j = 0; j < i; j++) {
            if (readNextToken() == null) {
                return;
            }
        }
    }

    private void skipBack(int i) {
        for (int j = 0; j < i; j++) {
            if (readPrevToken() == null) {
                return;
            }
        }
    }

    /**
     * Counts spaces, which equals the number of words in a row built from tokens; "Hi there "
     * gives 2 and "" gives 0.
     */
    private static int countWords(String str) {
        int i = 0;
        int j = 0;
        while ((j = str.indexOf(' ', j)) != -1) {
            j++;
            i++;
        }
        return i;
    }
}
