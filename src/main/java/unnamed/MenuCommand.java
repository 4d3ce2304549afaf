/*
 * A plain holder pairing a soft-key label with its owning Screen. The class does not override
 * equals, so the equals checks in screens compare commands by identity.
 */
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

	public MenuCommand(Screen owner, String label) {
		this.owner = owner;
		this.label = label;
	}

	public static void staticClinitSuperClone() {
		multime.MultiME.classLoaded("ar");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
