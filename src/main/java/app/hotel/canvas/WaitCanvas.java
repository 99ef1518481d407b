package app.hotel.canvas;

import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.StringTable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The "please wait" screen of the search threads: a block moves along a bar under the text until
 * setWaiting(false) ends the animation thread.
 */
public final class WaitCanvas extends Canvas implements Runnable {
	private FontStyle font;
	private boolean waiting;
	private int step;

	public WaitCanvas(HotelMidlet hotelMidlet) {
		font = new FontStyle();
		waiting = true;
		new Thread(this).start();
	}

	public final void setWaiting(boolean flag) {
		waiting = flag;
	}

	public final void run() {
		while(waiting) {
			try {
				// Ten positions along the bar, one every 150 ms.
				step = (step + 1) % 10;
				repaint();
				Thread.sleep(150);
			} catch(InterruptedException ie) {
				System.out.println("Exception: ie (wait thread)");
			}
		}
	}

	protected final void paint(Graphics g) {
		int w = getWidth();
		int y = getHeight() / 2;
		g.setFont(font.getFont());
		g.setColor(0xff8000);
		g.fillRect(0, 0, w, getHeight());
		g.setColor(0xffffff);
		g.drawString(StringTable.get(29), w / 2, y - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
		g.drawRect(w / 2 - 51, y + 4, 101, 9);
		g.fillRect(w / 2 - 49 + step * 10, y + 6, 8, 6);
	}
}
