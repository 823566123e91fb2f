package unnamed;

import javax.microedition.lcdui.Command;

/**
 * This class represents a list of {@link Command commands} that is observable,
 * i.e. {@link ModelListener listeners} are informed when a command is added.
 */
public class CommandListModel extends ObservableModel {
	/**
	 * The commands are kept sorted in ascending order by their {@link Command#getPriority() priority}.
	 */
	private Command[] commands = new Command[0];
	
	/**
	 * The number of commands actually added to this model.
	 */
	public int size() {
		return commands.length;
	}
	
	/**
	 * Retrieves the command at the given index (position).
	 * 
	 * @param index the index of the command to retrieve
	 * @return the command at the given index 
	 */
	public Command get(int index) {
		// Throws ArrayIndexOutOfBoundsException outside 0..size()-1.
		return commands[index];
	}
	
	/**
	 * Adds the given command to this model. The Commands are stored
	 * in order of their priority, lowest to highest.
	 * 
	 * @param c the command to add
	 */
	public void add(Command c) {

		// first determine the correct insertion index such
		// that the prioritisation is respected:

		int priority = c.getPriority();
		int size = commands.length;
		
		// A new array is built on each add, and the old one is never changed.
		Command[] copy = new Command[size + 1];
		
		int insertionIndex = 0;
		for (; insertionIndex < size; insertionIndex++) {
			// The strict < places a command after those of equal priority, so they keep their
			// insertion order.
			if (priority < commands[insertionIndex].getPriority()) {
				break;
			}
		}

		System.arraycopy(commands, 0, copy, 0, insertionIndex);

		copy[insertionIndex] = c;
		
		System.arraycopy(commands, insertionIndex, copy, insertionIndex+1, size-insertionIndex);
		
		commands = copy;
		
		// Listeners are told only after the new array is in place.
		notifyListeners();
	}
}
