/*
 * A public field holder for one message's values. clear drops its object references but leaves the
 * int fields, icon and thumbnail as they are.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class MessageData {
	public int type, count, status, offset;
	public Attachment [] items;
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	public String name, text, address;
	public Object [] args;
	public Image icon, thumbnail;
	public MessageHandler handler;

	static {
		MultiME.classLoaded("d");
	}
	
	/**
	 * Sets buffer to null as well, so callers must not write to buffer after clear.
	 */
	public final void clear() {
		this.buffer = null;
		this.name = null;
		this.items = null;
		this.args = null;
		this.text = null;
		this.address = null;
		this.handler = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("d");
	}

	public static void staticSuperCleaningRoutine() {}
}
