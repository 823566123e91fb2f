/*
 * A NetworkTask whose execution step does nothing and always reports success.
 */
package unnamed;

final class AlwaysSelectableState extends NetworkTask
{
    protected boolean doExecute() {
        return true;
    }
}
