package unnamed;

/**
 * The manager for a specific context. Responsible for allocation of a screen
 * areas for components such as on descion points.
 */
public class SlotAllocator {

   /**
    * The array of all clickable rectangles, which screen area is managed by
    * this manager. Each rectangle might be occupied by any control or left
    * empty.
    */
   private ClickArea[] slots;

   /** The left orign. */
   private final int originX;

   /** The top orign. */
   private final int originY;

   /** The width. */
   private final int width;

   /** The height. */
   private final int height;

   /**
    * Volatile, so notifyChanged can read it without the lock while setChangeListener is not
    * synchronized.
    */
   private volatile Updatable changeListener;

   /**
    * Creates the allocator to manage the specified screen area, left empty.
    * 
    * @param x
    *           the x coordinate of the left top corner of the screen area to
    *           manage.
    * @param y
    *           the y coordinate of the left top corner of the screen area to
    *           manage.
    * @param width
    *           the width of the screen area to manage.
    * @param height
    *           the height of the screen area to manage.
    */
   public SlotAllocator(int x, int y, int width, int height) {
      this.originX = x;
      this.originY = y;
      this.width = width;
      this.height = height;
      // The initial capacity is 10 ids. acquire grows the array to id + 1 when needed.
      this.slots = new ClickArea[10];
   }

   /**
    * Find free slot for dp with number <code>id</code> in the specified
    * region. The search will start towards specific direction specified by dx,
    * dy parameters. If not found, the first possible position will be returned,
    * regardless if free or alreay occupied by another clickable area.
    * <p>
    * The region is specified by the coordinates of top left and bottom right
    * points.
    * 
    * @param id
    *           the id of the decision point to allocate slot for
    * @param anchor
    *           the slot the alignment anchor of the slot
    * @param w
    *           the width of the requested slot
    * @param h
    *           the height of the requested slot
    * @param dx
    *           the horizontal search direction
    * @param dy
    *           the verical search direction
    * @param x1
    *           the horizontal coordinate of the top left point fo the region
    * @param y1
    *           the vertical coordinate of the top left point fo the region
    * @param x2
    *           the horizontal coordinate of the bottom right point fo the
    *           region
    * @param y2
    *           the vertical coordinate of the bottom right point fo the region
    * @param reallocating
    *           the flag indicating that this is the secondary allocation for
    *           all the points further in the decision point order
    * @return the free slot found in the specified region. If none is free,
    *         the slot at the starting position is returned.
    */
   private ClickArea findFreeSlot(int id, int anchor, int w, int h, int dx, int dy, int x1, int y1, int x2, int y2,
         boolean reallocating) {
      // Candidates step horizontally by dx in the outer loop and vertically by dy in the inner
      // loop. A width of 100 with w 20 gives 81 horizontal steps.
      int rows = width - w + 1;
      int cols = height - h + 1;
      for (int row = 0, my1 = y1, my2 = y2, step = dy * cols; row < rows; row++) {

         for (int column = 0; column < cols; column++) {
            boolean overlap = true;

            // Only slots with lower ids are checked, so earlier ids take precedence. overlap stays
            // true only while the candidate is disjoint from every one of them.
            for (int i = 0; overlap && i < id; i++) {
               ClickArea marea = this.slots[i];
               if (marea != null) {
                  overlap = x1 > marea.maxX || marea.minX > x2 || my1 > marea.maxY || marea.minY > my2;
               }
            }
            if (overlap) {
               return placeSlot(id, anchor, x1, my1, x2, my2, reallocating);
            }
            my1 += dy;
            my2 += dy;
         }
         // The vertical walk is undone here before the next horizontal step.
         my1 -= step;
         my2 -= step;
         x1 += dx;
         x2 += dx;
      }
      // When nothing is free, x1 and x2 are moved back by the whole horizontal walk and y1 and y2
      // were never changed. The starting position is therefore returned, even though it may be
      // occupied.
      int step = dx * rows;
      x1 -= step;
      x2 -= step;
      return placeSlot(id, anchor, x1, y1, x2, y2, reallocating);
   }

   private ClickArea placeSlot(int id, int anchor, int x1, final int y1, int x2, final int y2, boolean reallocating) {
      ClickArea result = this.slots[id];
      // An existing slot is updated in place, so holders of that ClickArea see the new bounds.
      if (result != null) {
         result.minX = x1;
         result.minY = y1;
         result.maxX = x2;
         result.maxY = y2;
      } else {
         result = new ClickArea(id, anchor, x1, y1, x2, y2);
      }
      // When reallocating, a fresh ClickArea is not stored and no further cascade starts. Each
      // higher slot is moved once, in id order.
      if (!reallocating) {
         this.slots[id] = result;
         invalidateAfter(id);
      }
      return result;
   }

   private void invalidateAfter(int id) {
      for (int i = id + 1; i < this.slots.length; i++) {
         ClickArea marea = this.slots[i];
         if (marea != null) {
            allocateByAnchor(marea.id, marea.anchor, marea.getWidth(), marea.getHeight(), true);
         }
      }
   }

