package djk.microtext;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The operations in the store's history, newest first. An entry is "id:argument", id naming the
 * operation's string. Back returns to the setup menu.
 */
public class HistoryScreen extends BackExitCanvas {

  public HistoryScreen(MidletMicrotext midlet, MicrotextStore store, Localizer localizer) {
    super(midlet, store, localizer);
    updateLabels();
  }

  public void updateLabels() {
    setTitle(localizer.getString(12));
  }

  public void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0x000000);
    Vector history = store.getHistory();
    if(history.size() == 0)
      g.drawString(localizer.getString(20), 0, 0, Graphics.TOP | Graphics.LEFT);
    int y = 0;
    for(int i = history.size() - 1; i >= 0; i--) {
      g.drawString(entry(i), 0, y, Graphics.TOP | Graphics.LEFT);
      y += Font.getDefaultFont().getHeight();
    }
  }

  /**
   * History entry i as shown: the operation's name in the current language and its argument.
   */
  String entry(int i) {
    String e = (String)store.getHistory().elementAt(i);
    int colon = e.indexOf(':');
    return localizer.getString(Integer.parseInt(e.substring(0, colon))) + e.substring(colon);
  }

  void back() {
    midlet.showSetupMenu();
  }
}
