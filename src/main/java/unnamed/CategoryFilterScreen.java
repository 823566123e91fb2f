package unnamed;

/**
 * Lets the user switch the landscape categories of a category tree on and off, level by level;
 * the choices go into the given filter.
 */
public class CategoryFilterScreen extends BaseScreen2 {

   private final CategoryTree tree;

   private final CategoryFilter filter;

   public CategoryFilterScreen(AppController context, CategoryTree tree, CategoryFilter filter) {
      super(context);
      this.tree = tree;
      this.filter = filter;
   }

   public void refresh() {
      showLevel(Messages.get(278), 0, tree.getTopLevelIndices());
   }

   /**
    * Shows the categories of one level until the list is left; a category with children opens
    * its own list, one without children is switched on or off.
    */
   private void showLevel(String title, int level, int[] indices) {
      int selectedIdx = 0;
      while (true) {
         ListEntry[] options = new ListEntry[indices.length];
         for (int i = 0; i < indices.length; i++) {
            NamedNode category = tree.getCategory(level, indices[i]);
            options[i] = ListOptions.createOption(category.getLabel(),
                  new IconItem(timer, filter.isEnabled(category) ? 8 : 7));
         }
         ViewHolder dialog = timer.showChoice(title, options);
         dialog.setIndex(selectedIdx);
         OptionCommand selected = dialog.getSource();
         if (selected.option == null) {
            return;
         }
         selectedIdx = selected.index;
         NamedNode category = tree.getCategory(level, indices[selectedIdx]);
         int[] children = tree.getChildIndices(level, indices[selectedIdx]);
         if (children.length > 0) {
            showLevel(new StringBuffer().append(title).append(" > ").append(category.getLabel()).toString(),
                  level + 1, children);
         } else {
            filter.toggle(category);
         }
      }
   }
}
