/*
 * Starts the chat client once and focuses the login screen's id field. The tests then drive the
 * toolkit with Phone's key and command helpers and read private fields through Phone.field.
 * MultiTapInput.textTarget is static and shared by all tests, so any test that changes it restores
 * it in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

import support.ChatApp;
import support.Phone;

/**
 * The widget toolkit on the chat client's login screen: multi-tap entry, the field's '*' menu, the
 * default theme, and tabs, lists, text and a prompt over it.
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
		// Keys 50 ms apart on one digit cycle its letters, and the 1100 ms pause ends "44" as h so
		// "444" starts a new letter, i. The expected text shows the '#' cycle: first one capital
		// then lower case (A, d), then upper case (E), then digits (5), then lower case again (p).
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
		// OK copies the text box into the field and returns to the game canvas.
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
		// The bottom-left pixel must be the theme's 0xE0E0E0, and the loop checks that no magenta
		// pixel is left anywhere.
		assertEquals(0xE0E0E0, shown.getRGB(0, 219) & 0xFFFFFF);
		for (int y = 0; y < 220; y++)
			for (int x = 0; x < 176; x++)
				assertNotEquals(0xFF00FF, shown.getRGB(x, y) & 0xFFFFFF);
	}

	@Test
	public void digitKeyWithNoFieldIsIgnored() {
		InputField target = MultiTapInput.textTarget;
		// The test passes if handleKey returns without throwing when there is no target field.
		MultiTapInput.textTarget = null;
		try {
			MultiTapInput.handleKey('5');
		} finally {
			MultiTapInput.textTarget = target;
		}
	}

	@Test
	public void tapSelectsTheTabPaintedThere() {
		TabBar bar = new TabBar(ChatApp.ui());
		bar.setBounds(0, 0, 176, 200);
		ScrollList[] tabs = new ScrollList[6];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = new ScrollList(bar);
			tabs[i].setTitle("WWW " + i);
			bar.addTab(tabs[i]);
		}
		// the strip scrolls so the last tab ends at the right edge
		bar.setActiveTab(tabs[5]);
		// Six "WWW n" titles overflow 176 pixels, and x 173, just inside the right edge, must hit
		// tab 5.
		bar.handlePointerPressed(173, 5);
		assertSame(tabs[5], bar.activeTab);
		// the active tab's title is bold, so it reaches further right than the others' titles
		bar.setActiveTab(tabs[0]);
		// The point lies 18 + 14 pixels past the bold width of "WWW 0" and must still fall on tab
		// 0.
		bar.handlePointerPressed(18 + Font.getFont(0, 1, 8).stringWidth("WWW 0") + 14, 5);
		assertSame(tabs[0], bar.activeTab);
	}

	@Test
	public void removingListItemsKeepsOrMovesTheSelection() throws Exception {
		ScrollList list = new ScrollList(ChatApp.ui());
		Label[] rows = { new Label(list, "a"), new Label(list, "b"), new Label(list, "c") };
		for (int i = 0; i < rows.length; i++)
			list.addItem(rows[i]);
		list.setSelected(rows[2]);
		// Removing a row before the selection keeps c selected, now at index 1. Removing c itself
		// then moves the selection to b, the row before it.
		list.removeItem(0);
		assertSame(rows[2], Phone.field(list, "selected"));
		list.removeItem(1);
		assertSame(rows[1], Phone.field(list, "selected"));
	}

	@Test
	public void textWrappedWholeToTheNextLineKeepsItsColour() throws Exception {
		TextArea area = new TextArea(new ScrollList(ChatApp.ui()));
		area.setBounds(0, 0, 100, 200);
		area.addText("hi ");
		area.appendText("abcdefghijklmnopqrstuvwxyz", 0xFF0000);
		StringBuffer added = (StringBuffer) ((Vector) Phone.field(area, "items")).elementAt(1);
		String laidOut = added.toString();
		// Item 1 of the private items vector holds the appended text as laid out, and only its
		// first six characters are checked.
		assertEquals("\uFF00\0\1abc", laidOut.substring(0, 6));
		// a new layout finds the same breaks
		area.setBounds(0, 0, 100, 200);
		// Laying out again at the same bounds must leave the stored text unchanged.
		assertEquals(laidOut, added.toString());
	}

	@Test
	public void promptOkBeforeItsWaitIsNotLost() throws Exception {
		TextPrompt prompt = new TextPrompt(ChatApp.ui());
		String[] entered = new String[1];
		Thread asker = new Thread(() -> entered[0] = prompt.promptText("Name?", "bob"));
		asker.setDaemon(true);
		InputField target = MultiTapInput.textTarget;
		try {
			// the prompt attaches its field to the key timer held here, so OK comes before it waits
			synchronized (MultiTapInput.ticker) {
				asker.start();
				Phone.await("prompt", 3000, () -> ChatApp.popup() == prompt);
				Phone.key(-6);
				Phone.await("prompt closed", 3000, () -> ChatApp.popup() == null);
			}
			asker.join(3000);
			assertEquals("bob", entered[0]);
		} finally {
			// The notify wakes the asker if it is still waiting, so a failed test leaves no thread
			// blocked on the prompt. The daemon flag covers the case where it never wakes.
			synchronized (prompt) {
				prompt.notify();
			}
			MultiTapInput.textTarget = target;
		}
	}
}
