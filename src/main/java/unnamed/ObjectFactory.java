/*
 * Creates the device platform by loading a class by name, and the GPS facade by direct
 * construction.
 */
package unnamed;

abstract class ObjectFactory {

    public static DevicePlatform createInstance() {
        try {
            // Any loading or instantiation failure is rethrown unchecked with a DEV prefix.
            return (DevicePlatform)loadImplClass().newInstance();
        } catch (Exception e) {
                throw new RuntimeException("DEV: " + e);
        }
    }

    private static Class loadImplClass()
        throws ClassNotFoundException {
        return Class.forName("unnamed.PolishKeyMap");
            }

    public static final int getVersion() {
        return 720909;
    }

    public static final GpsFacade createPlatform() {
            return new NmeaLocationReceiver();
        }
}
