/*
 * Form that takes an ID and a group name and passes both to the main application to add a buddy.
 * Call populate before the form is shown, to prefill the ID and load the group names. After that,
 * dispatchCommand handles Add and Cancel, and both return to the buddy list.
 */
package unnamed;

import java.util.Vector;

import multime.MultiME;

import shm.mobile.shMessengerPlatinum.Main;

public final class AddFriendForm extends ScrollList implements ActionListener {
   private InputField idField;
   private ChoiceList groupChoice;
   private final MenuCommand addCommand = new MenuCommand(this, "Add");
   private final MenuCommand cancelCommand = new MenuCommand(this, "Cancel");

   public AddFriendForm(Component owner) {
      super(owner);
      this.setTitle("Add Friend...");
      this.idField = new InputField(this, "Yahoo! ID:");
      this.groupChoice = new ChoiceList(this, "Group:");
      this.addItem(this.idField);
      this.addItem(this.groupChoice);
      this.addCommand(this.addCommand);
      this.addCommand(this.cancelCommand);
      // Cancel is also bound to the right soft key, so that key goes through the same
      // dispatchCommand branch as the menu entry.
      this.setRightCommand(this.cancelCommand);
      // Menu and soft-key commands for this form are delivered to dispatchCommand below.
      super.listener = this;
   }

   public final void populate(Vector groups, String id) {
      this.idField.setText(id);
      // Old entries are cleared first, so calling populate again does not list any group twice.
      this.groupChoice.clearItems();

      for(int index = 0; index < groups.size(); ++index) {
         this.groupChoice.addItem(((BuddyGroup)groups.elementAt(index)).name);
      }

   }

   public final void dispatchCommand(MenuCommand command) {
      if(command.equals(this.addCommand)) {
         // An empty ID skips the add, but the form still closes.
         if(!this.idField.getText().equals("")) {
            Main.instance.addBuddy(this.idField.getText(), this.groupChoice.getSelectedItem());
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
      MultiME.classLoaded("ct");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ct");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
