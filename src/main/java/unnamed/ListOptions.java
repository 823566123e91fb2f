/*
 * Builds list entries through a chain of overloads. Each overload fills its omitted arguments with
 * defaults and funnels into the nine-argument form, which alone constructs the entry. Defaults are
 * `null` for data, image, subtitle, small-size text and marker, 0 for font style, and `false` for
 * icon-only and selected. The `int` overloads first turn resource ids into text with
 * `Messages.get`, so callers can pass ids instead of strings.
 */
package unnamed;

public class ListOptions {

	public static ListEntry createOption(String title) {
		return createOption(title, null, null, null, null);
	}
	
	public static ListEntry createOption(String title, Object data) {
		return createOption(title, data, null, null, null);
	}
	
	public static ListEntry createOption(String title, Object data, Paintable image) {
		return createOption(title, data, image, null, null);
	}

	public static ListEntry createOption(String title, Paintable image) {
		return createOption(title, image, false);
	}
	
	public static ListEntry createOption(String title, Paintable image, boolean iconOnly) {
		return createOption(title, null, image, null, null, iconOnly);
	}
	
	public static ListEntry createOption(String title, Object data, Paintable image, String subtitle, String smallSize) {
		return createOption(title, data, image, subtitle, smallSize, false);
	}
	
	public static ListEntry createOption(String title, Object data, Paintable image, String subtitle, String smallSize, boolean iconOnly) {
		return createOption(title, data, image, subtitle, smallSize, 0, iconOnly, null);
	}
	
	/**
	 * This form takes `iconOnly` before `marker` and `fontStyle`, unlike the core form, and
	 * reorders them when delegating. Keep both orders aligned when adding parameters.
	 */
	public static ListEntry createOption(String title, Object data, Paintable image, String subtitle, String smallSize, boolean iconOnly, Paintable marker, int fontStyle, boolean selected) {
		return createOption(title, data, image, subtitle, smallSize, fontStyle, iconOnly, marker, selected);
	}
	
	public static ListEntry createOption(String title, Object data, Paintable image, String subtitle, String smallSize, int fontStyle) {
		return createOption(title, data, image, subtitle, smallSize, fontStyle, false, null);
	}

	public static ListEntry createOption(String title, Object data, Paintable image, String subtitle, String smallSize, int fontStyle, boolean iconOnly, Paintable marker) {
		return createOption(title, data, image, subtitle, smallSize, fontStyle, iconOnly, marker, false);
	}
	
	/**
	 * All overloads end here. This is the single place where a `ListEntry` is constructed, so any
	 * new field belongs in this call.
	 */
	public static ListEntry createOption(String title, Object data, Paintable image, String subtitle, String smallSize, int fontStyle, boolean iconOnly, Paintable marker, boolean selected) {
		return new ListEntry(title, data, image, subtitle, smallSize, fontStyle, iconOnly, marker, selected); 
	}
	
	public static ListEntry createOption(int resourceId) {
		return createOption(resourceId, null);
	}

	public static ListEntry createOption(int resourceId, Object data) {
		return createOption(Messages.get(resourceId), data);
	}

	public static ListEntry createOption(int resourceId, Object data, IconItem imageId) {
		return createOption(resourceId, data, imageId, false);
	}

	/**
	 * The icon item serves as the entry's image. Subtitle and small-size text stay `null`.
	 */
	public static ListEntry createOption(int resourceId, Object data, IconItem imageId, boolean iconOnly) {
		return createOption(Messages.get(resourceId), data, imageId, null, null, iconOnly);
	}

	/**
	 * `shortId` is resolved through `Messages.get` and passed as the small-size text, while
	 * `resourceId` supplies the title.
	 */
	public static ListEntry createOption(int resourceId, Object data, IconItem imageId, int shortId, boolean iconOnly) {
		return createOption(Messages.get(resourceId), data, imageId, null, Messages.get(shortId), iconOnly);
	}
}
