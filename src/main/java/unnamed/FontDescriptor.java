/*
 * Holds a font's registry key, face, style and default size together with the FontCache it belongs
 * to. It has only a constructor and no behaviour of its own.
 */
package unnamed;

class FontDescriptor {
    final String registryKey;
    final int fontFace;
    final int fontStyle;
    final int defaultSize;
    private final FontCache fontRegistry;

     public FontDescriptor(FontCache fontRegistry, String registryKey, int fontFace, int fontStyle, int defaultFontSize) {
        this.fontRegistry = fontRegistry;
        this.registryKey = registryKey;
        this.fontFace = fontFace;
        this.fontStyle = fontStyle;
        this.defaultSize = defaultFontSize;
    }
}
