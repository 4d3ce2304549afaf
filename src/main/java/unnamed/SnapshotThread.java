/*
 * Takes the camera snapshot off the event thread and then shows it in the owner's preview.
 */
package unnamed;

import multime.MultiME;

public final class SnapshotThread extends Thread {
	public final CameraCapture owner;

	static {
		MultiME.classLoaded("au");
	}
	
	public SnapshotThread(final CameraCapture cameraCapture) {
		this.owner = cameraCapture;
	}
	
	/**
	 * The bytes must be stored first, because showPreview decodes them from the owner.
	 */
	public final void run() {
		CameraCapture.setImageData(this.owner, CameraCapture.takeSnapshotOf(this.owner));
		CameraCapture.getPreviewCanvas(this.owner).showPreview();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("au");
	}

	public static void staticSuperCleaningRoutine() {}
}
