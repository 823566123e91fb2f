package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {
	// Размеры сцены
	private int lastWidth;
	private int lastHeight;
	private int[] rowBuffer;
	private int[] scaledRowBuffer;
	private int[] blendBuffer;
	private Image scaledImage;
	private Graphics scaledGraphics;
	/**
	 * Zero means not yet computed; getScaleFactor fills it in on first use.
	 */
	private int scaleFactor;
	/**
	 * Volatile so a flag set on one thread is seen where sizeChanged runs.
	 */
	private volatile boolean resizeRequested;

	/**
	 * Включает передачу масштабированных размеров в onSizeChanged.
	 */
	protected void requestResize() {
		resizeRequested = true;
	}

	/**
	 * Возвращает масштаб.
	 * @return масштаб.
	 */
	private int getScaleFactor() {
		// Computed once; the shown code always settles on 1.
		if (scaleFactor != 0)
			return scaleFactor;

		scaleFactor = 1;

		return scaleFactor;
	}

	/**
	 * Отрисовка все графики.
	 */
	protected final void paint(Graphics graphics) {
		int scale = getScaleFactor();

		if (scale > 1) {
			int width = super.getWidth();
			int height = super.getHeight();
			// Производим масштабирование
			if ((width != lastWidth) || (height != lastHeight)) {
				lastWidth = super.getWidth();
				lastHeight = super.getHeight();

				// Create the image with reduced size
				scaledImage = Image.createImage(lastWidth / scale
					, lastHeight / scale);
				scaledGraphics = scaledImage.getGraphics();
				rowBuffer = new int[scaledImage.getWidth()];
				scaledRowBuffer = new int[lastWidth];
				blendBuffer = new int[lastWidth];
			}

			// Content is painted in logical coordinates onto the small image, then stretched to
			// the full canvas.
			paintContent(scaledGraphics);

			graphics.setClip(0, 0, width, height);
			drawScaledImage(scaledImage, graphics);
		} else {
			paintContent(graphics);
		}
	}

	/**
	 * Рисует всю графику. В пределах рабочего масштаба.
	 */
	protected abstract void paintContent(Graphics graphics);

	protected final void pointerDragged(int x, int y) {
		// The splash screen skips event resolution and scaling and passes raw coordinates to
		// Canvas.pointerPressed.
		if (this instanceof SplashCanvas) {
			super.pointerPressed(x, y);
			return;
		}
		ValueSource event = AppController.getInstance().getResourceProvider().resolveEvent(this);
		int scale = getScaleFactor();
		// A resolved event with a value above 1 consumes the drag, so onPointerDragged is not
		// called.
		if (consumesDrag(event, scale)) {
			return;
		}
		// Physical coordinates are divided into logical ones, rounding down, e.g. x=101 at scale 2
		// gives 50.
		onPointerDragged(x / scale, y / scale);
	}

	protected boolean consumesDrag(ValueSource event,
			int scalingFactor) {
		return (event != null) && (event.getIntValue() > 1);
	}

	/**
	 * Действие при перетаскивании.
	 */
	protected void onPointerDragged(int x, int y) {
		super.pointerDragged(x, y);
	}

	protected final void pointerPressed(int x, int y) {
		if (this instanceof SplashCanvas) {
			super.pointerPressed(x, y);
			return;
		}

		int scale = getScaleFactor();
		ValueSource event = AppController.getInstance().getResourceProvider().resolveEvent(this);
		if (consumesPress(event, scale)) {
			return;
		}
		onPointerPressed(x / scale, y / scale);
	}

	protected void onPointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}

	protected boolean consumesPress(ValueSource event
		, int scalingFactor) {
		return (event != null) && (event.getIntValue() > 1);
	}

	protected final void pointerReleased(int x, int y) {
		if (this instanceof SplashCanvas) {
			super.pointerPressed(x, y);
		}
		else {
			ValueSource event = AppController.getInstance().getResourceProvider().resolveEvent(this);
			int scale = getScaleFactor();
			if (consumesRelease(event, scale)) {
				return;
			}
			onPointerReleased(x / scale, y / scale);
		}
	}

	protected boolean consumesRelease(ValueSource event
		, int scalingFactor) {
		return (event != null) && (event.getIntValue() > 1);
	}

	protected void onPointerReleased(int x, int y) {
		super.pointerReleased(x, y);
	}

	protected final void sizeChanged(int w, int h) {
		// Scaled sizes reach onSizeChanged only after requestResize; before that Canvas gets the
		// raw size.
		if (resizeRequested) {
			int scale = getScaleFactor();
			onSizeChanged(w / scale, h / scale);
		} else {
			super.sizeChanged(w, h);
		}
	}

	/**
	 * Изменение размера сцены
	 *
	 * @param w текущая ширина
	 * @param h текущая высота
	 */
	protected void onSizeChanged(int w, int h) {
		super.sizeChanged(w, h);
	}

	/**
	 * Действие при готовности сцены.
	 */
	@Override
	protected void showNotify() {
		// Sends the current size each time the canvas is shown, so subclasses see changes made
		// while it was hidden.
		sizeChanged(getWidth(), getHeight());
		super.showNotify();
	}

	public final int getHeight() {
		return super.getHeight();
	}

	public final int getWidth() {
		return super.getWidth();
	}

	public final int getLogicalHeight() {
		// Physical height divided by scale, rounded down.
		return super.getHeight() / getScaleFactor();
	}

	public final int getLogicalWidth() {
		return super.getWidth() / getScaleFactor();
	}

	/**
	 * Рисование изображения с учетом масштаба.
	 */
	private void drawScaledImage(Image image, Graphics g) {
		try
		{
			// Переделываем содержимое изображение построчно
			int oldImageWidth  = image.getWidth();
			int oldImageHeight = image.getHeight();
			int scale = getScaleFactor();
			int newImageWidth  = scale * image.getWidth();

			// Allocates buffers when paint has not yet done so.
			if (rowBuffer == null || scaledRowBuffer == null || blendBuffer == null) {
				rowBuffer       = new int[oldImageWidth];
				scaledRowBuffer = new int[newImageWidth];
				blendBuffer     = new int[newImageWidth];
			}

			for (int i = 0; i < oldImageHeight; ++i) {
				// One source row is read at a time, so only a row-sized buffer is needed.
				image.getRGB(rowBuffer, 0, oldImageWidth, 0, i, oldImageWidth, 1);
				scaleRow(rowBuffer, scaledRowBuffer, scale);
				g.drawRGB(
					scaledRowBuffer, 0, newImageWidth, 0, scale * i, newImageWidth, 1
					, true);

				// Сглаживание между соседними строками
				if (i > 0) {
					// Averages the stretched row with the previous one kept in blendBuffer and
					// draws the result one pixel above this row.
					blendRows(scaledRowBuffer, blendBuffer);

					g.drawRGB(blendBuffer, 0, newImageWidth, 0, scale * i - 1, newImageWidth, 1
						, true);
				}

				// Предыдущая линия
				System.arraycopy(scaledRowBuffer, 0, blendBuffer, 0, scaledRowBuffer.length);
			}

			// Рисуем последнюю нерисованную линию
			g.drawRGB(
				scaledRowBuffer, 0, newImageWidth, 0, scale * (oldImageHeight - 1) + 1
				, newImageWidth, 1, true);
		} catch (Throwable e) {
			// Any failure from reading or drawing pixels is rethrown keeping only its message.
			throw new RuntimeException(
				e.getMessage());
		}
	}

	/**
	 * Масштабирование строки.
	 *
	 * @param oldBuffer Буфер, содержащий исходную строку из пикселей
	 * @param scaledBuffer Буфер для масштабированной строки пикселей
	 * @param scale Множитель для масштабирования
	 */
	private void scaleRow(int[] oldBuffer, int[] scaledBuffer, int scale) {
		// Index of the last source pixel; it has no right neighbour, so it is copied into both of
		// its output slots.
		int marker = oldBuffer.length - 1;
		// Разтягиваем строку
		for (int i = 0; i < marker; ++i) {
			int offset = scale * i;
			scaledBuffer[offset]     = oldBuffer[i];
			// Source pixel i goes to scale*i, and its average with pixel i+1 goes to scale*i+1.
			scaledBuffer[offset + 1] = blendPixels(oldBuffer[i], oldBuffer[i + 1]);
		}

		scaledBuffer[scale * marker]     = oldBuffer[marker];
		scaledBuffer[scale * marker + 1] = oldBuffer[marker];
	}

	private void blendRows(int[] oldBuffer, int[] scaledBuffer) {
		for (int i = 0; i < oldBuffer.length; ++i) {
			scaledBuffer[i] = blendPixels(oldBuffer[i], scaledBuffer[i]);
		}
	}

	/**
	 * Слияние половин двух пикселей.
	 */
	private int blendPixels(int x, int y) {
		int alphaX = (x & 0xFF000000) >> 24;
		int redX   = (x & 0xFF0000) >> 16;
		int greenX = (x & 0xFF00) >> 8;
		int blueX  = x & 0xFF;
		int alphaY = (y & 0xFF000000) >> 24;
		int redY   = (y & 0xFF0000) >> 16;
		int greenY = (y & 0xFF00) >> 8;
		int blueY  = y & 0xFF;

		// Each channel is the truncated average, e.g. red 0x20 and 0x41 give 0x30.
		int alpha = (alphaX + alphaY) / 2;
		int red   = (redX + redY) / 2;
		int green = (greenX + greenY) / 2;
		int blue  = (blueX + blueY) / 2;

		int result = alpha << 24;
		result |= (red << 16);
		result |= (green << 8);
		result |= blue;

		return result;
	}
	/**
	 * Indicates whether this Canvas has pointer event capability.
	 * A Canvas may have the capability to generate events caused by
	 * a mouse, pointing device, stylus, or touch, etc.
	 * @return true if the device supports pointer events, false otherwise
	 */
	public final boolean hasPointerEvents() {
		return super.hasPointerEvents();
	}
	/**
	 * Controls whether the Canvas display is in full-screen mode or not.
	 *
	 * @param mode
	 *            indicates half or full screen (true == full)
	 */
	public void setFullScreenMode(boolean mode) {
		super.setFullScreenMode(mode);
	}
}
