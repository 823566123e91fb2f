package unnamed;

/**
 * Thrown to abort a running operation; handlers that catch every Exception rethrow it so that it
 * reaches the code that started the operation.
 */
public class AbortException extends RuntimeException {
}
