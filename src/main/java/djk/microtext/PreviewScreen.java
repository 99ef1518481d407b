package djk.microtext;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The title screen, and the "working"/"saving" message while the worker thread runs. A key or
 * the command goes to the main menu.
 */
public class PreviewScreen extends Canvas implements CommandListener, Runnable {
  private MidletMicrotext midlet;
  private Localizer localizer;
  private Command startCommand;
  private boolean processing;
  private boolean batched;
  private boolean running; // The animation runs while this is set.
  private int tick;

  public PreviewScreen(MidletMicrotext midlet, Localizer localizer) {
    this.midlet = midlet;
    this.localizer = localizer;
    setCommandListener(this);
  }

  public void setProcessing(boolean processing) {
    this.processing = processing;
  }

  public void setBatched(boolean batched) {
    this.batched = batched;
  }

  /**
   * Starts the animation; the command is renewed so its label follows the language.
   */
  public void start() {
    if(startCommand != null)
      removeCommand(startCommand);
    startCommand = new Command(localizer.getString(36), Command.SCREEN, 1);
    addCommand(startCommand);
    if(!running) {
      running = true;
      new Thread(this).start();
    }
  }

  /**
   * Leaving preview mode moves on to the viewer, or to the save form after a save, once the
   * screens shown meanwhile are on the display, and only if this screen is still the one shown.
   */
  public void setPreviewMode(boolean preview) {
    processing = preview;
    if(!preview)
      Display.getDisplay(midlet).callSerially(new Runnable() {
        public void run() {
          if(!isShown())
            return;
          if(batched)
            midlet.showSaveForm();
          else
            midlet.showProcessor(true);
        }
      });
  }

  public void run() {
    while(running) {
      tick++;
      repaint();
      try {
        Thread.sleep(200);
      }
      catch(InterruptedException ie) {
        System.out.println(ie.getMessage());
      }
    }
  }

  protected void hideNotify() {
    running = false;
  }

  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, w, h);
    g.setColor(0x000000);
    g.drawString(localizer.getString(processing ? (batched ? 2 : 1) : 0), w / 2, h / 2, Graphics.BOTTOM | Graphics.HCENTER);
    if(!processing)
      g.drawString(localizer.getString(3), w / 2, h / 2 + 20, Graphics.BOTTOM | Graphics.HCENTER);
    g.setColor(0x0080FF);
    g.fillRect(tick * 8 % w, h / 2 + 30, 16, 4); // The animation: a bar running across.
  }

  protected void keyPressed(int keyCode) {
    midlet.showMainMenu();
  }

  public void commandAction(Command comm, Displayable dis) {
    midlet.showMainMenu();
  }
}
