package app.hotel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Provides reading functions for the encrypted data files
 */
public final class DataReader
{
	private InputStream stream = null;
	private String fileName = null;
	private int fileType = 0;
	/**
	 * Reset to 1 on every open, so decoding restarts with each resource.
	 */
	private short xorKey = 0;

	DataReader()
	{}

	/**
	 * Open resource for reading. Always call open() before using the
	 * reading routines, since they read from the last opened resource.
	 * @param resourceName resource to open and read from (path inside jar)
	 */
	public final synchronized boolean open( String resourceName )
	{
		// A single stream is shared by all callers, and opening discards the position of any
		// earlier read.
		closeStream();
		stream = openResource(resourceName);

		if (stream == null) return false;

		fileName = resourceName;
		detectType();
		xorKey = 1;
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

	/**
	 * Read all entries of the current resource whose type matches the file.
	 * Used to obtain main listing entries.
	 * @return vector of entries, each without its leading type field
	 */
	public final synchronized Vector readAll()
	{
		String entry;
		Vector entries = new Vector();

		// Reads to the end of the file. Lines of another type come back as "" and are dropped.
		while ((entry = readField(0)) != null)
			if (!entry.equals( "" )) entries.addElement( entry );

		return entries;
	}

	/**
	 * Read a line from data record, skipping the given number of lines first.
	 */
	private synchronized String readLine( int linesToSkip )
	{
		// input is -1 once the stream ends; a last line without '\n' is still returned, and null
		// only once nothing is left to read.
		int input = 0;
		String result = new String();

		try
		{
			while ((input = stream.read()) != -1)
			{
				// Read current char and decrypt it
				char c = (char) (((char)input) ^ xorKey);

				// Cycle key
				if (xorKey++ == 255) xorKey = 1;
				// The key has already advanced for this byte, so a skipped '\r' still keeps the
				// key in step.
				if (c == '\r') continue;
				if (c == '\n')
				{
					// While linesToSkip is above zero, each '\n' discards the line read so far.
					if (linesToSkip == 0) break;
					else 
					{
						--linesToSkip;
						result = "";
					}
				}
				else
				{
					result = result + c;
				}
			}
		}
		catch( IOException ioe )
		{
			System.out.println( "Exception: ioe (read line data)");
			System.out.println( ioe.getMessage() );
		}

		// handle end-of-file
		if (input == -1 && result.equals( "" )) return null;
		else return result;
	}

	/**
	 * Read a line and strip its leading type field. Expects ';' separating fields.
	 * Returns "" for empty lines or lines of another type.
	 */
	private synchronized String readField( int linesToSkip )
	{
		String result;
		
		if ((result = readLine( linesToSkip )) == null) return null;
		// Lines whose first field is not the file's type come back as "", not null, so callers
		// keep reading.
		if (result.equals( "" ) || !matchesType( result ))
			return "";

		// Return substring after first field
		return result.substring( result.indexOf(';') + 1 );
	}
	
	/**
	 * Checks if current entry matches record status
	 */
	private synchronized boolean matchesType( String entry )
	{
		// The first field is parsed as a number and compared with the type set by detectType.
		if (fileType == DelimitedText.parse(entry, ';')) return true;
		else return false;
	}

	// Record type expected in the first field, chosen by file name
	private synchronized void detectType()
	{
		// "jud.bin" and "loc.bin" also end in ".bin", so they are tested first. Other names keep
		// the previous type.
		if (fileName.endsWith( "jud.bin" )) fileType = 1;
		else if (fileName.endsWith( "loc.bin" )) fileType = 2;
		else if (fileName.endsWith( ".bin" )) fileType = 6;
	}

	/**
	 * Filters database by several fields of information, using given
	 * match criteria.
	 * @param query values to search for
	 * @param keys columns where values must match
	 * @param matchType flags if entries must match values exactly (or loosely)
	 */
	public final Vector searchRecords( String[] query, int[] keys, boolean[] matchType )
	{
		String entry;
		Vector result = new Vector();
		boolean isMatch = false;

		// Uses readLine, not readField, so lines are not filtered by type and keep their first
		// field; column 0 is that field.
		while ((entry = readLine(0)) != null)
		{
			isMatch = true;
			if (entry.equals( "" )) continue;

			// Try to match record with given filter
			for (int i = 0; i < keys.length; i++)
			{
				if (!query[i].equals( "" )) /* skip empty filter fields */
				{
					if (matchType[i] == true)
					{
						// Check for absolute match
						if (DelimitedText.field( entry, keys[i], ';' ).compareTo( query[i] ) != 0)
						{
							isMatch = false;
							break;
						}
					}
					else
					{
						// Check for loose match
						if (!DelimitedText.matches( DelimitedText.field( entry, keys[i], ';' ), query[i], true ))
						{
							isMatch = false;
							break;
						}
					}
				}
			}

			// If passes the test, add to results
			if (isMatch) result.addElement( entry );
		}
		return result;
	}

	/**
	 * Searches all first fields for given query, using given
	 * match and case criteria. Thus, the first field is the key.
	 * @param query item to search for
	 * @param match flag if the key must equal the query exactly
	 * @param matchCase flag if letter case must match
	 * @return vector of whole matching entries
	 */
	public final Vector searchByKey( String query,
								     boolean match,
								     boolean matchCase ) 
	{
		String entry;
		Vector result = new Vector();

		// The query is lowered once here, and each key is lowered below.
		if (!matchCase) query = query.toLowerCase();

		while ((entry = readLine(0)) != null)
		{
			if (entry.equals( "" )) continue;
			// Column 0 of the line as read, without the type stripping of readField.
			String key = DelimitedText.field( entry, 0, ';' );

			if (!matchCase) key = key.toLowerCase();

			// Check for exact match
			if (match == true)
			{
				if (key.equals( query ))
					result.addElement( entry );
			}
			else
			{
				// Otherwise accept a loose match
				if (DelimitedText.matches(key, query, false))
					result.addElement( entry );
			}
		}
		return result;
	}
}
