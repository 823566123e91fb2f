/*
 * Exchanges settings with the server over the task's connection: it sends an empty property set as
 * the request, then reads either a settings reply or an error packet. From a settings reply only
 * the free-search example strings are used, stored in the session settings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsSyncTask extends NetworkTask {

	protected boolean doExecute() throws IOException, LoadException,
			ProblemException {
		DataOutputStream dos = connection.startRequest();
		writeSettingsRequest(dos);
		byte packetId = connection.sendPacket((byte) -86);

		DataInputStream dis = connection.openResponse();
		// Any reply id other than the settings one is read as an error packet.
		switch (packetId) {
		case -85:
			readSettingsResponse(dis);
			break;
		default:
			PacketErrors.readErrorPacket(dis, packetId);
		}
		// Returns true whenever no exception escaped, even after an error packet.
		return true;
	}

	public static void writeSettingsRequest(DataOutputStream dos)
			throws IOException {
		PropertyBag props = new PropertyBag();
		props.save(dos);
	}

	public static void readSettingsResponse(DataInputStream dis)
			throws IOException {
		try {
			PropertyBag props = PropertyBag.load((InputStream) dis);
			String[] freeSearchExamples = props.getStringArray("new.fse");
			AppSettings userSettings = AppController.getInstance()
					.getSession();
			userSettings.setFreeSearchExamples(freeSearchExamples);
		} catch (InstantiationException e) {
			// An instantiation problem while decoding surfaces as an IOException with the same
			// message.
			throw new IOException(e.getMessage());
		}
	}

}
