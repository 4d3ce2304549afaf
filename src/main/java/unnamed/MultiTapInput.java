/*
 * Static multi-tap keypad text entry for one InputField at a time. handleKey turns key codes into
 * characters. A repeat of the same key within 500 ms steps to the next character in that key's
 * table, and any other key commits the pending character and starts a new one. Star opens an
 * InputMenu on the target, pound cycles four modes (lowercase, capitalised, uppercase, digits),
 * and in qwerty mode positive codes are inserted directly. startInput must run first, because
 * attachTarget, resetTiming and handleKey all restart the shared ticker.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class MultiTapInput extends Thread
{

  static {
    multime.MultiME.classLoaded("al");
  }

  private static char[] key2Chars = 
    { 'a', 'b', 'c', '2' };
  private static char[] key3Chars = 
    { 'd', 'e', 'f', '3' };
  private static char[] key4Chars = 
    { 'g', 'h', 'i', '4' };
  private static char[] key5Chars = 
    { 'j', 'k', 'l', '5' };
  private static char[] key6Chars = 
    { 'm', 'n', 'o', '6' };
  private static char[] key7Chars = 
    { 'p', 'q', 'r', 's', '7' };
  private static char[] key8Chars = 
    { 't', 'u', 'v', '8' };
  private static char[] key9Chars = 
    { 'w', 'x', 'y', 'z', '9' };
  private static char[] key0Chars = 
    { ' ', '0' };
  private static char[] key1Chars = 
    { '.', ',', '?', '!', '1', '@', '-', '=', ':', ')', '(', '_' };
  /**
   * While this is null, handleKey ignores every key.
   */
  public static InputField textTarget = null;
  private static int lastKey;
  public static long lastKeyTime;
  /**
   * Position in the current key's table; it wraps to 0 past the end.
   */
  private static byte tapIndex;
  public static InputTimer ticker;
  private static InputMenu commandHandler;
  public static boolean uppercase;
  public static boolean typed;
  public static int keyMode;
  public static boolean qwertyMode = AppUi.qwertyKeyboard;
  
  public static void startInput()
  {
    commandHandler = new InputMenu(AppUi.getInstance());
    
    ticker = new InputTimer();
    ticker.start();
  }
  
  public static void handleKey(int keyCode) {
    if (textTarget == null) {
      return;
    }
    // In qwerty mode, star and pound are positive codes too, so they are inserted as characters
    // instead of opening the menu or changing mode.
    if ((qwertyMode) && (keyCode > 0)) {
      textTarget.insertChar((char) keyCode);
      textTarget.commitPending();
      ticker.restart();
      return;
    } 
    
    if (keyCode == Canvas.KEY_STAR) { // "*"
      
        textTarget.commitPending();
        commandHandler.target = textTarget;
        commandHandler.show();
        return;
    }
    
    if (keyCode == Canvas.KEY_POUND) { // "#" - cycle the input mode
      
        textTarget.commitPending();
        // Modes go 0, 1, 2, 3 and then back to 0.
        keyMode = keyMode + 1;
        if (keyMode > 3) keyMode = 0;
        setKeyMode(keyMode);
        return;
    } 
    // In digit mode each number key inserts its digit at once, since the Canvas KEY_NUM codes
    // equal the digits' character codes.
    if ((keyMode == 3) && (keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) {
      textTarget.insertChar((char) keyCode);
      textTarget.commitPending();
      ticker.restart();
      return;
    }
  
    long currentTime = System.currentTimeMillis();
    // Example: key 2 twice within 500 ms makes tapIndex 1 and inserts 'b' in place of 'a'; a third
    // press 600 ms later commits 'b' and starts again at 'a'.
    if (((currentTime - lastKeyTime) < 500) && (lastKey == keyCode)) {
      tapIndex = (byte) (tapIndex + 1);
    } else {
      textTarget.commitPending();
      tapIndex = 0;
    }
    lastKeyTime = System.currentTimeMillis();
    ticker.restart();

    typed = true;
    // Codes outside the number keys insert nothing here, but they have already committed the
    // pending character, restarted the ticker and set typed.
    switch (keyCode) {
    case Canvas.KEY_NUM0:
      // Wrapping example: key 7 has five entries, so a sixth quick press wraps tapIndex from 5 to
      // 0.
      if (tapIndex >= key0Chars.length) tapIndex = 0;
      textTarget.insertChar(key0Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM1:
      if (tapIndex >= key1Chars.length) tapIndex = 0;
      textTarget.insertChar(key1Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM2:
      if (tapIndex >= key2Chars.length) tapIndex = 0;
      // Only letter keys honour uppercase; keys 0 and 1 insert their table characters unchanged.
      textTarget.insertChar(uppercase ? Character.toUpperCase(key2Chars[tapIndex]) : key2Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM3:
      if (tapIndex >= key3Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key3Chars[tapIndex]) : key3Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM4:
      if (tapIndex >= key4Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key4Chars[tapIndex]) : key4Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM5:
      if (tapIndex >= key5Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key5Chars[tapIndex]) : key5Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM6:
      if (tapIndex >= key6Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key6Chars[tapIndex]) : key6Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM7:
      if (tapIndex >= key7Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key7Chars[tapIndex]) : key7Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM8:
      if (tapIndex >= key8Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key8Chars[tapIndex]) : key8Chars[tapIndex]);
      break;
    case Canvas.KEY_NUM9:
      if (tapIndex >= key9Chars.length) tapIndex = 0;
      textTarget.insertChar(uppercase ? Character.toUpperCase(key9Chars[tapIndex]) : key9Chars[tapIndex]);
    }
    lastKey = keyCode;
  }
  
  public static void attachTarget(InputField input) {
    // A new target always starts in lowercase mode with typed cleared.
    textTarget = input;
    keyMode = 0;
    typed = false;
    uppercase = false;
    ticker.restart();
  }
  
  public static void resetTiming() {
    // With lastKeyTime at 0, the next key can never count as a repeat, so it always starts a new
    // character.
    lastKeyTime = 0L;
    ticker.restart();
  }
  
  /**
   * Modes 1 and 2 set the same uppercase flag here and differ only in keyMode and the status text.
   */
  private static void setKeyMode(int mode) {
    switch (mode) {
    case 0:
      uppercase = false;
      keyMode = 0;
      AppUi.showStatus("abc", 1000);
      break;
    case 1:
      uppercase = true;
      keyMode = 1;
      AppUi.showStatus("Abc", 1000);
      break;
    case 2:
      uppercase = true;
      keyMode = 2;
      AppUi.showStatus("ABC", 1000);
      break;
    case 3:
      uppercase = false;
      keyMode = 3;
      AppUi.showStatus("123", 1000);
    }
  }

	/**
	 * Rebuilds the key tables and resets the target, flags and mode; ticker and commandHandler are
	 * left as they are.
	 */
	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("al");
		key2Chars = new char[] {97, 98, 99, 50};
		key3Chars = new char[] {100, 101, 102, 51};
		key4Chars = new char[] {103, 104, 105, 52};
		key5Chars = new char[] {106, 107, 108, 53};
		key6Chars = new char[] {109, 110, 111, 54};
		key7Chars = new char[] {112, 113, 114, 115, 55};
		key8Chars = new char[] {116, 117, 118, 56};
		key9Chars = new char[] {119, 120, 121, 122, 57};
		key0Chars = new char[] {32, 48};
		key1Chars = new char[] {46, 44, 63, 33, 49, 64, 45, 61, 58, 41, 40, 95};
		textTarget = null;
		uppercase = false;
		typed = false;
		keyMode = 0;
		qwertyMode = AppUi.qwertyKeyboard;
	}

	/**
	 * Clears all static state, ticker included, so startInput has to run again before a target is
	 * attached.
	 */
	public static void staticSuperCleaningRoutine() {
		textTarget = null;
		lastKey = 0;
		lastKeyTime = 0;
		tapIndex = 0;
		ticker = null;
		commandHandler = null;
		uppercase = false;
		typed = false;
		keyMode = 0;
	}
}
