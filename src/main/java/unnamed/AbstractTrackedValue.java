package unnamed;

/** Base class for values that need to be tracked regularly with a {@link TimerQueue}. A tracked value has
 * its {@link #prepare} method called and then the {@link #onValueChanged} method is called so that an
 * action can be taken on a GUI component. */
public abstract class AbstractTrackedValue extends BaseScreen implements TimedTask {
   private volatile int committedValue;

   /** Sets a new value and immediately updates the information. */
   public final void onKey(final int pressedKey) {
      state = pressedKey;
      onValueChanged(committedValue = state);
   }
   
   /**
    * The queue is unregistered before onStop runs, so it does not keep calling update on a stopped
    * value.
    */
   public final void destroy() {
      // Stop calling the update function of the tracked value
      AppController.getInstance().getTimerQueue().removeListener(this);
      onStop();
   }

   /**
    * Commits the current state and renders once before registering, so the first periodic update
    * already has a value.
    */
   public final void create() {
      committedValue = state;
      update();

      // Request to call the update function of the tracked value periodically
      AppController.getInstance().getTimerQueue().addListener(this);
   }

   public final void render() {
      onStop();
   }

   /** Updates the tracked value and requests an update on its user interface representation. */
   public final void update() {
      prepare();
      onValueChanged(committedValue);
   }
   
   /** Render the value. */
   protected abstract void onValueChanged(int value);
   /** Prepare the tracked value. */
   protected abstract void prepare();
   /** The time when the value is updated in system time. */
   public abstract long getTime();
   /** Called when the value is no longer tracked */
   protected abstract void onStop();
}
