/*
 * Shows a live camera viewfinder, takes a still snapshot, previews it scaled to the screen and, if
 * accepted, hands the bytes to the owning ChatScreen for sending. open builds a ViewfinderCanvas,
 * which creates and starts the Player, and a PreviewCanvas. Capture, from the command or the
 * select key, runs a SnapshotThread: it stops the player, stores the snapshot in imageData and
 * asks the preview to decode it into image. Accept closes the player and calls chat.sendFile, Back
 * restarts playback and clears both buffers, and Cancel closes the player. Player events keep
 * ready current, and restartViewfinder needs it to be true before it switches cameras.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class CameraCapture implements CommandListener {
	/**
	 * Capture and Back both use Command.BACK at priority 0. They never share a screen, because the
	 * viewfinder carries Cancel and Capture while the preview carries Accept and Back.
	 */
	private static Command captureCommand, acceptCommand, cancelCommand, backCommand;
	private Player player;
	private VideoControl videoControl;
	/**
	 * Must be assigned before either canvas is built, because both canvases register getSelf(...)
	 * as their command listener and would otherwise register null.
	 */
	private CameraCapture self;
	private byte [] imageData;
	private Image image;
	private ChatScreen chat;
	private PreviewCanvas previewCanvas;
	private ViewfinderCanvas viewfinder;
	private int cameraIndex;
	/**
	 * True between the player's "started" and "stopped" events. restartViewfinder does nothing
	 * while it is false.
	 */
	private boolean ready = false;

	static {
		MultiME.classLoaded("cz");
		captureCommand = new Command("Capture", Command.BACK, 0);
		acceptCommand = new Command("Accept", Command.OK, 0);
		cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		backCommand = new Command("Back", Command.BACK, 0);
	}
	
	/**
	 * The order matters: chat and self are set first, the viewfinder then creates the player for
	 * camera 0, and startPlayback both starts it and makes the viewfinder the current screen.
	 */
	public final void open(final ChatScreen chat) {
		this.chat = chat;
		this.self = this;
		this.cameraIndex = 0;
		this.viewfinder = new ViewfinderCanvas(0);
		this.previewCanvas = new PreviewCanvas();
		this.viewfinder.startPlayback();
	}
	
	public final class ViewfinderCanvas extends Canvas implements PlayerListener, PublicKeys {
		public final CameraCapture owner;

		{
			MultiME.classLoaded("cq");
		}

		/**
		 * Builds the camera player for the given index and binds its video to this canvas.
		 * Failures are reported through AppUi.showError, and Cancel and Capture are added either
		 * way, so the user can always leave.
		 */
		public ViewfinderCanvas(final int cameraIndex) {
			this.owner = CameraCapture.this;
			// Opening the camera player
            try {
            	// First attempt - device camera
            	try {
            		CameraCapture.this.player = Manager.createPlayer("capture://devcam" + cameraIndex);
            	} catch (Exception e) {
            		// Just continue
            	}
            	
            	// The player is still null here when creating the indexed device camera threw, so
            	// the generic capture locator is tried instead.
            	if (CameraCapture.this.player == null) {
            		CameraCapture.this.player = Manager.createPlayer("capture://video");
            	}
            	
            	CameraCapture.this.player.realize();
                CameraCapture.this.player.addPlayerListener(this);
                
                CameraCapture.this.videoControl = (VideoControl)((Controllable)CameraCapture.this.player).getControl("VideoControl");
                // With direct video the device draws frames over this canvas itself. paint only
                // fills the background around the frame.
                CameraCapture.this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
                
                final int w = this.getWidth();
                final int h = this.getHeight();
                
                // Centres the frame. For example, a 240x320 canvas with a 176x144 source gives a
                // location of (32, 88). A source larger than the canvas gives negative offsets.
                CameraCapture.this.videoControl.setDisplayLocation((w - CameraCapture.this.videoControl.getSourceWidth()) / 2, (h - CameraCapture.this.videoControl.getSourceHeight()) / 2);
                CameraCapture.this.videoControl.setVisible(true);
			} catch (Exception e) {
				AppUi.showError(e.toString(), 0);
			}
            
            this.addCommand(CameraCapture.getCancelCommand());
            this.addCommand(CameraCapture.getCaptureCommand());
            this.setCommandListener(CameraCapture.getSelf(CameraCapture.this));
		}
		
		/**
		 * "started" and "stopped" match the MMAPI Player event names. Any other event only
		 * requests garbage collection.
		 */
		public final void playerUpdate(final Player player, final String event, final Object arg) {
            if (event.equals("started")) {
            	CameraCapture.setReady(CameraCapture.this, true); 
            } else if (event.equals("stopped")) {
            	CameraCapture.setReady(CameraCapture.this, false);
            } else {
                System.gc ();
            }
        }
		
		public final void startPlayback() {
			try {
				// Drops the previous snapshot bytes and decoded image before restarting. Returning
				// from the preview with Back discards the last shot this way.
				CameraCapture.setImageData(CameraCapture.this, (byte [])null);
				CameraCapture.setImage(CameraCapture.this, (Image) null);
                System.gc();
                CameraCapture.getPlayer(CameraCapture.this).start();
            } catch (Exception e) {
            	AppUi.showError(e.getMessage(), 0);
                e.printStackTrace();
            }
			// The viewfinder is shown even when start failed, once the error has been reported.
			AppUi.display.setCurrent(this);
		}

		public final void paint(final Graphics g) {
			g.setColor(0x00101010);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}

		public void keyPressed(int keyCode) {
			MultiME.globalKeyPressed(this, keyCode);
		}

		public void staticClinitSuperClone() {
			MultiME.classLoaded("cq");
		}
		
		public void __keyPressed(int k) {
            // The select codes -5 and 13 take a picture, the same codes ChatScreen.handleSendKey
            // treats as send. Star switches camera. Every other key is ignored.
            if ( ( k != -5 ) && ( k != 13 ) )
            {
            	if (k == Canvas.KEY_STAR) {
            		CameraCapture.restartViewfinderOf(CameraCapture.this);
            	}
                return;
            }

            CameraCapture.this.capture();
        }

		public void keyRepeated(int keyCode) {
			MultiME.globalKeyRepeated(this, keyCode);
		}

		public void __keyRepeated(int k) {}

		public void keyReleased(int keyCode) {
			MultiME.globalKeyReleased(this, keyCode);
		}

		public void __keyReleased(int k) {}

		public void staticSuperCleaningRoutine() {}
	}
	
	public final class PreviewCanvas extends Canvas implements PublicKeys {
		public final CameraCapture owner;

		{
			MultiME.classLoaded("bu");
		}

		public PreviewCanvas() {
			this.owner = CameraCapture.this;
			this.addCommand(CameraCapture.getAcceptCommand());
			this.addCommand(CameraCapture.getBackCommand());
			this.setCommandListener(CameraCapture.getSelf(CameraCapture.this));
		}
		
		public final void showPreview() {
			CameraCapture.setImage(CameraCapture.this, (Image) null);
           	AppUi.display.setCurrent(this);
            // The canvas is already current with image null, so paint shows "Please wait..." while
            // the bytes decode. This runs on the SnapshotThread, not the event thread.
            final Image img = Image.createImage(CameraCapture.getImageData(CameraCapture.this), 0, CameraCapture.getImageData(CameraCapture.this).length);  
           	// Scales to the full canvas width. Passing -1 as height lets scaleImage keep the
           	// aspect ratio.
           	CameraCapture.setImage(CameraCapture.this, this.scaleImage(img, this.getWidth(), -1));
            System.gc();
            this.repaint();
		}
		
		/**
		 * Nearest-neighbour scaling. For each target pixel the whole source is drawn, shifted and
		 * clipped to that single pixel, which means w*h drawImage calls.
		 */
		private Image scaleImage(final Image src, final int w, int h) {
        	final int w0 = src.getWidth(), h0 = src.getHeight();
        	// A height of -1 keeps the aspect ratio. For example, 640x480 scaled to width 240
        	// gives h = 240*480/640 = 180.
        	if (h == -1) { h = ( w * h0 / w0 ); }
        	
        	final Image scaled = Image.createImage(w, h);
        	final Graphics g = scaled.getGraphics();
        	
        	for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					g.setClip(x, y, 1, 1);
					
					// The offset is target minus source position, so source pixel (x*w0/w, y*h0/h)
					// lands at (x, y).
					final int dx = x - ( x * w0 / w ), dy = y - ( y * h0 / h );
					
					// Example with w0=640 and w=240: for x=3 the source column is 3*640/240 = 8,
					// so dx = 3-8 = -5, and drawing at -5 puts column 8 under the one-pixel clip
					// at column 3.
					g.drawImage(src, dx, dy, Graphics.TOP | Graphics.LEFT);
				}
			}
        	
        	// Returns an immutable copy of the mutable drawing buffer.
        	return Image.createImage(scaled);
        }
		
		public final void paint(final Graphics g) {
			g.setColor(0x00101010);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			
			// image is null while showPreview is still decoding.
			if (CameraCapture.getImage(CameraCapture.this) == null) {
				g.setColor(0x00FF0000);
				g.drawString("Please wait...", this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawImage(CameraCapture.getImage(CameraCapture.this), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		public void staticClinitSuperClone() {
			MultiME.classLoaded("bu");
		}

		public void keyPressed(int keyCode) {
			MultiME.globalKeyPressed(this, keyCode);
		}

		public void __keyPressed(int k) {}

		public void keyRepeated(int keyCode) {
			MultiME.globalKeyRepeated(this, keyCode);
		}

		public void __keyRepeated(int k) {}

		public void keyReleased(int keyCode) {
			MultiME.globalKeyReleased(this, keyCode);
		}

		public void __keyReleased(int k) {}

		public void staticSuperCleaningRoutine() {}
	}

	public final void capture() {
		// Runs the snapshot and decoding on a separate thread, off the event thread that delivered
		// the command or key.
		new SnapshotThread(this).start();
	}
	
	/**
	 * Returns the encoded still, or null when the device lists no snapshot encodings or the
	 * snapshot fails. Failures are shown through AppUi.showError.
	 */
	private byte [] takeSnapshot() {
        try {
            final String sup = System.getProperty("video.snapshot.encodings");
            
            // Without the video.snapshot.encodings property no snapshot is attempted, and the
            // player keeps running.
            if (sup == null) {
                return null;
            }
            
            // Stopping freezes the viewfinder. The resulting "stopped" event clears ready, so star
            // cannot switch cameras until playback restarts.
            this.player.stop();
            
            byte [] im;
            
            try {
            	if (sup.indexOf("image/jpeg") != -1) {
                    im = this.videoControl.getSnapshot("encoding=image/jpeg&width=640&height=480");
            	} else {
                    im = this.videoControl.getSnapshot("encoding=jpeg&width=640&height=480");
            	}
            } catch (Exception e) {
            	// If the requested JPEG form is rejected, this retries with a null encoding, which
            	// means the device's default format.
            	im = this.videoControl.getSnapshot(null);
            }
            
            return im;
        } catch (Exception e) {
        	AppUi.showError("snapshot: " + e.toString(), 0);
            e.printStackTrace();
        }
        
        return null;
    }
	
	private void restartViewfinder() {
		// A player that is not started (for example, right after a capture) is left untouched.
		if (!this.ready) {
			return;
		}

		try {
            this.player.stop();
            
            this.player.deallocate();
            this.player.close();
            while(this.player.getState() != Player.CLOSED) Thread.sleep(100);
            
            this.player = null;
            this.videoControl = null;
            this.viewfinder = null;
            
            System.gc();
            
            // Switch camera index
            if (this.cameraIndex == 0) {
            	this.cameraIndex = 1;
            } else {
            	this.cameraIndex = 0;
            }
            
            this.viewfinder = new ViewfinderCanvas(this.cameraIndex);
            this.viewfinder.startPlayback();
            System.gc();
        } catch (Exception e) {
        	AppUi.showError(e.toString(), 0);
        }
	}
	
	private void closePlayer() {
		// Each shutdown step has its own try, so a failure in stop or deallocate does not skip the
		// later steps.
		if (this.player != null) {
			try {
				this.player.stop();
			} catch (Exception e) {
				// Ignore
			}
			
			try {
				this.player.deallocate();
			} catch (Exception e) {
				// Ignore
			}
			
			try {
				this.player.close();
			} catch (Exception e) {
				// Ignore
			}
		}
		
		// Returns to the application's main canvas even when there was no player.
		AppUi.getInstance().showCanvas();
	}
	
	private void acceptImage() {
		// The camera is released before sending. sendFile only starts a FileSendThread, so this
		// returns at once.
		this.closePlayer();
		this.chat.sendFile(this.imageData);
	}
	
	public final void commandAction(final Command c, final Displayable d) {
		// MultiME gets the first look at every command, and a true result means it has been
		// handled.
		if (MultiME.previewCommandAction(this, c, d)) {
			return;
		}
		
		if (c.equals(CameraCapture.getCancelCommand())) {
			this.closePlayer();
		} else if (c.equals(CameraCapture.getCaptureCommand())) {
			this.capture();
		} else if (c.equals(CameraCapture.getBackCommand())) {
			this.viewfinder.startPlayback();
		} else if (c.equals(CameraCapture.getAcceptCommand())) {
			this.acceptImage();
		}
	}
	
	/**
	 * These static accessors let the inner canvases and SnapshotThread read and write this
	 * instance's private state.
	 */
	public final static void setVideoControl(final CameraCapture t, final VideoControl c) {
		t.videoControl = c;
	}
	
	public final static VideoControl getVideoControl(final CameraCapture t) {
		return t.videoControl;
	}
	
	public final static void setPlayer(final CameraCapture t, final Player p) {
		t.player = p;
	}
	
	public final static Player getPlayer(final CameraCapture t) {
		return t.player;
	}
	
	public static Command getCaptureCommand() {
		return CameraCapture.captureCommand;
	}
	
	public static Command getCancelCommand() {
		return CameraCapture.cancelCommand;
	}
	
	public static Command getAcceptCommand() {
		return CameraCapture.acceptCommand;
	}
	
	public static Command getBackCommand() {
		return CameraCapture.backCommand;
	}
	
	public static CameraCapture getSelf(final CameraCapture c) {
		return c.self;
	}
	
	public static byte [] takeSnapshotOf(final CameraCapture c) {
		return c.takeSnapshot();
	}
	
	public static PreviewCanvas getPreviewCanvas(final CameraCapture c) {
		return c.previewCanvas;
	}
	
	public static void setImageData(final CameraCapture c, final byte [] imageData) {
		c.imageData = imageData;
	}
	
	public static byte [] getImageData(final CameraCapture c) {
		return c.imageData;
	}
	
	public static void setImage(final CameraCapture c, final Image image) {
		c.image = image;
	}
	
	public static Image getImage(final CameraCapture c) {
		return c.image;
	}
	
	public static void setReady(final CameraCapture c, final boolean val) {
		c.ready = val;
	}
	
	public static void restartViewfinderOf(final CameraCapture c) {
		c.restartViewfinder();
	}

	/**
	 * Repeats the work of the static initializer, recreating the four commands.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("cz");
		captureCommand = new Command("Capture", Command.BACK, 0);
		acceptCommand = new Command("Accept", Command.OK, 0);
		cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		backCommand = new Command("Back", Command.BACK, 0);
	}

	/**
	 * After this the command getters return null until staticClinitSuperClone rebuilds the
	 * commands.
	 */
	public static void staticSuperCleaningRoutine() {
		captureCommand = null;
		acceptCommand = null;
		cancelCommand = null;
		backCommand = null;
	}
}
