package unnamed;

/**
 * Thrown while reading map data that is no longer valid (its expiry time is before the server time).
 */
public class ProcessingException extends Exception
{
}
