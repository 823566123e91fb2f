/*
 * Base screen that keeps the app controller and caches its UI controller in timer at construction;
 * subclasses supply refresh.
 */
package unnamed;

public abstract class TimedScreen implements Refreshable2 {

	protected final UiController timer;
	protected final AppController context;

	public TimedScreen( AppController context ) {
		this.context = context;
		// context must not be null, because getUi is called on it here.
		this.timer = context.getUi();
	}

	public abstract void refresh();
}
