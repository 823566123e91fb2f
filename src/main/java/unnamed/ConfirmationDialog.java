/*
 * Shows a titled confirmation screen whose first widget is the message text, with the positive
 * label on the right and the negative label on the left. layoutContent sizes the message and any
 * buttons and grows the screen height to fit them. The two action codes from the constructor go to
 * the layout manager's onAction when the dialog is confirmed or cancelled.
 */
package unnamed;

public abstract class ConfirmationDialog extends WidgetScreen {

	final private int positiveAction;
	final private int negativeAction;
	private LabelledButton negativeButton = null;
	private LabelledButton positiveButton = null;

	public ConfirmationDialog(final UiController uiController,
			final String title, final String message,
			final String positiveCommandLabel, final String negativeCommandLabel,
			final int positiveAction, final int negativeAction) {
		super(uiController, title);
		// The message must be added first, because layoutContent always treats widgets[0] as the
		// message label.
		addWidget(new TextItem(uiController, message, StyleDefaults.rightInsets,
				1, 0));
		this.setRightLabel(positiveCommandLabel);
		this.setLeftLabel(negativeCommandLabel);
		this.positiveAction = positiveAction;
		this.negativeAction = negativeAction;
	}

	protected void layoutContent(final int containerWidth,
			final int containerHeight) {
		// The dialog is inset by one gap on each side, so a container of 240 with a gap of 4 gives
		// a width of 232.
		width = containerWidth - (StyleDefaults.gapSize << 1);
		final BaseWidget label = widgets[0];
		label.setWidth(width - label.getPaddingLeft()
				- label.getPaddingRight());
		label.setInnerX(label.getPaddingLeft());
		// The label is never shorter than two text lines, even for a one-word message.
		final int labelHeight = Math.max(label.getPrefHeight(),
				(StyleDefaults.rightInsets.lineHeight << 1));
		label.setHeight(labelHeight);
		label.setInnerY(label.getPaddingTop() + getTitleHeight());
		height = labelHeight + label.getPaddingTop() + label.getPaddingBottom()
				+ StyleDefaults.rightInsets.lineHeight + StyleDefaults.gapSize;
		if (negativeButton != null || positiveButton != null) {
			final int h = height;
			// With a width of 200 and three widgets, w is 66 and width3 is (200 - 132) / 3 = 22.
			// The negative button then starts at originX + 22 and the positive one at originX +
			// 112.
			final int w = width / widgets.length;
			final int width3 = (width - w * (widgets.length - 1))
					/ widgets.length;
			if (negativeButton != null) {
				negativeButton.setWidth(w);
				negativeButton.setInnerX(originX + width3);
				negativeButton.setHeight(negativeButton.getPrefHeight());
				negativeButton.setInnerY(h
						+ negativeButton.getPaddingTop());
			}
			if (positiveButton != null) {
				positiveButton.setWidth(w);
				positiveButton.setInnerX(originX + width - w - width3);
				positiveButton.setHeight(positiveButton.getPrefHeight());
				positiveButton.setInnerY(h
						+ positiveButton.getPaddingTop());
			}
			// This reads widgets[1], so at least two widgets must exist whenever a button field is
			// set.
			height += widgets[1].getHeight() + StyleDefaults.gapSize;
		}
	}

	protected void onExit() {
		this.onKeyType(KeyboardController.MODE_NONE);
	}
	
	protected boolean isCancelable() {
		// If there is no layout manager, the action is not sent, but the method still returns
		// true.
		final GameFrame gameFrame = layoutManager;
		if(gameFrame != null) {
			repaintAll();
			gameFrame.onAction(this, negativeAction);
		}
		return true;
	}
	
	protected boolean isConfirmable() {
		final GameFrame gameFrame = layoutManager;
		if(gameFrame != null) {
			repaintAll();
			gameFrame.onAction(this, positiveAction);
		}
		return true;
	}
			
	/**
	 * Presses from any other widget, including other LabelledButtons, do nothing.
	 */
	public void setWidgetIndex(final BaseWidget source, final int eventType) {
		if(source == positiveButton) {
			isCancelable();
		} else if (source == negativeButton) {
			isConfirmable();
		} else if(source instanceof LabelledButton) {
		}
	}

}
