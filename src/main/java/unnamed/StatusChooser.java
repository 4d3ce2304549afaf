/*
 * Presence-status form with a choice list of preset statuses. A custom-text field and a busy-icon
 * checkbox appear only while the custom entry is chosen. Set maps the selected index to a status
 * string for Main.setStatus. Set and Cancel both return to the buddy list, and any other command
 * is ignored.
 */
package unnamed;

import multime.MultiME;

import shm.mobile.shMessengerPlatinum.Main;

/**
 * Form for picking a presence status; the order of the choice items must match the indices in
 * dispatchCommand.
 */
public final class StatusChooser extends ScrollList implements ActionListener, ItemListener {
   private final MenuCommand setCommand = new MenuCommand(this, "Set");
   private final MenuCommand cancelCommand = new MenuCommand(this, "Cancel");
   private ChoiceList choice;
   private InputField customField;
   private CheckBox busyIcon;

   public StatusChooser(AppUi ui) {
      super(ui);
      this.setTitle("Status chooser");
      this.createItems();
   }

   public final void dispatchCommand(MenuCommand command) {
      // Cancel falls through to the buddy list; a command that is neither Cancel nor Set returns
      // at once.
      if(!command.equals(this.cancelCommand)) {
         if(!command.equals(this.setCommand)) {
            return;
         }

         switch(this.choice.selectedIndex) {
         case 0:
            Main.setStatus("AVAILABLE", false);
            break;
         case 1:
            Main.setStatus("BUSY", false);
            break;
         case 2:
            Main.setStatus("STEPPEDOUT", false);
            break;
         case 3:
            Main.setStatus("BRB", false);
            break;
         case 4:
            Main.setStatus("NOTATDESK", false);
            break;
         case 5:
            Main.setStatus("ONPHONE", false);
            break;
         case 6:
            // Only the custom entry passes the typed text and the checkbox state; the presets
            // always pass false.
            Main.setStatus(this.customField.getText(), this.busyIcon.checked);
            break;
         case 7:
            Main.setStatus("INVISIBLE", false);
         }
      }

      Main.showBuddyList();
   }

   private void createItems() {
      super.listener = this;
      super.addCommand(this.setCommand);
      // Cancel is bound only to the right soft key and is not added as a menu command.
      super.setRightCommand(this.cancelCommand);
      this.choice = new ChoiceList(this, "Choose status: ");
      this.choice.addItem("Available");
      this.choice.addItem("Busy");
      this.choice.addItem("Stepped Out");
      this.choice.addItem("Be Right Back");
      this.choice.addItem("Not at My Desk");
      this.choice.addItem("On the Phone");
      this.choice.addItem("Custom...");
      this.choice.addItem("Invisible");
      // Makes each new choice call onItemSelected, which shows or hides the custom fields.
      this.choice.listener = this;
      // Created once here but added to the form only when the custom entry is chosen.
      this.customField = new InputField(this, "Custom status:");
      this.busyIcon = new CheckBox(this, "Show Busy Icon");
      super.addItem(this.choice);
   }

   // the custom status fields are shown only while "Custom..." is chosen
   public final void onItemSelected(int index) {
      if(index == 6) {
         // Size 1 means only the choice list is shown, so the two fields are never added twice.
         if(super.size() == 1) {
            super.addItem(this.customField);
            super.addItem(this.busyIcon);
         }
      } else if(super.size() > 1) {
         // Index 2 is removed first. Removing index 1 first would shift the checkbox down to 1,
         // leaving nothing at index 2.
         super.removeItem(2);
         super.removeItem(1);
      }

   }

   static {
      MultiME.classLoaded("ch");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ch");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
