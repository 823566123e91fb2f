package unnamed;

/**
 * Handler that deactivates the source display and the control on click.
 */
class TouchReleaseHandler extends NullInputHandler {
	
	/**
	 * Both controls must be non-null, because a click dereferences them.
	 */
	private final Control sourceDisplay;
	private final Control touchTarget;
	private final DialogFactory owner;
	
	TouchReleaseHandler(DialogFactory owner,
	                    Control sourceDisplay,
	                    Control touchTarget) {
		this.owner = owner;
		this.sourceDisplay = sourceDisplay;
		this.touchTarget = touchTarget;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onItemClick(Widget forItem, int keyCode, int actionType) {
    // Deactivates both if the display is still active
    if (sourceDisplay.isActive()) {
      sourceDisplay.setActive(false);
      touchTarget.setActive(false);
    }
	}
	
}
