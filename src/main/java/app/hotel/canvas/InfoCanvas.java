package app.hotel.canvas;

import app.hotel.DelimitedText;
import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.StringTable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/*
 * Shows one row per label: the label in the default font and below it, in the small font, the
 * ';'-field of the values with the same index. Up and down scroll the rows when they don't fit.
 * Back returns to the result list the row came from, or to the start menu when there is none. A
 * hotel from a search (flag true) may be saved to the saved list, once.
 */
public class InfoCanvas extends Canvas implements CommandListener {
	private HotelMidlet midlet;
	private ResultCanvas resultCanvas;
	private String[] labels;
	private String values;
	private FontStyle font;
	private FontStyle smallFont;
	private int rowHeight;
	private int topRow;
	private Command exitCommand;
	private Command backCommand;
	private Command saveCommand;

	public InfoCanvas(HotelMidlet hotelMidlet, ResultCanvas rc, String[] rowLabels, String rowValues, boolean fromSearch) {
		midlet = hotelMidlet;
		resultCanvas = rc;
		labels = rowLabels;
		values = rowValues;
		font = new FontStyle();
		smallFont = new FontStyle(2, 1, 1);
		rowHeight = font.getHeight() + smallFont.getHeight();
		exitCommand = new Command(StringTable.get(28), Command.EXIT, 1);
		addCommand(exitCommand);
		if(fromSearch) {
			saveCommand = new Command(StringTable.get(30), Command.SCREEN, 1);
			addCommand(saveCommand);
		}
		backCommand = new Command(StringTable.get(32), Command.SCREEN, 4);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable d) {
		if(cmd == exitCommand) {
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		} else if(cmd == backCommand) {
			if(resultCanvas != null)
				midlet.show(resultCanvas);
			else
				midlet.showScreen(0);
		} else if(cmd == saveCommand) {
			midlet.saveEntry(values);
			removeCommand(saveCommand);
		}
	}

	protected final void keyPressed(int key) {
		int keyState = getGameAction(key);
		if(keyState == Canvas.UP && topRow > 0)
			topRow--;
		else if(keyState == Canvas.DOWN && (labels.length - topRow) * rowHeight > getHeight())
			topRow++;
		repaint();
	}

	protected final void paint(Graphics g) {
		g.setColor(0xff8000);
		g.fillRect(0, 0, getWidth(), getHeight());
		for(int i = topRow; i < labels.length; i++) {
			int y = (i - topRow) * rowHeight;
			g.setColor(0xffffff);
			g.setFont(font.getFont());
			g.drawString(labels[i], 3, y, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x000000);
			g.setFont(smallFont.getFont());
			g.drawString(DelimitedText.field(values, i, ';'), 10, y + font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
	}
}
