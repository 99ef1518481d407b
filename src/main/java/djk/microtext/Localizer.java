package djk.microtext;

import java.io.InputStreamReader;

/**
 * The UI strings. Language i is read from /microtext/lang<i>.txt, one string per line, line n
 * holding string n. A string may name another as {n}, which applyLanguage replaces by that
 * string.
 */
public class Localizer {
  private String[] strings = new String[86];
  private int language;

  /**
   * False when the language has no string file.
   */
  public boolean setLanguage(int language) {
    this.language = language;
    return getClass().getResourceAsStream(path()) != null;
  }

  public void applyLanguage() {
    try {
      InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(path()), "UTF-8");
      StringBuffer line = new StringBuffer();
      int id = 0;
      for(int c = in.read(); c != -1; c = in.read()) {
        if(c == '\n') {
          strings[id++] = line.toString();
          line.setLength(0);
        } else if(c != '\r')
          line.append((char)c);
      }
      in.close();
    }
    catch(Exception e) {
      System.out.println("Exception: " + e.getMessage());
    }
    for(int i = 0; i < strings.length; i++)
      resolve(i);
  }

  public String getString(int id) {
    return strings[id];
  }

  private String path() {
    return "/microtext/lang" + language + ".txt";
  }

  /**
   * Replaces each {n} in string id by string n, itself resolved first.
   */
  private String resolve(int id) {
    String s = strings[id];
    for(int a = s.indexOf('{'); a >= 0; a = s.indexOf('{', a)) {
      int b = s.indexOf('}', a);
      s = s.substring(0, a) + resolve(Integer.parseInt(s.substring(a + 1, b))) + s.substring(b + 1);
    }
    strings[id] = s;
    return s;
  }
}
