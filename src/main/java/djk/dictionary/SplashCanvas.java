/*
 * Shows a language-choice screen and hands the chosen language to the Dictionary. The constructor
 * loads two flag images, registers a Start command and starts a background thread. That thread
 * runs run(), which flips reverse and repaints once a second, while paint reads reverse and
 * english to draw each frame. Arrow keys toggle english, and FIRE or Start sets chosen, which ends
 * the thread's loop, then calls loadLanguage with the current flag.
 */
package djk.dictionary;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen for choosing the dictionary language. english is false for Romanian (left circle)
 * and true for English (right circle); that flag is what loadLanguage receives.
 */
class SplashCanvas extends Canvas implements CommandListener,  Runnable{

    private Dictionary dict;
    private boolean english;
    /**
     * Written by the key and command handlers and read by the animation thread, so it is volatile;
     * nothing here resets it to false.
     */
    private volatile boolean chosen;
    /**
     * If either image fails to load, the message is printed and the field keeps whatever value it
     * had, null for one never assigned.
     */
    private Image romImg, engImg;
    private Command start;
    /**
     * Flips every second; it picks the version label's font size and which flag is drawn on which
     * side.
     */
    private boolean reverse;

    SplashCanvas(Dictionary dict) {
        english = false;
        chosen = false;
        this.dict = dict;
        try {
            romImg = Image.createImage("/icons/rom_flag.png");
            engImg = Image.createImage("/icons/eng_flag.png");
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        }
        start = new Command("Start", Command.SCREEN, 1);
        addCommand(start);
        this.setCommandListener(this);
        reverse = false;
        // Started at the end of the constructor, so run() begins with chosen and reverse already
        // assigned.
        new Thread(this).start();
    }


    public void run(){

        // toggles the splash animation once a second until a language is chosen
        while(!chosen){
            // The loop ends up to about one second after chosen is set, since the flag is only
            // checked between sleeps.
            try {

                reverse = !reverse;
                repaint();
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                System.out.println(ex.getMessage());
            }
        }

    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x000);
        // The black box sits 2 px right and 2 px down from the blue one, showing as a shadow; on a
        // 240x320 canvas the blue box spans x 65 to 175 and y 110 to 210.
        g.fillRoundRect(getWidth() / 2 - 53, getHeight() / 2 - 48, 110, 100, 20, 20);
        g.setColor(0, 128, 255);
        g.fillRoundRect(getWidth() / 2 - 55, getHeight() / 2 - 50, 110, 100, 20, 20);

        if(reverse)
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        else
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

        g.setColor(0x000);
        g.drawString("v1.7", getWidth() / 2, getHeight() / 2 - 30, Graphics.BASELINE | Graphics.HCENTER);

        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("Limba / Language", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);

        
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Romana", getWidth() / 2 - 27, getHeight() / 2 + 40, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("English", getWidth() / 2 + 32, getHeight() / 2 + 40, Graphics.BASELINE | Graphics.HCENTER);
        g.setColor(0xffffff);
        // Both 12 px circles are outlined; a 7 px dot inset by 3 px marks the selection, e.g. the
        // left circle at w/2-35 gets its dot at w/2-32.
        g.drawArc(getWidth() / 2 - 35 , getHeight() / 2 +15 , 12, 12, 0, 360);
        g.drawArc(getWidth() / 2 + 25  , getHeight() / 2 +15 , 12, 12, 0, 360);
        if (!english) {
            g.fillArc(getWidth() / 2 - 32, getHeight() / 2 + 18, 7, 7, 0, 360);
        } else {
            g.fillArc(getWidth() / 2 + 28, getHeight() / 2 + 18, 7, 7, 0, 360);
        }
        // The flags swap sides on each tick, independent of which circle holds the selection dot.
        if(reverse){
            g.drawImage(romImg, getWidth() / 2 - 35, getHeight() / 2 - 45, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(engImg, getWidth() / 2 + 35, getHeight() / 2 - 45, Graphics.HCENTER | Graphics.TOP);
        }
        else{
            g.drawImage(engImg, getWidth() / 2 - 35, getHeight() / 2 - 45, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(romImg, getWidth() / 2 + 35, getHeight() / 2 - 45, Graphics.HCENTER | Graphics.TOP);
        }


    }

    public void keyPressed(int keyCode) {

        // Keys with no game action give a value matching none of the branches, so they only
        // trigger the repaint below.
        int action = getGameAction(keyCode);

        // With two choices, each arrow direction simply toggles to the other circle.
        if (action == Canvas.RIGHT) {
            english = !english;

        } else if (action == Canvas.LEFT) {
            english = !english;
        } else if (action == Canvas.UP) {
            english = !english;

        } else if (action == Canvas.DOWN) {
            english = !english;
        } else if (action == Canvas.FIRE) {
            // Setting chosen before loadLanguage stops the animation loop; the Start command does
            // the same.
            chosen = true;
            dict.loadLanguage(english);
        }
        // Runs after FIRE too, so one more frame is requested after loadLanguage returns.
        repaint();
    }

    public void commandAction(Command command, Displayable displayable) {
        // Start is the only command added, so anything else is ignored.
        if (command == start) {
            chosen = true;
            dict.loadLanguage(english);
        }
        
    }
}
