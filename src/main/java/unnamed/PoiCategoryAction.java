/*
 * Drives the POI category selection screens on top of the session's PoiCategorySettings. Each
 * public entry point first makes sure categories exist. When the list is empty, it logs in
 * automatically and runs a sync job, followed by a subcategory fetch. refresh then loops on either
 * a factory-built category screen or a plain choice dialog until back is chosen. Along the way it
 * applies select-none, reset-to-default or per-category subcategory edits, and saves the settings.
 * selectPoiCategory instead shows one flat list of subcategories and categories and returns the
 * Integer value of the chosen option.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Lets the user choose POI categories and subcategories.
 */
public class PoiCategoryAction extends BaseScreen2 {

   /**
    * Session settings; getRouteStore on it supplies the PoiCategorySettings that every screen here
    * works on.
    */
   private final AppSettings settings;

   /**
    * Instantiates a new POI category selection.
    * 
    * @param context
    *           the context
    */
   public PoiCategoryAction(AppController context) {
      super(context);
      settings = context.getSession();
   }

   /**
    * Makes sure the poi categories are loaded, logging in and fetching them
    * if needed.
    * 
    * @param poiSettings
    * @return true, if the categories can be shown; false otherwise
    */
   private boolean ensurePoiSettingsLoaded(PoiCategorySettings poiSettings) {
      // load categories explicitely
      if (poiSettings.getCategories().length == 0) {

         // The autoLogin result picks the path. With -1 it falls through to the error dialog. With
         // 0 it runs the sync job, and the subcategory fetch runs only if that job returned true.
         // Any other value is accepted without loading anything.
         switch (new MainMenu(app).autoLogin()) {
            case -1:
               break;
            case 0:
               if (ui.runJobById(118, new PoiSyncTask())) { // update data
                  ui.runJobById(118, new SubCategoriesFetch());
               }
               // Categories are read again after the jobs because the sync is what may fill them;
               // if the list is still empty, the error dialog below is shown.
               if (poiSettings.getCategories().length != 0) {
                  return true;
               }
               break;
            default:
               return true;
         }
         // Reached on -1, or when the jobs left the list empty; the dialog with id 407 is shown
         // and the caller abandons its screen.
         ui.getDialogFactory().createDialogById(407).show();
         return false;
      }
      return true;
   }

   public void refresh() {
      PoiCategorySettings poiSettings = settings.getRouteStore();
      // Nothing is shown when the categories cannot be made available.
      if (!ensurePoiSettingsLoaded(poiSettings)) {
         return;
      }

      // A UI factory, when the resource provider has one, builds the dedicated category screen;
      // otherwise the generic choice dialog is used.
      UiFactory uiFactory = app.getResourceProvider().getUiFactory();
      if (uiFactory != null) {
         showCategoryList(uiFactory, poiSettings);
      } else {
         showCategoriesDialog(poiSettings);
      }
   }

   private void showCategoryList(UiFactory uiFactory, PoiCategorySettings poiSettings) {
      // Loops until back. Each pass rebuilds the commands and the screen from poiSettings, so the
      // screen is redrawn from the current settings.
      while (true) {
         Command selectAllCmd = new Command(Messages.get(658), Command.ITEM, 100);
         Command selectNoneCmd = new Command(Messages.get(656), Command.ITEM, 100);
         Command selectDefaultCmd = new Command(Messages.get(655), Command.ITEM, 100);

         Command[] commands = new Command[] { selectNoneCmd, selectDefaultCmd };

         Displayable selector = uiFactory.createCategoryScreen(Messages.get(654), poiSettings, ui.getDataStore(), null,
               ui.backCommand, commands);

         try {
            final Command cmd = ui.showPrioritized(new DisplayableEntry(selector));
            if (cmd != ui.backCommand) {
               // Select all or none flags every subcategory of every category and saves
               // immediately.
               if (cmd == selectAllCmd || cmd == selectNoneCmd) {
                  setAllSubcategories(poiSettings, cmd == selectAllCmd, poiSettings.getCategories());
               } else if (cmd == selectDefaultCmd) {
                  // Reset restores the defaults and then re-syncs; the subcategory fetch runs only
                  // when the sync job returned true.
                  poiSettings.reset();
                  if (ui.runJobById(118, new PoiSyncTask())) { // update data
                     ui.runJobById(118, new SubCategoriesFetch());
                  }
               }
            } else { // back
               // Back saves the settings and refreshes the map; this is the only way out of the
               // loop.
               poiSettings.save();
               app.refreshMap();
               return;
            }
         } catch (WrappedIOException e) {
            // A failed save is reported, and the loop goes on to show the screen again.
            ui.showError(new StringBuffer().append(Messages.get(88)).append(' ').append(Messages.get(494)).toString());
         }
      }
   }

