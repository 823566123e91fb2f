package unnamed;

/**
 * Marks the outcome that ends a step of the main menu's flow (a chosen point, an action, an error...);
 * MainMenuThread tells them apart by their class.
 */
public interface ControlMarker
{
}
