/*
 * Shows the device serial next to a key entry field, and unlocks the counter when an entered key
 * passes a fixed letter-position check. The constructor opens the serial store on the midlet's
 * recordStore field. On first use it generates a serial of the form NNNNNNNNN-NNNN and adds it;
 * otherwise it reads the serial back from record 1. It closes the store before building the form.
 * The OK command checks both lengths and then the letter pattern; on success it deletes and
 * reopens the activation store, sets the counter to 1000 and returns to the main form without its
 * home command.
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

/**
* Activation Form.
*
*/

final public class ActivationForm extends Form implements CommandListener {

  /** OK Command. */
  private Command okCommand;

  /** Back command. */
  private Command backCommand;

  /** Generated code. */
  public TextField codeField;

  /** Entered code. */
  public TextField enteredField;

  /**
   * Shared midlet state: its recordStore field holds the open serial store only while the
   * constructor runs, and its display, labels and mainForm drive every alert and screen change
   * here.
   */
  private memup midlet;

  /** Record read buffer. */
  private byte[] recordBuffer;

  /** Device code. */
  public String code = "NA";

  static {
    // Reports the class to MultiME under the tag "er", the same tag passed to every record store
    // call in this form.
    MultiME.classLoaded("er");
  }

/**
* Creates a new Activation Form.
*/

  public ActivationForm(final memup midlet) {

    /* default form */
    super(midlet.okLabel);

    /* midlet reference */
    this.midlet = midlet;

    /* back command */
    backCommand = new Command(midlet.backLabel, Command.BACK, 1);

    /* ok command */
    okCommand = new Command(midlet.okLabel, Command.SCREEN, 2);

    /* number of records */
    int numRecords = 0;

    /* opens the store */
    midlet.recordStore = ActivationForm.openStore(midlet.serialStoreName);

    // If openStore returned null, getNumRecords throws and numRecords stays 0, so a new serial is
    // generated; saving it then fails and is only logged.
    try {

      /* gets the number of records */
      numRecords = midlet.recordStore.getNumRecords();

    }
    catch (final Exception e) {
      MultiME.out.println(e.toString());
    }

    /* first time the user access the form */
    if (numRecords < 1) {

      /* new key, format XXXXXXXXX-XXXX */
      long random1 = 0;
      long random2 = 0;
      Random randomValue = null;

      /* retries until the value has 9 digits */
      while (Long.toString(random1).length() != 9) {

        /* gets the random values */
        randomValue = new Random(System.currentTimeMillis());
        // Loops until the value has exactly nine digits: the modulus keeps it below 1000000000 and
        // abs drops the sign, so -123456789 becomes 123456789, while 42 fails the length test and
        // is retried. Each pass reseeds from the clock, so a retry yields a new value only after
        // the time has moved on.
        random1 = Math.abs(randomValue.nextInt() % 1000000000L);

      }

      /* retries until the value has 4 digits */
      while (Long.toString(random2).length() != 4) {

        /* gets the random values */
        randomValue = new Random(System.currentTimeMillis() + 12345L);
        // Same scheme for the four-digit part, seeded with the clock plus a fixed offset so it is
        // not drawn from the first seed; results below 1000, such as 999, are retried.
        random2 = Math.abs(randomValue.nextInt() % 10000L);

      }

      /* gets the code if there isn't any code */
      code = Long.toString(random1) + "-" + Long.toString(random2);

      /* saves the code */
      saveCode(code);

    }
    /* key found */
    else {
      
      // The buffer must exist before loadCode, which copies record 1 into it. A 14-character
      // serial written with writeUTF takes 16 bytes: a 2-byte length followed by the characters.
      recordBuffer = new byte[30];
      
      /* code initialization */
      code = loadCode();

    }

    /* closes the store */
    ActivationForm.closeStore(midlet.recordStore);

    /* generated code */
    codeField = new TextField(midlet.serialLabel, code, 20, TextField.UNEDITABLE);

    /* user text */
    enteredField = new TextField(midlet.keyLabel, null, 20, TextField.ANY);

    /* adds the user interface */
    this.addCommand(okCommand);
    this.addCommand(backCommand);

    // The serial is shown read-only above the editable key field, and both fields allow 20
    // characters.
    this.append(codeField);
    this.append(enteredField);

    /* sets the command listener */
    this.setCommandListener(this);

  }

  /*---------------------------------------------------------------------------------------------*/

/**
* Verifies the activation code.
*
* @param code The operator activation code.
*/

  private static boolean isValidCode(final String code) {

    // Only fixed positions are checked: index 1 must be 'E', 3 'Q', 4 'H', 8 'B' and 12 'N', and
    // all other characters are ignored. substring throws on strings shorter than 13 characters,
    // which is why commandAction checks the length first.
    boolean valid = true;

    /* code characters */
    final String e = code.substring(1, 2);
    final String q = code.substring(3, 4);
    final String m = code.substring(4, 5);
    final String b = code.substring(8, 9);
    final String n = code.substring(12, 13);

    /* verifies the characters position */
    if (!e.equals("E")) {
      valid = false;
      return valid;
    }
    if (!q.equals("Q")) {
      valid = false;
      return valid;
    }
    if (!m.equals("H")) {
      valid = false;
      return valid;
    }
    if (!b.equals("B")) {
      valid = false;
      return valid;
    }
    if (!n.equals("N")) {
      valid = false;
      return valid;
    }

    /* returns the result */
    return valid;

  }


  /*---------------------------------------------------------------------------------------------*/

/**
* Opens a record store, creating it if needed.
* @param storeName Store name.
*/

