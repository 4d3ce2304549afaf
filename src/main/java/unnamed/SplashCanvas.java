/*
 * Shows a splash screen and keeps repainting it until a key press or destroyApp stops it. The
 * constructor loads the image and makes a white off-screen buffer. run first draws the image into
 * that buffer, centred and scaled down if needed, then repaints every 50 ms. paint only copies the
 * buffer to the screen. Key events go to MultiME, and __keyPressed sets the stopped flag that ends
 * run. memup calls run on its own thread and changes the screen once run returns.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Splash logo canvas.
 */
public final class SplashCanvas extends Canvas implements Runnable, PublicKeys {
	// splash width
	private int width;
	/**
	 * Canvas height read at construction. With width, it sizes the buffer, the clearing, the
	 * scaling limit and the centre point.
	 */
	private int height;
	// stop drawing splash
	public boolean stopped;
	// splash image
	public Image splashImage = null;
	public Image buffer;
	public Graphics bufferGraphics;

	static {
		// Passes the same key that staticClinitSuperClone passes.
		MultiME.classLoaded("fa");
	}

	public SplashCanvas() {
		// create splash image
		try {
			// The IOException is ignored and splashImage keeps its initial null.
			splashImage = MultiME.createImage("/memupstart.gif", "fa");
		} catch (IOException e) {
		}

		// go
		stopped = false;
		// Both sizes are fixed here. Later changes to the canvas size do not reach drawSplash or
		// the buffer.
		this.width = getWidth();
		this.height = getHeight();
		// This is an off-screen buffer of the canvas size taken at construction; all drawing goes
		// here, and paint only copies it.
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();

		//draw a blank canvas
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * keyPressed.
	 */
	public void keyPressed(int keyCode) {
		// Presses are sent to MultiME.globalKeyPressed and not handled here. The stop logic is in
		// __keyPressed.
		MultiME.globalKeyPressed(this, keyCode);
	}

	/**
	 * Paint.
	 */
	public final void paint(Graphics g) {
		// The buffer is anchored at the top-left, so it covers the canvas at the size it had at
		// construction.
		g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * drawSplash
	 */
	private void drawSplash() {
		// Clearing to white first keeps the margin around a smaller image white on every redraw.
		bufferGraphics.setColor(0xffffff);
		bufferGraphics.fillRect(0, 0, width, height);
		// scale the splash image to the canvas if it does not fit
		if (splashImage.getHeight() > height || splashImage.getWidth() > width) {
			// The scaled image replaces the original, so scaling is done once and later draws
			// reuse it.
			splashImage = scaleImage(splashImage, width, height);
		}
		// draw centered in canvas
		bufferGraphics.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
	}

	/**
	 * Stretches the image to the given size, one column and then one row at a time.
	 */
	private static Image scaleImage(Image image, int width, int height) {
        int iw = image.getWidth();
        int ih = image.getHeight();
        // tmp1 has the target width but the source height, so the first pass scales only
        // horizontally.
        Image tmp1 = Image.createImage(width, ih);
        Graphics g1 = tmp1.getGraphics();
        for (int i = 0; i < width; i++) {
            // Under a one-pixel clip at column i, this shift lands source column i*iw/width on x =
            // i. For example, with iw 200, width 100 and i 10, source column 20 is drawn at offset
            // -10.
            int xx1 = i - (i * iw) / width;
            // Only this one-pixel column of the shifted image reaches tmp1. The integer division
            // picks the nearest lower source column.
            g1.setClip(i, 0, 1, ih);
            g1.drawImage(image, xx1, 0, Graphics.TOP | Graphics.LEFT);
        }
        Image tmp = Image.createImage(width, height);
        Graphics g = tmp.getGraphics();
        // For example, with ih 300, height 150 and i 10, row 20 of tmp1 is drawn at offset -10.
        for (int i = 0; i < height; i++) {
            // The vertical pass does the same for each row i, taking row i*ih/height from the
            // width-scaled tmp1.
            int yy = i - (i * ih) / height;
            g.setClip(0, i, width, 1);
            g.drawImage(tmp1, 0, yy, Graphics.TOP | Graphics.LEFT);
        }
        return tmp;
    }

	/**
	 * Thread code.
	 */
	public final void run() {
		// The buffer is complete before the first repaint, because drawing happens once on this
		// thread before the loop.
		drawSplash();
		// The loop repaints every 50 ms until stopped is set, and it checks the flag only after
		// each sleep.
		while (!stopped) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				// An interrupted sleep is only printed. The loop keeps going.
				e.printStackTrace();
			}
			repaint();
		}
	}

	/**
	 * Repeats the static initializer's MultiME call with the same key.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fa");
	}

	// any key press stops the splash
	public void __keyPressed(int keyCode) {
		// Setting this flag ends the run loop.
		stopped = true;
	}

	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	/**
	 * Repeats and releases do nothing here, so only a press stops the splash.
	 */
	public void __keyRepeated(int keyCode) {
	}

	public void keyReleased(int keyCode) {
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int keyCode) {
	}

	public static void staticSuperCleaningRoutine() {
	}
}
