/*
 * A form item that paints a label and the current entry of a vector, and moves through the entries
 * with arrow or digit keys, wrapping at both ends. Each handled key press and each traversal out
 * calls notifyStateChanged so the form's listener can react, and setChoices swaps the list and
 * resets to the first entry.
 */
package app.hotel;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Provides multiple choice navigation in a vector of values
 */
public final class ChoicePicker extends CustomItem
{
	private int minWidth = 100, minHeight = 25;
	private String label;
	private Vector choices;
	private int index;

	/**
	 * The public constructor passes an empty label here, so the label is painted inside the item
	 * instead.
	 */
	private ChoicePicker( String _dummy_ )
	{
		super(_dummy_);
	}

	public ChoicePicker( String _label_, Vector options, int width, int height )
	{
		this("");
		minWidth = width;
		minHeight = height;
		label = _label_;
		choices = options;
		index = 0;
	}

	public final int getMinContentHeight()
	{
		return minHeight;
	}

	public final int getMinContentWidth()
	{
		return minWidth;
	}

	public final int getPrefContentHeight( int width )
	{
		return getMinContentHeight();
	}
	public final int getPrefContentWidth( int height )
	{
		return getMinContentWidth();
	}

	public final int getLayout()
	{
		return LAYOUT_CENTER;
	}
	
	public final void paint( Graphics g, int w, int h )
	{		
		Font font = g.getFont();

		g.setColor( 0xFF8000 );
		g.fillRect( 0, 0, w, h );
		g.setColor( 0xFFFFFF );
		g.drawString( label, w/2, 0, Graphics.HCENTER | Graphics.TOP );

		String shown = new StringBuffer().append( "<<" ).append( choices.elementAt(index) ).append( ">>" ).toString();
		// Only one cut is made: five chars are dropped and "...>>" added, so "<<Bucharest>>"
		// becomes "<<Buchar...>>", which may still be too wide.
		if (font.stringWidth(shown) > w-5)
		{
			shown = shown.substring(0, shown.length()-5);
			shown = new StringBuffer().append( shown ).append( "...>>" ).toString();
		}

		g.drawString( shown, w/2, h, Graphics.HCENTER | Graphics.BOTTOM );
	}

	public final void keyPressed( int key )
	{
		int game = getGameAction(key);

		if (game == Canvas.LEFT || key == '4')
		{
			// Post-decrement compares the old index, so from 0 it wraps to the last entry; UP and
			// '2' behave the same way.
			if (index-- == 0) index = choices.size()-1;
			notifyStateChanged();
		}
		else if (game == Canvas.RIGHT || key == '6')
		{
			// With six choices and index 5, the index goes to 6 and is then reset to 0.
			if (index++ == choices.size()-1) index = 0;
			notifyStateChanged();
		}
		else if (game == Canvas.UP || key == '2')
		{
			if (index-- == 0) index = choices.size()-1;
			notifyStateChanged();
		}
		else if (game == Canvas.DOWN || key == '8')
		{
			if (index++ == choices.size()-1) index = 0;
			notifyStateChanged();
		}

		// Repaint runs on every key, including unhandled ones.
		repaint();
	}

	public final void traverseOut()
	{
		notifyStateChanged();
	}

	public final void setChoices( Vector _choices )
	{
		choices = _choices;
		// Reset because the old index may lie beyond the new list.
		index = 0;

		repaint();
	}

	public final String getValue()
	{
		return (String) choices.elementAt(index);
	}

	public final int getIndex()
	{
		return index;
	}
	
	public final boolean isLast()
	{
		if (index != choices.size()-1)
			return false;
		else return true;
	}
}
