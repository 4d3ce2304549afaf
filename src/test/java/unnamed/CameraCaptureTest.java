/*
 * Takes a picture through the client's camera screens and sends it. The test checks that the
 * picture is uploaded as a JPEG and that its link reaches bob. System properties select the
 * snapshot image and the encodings the camera offers, before the client starts. Each step waits
 * for the next Displayable, because the camera screens replace each other.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import chatserver.ChatServer;
import support.ChatApp;
import support.ChatPeer;
import support.Phone;

/**
 * Capture & send with the camera stand-in: viewfinder, camera switch, capture, preview, back,
 * capture again, accept; the picture is uploaded and its link reaches the chat partner.
 */
public class CameraCaptureTest {
	@Test
	public void captureAcceptedIsUploadedAndLinked() throws Exception {
		System.setProperty("camera.snapshot", "stubs/camera/snapshot.png");
		// Both PNG and JPEG encodings are offered; the upload is still expected as a .jpg file.
		System.setProperty("video.snapshot.encodings", "encoding=png encoding=image/jpeg");
		ChatServer server = ChatPeer.startServer();
		ChatPeer bob = new ChatPeer(server, "bob", "bobpw");
		ChatApp.start();
		ChatApp.signIn("127.0.0.1:" + server.port(), "alice", "alicepw", 0);
		ChatApp.showing(TabBar.class);
		Phone.key(-2);
		Phone.key(-5);
		ChatApp.menu("Capture & send...");
		Phone.await("viewfinder", 5000, () -> Phone.current() instanceof CameraCapture.ViewfinderCanvas);
		Object first = Phone.current();
		// The key with code 42 must replace the viewfinder with a different instance.
		Phone.key(42);
		Phone.await("other camera", 5000, () -> Phone.current() != first && Phone.current() instanceof CameraCapture.ViewfinderCanvas);
		Phone.key(-5);
		// The preview counts as ready only when its owner's "image" field is set.
		Phone.await("preview", 5000, () -> Phone.current() instanceof CameraCapture.PreviewCanvas
				&& Phone.field(((CameraCapture.PreviewCanvas) Phone.current()).owner, "image") != null);
		Phone.command("Back");
		Phone.await("viewfinder again", 5000, () -> Phone.current() instanceof CameraCapture.ViewfinderCanvas);
		Phone.key(-5);
		Phone.await("preview again", 5000, () -> Phone.current() instanceof CameraCapture.PreviewCanvas
				&& Phone.field(((CameraCapture.PreviewCanvas) Phone.current()).owner, "image") != null);
		Phone.command("Accept");
		String link = bob.expect("MSG");
		// The file name is all digits with a .jpg extension, and the same name is looked up under
		// target/uploads/alice.
		assertTrue(link, link.matches("MSG alice http://files.chat.example/fileTransfer/alice/\\d+\\.jpg"));
		File picture = new File("target/uploads/alice", link.substring(link.lastIndexOf('/') + 1));
		Phone.await("picture stored", 3000, () -> picture.length() > 2);
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// The stored file must start with the bytes 0xFF 0xD8, the JPEG start marker.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		Phone.await("confirmation", 3000, () -> ChatApp.chat("bob").endsWith("File sent."));
		// After the upload the current screen is a GameCanvas again.
		assertTrue(Phone.current() instanceof GameCanvas);
	}
}
