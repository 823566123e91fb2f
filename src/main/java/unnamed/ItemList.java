/*
 * Keeps an ordered, growable list of ImageState items plus one selected item, and notifies
 * listeners after each insertion and each real change of selection.
 */
package unnamed;

public class ItemList extends ObservableModel {

	/**
	 * Starts empty and is replaced by a new array one longer on every insert, so getCount is
	 * always the number of inserts.
	 */
	private ImageState[] items = new ImageState[0];
	private ImageState selectedItem;

	public int getCount() {
		return items.length;
	}

	public void addItem(ImageState model) {
		insertItem(model, getCount());
	}

	/**
	 * Index must be 0..getCount(); e.g. with 3 items index 4 throws ArrayIndexOutOfBoundsException
	 * on the store, before the field changes. A null model throws before anything changes.
	 */
	public void insertItem(ImageState model, int index) {
		if (model == null) {
			throw new NullPointerException();
		}
		ImageState[] newArray = new ImageState[items.length + 1];

		newArray[index] = model;
		System.arraycopy(items, 0, newArray, 0, index);
		System.arraycopy(items, index, newArray, index + 1, items.length - index);
		items = newArray;
		notifyListeners();
	}

	public ImageState getItem(int index) {
		return items[index];
	}

	public ImageState getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(ImageState nextButton) {
		// Notifies only on a real change: same reference or an equal item is ignored, and null
		// clears a non-null selection.
		if (selectedItem != nextButton && (nextButton == null || !nextButton.equals(selectedItem))) {
			selectedItem = nextButton;
			notifyListeners();
		}
	}

}
