/*
 * Declares the command hooks a screen offers: wrapping, accepting, dispatching, consumed checks
 * and access to its displayable.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public interface CommandHandler {
  
  Command wrapCommand(Command command);
  
  boolean acceptsCommand(Command command);
  
  boolean dispatchCommand(Command command);
  
  boolean isConsumed(Command command);
  
  Displayable getDisplayable();
  
}
