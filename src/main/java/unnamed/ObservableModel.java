/*
 * Keeps a list of ValueListener objects and calls onChange on each in registration order whenever
 * a subclass calls notifyListeners. Adding null throws, and adding the same listener twice is
 * ignored.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ObservableModel {

	private final Vector listeners = new Vector();

	public void addListener(ValueListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeListener(ValueListener listener) {
		listeners.removeElement(listener);
	}

	protected void notifyListeners() {
		for (Enumeration en = listeners.elements();en.hasMoreElements();) {
			ValueListener listener = (ValueListener) en.nextElement();
			listener.onChange(this);
		}
	}
}
