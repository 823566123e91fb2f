package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Wraps a displayable with a fixed priority and an optional marker. Any command on it sets the
 * acted flag, and nothing here ever clears it.
 */
public class PopupScreen implements CommandListener {

	private final Displayable displayable;
	
	private ControlMarker marker;
	
	private boolean acted;
	
	private final byte priority;
	
	public PopupScreen(Displayable displayable, byte priority) {
		this.displayable = displayable;
		this.priority = priority;
	}

	public final Displayable getDisplayable() {
		return displayable;
	}
	
	public final ControlMarker getMarker() {
		return marker;
	}

	public void setMarker(ControlMarker marker) {
		this.marker = marker;
	}

	public final boolean hasActed() {
		return acted;
	}

	public void commandAction(Command command, Displayable d) {
		// Set for every command, whichever it is.
		acted = true;
	}
	
	public final byte getPriority() {
		return priority;
	}

}
