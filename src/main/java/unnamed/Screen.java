package unnamed;

import java.util.Vector;

/**
 * Base for screens: it holds soft-key commands. Commands go to the listener and are
 * dropped when none is set.
 */
public abstract class Screen {

	public Vector commands = new Vector();
	public Vector pendingComponents = new Vector();
	public MenuCommand leftCommand;
	public MenuCommand rightCommand;
	public ActionListener listener = null;

	public void dispatchCommand(MenuCommand command) {
		if (this.listener != null) {
			this.listener.dispatchCommand(command);
		}
	}

	static {
		multime.MultiME.classLoaded("av");
	}

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("av");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
