package app.hotel;

import javax.microedition.lcdui.Font;

/**
 * A font with its metrics. The three numbers index the face, style and size tables below, so
 * FontStyle(2, 1, 1) is the small bold proportional font.
 */
public final class FontStyle
{
	private static final int[] FACES = { Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL };
	private static final int[] STYLES = { Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC };
	private static final int[] SIZES = { Font.SIZE_MEDIUM, Font.SIZE_SMALL, Font.SIZE_LARGE };
	private Font font;

	public FontStyle()
	{
		font = Font.getDefaultFont();
	}

	public FontStyle( int face, int style, int size )
	{
		font = Font.getFont( FACES[face], STYLES[style], SIZES[size] );
	}

	public final Font getFont()
	{
		return font;
	}

	public final int getHeight()
	{
		return font.getHeight();
	}

	public final int stringWidth( String s )
	{
		return font.stringWidth( s );
	}

	public final int charsWidth( char[] chars, int offset, int length )
	{
		return font.charsWidth( chars, offset, length );
	}
}
