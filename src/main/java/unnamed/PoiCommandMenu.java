/*
 * Builds the command menu for a POI. The constructor copies the Poi description into a
 * PlaceDetails model and gathers the generic point commands. It then adds one command per usable
 * phone, web or labelled option and hands the model and commands to buildScreen.
 */
package unnamed;

import java.util.Vector;

/**
 * Command builder and command menu screen for a POI; used to show POI
 * command menus
 */
public class PoiCommandMenu extends AbstractPointCommands {
    private final DialogFactory screen;

    public PoiCommandMenu(DialogFactory screen, PoiPoint poi, Poi poiDescription, int mode) {
        super(screen, mode);
        this.screen = screen;
        PlaceDetails model = new PlaceDetails();
        model.setName(poiDescription.getName());
        model.setCategory(poiDescription.getCategoryId());
        model.setSubcategory(poiDescription.getSubcategoryId());
        model.setHours(poiDescription.getDescription());
        model.setAddress(poiDescription.getAddress());
        model.setImage(poiDescription.getIcon());
        model.setItems(poiDescription.getMarker()); 
        // An explicit PoiPoint wins; without one the point is derived from the description itself.
        MapPoint point = ((poi != null) ? poi : poiDescription.toPoint());
        Vector commandsVector = new Vector();
        // addPointCommands fills the vector and returns the next free priority. Each option
        // command then takes priority++, so option commands rank after point commands in option
        // order. For example, if it returns 3, the first usable option gets 3 and the next gets 4.
        int priority = addPointCommands(commandsVector, point);
        PropertyBag[] poiOptions = poiDescription.getOptions();
        if (poiOptions != null) {
            for (int i = 0; i < poiOptions.length; i++) {
                PropertyBag poiOption = poiOptions[i];
                // Null entries are skipped without consuming a priority, and option types other
                // than 0, 1 and 2 add nothing.
                if (poiOption == null) continue;
                switch (poiDescription.getOptionType(poiOption)) {
                    case 0: {
                        String label = poiDescription.getOptionLabel(poiOption);
                        // The number is normalized before the emptiness check, so a value that
                        // normalizes to empty adds no command.
                        String value = PhoneNumbers.normalize(poiDescription.getOptionValue(poiOption));
                        if (isNonEmpty(value)) {
                            if (!isNonEmpty(label)) {
                                label = Messages.get(247);
                            }
                            // Only the first usable phone number goes into the model, but every
                            // usable number still gets its own command.
                            if (model.getPhone() == null)
                                model.setPhone(value);
                            commandsVector.addElement(createNumberCommand(label, priority++, value));
                        }
                        break;
                    }
                    case 1: {
                        String label = poiDescription.getOptionLabel(poiOption);
                        String value = poiDescription.getOptionValue(poiOption);
                        if (isNonEmpty(value)) {
                            if (!isNonEmpty(label)) {
                                label = Messages.get(962);
                            }
                            // As with phones, only the first usable address is kept in the model.
                            if (model.getWebsite() == null)
                                model.setWebsite(value);
                            commandsVector.addElement(createNextPageCommand(label, priority++, value));
                        }
                        break;
                    }
                    case 2: {
                        String label = poiDescription.getOptionLabel(poiOption);
                        String value = poiDescription.getOptionValue(poiOption);
                        // Type 2 options have no fallback label, so both label and value must be
                        // non-empty.
                        if (isNonEmpty(value) && isNonEmpty(label)) {
                            commandsVector.addElement(createPrevPageCommand(label, priority++, value));
                        }
                    }
                }
            }
        }

        buildScreen(model,commandsVector); // Build command menu from this place details and commands available for it
    }
}
