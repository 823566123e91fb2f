/*
 * Receives encoded location messages, decodes them with MessageCodec after removing any URL
 * prefix, records them in an SmsMessageStore and shows an alert with commands for the attached
 * point. The same codec builds outgoing SMS tasks. collectPoints searches the stored messages.
 * Subclasses supply enabling, readiness and reset.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;

public abstract class MonapiHandler extends Worker {
	/**
	 * Holds the sender, content and point of each received message, which collectPoints reads back
	 * by index.
	 */
	protected SmsMessageStore messageStore;
	
	public MonapiHandler() {
		super("Monapi", AppController.getInstance().getTaskQueue());
		messageStore = new SmsMessageStore();
	}

	public abstract void init();
	
	public abstract boolean isEnabled();

	public abstract boolean isReady();	
	
	public abstract void reset();	

	protected SmsMessageStore getMessageStore() {
		return this.messageStore;
	}
	
	public void onMessage(final String senderNumber, final String messageBody) {
		try {
			final Object[] monapiMessage = decodeMessage(messageBody);
			handleIncoming(senderNumber, monapiMessage);
		} catch (IOException e) {
			//malformed messages are silently dropped
		} catch (MessageDecodeException e) {
			// A body that fails to decode is saved in the session settings together with its
			// sender, and an error alert is shown.
			final AppController context = AppController.getInstance();
			final SettingsStore profile = context.getSession().getUserPointsRegistry();
			profile.setString("monapi.msg.to.decode", messageBody);
			profile.setString("monapi.sender.to.decode", senderNumber);
			final UiController ui = context.getUi();
			final Alert alert = new Alert(Messages.get(166), Messages.get(339), null, AlertType.ERROR);
			ui.getScreenHost().showAlert(alert, (byte)127);
		}
	}
	
	public boolean tryHandleMessage(final String senderNumber, final String messageBody) {
		try {
			// Any exception from decoding or handling, including runtime ones, is turned into a
			// false result.
			final Object[] monapiMessage = decodeMessage(messageBody);
			handleIncoming(senderNumber, monapiMessage);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * monapiMessage[0] is the text and monapiMessage[1] is the MapPoint.
	 */
	public void handleIncoming(String senderNumber, final Object[] monapiMessage) {
		if(monapiMessage == null) {
			return;
		}
		final int protocolIndex = senderNumber.indexOf("://");
		if(protocolIndex > 0) {
			senderNumber = senderNumber.substring(protocolIndex + "://".length());
		}
		final int portIndex = senderNumber.indexOf(":");
		if(portIndex > 0) {
			senderNumber = senderNumber.substring(0, portIndex);
		}
		// The store keeps the bare number, because the contact-name lookup happens only
		// afterwards.
		messageStore.add(senderNumber, (String)monapiMessage[0], (MapPoint)monapiMessage[1]);
		final AppController context = AppController.getInstance();
		final UiController ui = context.getUi();
		final MapPoint point = (MapPoint)monapiMessage[1];
		final ContactBook rc = context.getResourceCache();
		if(rc.isLoaded()) {
			senderNumber = rc.lookupName(senderNumber);
		}
		final Alert messageAlert = new Alert(Messages.get(343), buildAlertText((String)monapiMessage[0], senderNumber), null, AlertType.INFO);
		final Command guide = new Command(Messages.get(894), Command.ITEM, 0);
		final Command map = new Command(Messages.get(762), Command.ITEM, 0);
		final Command messages = new Command(Messages.get(359), Command.ITEM, 0);
		messageAlert.setTimeout(Alert.FOREVER);
		messageAlert.addCommand(messages);
		messageAlert.addCommand(ui.cancelCommand);
		messageAlert.addCommand(guide);
		messageAlert.addCommand(map);
		ui.getScreenHost().show(new PointCommandListener(this, messageAlert, (byte)127, messages, guide, point, map));
	}
	
	private String buildAlertText(String msg, String senderName) {
		final StringBuffer incomingMessage = new StringBuffer();
		incomingMessage.append(Messages.get(340)).append(msg).append(' ');
		// An empty sender name, such as the one getAlertText passes, adds no sender part. In that
		// case an extra message is appended only when the trip store is not registered.
		if(!"".equals(senderName)) {
			incomingMessage.append(Messages.get(342)).append(senderName);
		} else if(!(AppController.getInstance().getSession().getTripStore().isRegistered())) {
			incomingMessage.append(". ").append(Messages.get(341));
		}
		return incomingMessage.toString();
	}
	
	protected Object[] decodeMessage(String messageBody) throws IOException, MessageDecodeException {
		final int mIndex = messageBody.indexOf("?m=");
		messageBody = mIndex > -1 ? messageBody.substring(mIndex + "?m=".length(), messageBody.length()) : messageBody;
		try {
			final Object[] msgAttributes = MessageCodec.decode(messageBody);
			final SoundQueue soundPlayer = AppController.getInstance().getScreenDisplay();
			if (soundPlayer != null) {
				// The sound plays only after a successful decode.
				soundPlayer.onSelected(new EntryBatch(new SoundSignature(
						(byte) 45)));
			}
			return msgAttributes;
		} catch (IOException e) {
			throw e;
		} 
	}
	
	private String buildMessageUrl(final String content, final MapPoint point) {
		final StringBuffer msg = new StringBuffer(Messages.get(363));
		msg.append("http://share.example/");
		msg.append("?m=");
		msg.append(MessageCodec.encode(content, point, false));
		return msg.toString();
	}	
			
	public SmsSendTask buildSms(final String phone, final String content, final MapPoint point) {
		final String message = buildMessageUrl(content, point);
		// Returns null when the full text exceeds 399 characters. Otherwise it sends to
		// "phone:6843".
		return (message.length() <= 399) ? new SmsSendTask(message, new StringBuffer().append(phone).append(':').append("6843").toString()) : null;
	}

	public boolean hasMessages() {
		return messageStore.size() > 0;
	}
		
	public String getAlertText(String messageBody) throws IOException, MessageDecodeException {
		final Object[] monapiMessage = decodeMessage(messageBody);
		return buildAlertText((String)monapiMessage[0], "");
	}
	
	public int collectPoints(final RabinKarpMatcher filter, final Vector results) {
		MapPoint point;
		int matchedAmount = 0;
		final int amount = messageStore.size();
		for(int i = 0; i < amount; ++i) {
			point = messageStore.getPoint(i);
			// A message is kept if its point, sender or text matches the filter. Results are
			// appended to the caller's vector, and only the number added is returned.
			if(point.matchesFilter(filter)  || filter.matchesString(messageStore.getSender(i)) || filter.matchesString(messageStore.getContent(i))) {
				results.addElement(point);
				++matchedAmount;
			}
		}
		return matchedAmount;
	}

}
