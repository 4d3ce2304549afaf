package unnamed;

/**
 * An item attached to a MessageData.
 */
public final class Attachment {
}
