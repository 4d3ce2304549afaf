/*
 * Each test starts memup through MemupTest.startToCanvas and ends it with Exit, so the next start
 * must rebuild its state from what the last one stored. The trial test seeds the activation record
 * store by hand and deletes it in finally, so the other tests still start with a fresh trial.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Phone;

/** Jobs that end the program: Exit, settings and log read back by the next start, the trial. */
public class MemupRestartTest {
  @Test
  public void exitEndsTheProgramAndItsTimers() throws Exception {
    memup app = MemupTest.startToCanvas();
    Phone.command("Exit");
    assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so reaching fail
    // means Exit left the refresh timer alive.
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
    final SettingsForm form = app.settingsForm;
    Phone.await("settings form", 3000, () -> Phone.current() == form);
    // Items 1 and 3 are found by position in the settings form. itemStateChanged is called by hand
    // because setSelectedIndex from code raises no ItemStateListener event.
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
    // Choices 0, 1 and 2 map to 3, 5 and 10 minutes: choice 1 gives 5 * 60000 = 300000 ms.
    assertEquals(new int[] { 3, 5, 10 }[interval] * 60000L, next.pollInterval);
    int cycle = next.times.size() - (next.logStartup ? 2 : 1); // the cycle, then this start
    // The cycle's message, time and size must equal the last entry the exiting instance logged.
    assertEquals(app.allocationMessage, next.messages.elementAt(cycle));
    assertEquals(app.times.lastElement(), next.times.elementAt(cycle));
    assertEquals(app.sizes.lastElement(), next.sizes.elementAt(cycle));
  }

  @Test
  public void aStartWithNoTrialStartsLeftShowsOnlyTheActivationForm() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new DataOutputStream(bytes).writeUTF("1"); // one start left
    try {
      RecordStore.deleteRecordStore("memActivation"); // the count of the starts so far
    } catch (RecordStoreNotFoundException e) {
    }
    RecordStore rs = RecordStore.openRecordStore("memActivation", true);
    // The count is stored with writeUTF as one record, in the form the app is expected to read
    // back.
    rs.addRecord(bytes.toByteArray(), 0, bytes.size());
    rs.closeRecordStore();
    try {
      Phone.command(MemupTest.startToCanvas().exitLabel); // takes the last one
      final memup app = (memup) Phone.start("unnamed.memup");
      Phone.await("splash", 3000, () -> Phone.current() instanceof SplashCanvas);
      // After the splash key, with no starts left, the activation form shows instead of the memory
      // canvas.
      Phone.key('5');
      Phone.await("activation form", 3000, () -> Phone.current() instanceof ActivationForm2);
      final ActivationForm2 form = (ActivationForm2) Phone.current();
      form.keyField.setString("123456789-1234");
      Phone.command(app.okLabel);
      Phone.await("refusal", 3000, () -> Phone.current() instanceof Alert);
      assertEquals(app.failText, ((Alert) Phone.current()).getString());
      Phone.await("back to the form", 5000, () -> Phone.current() == form);
      Phone.command(app.exitLabel);
      assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    } finally {
      RecordStore.deleteRecordStore("memActivation"); // a fresh trial again
    }
  }
}
