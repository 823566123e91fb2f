/*
 * Supplies cell info, reports whether cell data is missing, and registers ArrayConsumer listeners.
 */
package unnamed;

public interface ViewSource {    
    public CellInfo getCellInfo();

    public boolean isCellDataMissing();

    public void addListener(ArrayConsumer target);
}
