/*
 * Builds a settings form from stored values, shows it with confirmPropertiesById, and writes
 * edited values back to the same store only when that call returns true. Each item starts from its
 * stored value and is added to the PropertyList in display order. Some items are added only when
 * pointer input is available or an SMS handler exists. After confirmation, choice and multi-choice
 * items are saved only if active, and checkbox items are saved through storeTo. A change to the
 * SMS switch shows a message or resets the handler.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class SettingsMenuScreen extends BaseScreen2 {

  public SettingsMenuScreen(AppController context) {
    super(context);
  }

  public void refresh() {
    SettingsStore registry = context.getSession().getUserPointsRegistry();

    PropertyList properties = new PropertyList();

    // Index 0 means close confirmation is on and 1 means off. A missing key defaults to on, so
    // index 0.
    ChoiceSetting closeMessage = new ChoiceSetting(601, new String[] {Messages.get(963), Messages.get(401)},
        (registry.getBoolean("settings.other.close_confirm", true) ? 0 : 1));


    // The original flags are kept so that, after editing, only the sky, GPS and compass entries
    // that actually changed are written back.
    boolean[] flags = new boolean[] {
        registry
        .getBoolean("settings.other.simple_view.sky", true),
        registry
        .getBoolean("settings.other.simple_view.gps", true),
        registry
        .getBoolean("settings.other.simple_view.compass", true) };
    MultiChoiceItem simpleView = new MultiChoiceItem(Messages.get(687),
        new String[] {Messages.get(690), Messages.get(686),Messages.get(684) + " / " + Messages.get(685) },
                                                     flags);
    simpleView.setHelpId(688);

    // Four odometer flags; when none are stored, the first three default to on and the fourth to
    // off. They are saved back as a whole array.
    boolean[] odometerFlags = registry.getBooleans("odometer.settings",
        new boolean[] {true, true, true, false});
    MultiChoiceItem odometerView = new MultiChoiceItem(Messages.get(422),
        new String[] {Messages.get(423).replace(':', ' ').trim(), Messages.get(418).replace(':', ' ').trim(), Messages.get(417).replace(':', ' ').trim(), Messages.get(415).replace(':', ' ').trim()},
        odometerFlags);

    // Index 1 stands for map.show.direction being true; when the key is missing the default is
    // index 0.
    ChoiceSetting compassDirection = new ChoiceSetting(Messages.get(684) + " / " + Messages.get(685), 
        new String[] { Messages.get(684), Messages.get(685) },
        registry.getBoolean("map.show.direction", false) ? 1 : 0);

    boolean[] navigateMenuFlags = registry.getBooleans("navigate.menu.options", new boolean[] {true, true});
    MultiChoiceItem navigateMenu = new MultiChoiceItem(Messages.get(374),
        new String[] { Messages.get(545), Messages.get(540) }, navigateMenuFlags);

    CheckBoxItem position = new CheckBoxItem(833, 470, registry.getBoolean("map.show.position", true));


    properties.add(closeMessage);
    properties.add(simpleView);
    properties.add(odometerView);
    properties.add(compassDirection);
    properties.add(navigateMenu);
    properties.add(position);

    // Create toggle to enable the map menu button if the device has a pointer
    CheckBoxItem mapMenu = null;

    // The map menu toggle exists only when the UI controller reports active pointer input.
    // Otherwise it stays null and saving skips it.
    if (timer.isPointerActive()) {
      mapMenu = new CheckBoxItem(308, 470, registry.getBoolean("map.menu.settings", false));
      properties.add(mapMenu);
    }

    CheckBoxItem vibration = null;

    // The vibration toggle needs the current displayable to be a Canvas that reports pointer
    // events. Any other screen gets no vibration item.
    if (context.getDisplay().getCurrent() instanceof Canvas &&
        ((Canvas)context.getDisplay().getCurrent()).hasPointerEvents()) {
      vibration = new CheckBoxItem(868, 470, registry.getBoolean("settings.other.vibration", false));
      vibration.setHelpId(869);
      properties.add(vibration);
    }

    CheckBoxItem avsStops = new CheckBoxItem(409, 470, registry.getBoolean("odometer.avs.include_stops", true));

    properties.add(avsStops);

    CheckBoxItem smsConfirm = null;
    smsConfirm = new CheckBoxItem(360, 470, registry.getBoolean("monapi.sms.confirm", true));
    properties.add(smsConfirm);

    CheckBoxItem onOffMonapiProperty = null;

    MonapiHandler manager = context.getSmsHandler();

    // Records the handler's state before editing, so a change can be detected after confirmation.
    boolean isMonapiOn = false;
    if (manager != null) {
      isMonapiOn = manager.isEnabled();
      onOffMonapiProperty = new CheckBoxItem(351, 470, isMonapiOn);
      onOffMonapiProperty.setHelpId(356);
      properties.add(onOffMonapiProperty);
    }

    CheckBoxItem fullScreen = null;

    CheckBoxItem nativeTextFields = null;

    nativeTextFields = new CheckBoxItem(371, 470,
        registry.getBoolean("custom.text.fields", true));

    properties.add(nativeTextFields);

    // All saving below happens only when confirmPropertiesById returns true; otherwise the store
    // is left as it was.
    if (timer.confirmPropertiesById(434, properties)) {
      if (closeMessage.isActive()) {
        registry.setBoolean("settings.other.close_confirm", closeMessage.getSelectedIndex() == 0);
      }

      if (simpleView.isActive()) {
        String keys[] = { "settings.other.simple_view.sky", "settings.other.simple_view.gps",
            "settings.other.simple_view.compass" };
        boolean[] newFlags = simpleView.getSelected();
        // Each new flag is compared with its original value. For example, if only GPS went from
        // true to false, only settings.other.simple_view.gps is written.
        for (int i = 0; i < keys.length; i++) {
          if (flags[i] != newFlags[i])
            registry.setBoolean(keys[i], newFlags[i]);
        }
      }

      if (odometerView.isActive()) {
        registry.setBooleans("odometer.settings", odometerView.getSelected());
      }

      if (compassDirection.isActive()) {
        registry.setBoolean("map.show.direction", compassDirection.getSelectedIndex() == 1);
      }

      if (navigateMenu.isActive()) {
        registry.setBooleans("navigate.menu.options", navigateMenu.getSelected());
      }

      avsStops.storeTo(registry, "odometer.avs.include_stops");
      position.storeTo(registry, "map.show.position");

      if (mapMenu != null) mapMenu.storeTo(registry, "map.menu.settings");

      if (smsConfirm != null) smsConfirm.storeTo(registry, "monapi.sms.confirm");

      if (fullScreen != null) fullScreen.storeTo(registry, "settings.other.full_screen");

      if (vibration != null) vibration.storeTo(registry, "settings.other.vibration");

      // Acts only when the SMS switch exists, is active, and its checked state differs from the
      // state recorded before editing. Switching on shows info 347 if the handler is ready and
      // error 348 if not; switching off calls manager.reset().
      if (onOffMonapiProperty != null && onOffMonapiProperty.isActive() &&
          (isMonapiOn != onOffMonapiProperty.isChecked())) {
        if (onOffMonapiProperty.isChecked()) {
          if (manager.isReady()) {
            timer.showInfoById(347);
          } else {
            timer.showErrorById(348);
          }
        } else {
          manager.reset();
        }
      }

      if (nativeTextFields != null) nativeTextFields.storeTo(registry, "custom.text.fields");
    }
  }

}
