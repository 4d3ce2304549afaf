package unnamed;

/**
 * Soft-key command: a label plus the screen it belongs to.
 */
public final class MenuCommand {

	public Screen owner;
	public String label;

	static {
		multime.MultiME.classLoaded("ar");
	}

	public MenuCommand(Screen f, String s) {
		this.owner = f;
		this.label = s;
	}

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("ar");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
