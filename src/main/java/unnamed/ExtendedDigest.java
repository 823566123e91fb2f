package unnamed;

public interface ExtendedDigest extends ByteBuffer {
}
