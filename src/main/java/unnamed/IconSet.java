package unnamed;

/**
 * One of the four sprite sets of a {@link SpriteSheet} (day, night, 3D, 3D night): the sprites and the
 * highlight and selection overlays, read from the icon properties under prefix + key + suffix.
 */
final class IconSet {
  Icon[] icons;

  Icon highlight;

  Icon selection;

  IconSet(IconCache owner, Object unused) {
    clear();
  }

  void clear() {
    icons = new Icon[0];
    highlight = null;
    selection = null;
  }

  void load(PropertyBag source, String prefix, String suffix) {
    final ResourceLoader[] objects = source.getObjectArray(prefix + "icons" + suffix);
    if (objects != null) {
      icons = new Icon[objects.length];
      System.arraycopy(objects, 0, icons, 0, objects.length);
    } else {
      icons = new Icon[0];
    }
    highlight = (Icon) source.getObject(prefix + "highlight" + suffix);
    selection = (Icon) source.getObject(prefix + "selection" + suffix);
  }
}
