package unnamed;

/**
 * Handles a MessageData.
 */
public interface MessageHandler {
}
