package unnamed;

/**
 * Button of the search screen that searches for a fixed phrase (a category,
 * a kind of place) together with the text typed.
 */
public class ShortcutItem extends LabelledButton
{
  private final String phrase;

  public ShortcutItem(UiController ui, String label, Object image, String phrase)
  {
    super(ui, label, image);
    this.phrase = phrase;
  }

  /**
   * @return the search text for this shortcut and the text typed
   */
  public String resolveText(String text)
  {
    return (text == null || text.length() == 0) ? phrase : phrase + ' ' + text;
  }
}
