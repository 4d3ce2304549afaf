/*
 * Form that sends one message to a chosen group. setGroups fills the choice list with BuddyGroup
 * names. Send passes the selected name and the typed text to the main connection's sendMessage.
 * Send and Cancel both return to the buddy list.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

import shm.mobile.shMessengerPlatinum.Main;

public final class GroupMessageForm extends ScrollList implements ActionListener {
   private InputField messageField;
   private ChoiceList groupChoice;
   private final MenuCommand sendCommand = new MenuCommand(this, "Send");
   private final MenuCommand cancelCommand = new MenuCommand(this, "Cancel");

   public GroupMessageForm(Component owner) {
      super(owner);
      this.setTitle("Group IM");
      this.messageField = new InputField(this, "Message:");
      this.groupChoice = new ChoiceList(this, "Group:");
      // Unlike the add-friend form, the group choice is added before the text field.
      this.addItem(this.groupChoice);
      this.addItem(this.messageField);
      this.addCommand(this.sendCommand);
      this.addCommand(this.cancelCommand);
      this.setRightCommand(this.cancelCommand);
      super.listener = this;
   }

   public final void setGroups(Vector groups) {
      // Old entries are cleared first, so calling setGroups again does not add any group twice.
      this.groupChoice.clearItems();

      for(int index = 0; index < groups.size(); ++index) {
         this.groupChoice.addItem(((BuddyGroup)groups.elementAt(index)).name);
      }

   }

   public final void dispatchCommand(MenuCommand command) {
      if(command.equals(this.sendCommand)) {
         // Empty text sends nothing, but the form still closes.
         if(!this.messageField.getText().equals("")) {
            Main.connection.sendMessage(this.groupChoice.getSelectedItem(), this.messageField.getText());
         }

         closeForm();
      } else if(command.equals(this.cancelCommand)) {
         closeForm();
      }

   }

   private static void closeForm() {
      Main.showBuddyList();
   }

   static {
      MultiME.classLoaded("cj");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("cj");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
