package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for widgets placed in a {@link WidgetContainer}.
 * 
 */
public abstract class BaseWidget {

	/**
	 * Reference to parent container. May be null.
	 */
	protected WidgetContainer parent;

	/**
	 * Pixel offsets within {@link #parent} view.
	 */
	protected int innerX, innerY;

	/**
	 * Widget dimensions, in pixels.
	 */
	protected int width, height;

	/**
	 * Widget padding, in pixels.
	 */
	protected int paddingTop = StyleDefaults.cellPadding;
	protected int paddingBottom = StyleDefaults.cellPadding;
	protected int paddingLeft = StyleDefaults.rowCount;
	protected int paddingRight = StyleDefaults.rowCount;

	/**
	 * Widget alignment.
	 */
	protected int align = 0;

	/**
	 * Weight used to calculate relative size.
	 */
	protected int expandWeight = 0;

	/**
	 * State flags.
	 */
	int state;

	/**
	 * Keyboard mode applied by {@link #release()}.
	 */
	protected int action = KeyboardController.MODE_NONE;

	/**
	 * The {@link UiController} instance that is processing this widget's
	 * events.
	 */
	protected final UiController ui;
	
	private boolean customText;

	protected boolean isCustomText() {
		return customText;
	}
	
	private boolean suppressed;

	/**
	 * @param inputController
	 *            the {@link UiController} processing this widget's events
	 */
	public BaseWidget(UiController inputController)
			{
		ui = inputController;
	}

	/**
	 * Sets widget padding.
	 * 
	 * @param top
	 *            top padding, in pixels
	 * @param right
	 *            right padding, in pixels
	 * @param bottom
	 *            bottom padding, in pixels
	 * @param left
	 *            left padding, in pixels
	 * @return this object, for chaining
	 */
	public final BaseWidget setPadding(int top, int right, int bottom, int left) {
		// All four sides are stored before the single notification, so the parent invalidates once
		// per call.
		paddingTop = top;
		paddingLeft = left;
		paddingBottom = bottom;
		paddingRight = right;
		notifyChanged();
		return this;
	}

	/**
	 * Sets widget alignment.
	 * 
	 * @param align
	 *            alignment flags
	 * @return this object, for chaining
	 */
	public final BaseWidget setAlign(int align) {
		this.align = align;
		notifyChanged();
		return this;
	}

	/**
	 * @param expandWeight flex weight of this widget. Defaults to 0.
	 * @return this object, for chaining
	 */
	public final BaseWidget setExpandWeight(int expandWeight) {
		this.expandWeight = expandWeight;
		notifyChanged();
		return this;
	}

	/**
	 * @return widget state
	 */
	public final int getState() {
		return state;
	}

	/**
	 * @return the corresponding value of this widget's parent.
	 */
	public final int getParentX() {
		// Needs a non-null parent, which this class does not check here.
		return parent.widgetCount;
	}

	/**
	 * Notifies the parent, if there is one, that this widget has changed.
	 */
	protected final void notifyChanged() {
		// Parent may be null, so setters called before the widget is attached only store values.
		if (parent != null) {
			parent.invalidate();
		}
	}

	/**
	 * Paints this widget.
	 * 
	 * @param cam
	 *            reference to painting target
	 * @param forFocus
	 *            whether this widget paint call is getting a graphic for focus.
	 */
	protected abstract void paint(Graphics cam, boolean forFocus);

	/**
	 * @return The widget's preferred width
	 */
	public abstract int getPrefWidth();

	/**
	 * @return The widget's preferred height
	 */
	public abstract int getPrefHeight();

	/**
	 * Tests whether a point is withing this widget.
	 * 
	 * @param x
	 *            X, in pixels
	 * @param y
	 *            Y, in pixels
	 * @return true iff this point is within this widget, false otherwise
	 */
	protected final boolean contains(int x, int y) {
		// Bounds are half-open: x from innerX up to but excluding innerX + width, and likewise for
		// y.
		return y >= innerY && y < innerY + height && x >= innerX
				&& x < innerX + width;
	}

	/**
	 * Tests whether a rectangle intersects this widget's bounds, extended by
	 * the border margin.
	 */
	protected final boolean intersects(int clipX, int clipY, int clipWidth,
			int clipHeight) {
		// Each edge is pushed out by StyleDefaults.columns. Comparisons are strict, so a clip that
		// only touches the extended edge does not count. With innerX 10, width 20 and a margin of
		// 2, the widget spans 8 up to but excluding 32.
		return innerY - StyleDefaults.columns < clipY + clipHeight
				&& innerY + height + StyleDefaults.columns > clipY
				&& innerX - StyleDefaults.columns < clipX + clipWidth
				&& innerX + width + StyleDefaults.columns > clipX;
	}

	/**
	 * Loads widget settings.
	 * 
	 * @param width
	 *            width, in pixels
	 * @param height
	 *            height, in pixels
	 */
	protected void loadSettings(int width, int height) {
		SettingsStore settings = AppController.getInstance().getSession().getSettings();
		// Missing setting reads as true; width and height are not used here.
		customText = settings.getBoolean("custom.text.fields",
				true);
	}

