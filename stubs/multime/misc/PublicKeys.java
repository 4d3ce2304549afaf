/*
 * Stand-in for the suite tool's key interface: the canvas methods MultiME hands keys to.
 */
package multime.misc;

public interface PublicKeys {
	void __keyPressed(int key);

	void __keyRepeated(int key);

	void __keyReleased(int key);
}
