/*
 * Shows a menu to start, stop or configure a PositionSender, and for configuration a form holding
 * server, two PINs and interval. The caption shows whether the sender is paused, and the choice
 * loop ends when the selected option is null.
 */
package unnamed;

public class PositionSettingsMenu extends BaseScreen2 {
  
  public PositionSettingsMenu(final AppController context) {
    super(context);
  }
  
  public void refresh() {
    final PositionSender sender = PositionSender.getInstance();
    final ListEntry start = ListOptions.createOption(584);
    final ListEntry stop = ListOptions.createOption(585);
    final ListEntry config = ListOptions.createOption(579);
    final ListEntry[] cmds = new ListEntry[] { start, stop, config };
    // The caption is built once, before the loop, so it stays the same while the menu is open.
    final String caption = sender.isPaused() ? Messages.get(575) : new StringBuffer().append(Messages.get(576)).append(' ').append(sender.getStatusText()).toString();
    ViewHolder screen = this.ui.showChoice(caption, cmds);
    // Each pass reads the current option; start and stop act on the sender directly, and config
    // opens the settings form.
    while (true) {
      final ListEntry command = screen.getSource().option;
      if (command == null) {
        break;
      }
      if (command == start) {
        sender.enable();
      } else if (command == stop) {
        sender.disable();
      } else {
        if (command != config) {
          continue;
        }
        this.editSettings(sender);
      }
    }
  }
  
  private void editSettings(final PositionSender sender) {
    final String[] hosts = new String[sender.getServerCount()];
    final int origIdx = sender.listServers(hosts, true);
    final ChoiceSetting serverData = new ChoiceSetting(582, hosts, origIdx);
    final TextFieldItem pin1Data = new TextFieldItem(577, sender.getPin1(), 7, 2);
    final TextFieldItem pin2Data = new TextFieldItem(578, sender.getPin2(), 7, 2);
    // The interval is kept in milliseconds and edited in seconds, e.g. 30000 shows as 30 and 30 is
    // saved back as 30000; integer division drops any remainder.
    final IntegerInputField accuracyData = new IntegerInputField(573, sender.getInterval() / 1000);
    final PropertyList form = new PropertyList(serverData).add(pin1Data).add(pin2Data).add(accuracyData).add(new StringFormItem(580));
    // Nothing is written unless the form is confirmed, and then only the fields reported active
    // are applied.
    final boolean result = this.ui.confirmPropertiesById(574, form);
    if (result) {
      if (serverData.isActive()) {
        sender.setServer(hosts[serverData.getSelectedIndex()]);
      }
      if (pin1Data.isActive()) {
        sender.setPin1(pin1Data.getValue());
      }
      if (pin2Data.isActive()) {
        sender.setPin2(pin2Data.getValue());
      }
      if (accuracyData.isActive()) {
        sender.setInterval(accuracyData.getValue() * 1000);
      }
    }
  }
  
}
