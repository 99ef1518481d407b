package app.hotel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides external strings read from localized string file.
 */
public final class StringTable
{
	private InputStream stream = null;
	private static String[] strings;
	// last language selection
	private static boolean romanian;
	// trivial xor encryption
	private int xorKey = 1;

	/**
	 * Open resource and read out strings
	 * @param roLanguage selector of language to read, false is english
	 */
	public final boolean load( boolean roLanguage )
	{
		romanian = roLanguage;
		closeStream();

		stream =
			( romanian ? openResource("/lng/rom.lng") :
			openResource("/lng/eng.lng") );
		if (stream == null) return false;

		readStrings();
		return true;
	}

	private InputStream openResource( String resourceName )
	{
		return getClass().getResourceAsStream(resourceName);
	}

	private void closeStream()
	{
		try
		{
			if (stream != null) stream.close();
		}
		catch(IOException ioe )
		{
			System.out.println( "Exception: ioe (close stream menu)");
			System.out.println( ioe.getMessage() );
		}
	}

	private void readStrings()
	{
		String count = readLine();
		// The first line holds the number of strings that follow.
		strings = new String[ Integer.parseInt( count ) ];

		for (int i=0; i < strings.length; i ++)
			strings[i] = readLine();
	}

	private String readLine()
	{
		String result = new String();
		int input = 0;

		try
		{
			while ((input = stream.read()) != -1)
			{
				char x = (char) input;
				char c = (char) (x ^ xorKey);
				// After 255 the key wraps to 1, never 0.
				if (xorKey++ == 255) xorKey = 1;

				if (c == '\r') continue;
				if (c == '\n') break;

				result = result + c;
			}
		}
		catch( IOException ioe )
		{
			System.out.println( "Exception: ioe (read line menu)");
			System.out.println( ioe.getMessage() );
		}

		// Drops everything up to the first ',', e.g. "12,Text" gives "Text". Lines without ',' are
		// kept whole.
		if (result.compareTo("") != 0)
			result = result.substring( result.indexOf(',') + 1 );

		return result;
	}

	/**
	 * Returns info concerning last language selection
	 */
	public static boolean isRomanian()
	{
		return romanian;
	}

	/**
	 * Retrieves an internal string
	 * @param id numerical identifier of string
	 */
	public static String get( int id )
	{
		// strings is filled by load(); calling get before a successful load throws.
		return strings[id];
	}
}
