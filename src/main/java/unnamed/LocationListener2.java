package unnamed;

public interface LocationListener2 extends ByteBuffer {
}
