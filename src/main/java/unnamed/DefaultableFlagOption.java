package unnamed;

public abstract class DefaultableFlagOption extends Screen {
    public boolean isEnabled() {
        final Boolean value = hasPointerEvents2();
        return (value != null) ? value.booleanValue() : AppController.getInstance().getUi().isPointerActive();
    }
}
