/*
 * JSR-135 interface that microemu-midp lacks; only the members the suite calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	int getSourceWidth();

	int getSourceHeight();

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
