/*
 * Stand-in for the runtime of the suite tool that merged the two MIDlets into one suite (package
 * multime, not available). Only the members the suite calls, each handed on to MIDP.
 */
package multime;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import multime.misc.PublicKeys;

public final class MultiME {
	public static PrintStream out = System.out;

	/** Obfuscated ids of the classes initialized so far. */
	public static final Hashtable loaded = new Hashtable();

	public static void classLoaded(String id) {
		loaded.put(id, id);
	}

	/** Names are absolute; they resolve against the suite's own class loader. */
	public static InputStream getResourceAsStream(Class c, String name, String id) {
		return MultiME.class.getResourceAsStream(name);
	}

	public static Image createImage(String name, String id) throws IOException {
		InputStream in = getResourceAsStream(MultiME.class, name, id);
		if (in == null)
			throw new IOException("Resource not found: " + name);
		return Image.createImage(in);
	}

	public static RecordStore openRecordStore(String name, boolean create, String id) throws Exception {
		return RecordStore.openRecordStore(name, create);
	}

	public static void deleteRecordStore(String name, String id) throws Exception {
		RecordStore.deleteRecordStore(name);
	}

	/** The suite adds no commands of its own, so every command goes on to the listener. */
	public static boolean previewCommandAction(CommandListener l, Command c, Displayable d) {
		return false;
	}

	public static void globalKeyPressed(Canvas c, int key) {
		((PublicKeys) c).__keyPressed(key);
	}

	public static void globalKeyRepeated(Canvas c, int key) {
		((PublicKeys) c).__keyRepeated(key);
	}

	public static void globalKeyReleased(Canvas c, int key) {
		((PublicKeys) c).__keyReleased(key);
	}
}
