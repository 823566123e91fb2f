package unnamed;

/**
 * Declares no methods beyond those of Digest.
 */
public interface ExtendedDigest extends Digest {
}
