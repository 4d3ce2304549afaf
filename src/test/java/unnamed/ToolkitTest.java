package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

import support.ChatApp;
import support.Phone;

/**
 * The widget toolkit on the chat client's login screen: multi-tap entry, the field's '*' menu and
 * the default theme.
 */
public class ToolkitTest {
	static InputField id;

	@BeforeClass
	public static void start() throws Exception {
		ChatApp.start();
		LoginScreen login = (LoginScreen) ChatApp.ui().currentScreen;
		id = (InputField) Phone.field(login, "idField");
		login.setSelected(id);
	}

	@Test
	public void multiTapCyclesModesWithHash() throws Exception {
		id.setText("");
		Phone.keys("44", 50);
		Thread.sleep(1100);
		Phone.keys("444#2", 50);
		Thread.sleep(600);
		Phone.keys("3#", 600);
		Phone.keys("33#5#", 50);
		assertEquals("hiAdE5", id.getText());
		Phone.keys("7", 600);
		assertEquals("hiAdE5p", id.getText());
	}

	@Test
	public void starMenuClearsAndEditsInTheTextBox() throws Exception {
		id.setText("abc");
		Phone.key('*');
		ChatApp.choose("Clear");
		Phone.await("cleared", 3000, () -> id.getText().equals(""));
		Phone.key('*');
		ChatApp.choose("Edit...");
		Phone.await("text box", 3000, () -> Phone.current() instanceof TextBox);
		((TextBox) Phone.current()).setString("zed");
		Phone.command("OK");
		Phone.await("edited", 3000, () -> id.getText().equals("zed") && Phone.current() instanceof GameCanvas);
	}

	@Test
	public void defaultThemePaintsTheScreen() throws Exception {
		assertNull(Theme.getThemeName());
		J2SEMutableImage image = new J2SEMutableImage(176, 220);
		Graphics g = image.getGraphics();
		// what the screen showed before is painted over everywhere
		g.setColor(0xFF00FF);
		g.fillRect(0, 0, 176, 220);
		Phone.display().paint(g);
		assertTrue(Phone.current() instanceof GameCanvas);
		BufferedImage shown = (BufferedImage) image.getImage();
		assertEquals(0xE0E0E0, shown.getRGB(0, 219) & 0xFFFFFF);
		for (int y = 0; y < 220; y++)
			for (int x = 0; x < 176; x++)
				assertNotEquals(0xFF00FF, shown.getRGB(x, y) & 0xFFFFFF);
	}
}