   /**
    * Gets the slot for anchor. The anchor is 1 for top left, 2 for top right,
    * 4 for bottom left and 8 for bottom right.
    * 
    * @param id
    *           the id
    * @param anchor
    *           the anchor
    * @param w
    *           the w
    * @param h
    *           the h
    * @param reallocating
    *           the reallocating
    * @return the slot for anchor
    */
   private ClickArea allocateByAnchor(int id, int anchor, int w, int h, boolean reallocating) {
      ClickArea result = null;
      // The anchor picks the start corner and the search direction. 1 starts top-left and moves
      // right and down, 2 starts top-right and moves left and down, 4 starts bottom-left and moves
      // right and up, and 8 starts bottom-right and moves left and up. Any other value throws.
      switch (anchor) {
         case 1:
            result = findFreeSlot(id, anchor, w, h, 1, 1, this.originX, this.originY, this.originX + w - 1, this.originY
                  + h - 1, reallocating);
            break;
         case 2:
            result = findFreeSlot(id, anchor, w, h, -1, 1, this.originX + this.width - w, this.originY, this.originX
                  + this.width - 1, this.originY + h - 1, reallocating);
            break;
         case 4:
            result = findFreeSlot(id, anchor, w, h, 1, -1, this.originX, this.originY + this.height - h, this.originX
                  + w - 1, this.originY + this.height - 1, reallocating);
            break;
         case 8:
            result = findFreeSlot(id, anchor, w, h, -1, -1, this.originX + this.width - w, this.originY + this.height
                  - h, this.originX + width - 1, this.originY + this.height - 1, reallocating);
            break;
         default:
            throw new IllegalArgumentException();
      }
      return result;
   }

   /**
    * Checks whether a slot is allocated for the id.
    * 
    * @param id
    *           the id
    * 
    * @return true, if successful
    */
   private boolean hasSlot(int id) {
      // An id beyond the array counts as free instead of throwing.
      return this.slots.length > id && this.slots[id] != null;
   }

   private void notifyChanged() {
      Updatable listener = this.changeListener;
      if (listener != null) {
         listener.refresh();
      }
   }

   public void setChangeListener(Updatable listener) {
      this.changeListener = listener;
   }

   /**
    * Gets the region of the area managed by this manager, where the left-based
    * slots occupies the space. Typically, only one of left and right regions
    * can be used. If there is no room for slot for selected decision point, the
    * whole left half of the manager managed area will be returned.
    * <p>
    * The region is specified by the coordinates of the top left and bottom
    * right corners, specified consecutively in the order left-top and
    * right-bottom.
    * 
    * @param region
    *           the array of length 4 to fill with coordinates
    */
   public synchronized void getLeftRegion(int[] region) {
      int x1 = this.originX;
      // With origin 0 and width 100, the left half spans x 0 to 49.
      int x2 = this.originX + this.width / 2 - 1;
      int y1 = this.originY;
      int y2 = this.originY + this.height - 1;

      for (int i = 0; i < this.slots.length; i++) {
         ClickArea slot = this.slots[i];
         // Slots reaching into the half shrink the region: top anchors push y1 down to their maxY,
         // and bottom anchors pull y2 up to their minY.
         if (slot != null && slot.minX < x2) {
            if (slot.anchor == 1 || slot.anchor == 2) {
               y1 = Math.max(y1, slot.maxY);
            } else if (slot.anchor == 4 || slot.anchor == 8) {
               y2 = Math.min(y2, slot.minY);
            }
         }
      }
      region[0] = x1;
      region[1] = y1;
      region[2] = x2;
      region[3] = y2;
   }

   /**
    * Gets the region of the area managed by this manager, where the right-based
    * slots occupies the space. Typically, only one of left and right regions
    * can be used. If there is no room for slot for selected decision point, the
    * whole right half of the manager managed area will be returned.
    * <p>
    * The region is specified by the coordinates of the top left and bottom
    * right corners, specified consecutively in the order left-top and
    * right-bottom.
    * 
    * @param region
    *           the array of length 4 to fill with coordinates
    */
   public synchronized void getRightRegion(int[] region) {
      // With origin 0 and width 100, the right half spans x 50 to 99.
      int x1 = this.originX + this.width / 2;
      int x2 = this.originX + this.width - 1;
      int y1 = this.originY;
      int y2 = this.originY + this.height - 1;

      for (int i = 0; i < this.slots.length; i++) {
         ClickArea slot = this.slots[i];
         if (slot != null && slot.maxX > x1) {
            if (slot.anchor == 1 || slot.anchor == 2) {
               y1 = Math.max(y1, slot.maxY);
            } else
               if (slot.anchor == 4 || slot.anchor == 8) {
               y2 = Math.min(y2, slot.minY);
            }
         }
      }
      region[0] = x1;
      region[1] = y1;
      region[2] = x2;
      region[3] = y2;
   }

   /**
    * Allocates the free slot for specified anchor and based on the currently
    * empty areas.
    * 
    * @param w
    *           the requested width of the slot
    * @param h
    *           the requested height of the slot
    * @param anchor
    *           the alignment anchor of the slot
    * @param id
    *           the id of the decision point to allocate slot for
    * @return the allocated slot for specified information.
    */
   synchronized public ClickArea acquire(int w, int h, int anchor, int id) {
      // An existing slot is returned unchanged, even if w, h or anchor now differ.
      if (hasSlot(id)) { // In case when slot already allocated,
         return this.slots[id]; // then return it
      }

      // Grow the slot array so that the id fits before searching
      if (this.slots.length <= id) {
         ClickArea[] old = this.slots;
         this.slots = new ClickArea[id + 1];
         System.arraycopy(old, 0, slots, 0, old.length);
      }

      ClickArea result = allocateByAnchor(id, anchor, w, h, false);

      // Set the newly allocated slot for further search
      this.slots[id] = result;
      // The listener is called while this allocator's lock is held.
      notifyChanged();
      return result;
   }

   /**
    * Releases the slot for specified decision point.
    * 
    * @param id
    *           the id of the decision point to free the occupied slot for.
    */
   synchronized public void release(int id) {
      if (hasSlot(id)) {
         this.slots[id] = null;
         // Higher ids are placed again, so they can move into the freed space.
         invalidateAfter(id);
         notifyChanged();
      }
   }

   synchronized public ClickArea get(int id) {
      return hasSlot(id) ? this.slots[id] : null;
   }
}
