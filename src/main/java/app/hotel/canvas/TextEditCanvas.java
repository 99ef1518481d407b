/*
 * Provides a search form on a canvas with a text line typed by multi-tap number keys, a choice
 * that cycles through the given items, and toggles for exact match and matching case. A focus
 * index from 0 to 3 selects the row that arrows and FIRE act on, while digits, star and pound are
 * handled on key release and only when the text row has focus. FIRE on the text row, or the
 * confirm command, passes the text, both toggles and the item index to the midlet's
 * searchInBackground. A thread flips cursorVisible every 500 ms, which blinks the text cursor or
 * the arrows of the item row.
 */
package app.hotel.canvas;

import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.StringTable;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class TextEditCanvas extends Canvas 
implements CommandListener, Runnable 
{
  private int canvasWidth;
	private int canvasHeight;
	private int lineHeight;
	/**
	 * First of the form's rows, chosen to centre them vertically; for example, a 208-pixel screen
	 * with 16-pixel lines gives (13 - 4) / 2 = 4.
	 */
	private int topRow;
	
	private HotelMidlet midlet;	
	private FontStyle font;
	private String exactMatchLabel;
	private String matchCaseLabel;
	private String text;
	/**
	 * paint reads the element at itemIndex, so this vector needs at least one element.
	 */
	private Vector items;
	
	private Command exitCommand;
	private Command menuCommand;
	private Command confirmCommand;
	
	/* number key configuration for the text entry */
	public static final char[][] keyChars = {
		{ '.', ',', ';', ':', '+', '-', '_', '?', '!', '\'', '(', ')', '1' },
		{ 'a', 'b', 'c', '2' },
		{ 'd', 'e', 'f', '3' },
		{ 'g', 'h', 'i', '4' },
		{ 'j', 'k', 'l', '5' },
		{ 'm', 'n', 'o', '6' },
		{ 'p', 'q', 'r', 's', '7' },
		{ 't', 'u', 'v', '8' },
		{ 'w', 'x', 'y', 'z', '9' },
		{ ' ', '*', '#', '@', '0' } 
	};
	/**
	 * For each key, the position in its keyChars row of the character last typed with it.
	 */
	private int[] charIndex = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private String[] caseLabels = { " a ", " A ", " Aa " };
	/**
	 * Character before the one being typed; it starts as a space so that case mode 2 capitalises
	 * the first letter.
	 */
	private char lastChar = ' ';
	/**
	 * Row of keyChars used last, or -1 when the next digit must start a new character.
	 */
	private int lastKey = -1;
	private long lastPressTime;
	private long currentTime;
	
	private boolean cursorVisible;
	
	private int caseMode;
	private int itemIndex;
	/**
	 * 0 is the text line, 1 the item choice, 2 exact match and 3 match case; UP and DOWN wrap
	 * through these.
	 */
	private int focusRow;
	private boolean exactMatch;
	private boolean matchCase;
	
	public TextEditCanvas(HotelMidlet hotelMidlet, Vector names) {
		midlet = hotelMidlet;
		items = names;
		initLayout();
		
		/* create and set the softkey commands */
		initCommands();
		
		/* create a thread to cursor blinking */
		new Thread(this).start();
	}
	
	private void initLayout() {
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		font = new FontStyle();
		lineHeight = font.getHeight();
		topRow = (canvasHeight / lineHeight - 4) / 2;
		text = new String();
		caseMode = 0;
		itemIndex = 0;
		focusRow = 0;
		currentTime = 0;
		lastPressTime = 0;
		matchCase = false;
		exactMatch = false;
		cursorVisible = false;
		exactMatchLabel = StringTable.get(11);
		matchCaseLabel = StringTable.get(12);
	}
	
	private void initCommands() {
		/* create softkeys */
		exitCommand = new Command(StringTable.get(28), Command.EXIT, 1);
		addCommand(exitCommand);
		confirmCommand = new Command(StringTable.get(6), Command.SCREEN, 1);
		addCommand(confirmCommand);
		menuCommand = new Command(StringTable.get(32), Command.SCREEN, 2);
		addCommand(menuCommand);
		setCommandListener(this);
	}
	
	public final void commandAction(Command cmd, Displayable d) {
		if(cmd == exitCommand) {
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
		else if(cmd == confirmCommand) {
			midlet.searchInBackground(text,exactMatch,matchCase,itemIndex);
		}
		else if(cmd == menuCommand) {
			midlet.showScreen(0);
		}
	}
	
	public final void run() {
		while(true)
		{try {
		// This one flag drives both the text cursor and the item row arrows; the loop never ends.
		cursorVisible = !cursorVisible;
		repaint();
		Thread.sleep(500);
		}catch(InterruptedException ie){
			System.out.println("Exception: ie (edit thread)");
			System.out.println(ie.getMessage());
		}}
	}
	
	protected final void paint(Graphics g) {
		g.setFont(font.getFont());
		g.setColor(0xff8000);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		String line1 = fitToWidth(text);
		g.setColor(0xffffff);
		g.drawString(exactMatchLabel,20,(topRow + 3)*lineHeight + 5, Graphics.LEFT | Graphics.TOP);
		g.drawString(matchCaseLabel,20,(topRow + 4)*lineHeight + 5, Graphics.LEFT | Graphics.TOP);
		if(focusRow != 0)
			g.drawString(line1, 10, (topRow + 1) * lineHeight - 5, Graphics.LEFT | Graphics.TOP);
		// Rows without focus are drawn here in white; the focused row is drawn again below in its
		// focus style.
		if(focusRow != 1)
			g.drawString("<< "+items.elementAt(itemIndex)+" >>", canvasWidth/2, (topRow + 2)*lineHeight, Graphics.HCENTER | Graphics.TOP);
		
		/* selection box */
		if(!exactMatch)
			g.drawRect(5, (topRow + 3)*lineHeight + lineHeight/2,5,5);
		else
			g.fillRect(5, (topRow + 3)*lineHeight + lineHeight/2,6,6);
		if(!matchCase)
			g.drawRect(5, (topRow + 4)*lineHeight + lineHeight/2,5,5);
		else
			g.fillRect(5, (topRow + 4)*lineHeight + lineHeight/2,6,6);
		g.drawRect(5, (topRow + 1) * lineHeight - 5, canvasWidth - 10, lineHeight);
		
		// A focused toggle is marked by underlining its label at its bottom edge.
		if(focusRow == 2)
			g.drawLine(20, (topRow + 4)*lineHeight + 5, 20+font.stringWidth(exactMatchLabel), (topRow + 4)*lineHeight + 5);
		else if(focusRow == 3) 
			g.drawLine(20, (topRow + 5)*lineHeight + 5, 20+font.stringWidth(matchCaseLabel), (topRow + 5)*lineHeight + 5);
		else {
			/* text line */
			if(focusRow == 0) {
			g.fillRect(5, (topRow + 1) * lineHeight - 5, canvasWidth - 10, lineHeight);
			g.setColor(0x000000);
			if (cursorVisible)
				g.drawString(line1 + "|", 10, (topRow + 1) * lineHeight - 5, Graphics.LEFT | Graphics.TOP);
			else
				g.drawString(line1, 10, (topRow + 1) * lineHeight - 5, Graphics.LEFT | Graphics.TOP);
			} else if(focusRow == 1) {
				if(cursorVisible)
					g.drawString("<< "+items.elementAt(itemIndex)+" >>", canvasWidth/2, (topRow + 2)*lineHeight, Graphics.HCENTER | Graphics.TOP);
				else
					g.drawString((String)items.elementAt(itemIndex), canvasWidth/2, (topRow + 2)*lineHeight, Graphics.HCENTER | Graphics.TOP);
			}
		}
								
		/* active key label */
		if (lastKey != -1 && focusRow == 0) {
			g.setColor(0xffffff);
			// Shows the characters from the current one to the end of the last key's row,
			// right-aligned after "->"; with key 2 on 'b' this reads "-> bc2".
			g.drawChars(keyChars[lastKey], charIndex[lastKey], keyChars[lastKey].length - charIndex[lastKey], 
				canvasWidth - 5, 0, Graphics.RIGHT | Graphics.TOP);
			int rightWidth = font.charsWidth(keyChars[lastKey], charIndex[lastKey], keyChars[lastKey].length - charIndex[lastKey]);
			g.drawString("->", canvasWidth - rightWidth - 5, 0, Graphics.RIGHT | Graphics.TOP); 
			// The case label's box is as wide as the widest label, so it does not change size when
			// the mode changes.
			int labelWidth = font.stringWidth(caseLabels[2]);
			g.drawString(caseLabels[caseMode], 5, 0, Graphics.LEFT | Graphics.TOP);
			g.drawRect(5, 0, labelWidth-1, lineHeight-1);
		}
	}
	
	protected final void keyPressed(int key) {
		// Digit, star and pound codes are all above 12, so getGameAction never turns them into
		// moves or FIRE here; keyReleased types them instead.
		if(key > 12)
			return;
		int keyState = getGameAction(key);
		if(keyState == Canvas.RIGHT) {
			if(focusRow == 1) {
				if(++itemIndex == items.size())
					itemIndex = 0;
			}
		} else if(keyState == Canvas.LEFT) {
			if(focusRow == 1) {
				if(--itemIndex == -1)
					itemIndex = items.size()-1;
			}
		} else if(keyState == Canvas.DOWN) {
			if(++focusRow == 4)
				focusRow = 0;
		} else if(keyState == Canvas.UP) {
			if(--focusRow == -1)
				focusRow = 3;
		} else if(keyState == Canvas.FIRE) {
			if(focusRow == 0)
				midlet.searchInBackground(text,exactMatch,matchCase,itemIndex);
			else if(focusRow == 2)
				exactMatch = !exactMatch;
			else if(focusRow == 3)
				matchCase = !matchCase;
		}
		repaint();
	}
	
	protected final void keyReleased(int key) {
		if(focusRow != 0)
			return;
		if (key == Canvas.KEY_NUM1)
			typeKey(0);
		else if (key == Canvas.KEY_NUM2)
			typeKey(1);
		else if (key == Canvas.KEY_NUM3)
			typeKey(2);
		else if (key == Canvas.KEY_NUM4)
			typeKey(3);
		else if (key == Canvas.KEY_NUM5)
			typeKey(4);
		else if (key == Canvas.KEY_NUM6)
			typeKey(5);
		else if (key == Canvas.KEY_NUM7)
			typeKey(6);
		else if (key == Canvas.KEY_NUM8)
			typeKey(7);
		else if (key == Canvas.KEY_NUM9)
			typeKey(8);
		else if (key == Canvas.KEY_NUM0)
			typeKey(9);
		else if (key == Canvas.KEY_STAR) {
			// Star cycles through lower case, capitals and capital-after-space.
			if (++caseMode == 3)
				caseMode = 0;
		} else if (key == Canvas.KEY_POUND)
			deleteChar();

		repaint();

	}
	private void typeKey(int keyNo) {
		currentTime = System.currentTimeMillis();
		// time is 10, meaning start a new character, when no key or a different key was used last;
		// otherwise it is the whole seconds since the last press, so same-key presses under 2000
		// ms apart cycle the last character.
		int time = lastKey != -1 && lastKey != keyNo ? 10 : ((lastKey != -1) ? (int) (currentTime - lastPressTime) / 1000 : 10);
		char newChar;
		// Example: key 2 at 0 ms types 'a'; again at 1500 ms gives 1 and replaces it with 'b';
		// again at 4000 ms gives 2 and appends a new 'a'.
		if (time > 1) {
			charIndex[keyNo] = 0;
			// Saved before appending so that case mode 2 looks at the preceding character.
			if(text.length() > 0)
				lastChar = text.charAt(text.length()-1);
			newChar = applyCase(keyChars[keyNo][charIndex[keyNo]], caseMode);
			text = new StringBuffer().append(text).append(newChar).toString();

		} else {
			charIndex[keyNo]++;
			// Wraps round, so on key 9 the character after '9' is 'w'.
			if (charIndex[keyNo] == keyChars[keyNo].length)
				charIndex[keyNo] = 0;
			newChar = applyCase(keyChars[keyNo][charIndex[keyNo]], caseMode);

			// Cycling replaces the last character instead of adding one.
			if (text.length() > 0)
				text = new StringBuffer().append(
				text.substring(0, text.length() - 1)).append(newChar).toString();
		}
		lastKey = keyNo;
		lastPressTime = System.currentTimeMillis();
	}

	private char applyCase(char ch, int caseMode) {
		char newChar = ' ';
		switch (caseMode) {
		case 0: // small
			newChar = ch;
			break;
		case 1: // CAPS
			newChar = Character.toUpperCase(ch);
			break;
		case 2: // upper case after a space or at the start
			// Tests the lastChar field, not anything passed in.
			newChar = lastChar == ' ' ? Character.toUpperCase(ch) : ch;
			break;
		}
		return newChar;
	}

	private void deleteChar() {
		// The next press starts a new character, even on the key pressed last.
		lastKey = -1;
		// An empty text resets lastChar so the next letter counts as the first.
		if (text.length() == 0) {
			lastChar = ' ';
			return;
		}
		text = text.substring(0,text.length() - 1);
		if(text.length() == 0)
			lastChar = ' ';
	}

	private String fitToWidth(String str) {
		if (font.stringWidth(str) 
				>= canvasWidth - 15) {
			/* keep the longest tail that fits into the text box */
			int end = str.length() - 1;
			// Stops at the first tail that is too wide, so end + 1 starts the longest tail that
			// fits; the whole string is already too wide, so end stops at 0 at the latest.
			while (end >= 0 
				&& font.stringWidth(str.substring(end)) 
					< canvasWidth - 15)
				--end;
			return str.substring(end + 1);
		} 
		else
			return str;
	}
	
	
}
