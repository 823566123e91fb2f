package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Implemented by a class that is titled & provides a Displayable.
 * Functional class that defines the function to get a Displayable instance
 * of a class and to be informed about changes to its title.
 **/
public interface DisplayableProvider extends TitleListener {
  /**
   * Gets the associated Displayable object instance.
   **/
  public Displayable getDisplayable();
}
