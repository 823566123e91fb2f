package unnamed;

/**
 * Checked exception with no fields or message; only its type carries meaning.
 */
public class MessageDecodeException extends Exception {}
