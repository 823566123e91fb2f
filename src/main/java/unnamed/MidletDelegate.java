package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Lifecycle callbacks for a MIDlet; startApp also receives the init parameters and the splash
 * canvas.
 */
public interface MidletDelegate {

	public abstract void startApp(MIDlet midlet, Hashtable initParams,
			SplashCanvas ui);

	public abstract void onPause();

	public abstract void onDestroy();

	public abstract void onFocusChanged(boolean hasFocus);

}
