package unnamed;

/**
 * Push button that keeps a selected state, either on its own (toggled on each event) or as one
 * member of a group whose ValueHolder points at the selected button.
 */
public final class RadioButton extends LabelledButton {
	private final Object value;
	private final ValueHolder group;
	private boolean selected;

	public RadioButton(UiController ui, ValueHolder group, String label,
			Object imageKey, Object imagePressedKey, boolean selected,
			Object value) {
		super(ui, label, imageKey, imagePressedKey);
		this.group = group;
		this.selected = selected;
		// A button built as selected claims the group at once, so the group value matches the
		// initial state.
		if (selected && group != null) {
			group.value = this;
		}
		this.value = value;
	}

	protected boolean usePressedImage() {
		return pressed || selected;
	}

	protected void notifyEvent(int eventType) {
		if (group != null) {
			// Selecting a new member moves the group pointer first, then clears and repaints the
			// previous one, so exactly one member is shown pressed.
			if (group.value != this) {
				RadioButton oldSelected = group.value;
				group.value = this;
				selected = true;
				if (oldSelected != null) {
					oldSelected.selected = false;
					oldSelected.repaintArea();
				}
			}
		} else {
			this.selected = !selected;
		}
		// Forwards one of two event codes depending on the state after the change.
		super.notifyEvent(selected ? 2 : 3);
	}

	public boolean onKeyRight(boolean repeated) {
		// While a grouped button is selected, key-right, isEmpty, loadSettings and pointer-up all
		// bypass the base behaviour, so pressing it again cannot deselect it.
		if (group != null && selected) {
			return false; // ignore
		}
		return super.onKeyRight(repeated);
	}

	public boolean isEmpty() {
		if (group != null && selected) {
			return false;
		}
		return super.isEmpty();
	}

	protected void loadSettings(int screenX, int screenY) {
		if (group == null || !selected) {
			super.loadSettings(screenX, screenY);
		}
	}

	protected void onPointerUp(int x, int y, boolean wasDragged) {
		if (group == null || !selected) {
			super.onPointerUp(x, y, wasDragged);
		}
	}

	public Object computeContentHeight() {
		// Returns the value given at construction.
		return value;
	}

}
