/*
 * Decodes cells from a flat short array holding five shorts per cell into a ManeuverInfo, with bit
 * fields unpacked by fillCell and prepareCell.
 */
package unnamed;

public final class PackedFeatures extends BoundsIndex {

	private final short[] packedFeatures;
	private final byte[] coordinates;
	private final float precision;

	public PackedFeatures(short[] packedFeatures, byte[] coordinates,
						  float precision) {
		// Integer division, so any trailing shorts short of a full five are not counted as a cell.
		super(packedFeatures.length / 5);

		this.packedFeatures = packedFeatures;
		this.coordinates = coordinates;
		this.precision = precision;
	}

	public void setFlag(int index, boolean flag) {
		int offset = index * 5;
		if (flag) {
			// Bit 0x400 is the same bit fillCell reads into present.
			packedFeatures[offset] |= 0x400;
		} else {
			packedFeatures[offset] &= ~0x400;
		}
	}

	protected void fillCell(int index, BoundedShape sb) {
		ManeuverInfo out = (ManeuverInfo) sb;
		int offset = index * 5;
		short flags0 = packedFeatures[offset];
		short flags1 = packedFeatures[offset + 1];
		short flags4 = packedFeatures[offset + 4];
		switch (flags0 & 3) {
			case 0:
				out.type = 0;
				break;
			case 1:
				out.type = 1;
				break;
			case 2:
				out.type = -2;
				break;
			case 3:
				out.type = -1;
				break;
			default:
				throw new RuntimeException("bind:D");
		}
		// Bits 2 to 4 decode to 0, 1, 2 or -1; the values 3 to 6 throw.
		switch (flags0 >> 2 & 7) {
			case 0:
				out.startX = 0;
				break;
			case 1:
				out.startX = 1;
				break;
			case 2:
				out.startX = 2;
				break;
			case 7:
				out.startX = -1;
				break;
			default:
				throw new RuntimeException("bind:L");
		}
		out.flags = (short) (flags0 >> 5 & 3);
		out.enabled = (flags0 & 256) != 0;
		out.present = (flags0 & 1024) != 0;
		out.startY = (short) (flags0 >> 11 & 31);
		// -1 stays -1; any other value is read unsigned, so (short) 0xFFFE gives 65534.
		out.width = flags1 == -1 ? -1 : flags1 & '\uffff';
		out.height = flags4;
	}

	protected void prepareCell(int index, BoundedShape sb) {
		ManeuverInfo out = (ManeuverInfo) sb;
		int offset = index * 5;
		// Short 2 holds a 12-bit count in bits 4 to 15, and its low four bits sit above the
		// unsigned short 3 to form a 20-bit heading; 0x1234 gives a count of 291.
		out.count = packedFeatures[offset + 2] >> 4 & 4095;
		out.heading = (packedFeatures[offset + 2] & 15) << 16
				| packedFeatures[offset + 3] & '\uffff';
		out.data = coordinates;
		out.ratio = precision;
	}

}
