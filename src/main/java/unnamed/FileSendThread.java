package unnamed;

import multime.MultiME;

import shm.mobile.shMessengerPlatinum.Main;

/**
 * Sends captured bytes to a contact on its own thread. The file is
 * named from the current time, e.g. "1234567890.jpg".
 */
public final class FileSendThread extends Thread {
	private final String contact;
	private final byte [] data;

	static {
		MultiME.classLoaded("aw");
	}

	public FileSendThread(final ChatScreen owner, final String who, final byte [] data) {
		this.contact = who;
		this.data = data;
	}

	public final void run() {
        Main.instance.sendFile(this.contact, System.currentTimeMillis() + ".jpg", this.data);
    }

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("aw");
	}

	public static void staticSuperCleaningRoutine() {}
}
