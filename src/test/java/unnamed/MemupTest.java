/*
 * Starts one memup for the whole class and drives it with Phone's commands and keys, reading the
 * app's fields to check logs, screens and alerts. All tests share that instance, so each one ends
 * back on the memory canvas, and a changed threshold is restored in finally.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Phone;

/** The memory monitor's jobs, from the phone's keys and commands. */
public class MemupTest {
  static memup app;
  static String firstLog;

  /** Starts the monitor: the splash stays until a key, then the memory canvas shows. */
  static memup startToCanvas() throws Exception {
    final memup m = (memup) Phone.start("unnamed.memup");
    Phone.await("splash", 3000, () -> Phone.current() instanceof SplashCanvas);
    // The pause shows that the splash does not leave on its own before a key comes.
    Thread.sleep(300);
    assertTrue("splash waits for a key", Phone.current() instanceof SplashCanvas);
    Phone.key('5');
    Phone.await("memory canvas", 3000, () -> Phone.current() == m.mainForm);
    return m;
  }

  @BeforeClass
  public static void start() throws Exception {
    app = startToCanvas();
    // The log is copied right after start-up because later tests add entries and JUnit runs them
    // in no fixed order.
    firstLog = app.messages.toString();
  }

  static void backToCanvas() throws Exception {
    Phone.command("Back");
    Phone.await("memory canvas", 3000, () -> Phone.current() == app.mainForm);
  }

  @Test
  public void firstStartShowsNoErrorAndLogsStartup() {
    assertEquals("", ((StringItem) app.errorForm.get(1)).getText());
    assertEquals("[" + app.startupMessage + "]", firstLog);
  }

  @Test
  public void startCommandLogsACleanupCycle() throws Exception {
    Phone.command("Start");
    assertEquals(app.allocationMessage, app.messages.lastElement());
    // A logged time is eight digits, a 'T', then hours, minutes and seconds.
    assertTrue(((String) app.times.lastElement()).matches("\\d{8}T\\d\\d:\\d\\d:\\d\\d"));
    // The cycle runs on its own thread. Joining for up to 5 s, then checking isAlive, shows that
    // the cycle finishes.
    app.mainForm.cleanupThread.join(5000);
    assertFalse("cleanup cycle ended", app.mainForm.cleanupThread.isAlive());
  }

  @Test
  public void logArchiveShowsEntriesAndClearEmptiesIt() throws Exception {
    Phone.command("Start");
    Phone.command("Log");
    final LogForm log = app.logForm;
    Phone.await("log form", 3000, () -> Phone.current() == log);
    // The log form has one item per logged time. After Clear it has just the no-entries item.
    assertEquals(app.times.size(), log.size());
    assertTrue(((StringItem) log.get(0)).getText().startsWith("\n" + app.allocationMessage + " recovered "));
    Phone.command("Clear");
    assertEquals(0, app.times.size());
    assertEquals(1, log.size());
    assertEquals(app.noEntriesItem, ((StringItem) log.get(0)).getText());
    backToCanvas();
  }

  @Test
  public void systemInfoListsPlatformJavaMemoryLocaleEncoding() throws Exception {
    Phone.command("System info");
    final List list = app.systemInfoForm.infoList;
    Phone.await("system info", 3000, () -> Phone.current() == list);
    // Row 4 holds the memory label and row 5 holds memorySize grouped by formatSize with " B"
    // added.
    assertEquals(10, list.size());
    assertEquals(app.platformLabel, list.getString(0));
    assertEquals(app.memoryLabel, list.getString(4));
    assertEquals(memup.formatSize(Long.toString(app.memorySize)) + " B", list.getString(5));
    assertEquals(app.encodingLabel, list.getString(8));
    backToCanvas();
  }

  @Test
  public void aboutShowsImageAndText() throws Exception {
    Phone.command("About");
    Phone.await("about form", 3000, () -> Phone.current() == app.aboutForm);
    assertNotNull(((ImageItem) app.aboutForm.get(0)).getImage());
    assertEquals(4, app.aboutForm.size());
    backToCanvas();
  }

  @Test
  public void stopKeepsTheMonitorRunning() throws Exception {
    // Stop asks to go to the background, which this device ignores
    Phone.command("Stop");
    Thread.sleep(300);
    assertSame(app.mainForm, Phone.current());
    assertFalse(app.paused);
  }

  @Test
  public void activationRefusesAWrongAndAShortKey() throws Exception {
    Phone.command(app.okLabel);
    final ActivationForm form = app.activationForm;
    Phone.await("activation form", 3000, () -> Phone.current() == form);
    // The shown code is nine digits, a dash and four digits. The first key copies that shape yet
    // is refused, and the second is too short.
    assertTrue(form.codeField.getString().matches("\\d{9}-\\d{4}"));
    String[] keys = { "123456789-1234", "12345" };
    for (int i = 0; i < keys.length; i++) {
      form.enteredField.setString(keys[i]);
      Phone.command(app.okLabel);
      Phone.await("refusal", 3000, () -> Phone.current() instanceof Alert);
      assertEquals(app.failText, ((Alert) Phone.current()).getString());
      Phone.await("back to the form", 5000, () -> Phone.current() == form);
    }
    backToCanvas();
    Phone.command(app.okLabel); // the home command is still there
    Phone.await("activation form", 3000, () -> Phone.current() == form);
    backToCanvas();
  }

  @Test
  public void lowFreeMemoryRaisesTheWarning() throws Exception {
    int threshold = app.warnThreshold;
    // No command is sent: the running monitor raises the alert by itself on its next check, so the
    // test only waits.
    app.warnThreshold = 101; // the free percentage is always below
    try {
      Phone.await("warning", 5000, () -> Phone.current() instanceof Alert);
      assertEquals(app.warnTitle, ((Alert) Phone.current()).getTitle());
    } finally {
      // Restoring in finally keeps a missed warning from leaving every later check raising one.
      app.warnThreshold = threshold;
    }
    // The alert leaves by itself and the canvas returns, which later tests expect to find.
    Phone.await("memory canvas", 5000, () -> Phone.current() == app.mainForm);
  }

  @Test
  public void logKeepsTheNewestMaxEntries() throws Exception {
    int extra = 3;
    // Logging maxEntries + 3 events drops the 3 oldest, along with anything earlier tests logged.
    // With maxEntries of 10, m0 to m2 go and m3 to m12 fill positions 0 to 9.
    for (int i = 0; i < app.maxEntries + extra; i++) {
      app.mainForm.logEvent("m" + i);
    }
    assertEquals(app.maxEntries, app.messages.size());
    assertEquals(app.maxEntries, app.sizes.size());
    for (int i = 0; i < app.maxEntries; i++) {
      assertEquals("m" + (i + extra), app.messages.elementAt(i));
    }
  }

  @Test
  public void formatSizeGroupsDigitsByThousands() {
    assertEquals("0", memup.formatSize("0"));
    assertEquals("999", memup.formatSize("999"));
    // A comma goes in every three digits from the right, so "1234567" becomes "1,234,567", and
    // three digits or fewer get none.
    assertEquals("1,000", memup.formatSize("1000"));
    assertEquals("123,456", memup.formatSize("123456"));
    assertEquals("1,234,567", memup.formatSize("1234567"));
  }
}
