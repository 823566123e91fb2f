/*
 * Publishes a map point with a comment the user types in. handlePoint returns false for a null
 * point, a cancelled prompt or a failed job. Otherwise it shows the server's reply, offers the
 * returned URL when there is one, and returns true.
 */
package unnamed;

public class PointActionHandler {
	private final AppController context;
	private final UiController ui;
	public PointActionHandler(final AppController context){
		this.context = context;
		this.ui = context.getUi();
	}
	
	public boolean handlePoint(final MapPoint point){
		if(point != null) {
			final PropertyList attributes = new PropertyList();
			final TextFieldItem text = new TextFieldItem(140, "", 255);
			attributes.add(text);
			if(!ui.confirmPropertiesById(591, attributes)) {
				return false;
			}
			
			final PublishPoiRequest job = PublishPoiRequest.create(point, text.getValue());

			if(!ui.runJobById(567, job)) {
				return false;
			}

			String responseMessage = job.getResponseMessage();
			final String faceAppUrl = job.getFaceAppUrl();
			
			if(responseMessage != null && faceAppUrl != null) {
				final TextBase messageDialog = ui.getDialogFactory().createDialogWithTitleId(262, responseMessage);
				messageDialog.show();
				if(messageDialog.getCommand() == ui.infoCommand) {
					context.openUrl(faceAppUrl);
				}
			} else {
				// With no reply text, a fixed message is shown instead.
				responseMessage = responseMessage != null ? responseMessage : Messages.get(364);
				ui.showInfo(responseMessage);
			}
			return true;
		}
		return false;
	}

}
