package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

// Used by ScrollList
public final class ScrollBar {
	
	private int trackX, trackY, trackHeight;
	public int scrollPos;	// Current scroll offset of the view
	private int thumbHeight;
	private int dragStart;
	private float unitsPerPixel, pixelsPerUnit;
	private boolean dragging;
	public static final int trackWidth = 8;
	private Scrollable listener;

	static {
		MultiME.classLoaded("bo");
	}
	
	public ScrollBar(Scrollable scrollingComponent) {
		listener = scrollingComponent;
	}
	
	public final void setup(int x, int y, int h, int viewHeight, int contentHeight, int sPos) {
		trackX = x;
		trackY = y;
		trackHeight = h;
		scrollPos = sPos;
		// Two trackWidth caps are excluded from the track. With h 200 and contentHeight 400,
		// pixelsPerUnit is 184/400 = 0.46 and the thumb is ceil(0.46 * 200) = 92 px. Float
		// division, so contentHeight 0 gives Infinity rather than an exception.
		unitsPerPixel = (float)contentHeight / (h - trackWidth * 2);
		pixelsPerUnit = (float)(h - trackWidth * 2) / contentHeight;
		thumbHeight = (int)Math.ceil(pixelsPerUnit * viewHeight);
	}
	
	public final void paint(Graphics g) {
		drawTrack(g, trackX, trackY, trackHeight);
		g.setColor(Theme.accentColor);
		// scrollPos is zero or negative, so the thumb moves down as content scrolls up. It starts
		// below the top cap.
		g.fillRect(trackX + 1, trackY - (int)(scrollPos * pixelsPerUnit) + trackWidth,
				trackWidth - 2, thumbHeight);
	}
	
	// Top cap, middle section drawn in pieces, bottom cap
	private static void drawTrack(Graphics g, int x, int y, int h) {
		g.drawRegion(Theme.scrollBarImage, 0, 0, trackWidth, trackWidth, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		y += trackWidth;
		// The middle is copied in strips of at most 60 px. The bottom cap is read at trackWidth +
		// 60, so scrollBarImage must be at least 76 px tall.
		int maxCopyHeight = 60;
		int copyHeight;
		for (h = h - trackWidth * 2; h > 0; h -= copyHeight) {
			copyHeight = h > maxCopyHeight ? maxCopyHeight : h;
			g.drawRegion(Theme.scrollBarImage, 0, trackWidth, trackWidth, copyHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			y += copyHeight;
		}
		g.drawRegion(Theme.scrollBarImage, 0, trackWidth + maxCopyHeight, trackWidth, trackWidth, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void pressAt(int y) {
		int thumbY = trackY - (int)(scrollPos * pixelsPerUnit) + trackWidth;
		dragging = false;
		// A press on the thumb starts a drag. The top cap scrolls by +10 and the bottom cap by
		// -10.
		if (y > thumbY 
				&& y < thumbY + thumbHeight) {
			dragStart = y;
			dragging = true;
			return;
		} else if (y > trackY
				&& y < trackY + trackWidth) {
			listener.scrollBy(10);
			return;
		} else if (y > trackY + trackHeight - trackWidth) {
			listener.scrollBy(-10);
			return;
		}
		return;
	}
	
	public final void dragTo(int y) {
		// Drags under 10 px are ignored. Dragging up gives a positive delta, moving the offset
		// toward 0.
		if (dragging && Math.abs(dragStart - y) > 10) {
			listener.scrollBy((int)((dragStart - y) * unitsPerPixel));
			dragStart = y;
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bo");
	}

	public static void staticSuperCleaningRoutine() {}
}
