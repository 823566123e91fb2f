/*
 * Loads the DefaultTheme class once, when this class is initialized, and builds a new
 * AbstractTheme from it per call, wrapping any reflection failure in a RuntimeException.
 */
package unnamed;

public class AbsFactory {
    private static final Class implClass;

    static {
        try {
            implClass = Class.forName("unnamed.DefaultTheme");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static AbstractTheme createInstance() {
        try {
            return (AbstractTheme) implClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
