package djk.microtext;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The operations in the store's history, newest first. An entry is "id:argument", id naming the
 * operation's string. Back returns to the setup menu.
 */
public class HistoryScreen extends Canvas implements CommandListener {
  private MidletMicrotext midlet;
  private MicrotextStore store;
  private Localizer localizer;
  private Command backCommand;
  private Command exitCommand;

  public HistoryScreen(MidletMicrotext midlet, MicrotextStore store, Localizer localizer) {
    this.midlet = midlet;
    this.store = store;
    this.localizer = localizer;
    updateLabels();
    updateCommands();
    setCommandListener(this);
  }

  public void updateLabels() {
    setTitle(localizer.getString(12));
  }

  public void updateCommands() {
    if(backCommand != null) { // Not at the first call.
      removeCommand(backCommand);
      removeCommand(exitCommand);
    }
    backCommand = new Command(localizer.getString(15), Command.BACK, 1);
    exitCommand = new Command(localizer.getString(17), Command.EXIT, 1);
    addCommand(backCommand);
    addCommand(exitCommand);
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

  public void commandAction(Command comm, Displayable dis) {
    if(comm == backCommand)
      midlet.showSetupMenu();
    else {
      midlet.destroyApp(false);
      midlet.notifyDestroyed();
    }
  }
}
