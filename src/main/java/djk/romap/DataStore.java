package djk.romap;

import java.io.IOException;
import java.io.InputStream;

/** Reads lines of comma separated fields from a resource of the suite. */
class DataStore {

    private InputStream in;

    /** Opens the resource for reading; false when it isn't there. */
    boolean open(String resource) {
        in = getClass().getResourceAsStream(resource);
        return in != null;
    }

    /** The first line whose first field is the text (case ignored), or null. Closes the resource. */
    String find(String text) {
        String found = null;
        StringBuffer line = new StringBuffer();
        try {
            for (int c = 0; c != -1 && found == null; ) {
                c = in.read();
                if (c == '\n' || c == -1) {
                    if (getField(line.toString(), 0, ',').equalsIgnoreCase(text))
                        found = line.toString();
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            in.close();
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        }
        return found;
    }

    /** The field at index (0 is the first) of the line. */
    static String getField(String line, int index, char delimiter) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start = line.indexOf(delimiter, start) + 1;
        }
        int end = line.indexOf(delimiter, start);
        return end < 0 ? line.substring(start) : line.substring(start, end);
    }

    static int toInt(String text) {
        return Integer.parseInt(text.trim());
    }
}
