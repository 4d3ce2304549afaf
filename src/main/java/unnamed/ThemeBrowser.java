/*
 * A FileBrowser that passes each chosen file path to Theme.changeTheme, so picking a file switches
 * the theme.
 */
package unnamed;

import multime.MultiME;

public final class ThemeBrowser extends FileBrowser {
   /**
    * The item argument is not kept; a picked file path is applied as the theme.
    */
   public ThemeBrowser(ThemeSelectItem item, Component owner) {
      super(owner);
   }

   public final void onFileSelected(String path) {
      Theme.changeTheme(path);
   }

   static {
      MultiME.classLoaded("ck");
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ck");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
