package unnamed;

/**
 * Animates a kinetic map scroll with constant deceleration.
 */
class KineticScroller implements Runnable {
	// In pixels.
	private int stopDistance;

	private long endTime;
	private long startTime;
	private double[] moveVector;
	private UiController ticker;
	private int[] startPoint;
	private double speed;

	private double currentX;
	private double currentY;
	private boolean running;

	private final MapView owner;

	/**
	 * Creates a scroller for the given map view.
	 */
	KineticScroller(MapView owner) {
		this.owner = owner;
		ticker = AppController.getInstance().getUi();
		currentX = 0d;
		currentY = 0d;
		running = true;
	}

	/**
	 * Start the kinetic scroller.
	 */
	public void start(long tmax, long startTime, double[] moveVector, int[] startPoint,
					  double velocity, AppCanvas canvas) {
		endTime = tmax;
		this.startTime = startTime;
		this.moveVector = moveVector;
		this.startPoint = startPoint;
		// Speed is capped at 5.0 so one hard fling cannot scroll arbitrarily far.
		this.speed = velocity > 5.0 ? 5.0 : velocity;
		this.currentX = startPoint[0];
		this.currentY = startPoint[1];
		this.running = true;
		// The stop distance is the view diagonal as measured by MapView.distance, so one fling
		// never carries farther than about one screen diagonal from the start point.
		this.stopDistance = computeStopDistance(canvas);
	}

	/**
	 * Returns the distance, in pixels, from the start point after which scrolling stops.
	 */
	private int computeStopDistance(AppCanvas canvas) {
		return (int) MapView.distance(owner, 0, 0, canvas.getViewWidth(), canvas.getViewHeight());
	}

	/**
	 * Stops the scrolling action before it could be completed.
	 */
	public void stop() {
		running = false;
	}

	public void run() {
		long time = System.currentTimeMillis();

		// After stop(), a pass that is already posted ends here without moving the map or calling
		// finish().
		if (!running) {
			return;
		}

		if (time < endTime) {
			// Update map position.
			double x = positionAt(time, moveVector[0], startPoint[0]);
			double y = positionAt(time, moveVector[1], startPoint[1]);
			// currentX and currentY advance only when a whole pixel is applied, so fractional
			// motion builds up across passes instead of being lost.
			int dx = (int) (x - currentX);
			int dy = (int) (y - currentY);

			// Sub-pixel changes are kept and applied on a later pass.
			if (dx != 0 || dy != 0) {
				moveBy(dx, dy);
				currentX = x;
				currentY = y;
			}

			int moveLength = (int) MapView.distance(owner, (int) x, (int) y, startPoint[0], startPoint[1]);

			if (moveLength < stopDistance) {
				// The scroller reposts itself each pass until it passes the stop distance or
				// endTime.
				ticker.postRunnable(this);
			} else {
				finish();
			}
		} else {
			// Animation has finished, move to the final position.
			double x = deceleratedPosition(startPoint[0], moveVector[0]);
			double y = deceleratedPosition(startPoint[1], moveVector[1]);
			int dx = (int) (x - currentX);
			int dy = (int) (y - currentY);

			if (dx != 0 || dy != 0) {
				moveBy(dx, dy);
			}

			finish();
		}
	}

	public void moveBy(int dx, int dy) {
		MapView.getRenderer(owner).panBy(dx, dy);
		MapView.getOverlay(owner).nudge(dx, dy);

		MapView.getOverlay(owner).dragFree(dx, dy, MapView.getState(owner));
		MapView.getRenderer(owner).setRouteParams(MapView.getState(owner));
	}

	public void finish() {
		MapView.onScrollFinished(owner);
	}

	private double deceleratedPosition(int startPoint, double moveVector) {
		// This is the peak of positionAt: moveVector * speed^2 / 0.0104. For example, speed 2 and
		// moveVector 1 give about 385 px, reached at t = 2 / 0.0052, about 385 ms.
		return startPoint - 0.5 * moveVector * (speed * speed) / -0.0052;
	}

	private double positionAt(long time, double moveVector, int startPoint) {
		// t is in milliseconds, because both times come from System.currentTimeMillis().
		long t = time - startTime;

		return startPoint + speed * moveVector * t + -0.0026 * moveVector * t * t;
	}
}
