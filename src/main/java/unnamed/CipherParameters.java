package unnamed;

/**
 * Marker for the keys and settings handed to a cipher when it is initialised.
 */
public interface CipherParameters
{
}
