/*
 * Keeps an ascending array of enabled category ids, searched by binary search, with an optional
 * parent filter (set only through copyFrom) consulted when an id is not found. setEnabled rebuilds
 * the array with one id inserted or removed in order, and onResult either loads ids from a
 * property bag and sorts them, using this object's matches as the ordering test, or stores a copy
 * back.
 */
package unnamed;

public class CategoryFilter implements ResultCallback, ObjectMatcher {
   /**
    * Kept ascending; containsId's binary search depends on this order.
    */
   private long[] enabledIds;
   private CategoryFilter parent;
   
   public CategoryFilter() {
      this.enabledIds = new long[0];
   }

   /**
    * The source is locked only while its fields are read, and this filter only while they are
    * replaced, so the two locks are never held together.
    */
   public void copyFrom(final CategoryFilter copy) {
      final long[] temp;
      final CategoryFilter tempParent;
      synchronized (copy) {
         temp = new long[copy.enabledIds.length];
         System.arraycopy(copy.enabledIds, 0, temp, 0, temp.length);
         tempParent = copy.parent;
      }
      synchronized (this) {
         enabledIds = temp;
         parent = tempParent;
      }
   }

   /** Returns true if the first object is less or equal than the second */
   public boolean matches(final Object object1, final Object object2) {
      final long l1 = ((Long) object1).longValue();
      final long l2 = ((Long) object2).longValue();
      return l1 <= l2;
   }

   synchronized boolean containsId(final long catId) {
      // Binary search over the sorted ids
      int m, first = 0, last = enabledIds.length - 1;
      // Example: searching 7 in [3,5,7,9] probes m=1 (5), sets first to 2, then probes m=2 and
      // finds 7.
      while (first <= last) {
         m = (first + last) >> 1;

         final long item = enabledIds[m];
         if (catId < item) last = m - 1;
         else if (catId > item) first = m + 1;
         else return true; // value found
      }
      return false;
   }

   public synchronized boolean isEnabledId(final long catId) {
      // The filter's own ids are searched first; the parent chain is consulted only on a miss.
      return containsId(catId) || (parent != null && parent.isEnabledId(catId));
   }

   public synchronized boolean isEnabled(final NamedNode category) {
      return isEnabledId(category.getNodeIdValue());
   }

   public synchronized void setEnabled(final NamedNode category, final boolean enable) {
      final boolean isEnabled = containsId(category.getNodeIdValue());
      // Nothing changes when the id is already in the wanted state, so the removal branch only
      // runs for an id that is present.
      if (isEnabled != enable) {
         final long catId = category.getNodeIdValue();

         final int n = enabledIds.length;
         final long[] temp;
         if (enable) {
            // Addition

            // Create array containing current set of categories
            // and the new category.
            temp = new long[n + 1];

            boolean appendAtEnd = true;

            // Example: adding 5 to [3,7,9] copies 3, puts 5 at i=1 and shifts 7 and 9 right,
            // giving [3,5,7,9]; adding 12 copies all three and appends it.
            for (int i = 0; i < n; i++) {
               if (catId < enabledIds[i]) {
                  temp[i] = category.getNodeIdValue();
                  appendAtEnd = false;

                  // Fill gap with current selected categories
                  System.arraycopy(enabledIds, i, temp, i + 1, n - i);
                  break;
               } else {
                  temp[i] = enabledIds[i];
               }
            }

            if (appendAtEnd) {
               temp[n] = category.getNodeIdValue();
            }
         } else {
            // Remove

            // Create array containing current set of categories
            // except the category to remove.
            temp = new long[n - 1];

            for (int i = 0; i < n; i++) {
               if (catId == enabledIds[i]) {
                  // Fill gap at the current index and end of array.
                  System.arraycopy(enabledIds, i + 1, temp, i, temp.length - i);
                  break;
               } else {
                  temp[i] = enabledIds[i];
               }
            }
         }

         enabledIds = temp;
      }
   }

   public synchronized boolean toggle(final NamedNode category) {
      final boolean enable = !isEnabled(category);
      setEnabled(category, enable);
      return enable;
   }

   @Override
   public synchronized void onResult(final PropertyBag container, final boolean loading) {
      if (loading) {
         long[] ids;

         // A missing key loads an empty filter.
         if (container.containsKey("enb.cat")) {
            ids = container.getLongArray("enb.cat");
         } else {
            ids = new long[0];
         }

         // Sort array before continuing
         final int n = ids.length;

         // Boxing lets Utils.mergeSort order the ids through matches, so the array containsId
         // searches ends up ascending.
         final Long[] sortedids = new Long[n];

         for (int i = 0; i < n; i++) {
            sortedids[i] = new Long(ids[i]);
         }

         Utils.mergeSort(sortedids, CategoryFilter.this);

         enabledIds = new long[n];

         for (int i = 0; i < n; i++) {
            enabledIds[i] = sortedids[i].longValue();
         }
      } else {
         // The bag gets its own copy, separate from the array this filter keeps.
         final long[] values = new long[enabledIds.length];
         System.arraycopy(enabledIds, 0, values, 0, values.length);
         container.put("enb.cat", values);
      }
   }
}