   /**
    * sets all subcategories on or off
    * 
    * @param selectAll
    * @param poiCategories
    * @throws WrappedIOException
    */
   private void setAllSubcategories(PoiCategorySettings poiSettings, boolean selectAll, DataRecord[] poiCategories)
         throws WrappedIOException {
      // Flags every subcategory of every given category, then saves once at the end; a save
      // failure propagates as WrappedIOException.
      for (int i = 0; i < poiCategories.length; i++) {
         StoredRecord[] subcategories = poiCategories[i].getEntries();
         for (int j = 0; j < subcategories.length; j++) {
            subcategories[j].setSelected(selectAll);
         }
      }
      poiSettings.save();
   }

   /**
    * Shows poi category selection dialog
    * 
    * @param poiSettings
    */
   private void showCategoriesDialog(PoiCategorySettings poiSettings) {
      DataRecord[] poiCategories = poiSettings.getCategories();
      // selectedCatIdx keeps the cursor on the last chosen category between passes, and isDirty
      // records whether the map needs a refresh on exit.
      int selectedCatIdx = 0;
      boolean isDirty = false;
      while (true) {
         Command selectAllCmd = new Command(Messages.get(658), Command.ITEM, 100);
         Command selectNoneCmd = new Command(Messages.get(656), Command.ITEM, 100);
         Command selectDefaultCmd = new Command(Messages.get(655), Command.ITEM, 100);

         Command[] commands = new Command[] { selectNoneCmd, selectDefaultCmd };

         ViewHolder categoriesOptionsDialog = ui.showChoiceWithCommands(Messages.get(654),
               buildCategoryOptions(poiCategories), commands);
         categoriesOptionsDialog.setIndex(selectedCatIdx);
         OptionCommand selectedOption = categoriesOptionsDialog.getSource();
         // A null option means back; the map is refreshed only when some change was made during
         // this dialog.
         if (selectedOption.option == null) { // back
            if (isDirty) {
               app.refreshMap();
            }
            return;
         }
         // The index is stored before acting, so the cursor returns to this row even if the action
         // fails.
         selectedCatIdx = selectedOption.index;
         try {
            if (selectedOption.command == selectAllCmd || selectedOption.command == selectNoneCmd) {
               boolean selectAll = selectedOption.command == selectAllCmd;
               setAllSubcategories(poiSettings, selectAll, poiCategories);
               isDirty = true;
            } else if (selectedOption.command == selectDefaultCmd) {
               poiSettings.reset();
               if (ui.runJobById(118, new PoiSyncTask())) { // update data
                  ui.runJobById(118, new SubCategoriesFetch());
               }
               // The array is re-read after reset and sync, so the next pass lists the current
               // categories rather than the old array.
               poiCategories = poiSettings.getCategories();
               isDirty = true;
            } else {
               // A plain selection opens the subcategory editor for that row; settings are saved
               // only when the editor reports a change.
               final DataRecord poiCategory = poiCategories[selectedCatIdx];
               if (editSubcategories(poiCategory)) {
                  poiSettings.save();
                  isDirty = true;
               }
            }
         } catch (WrappedIOException e) {
            ui.showError(new StringBuffer().append(Messages.get(88)).append(' ').append(Messages.get(494)).toString());
         }
      }
   }

   /**
    * Edit the subategories and leave main category unchanged
    * 
    * @param poiCategory
    * @return true, if subcategories were changed
    */
   private boolean editSubcategories(DataRecord poiCategory) {
      StoredRecord[] subCategories = poiCategory.getEntries();
      // lastIndex remembers the last toggled row so the list reopens on it; -1 means no row has
      // been toggled yet.
      int lastIndex = -1;
      boolean modified = false;
      Command cmdSelectAll = new Command(Messages.get(659), Command.ITEM, 1);
      Command cmdSelectNone = new Command(Messages.get(657), Command.ITEM, 1);
      while (true) {
         // Options are rebuilt every pass so each row's icon follows that subcategory's current
         // selected flag.
         int length = subCategories.length;
         ListEntry[] options = new ListEntry[length];
         for (int i = 0; i < length; i++) {
            StoredRecord sc = subCategories[i];
            String s = sc.getName();
            options[i] = ListOptions.createOption(s, new IconItem(ui, sc.isSelected() ? 8 : 7));
         }
         ViewHolder dialog = ui.showChoiceWithCommands(
               new StringBuffer().append(Messages.get(660)).append(" > ").append(poiCategory.getName()).toString(),
               options, new Command[] { cmdSelectAll, cmdSelectNone });
         if (lastIndex != -1) {
            dialog.setIndex(lastIndex);
         }
         OptionCommand result = dialog.getSource();
         // Select all and select none change the flags in place; they are persisted only by the
         // caller's save.
         if (result.command == cmdSelectAll) {
            for (int i = 0; i < subCategories.length; i++) {
               subCategories[i].setSelected(true);
            }
         } else if (result.command == cmdSelectNone) {
            for (int i = 0; i < subCategories.length; i++) {
               subCategories[i].setSelected(false);
            }
         } else
            if (result.option == null) {
            // Back returns whether any command or toggle happened, even if the flags ended where
            // they started: toggling one row twice still returns true.
            return modified;
         } else {
            // Toggles the chosen row and remembers its index for the next pass.
            StoredRecord sc = subCategories[lastIndex = result.index];
            sc.setSelected(!sc.isSelected());
         }
         modified = true;
      }
   }

