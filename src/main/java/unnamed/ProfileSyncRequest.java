/*
 * Runs a profile category sync by sending the gateway store's hash in packet 0xa6. On a 0xa7 reply
 * it may replace the stored categories; any other reply id goes to PacketErrors.readErrorPacket.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileSyncRequest extends NetworkTask {

	protected boolean doExecute() throws IOException, LoadException, ProblemException {
		DataOutputStream out = connection.startRequest();

		writeSyncRequest(out);

		// The request body must already be written to out; the returned id is then matched against
		// the 0xa7 response.
		byte packetId = connection.sendPacket((byte)0xa6);
		DataInputStream in = connection.openResponse();
		switch (packetId) {
			case (byte)0xa7:
				readSyncResponse(in);
				break;
			default:
				PacketErrors.readErrorPacket(in, packetId);
		}

		// True is returned even on the error path, unless readErrorPacket throws.
		return true;
	}

	protected static void writeSyncRequest(DataOutputStream out)
			throws IOException {
		AppSettings settings = AppController.getInstance().getSession();

		ProfileCategorySettings store = settings.getGatewayStore();

		PropertyBag p = new PropertyBag();
		p.put("hsh", store.getHash());
		p.save(out);
	}

	protected static void readSyncResponse(DataInputStream in)
	throws IOException, ProblemException {
		try {
			PropertyBag p = PropertyBag.load((InputStream) in);

			// When RES_SYNC_UPDATE is false, nothing is stored and the local hash stays as it was.
			boolean update = p.getBoolean("RES_SYNC_UPDATE");
			if (update) {
				AppSettings settings = AppController.getInstance().getSession();

				ProfileCategorySettings store = settings.getGatewayStore();

				int newHash = p.getInteger("hsh");
				ResourceLoader[] res = p.getObjectArray("RES_SYNC_BODY");
				CategoryProfile[] poisProfiler = new CategoryProfile[res.length];

				for (int i = 0; i < res.length; i++) {
					// Each RES_SYNC_BODY element is cast to PropertyBag and read by key into one
					// CategoryProfile, keeping the server's order.
					PropertyBag r = (PropertyBag)res[i];

					long poisProfile = r.getLong("ids");
					String name = r.getString("nam");
					String description = r.getString("prof.desc");
					long[] freqOfPoisForProfiles = r.getLongArray("prof.poi.ids");
					long[] landscapeIds = r.getLongArray("prof.land.ids");

					poisProfiler[i] = new CategoryProfile(poisProfile, name, description, freqOfPoisForProfiles, landscapeIds);
				}

				try {
					// The new hash and profiles are stored in one call; a WrappedIOException
					// becomes a ProblemException with message 0x1d2.
					store.setCategories(newHash, poisProfiler);
				}
				catch (WrappedIOException e) {
					throw new ProblemException(Messages.get(0x1d2));
				}
			}
		} catch (InstantiationException ie) {
			// A load failure from PropertyBag is reported as an IOException carrying its message.
			throw new IOException(ie.getMessage());
		}
	}
}
