/*
 * Observable text model that trims on set and notifies only when the trimmed text changes, so " a
 * " after "a" notifies nothing.
 */
package unnamed;

public class TextState extends ObservableModel
{
    private String text;

    public String getText()
    {
        return this.text;
    }

    public void setText(String value)
    {
        String newText = (value != null ? value.trim() : null);
        if (newText != this.text
            && (newText == null || !newText.equals(this.text)))
        {
            this.text = newText;
            this.notifyListeners();
        }
    }
}
