/*
 * Bottom-anchored menu screen of stacked option rows. `addOption` returns each row's state value.
 * Confirming the focused row passes that value to the frame's `onAction`. The layout spans the
 * width minus gaps and indents every row so that the widest label is centred.
 */
package unnamed;

public final class OptionMenu extends WidgetScreen {
	public OptionMenu(UiController ui, String title) {
		super(ui, title);
		setRightLabel(Messages.get(411));
		setLeftLabel(Messages.get(60));
	}
	
	public int addOption(String label) {
		return addOption(label, null);
	}
	
	public int addOption(String label, Object imageKey) {
		MenuItemWidget option = new MenuItemWidget(this, label, imageKey);
		addWidget(option);
		return option.getState();
	}
	
	protected boolean isCancelable() {
		repaintAll();
		return true;
	}
	
	protected boolean isConfirmable()
	{
		// Confirming acts on the focused row, as if it had been selected.
		if(focused != null)
			setWidgetIndex(focused, 1);
		return true;
	}

	protected final void onExit() {
		onKeyType(KeyboardController.MODE_NONE);
		focused = null;
		if(!((GameCanvas)layoutManager).hasPointerEvents())
			focusNext(false);
	}
	
	protected void layoutContent(int parentWidth, int parentHeight) {
		width = parentWidth - (StyleDefaults.gapSize << 1);
		int y = getTitleHeight(), maxWidth = 0;
		for(int i = 0; i < widgets.length; i++) {
			BaseWidget w = widgets[i];
			maxWidth = Math.max(maxWidth, w.getPrefWidth());
			w.setWidth(width);
			w.setInnerX(0);
			w.setInnerY(y);
			w.setHeight(w.getPrefHeight());
			y += w.getHeight();
		}
		// The shift binds after the subtraction. For example, width 200, widest 120 and `edgeHalf`
		// 4 give (200 − 120 − 4) / 2 = 38.
		int margin = Math.max(0, width - maxWidth - StyleDefaults.edgeHalf >> 1);
		for(int i = 0; i < widgets.length; i++)
			widgets[i].setPadding(0, 0, 0, margin);
		// `originY` places the menu's bottom edge one gap above the parent's bottom.
		height = y + 1;
		originX = StyleDefaults.gapSize;
		originY = parentHeight - height - StyleDefaults.gapSize;
	}
	
	public final void setWidgetIndex(BaseWidget source, int eventType) {
		GameFrame f = layoutManager;
		repaintAll();
		f.onAction(this, source.getState());
	}

	static UiController getUi(OptionMenu x)
	{
		return x.ui;
	}
}
