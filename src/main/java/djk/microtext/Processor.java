package djk.microtext;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The viewer: the store's current text, word-wrapped at the zoom level's text size, rotated and
 * scrolling by itself at the scroll speed. It also runs the operations on the text, each added to
 * the history as "id:argument" (id names the operation's string).
 */
public class Processor extends BackExitCanvas implements Runnable {
  // Zoom levels 3 and 4 draw the medium and large fonts at twice the size.
  private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
  private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
  private int[] settings = new int[4]; // Copies of the store's settings.
  private Vector words; // The word cache: {start, end} of each word in cached.
  private String cached;
  private boolean regenerate;
  private Vector found = new Vector(); // Positions of the last search's or find's occurrences.
  private String foundIn; // The text they were found in.
  private int foundLength;
  private boolean marked; // Set by find: the occurrences are marked in the view.
  private boolean jump; // Set by find: scroll to the first occurrence at the next paint.
  private int offset; // Scroll position, in lines' pixels.
  private int height; // Height of all the lines at the last paint.
  private int lineHeight;

  public Processor(MidletMicrotext midlet, MicrotextStore store, Localizer localizer) {
    super(midlet, store, localizer);
    for(int i = 0; i < settings.length; i++)
      applySetting(i);
    updateLabels();
    new Thread(this).start(); // The scrolling.
  }

  public void setRegenerate(boolean regenerate) {
    this.regenerate = regenerate;
  }

  public void applySetting(int index) {
    settings[index] = store.getSetting(index);
    repaint();
  }

  public void updateLabels() {
    setTitle(localizer.getString(4));
  }

  public void setText(String text) {
    show(text);
    history(37, text);
  }

  /**
   * Shows each character of the text as its four hex digits.
   */
  public void setEncodedText(String text) {
    StringBuffer hex = new StringBuffer();
    for(int i = 0; i < text.length(); i++)
      hex.append(Integer.toHexString(0x10000 + text.charAt(i)).substring(1));
    show(hex.toString());
    history(82, text);
  }

  public void search(String text, boolean matchCase, boolean wholeWords) {
    occurrences(text, matchCase, wholeWords);
    marked = false;
    history(27, text);
    midlet.showMessage(localizer.getString(19) + " " + found.size());
  }

  public void find(String text, boolean matchCase, boolean wholeWords) {
    occurrences(text, matchCase, wholeWords);
    marked = true;
    jump = true;
    history(28, text);
  }

  /**
   * Puts the text in place of the last search's or find's occurrences; the flags were theirs.
   * Once the store holds another text (a slot was loaded) there are none.
   */
  public void replace(String text, boolean matchCase, boolean wholeWords) {
    String old = store.getText();
    if(!old.equals(foundIn))
      found = new Vector();
    StringBuffer b = new StringBuffer();
    int last = 0;
    for(int i = 0; i < found.size(); i++) {
      int p = ((Integer)found.elementAt(i)).intValue();
      b.append(old.substring(last, p)).append(text);
      last = p + foundLength;
    }
    show(b.append(old.substring(last)).toString());
    history(29, text);
  }

  /**
   * Saves the current text into slot index.
   */
  public void runBatch(int index) {
    store.saveEntry(index, store.getText());
    history(33, String.valueOf(index + 1));
  }

  private void show(String text) {
    store.setText(text);
    found = new Vector();
    marked = false;
    offset = 0;
    regenerate = true;
  }

  private void history(int id, String argument) {
    store.addHistory(id + ":" + argument);
  }

  private void occurrences(String needle, boolean matchCase, boolean wholeWords) {
    String text = foundIn = store.getText();
    if(!matchCase) {
      text = text.toLowerCase();
      needle = needle.toLowerCase();
    }
    found = new Vector();
    foundLength = needle.length();
    for(int p = needle.length() == 0 ? -1 : text.indexOf(needle); p >= 0; p = text.indexOf(needle, p + 1)) {
      int e = p + foundLength;
      if(!wholeWords || (p == 0 || !wordChar(text.charAt(p - 1))) && (e == text.length() || !wordChar(text.charAt(e)))) {
        found.addElement(new Integer(p));
        p = e - 1; // Occurrences don't overlap.
      }
    }
  }

  private static boolean wordChar(char c) {
    return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c);
  }

  public void run() {
    while(true) {
      try {
        Thread.sleep(100);
      }
      catch(InterruptedException ie) {
        System.out.println(ie.getMessage());
      }
      if(settings[2] > 0 && isShown()) {
        offset += settings[2];
        repaint();
      }
    }
  }

  protected void keyPressed(int keyCode) {
    if(getGameAction(keyCode) == UP)
      offset -= lineHeight;
    else if(getGameAction(keyCode) == DOWN)
      offset += lineHeight;
    repaint();
  }

  /**
   * Lays the words out on a page image (half size when the zoom doubles it), then puts the page
   * on screen turned by the rotation.
   */
  public void paint(Graphics g) {
    String text = store.getText();
    if(regenerate || text != cached) {
      words = new Vector();
      for(int s = 0, e = 0; s < text.length(); s = e + 1) {
        e = text.indexOf(' ', s) < 0 ? text.length() : text.indexOf(' ', s);
        if(e > s)
          words.addElement(new int[]{s, e});
      }
      cached = text;
      regenerate = false;
    }
    int scale = settings[0] < 3 ? 1 : 2;
    boolean turned = settings[1] % 2 == 1;
    int pw = (turned ? getHeight() : getWidth()) / scale;
    int ph = (turned ? getWidth() : getHeight()) / scale;
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, SIZES[settings[0]]);
    lineHeight = f.getHeight();
    offset = Math.max(0, Math.min(offset, height - ph));
    Image page = Image.createImage(pw, ph);
    Graphics pg = page.getGraphics();
    pg.setFont(f);
    int x = 0;
    int y = 0;
    for(int i = 0; i < words.size(); i++) {
      int[] word = (int[])words.elementAt(i);
      int s = word[0];
      if(x > 0 && x + f.substringWidth(text, s, word[1] - s) > pw) { // Wrap before the word.
        x = 0;
        y += lineHeight;
      }
      while(s < word[1]) { // A word wider than the page is broken.
        int n = word[1];
        while(n > s + 1 && x + f.substringWidth(text, s, n - s) > pw)
          n--;
        for(int k = 0; marked && k < found.size(); k++) { // Mark the occurrences in s to n.
          int a = Math.max(((Integer)found.elementAt(k)).intValue(), s);
          int b = Math.min(((Integer)found.elementAt(k)).intValue() + foundLength, n);
          if(a < b) {
            pg.setColor(0xFFFF00);
            pg.fillRect(x + f.substringWidth(text, s, a - s), y - offset, f.substringWidth(text, a, b - a), lineHeight);
            if(jump && k == 0) {
              jump = false;
              offset = y;
              repaint();
            }
          }
        }
        pg.setColor(0x000000);
        pg.drawSubstring(text, s, n - s, x, y - offset, Graphics.TOP | Graphics.LEFT);
        x += f.substringWidth(text, s, n - s) + f.charWidth(' ');
        if(n < word[1]) {
          x = 0;
          y += lineHeight;
        }
        s = n;
      }
    }
    height = y + lineHeight;
    if(scale > 1) {
      int[] small = new int[pw * ph];
      page.getRGB(small, 0, pw, 0, 0, pw, ph);
      int[] big = new int[small.length * 4];
      for(int i = 0; i < big.length; i++)
        big[i] = small[i / (pw * 4) * pw + i % (pw * 2) / 2];
      page = Image.createRGBImage(big, pw * 2, ph * 2, false);
    }
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.drawRegion(page, 0, 0, page.getWidth(), page.getHeight(), TRANSFORMS[settings[1]], 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  void back() {
    midlet.showMainMenu();
  }
}
