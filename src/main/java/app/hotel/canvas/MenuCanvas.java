package app.hotel.canvas;

import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.SavedList;
import app.hotel.StringTable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/*
 * The start menu: row r opens screen r + 1 of HotelMidlet.showScreen (labels 20 to 26), the last
 * row exits. Registration, screen 7, is offered only while unregistered. Up and down move the
 * highlight, Fire or Select opens the row.
 */
public final class MenuCanvas extends Canvas implements CommandListener {
	private HotelMidlet midlet;
	private FontStyle font;
	private String[] rows;
	private int selected;
	private Command exitCommand;
	private Command selectCommand;

	public MenuCanvas(HotelMidlet hotelMidlet) {
		midlet = hotelMidlet;
		font = new FontStyle();
		rows = new String[SavedList.isRegistered() ? 7 : 8];
		for(int i = 0; i < rows.length - 1; i++)
			rows[i] = StringTable.get(20 + i);
		rows[rows.length - 1] = StringTable.get(28);
		exitCommand = new Command(StringTable.get(28), Command.EXIT, 1);
		addCommand(exitCommand);
		selectCommand = new Command(StringTable.get(35), Command.SCREEN, 1);
		addCommand(selectCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable d) {
		if(cmd == exitCommand)
			exit();
		else if(cmd == selectCommand)
			open();
	}

	private void open() {
		if(selected == rows.length - 1)
			exit();
		else
			midlet.showScreen(selected + 1);
	}

	private void exit() {
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
	}

	protected final void keyPressed(int key) {
		int keyState = getGameAction(key);
		// Up and down wrap around the rows.
		if(keyState == Canvas.UP) {
			if(--selected == -1)
				selected = rows.length - 1;
		} else if(keyState == Canvas.DOWN) {
			if(++selected == rows.length)
				selected = 0;
		} else if(keyState == Canvas.FIRE) {
			open();
		}
		repaint();
	}

	protected final void paint(Graphics g) {
		int lineHeight = font.getHeight();
		int top = (getHeight() - rows.length * lineHeight) / 2;
		g.setFont(font.getFont());
		g.setColor(0xff8000);
		g.fillRect(0, 0, getWidth(), getHeight());
		for(int i = 0; i < rows.length; i++) {
			// The selected row is white on a black box as wide as its text.
			if(i == selected) {
				int w = font.stringWidth(rows[i]);
				g.setColor(0x000000);
				g.fillRect((getWidth() - w) / 2, top + i * lineHeight, w, lineHeight);
			}
			g.setColor(0xffffff);
			g.drawString(rows[i], getWidth() / 2, top + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
