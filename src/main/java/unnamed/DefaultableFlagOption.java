package unnamed;

public abstract class DefaultableFlagOption extends Screen {
    public boolean isEnabled() {
        final Boolean value = getStoredValue();
        return (value != null) ? value.booleanValue() : AppController.getInstance().getUi().isDefaultEnabled();
    }
}
