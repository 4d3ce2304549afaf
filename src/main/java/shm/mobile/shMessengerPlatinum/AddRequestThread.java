package shm.mobile.shMessengerPlatinum;

import multime.MultiME;

import unnamed.BuddyList;
import unnamed.QuestionDialog;

/*
 * Started by the onAddRequest method of the main MIDlet; asks the user about
 * an incoming add request on its own thread.
 */
public final class AddRequestThread extends Thread {
  // The MIDlet that received the add request.
  public final Main owner;
  //The name of the buddy of the person adding us.
  private final String buddyName;
  //The message.
  private final String message;
  
  static {
    MultiME.classLoaded("cs");
  }
  
  public AddRequestThread(Main ownerMIDlet, String buddy, String message) {
    owner = ownerMIDlet;
    buddyName = buddy;
    this.message = message;
  }
  
  //Display the add request dialog and send the answer to the server
  public void run() {
    // Option 0 means accept. The message line is added only when the message is non-empty.
    int option = (new QuestionDialog()).ask(buddyName+" wants to add you to his/her buddy list."+
           ((message==null || message.equals("")) ? "" : "\nMessage: \""+message+"\"")+"\nAccept and add?");

    // The answer is sent whatever the user chose.
    Main.connection.answerAddRequest(buddyName, option);
    
    //If accepted and the buddy is not listed yet
    if (option == 0) {
      // A status of -1 means the buddy is not in the list.
      if (Main.getBuddies(owner).getStatus(buddyName) == -1) {
        owner.setBuddyStatusFromServer(BuddyList.defaultGroup(), buddyName, 1);
      }
    }
  }
  
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("cs");
  }
  
  public static void staticSuperCleaningRoutine() {}
  
} // END OF AddRequestThread
