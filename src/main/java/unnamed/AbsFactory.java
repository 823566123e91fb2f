package unnamed;

public class AbsFactory {
    private static final Class implClass;

    static {
        try {
            implClass = Class.forName("um");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static PlatformService createInstance() {
        try {
            return (PlatformService) implClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
