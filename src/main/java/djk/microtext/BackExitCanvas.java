/*
 * Gives its subclasses Back and Exit commands labelled with localizer strings 15 and 17. Back
 * calls the subclass's back(), and any other command sent to this listener destroys and exits the
 * midlet. Calling updateCommands again rebuilds both commands, so their labels follow a language
 * change.
 */
package djk.microtext;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * A canvas with the Back and Exit commands in the current language; back() says where Back goes.
 */
abstract class BackExitCanvas extends Canvas implements CommandListener {
  protected MidletMicrotext midlet;
  protected MicrotextStore store;
  protected Localizer localizer;
  private Command backCommand;
  private Command exitCommand;

  BackExitCanvas(MidletMicrotext midlet, MicrotextStore store, Localizer localizer) {
    this.midlet = midlet;
    this.store = store;
    this.localizer = localizer;
    // localizer has to be assigned before this call, because updateCommands reads its strings.
    updateCommands();
    setCommandListener(this);
  }

  public void updateCommands() {
    if(backCommand != null) { // Not at the first call.
      // The old pair is removed before the new one is added, so the screen never shows two Back or
      // two Exit commands.
      removeCommand(backCommand);
      removeCommand(exitCommand);
    }
    backCommand = new Command(localizer.getString(15), Command.BACK, 1);
    exitCommand = new Command(localizer.getString(17), Command.EXIT, 1);
    addCommand(backCommand);
    addCommand(exitCommand);
  }

  abstract void back();

  public void commandAction(Command comm, Displayable dis) {
    if(comm == backCommand)
      back();
    else {
      midlet.destroyApp(false);
      midlet.notifyDestroyed();
    }
  }
}
