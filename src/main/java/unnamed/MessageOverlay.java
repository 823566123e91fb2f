/*
 * Shows a wrapped text popup on the map and hides it again from a timer callback. showMessage sets
 * the persistent mode (20 s, yellow, drawn higher). showTransientMessage shows text for 4 s in
 * white, lower down, and is ignored while a persistent message is up. Text, mode and timing are
 * guarded by this object's monitor. paint wraps the text lazily and caches the lines until a new
 * message or a size change clears them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
* Popup message on Map
*/
public class MessageOverlay extends CanvasWidget implements TimedTask
{
	/**
	 * Marks a persistent message, apart from the widget's own visibility.
	 */
	private boolean visible;

	private Font font = Fonts.normal;

	/**
	 * Cached wrapped lines; null makes the next paint wrap again.
	 */
	private String[] lines;

	private long shownAt;
	private String message;

	private NinePatchImage layout;

	public MessageOverlay(AppCanvas ui)
	{
		super(ui);
		super.setVisible(false);
	}

	public long getTime()
	{
		return 1000;
	}

	public void update()
	{
		boolean hide;

		synchronized (this)
		{
			// A transient message shown at 1000 ms is hidden by the first update at or after 5000
			// ms.
			final int displayTime = this.visible ? 20000 : 4000;
			hide = this.shownAt + displayTime <= System.currentTimeMillis();

			if (hide)
			{
				this.lines = null;
				this.message = null;
				this.visible = false;
				super.setVisible(false);
			}
		}

		// Deregistering and repainting happen after the monitor is released.
		if (hide)
		{
			AppController.getInstance().getTimerQueue().removeListener(this);
			super.repaintCanvas();
		}
	}

	/**
	* Registers with the timer queue.
	*/
	protected void onActivate()
	{
		super.onActivate();

		final ListenerTimer timer = AppController.getInstance().getTimerQueue();
		// The hasListener check avoids registering twice.
		if (!timer.hasListener(this))
			timer.addListener(this);
	}

	/**
	* Removes from the timer queue.
	*/
	protected void onDeactivate()
	{
		AppController.getInstance().getTimerQueue().removeListener(this);

		super.onDeactivate();
	}

	synchronized void paint(Graphics graphics)
	{
		if (this.message == null)
			return;

		if (this.layout == null)
			this.layout = new NinePatchImage(123, super.getUi());

		// A canvas 10 px or smaller in either direction draws nothing.
		int width = super.getCanvasWidth()-10;
		int height = super.getCanvasHeight()-10;
		if ((width <= 0) || (height <= 0))
			return;

		// Turns the outer space into the content space inside the nine-patch frame.
		width = this.layout.contentWidthFor(width);
		height = this.layout.contentHeightFor(height);

		if (this.lines == null)
		{
			this.font = Fonts.normal;
			this.lines = ImageFactory.wrapText(this.message, width, this.font);
			// Rewrapped once with the small font if the normal one is too tall; a message can
			// still overflow after that.
			if (this.lines.length * this.font.getHeight() > height)
			{
				this.font = Fonts.small;
				this.lines = ImageFactory.wrapText(this.message, width, this.font);
			}
		}

		if (this.lines == null)
			return;

		width = 0;
		height = this.lines.length * this.font.getHeight();
		for (int i = 0; i < this.lines.length; ++i)
		{
			width = Math.max(this.font.stringWidth(this.lines[i]), width);
		}
		// The box fits the widest line, less one '|' width.
		width -= this.font.charWidth('|');

		final int w1 = this.layout.getOuterWidth(width);
		final int h1 = this.layout.getOuterHeight(height);

		int x = super.getCanvasWidth()/2;
		// Example: canvas 300, box 60 gives top 80 for persistent and 40 for transient.
		int y = (super.getCanvasHeight() - h1)/(this.visible ? 3 : 6);

		this.layout.drawAnchored(graphics, x, y, w1, h1, Graphics.TOP | Graphics.HCENTER);

		y += this.layout.getPaddingTop();

		graphics.setFont(this.font);
		graphics.setColor(this.visible ? 0x00ffff00 : 0x00ffffff);

		for (int i = 0; i < this.lines.length; ++i)
		{
			graphics.drawString(this.lines[i], x, y, Graphics.TOP | Graphics.HCENTER);
			y += this.font.getHeight();
		}
	}

	public void showMessage(String message)
	{
		synchronized (this)
		{
			this.visible = true;
			this.message = message;
			this.lines = null;

			this.shownAt = System.currentTimeMillis();

			if (!super.isVisible())
			{
				final ListenerTimer timer = AppController.getInstance().getTimerQueue();
				if (!timer.hasListener(this))
					timer.addListener(this);
				super.setVisible(true);
			}
		}

		super.repaintCanvas();
	}

	public void showTransientMessage(String message)
	{
		synchronized (this)
		{
			// A transient message never replaces a persistent one.
			if (this.visible)
				return;

			this.message = message;
			this.lines = null;

			this.shownAt = System.currentTimeMillis();

			if (!super.isVisible())
			{
				final ListenerTimer timer = AppController.getInstance().getTimerQueue();
				if (!timer.hasListener(this))
					timer.addListener(this);
				super.setVisible(true);
			}
		}

		super.repaintCanvas();
	}

	void onSizeChanged(int width, int height)
	{
		// Forces the next paint to wrap again for the new size.
		this.lines = null;
	}

	public String getMessageText()
	{
		return this.message;
	}
}
