package unnamed;

import java.util.Vector;

public class SettingsMenu extends BaseScreen2 {

    public SettingsMenu(AppController context) {
        super(context);
    }

    public void refresh() {
        // The options are rebuilt on each call, so changes in registration or locales show the
        // next time.
        Vector optVector = new Vector();
        optVector.addElement(ListOptions.createOption(639, new SoundOptionsMenu(context)));
        optVector.addElement(ListOptions.createOption(627, new GpsMenu(context)));
        optVector.addElement(ListOptions.createOption(626, new AutoSettingsAction(context)));
        optVector.addElement(ListOptions.createOption(634, new DisplaySettings(context)));
        // Language choice is offered only to registered users when more than one locale exists.
        if (context.getSession().getTripStore().isRegistered() && context.getRegistryLoader().hasMultipleLocales()) {
            optVector.addElement(ListOptions.createOption(280, new LanguageChooser(context)));
        }
        optVector.addElement(ListOptions.createOption(802, new RouteMenu(context)));
        optVector.addElement(ListOptions.createOption(730, new SpeedLimitScreen(context)));
        optVector.addElement(ListOptions.createOption(603, new FuelConsumptionConfig(context)));
        PropertyStore resources = context.getResourceProvider().getPropertyStore();
        if (resources != null && resources.isEmpty()) {
            optVector.addElement(ListOptions.createOption(874, new VoiceRecognitionAction(context, resources)));
        }
        optVector.addElement(ListOptions.createOption(434, new SettingsMenuScreen(context)));
        ListEntry[] options = new ListEntry[optVector.size()];
        optVector.copyInto(options);
        ViewHolder dialog = ui.showChoice(Messages.get(14), options);
        // Keeps reading the selection until it is null. Each selected option that is Refreshable2
        // is refreshed in turn, and then control comes back here.
        while (true) {
            ListEntry selectedOption = dialog.getSource().option;
            if (selectedOption == null) {
                return;
            }
            Object value = selectedOption.getValue();
            if (value instanceof Refreshable2) {
                ((Refreshable2) value).refresh();
            }
        }
    }
}
