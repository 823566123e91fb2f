/*
 * Wraps an LCDUI Displayable as a ScreenRequest with a byte priority that defaults to zero;
 * getKind reports that priority, and isActive always returns false.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public class DisplayableEntry implements ScreenRequest {
	private final Displayable displayable;
	private final byte priority;
	
	public DisplayableEntry(Displayable displayable) {
		this(displayable, (byte) 0);
	}
	
	public DisplayableEntry(Displayable displayable, byte priority) {
		this.displayable = displayable;
		this.priority = priority;
	}
	
	public byte getKind() {
		return priority;
	}
	
	public Displayable getDisplayable() {
		return displayable;
	}
	
	public boolean isActive() {
		return false;
	}
}
