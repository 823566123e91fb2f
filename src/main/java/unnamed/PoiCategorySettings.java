/*
 * Persists POI category settings in the file store under "POI.CATS.SETTINGS": a hash, the category
 * records with their sub-category entries, and two property bags with their own hash. A separate
 * in-memory set of selected sub-category ids is never written and survives reset. A sub-category
 * counts as selected when its stored flag is set or its id is in that set. setCategories replaces
 * the list, carrying over stored flags by name unless told to overwrite, and then saves.
 * readProperties replaces the bags from a stream and also saves.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PoiCategorySettings extends PersistentObject {
    private int hash;
    private DataRecord[] categories = new DataRecord[0];
    /**
     * Runtime selection by sub-category id, kept apart from each record's stored selected flag.
     */
    private final SortedIntSet selection = new SortedIntSet();
    private PropertyBag subCategoryProps = new PropertyBag();
    private PropertyBag categoryProps = new PropertyBag();
    private int propsHash;

    public PoiCategorySettings(AbstractFileStore fileSystem) {
        super("POI.CATS.SETTINGS", fileSystem);
    }

    protected short getVersion() {
        return 0;
    }

    /**
     * Reads in the order writeData writes: hash, count as a short, the records, propsHash, then
     * the sub-category bag followed by the category bag.
     */
    public void readData(DataInputStream input) throws IOException {
        int i;
        this.hash = DataStreams.readInt(input);
        short poiCatSize = DataStreams.readShort(input);
        this.categories = new DataRecord[poiCatSize];
        for (i = 0; i < poiCatSize; i++) {
            this.categories[i] = new DataRecord();
            this.categories[i].readFrom(input);
        }
        // Any failure after the records resets propsHash and both bags to empty, including a
        // stream that ends there or a bag that cannot be built. The categories already read are
        // kept.
        try {
            this.propsHash = DataStreams.readInt(input);
            try {
                this.subCategoryProps = PropertyBag.load((InputStream) input);
                this.categoryProps = PropertyBag.load((InputStream) input);
            } catch (InstantiationException e) {
                // Wrapped so the outer handler treats it like any other read failure.
                throw new IOException(e.getMessage());
            }
        } catch (IOException e) {
            this.propsHash = 0;
            this.subCategoryProps = new PropertyBag();
            this.categoryProps = new PropertyBag();
        }
    }

    public void writeData(DataOutputStream output) throws IOException {
        DataStreams.writeInt(output, this.hash);
        // The count is stored as a short, so the list must stay within 32767 entries to read back
        // correctly.
        DataStreams.writeShort(output, (short) this.categories.length);
        int n = this.categories.length;
        for (int i = 0; i < n; i++) {
            DataRecord poiCat = this.categories[i];
            poiCat.writeTo(output);
        }
        DataStreams.writeInt(output, this.propsHash);
        this.subCategoryProps.save(output);
        this.categoryProps.save(output);
    }

    /**
     * Deletes the stored file and empties the persisted data in memory. The runtime selection set
     * is left as it is.
     */
    public synchronized void reset() {
        this.fileSystem.delete("POI.CATS.SETTINGS");
        this.categories = new DataRecord[0];
        this.hash = 0;
        this.propsHash = 0;
        this.subCategoryProps = new PropertyBag();
        this.categoryProps = new PropertyBag();
    }

    public synchronized int getHash() {
        return this.hash;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public synchronized DataRecord[] getCategories() {
        return this.categories;
    }

    /**
     * The first category with that exact name wins. Returns null when none matches.
     */
    public synchronized StoredRecord[] getSubCategories(String parentCategoryName) {
        for (int i = 0; i < this.categories.length; i++) {
            DataRecord poiCategory = this.categories[i];
            if (poiCategory.getName().equals(parentCategoryName)) {
                return poiCategory.getEntries();
            }
        }
        return null;
    }

    public synchronized StoredRecord[] getSelectedSubCategories() {
        Vector selectedSubCats = new Vector();
        for (int i = 0; i < this.categories.length; i++) {
            StoredRecord[] subCats = this.categories[i].getEntries();
            for (int j = 0; j < subCats.length; j++) {
                StoredRecord subCat = subCats[j];
                // Union of the stored flag and the runtime selection.
                if (subCat.isSelected() || isSelected(subCat.getId())) {
                    selectedSubCats.addElement(subCat);
                }
            }
        }
        StoredRecord[] subCats = new StoredRecord[selectedSubCats.size()];
        selectedSubCats.copyInto(subCats);
        return subCats;
    }

    /**
     * Only categories present in both lists by name are merged. Categories that exist only in the
     * new list keep their own flags, and stored ones missing from it are dropped with the old
     * array.
     */
    private final void mergeSelections(DataRecord[] newPoiCategories) {
        for (int i = 0; i < this.categories.length; i++) {
            DataRecord poiCategory = this.categories[i];
            String categoryName = poiCategory.getName();
            for (int j = 0; j < newPoiCategories.length; j++) {
                DataRecord poiCategory2 = newPoiCategories[j];
                if (categoryName.equals(poiCategory2.getName())) {
                    mergeSubCategories(poiCategory.getEntries(), poiCategory2.getEntries());
                    break;
                }
            }
        }
    }

    /**
     * Copies the stored selected flag onto the first new sub-category with the same name. Example:
     * a stored "Fuel" that is selected and a new "Fuel" that is not give a new "Fuel" that is
     * selected.
     */
    private final void mergeSubCategories(StoredRecord[] storedSubCategories, StoredRecord[] newSubCategories) {
        for (int i = 0; i < storedSubCategories.length; i++) {
            StoredRecord storedSubCategory = storedSubCategories[i];
            String subcategory = storedSubCategory.getName();
            for (int j = 0; j < newSubCategories.length; j++) {
                StoredRecord newSubCategory = newSubCategories[j];
                if (subcategory.equals(newSubCategory.getName())) {
                    newSubCategory.setSelected(storedSubCategory.isSelected());
                    break;
                }
            }
        }
    }

    public synchronized void setCategories(int hash, DataRecord[] poiCategories, boolean forceOverwrite) throws WrappedIOException {
        // Without a stored file there are no saved choices to keep, so the new flags are used as
        // given.
        if (!forceOverwrite && this.fileSystem.exists("POI.CATS.SETTINGS")) {
            mergeSelections(poiCategories);
        }
        this.hash = hash;
        this.categories = poiCategories;
        save();
    }

    /**
     * Writes only propsHash, under "hash"; the sub-category and category bags are not included.
     */
    public synchronized void writeProperties(DataOutputStream dos) throws IOException {
        PropertyBag props = new PropertyBag();
        props.put("hash", this.propsHash);
        props.save(dos);
    }

    /**
     * A leading false means no properties follow and nothing changes. A leading true loads a bag
     * whose "hash", "sub" and "scats" entries replace the current values, which are then saved.
     */
    public synchronized void readProperties(DataInputStream dis) throws IOException {
        if (DataStreams.readBoolean(dis)) {
            try {
                PropertyBag props = PropertyBag.load((InputStream) dis);
                this.propsHash = props.getInteger("hash");
                this.subCategoryProps = props.getProperties("sub");
                this.categoryProps = props.getProperties("scats");
                save();
            } catch (InstantiationException e) {
                throw new IOException(e.toString());
            }
        }
    }

    /**
     * Ids and names come from the separate keys "ids" and "n" of the same bag. Query names use
     * "sq" of the category bag.
     */
    public synchronized int[] getSubCategoryIds() {
        return this.subCategoryProps.getIntArray("ids");
    }

    public synchronized int[] getCategoryIds() {
        return this.categoryProps.getIntArray("ids");
    }

    public synchronized String[] getSubCategoryNames() {
        return this.subCategoryProps.getStringArray("n");
    }

    public synchronized String[] getCategoryNames() {
        return this.categoryProps.getStringArray("n");
    }

    public synchronized String[] getQueryNames() {
        return this.categoryProps.getStringArray("sq");
    }

    /**
     * Selects only the first sub-category with that name across all categories, then stops.
     */
    public void selectSubCategoryByName(String subcategoryName) {
        for (int i = 0; i < this.categories.length; i++) {
            StoredRecord[] subcategories = this.categories[i].getEntries();
            for (int j = 0; j < subcategories.length; j++) {
                if (subcategories[j].getName().equals(subcategoryName)) {
                    selectSubCategory(subcategories[j].getId());
                    return;
                }
            }
        }
    }

    public void selectSubCategory(int subcategoryId) {
        this.selection.add(subcategoryId);
    }

    public void clearSelection() {
        this.selection.clear();
    }

    public boolean isSelected(int subcatId) {
        return this.selection.contains(subcatId);
    }

    /**
     * Checks only the stored flag; ids added to the runtime selection are not considered.
     */
    public synchronized boolean hasSelectedSubCategory(int subcategoryId) {
        for (int i = 0; i < this.categories.length; i++) {
            StoredRecord[] subcategories = this.categories[i].getEntries();
            for (int j = 0; j < subcategories.length; j++) {
                if (subcategories[j].getId() == subcategoryId && subcategories[j].isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSelectionEmpty() {
        return this.selection.isEmpty();
    }

    /**
     * Adds to the runtime selection each sub-category of the matching category whose stored flag
     * is not set. The result is true when the selection is non-empty afterwards, which counts
     * earlier selections too. An unknown code gives false. A category with no unselected entries
     * also gives false, but only while the selection is still empty.
     */
    public synchronized boolean selectCategory(int categoryId) {
        int i = 0;
        while (i < this.categories.length) {
            if (this.categories[i].getCode() != categoryId) {
                i++;
            } else {
                StoredRecord[] subcategories = this.categories[i].getEntries();
                for (int j = 0; j < subcategories.length; j++) {
                    if (!subcategories[j].isSelected()) {
                        selectSubCategory(subcategories[j].getId());
                    }
                }
                if (!selection.isEmpty()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null when either the category or the sub-category name is not found.
     */
    public StoredRecord findSubCategory(String categoryName, String categorySubName) {
        StoredRecord[] poiSubcategories = getSubCategories(categoryName);
        if (poiSubcategories != null) {
            for (int i = 0; i < poiSubcategories.length; i++) {
                if (poiSubcategories[i].getName().equals(categorySubName)) {
                    return poiSubcategories[i];
                }
            }
        }
        return null;
    }

    /**
     * A null name returns null without searching.
     */
    public DataRecord findCategory(String categoryName) {
        if (categoryName != null) {
            for (int i = 0; i < this.categories.length; i++) {
                if (this.categories[i].getName().equals(categoryName)) {
                    return this.categories[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string rather than null when no sub-category has that id; getCategoryName
     * does the same for unknown codes.
     */
    public String getSubCategoryName(int subCategoryId) {
        for (int i = 0; i < this.categories.length; i++) {
            DataRecord poiCategory = this.categories[i];
            StoredRecord[] subcategories = poiCategory.getEntries();
            for (int j = 0; j < subcategories.length; j++) {
                if (subcategories[j].getId() == subCategoryId) {
                    return subcategories[j].getName();
                }
            }
        }
        return "";
    }

    public String getCategoryName(int category) {
        int i = 0;
        while (i < this.categories.length) {
            if (this.categories[i].getCode() != category) {
                i++;
            } else {
                return this.categories[i].getName();
            }
        }
        return "";
    }

    public boolean hasCategory(int category) {
        for (int i = 0; i < this.categories.length; i++) {
            if (this.categories[i].getCode() == category) {
                return true;
            }
        }
        return false;
    }
}
