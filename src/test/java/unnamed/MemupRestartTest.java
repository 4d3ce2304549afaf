package unnamed;

import static org.junit.Assert.*;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Phone;

/** Jobs that end the program: Exit, and settings and log read back by the next start. */
public class MemupRestartTest {
  @Test
  public void exitEndsTheProgramAndItsTimers() throws Exception {
    memup app = MemupTest.startToCanvas();
    Phone.command("Exit");
    assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    try {
      app.mainForm.refreshTimer.schedule(new TimerTask() {
        public void run() {
        }
      }, 1000);
      fail("refresh timer still running");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void settingsAndLogAreReadBackAfterRestart() throws Exception {
    final memup app = MemupTest.startToCanvas();
    Phone.command("Settings");
    final fc form = app.settingsForm;
    Phone.await("settings form", 3000, () -> Phone.current() == form);
    ChoiceGroup advanced = (ChoiceGroup) form.get(1);
    advanced.setSelectedIndex(0, true);
    form.itemStateChanged(advanced); // as the phone does when the box is ticked
    int interval = (app.selectedInterval == 2) ? 1 : 2; // differs from the stored one and from 0
    ((ChoiceGroup) form.get(3)).setSelectedIndex(interval, true);
    Phone.command("Save");
    Phone.await("saved notice", 3000, () -> Phone.current() instanceof Alert);
    assertEquals(app.savedMessage, ((Alert) Phone.current()).getString());
    Phone.await("memory canvas", 5000, () -> Phone.current() == app.mainForm);
    Phone.command("Start");
    Phone.command("Exit");

    memup next = MemupTest.startToCanvas();
    assertEquals(Integer.toString(interval), next.intervalSetting);
    assertEquals(interval, next.selectedInterval);
    assertEquals(new int[] { 3, 5, 10 }[interval] * 60000L, next.pollInterval);
    int cycle = next.times.size() - (next.logStartup ? 2 : 1); // the cycle, then this start
    assertEquals(app.allocationMessage, next.messages.elementAt(cycle));
    assertEquals(app.times.lastElement(), next.times.elementAt(cycle));
    assertEquals(app.sizes.lastElement(), next.sizes.elementAt(cycle));
  }
}
