/*
 * Reports the enabled state from hasPointerEvents when that gives a value, otherwise from the UI's
 * pointer-active flag.
 */
package unnamed;

public abstract class DefaultableFlagOption extends Screen {
    public boolean isEnabled() {
        final Boolean value = hasPointerEvents();
        return (value != null) ? value.booleanValue() : AppController.getInstance().getUi().isPointerActive();
    }
}
