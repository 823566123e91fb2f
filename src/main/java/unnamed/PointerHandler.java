package unnamed;

class PointerHandler extends ScrollListener {
	private final DialogFactory target;
	private final FormDialog owner;
	
	PointerHandler(FormDialog owner, UiController ui, DialogFactory target) {
		super(ui);
		this.owner = owner;
		this.target = target;
	}

	protected void onRelease(ScrollableView source, int x, int y) {
		super.onRelease(source, x, y);
		DialogFactory.getUi(FormDialog.getFactory(owner)).getScreenHost().showDialog(FormDialog.getContent(owner), FormDialog.getOwnerScreen(owner));
	}
}
