/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager, ahead of it on the class path: it
 * answers "capture://" locators with the camera stand-in (MicroEmulator answers every locator with
 * null) and plays streams as MicroEmulator does. Only the members that are called.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import camera.CameraPlayer;

public final class Manager {
	private static final PCTone pcTone = new PCTone();

	public static Player createPlayer(String locator) throws IOException, MediaException {
		// Other locators give null here, while JSR-135 throws MediaException when it cannot create
		// a Player.
		return locator.startsWith("capture://") ? new CameraPlayer() : null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		// Other types also give null here, not JSR-135's MediaException.
		return null;
	}

	/** MicroEmulator's tone player calls this. */
	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
