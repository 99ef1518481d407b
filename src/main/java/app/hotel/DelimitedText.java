package app.hotel;

/**
 * Static helpers on delimiter-separated records such as "name;3;...".
 */
public final class DelimitedText
{
	private DelimitedText()
	{}

	/**
	 * Returns the index-th field, 0 being the first, or "" when the text has fewer fields.
	 */
	public static String field( String text, int index, char delimiter )
	{
		int start = 0;

		for (int i=0; i < index; i++)
		{
			start = text.indexOf( delimiter, start ) + 1;
			if (start == 0) return "";
		}
		int end = text.indexOf( delimiter, start );
		return end == -1 ? text.substring( start ) : text.substring( start, end );
	}

	/**
	 * Returns the number the text starts with, e.g. 12 for "12;x", or -1 when it starts with no
	 * digit.
	 */
	public static int parse( String text )
	{
		int i = 0;

		while (i < text.length() && Character.isDigit( text.charAt( i ) )) i++;
		return i == 0 ? -1 : Integer.parseInt( text.substring( 0, i ) );
	}

	/**
	 * Returns the number in the first field, -1 when there is none.
	 */
	public static int parse( String text, char delimiter )
	{
		return parse( field( text, 0, delimiter ) );
	}

	/**
	 * Loose match: true when the part occurs anywhere in the text.
	 * @param ignoreCase flag if letter case is ignored
	 */
	public static boolean matches( String text, String part, boolean ignoreCase )
	{
		if (ignoreCase)
		{
			text = text.toLowerCase();
			part = part.toLowerCase();
		}
		return text.indexOf( part ) != -1;
	}
}
