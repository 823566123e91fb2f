package unnamed;

/**
 * Lifecycle and input callbacks for a screen, from open through close.
 */
public interface ScreenListener {
	/**
	 * Screen has been opened.
	 */
	void onOpen();

	void onAction(final RouteEventListener parent);

	void onRelease(final RouteEventListener parent);

	void onEvent(final GpsEvent source);

	/**
	 * Screen is about to be closed.
	 */
	void onClose();

	/**
	 * Screen lost focus.
	 */
	void onPause();

	/**
	 * Screen has been shown.
	 */
	void onResume();
}
