/*
 * Starts a MIDlet in MicroEmulator's headless device and drives it the way the phone's keys and
 * commands would. A static initializer gives each test JVM its own user.home under target, so
 * record stores and the file system start empty. Tests reach the app's state through display() and
 * current(), private fields through field, and wait on other threads with await.
 */
package support;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a MIDlet inside MicroEmulator's headless device (no display needed): its screens paint into
 * an off-screen image, and keys and commands reach the current Displayable as from the phone.
 */
public final class Phone {
	// a phone of its own for each test JVM: record stores and file system roots start empty
	static {
		try {
			// Must run before the emulator starts, because the record store and the file system
			// roots are placed under user.home.
			System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "phone").toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the MIDlet by class name, as MicroEmulator does; startApp runs on this thread. */
	public static MIDlet start(String midletClass) {
		// Record stores are files, the app is loaded by the system class loader, and the
		// file-system API is enabled.
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", midletClass });
		return MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases a key on the current Displayable. */
	public static void key(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
	}

	/** Types digits and other keys one by one, pausing past the multi-tap timeout between them. */
	public static void keys(String keyCodes, long pause) throws InterruptedException {
		for (int i = 0; i < keyCodes.length(); i++) {
			// A char is passed as its code, so '4' sends key code 52.
			key(keyCodes.charAt(i));
			Thread.sleep(pause);
		}
	}

	/** Runs the current Displayable's command with this label, as the phone's soft key does. */
	public static void command(String label) throws Exception {
		Displayable d = current();
		// The Displayable's command list is read through its non-public getCommands method, by
		// reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				return;
			}
		}
		// Fails with the screen and the missing label when no command has it.
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Waits up to the given time for the condition; fails with the message when it never holds. */
	public static void await(String message, long millis, Condition c) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is always checked at least once and then every 20 ms. An exception from
		// the condition ends the wait at once.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out: " + message);
			Thread.sleep(20);
		}
	}

	/** Enters text in the focused field through the phone's full-screen text box (fire, type, OK). */
	public static void type(String text) throws Exception {
		// Fire opens the full-screen text box for the selected field; the text is set directly,
		// and OK returns to the form.
		key(-5);
		await("text box", 3000, () -> current() instanceof TextBox);
		((TextBox) current()).setString(text);
		command("OK");
		await("back from the text box", 3000, () -> !(current() instanceof TextBox));
	}

	/** Reads a field that the class keeps to itself. */
	public static Object field(Object owner, String name) throws Exception {
		// Walks up the superclasses, so a private field declared in a parent is found too.
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}
}
