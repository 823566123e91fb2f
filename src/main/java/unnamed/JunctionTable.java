/*
 * Stores junction data column-wise in parallel arrays sized by the constructor, and copies one row
 * into a LayerPoi on request, turning the fixed-point coordinates into doubles.
 */
package unnamed;

public class JunctionTable extends IndexedSearch {
   final String[] names;
   final int[] categoryIds;
   final int[] iconIds;
   final int[] latitudes, longitudes;
   
   public JunctionTable(final int junctions) {
      names = new String[junctions];
      categoryIds = new int[junctions];
      iconIds = new int[junctions];
      latitudes = new int[junctions];
      longitudes = new int[junctions];
   }
   
   /**
    * id must lie in 0..getCount()-1 and out must be a LayerPoi, otherwise the array access or the
    * cast throws.
    */
   public void put(final int id, final Object out) {
      // Fill the given junction object with the data at the index
      final LayerPoi junction = (LayerPoi) out;

      junction.categoryId = categoryIds[id];
      junction.iconId = iconIds[id];
      junction.name = names[id];
      
      junction.position.latitude = FixedPoint.toDouble(latitudes[id]);
      junction.position.longitude = FixedPoint.toDouble(longitudes[id]);
   }

   public int getCount() {
      return names.length;
   }
}
