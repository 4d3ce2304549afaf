/*
 * Implementers take each chosen MenuCommand in dispatchCommand and branch on which one it is.
 */
package unnamed;

/**
 * Receives the soft-key and menu commands of a Screen.
 */
public interface ActionListener {
	void dispatchCommand(MenuCommand command);
}
