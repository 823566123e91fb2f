/*
 * Holds a single static debug switch, set to false.
 */
package unnamed;

public final class DebugFlags extends ObjectFactory {
    public static final boolean enabled;

    static {
        enabled = false;
    }
}
