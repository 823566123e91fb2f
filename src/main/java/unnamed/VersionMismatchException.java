package unnamed;

/**
 * Carries no message. fetchSubCategories ignores it as it does an IOException.
 */
public final class VersionMismatchException extends Exception {
}
