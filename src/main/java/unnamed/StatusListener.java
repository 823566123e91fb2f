/*
 * Value-change listener that also shows status, warning or error text and clears it.
 */
package unnamed;

public interface StatusListener extends ValueChangeListener
{
    void showStatus(String status);

    void showWarning(String warning);

    void showError(String message);

    void clearMessage();
}
