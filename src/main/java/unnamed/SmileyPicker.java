/*
 * Popup grid of 54 smileys drawn from one image, with 20 px cells filled in columns of eight and a
 * movable cursor. open anchors a 148 x 168 box at the bottom of its area and remembers the
 * ChatScreen. paint shifts the grid by offsetX and offsetY so the cursor stays in view. Keys and
 * taps move the cursor, and Select sends a code to insertSmiley and removes the picker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class SmileyPicker extends Component {

	private AppUi game;
	private ChatScreen listener;
	/**
	 * Loaded on first paint and shared by every instance, and a load failure is ignored.
	 * staticSuperCleaningRoutine drops it.
	 */
	private static javax.microedition.lcdui.Image smileyImage;
	public boolean redraw = true;
	public int selectedIndex = 0;
	private int offsetX = 0, offsetY = 0;

	static {
		MultiME.classLoaded("bt");
	}
	
	public SmileyPicker (AppUi game) {
		super(game);
		this.game = game;
	}
	
	public final void paint (javax.microedition.lcdui.Graphics g) {
		if ( !visible ) return;
		// The full-screen popup background is drawn once per open, not on every repaint.
		if ( redraw ) {
			AppUi.drawBackground(g, Theme.popupBackground, 0, 0, game.getWidth(), game.getHeight());
			redraw = false;
		}
		g.setClip(x, y, width, height);
		try {
			if (smileyImage == null)
				smileyImage = Image.createImage(MultiME.getResourceAsStream(getClass(), "/res/img/smileySelector.png", "bt"));
		} catch (Exception e) {}
		// The column is index / 8 and the row is index % 8, so index 17 sits in column 2, row 1:
		// 40 px right of and 20 px below the first cell.
		int cursorX = x + offsetX + 4 + selectedIndex / 8 * 20;
		int cursorY = screenY + 4 + offsetY + selectedIndex % 8 * 20;
		// The cursor's 20 px cell plus 4 px of margin must fit inside the box. The offsets shift
		// the whole grid to make it fit and stay shifted for later paints.
		if (cursorX + 24 > x + width)
			offsetX -= (cursorX + 24 - x - width);
		if (cursorX - 4 < x)
			offsetX += (x - (cursorX) + 4);
		if (cursorY + 24 > y + height)
			offsetY -= (cursorY + 24 - y - height);
		if (cursorY - 4 < y)
			offsetY += (y - (cursorY) + 4);
		// Recomputed because the offsets may have just changed.
		int selX = x + offsetX + 4 + selectedIndex / 8 * 20;
		int selY = screenY + 4 + offsetY + selectedIndex % 8 * 20;
		AppUi.drawBackground(g, Theme.messageBackground, x + offsetX, screenY + offsetY, contentWidth, contentHeight);
		g.drawImage(smileyImage, x + 4 + offsetX, screenY + 4 + offsetY, Graphics.TOP | Graphics.LEFT);
		g.setColor(Theme.accentColor);
		g.drawRect(selX, selY, 20, 20);
		game.drawSoftKeys(g, "Select", "Cancel");
	}
	
	public final boolean handleKey (int key) {
		switch ( key ) {
		// Cancel
		case -7:
			close();
			return true;
		// Select
		case -6:
		case -5:
		case 13:
		case '5':
			// Indices above 47 are offset by 34, and the listener receives a 1-based value. Index 48
			// becomes 82 and is sent as 83; the cursor stays on 48.
			listener.insertSmiley((selectedIndex > 47 ? selectedIndex + 34 : selectedIndex) + 1);
			close();
			return true;
		case -1:
		case '2':
			selectedIndex -= 1;
			break;
		case -2:
		case '8':
			selectedIndex += 1;
			break;
		case -3:
		case '4':
			selectedIndex -= 8;
			break;
		case -4:
		case '6':
			selectedIndex += 8;
			break;
		}
		// Moves past either end wrap around: Up from 0 gives 53, and Right from 50 gives 58, which
		// wraps to 0.
		if (selectedIndex < 0)
			selectedIndex = 53;
		if (selectedIndex >= 54)
			selectedIndex = 0;
		this.requestRepaint();
		return true;
	}
	
	public final boolean handleKeyRelease(int key) {
		return false;
	}
	
	public final void handlePointerPressed(int pX, int pY) {
		// Cells are found as paint draws them, past the offsets and the 4 px margin: a tap 45 px
		// right and 30 px down of the first cell gives 2 * 8 + 1 = 17. Tapping the current cell
		// selects it.
		int index = (pX - x - offsetX - 4) / 20 * 8 + (pY - screenY - offsetY - 4) / 20;
		if (index == selectedIndex)
			handleKey(-5);
		else if (index >= 0 && index < 54)
			selectedIndex = index;
		requestRepaint();
	}
	
	public final void handlePointerDragged(int pX, int pY) {
		
	}
	
	private boolean setSize() {
		contentWidth = 148;
		contentHeight = 168;
		return false;
	}

	public final void open(ChatScreen caller) {
		redraw = true;
		game.showWidget(this);
		setSize();
		// Anchored to the bottom of the area, but never above its top.
		screenY = y + height - contentHeight;
		if (screenY < y)
			screenY = y;
		listener = caller;
		requestRepaint();
	}

	private void close() {
		game.removeWidget(this);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bt");
	}

	public static void staticSuperCleaningRoutine() {
		smileyImage = null;
	}
}
