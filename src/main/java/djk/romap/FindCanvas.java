package djk.romap;

import javax.microedition.lcdui.Graphics;

/**
 * The map at a found place, with the place marked by a shrinking circle while the level counts
 * down. Shown without start() it says that nothing was found.
 */
class FindCanvas extends MapCanvas implements Runnable {

    // 0 while nothing is found; counts down to 1 once started.
    private int level;
    // the found place, in map pixels
    private int placeX, placeY;

    FindCanvas(RomapMidlet midlet) {
        super(midlet);
        addCommand(mapCommand);
    }

    /** Shows the view 10 pixels up and left of the found place, as the midlet moves it. */
    void setPosition(int x, int y) {
        placeX = x + 10;
        placeY = y + 10;
        moveTo(x, y);
    }

    void setLevel(int level) {
        this.level = level;
    }

    void start() {
        new Thread(this).start();
    }

    public void run() {
        while (level > 1) {
            level--;
            repaint();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(0xFF0000);
        if (level == 0) {
            g.drawString("Nothing found", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            int r = 4 + level / 5;
            g.fillArc(placeX - x - r, placeY - y - r, 2 * r, 2 * r, 0, 360);
        }
    }
}
