/*
 * Stand-in for the phone's camera (a device): a player for "capture://" locators whose
 * VideoControl takes its snapshot from the image file named by the system property
 * "camera.snapshot", encoded as the snapshot request asks (PNG by default, or JPEG). It shows no
 * live video.
 */
package camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public final class CameraPlayer implements Player, VideoControl {
	private int state = UNREALIZED;
	private final Vector listeners = new Vector();

	private BufferedImage picture() throws MediaException {
		try {
			return ImageIO.read(new File(System.getProperty("camera.snapshot")));
		} catch (Exception e) {
			throw new MediaException("No camera picture: " + e);
		}
	}

	private void event(String event) {
		for (int i = 0; i < listeners.size(); i++)
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
	}

	public void realize() {
		if (state < REALIZED)
			state = REALIZED;
	}

	public void prefetch() {
		if (state < PREFETCHED)
			state = PREFETCHED;
	}

	/**
	 * Unlike MMAPI, which throws IllegalStateException on a closed player, this stub moves any
	 * state straight to STARTED and fires STARTED on every call.
	 */
	public void start() {
		state = STARTED;
		event(PlayerListener.STARTED);
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
			event(PlayerListener.STOPPED);
		}
	}

	public void deallocate() {
		if (state == PREFETCHED)
			state = REALIZED;
	}

	/**
	 * A second close fires CLOSED again here, whereas MMAPI ignores close on a player that is
	 * already closed.
	 */
	public void close() {
		state = CLOSED;
		event(PlayerListener.CLOSED);
	}

	public int getState() {
		return state;
	}

	public void addPlayerListener(PlayerListener l) {
		listeners.addElement(l);
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	/**
	 * This stub returns null for every mode, where MMAPI's USE_GUI_PRIMITIVE returns a GUI object.
	 */
	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setVisible(boolean visible) {
	}

	public int getSourceWidth() {
		try {
			return picture().getWidth();
		} catch (MediaException e) {
			return 0;
		}
	}

	public int getSourceHeight() {
		try {
			return picture().getHeight();
		} catch (MediaException e) {
			return 0;
		}
	}

	/** imageType is "encoding=<type>[&width=<w>&height=<h>]" or null for PNG at the picture's size. */
	public byte[] getSnapshot(String imageType) throws MediaException {
		BufferedImage src = picture();
		String format = imageType != null && imageType.indexOf("jpeg") != -1 ? "jpeg" : "png";
		int width = param(imageType, "width", src.getWidth());
		int height = param(imageType, "height", src.getHeight());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(src, 0, 0, width, height, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(out, format, bytes);
		} catch (Exception e) {
			throw new MediaException(e.toString());
		}
		return bytes.toByteArray();
	}

	private static int param(String imageType, String name, int otherwise) {
		int at = imageType == null ? -1 : imageType.indexOf(name + "=");
		if (at == -1)
			return otherwise;
		int end = imageType.indexOf('&', at);
		return Integer.parseInt(imageType.substring(at + name.length() + 1, end == -1 ? imageType.length() : end));
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-camera";
	}

	public void setLoopCount(int count) {
	}
}
