package app.hotel.canvas;

import app.hotel.HotelMidlet;
import app.hotel.StringTable;

/*
 * The help screen: one row per key (labels 0 to 5) with what it does (the fields of text 7).
 */
public final class HelpCanvas extends InfoCanvas {
	public HelpCanvas(HotelMidlet hotelMidlet) {
		super(hotelMidlet, null, new String[] { StringTable.get(0), StringTable.get(1), StringTable.get(2),
			StringTable.get(3), StringTable.get(4), StringTable.get(5) }, StringTable.get(7), false);
	}
}
