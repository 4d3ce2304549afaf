/*
 * Stand-in for the suite tool's display wrapper: hands every call on to the MIDlet's Display.
 */
package multime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class FakeDisplay {
	private final Display display;

	private FakeDisplay(Display display) {
		this.display = display;
	}

	public static FakeDisplay getDisplay(FakeMIDlet midlet) {
		return new FakeDisplay(Display.getDisplay(midlet));
	}

	public void setCurrent(Displayable d) {
		display.setCurrent(d);
	}

	public void setCurrent(Alert alert, Displayable next) {
		display.setCurrent(alert, next);
	}

	public boolean vibrate(int millis) {
		return display.vibrate(millis);
	}

	public boolean flashBacklight(int millis) {
		return display.flashBacklight(millis);
	}
}
