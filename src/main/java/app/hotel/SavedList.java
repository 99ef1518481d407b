package app.hotel;

import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved hotels and the registration, kept in a record store. The first record holds
 * "code;unlock code", each further record one saved entry. The code is made at random on the
 * first run; the installation is registered once the unlock code belonging to it is entered.
 */
public final class SavedList
{
	private static boolean registered;
	private String storeName;
	private String code;
	private String unlockCode = "";
	private Vector entries = new Vector();

	public SavedList( String name )
	{
		storeName = name;
		try
		{
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			// save() rebuilds the store, so its records are numbered 1, 2, ... without gaps.
			for (int i=1; i <= rs.getNumRecords(); i++)
			{
				String record = new String( rs.getRecord( i ) );
				if (i > 1) entries.addElement( record );
				else
				{
					code = DelimitedText.field( record, 0, ';' );
					unlockCode = DelimitedText.field( record, 1, ';' );
				}
			}
			rs.closeRecordStore();
		}
		catch( RecordStoreException rse )
		{
			System.out.println( "Exception: rse (open store)" );
		}
		if (code == null) code = String.valueOf( 100000 + new Random().nextInt( 900000 ) );
		registered = unlockCode.equals( unlockFor( code ) );
	}

	/**
	 * Writes the code, the unlock code and the entries, replacing the store's earlier content.
	 */
	public final void save()
	{
		try
		{
			try
			{
				RecordStore.deleteRecordStore( storeName );
			}
			catch( RecordStoreException notThere )
			{}
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			add( rs, code + ";" + unlockCode );
			for (int i=0; i < entries.size(); i++)
				add( rs, (String) entries.elementAt( i ) );
			rs.closeRecordStore();
		}
		catch( RecordStoreException rse )
		{
			System.out.println( "Exception: rse (save store)" );
		}
	}

	private static void add( RecordStore rs, String record ) throws RecordStoreException
	{
		byte[] data = record.getBytes();
		rs.addRecord( data, 0, data.length );
	}

	public final Vector getEntries()
	{
		return entries;
	}

	public final void addEntry( String entry )
	{
		entries.addElement( entry );
	}

	public final void removeEntry( int index )
	{
		entries.removeElementAt( index );
	}

	public final void clearEntries()
	{
		entries.removeAllElements();
	}

	public static boolean isRegistered()
	{
		return registered;
	}

	/**
	 * This installation's code, which the unlock code belongs to.
	 */
	public final String getCode()
	{
		return code;
	}

	/**
	 * Registers the installation when the unlock code belongs to getCode(); save() keeps it.
	 * @return true if the code was accepted
	 */
	public final boolean verify( String unlock )
	{
		if (!unlock.equals( unlockFor( code ) )) return false;
		unlockCode = unlock;
		registered = true;
		return true;
	}

	private static String unlockFor( String code )
	{
		long value = Long.parseLong( code );

		for (int i=0; i < 5; i++)
			value = (value * 7919 + 3571) % 999983;
		return String.valueOf( value );
	}
}
