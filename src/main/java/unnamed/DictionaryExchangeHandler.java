package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DictionaryExchangeHandler
{
	private final DeviceTypeRegistry cellDictionary;

	public DictionaryExchangeHandler(final DeviceTypeRegistry cellDictionary) {
		this.cellDictionary = cellDictionary;
	}

	/**
	 * Send a request to the server with a copy of the current dictionary.
	 *
	 * @return true if the server answered with a dictionary response.
	 */
	public boolean sendDictionaryRequest(final ServerSession session) throws IOException,
																			 LoadException {
		// open request
		DataOutputStream dataOutputStream = session.startRequest();

		// write dictionary
		writeDictionary(dataOutputStream);

		// send
		byte status = session.sendPacket((byte)0xB0);

		// Only status 0xB1 opens and reads the response and returns true. Any other status returns
		// false without touching the response.
		switch (status) {
		case (byte)0xB1: {
			// open response
			DataInputStream dataInputStream = session.openResponse();

			// read dictionary
			readDictionary(dataInputStream);

			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * Write the dictionary for the current upload.
	 */
	private void writeDictionary(final DataOutputStream dataOutputStream) throws IOException {
		// The whole registry is saved into the request body before the packet goes out.
		cellDictionary.save(dataOutputStream);
	}

	/**
	 * Handles the dictionary response; its content is not read.
	 */
	private void readDictionary(final DataInputStream dataInputStream) {}
}
