/*
 * Draws numbered icons from a table whose slots each hold either an Integer image number for the
 * ImageCache or a byte[] program of drawing commands. The constructor fills the table through put.
 * draw paints entry 4 first and the requested entry over it, each through get and drawEntry.
 * drawCommands runs the command programs and scales each offset and size by scaleNum/scaleDen,
 * with the denominator doubled when halved is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IconRenderer {
	/**
	 * Numerator and denominator that drawCommands applies to every coordinate and size operand.
	 */
	private final int scaleNum;
	private final int scaleDen;

	private Object[] entries;
	private final ImageCache cache;

	IconRenderer(int num, int den, ImageCache cache) {
		scaleNum = num;
		scaleDen = den;

		// Starts with 49 slots; put(49) and then put(50) grow it to 50 and then 51.
		this.entries = new Object[49];

		this.cache = cache;
		// Integer entries are image numbers handed to cache.getImage or cache.draw.
		put(  0, new Integer(139));
		put(  1, new Integer(141));
		put(  2, new Integer(136));
		put(  3, new Integer(138));
		put(  4, new Integer(137));
		put(  5, new Integer(142));

		put( 30, new byte[] {});
		put( 31, new byte[] {});
		put( 32, new byte[] {});
		put( 33, new byte[] {});
		put( 34, new byte[] {});
		put( 35, new byte[] {});
		put( 36, new byte[] {});
		put( 37, new byte[] {});
		put( 38, new byte[] {});
		put( 39, new byte[] {});
		put( 40, new byte[] {});
		put( 41, new byte[] {});
		put( 42, new byte[] {});
		put( 43, new byte[] {});
		put( 44, new byte[] {});
		put( 45, new byte[] {});
		put( 46, new byte[] {});
		put( 47, new byte[] {});
		put( 48, new byte[] {});
		put( 49, new byte[] {});
		put( 50, new byte[] {});
	}

	private void put(int iconID, Object value) {
		// Masking keeps the low eight bits, so a negative ID wraps: -1 is stored at offset 255,
		// matching how get reads signed command bytes.
		int offset = iconID & 255;
		if (this.entries.length <= offset) {
			Object temp[] = new Object[offset + 1];
			System.arraycopy(this.entries, 0, temp, 0, this.entries.length);
			this.entries = temp;
		}

		// Each offset may be filled once; a second put for it throws with the ID as the message.
		if (this.entries[offset] != null)
			throw new IllegalArgumentException(iconID + "");

		this.entries[offset] = value;
	}

	private Object get(int iconID) {
		// An unset slot returns null, which drawEntry skips because neither instanceof test
		// matches.
		return this.entries[iconID & 255];
	}

	private void drawEntry(Graphics g, int iconID, int x, int y,
		boolean halved) {
		Object iconObj = get(iconID);

		if (iconObj instanceof byte[]) {
			drawCommands(g, (byte[]) iconObj, x, y, halved);
		}
		else if (iconObj instanceof Integer) {
			if (halved) {
				g.drawImage(
					ImageFactory.scaleHalf(
						cache.getImage(
							((Integer) iconObj).intValue()),
								true, true), x, y, Graphics.TOP | Graphics.LEFT);
			}
			else {
				g.drawImage(
					cache.getImage(
						((Integer) iconObj).intValue()),
							x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	void draw(Graphics g, int iconID, int x, int y, boolean halved) {
		drawEntry(g,       4, x, y, halved);
		drawEntry(g, iconID, x, y, halved);
	}

	private void drawCommands(Graphics g, byte byteCode[], int x, int y,
		boolean halved) {
		// With scaleNum 3 and scaleDen 2, an operand of 10 becomes 10*3/2 = 15, or 10*3/4 = 7 when
		// halved, since integer division truncates.
		int divisor = halved ? scaleDen * 2 : scaleDen;

		int pos = 0;
		while (pos < byteCode.length) {
			byte opcode = byteCode[pos++];

			switch (opcode) {
				case 0x00: {
					int iconID = byteCode[pos++];
					int offX = (byteCode[pos++] * scaleNum) / divisor;
					int offY = (byteCode[pos++] * scaleNum) / divisor;

					// Recursive Draw
					byte icon[] = (byte[]) get(iconID);
					// The nested program draws relative to this command's scaled offset and keeps
					// whatever colour was last set on g.
					drawCommands(g, icon, x + offX, y + offY, halved);

					break;
				}

				case 0x01: {
					// Bitmap Draw
					int iconID = byteCode[pos++];
					int offX = (byteCode[pos++] * scaleNum) / divisor;
					int offY = (byteCode[pos++] * scaleNum) / divisor;
					int index = byteCode[pos++];

					if (halved) {
						cache.drawScaled(
							g, (Integer) get(iconID), index,
								x + offX, y + offY,
									Graphics.TOP | Graphics.LEFT);
					}
					else {
						cache.draw(
							g, ((Integer) get( iconID)).intValue(),
								index, x + offX, y + offY, Graphics.TOP | Graphics.LEFT);
					}

					break;
				}

				case 0x02: {
					// Color
					int r = byteCode[pos++] & 255;
					int b = byteCode[pos++] & 255;
					int w = byteCode[pos++] & 255;

					g.setColor(r, b, w);

					break;
				}

				case 0x03: {
					// Rect
					int offX = (byteCode[pos++] * scaleNum) / divisor;
					int offY = (byteCode[pos++] * scaleNum) / divisor;
					int scaleX = (byteCode[pos++] * scaleNum) / divisor;
					int scaleY = (byteCode[pos++] * scaleNum) / divisor;

					// The third and fourth operands are width and height, scaled like the offsets.
					g.fillRect(x + offX, y + offY, scaleX, scaleY);

					break;
				}

				// Unknown opcodes consume only their own byte, so the bytes after them are read as
				// the next opcode.
				default:
					break;
			}
		}
	}
}
