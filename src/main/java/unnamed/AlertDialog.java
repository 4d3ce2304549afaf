/*
 * Overrides only the icon and sound lookups, so showing and timing behave as SoundPopup does them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A SoundPopup for errors, with an icon and a sound of its own.
 */
public final class AlertDialog extends SoundPopup {
	public final Image getIcon() {
		return Theme.errorIcon;
	}

	public final String getSoundPath() {
		return "/shm/mobile/shGUI/res/snd/sndError.wav";
	}
}
