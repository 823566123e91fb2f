package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class WidgetScreen extends WidgetContainer {

	protected int scrollOffset = 0;
	protected int minScroll = 0;
	private int lastY = 0;
	private int viewHeight = 0;

	protected BaseWidget focused = null;
	private int scrollStep;

	private String title;

	protected int titleColor = StyleDefaults.lightBack;

	private Command positiveCommand;
	protected String rightLabel;
	private Command negativeCommand;
	protected String leftLabel;

	protected final UiController ui;

	public WidgetScreen(UiController ui, String title) {
		this.ui = ui;
		this.title = title;
	}

	protected String getTitle() {
		return title;
	}

	protected final boolean acceptsWidget(BaseWidget widget) {
		return (widget == focused);
	}

	public void setWidgetFocus(BaseWidget widget, boolean verticalTraverse) {
		if (widget != focused) {
			if (focused != null) {
				focused.repaintArea();
			}

			if (widget != null
					&& widget.handleKeyEvent(((GameCanvas) layoutManager)
							.hasPointerEvents(), verticalTraverse)) {
				focused = widget;
				focused.release();
			} else {
				focused = null;
				layoutManager.keyboard
						.setKeyboardType(KeyboardController.MODE_NONE);
			}
		} else if (widget != null && widget.isCustomText()) {
			layoutManager.keyboard.setKeyboardType(widget.action);
		}

		if (focused != null && !clampScroll()) {
			focused.repaintArea();
		}
	}

	private final boolean clampScroll() {
		if (focused != null) {
			if (focused.innerY < -scrollOffset) {
				scrollOffset = -focused.innerY + getTitleHeight();

				repaintArea();

				return true;
			}

			if (focused.innerY + focused.height > viewHeight - scrollOffset) {
				scrollOffset = viewHeight - focused.height - focused.innerY;

				repaintArea();

				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	public final void focusNext(boolean verticalTraverse) {
		final BaseWidget widget = findNext(verticalTraverse);
		if (widget != null) {
			setWidgetFocus(widget, verticalTraverse);
		}
	}

	public final void focusPrevious(boolean verticalTraverse) {
		final BaseWidget widget = findPrevious(verticalTraverse);
		if (widget != null) {
			setWidgetFocus(widget, verticalTraverse);
		}
	}

	public final BaseWidget findPrevious(boolean verticalTraverse) {
		BaseWidget widget = focused;
		final int startIndex = (widget == null) ? -1 : widget.getState();
		do {
			int index =
					(widget == null) ? widgets.length - 1
							: widget.getState() - 1;

			if (index < 0 && startIndex >= 0) {
				index = widgets.length - 1;
			}

			if (startIndex == index) {
				return null;
			}

			widget = widgets[index];
		} while ((widget == focused) || !widget.handleKeyEvent(((GameCanvas) layoutManager).hasPointerEvents(), verticalTraverse));

		return widget;
	}

	private final boolean scrollForward(boolean verticalTraverse) {
		final BaseWidget widget = findPrevious(verticalTraverse);
		final int pos =
				(widget == null) ? scrollOffset : widget.innerY + scrollOffset;

		if (pos >= getTitleHeight()) {
			return false;
		}

		scrollOffset += Math.min(scrollStep, -scrollOffset);

		if (widget != null && !widget.isFocusable()
						&& widget.innerY + scrollOffset > getTitleHeight()) {
			setWidgetFocus(widget, verticalTraverse);
		}

		repaintArea();

		return true;
	}

	protected final void setBounds(int x, int y, int regionWidth,
				int regionHeight) {
		if (layoutManager != null) {
			((Canvas) layoutManager).repaint(x + originX, y + originY + scrollOffset,
					regionWidth,
					regionHeight);
		}
	}

	protected final void repaintArea() {
		if (layoutManager != null) {
			((Canvas) layoutManager).repaint(originX, originY, width, height);
		}
	}

	protected void onLayout() {

	}

	protected final void repaintAll() {
		if (layoutManager != null) {
			layoutManager.invalidateView();
		}

		onLayout();
	}

	protected void onEnter() {
	}

	protected void onExit() {
	}

	protected abstract void layoutContent(int contentWidth, int contentHeight);

	protected final void layout(int parentWidth, int parentHeight) {
		layoutContent(parentWidth, parentHeight);

		height += getTitleHeight();
		originX = Math.max(StyleDefaults.gapSize, (parentWidth - width) >> 1);
		originY =
				(parentHeight > height) ? parentHeight - height
						- StyleDefaults.gapSize : StyleDefaults.gapSize;
		originY = Math.max(originY, StyleDefaults.gapSize
				+ KeyProcessor.rowHeight);
		viewHeight =
				Math.min(layoutManager.height - (StyleDefaults.gapSize << 1)
						- KeyProcessor.rowHeight, height);
		minScroll = Math.min(0, viewHeight - height);
		scrollOffset = Math.max(scrollOffset, minScroll);
		scrollStep = viewHeight / 10;
	}

	protected final int getTitleHeight() {
		return (title != null) ? StyleDefaults.largeInsets.lineHeight
				+ StyleDefaults.cellPadding : 0;
	}

	protected final void paintContent(Graphics graphics) {
		final int clipY = graphics.getClipY();
		final int clipHeight = graphics.getClipHeight();
		final int clipX = graphics.getClipX();
		final int clipWidth = graphics.getClipWidth();

		graphics.setColor(titleColor);
		graphics.fillRect(originX, originY, width, viewHeight);

		final int titleHeight = getTitleHeight();

		if (titleHeight > 0) {
			graphics.setColor(StyleDefaults.blackFill);
			graphics.fillRect(originX, originY, width, titleHeight);
			graphics.setColor(StyleDefaults.whiteFill);

            final String titleText =
                    truncateText(StyleDefaults.largeInsets, getTitle(), width, "..");

			StyleDefaults.largeInsets.drawString(graphics, titleText, originX
					+ (width >> 1), originY + (titleHeight >> 1),
					Graphics.VCENTER | Graphics.HCENTER);
		}

		graphics.clipRect(originX, originY + getTitleHeight(), width,
				viewHeight - titleHeight);
		graphics.translate(originX, originY + scrollOffset);
		paintWidgets(graphics, graphics.getClipX(), graphics.getClipY(),
					graphics.getClipWidth(), graphics.getClipHeight());
		graphics.translate(-originX, -(originY + scrollOffset));
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

    private String truncateText(MeasuredFont font, String text, int width, String suffix) {
        if (text.length() > 0) {
            if (font.stringWidth(text) > width) {
                width = width - font.stringWidth(suffix);

                final char[] chars = text.toCharArray();
                int lo = 0;
                int hi = chars.length;

                for (;;) {
                    if (lo >= hi) {
                        break;
                    }

                    final int mid = (lo + hi) / 2;

                    if (font.charsWidth(chars, 0, mid) < width) {
                        lo = mid + 1;
                    } else {
                        hi = mid - 1;
                    }
                }

                return new StringBuffer().append(text.substring(0, Math.max(0, hi))).append(suffix)
                        .toString();
            } else {
                return text;
            }
        } else {
            return text;
        }
    }

	protected void onHide() {
	}

	protected void setLeftLabel(String label) {
		leftLabel = label;

		if (layoutManager != null && label != null) {
			if (negativeCommand != null) {
				((Displayable) layoutManager).removeCommand(negativeCommand);
			}
			negativeCommand = new Command(label, Command.CANCEL, 1);
			((Displayable) layoutManager).addCommand(negativeCommand);
		}
	}

	public final void updateLabels() {
		setLeftLabel(leftLabel);
		setRightLabel(rightLabel);
	}

	public final void clearCommands() {
		if (negativeCommand != null) {
			((Displayable) layoutManager).removeCommand(negativeCommand);
			negativeCommand = null;
		}
		if (positiveCommand != null) {
			((Displayable) layoutManager).removeCommand(positiveCommand);
			positiveCommand = null;
		}
	}

	protected void setRightLabel(String label) {
		rightLabel = label;

		if (layoutManager != null && label != null) {
			if (positiveCommand != null) {
				((Displayable) layoutManager).removeCommand(positiveCommand);
			}
			positiveCommand = new Command(label, Command.OK, 0);
			((Displayable) layoutManager).addCommand(positiveCommand);
		}
	}

	protected void onStart() {
	}

	protected void onChar(char ch) {
	}

	protected void onRepeatKey(boolean repeated) {
	}

	protected void onKeyUp(boolean repeated) {
	}

	protected void onKeyDown(boolean repeated) {
	}

	protected void onKeyFire(boolean repeated) {
	}

	protected void onSoftRight(boolean repeated) {
		focusNext(false);
	}

	protected void onSoftLeft(boolean repeated) {
		focusPrevious(false);
	}

	private final boolean scrollUpEdge(boolean verticalTraverse) {
		final BaseWidget widget = findNext(verticalTraverse);
		final int pos =
				(widget == null) ? -minScroll + viewHeight
						: widget.innerY + widget.height + scrollOffset;

		if (pos >= viewHeight + getTitleHeight()) {
			scrollOffset -= Math.min(scrollStep, scrollOffset - minScroll);

			if (widget != null
						&& !widget.isFocusable()
						&& widget.innerY + widget.height + scrollOffset < viewHeight
								+ getTitleHeight()) {
				setWidgetFocus(widget, verticalTraverse);
			}

			repaintArea();

			return true;
		}

		return false;
	}

	public final BaseWidget findNext(boolean verticalTraverse) {
		final int length = widgets.length;
		final int startIndex =
				(focused != null) ? focused.getState() + 1 : length;

		for (int i = 0; i < length; i++) {
			final BaseWidget widget = widgets[(startIndex + i) % length];

			if (widget.handleKeyEvent(((GameCanvas) layoutManager).hasPointerEvents(), verticalTraverse)) {
				return widget;
			}
		}

		return null;
	}

	protected void onUp(boolean repeated) {
		if (scrollUpEdge(true)) {
			return;
		}

		if (focused == null || !focused.onKeyFire(repeated)) {
			focusNext(true);
		}
	}

	protected void onDown(boolean repeated) {
		if (scrollForward(true)) {
			return;
		}

		if (focused == null || !focused.onKeyClear(repeated)) {
			focusPrevious(true);
		}
	}

	protected void onLeft(boolean repeated) {
		if (focused != null) {
			focused.onKeyRight(repeated);
		}
	}

	protected void onRight() {
		if (focused != null) {
			focused.isEmpty();
		}
	}

	protected void onPress() {
	}

	protected void onRefresh() {
		repaintAll();
	}

	protected boolean isCancelable() {
		return true;
	}

	protected boolean isConfirmable() {
		return true;
	}

	protected void onPause() {

	}

	protected void onResume() {

	}

	protected void onDestroy() {

	}

	protected void onAfterShow() {

	}

	protected boolean handlePress(int x, int y) {
		lastY = y;

		return super.handlePress(x, y - scrollOffset);
	}

	protected void handlePressHold(int x, int y) {
		super.handlePressHold(x, y - scrollOffset);

		scrollOffset =
				Math.max(Math.min(0, scrollOffset + y - lastY), minScroll);

		repaintArea();

		lastY = y;
	}

	protected void handleRelease(int x, int y) {
		super.handleRelease(x, y - scrollOffset);
	}

	protected void handleDrag(int x, int y) {
		super.handleDrag(x, y - scrollOffset);
	}

	public boolean handleCommand(Command command, Displayable displayable) {
		if (command == positiveCommand) {
			return isConfirmable();
		} else if (command == negativeCommand) {
			return isCancelable();
		}

		return false;
	}

	protected void onKeyType(int keybType) {
		layoutManager.keyboard.setKeyboardType(keybType);
	}
}
