package unnamed;

/**
 * Takes the cell changes that the cell tracker found in one check.
 */
public interface ArrayConsumer
{
  /**
   * The array carries every change found in one check together.
   */
  void addCellChanges(CellChangeInfo[] cellChanges);
}
