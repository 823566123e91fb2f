package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The map's colour scheme (Map settings (472): 0 = first choice (473), 1 = second (471)), kept in a
 * file, and the colours the map painters take from it: road fills by the colour index of a
 * ShapeStyle, background, the route, flagged segments, one-way indicators and label glow.
 * In scheme 0 road borders are darker shades of the fill; in scheme 1 they are black/white and the
 * route has a red border (RoutePainter reads getStyleMode() so).
 */
public class PaintingSkin extends PersistentObject {

    /** Road fill colours by colour index, per scheme. */
    private static final int[][] ROAD_COLORS = {
        {
            0xffffff, 0xf2efe9, 0xaad3df, 0xc8facc, 0xe0dfdf, 0xd9d0c9, 0xbbbbbb, 0xffffff,
            0xfefefe, 0xffffff, 0xf7fabf, 0xfcd6a4, 0xe892a2, 0xfdfd9b, 0xf9b29c, 0x999999
        },
        {
            0xffffff, 0xeeeeee, 0x99ccff, 0xb3e6b3, 0xdddddd, 0xcccccc, 0xaaaaaa, 0xffffff,
            0xffffff, 0xffffff, 0xffff80, 0xffcc00, 0xff6600, 0xffff00, 0xff9900, 0x808080
        }
    };

    private byte colorScheme;

    public PaintingSkin(AbstractFileStore fileSystem) {
        super("nx.map.skin", fileSystem);
    }

    protected short getVersion() {
        return 0;
    }

    public synchronized void reset() {
        colorScheme = 0;
    }

    public synchronized void writeData(DataOutputStream dos) throws IOException {
        dos.writeByte(colorScheme);
    }

    public synchronized void readData(DataInputStream dis) throws IOException {
        byte scheme = dis.readByte();
        colorScheme = (scheme >= 0 && scheme < ROAD_COLORS.length) ? scheme : 0;
    }

    public synchronized int getColorScheme() {
        return colorScheme;
    }

    /** Sets and saves the colour scheme. */
    public void setColorScheme(byte scheme) throws IOException {
        synchronized (this) {
            colorScheme = scheme;
        }
        save();
    }

    public int getStyleMode() {
        return getColorScheme();
    }

    /** The fill colour of the given colour index (0..15) in the current scheme. */
    public int getColor(int index) {
        int[] colors = ROAD_COLORS[getColorScheme()];
        return colors[index & 0xf];
    }

    public int getBackgroundColor(boolean nightVision) {
        return nightVision ? 0x202020 : ROAD_COLORS[getColorScheme()][1];
    }

    public int getTripColor() {
        return getColorScheme() == 0 ? 0x3b7ddd : 0x0000ff;
    }

    public int getFlaggedFillColor() {
        return 0xffa500;
    }

    public int getFlaggedBorderColor() {
        return 0x8b4500;
    }

    /** Colour of the one-way arrows drawn along roads. */
    public int getIndicatorColor(boolean nightVision) {
        return nightVision ? 0xffffff : 0x000000;
    }

    /** Colour of the halo around map labels. */
    public int getGlowColor(boolean nightVision) {
        return nightVision ? 0x000000 : 0xffffff;
    }
}
