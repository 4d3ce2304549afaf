/*
 * Abstract base for the transports ChatProtocol chooses between. Subclasses supply close, send and
 * upload, and the static block reports the class load to MultiME under a fixed tag.
 */
package unnamed;

import java.io.InputStream;

import multime.MultiME;

/**
 * The transport to the chat server: sends messages, uploads files and closes. upload may throw.
 */
public abstract class ChatTransport {
	static {
		MultiME.classLoaded("bk");
	}

	public abstract void close();

	public abstract void send(String message);

	public abstract void upload(String folder, String fileName,
			InputStream in, int length) throws Exception;

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bk");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
