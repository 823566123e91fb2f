/*
 * Describes a screen: its Displayable, a kind code and whether it is active.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public interface ScreenRequest {
	boolean isActive();

	Displayable getDisplayable();

	byte getKind();
}
