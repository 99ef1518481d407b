/*
 * Shows a start screen where the user picks one of two languages. The constructor loads two flag
 * images and starts a thread that grows four lines toward the centred title, then adds a Start
 * command. Arrow keys flip romanSelected, and paint uses that flag to highlight one side. FIRE or
 * the command passes the choice to StringTable.load, then calls the midlet's initialize on success
 * or destroyApp(false) otherwise.
 */
package app.hotel.canvas;

import app.hotel.FontStyle;
import app.hotel.HotelMidlet;
import app.hotel.SavedList;
import app.hotel.StringTable;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 
 * LogoCanvas displays the application name and version number
 * and lets the user choose the language. 
 */
public final class LogoCanvas extends Canvas 
	implements CommandListener, Runnable 
{
	private int canvasWidth;
	private int canvasHeight;
	private int lineHeight;
	private int imageWidth;
	private int imageHeight;
	private HotelMidlet midlet;
	private StringTable resources;
	private FontStyle font;
	private FontStyle smallFont;
	
	private Command startCommand;
	
	/**
	 * True for the left choice and false for English; the value goes straight to StringTable.load.
	 */
	private boolean romanSelected;
	private boolean animating;
	/**
	 * Right end of the left-hand lines; the right-hand lines mirror it inward from canvasWidth-6.
	 */
	private int slideX;
	
	private Image romImage;
	private Image engImage;
			
	public LogoCanvas(HotelMidlet hotelMidlet) {
		midlet = hotelMidlet;
		resources = new StringTable();
		try {
			romImage = Image.createImage("/ico/rom.png");
			engImage = Image.createImage("/ico/eng.png");
			// Both flags are positioned using the first image's size.
			imageWidth = romImage.getWidth();
			imageHeight = romImage.getHeight();		
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}
		initLayout();
		
		// create the start command
		startCommand = new Command("Start",Command.SCREEN,1);
		setCommandListener(this);
		
		new Thread(this).start();
	}
			
	private void initLayout() {
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		font = new FontStyle();
		smallFont = new FontStyle(2, 1, 1);
		lineHeight = font.getHeight();
		romanSelected = true;
		slideX = 6;
		animating = true;
	}
	
	/**
	 * The command is not checked because startCommand is the only one this canvas adds, and it is
	 * added only after the animation ends.
	 */
	public final void commandAction(Command cmd, Displayable d) {
		if(resources.load(romanSelected))
			midlet.initialize();
		else
			midlet.destroyApp(false);
	}

	public final void keyPressed(int key) {
		int keyState = getGameAction(key);
		// With just two choices, every arrow direction toggles the selection.
		if(keyState == Canvas.DOWN) {
			romanSelected = !romanSelected;
		} else if(keyState == Canvas.UP) {
			romanSelected = !romanSelected;
		} else if(keyState == Canvas.RIGHT) {
			romanSelected = !romanSelected;
		} else if(keyState == Canvas.LEFT) {
			romanSelected = !romanSelected;
		} else if(keyState == Canvas.FIRE) {
			// Holds FIRE back until the Start command appears, so both ways of starting open
			// together.
			if(animating) return;			
			if(resources.load(romanSelected))
				midlet.initialize();
			else
				midlet.destroyApp(false);
		}
		repaint();
	}

	public final void run() {
		while(animating) {
			try {
				repaint();
				// Example: on a 176-pixel-wide screen slideX runs 6, 11, …, 86, and then 91 is
				// clamped to 88, which takes 17 steps or about 2.5 seconds.
				Thread.sleep(150);
				slideX+=5;
				if(slideX >= canvasWidth/2) {
					slideX = canvasWidth/2;
					animating = false;
					repaint();
					addCommand(startCommand);
				}
			}catch(InterruptedException ie){
				System.out.println("Exception: ie (logo thread)");
				System.out.println(ie.getMessage());
			}
		}		
	}


	public final void paint(Graphics g) {
		g.setFont(font.getFont());
		g.setColor(0xffff00);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(0xff8000);
		g.fillRect(5, 5, canvasWidth - 10, canvasHeight - 10);
		g.setColor(0x000000);
		g.drawRect(5, 5, canvasWidth - 11, canvasHeight - 11);
			
		g.setColor(romanSelected?0xffffff:0x000000);
		g.drawString("Romana", 10, canvasHeight - lineHeight - 7, Graphics.LEFT | Graphics.TOP);
		g.setColor(romanSelected?0x000000:0xffffff);
		g.drawString("English", canvasWidth - font.stringWidth("English") - 10, canvasHeight - lineHeight - 7, Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffffff);
		// White box 2 pixels larger on each side than the flag, placed behind the selected one;
		// the flags are drawn last so they sit on top.
		g.fillRect(romanSelected?8:(canvasWidth - imageWidth - 12), canvasHeight - imageHeight - lineHeight - 12, imageWidth+4, imageHeight+4);
		g.setColor(0x000000);
		
		g.drawString("djk-Hotel v1.0", canvasWidth/2, canvasHeight/2 - 2*lineHeight, Graphics.HCENTER | Graphics.TOP);
		g.drawString(SavedList.isRegistered()?"FINAL":"DEMO", canvasWidth/2, canvasHeight/2 - lineHeight, Graphics.HCENTER | Graphics.TOP);
		
		if(animating) {
			g.drawLine(6, canvasHeight/2-2*lineHeight-2, slideX, canvasHeight/2-2*lineHeight-2);
			g.drawLine(6, canvasHeight/2+2, slideX, canvasHeight/2+2);
			g.drawLine(canvasWidth-6, canvasHeight/2-2*lineHeight-2, canvasWidth-6-slideX, canvasHeight/2-2*lineHeight-2);
			g.drawLine(canvasWidth-6, canvasHeight/2+2, canvasWidth-6-slideX, canvasHeight/2+2);
		}
		else if(!animating) {
			g.setColor(0xffffff);
			// Once the animation stops, a white band covers the title area and both lines are
			// redrawn over it in the smaller font.
			g.fillRect(6, canvasHeight/2-2*lineHeight-2, canvasWidth-12, 2*lineHeight+3);
			g.setColor(0x000000);
			g.setFont(smallFont.getFont());
			g.drawString("djk-Hotel v1.0", canvasWidth/2, canvasHeight/2 - 2*lineHeight, Graphics.HCENTER | Graphics.TOP);
			g.drawString(SavedList.isRegistered()?"FINAL":"DEMO", canvasWidth/2, canvasHeight/2 - lineHeight, Graphics.HCENTER | Graphics.TOP);
		}
				
		g.drawImage(romImage,10,canvasHeight-imageHeight-lineHeight-10,Graphics.LEFT | Graphics.TOP);
		g.drawImage(engImage,canvasWidth-imageWidth-10,canvasHeight-imageHeight-lineHeight-10,Graphics.LEFT | Graphics.TOP);
	}
}
