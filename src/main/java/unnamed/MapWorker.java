/*
 * Renders the map on a background worker from a queue of messages. Each public setter wraps its
 * arguments in a TypedArgs with a numeric type code and appends it to a shared Vector; performTask
 * later drains the queue, applies each message to the MapScenePainter, paints into an off-screen
 * image and hands that image to the frame listener. Two images are swapped after each published
 * frame, so the next frame is drawn into the other one. Pan offsets collected between frames
 * travel with the published frame and are then reset.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MapWorker extends Worker {
	/**
	 * Shared between caller threads and the worker; every read and write synchronizes on this
	 * Vector.
	 */
	private final Vector pendingMessages;
	private final MapScenePainter renderer;
	/**
	 * Target of the next paint; after a publish it takes the old backImage, which is null at
	 * first, so processMessages allocates a second image on the next pass.
	 */
	private Image frameImage;
	private Image backImage;
	protected int screenWidth;
	protected int screenHeight;
	private MapViewport mapParams;
	/**
	 * volatile so that a listener set from another thread is seen by the worker in publishFrame.
	 */
	private volatile ImageDrawer frameListener;
	private boolean paintEnabled = true;
	/**
	 * Pan deltas summed from type-8 messages since the last published frame.
	 */
	private int offsetX;
	private int offsetY;

	public MapWorker(ThreadPool pool, RouteService mapSource,
			UiController ui) {
		super("Painter", pool);
		pendingMessages = new Vector();
		renderer = new MapScenePainter(ui, mapSource);
		setDelay(200);
	}

	public void setMapParams(MapViewport params) {
		// Type codes must match the switch in processMessages: 1 criteria, 2 viewport, 3 size, 5
		// repaint, 6 destination, 7 theme, 8 pan, 9 view update.
		postMessage(new TypedArgs(2, new Object[] { params }));
	}

	public void setScreenSize(int screenWidth, int screenHeight) {
		postMessage(new TypedArgs(3, new Object[] {
				new Integer(screenWidth), new Integer(screenHeight) }));
	}

	public void setDestination(GeoPoint destination) {
		postMessage(new TypedArgs(6, new Object[] { destination != null ? new GeoPoint(
				destination)
				: null }));
	}

	public void requestRepaint() {
		// Type 5 has no case in the switch; it only makes the queue non-empty, so a frame is
		// painted when there is no pending pan offset.
		postMessage(new TypedArgs(5, null));
	}

	public void setNightMode(boolean enabled, int fgColor, int bgColor) {
		postMessage(new TypedArgs(7, new Object[] { new Boolean(enabled),
				new Integer(fgColor), new Integer(bgColor) }));
	}

	public void panView(int dx, int dy) {
		postMessage(new TypedArgs(8, new Object[] {
				new Integer(dx), new Integer(dy) }));
	}

	public void requestViewUpdate() {
		postMessage(new TypedArgs(9, null));
	}

	protected boolean exceptionHandler(Throwable t) {
		return true;
	}

	/**
	 * Returns false only on InterruptedException; any other throwable thrown while painting is
	 * swallowed, and that frame is not published.
	 */
	public boolean performTask() {
		if (paintEnabled && processMessages()) {
			try {
				Graphics g = frameImage.getGraphics();
				renderer.paint(g);
				// A message box is overlaid only when nothing was painted, no maps are loaded and
				// the viewport centre lies outside the roaming policy's area.
				if (!renderer.hasPaintedContent() && !renderer.isMapsLoaded()) {
					if(!AppController.getInstance().getRoamingPolicy().containsPoint(mapParams.center)){
						drawMessageBox(g, Messages.get(739));
					}
				}
				publishFrame();
			} catch (InterruptedException e) {
				return false;
			} catch (Throwable t) {
			}
		}
		return true;
	}

	/**
	 * Drains the whole queue in arrival order. Later viewport or size messages override earlier
	 * ones, while pan deltas add up. For example, panView(10,0) followed by panView(5,-3) leaves
	 * offsets of 15 and -3, and the method then returns true only if a size change or view update
	 * was also queued. It returns false for an empty queue, a missing image, or a worker that is
	 * not ready.
	 */
	private boolean processMessages() {
		boolean displayChanged = false;
		boolean viewChanged = false;

		synchronized (pendingMessages) {
			if (pendingMessages.isEmpty()) {
				return false;
			}

			Enumeration e = pendingMessages.elements();

			while (e.hasMoreElements()) {
				TypedArgs msg = (TypedArgs) e.nextElement();

				switch (msg.type) {
				case 1:
					renderer.setCriteria((RouteInfo) msg.params[0]);
					break;
				case 2:
					this.mapParams = (MapViewport) msg.params[0];
					updateRenderer();
					break;
				case 3:
					screenWidth = ((Integer) msg.params[0]).intValue();
					screenHeight = ((Integer) msg.params[1]).intValue();
					// Both images are dropped so that an image of the new size is allocated below.
					backImage = null;
					frameImage = null;
					displayChanged = true;
					updateRenderer();
					break;
				case 6:
					renderer
							.setDestination((GeoPoint) msg.params[0]);
					break;
				case 7:
					boolean nightVision = ((Boolean) msg.params[0]).booleanValue();
					int fgColor = ((Integer) msg.params[1]).intValue();
					int bgColor = ((Integer) msg.params[2]).intValue();
					renderer.applyTheme(nightVision, fgColor, bgColor);
					break;
				case 8:
					offsetX += ((Integer) msg.params[0]).intValue();
					offsetY += ((Integer) msg.params[1]).intValue();
					break;
				case 9:	
					viewChanged = true;
					break;
				}
			}

			// Cleared while the lock is still held, so a message posted during the loop waits for
			// the lock and is not lost.
			pendingMessages.removeAllElements();
		}

		// Allocated outside the lock. This also runs after publishFrame swaps the null backImage
		// in.
		if (frameImage == null && screenWidth > 0 && screenHeight > 0) {
			displayChanged = true;
			frameImage = Image.createImage(screenWidth, screenHeight);
		}

		if (frameImage == null || !isReady()) {
			return false;
		} else if (offsetX != 0 || offsetY != 0) {
			return displayChanged || viewChanged;
		} else {
			return true;
		}
	}

	public boolean isReady() {
		return screenHeight > 0 && screenWidth > 0 && mapParams != null;
	}

	/**
	 * Without a listener nothing happens: the offsets are kept and the images are not swapped.
	 */
	private void publishFrame() {
		ImageDrawer l = frameListener;
		if (l != null) {
			l.updateView(frameImage, renderer.getViewport(), renderer.getPois(), offsetX, offsetY);
			offsetX = offsetY = 0;
			Image tmp = frameImage;
			frameImage = backImage;
			backImage = tmp;
		}
	}

	/**
	 * runOnce is called while holding the queue lock, after the message is already in the queue.
	 */
	private final void postMessage(TypedArgs msg) {
		synchronized (pendingMessages) {
			pendingMessages.addElement(msg);
			runOnce();
		}
	}

	/**
	 * resize and updateZoom run only once size and viewport are both known and the scale is
	 * non-zero, so whichever of the two messages arrives last triggers them.
	 */
	private void updateRenderer() {
		if (isReady() && mapParams.scale != 0) {
			renderer.resize(screenWidth, screenHeight);
			renderer.updateZoom(mapParams);
		}
	}

	public void setFrameListener(ImageDrawer listener) {
		frameListener = listener;
	}

	/**
	 * Wraps the text to the screen width minus margins and sizes the box to the widest line. For
	 * example, on a 240x320 screen with two lines of height 16 and a widest line of 100, the box
	 * is 110x42 at (65,139) and the text starts at y=142.
	 */
	private void drawMessageBox(Graphics graphics, String message) {

		Font font = Font.getDefaultFont();

		final int BOX_MARGIN = 5;
		final int maxBoxWidth = screenWidth - 2 * BOX_MARGIN;
		String[] chunks = ImageFactory.wrapText(message, maxBoxWidth, font);
		final int actualBoxHeight = font.getHeight() * chunks.length;
		int actualBoxWidth = 0;
		for (int i = 0; i < chunks.length; ++i) {
			int w = font.stringWidth(chunks[i]);
			if (w > actualBoxWidth) {
				actualBoxWidth = w;
			}
		}
		actualBoxWidth += 2 * BOX_MARGIN;
		final int h = actualBoxHeight + 2 * BOX_MARGIN;
		graphics.setColor(0xffc800);
		final int rsx = (screenWidth - actualBoxWidth) / 2;
		final int rsy = (screenHeight - h) / 2;
		graphics.fillRect(rsx, rsy, actualBoxWidth, h);
		graphics.setColor(0x909090);
		graphics.drawRect(rsx, rsy, actualBoxWidth, h);
		// Text is drawn in black over the filled and outlined box.
		graphics.setColor(0);
		int x = screenWidth / 2;
		int y = screenHeight / 2 - (h - BOX_MARGIN) / 2;
		for(int i = 0; i < chunks.length; ++i) {
			graphics.drawString(chunks[i], x, y, Graphics.HCENTER
					| Graphics.TOP);
			y += font.getHeight();
		}
	}

	/**
	 * These setters call the renderer directly on the caller's thread, then queue a repaint.
	 */
	public void setPoiFilter(LayerPoi poi) {
		renderer.selectPoi(poi);
		requestRepaint();
	}

	public void setCategory(int category) {
		renderer.setPoiCategory(category);
		requestRepaint();
	}

	public void setSubcategory(int subcategory) {
		renderer.setPoiSubcategory(subcategory);
		requestRepaint();
	}

	public boolean hasRoute() {
		return renderer.isPoiSelected();
	}

	public void clearRoute() {
		renderer.stop();
	}

	public void setPaintEnabled(boolean paintEnabled) {
		this.paintEnabled = paintEnabled;
	}

	public void setForceOnroadWarnings(boolean forceOnroadWarnings) {
		renderer.toggleOverlays(forceOnroadWarnings);
		requestRepaint();
	}

	public void setSearchCriteria(RouteInfo searchCriteria) {
		// Queued as type 1; a new RouteInfo is built from a non-null argument.
		postMessage(new TypedArgs(1, new Object[] { searchCriteria != null ? new RouteInfo(
				searchCriteria) : null }));
	}
}
