/*
 * Shows one of three fixed icon sets in a paged icon menu, chosen by an integer menu type; rowOf
 * builds new MenuItem arrays and hands them to setIcons, remembering the type so a repeat call
 * does nothing.
 */
package unnamed;

/**
 * Icon menu whose set of icons depends on the menu type.
 */
public class IconMenu extends PagedIconMenu {
    
    /**
     * Starts at -1, which no case matches, so the first call with a known type always builds
     * icons.
     */
    private int currentMenuType = -1;
    
    public IconMenu(AppCanvas canvas) {
        super(canvas);
    }

    /**
     * Switches to the icon set of the given menu type, unless it is already
     * shown.
     */
    public void rowOf(int menuType) {
        if (currentMenuType != menuType) {
            MenuItem icons[] = null;
            int i = 0;

            // Type 2 interleaves the items of types 0 and 1, pairing each four-argument item with
            // its five-argument counterpart.
            switch (menuType) {

            case 0:
                icons = new MenuItem[3];
                icons[i++] = new MenuItem(this, 102,  312, 1);
                icons[i++] = new MenuItem(this, 101,  309, 2);
                icons[i++] = new MenuItem(this, 17, 299, 4);
                break;

            case 1:
                icons = new MenuItem[3];
                icons[i++] = new MenuItem(this, 102,  312, 0, 20);
                icons[i++] = new MenuItem(this, 101,  309, 3, 20);
                icons[i++] = new MenuItem(this, 17, 299, 5, 20);
                break;

            case 2:
                icons = new MenuItem[6];
                icons[i++] = new MenuItem(this, 102,  312, 1);
                icons[i++] = new MenuItem(this, 102,  312, 0, 20);
                icons[i++] = new MenuItem(this, 101,  309, 2);
                icons[i++] = new MenuItem(this, 101,  309, 3, 20);
                icons[i++] = new MenuItem(this, 17, 299, 4);
                icons[i++] = new MenuItem(this, 17, 299, 5, 20);
                break;
            }

            // An unknown type leaves both the remembered type and the shown icons unchanged.
            if (icons != null) {
                currentMenuType = menuType;
                setIcons(icons);
            }
        }
    }

}
