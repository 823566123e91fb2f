package unnamed;

public final class DebugFlags extends FlagsBase {
    public static final boolean enabled;

    static {
        enabled = false;
    }
}
