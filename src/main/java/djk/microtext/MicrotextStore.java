package djk.microtext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The record store of the text viewer. Everything it keeps is written to record 1 on sync: the
 * four settings, the current text, the save slots and the history.
 */
public class MicrotextStore {
  private static final int SLOTS = 5;
  private static final int HISTORY = 10; // Oldest entries are dropped beyond this.
  private String name;
  private RecordStore recordStore;
  private int[] settings = new int[4]; // 0 zoom, 1 rotation, 2 scroll speed, 3 language.
  private String text = "";
  private String[] slots = {"", "", "", "", ""};
  private Vector history = new Vector();

  public MicrotextStore(String name) {
    this.name = name;
  }

  public void open() {
    try {
      recordStore = RecordStore.openRecordStore(name, true);
    }
    catch(Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
  }

  public void load() {
    try {
      if(recordStore.getNumRecords() == 0)
        return; // First start: all defaults.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
      for(int i = 0; i < settings.length; i++)
        settings[i] = in.readInt();
      text = in.readUTF();
      for(int i = 0; i < SLOTS; i++)
        slots[i] = in.readUTF();
      for(int i = in.readInt(); i > 0; i--)
        history.addElement(in.readUTF());
    }
    catch(Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
  }

  public void sync() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for(int i = 0; i < settings.length; i++)
        out.writeInt(settings[i]);
      out.writeUTF(text);
      for(int i = 0; i < SLOTS; i++)
        out.writeUTF(slots[i]);
      out.writeInt(history.size());
      for(int i = 0; i < history.size(); i++)
        out.writeUTF((String)history.elementAt(i));
      byte[] data = bytes.toByteArray();
      if(recordStore.getNumRecords() == 0)
        recordStore.addRecord(data, 0, data.length);
      else
        recordStore.setRecord(1, data, 0, data.length);
    }
    catch(Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
  }

  public void close() {
    try {
      recordStore.closeRecordStore();
    }
    catch(Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
  }

  public int getSetting(int index) {
    return settings[index];
  }

  public void setSetting(int index, int value) {
    settings[index] = value;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Each slot is named by its number and the start of its text; an empty slot by its number only.
   */
  public String[] getEntryNames() {
    String[] names = new String[SLOTS];
    for(int i = 0; i < SLOTS; i++)
      names[i] = (i + 1) + ": " + (slots[i].length() > 16 ? slots[i].substring(0, 16) + "..." : slots[i]);
    return names;
  }

  public void saveEntry(int index, String entry) {
    slots[index] = entry;
  }

  public void loadEntry(int index) {
    text = slots[index];
  }

  public void deleteEntry(int index) {
    slots[index] = "";
  }

  /**
   * Entries are kept oldest first.
   */
  public Vector getHistory() {
    return history;
  }

  public void addHistory(String entry) {
    history.addElement(entry);
    if(history.size() > HISTORY)
      history.removeElementAt(0);
  }
}
