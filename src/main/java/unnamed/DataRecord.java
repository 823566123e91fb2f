/*
 * Holds one record: a code, a name, an optional byte payload and a list of StoredRecord entries.
 * It reads and writes these in one fixed binary order: name, code, payload, entry count, then each
 * entry in turn. readFrom and writeTo must stay in step field by field. Equality and hashing use
 * only the code.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataRecord {

	private int code;
	private String name;
	private byte[] data;
	private StoredRecord[] entries = new StoredRecord[0];
	
	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the entries
	 */
	public StoredRecord[] getEntries() {
		return entries;
	}

	public void readFrom(final DataInputStream is) throws IOException {
		this.name = DataStreams.readUtf(is);
		this.code = DataStreams.readInt(is);
		this.data = DataStreams.readByteArray(is);
		// An empty payload is kept as null. writeTo turns null back into a zero-length array, so
		// both forms are written as the same bytes.
		if(this.data.length == 0) {
			this.data = null;
		}
		final int count = DataStreams.readShort(is);
		// The short count sizes the array, and each new StoredRecord then reads its own fields
		// from the same stream, in order.
		this.entries = new StoredRecord[count];
		for(int i = 0; i < count; i++) {
			this.entries[i] = new StoredRecord();
			this.entries[i].read(is);
		}
	}
	
	public void writeTo(final DataOutputStream os) throws IOException {
		DataStreams.writeUtf(os, this.name);
		DataStreams.writeInt(os, this.code);
		DataStreams.writeByteArray(this.data != null ? this.data : new byte[0], os);
		DataStreams.writeShort(os, (short)this.entries.length);
		for(int i = 0, n = this.entries.length; i < n; i++) {
			this.entries[i].write(os);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataRecord other = (DataRecord) obj;
		if (code != other.code)
			return false;
		return true;
	}
	
}