	/**
	 * Pointer press handler; does nothing by default.
	 * 
	 * @param internalX
	 *            x pointer coords, in pixels
	 * @param internalY
	 *            y pointer coords, in pixels
	 */
	protected void onPointerDown(int internalX, int internalY) {
	}

	/**
	 * Pointer release handler; does nothing by default.
	 * 
	 * @param internalX
	 *            x pointer coords, in pixels
	 * @param internalY
	 *            y pointer coords, in pixels
	 * @param wasDragged
	 *            whether the pointer was dragged
	 */
	protected void onPointerUp(int internalX, int internalY, boolean wasDragged) {
	}

	/**
	 * @return true if this widget's {@link #parent} is a {@link WidgetScreen},
	 *         false otherwise
	 */
	public final boolean hasDialogParent() {
		return parent instanceof WidgetScreen;
	}

	/**
	 * Passes this widget's bounds, extended by the border margin, to the
	 * {@link #parent}.
	 */
	public final void repaintArea() {
		// Same extended rectangle as intersects: the margin is added on both sides, so width and
		// height each grow by twice StyleDefaults.columns (shift by 1). With width 20 and a margin
		// of 2 the area is 24 wide. Needs a non-null parent.
		parent.setBounds(innerX - StyleDefaults.columns, innerY - StyleDefaults.columns, width
				+ (StyleDefaults.columns << 1), height + (StyleDefaults.columns << 1));
	}

	/**
	 * Forwards an event of this widget to its parent.
	 * 
	 * @param event
	 *            the event that occurred
	 */
	protected void notifyEvent(int event) {
		// Requires a non-null parent.
		parent.setWidgetIndex(this, event);
	}

	/**
	 * Order this widget's container to set focus on this widget.
	 */
	public final void repaint() {
		// Requires a non-null parent; passes false as the second argument.
		parent.setWidgetFocus(this, false);
	}

	/**
	 * @return true if the parent accepts this widget, false otherwise
	 */
	protected final boolean isFocusable() {
		// Requires a non-null parent.
		return parent.acceptsWidget(this);
	}

	/**
	 * Handles a key event.
	 * 
	 * @param keyRepeated
	 *            whether the key event is repeated
	 * @param allowLongPress
	 *            true if long-press event is allowed, false otherwise
	 * @return true if the event was consumed by this widget, false otherwise
	 */
	public abstract boolean handleKeyEvent(boolean keyRepeated,
			boolean allowLongPress);

	/**
	 * Subclasses may override this
	 * 
	 * @return whether the widget accepts input; false by default.
	 */
	public boolean isAcceptingInput() {
		return false;
	}

	public boolean onKeyLeft(boolean repeated) {
		return false;
	}

	public boolean onKeyRight(boolean repeated) {
		return false;
	}

	public boolean onKeyUp(boolean repeated) {
		return false;
	}

	public boolean onKeyDown(boolean repeated) {
		return false;
	}

	public boolean onKeyFire(boolean repeated) {
		return false;
	}

	public boolean onKeyClear(boolean repeated) {
		return false;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isEditing() {
		return false;
	}

	public boolean isMultiline() {
		return false;
	}
	
	public boolean isSelected() {
		return false;
	}

	public boolean onCharTyped(char ch) {
		return false;
	}
	
	/**
	 * Affects only the next release(): that call resets the keyboard to MODE_NONE, skips this
	 * widget's action and clears the flag.
	 */
	public void suppress() {
		suppressed = true;
	}
	
	public void release() {
		// Requires a non-null parent.
		GameFrame input = parent.layoutManager;
		if (suppressed) {
			suppressed = false;
			input.keyboard.setKeyboardType(KeyboardController.MODE_NONE);
		} else {
			// The action is set directly only when custom text fields are enabled or the action is
			// MODE_NONE. It is still forwarded whenever the mode is not locked.
			if (isCustomText() || action == KeyboardController.MODE_NONE) {
				input.keyboard.setKeyboardType(action);
			}
			if (!input.isModeLocked()) {
				input.keyboard.forwardKeyboardType(action);
			}
		}
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;		
	}

	public final void setHeight(int height) {
		this.height = height;
	}
	
	public final void setInnerX(int internalX) {
		this.innerX = internalX;
	}

	public final int getInnerY() {
		return innerY;
	}

	public final void setInnerY(int internalY) {
		this.innerY = internalY;
	}

	public final int getPaddingTop() {
		return paddingTop;		
	}

	public final int getPaddingBottom() {
		return paddingBottom;		
	}

	public final int getPaddingLeft() {
		return paddingLeft;		
	}

	public final int getPaddingRight() {
		return paddingRight;		
	}

	protected void paintBackground(Graphics cam) {
		cam.setColor(StyleDefaults.lineHeight);
		// Fills the same extended rectangle as repaintArea; the corner arcs use twice the margin.
		cam.fillRoundRect(innerX - StyleDefaults.columns,
				innerY - StyleDefaults.columns, width + (StyleDefaults.columns << 1),
				height + (StyleDefaults.columns << 1), StyleDefaults.columns << 1,
				StyleDefaults.columns << 1);
	}
}
