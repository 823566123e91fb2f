package unnamed;

/**
 * Receives the events of a form's widgets and option menus.
 */
public interface WidgetListener
{
  /**
   * Both calls name their sender, so one listener can serve several widgets and menus.
   */
  void onEvent(BaseWidget sender, int eventType);

  void onOptionChanged(OptionMenu sender, int optionIndex);
}