   /**
    * Builds the category options.
    * 
    * @param poiCategories
    * @return the list entry[]
    */
   private ListEntry[] buildCategoryOptions(DataRecord[] poiCategories) {
      // Each label is the category name plus its selected and total subcategory counts, e.g. "Food
      // (2/5)" when two of five subcategories are selected.
      ListEntry[] options = new ListEntry[poiCategories.length];
      for (int i = 0; i < poiCategories.length; i++) {
         final DataRecord poiCat = poiCategories[i];
         StoredRecord[] subcategories = poiCat.getEntries();
         int selectedSubCat = 0;
         for (int j = 0; j < subcategories.length; j++) {
            if (subcategories[j].isSelected()) {
               selectedSubCat++;
            }
         }
         String name = new StringBuffer().append(poiCat.getName()).append(" (").append(selectedSubCat).append('/')
               .append(subcategories.length).append(')').toString();
         options[i] = ListOptions.createOption(name, new IconItem(ui, poiCat.getCode(), 0));
      }
      return options;
   }

   /**
    * Builds list of options with subcategories and categories.
    * 
    * @param poiSettings
    * @param addFilterOff
    *           Whether to add filter off option.
    * @return List of list entries.
    */
   private ListEntry[] buildOptions(PoiCategorySettings poiSettings, boolean addFilterOff) {
      Vector vector = new Vector();

      // Subcategories come first, with negated ids as values, while categories keep their code:
      // subcategory 12 yields -12.
      int[] subcategoriesIds = poiSettings.getSubCategoryIds();
      String[] subcategoriesNames = poiSettings.getSubCategoryNames();
      // A null id array skips this loop entirely; names are read at the same index as ids.
      for (int i = 0; subcategoriesIds != null && i < subcategoriesIds.length; i++) {
         int subId = subcategoriesIds[i];
         String name = subcategoriesNames[i];
         // An empty stored name falls back to the name looked up by the subcategory id.
         String s = Utils.isNotEmpty(name) ? name : poiSettings.getSubCategoryName(subId);
         Integer integer = new Integer(-subId);
         vector.addElement(ListOptions.createOption(s, integer, new IconItem(ui, subId, 0)));
      }

      DataRecord[] poiCategories = poiSettings.getCategories();
      for (int i = 0; i < poiCategories.length; i++) {
         final DataRecord poiCat = poiCategories[i];
         String s = poiCat.getName();
         Integer integer = new Integer(poiCat.getCode());
         vector.addElement(ListOptions.createOption(s, integer, new IconItem(ui, poiCat.getCode(), 0)));
      }
      // add filter off when there are categories
      if (vector.size() > 0 && (!poiSettings.isSelectionEmpty() || addFilterOff)) {
         // The filter-off entry carries value 0 and is placed at the top, provided the list has
         // entries and either something is selected or the caller asked for it.
         vector.insertElementAt(ListOptions.createOption(457, new Integer(0)), 0); // Filter off
      }
      ListEntry[] options = new ListEntry[vector.size()];
      vector.copyInto(options);
      return options;
   }

   /**
    * Selects a poi category and returns its code
    * 
    * @param addFilterOff
    *           whether to add filter off option
    * @return Integer with code for selected category; null if cancelled
    */
   public Integer selectPoiCategory(boolean addFilterOff) {
      PoiCategorySettings poiSettings = settings.getRouteStore();
      // Returns null, as on cancel, when the categories cannot be made available.
      if (!ensurePoiSettingsLoaded(poiSettings)) {
         return null;
      }
      // Display simple dialog with subcategories and categories.
      ViewHolder categoriesOptionsDialog = ui.showChoice(Messages.get(654), buildOptions(poiSettings, addFilterOff));
      OptionCommand selectedOption = categoriesOptionsDialog.getSource();
      if (selectedOption.option == null) { // back
         return null;
      }
      // The result is the Integer built in buildOptions: 0 for filter off, a negated subcategory
      // id, or a category code.
      return (Integer) selectedOption.option.getValue();
   }

}
