/*
 * Immutable entry that pairs an image key, a text, a label number and a visibility flag with a
 * TripDescriptionList. The four-argument constructor sets visible to true.
 */
package unnamed;

class ImageLabelEntry {

    final int imageKey;

    final String text;

    final int label;

    final boolean visible;

    private final TripDescriptionList screen;

    ImageLabelEntry(final TripDescriptionList screen, final int imageKey, final String text,
            final int label) {
        this(screen, imageKey, text, label, true);
    }

    ImageLabelEntry(final TripDescriptionList screen, final int imageKey, final String text,
            final int label, final boolean visible) {
        this.screen = screen;
        this.imageKey = imageKey;
        this.text = text;
        this.label = label;
        this.visible = visible;
    }

}
