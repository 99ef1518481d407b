package app.hotel;

import app.hotel.canvas.TextEditCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text field typed with the keypad's multi-tap letters, as TextEditCanvas types them: the same
 * key pressed again within two seconds cycles through its characters, * switches the letter case
 * (a, A, Aa: capital after a space or at the start) and # deletes the last character.
 */
public final class MultiTapItem extends CustomItem
{
	private static final String[] CASE_LABELS = { "a", "A", "Aa" };
	private int width;
	private int height;
	private String text = "";
	private int lastKey = -1;
	private int charIndex;
	private int caseMode;
	private long lastPressTime;

	public MultiTapItem( String label, int w, int h )
	{
		super( label );
		width = w;
		height = h;
	}

	protected final int getMinContentWidth()
	{
		return width;
	}

	protected final int getMinContentHeight()
	{
		return height;
	}

	protected final int getPrefContentWidth( int h )
	{
		return width;
	}

	protected final int getPrefContentHeight( int w )
	{
		return height;
	}

	protected final void paint( Graphics g, int w, int h )
	{
		Font font = g.getFont();
		// Keeps the end of the text visible, as TextEditCanvas does.
		String shown = text + "|";
		while (font.stringWidth( shown ) > w - 30) shown = shown.substring( 1 );

		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 0, w, h );
		g.setColor( 0x000000 );
		g.drawRect( 0, 0, w - 1, h - 1 );
		g.drawString( shown, 3, 2, Graphics.LEFT | Graphics.TOP );
		g.drawString( CASE_LABELS[caseMode], w - 3, 2, Graphics.RIGHT | Graphics.TOP );
	}

	protected final void keyPressed( int key )
	{
		if (key == Canvas.KEY_STAR)
		{
			if (++caseMode == 3) caseMode = 0;
		}
		else if (key == Canvas.KEY_POUND)
		{
			if (text.length() > 0) text = text.substring( 0, text.length() - 1 );
			lastKey = -1;
		}
		else if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9)
		{
			// Key 1 is the first row of TextEditCanvas.keyChars and key 0 the last.
			typeKey( key == Canvas.KEY_NUM0 ? 9 : key - Canvas.KEY_NUM1 );
		}
		repaint();
	}

	private void typeKey( int keyNo )
	{
		long now = System.currentTimeMillis();

		if (keyNo == lastKey && now - lastPressTime < 2000 && text.length() > 0)
		{
			// Replaces the character of the previous press by the key's next one.
			charIndex = (charIndex + 1) % TextEditCanvas.keyChars[keyNo].length;
			text = text.substring( 0, text.length() - 1 );
		}
		else charIndex = 0;

		char c = TextEditCanvas.keyChars[keyNo][charIndex];
		if (caseMode == 1 || (caseMode == 2 && (text.length() == 0 || text.endsWith( " " ))))
			c = Character.toUpperCase( c );
		text = text + c;
		lastKey = keyNo;
		lastPressTime = now;
	}

	public final String getText()
	{
		return text;
	}

	public final void clear()
	{
		text = "";
		lastKey = -1;
		repaint();
	}
}
