package unnamed;

abstract class ObjectFactory {

    public static BaseScreen3 createInstance() {
        try {
            return (BaseScreen3)loadImplClass().newInstance();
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