  private static RecordStore openStore(final String storeName) {

    // Any failure yields null rather than an exception, so callers see the problem later, in their
    // own try blocks.
    try {
      return MultiME.openRecordStore(storeName, true, "er");
    }
    catch (final Exception e) {
      return null;
    }

  }

  
  /*---------------------------------------------------------------------------------------------*/

/**
* Closes a record store.
* @param store The store.
*/

  private static void closeStore(final RecordStore store) {

    // Failures, including a null store returned by openStore, are ignored.
    try {
      store.closeRecordStore();
    }
    catch (final Exception e) {
    }

  }

    
  /*---------------------------------------------------------------------------------------------*/

/**
* Delete an RMS from the device.
*
* @param recordName Record.
*/
  private static void deleteStore(final String recordName) {

    try {
      // Errors, such as the store not existing yet, are swallowed, so deleting a missing store has
      // no effect.
      MultiME.deleteRecordStore(recordName, "er");
    }
    catch (final Exception e) {
    }

  }

  
  /*---------------------------------------------------------------------------------------------*/
  
  public final void commandAction(final Command command, final Displayable displayable) {

    // MultiME sees every command first; if it reports the command as handled, this form does
    // nothing more.
    if (MultiME.previewCommandAction(this, command, displayable)) {
      return;
    }

    /* ok command */
    if (command == okCommand) {

      /* wrong code length */
      if ((code.length() != 14) | (enteredField.getString().length() != 14)) {
        // Both the device serial and the entered key must be exactly 14 characters; the single |
        // evaluates both sides. If loading the serial failed, code stays "NA" and every attempt
        // fails here. The alert shows for two seconds and then returns to this form.
        final Alert alert = new Alert(midlet.failTitle, midlet.failText, null, AlertType.INFO);
        alert.setTimeout(2000);
        midlet.display.setCurrent(alert, this);
        return;
      }

      /* code is not valid */
      if (!isValidCode(enteredField.getString())) {
        // The key has the right length but lacks the required letters in the checked positions;
        // the method then exits through the return below.
        final Alert alert = new Alert(midlet.failTitle, midlet.failText, null, AlertType.INFO);
        alert.setTimeout(2000);
        midlet.display.setCurrent(alert, this);
      }
      /* user entered a valid code! */
      else {

      /* resets the old field buffer */
      recordBuffer = new byte[30];

              /* deletes the codes database */
        ActivationForm.deleteStore(midlet.activationStoreName);

        /* recreates the codes database */
        midlet.activationStore = ActivationForm.openStore(midlet.activationStoreName);

        /* new value */
        final String max = Integer.toString(1000);

        /* saves the new value */
        midlet.setCounter(max);

        /* shows the success alert */
        final Alert alert = new Alert(midlet.successTitle, midlet.successText, null, AlertType.INFO);
        // By this point the activation store has been deleted and recreated empty, and the counter
        // set to "1000" through the midlet.
        alert.setTimeout(2000);
        // Once activated, the main form loses its home command, and the success alert then leads
        // back to it.
        midlet.mainForm.removeCommand(midlet.mainForm.homeCommand);
        midlet.display.setCurrent(alert, midlet.mainForm);

      }

      // Returning after any OK outcome keeps the Back check below from running.
      return;

    }

    /* back command */
    if (command == backCommand) {
      // Back leaves without touching either store.
      midlet.display.setCurrent(midlet.mainForm);
      return;
    }    

  }

  /*---------------------------------------------------------------------------------------------*/

/**
* Loads the code.
*/
  
  private String loadCode() {

    // "NA" is returned if reading fails, for example when the store is closed or null or record 1
    // is missing.
    String code = "NA";

    try {

      /* input buffers */
      ByteArrayInputStream byteInput = new ByteArrayInputStream(recordBuffer);
      DataInputStream dataInput = new DataInputStream(byteInput);

      /* gets the code */
      this.midlet.recordStore.getRecord(1, recordBuffer, 0);
      // getRecord fills the very buffer that byteInput already wraps, so readUTF sees the bytes
      // just copied. A record longer than the 30-byte buffer does not fit and ends in the catch.
      code = dataInput.readUTF();

      /* closes the buffers */
      byteInput.close();
      dataInput.close();

    }
    catch (final Exception e) {
      MultiME.out.println(e.toString());
    }

    return code;

  }

  /*---------------------------------------------------------------------------------------------*/

/**
* Saves the code.
* @param key The key to be saved.
*/
  
private void saveCode(final String key) {

  // The key is appended as a new record. In a freshly created store that record gets ID 1, which
  // is the ID loadCode reads back.
  try {

  /* output buffers */
  ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
  DataOutputStream dataOutput = new DataOutputStream(byteOutput);

  /* sets the code */
  dataOutput.writeUTF(key);
  dataOutput.flush();

  /* gets the key bytes */
  final byte[] bytes = byteOutput.toByteArray();

  /* adds the record to the database */
  midlet.recordStore.addRecord(bytes, 0, bytes.length);

  byteOutput.close();
  dataOutput.close();

  }
  catch (final Exception e) {
    // Failures are only logged: the form still shows the new serial even though it was not stored,
    // so a different serial is generated on the next visit.
    MultiME.out.println(e.toString());
  }

}


  /*---------------------------------------------------------------------------------------------*/

/**
* Reports the class as loaded to MultiME.
*/

  public static void staticClinitSuperClone() {
    // Repeats the static initializer's report under the same "er" tag.
    MultiME.classLoaded("er");
  }

  /*---------------------------------------------------------------------------------------------*/

  /**
  * Static cleanup hook; nothing to clean.
  */

  public static void staticSuperCleaningRoutine() {
  }


}
