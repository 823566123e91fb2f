/*
 * Releasing the pointer, after the inherited handling, shows the owning wait screen's dialog with
 * its OK command through the host's screen host.
 */
package unnamed;

class PointerHandler extends ScrollListener {
	private final DialogFactory target;
	private final GpsWaitScreen owner;
	
	PointerHandler(GpsWaitScreen owner, UiController ui, DialogFactory target) {
		super(ui);
		this.owner = owner;
		this.target = target;
	}

	protected void onRelease(ScrollableView source, int x, int y) {
		super.onRelease(source, x, y);
		DialogFactory.getUi(GpsWaitScreen.getHost(owner)).getScreenHost().showDialog(GpsWaitScreen.getOkCommand(owner), GpsWaitScreen.getScreen(owner));
	}
}
