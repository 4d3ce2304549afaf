package unnamed;

import java.io.InputStream;

import multime.MultiME;

/**
 * Contract for loaders that read content from a stream. load may throw.
 */
public abstract class StreamSource {
	static {
		MultiME.classLoaded("bk");
	}

	public abstract void close2();

	public abstract void open(String str);

	public abstract void load(String filename, String protocol,
			InputStream stream, int type) throws Exception;

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("bk");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
