/*
 * Runs one synchronization exchange with the server. sync writes a fixed sequence of 17 records,
 * one per settings area, sends them as a single packet and, on a success reply, reads 17 response
 * records in a fixed order, each handed to its area's reader. The reply then decides two follow-up
 * steps, a POI category download and a background map download, and any popups it carries are
 * queued for display. Server addresses from two of the response records are merged and stored as a
 * comma-separated setting.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ServerSync {

	/**
	 * Send user profile and settings to the server and read back the updated
	 * settings.
	 * 
	 * @param exchanger
	 *            The protocol parser.
	 * @param progressCtl
	 *            Progress listener used for the background map download.
	 * @return Always true.
	 */
	public boolean sync(ServerSession exchanger,
			TitleListener progressCtl) throws IOException,
			LoadException, ProblemException {
		Vector socketServers = new Vector();
		AppController context = AppController.getInstance();
		AppSettings userSettings = context.getSession();

		DataOutputStream baseDos = exchanger.startRequest();
		// 17 must equal the number of records written below; each writeStream call sends what dos
		// has collected in baos as one record.
		PrefixedWriter cos = new PrefixedWriter(baseDos,
				17);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// The empty records here and after the trip-type and symbol records keep the later records
		// at the positions the response order expects.
		cos.writeBytes(new byte[0]);
		PoiSyncTask.writePoiHash(dos, userSettings);
		cos.writeStream(baos);
		SubCategoriesFetch.writeData(dos);
		cos.writeStream(baos);
		SettingsSyncPacket.writeSettings(dos);
		cos.writeStream(baos);
		ProfileSyncRequest.writeSyncRequest(dos);
		cos.writeStream(baos);
		UpdateInfoPacket.writeRequest(dos);
		cos.writeStream(baos);
		TripTypesSyncPacket.writeSettings(userSettings, dos);
		cos.writeStream(baos);
		cos.writeBytes(new byte[0]);
		BackgroundMapSmallTask.writeHeader(dos);
		cos.writeStream(baos);
		SettingsSyncTask.writeSettingsRequest(dos);
		cos.writeStream(baos);
		// Map settings and the symbol set are written in the same order in which their responses
		// are read further down.
		context.getMapModel().getSettings().writeTo(dos);
		cos.writeStream(baos);
		context.getSymbolSet().save(dos);
		cos.writeStream(baos);
		cos.writeBytes(new byte[0]);
                context.getSession().getRouteStore().writeProperties(dos);
                cos.writeStream(baos);
                context.getSession().getTripSink().writeData(dos);
                cos.writeStream(baos);

		SplashSettings.writeSettings(dos);
		cos.writeStream(baos);

		ShoppingUrlSettings.save(dos);
		cos.writeStream(baos);

		boolean arePoiUpToDate = false;
		boolean mapUpToDate = false;
		PopupScreen[] messagePopups = null;
		byte responsePacketId = exchanger
				.sendPacket((byte) -16);
		DataInputStream baseDis = exchanger.openResponse();
		// -15 marks a success reply; the records must be read in exactly this order because each
		// reader consumes the next chunk.
		if (responsePacketId == -15) {
			ChunkedInputReader cis = new ChunkedInputReader(baseDis);
			cis.getRecordCount();
			DataInputStream dis = new DataInputStream(cis.nextRecord());
			// The first record holds bare host:port entries, collected here and merged with the
			// full addresses read from the eighth record.
			readSocketServers(dis, socketServers);
			dis = new DataInputStream(cis.nextRecord());
			arePoiUpToDate = PoiSyncTask.readUpToDateFlag(dis);
			dis = new DataInputStream(cis.nextRecord());
        		SubCategoriesFetch.readData(dis);
        		dis = new DataInputStream(cis.nextRecord());
			SettingsSyncPacket.readSettings(dis);
			dis = new DataInputStream(cis.nextRecord());
			ProfileSyncRequest.readSyncResponse(dis);
			dis = new DataInputStream(cis.nextRecord());
			UpdateInfoPacket.readProperties(dis);
			dis = new DataInputStream(cis.nextRecord());
			TripTypesSyncPacket.readSettings(dis, userSettings);
			dis = new DataInputStream(cis.nextRecord());
			readServers(userSettings, dis, socketServers);
			dis = new DataInputStream(cis.nextRecord());
			mapUpToDate = BackgroundMapSmallTask.readUpToDate(dis);
			dis = new DataInputStream(cis.nextRecord());
			SettingsSyncTask.readSettingsResponse(dis);
			dis = new DataInputStream(cis.nextRecord());
			context.getMapModel().getSettings().readFrom(dis);
			dis = new DataInputStream(cis.nextRecord());
			context.getSymbolSet().load(dis);
			dis = new DataInputStream(cis.nextRecord());
                        messagePopups = new PopupFactory().readPopups(dis);
			dis = new DataInputStream(cis.nextRecord());
	                context.getSession().getRouteStore().readProperties(dis);
	                dis = new DataInputStream(cis.nextRecord());
	                context.getSession().getTripSink().readData(dis);
			dis = new DataInputStream(cis.nextRecord());
			SplashSettings.readSettings(dis);
			dis = new DataInputStream(cis.nextRecord());
			ShoppingUrlSettings.load(dis);
		} else {
			PacketErrors.readErrorPacket(baseDis, responsePacketId);
		}

		if (!arePoiUpToDate) {
			syncPoiSettings(exchanger, userSettings);
		}

		// After downloading, the map is loaded at once only if the user has not hidden it; the
		// visible setting defaults to true.
		if (!mapUpToDate) {
			BackgroundMapSmallTask.download(exchanger, progressCtl);
			if (userSettings.getUserPointsRegistry().getBoolean(
					"user.bgmap_visible", true)) {
				context.getMapController().loadBackgroundMap();
			}
		}

		// Popups are only queued here, after every network step has finished.
		if (messagePopups != null) {
			AlertDispatcher dialog = context.getUi().getScreenHost();
			for (int i = 0; i < messagePopups.length; i++) {
				dialog.enqueueAlert(messagePopups[i]);
			}
		}
		
		return true;
	}

	/** The user POI sync part of the sync sequence. */
	private static void syncPoiSettings(ServerSession exchanger,
			AppSettings userSettings) throws IOException,
			LoadException, ProblemException {
		PoiCategorySettings poiSettings = userSettings.getRouteStore();
		PoiSyncTask.receivePoiCategories(exchanger, poiSettings);
	}

	private void readSocketServers(DataInputStream dis, Vector socketServers)
			throws IOException {
		String[] oldServers = DataStreams
				.readStringArray(dis);
		for (int i = 0; i < oldServers.length; i++) {
			String hostAndPort = oldServers[i];
			if (hostAndPort.length() > 0) {
				socketServers.addElement("socket://" + hostAndPort);
			}
		}
	}

	/**
	 * An empty server array returns early and leaves the stored server list untouched. Entries
	 * that have a socket scheme are appended after the ones from the first record.
	 */
	private void readServers(AppSettings userSettings, DataInputStream dis,
			Vector socketServers) throws IOException {
		String[] receivedServers = DataStreams
				.readStringArray(dis);
		if (receivedServers.length == 0)
			return;

		Vector httpServers = new Vector();
		for (int i = 0; i < receivedServers.length; i++) {
			String address = receivedServers[i];
			if (hasScheme(address, "socket://")) {
				socketServers.addElement(address);
			} else if (hasScheme(address, "http://")) {
				httpServers.addElement(address);
			}
		}

		String list = null;
		Vector first = socketServers;
		Vector second = null;
	
		StringBuffer buffer = joinList(first, new StringBuffer());
		if (second == null) {
			list = buffer.toString();
		} else {
			if (second.size() > 0) buffer.append(',');
			list = joinList(second, buffer).toString();
		}
		
		// An empty result is not stored, so the previous list stays in place.
		if (list.length() > 0) {
			userSettings.getUserPointsRegistry().setString("serversList",
					list);
		}
	}

	/**
	 * @param url The url that will be checked
	 * @param scheme The scheme http,https,socket or smth. else
	 * @return true if starts with the scheme
	 */
	private boolean hasScheme( String url, String scheme ) {
		return url.startsWith( scheme ) && url.length() > scheme.length();
	}
	
	/**
	 * Appends the elements separated by commas with no trailing comma; an empty vector adds
	 * nothing.
	 */
	private StringBuffer joinList(Vector in, StringBuffer out) {
		for (Enumeration e = in.elements(); e.hasMoreElements();) {
			out.append(e.nextElement());
			if (e.hasMoreElements()) out.append(',');
		}
		return out;
	}
}
