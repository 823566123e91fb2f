package unnamed;

public class ChoiceItem {

    private final String text;
    private final String distance;
    private final String smallText;
    private final Object value;
    private final Icon icon;
    private final int fontStyle;
    private final Icon markerIcon;

    private final boolean highlighted;

    ChoiceItem(String text, Object value, Icon icon, String distance, String smallText, int fontStyle, boolean skipIcon, Icon markerIcon, boolean highlighted) {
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

    public Icon getIcon() {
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

    public Icon getMarkerIcon() {
        return markerIcon;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

}
