/*
 * Declares left and right handling with an edit flag and a boolean result, the current mode, a
 * touch-frame check and one key map for each key group.
 */
package unnamed;

public interface NavigationHandler
{
    boolean handleLeft(boolean inEdit);

    boolean handleRight(boolean inEdit);

    int getMode();

    boolean isTouchFrame(int screenMode);

    KeyMap getNumericKeys();

    KeyMap getSymbolKeys();

    KeyMap getControlKeys();

    KeyMap getNavKeys();

    KeyMap getSoftKeys();

    KeyMap getCallKeys();

    KeyMap getMenuKeys();
}
