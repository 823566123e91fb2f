package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Shared fonts and layout margins of the screens, and the map's zoom scale steps.
 */
public final class Fonts {

    /**
     * The zoom steps of the map, in km across the view; ScaleRingBuilder gives one road style per step
     * (index 6, 7, 8 are its 5, 10 and 20 km styles), TiltedView tilts between steps 0 and 6.
     */
    public static final float[] distanceScales = {
            0.05f, 0.1f, 0.2f, 0.5f, 1f, 2f, 5f, 10f, 20f, 50f, 100f, 200f, 500f
    };

    public static final Font normal = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    public static final Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Font smallFont = small;

    public static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static final Font badgeFont = labelFont;

    public static final Font primary = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static final Font secondary = small;

    /** Space kept free at the left and top edge of the screen, in pixels. */
    public static final int leftMargin = 2;

    public static final int topMargin = 2;

    private Fonts() {
    }
}
