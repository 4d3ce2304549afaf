/*
 * Holds static switches that other classes read at run time, starting with the values assigned
 * here and shared by every instance, plus one per-instance field, screen.
 */
package unnamed;

/**
 * Settings read by GameScreen and TrackInfo, and the game whose current view GameScreen shows.
 */
public final class AppFlags {

	/** Whether GameScreen paints into an off-screen buffer, drawn rotated by 90 degrees. */
	public static boolean useBuffer = false;
	/** Size of the off-screen buffer: drawn turned by 90 degrees, so a 176x220 screen takes 220x176. */
	public static int bufferWidth = 220;
	public static int bufferHeight = 176;
	/** Whether TrackInfo fills missing title and artist from the file name. */
	public static boolean parseFileNames = true;
	/** Whether TrackInfo hands players the file URL instead of an input stream. */
	public static boolean createFromUri = false;

	/** The view painted and given the keys; none shown while null. */
	public GameView screen;
}
