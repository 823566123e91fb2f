/*
 * Holds the immutable display data of one list row: main, distance and small texts, an attached
 * value, an icon and a marker icon, a font style and a highlight flag. The constructor is
 * package-private. Its skipIcon flag stores a null icon in place of the given one, while the
 * marker icon is kept either way.
 */
package unnamed;

public class ListEntry {

    private final String text;
    private final String distance;
    private final String smallText;
    private final Object value;
    private final Paintable icon;
    private final int fontStyle;
    private final Paintable markerIcon;

    private final boolean highlighted;

    ListEntry(String text, Object value, Paintable icon, String distance, String smallText, int fontStyle, boolean skipIcon, Paintable markerIcon, boolean highlighted) {
        this.text = text;
        this.value = value;
        this.icon = skipIcon ? null : icon;
        this.distance = distance;
        this.smallText = smallText;
        this.fontStyle = fontStyle;
        this.markerIcon = markerIcon;
        this.highlighted = highlighted;
    }

    public String getText() {
        return text;
    }

    public Paintable getIcon() {
        return icon;
    }

    public Object getValue() {
        return value;
    }

    public String getDistance() {
        return distance;
    }

    public String getSmallText() {
        return smallText;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public Paintable getMarkerIcon() {
        return markerIcon;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

}
