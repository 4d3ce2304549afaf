/*
 * Shows a notification bar along the bottom of the screen with an icon, wrapped message text and
 * an "OK" soft key, and plays a sound when it appears. show builds the TextArea, sizes the bar
 * from it and positions it, then for a nonzero delay blocks and dismisses itself; otherwise key -7
 * or any pointer press removes it. The ready flag keeps paint from drawing while show is still
 * building, and pendingBackground makes only the first paint after show fill the whole screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import multime.MultiME;

public class SoundPopup extends Component {
	private boolean pendingBackground;

	private TextArea messageText;

	private boolean ready;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private AppUi screen = AppUi.getInstance();

	/**
	 * Shared by all popups and created once; each show restarts the same player until
	 * staticSuperCleaningRoutine clears it.
	 */
	private static Player player;

	static {
		MultiME.classLoaded("bh");
	}

	public SoundPopup() {
		super(AppUi.getInstance());
	}

	public final void paint(Graphics g) {
		if (!ready)
			return;
		g.setClip(screen.screenX, screen.screenY, screen.contentWidth,
				screen.contentHeight);
		if (pendingBackground) {
			AppUi.drawBackground(g, Theme.popupBackground, screen.screenX,
					screen.screenY, screen.contentWidth, screen.contentHeight);
			pendingBackground = false;
		}
		AppUi.drawBackground(g, Theme.messageBackground, screen.screenX, screenY,
				screen.contentWidth, contentHeight);
		int xPos = 8;
		g.drawImage(getIcon(), xPos, screenY + 8, Graphics.TOP | Graphics.LEFT);
		messageText.paint(g);
		screen.drawSoftKeys(g, "", "OK");
	}

	public final boolean updateHeight() {
		// Text height plus 16, at least 48: 40 pixels of text give 56, 20 pixels give 48.
		contentHeight = messageText.contentHeight > 32 ? messageText.contentHeight + 16
				: 48;
		return true;
	}

	public Image getIcon() {
		return Theme.infoIcon;
	}

	public String getSoundPath() {
		return "/shm/mobile/shGUI/res/snd/sndInfo.wav";
	}

	private void dismiss() {
		screen.removeWidget(this);
	}

	public final void show(String text, int delay) {
		ready = false;
		screen.showWidget(this);
		pendingBackground = true;
		messageText = new TextArea(this);
		messageText.setFont(font);
		messageText.addText(text);
		messageText.setBounds(x + 8 + 24, y, width - 32 - 16, height);
		updateHeight();
		// Anchors the bar to the bottom of the screen area, so it grows upward with the text.
		screenY = y + height - contentHeight;
		messageText.setPosition(8 + 32, screenY + 8);
		ready = true;
		try {
			if (player == null)
				player = Manager
						.createPlayer(
								MultiME
										.getResourceAsStream(new Object().getClass(), this
												.getSoundPath(), "bh"),
								"audio/x-wav");
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestRepaint();
		if (delay != 0) {
			try {
				// Blocks the calling thread for delay milliseconds; a delay of 0 leaves the popup
				// up until the user dismisses it.
				Thread.sleep(delay);
			} catch (Exception e) {
			}
		}
		if (active) {
			if (delay != 0)
				dismiss();
		}
	}

	public final boolean handleKey(int key) {
		switch (key) {
		case -7:
			dismiss();
			break;
		default:
			break;
		}
		// Every key is consumed, so nothing below the popup receives input while it is shown.
		return true;
	}

	public final boolean handleKeyRelease(int key) {
		return true;
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void onEnter(MenuCommand command) {
	}

	public final void onLeave(MenuCommand command) {
	}

	public final void handlePointerPressed(int x, int y) {
		dismiss();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bh");
	}

	public static void staticSuperCleaningRoutine() {
		player = null;
	}
}
