/*
 * A form that holds one message under the localized title, with a Back and an Exit command; Back
 * asks the midlet for the viewer, and any other command ends the midlet.
 */
package djk.microtext;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows one message; Back returns to the viewer.
 */
public class TextScreen extends Form implements CommandListener {
  private MidletMicrotext midlet;
  private Command backCommand;

  public TextScreen(MidletMicrotext midlet, Localizer localizer, String message) {
    super(localizer.getString(0));
    this.midlet = midlet;
    append(message);
    backCommand = new Command(localizer.getString(15), Command.BACK, 1);
    addCommand(backCommand);
    addCommand(new Command(localizer.getString(17), Command.EXIT, 1));
    setCommandListener(this);
  }

  public void commandAction(Command comm, Displayable dis) {
    // Back is the only command kept in a field, so any other command reaching this listener takes
    // the exit branch.
    if(comm == backCommand)
      midlet.showProcessor(false);
    else { // Exit.
      midlet.destroyApp(false);
      midlet.notifyDestroyed();
    }
  }
}
