package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * CommandBindingScreen forwards commands to the message responses they are bound to.
 * 
 */
class CommandBindingScreen extends PopupScreen {
	// Remembers bindings between Commands and Messages
	private final Hashtable bindings;

	// Used to respond to errors
	private final UiController display;
	private final AppController context;
	private final PopupFactory resultBuilder;

	// Create instance
	CommandBindingScreen(PopupFactory resultBuilder, Displayable currentDisplay, byte viewType, Hashtable messageTable, UiController display, AppController context) {
		super(currentDisplay, viewType);

		// Remember initial state
		this.resultBuilder = resultBuilder;
		// Maps each Command to its MessageResponse. Every command reaching commandAction must have
		// an entry here.
		this.bindings = messageTable;
		this.display = display;
		this.context = context;
	}

	// Implement CommandListener interface
	public void commandAction(Command cmd, Displayable originScreen) {
		// Process the command in the default way
		super.commandAction(cmd, originScreen);

		// Now execute our behavior
		MessageResponse binding = (MessageResponse) bindings.get(cmd);

		// Show the notice of the response
		String notice = binding.getResponse().getMessage();
		// A dialog is shown only when the response carries a message, and it is tagged with the
		// message's primary code.
		if (notice != null) {
			display
					.getScreenHost()
					.showDialog(
							display.getDialogFactory()
									.createTitledDialog("", notice)
									.getDisplayable(),
							binding.getMessage().getPrimaryCode());
		}

		// Process the target based on supplied value
		switch (binding.getMessage().getAlternateCode()) {
			// Alternate code 0 queues the built response on the server link. Code 1 sets an error
			// marker only for trip type 0. Any other code does nothing more after the default
			// processing.
			case 0 :
				// Form the result message
				context.getServerLink().addIdleWorker(resultBuilder
						.createResponse(binding.getMessage().getId(), binding
								.getResponse().getId()));
				break;
			case 1 :
				// Check if we need to retry the query
				if (binding.getResponse().getTripType() == 0) {
					setMarker(new ServiceError(Integer.MIN_VALUE, null));
				}
				break;
		}
	}
}
