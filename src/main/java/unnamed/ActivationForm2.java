/*
 * Shows an activation screen with a device serial and a key entry field. The constructor opens the
 * serial store and checks how many records it holds. On first run it makes a random serial of nine
 * digits, a dash and four digits, and stores it; otherwise it reads record 1 back. It then closes
 * the store before building the two text fields. The OK command accepts a 14-character key whose
 * five fixed positions hold the expected letters; a match recreates the activation store, sets the
 * app counter to 1000 and returns to the main form. readSerial and writeSerial use
 * app.recordStore, so they only work while the constructor holds that store open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

public final class ActivationForm2
extends Form
implements CommandListener {

static {
  MultiME.classLoaded("es");
}

  private Command okCommand;
  private Command exitCommand;

  public TextField serialField;
  public TextField keyField;

  private memup app;
  private byte[] buffer;

  public String serial = "NA";

  public ActivationForm2(memup app) {
    super(app.okLabel);

    this.app = app;

    exitCommand = new Command(app.exitLabel, Command.EXIT, 1);
    okCommand = new Command(app.okLabel, Command.SCREEN, 2);

    // n stays 0 if getNumRecords throws, for example when openStore returned null, so a failed
    // open falls into the branch that makes a new serial.
    int n = 0;
    app.recordStore = openStore(app.serialStoreName);

    try {
      n = app.recordStore.getNumRecords();
    }
    catch (Exception e) {
      MultiME.out.println(e.toString());
    };

    if (n < 1) {
      long num = 0;
      long code = 0;

      Random r;

      // The remainder lies between -999999999 and 999999999, so after Math.abs num is 0 to
      // 999999999; values under 100000000 have fewer than nine digits and are drawn again. Each
      // pass reseeds from the current time, so the loop keeps going until the clock reaches a seed
      // that gives nine digits.
      while (Long.toString(num).length() != 9) {
        r = new Random(System.currentTimeMillis());
        num = Math.abs(r.nextInt() % 1000000000L);
      };

      // Same scheme for 1000 to 9999; adding 12345 to the seed keeps it different from the first
      // loop's seed at the same instant.
      while (Long.toString(code).length() != 4) {
        r = new Random(System.currentTimeMillis() + 12345L);
        code = Math.abs(r.nextInt() % 10000L);
      };

      // For example "123456789-4321", which is always 14 characters, the length commandAction
      // requires.
      serial = Long.toString(num) + "-" + Long.toString(code);
      writeSerial(serial);
    }
    else {
      // readSerial copies record 1 into this buffer; 30 bytes fit the two-byte writeUTF length
      // prefix plus the 14-character serial.
      buffer = new byte[30];
      serial = readSerial();
    };

    closeStore(app.recordStore);

    serialField = new TextField(app.serialLabel, serial, 20, TextField.UNEDITABLE);
    keyField = new TextField(app.keyLabel, null, 20, TextField.ANY);

    addCommand(okCommand);
    addCommand(exitCommand);

    append(serialField);
    append(keyField);

    setCommandListener(this);
  }

  /**
   * The key must have at least 13 characters or substring throws; commandAction only calls this
   * after checking for exactly 14. Only positions 1, 3, 4, 8 and 12 are checked, so
   * "xExQHxxxBxxxNx" passes.
   */
  private static boolean isValidKey(String s) {
    String s1 = s.substring(1, 2);
    String s2 = s.substring(3, 4);
    String s3 = s.substring(4, 5);
    String s4 = s.substring(8, 9);
    String s5 = s.substring(12, 13);

    boolean result = true;

    if (!s1.equals("E")) {
      result = false;
    }
    else if (!s2.equals("Q")) {
      result = false;
    }
    else if (!s3.equals("H")) {
      result = false;
    }
    else if (!s4.equals("B")) {
      result = false;
    }
    else if (!s5.equals("N")) {
      result = false;
    }

    return result;
  }

  /**
   * Returns null when the open fails, and the error is dropped; later record calls then throw, and
   * their catch blocks handle it.
   */
  private static RecordStore openStore(String name) {
    RecordStore rs = null;

    try {
      rs = MultiME.openRecordStore(name, true, "es");
    }
    catch (Exception e) {
    };

    return rs;
  }

  private static void closeStore(RecordStore rs) {
    try {
      rs.closeRecordStore();
    }
    catch (Exception e) {
    };
  }

  private static void deleteStore(String name) {
    try {
      MultiME.deleteRecordStore(name, "es");
    }
    catch (Exception e) {
    };
  }

  public final void commandAction(Command com, Displayable dis) {
    if (MultiME.previewCommandAction(this, com, dis)) {
      return;
    };

    if (com == okCommand) {
      // A serial that could not be read stays "NA", two characters long, so activation fails here
      // even with a valid key.
      if ((serial.length() != 14) || (keyField.getString().length() != 14)) {
        Alert alert = new Alert(app.failTitle, app.failText, null, AlertType.INFO);
        alert.setTimeout(2000);
        app.display.setCurrent(alert, this);
        return;
      }
      else if (isValidKey(keyField.getString())) {
        buffer = new byte[30];
        // Deleting and then reopening with create set to true leaves an empty activation store,
        // which stays open in app.activationStore.
        deleteStore(app.activationStoreName);
        app.activationStore = openStore(app.activationStoreName);
        String amount = Integer.toString(1000);
        app.setCounter(amount); // set counter
        Alert alert = new Alert(app.successTitle, app.successText, null, AlertType.INFO);
        alert.setTimeout(2000);
        // Removing the home command means the activation screen can no longer be reached from the
        // main form.
        app.mainForm.removeCommand(app.mainForm.homeCommand);
        app.display.setCurrent(alert, app.mainForm);
        return;
      }
      else {
        Alert alert = new Alert(app.failTitle, app.failText, null, AlertType.INFO);
        alert.setTimeout(2000);
        app.display.setCurrent(alert, this);
        return;
      }
    }
    else if (com == exitCommand) {
      try {
        app.destroyApp(false);
        app.notifyDestroyed();
      }
      catch (Exception e) {
        MultiME.out.println(app.exitErrorText);
      };
    };
  }

  /**
   * Copies record 1 into buffer at offset 0 and parses it as a length-prefixed UTF string; on any
   * exception it returns "NA".
   */
  private String readSerial() {
    String s = "NA";

    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
      DataInputStream dis = new DataInputStream(bais);

      app.recordStore.getRecord(1, buffer, 0);
      s = dis.readUTF();

      bais.close();
      dis.close();
    }
    catch (Exception e) {
      MultiME.out.println(e.toString());
    };

    return s;
  }

  /**
   * Encodes the serial with writeUTF, so readSerial can parse it back, and adds it as the store's
   * first record.
   */
  private void writeSerial(String s) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      dos.writeUTF(s);
      dos.flush();

      byte[] bytes = baos.toByteArray();

      app.recordStore.addRecord(bytes, 0, bytes.length);

      baos.close();
      dos.close();
    }
    catch (Exception e) {
      MultiME.out.println(e.toString());
    };
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("es");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
