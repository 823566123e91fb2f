/*
 * Runs the account menu: registration, login and installation, password reminder, ordered-package
 * summary, activation-code entry and the shop link. refresh keeps reading the selected option from
 * a choice dialog built by buildMenuOptions, whose entries depend on whether the trip store
 * reports a registered user, and dispatches each entry to a flow. All login paths converge on
 * loginAndSync. That method runs LoginRequest, optionally uploads registration data, then calls
 * completeInstallation. The byte results mean: -1 for cancel or failure, 1 for installed, 2 for
 * installed with access granted, and 0 from autoLogin when already registered. The registration
 * and install flows turn the screen host's verbose flag off and restore it in a finally block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class MainMenu extends BaseScreen2 {
  /**
   * Each option is a single object, and menus match the selection by identity, so the same
   * instances must be reused in every option array.
   */
  private final ListEntry profileOption = ListOptions.createOption(333);
  private final ListEntry registerOption = ListOptions.createOption(387);
  private final ListEntry installOption = ListOptions.createOption(532);
  private final ListEntry helpOption = ListOptions.createOption(35);
  private final ListEntry packagesOption = ListOptions.createOption(437);
  private final ListEntry enterCodeOption = ListOptions.createOption(134);
  private final ListEntry shopOption = ListOptions.createOption(413);
  private final ListEntry userInfoOption = ListOptions.createOption(678);
  private final ListEntry syncOption = ListOptions.createOption(511);
  private final AppSettings userSettings;
  /**
   * Rebuilt on each showOrderedPackages call because its label depends on whether the summary is
   * shown inside the install wizard.
   */
  private Command textCommand;
  /**
   * Type 8 is Command.ITEM. Pressing it on the package summary opens the follow-up option list.
   */
  private final Command okCommand = new Command(Messages.get(58), 8, 0);

  public MainMenu(AppController context) {
    super(context);
    this.userSettings = context.getSession();
  }

  public void refresh() {
    ViewHolder dialog = this.buildMenuOptions();

    while(dialog != null) {
      ListEntry selectedOption = dialog.getSource().option;
      // Read on each pass, so a registration done in an earlier pass changes which confirmations
      // are asked.
      boolean isRegistered = this.userSettings.getTripStore().isRegistered();
      // A null selection ends refresh.
      if (selectedOption == null) {
        break;
      }

      if (this.profileOption == selectedOption) {
        (new MessageListScreen(this.app)).refresh();
      } else {
        RegistrationInfo emailPrompt;
        AlertDispatcher dispatcher;
        if (this.registerOption == selectedOption) {
          dispatcher = this.ui.getScreenHost();
          dispatcher.setVerbose(false);

          try {
            // An already registered user must first confirm prompt 386. Declining continues the
            // loop, and the finally block still restores the verbose flag.
            if (isRegistered && !this.ui.showYesNoById(71, 386)) {
              continue;
            }

            emailPrompt = (new EmailPrompt(this.ui)).requestEmailAndRegulation();
            if (emailPrompt != null) {
              this.registerUser(emailPrompt.registrationInfo);
              // Rebuilt because registering adds the registered-only entries to the menu.
              dialog = this.buildMenuOptions();
            }
          } finally {
            dispatcher.setVerbose(true);
          }
        } else {
          byte authResult;
          if (this.installOption == selectedOption) {
            if (isRegistered && !this.ui.showYesNoById(71, 531)) {
              continue;
            }

            dispatcher = this.ui.getScreenHost();
            dispatcher.setVerbose(false);

            try {
              // -1 returns to the menu. Result 2 (access granted) ends refresh without the
              // summary. Any other result shows the ordered packages in wizard mode first. Either
              // of the last two exits the loop.
              authResult = this.loginWithPrompt();
              if (authResult == -1) {
                continue;
              }

              if (authResult != 2) {
                this.showOrderedPackages(true);
              }
              break;
            } finally {
              dispatcher.setVerbose(true);
            }
          } else if (this.syncOption == selectedOption) {
            // The sync entry asks for an email and sends a password reminder for it; success shows
            // dialog 515, failure shows 166/512.
            emailPrompt = (new EmailPrompt(this.ui)).promptEmail(511, 513, null, null, false);
            if (emailPrompt != null && emailPrompt.registrationInfo != null) {
              PasswordReminderRequest job = new PasswordReminderRequest(emailPrompt.registrationInfo);
              if (this.ui.runJobById(514, job) && job.isSuccess()) {
                this.ui.getDialogFactory().createDialogById(515).show();
              } else {
                this.ui.getDialogFactory().createDialogByIds(166, 512).show();
              }
            }
          } else if (this.helpOption == selectedOption) {
            this.showOrderedPackages(false);
          } else if (this.packagesOption == selectedOption) {
            (new ServiceRequest(this.app)).refresh();
          } else if (this.enterCodeOption == selectedOption) {
            this.enterActivationCode();
          } else {
            if (this.shopOption == selectedOption) {
              TextBase screen = this.ui.getDialogFactory().createDialogWithTitleId(413, Messages.get(414));
              screen.show();
              // Only the info command opens the shop; the URL defaults to "" when the key is
              // missing.
              if (screen.getCommand() == this.ui.infoCommand) {
                this.app.openUrl(this.app.getSession().getUserPointsRegistry().getString("packages.online.shopping.url", ""));
              }
              continue;
            }

            if (this.userInfoOption == selectedOption) {
              this.ui.getDialogFactory().createDialog(Messages.get(964) + ": " + this.userSettings.getTripStore().getIdentifier()).show();
            }
          }
        }
      }
    }

  }

  public void showOrderedPackages(boolean inWizard) {
    // Type 3 is Command.CANCEL, labelled 691 inside the wizard and 411 otherwise. Choosing it
    // leaves the summary.
    this.textCommand = new Command(inWizard ? Messages.get(691) : Messages.get(411), 3, 1);
    ResponsePackets job = new ResponsePackets();
    // If the packages job fails, nothing is shown.
    if (this.ui.runJobById(192, job)) {
      String uiTitle = Messages.get(35);
      PropertyBag props = job.getResponse();
      // The server reports no ordered packages through this key; answering yes opens the service
      // request screen instead of a summary.
      if (props.containsKey("packages.noOrderedPackages")) {
        String noOrderedPkgsMessage = props.getString("packages.noOrderedPackages");
        if (this.ui.showYesNo(uiTitle, noOrderedPkgsMessage)) {
          (new ServiceRequest(this.app)).refresh();
        }

      } else {
        String onlineShoppingUrl = this.app.getSession().getUserPointsRegistry().getString("packages.online.shopping.url", "");

        StringBuffer sb = new StringBuffer();
        Enumeration packageGroups = job.getPackages().elements();

        while(packageGroups.hasMoreElements()) {
          Vector pkg = (Vector)packageGroups.nextElement();
          Enumeration entries = pkg.elements();

          while(entries.hasMoreElements()) {
            String[] pair = (String[])entries.nextElement();
            // Non-empty labels get ": " appended in the response array itself. The pair {"Maps",
            // "Poland"} adds "Maps: \nPoland\n".
            if (pair[0] != null && pair[0].length() > 0) {
              pair[0] = pair[0] + ": ";
            }

            sb.append(pair[0]).append("\n").append(pair[1]).append("\n");
          }

          // The "---" separator goes only between groups, never after the last one.
          if (packageGroups.hasMoreElements()) {
            sb.append("---").append("\n");
          }
        }

        // the package summary is shown again each time the option list is left
        while(true) {
          TextBase textScreen = this.ui.getDialogFactory().createCommandDialog(uiTitle, sb.toString(), this.okCommand, this.textCommand, null);
          textScreen.show();

          // Any command other than okCommand, such as textCommand, ends the method. OK opens the
          // option list.
          if (textScreen.getCommand() != this.okCommand) {
            return;
          }

          ListEntry[] options;
          // The shop entry is offered only when the shopping URL is non-empty.
          if ("".equals(onlineShoppingUrl)) {
            options = new ListEntry[]{this.packagesOption, this.enterCodeOption};
          } else {
            options = new ListEntry[]{this.packagesOption, this.enterCodeOption, this.shopOption};
          }

          ViewHolder dialog = this.ui.showChoice(Messages.get(484), options);

          // Runs until no option is selected; then the outer loop shows the summary again.
          while(dialog != null) {
            ListEntry selected = dialog.getSource().option;
            if (selected == null) {
              break;
            }

            if (selected == this.packagesOption) {
              (new ServiceRequest(this.app)).refresh();
            } else if (selected == this.enterCodeOption) {
              this.enterActivationCode();
            } else if (selected == this.shopOption) {
              TextBase screen = this.ui.getDialogFactory().createDialogWithTitleId(413, Messages.get(414));
              screen.show();
              if (screen.getCommand() == this.ui.infoCommand) {
                this.app.openUrl(onlineShoppingUrl);
              }
            }
          }
        }
      }
    }
  }

  private String[] askCredentials() {
    // Keeps the last entered id so that a retried form is prefilled, split into two five-character
    // halves.
    String userId = null;
    FormItem help = new StringFormItem(527);

    while(true) {
      String part1;
      String part2;
      if (userId != null) {
        // substring(5) needs at least five characters; the padded halves from an earlier pass
        // provide them.
        part1 = userId.substring(0, 5);
        part2 = userId.substring(5);
      } else {
        part2 = "";
        part1 = "";
      }

      TextFieldItem idPart1Property = new TextFieldItem(196, part1, 5);
      TextFieldItem idPart2Property = new TextFieldItem(197, part2, 5);
      TextFieldItem passwordProperty = new TextFieldItem(198, "", 8);
      FormItem regulationLabel = new StringFormItem(508);
      CheckBoxItem regulationProperty = new CheckBoxItem(509, false);
      CheckBoxItem remindProperty = new CheckBoxItem(511, false);
      // 262146 is TextField NUMERIC (2) combined with SENSITIVE (262144).
      idPart1Property.setConstraints(262146);
      idPart2Property.setConstraints(262146);
      passwordProperty.setConstraints(262146);
      PropertyList properties = (new PropertyList(idPart1Property)).add(idPart2Property).add(passwordProperty).add(help).add(regulationLabel);
      properties.add(regulationProperty);
      properties.add(remindProperty);
      if (!this.ui.confirmPropertiesById(505, properties)) {
        return null;
      }

      // A ticked reminder box takes precedence over the credentials: it sends a reminder and then
      // shows the form again.
      if (!remindProperty.isActive() || !remindProperty.isChecked()) {
        // If all three credential fields are inactive, the dialog counts as cancelled.
        if (!idPart1Property.isActive() && !idPart2Property.isActive() && !passwordProperty.isActive()) {
          return null;
        }

        // A ticked regulation box requires isRegulationAccepted. If it is declined, the form is
        // shown again with the id kept.
        if (!regulationProperty.isActive() || !regulationProperty.isChecked() || this.isRegulationAccepted()) {
          String userIdPart1 = Utils.padLeft(idPart1Property.getValue(), '0', 5);
          String userIdPart2 = Utils.padLeft(idPart2Property.getValue(), '0', 5);
          userId = userIdPart1 + userIdPart2;
          // For example, "123456" and "7" become "123456" + "00007", which is 11 characters, so
          // error 194 is shown.
          if (userId.length() > 10) {
            this.ui.showErrorById(194);
          } else {
            // The password is padded to eight characters, so a seven-digit entry gains one leading
            // zero; anything longer than eight shows error 195.
            String password = Utils.padLeft(passwordProperty.getValue(), '0', 8);
            if (password.length() > 8) {
              this.ui.showErrorById(195);
            } else {
              return new String[]{userId, password};
            }
          }
        }
      } else {
        RegistrationInfo emailPrompt = (new EmailPrompt(this.ui)).requestEmail();
        if (emailPrompt != null && emailPrompt.registrationInfo != null) {
          PasswordReminderRequest remindJob = new PasswordReminderRequest(emailPrompt.registrationInfo);
          if (this.ui.runJobById(514, remindJob) && remindJob.isSuccess()) {
            this.ui.getDialogFactory().createDialogById(515).show();
          } else {
            this.ui.getDialogFactory().createDialogByIds(166, 512).show();
          }
        }
      }
    }
  }

  public byte registerUser(String[][] regInfo) {
    // Disconnects first so that the handshake below runs on a new connection.
    this.app.getServerLink().disconnect();
    boolean generateUserJobResult = false;
    HandshakeExchange generateUserJob = new HandshakeExchange();
    // The handshake generates the account; its session id and token become the user id and
    // password.
    generateUserJobResult = this.ui.runJobById(85, generateUserJob);
    if (generateUserJobResult) {
      String userId = generateUserJob.getSessionId();
      String password = generateUserJob.getSessionToken();

      while(true) {
        // If no registration data was passed in, the user is asked for an email. Cancelling asks
        // question 950: yes returns -1, no asks for the email again.
        if (regInfo == null) {
          RegistrationInfo result = (new EmailPrompt(this.ui)).requestEmailWithLogin(userId, password);

          if (result == null) {
            if (this.ui.showYesNoById(71, 950)) {
              return -1;
            }
            continue;
          }

          regInfo = result.registrationInfo;
        }

        // When the prompt gave no registration data, the user must retype the generated password.
        // A failed confirmation returns to the email prompt.
        if (regInfo != null || this.confirmPassword(userId, password)) {
          return this.loginAndSync(userId, password, regInfo);
        }
      }
    } else {
      return -1;
    }
  }

  public byte loginWithPrompt() {
    while(true) {
      String[] credentials = this.askCredentials();
      if (credentials == null) {
        return -1;
      }

      // A failed login returns -1, which shows the credentials form again; only cancelling the
      // form ends the loop.
      byte result = this.loginAndSync(credentials[0], credentials[1], (String[][])null);
      if (result != -1) {
        return result;
      }
    }
  }

  public byte loginWithCredentials(String[] credentials) {
    // Embedded credentials skip the form but still require the regulations check, whose refusal
    // gives -1.
    return this.checkRegulations() ? this.loginAndSync(credentials[0], credentials[1], (String[][])null) : -1;
  }

  private byte completeInstallation() {
    boolean granted = false;
    ExtResourceCache erm = this.app.getResourceProvider().createResourceCache(this.app.getFileSystem());

    try {
      // A load failure only releases the cache; installation continues.
      erm.loadResources();
    } catch (IOException e) {
      erm.releaseResources();
    }

    String language = AppController.getInstance().getRegistryLoader().getLanguageCode();
    String defaultCodeName = LocaleFiles.langFileName(language);
    // The sound resource job's result is ignored.
    if(!this.ui.runJobById(453, new SoundResourceTask(erm, defaultCodeName, null))) {}

    try {
      if (false) {
        throw (ProblemException) null;
      }

      // Display and install-sound failures are swallowed, so installation continues without sound.
      this.app.ensureScreenDisplay();
      this.playInstallSound();
    } catch (IOException e) {
    } catch (ProblemException e) {
    }

    // The download id from the app property and the device id from getSubtitle are checked
    // separately. Each accepted check shows the ordered packages, so both can show them.
    String downloadId = this.app.getAppProperty("Midlet-Hexid");
    if (downloadId != null) {
      NetworkCodeTask job = NetworkCodeTask.forCheck(downloadId);
      this.ui.runJobById(498, job);
      if (job.isAccepted()) {
        granted = true;
        this.showOrderedPackages(true);
      }
    }

    String imei = this.app.getResourceProvider().getSubtitle();
    if (imei != null) {
      NetworkCodeTask job = NetworkCodeTask.forImei(imei);
      if (this.ui.runJobById(498, job) && job.isAccepted()) {
        granted = true;
        this.showOrderedPackages(true);
      }
    }

    // Fallback: a handshake packet with "ask" and "tsk" keys grants access when the response has
    // "ask" set to true.
    if (!granted) {
      PropertyBag request = new PropertyBag();
      request.put("ask", "");
      request.put("tsk", "");
      HandshakePacket packagesJob = HandshakePacket.create(request);
      if (this.ui.runJobById(498, packagesJob) && packagesJob.getProperties().getBoolean("ask")) {
        granted = true;
      }
    }

    // A failed waypoint upload only shows info 96; it does not change the result.
    if (!this.uploadWaypoints()) {
      this.ui.showInfoById(96);
    }

    if(!this.ui.runJobById(453, new PointsSync())) {}

    // Returns 2 when any check granted access, otherwise 1; never -1.
    return (byte)(granted ? 2 : 1);
  }

  private void playInstallSound() throws IOException {
    InputStream is = null;

    try {
      is = this.getClass().getResourceAsStream("/res/sounds/install_" + this.app.getRegistryLoader().getLanguageCode() + ".bin");
      if (is != null) {
        byte[] bytes = DataStreams.readRemaining(is);
        // The flag defaults to true and is cleared after playing, so the sound plays at most once
        // per settings store.
        if (this.userSettings.getUserPointsRegistry().getBoolean("install.sound.enabled", true)) {
          this.app.getScreenDisplay().onSelected(new EntryBatch(new SoundSample(bytes)));
          this.userSettings.getUserPointsRegistry().setBoolean("install.sound.enabled", false);
        }
      }
    } finally {
      if (is != null) {
        is.close();
      }

    }

  }

  public byte autoLogin() {
    if (this.userSettings.getTripStore().isRegistered()) {
      // 0 means already registered; nothing is shown.
      return 0;
    } else {
      AlertDispatcher dialog = this.ui.getScreenHost();
      dialog.setVerbose(false);

      try {
        this.ui.showInfoById(504);
        // Server-config credentials, when present, replace the manual prompt.
        String[] embeddedCredentials = this.app.getServerConfig();
        if (embeddedCredentials != null) {
          return this.loginWithCredentials(embeddedCredentials);
        } else if (!this.ui.showYesNoById(71, 531)) {
          return -1;
        } else {
          return this.loginWithPrompt();
        }
      } finally {
        dialog.setVerbose(true);
      }
    }
  }

  private ViewHolder buildMenuOptions() {
    Vector optionList = new Vector();
    if (this.userSettings.getTripStore().isRegistered()) {
      optionList.addElement(this.profileOption);
      optionList.addElement(this.helpOption);
      optionList.addElement(this.packagesOption);
      optionList.addElement(this.enterCodeOption);
      // This only checks that the key exists; showOrderedPackages additionally hides the shop when
      // the URL is empty.
      if (this.app.getSession().getUserPointsRegistry().hasKey("packages.online.shopping.url")) {
        optionList.addElement(this.shopOption);
      }

      optionList.addElement(this.userInfoOption);
    }

    // These three entries are added whether or not the user is registered.
    optionList.addElement(this.registerOption);
    optionList.addElement(this.installOption);
    optionList.addElement(this.syncOption);
    ListEntry[] options = new ListEntry[optionList.size()];
    optionList.copyInto(options);
    if (options.length == 0) {
      return null;
    } else {
      return this.ui.showChoice(Messages.get(505), options);
    }
  }

  public boolean checkRegulations() {
    FormItem regulationLabel = new StringFormItem(508);
    CheckBoxItem regulationProperty = new CheckBoxItem(509, false);
    PropertyList properties = new PropertyList(regulationLabel);
    properties.add(regulationProperty);
    if (this.ui.confirmPropertiesById(71, properties)) {
      // An unticked box accepts without fetching anything. A ticked box fetches the regulations
      // text, and the answer to it decides. Cancelling the form returns false.
      if (regulationProperty.isActive() && regulationProperty.isChecked()) {
        SyncRequest regulationsJob = new SyncRequest();
        if (this.ui.runJobById(191, regulationsJob)) {
          return this.ui.showYesNo(Messages.get(510), regulationsJob.getResponse());
        } else {
          return false;
        }
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  public boolean isRegulationAccepted() {
    SyncRequest regulationsJob = new SyncRequest();
    // If fetching the regulations fails, the user is asked the plain confirmation 71/508 instead.
    return this.ui.runJobById(191, regulationsJob) ? this.ui.showYesNo(Messages.get(510), regulationsJob.getResponse()) : this.ui.confirmById(71, 508);
  }

  public boolean confirmPassword(String userId, String password) {
    // Built once with the expected user id and password, and shown after each wrong entry.
    String messageText = new StringBuffer().append(Messages.get(961)).append('\n').append(Messages.get(964)).append(": ").append(userId).append('\n').append(Messages.get(965)).append(": ").append(password).toString();

    while(true) {
      TextFieldItem passwordProperty = new TextFieldItem(141, "", 8);
      passwordProperty.setConstraints(262146);
      passwordProperty.setHelpId(133);
      if (!this.ui.confirmPropertiesById(71, new PropertyList(new FormItem[]{passwordProperty}))) {
        return false;
      }

      // An inactive field counts as a mismatch, so the error is shown and the form repeats.
      if (passwordProperty.isActive()) {
        String enteredPass = passwordProperty.getValue();
        boolean matched = password.equals(enteredPass);
        if (matched) {
          return true;
        }
      }

      this.ui.showError(messageText);
    }
  }

  public boolean enterActivationCode() {
    FormItem help = new StringFormItem(135);

    while(true) {
      TextFieldItem codePart1Property = new TextFieldItem(137, "", 7);
      TextFieldItem codePart2Property = new TextFieldItem(138, "", 7);
      codePart1Property.setConstraints(262146);
      codePart2Property.setConstraints(262146);
      PropertyList properties = (new PropertyList(codePart1Property)).add(codePart2Property).add(help);
      if (!this.ui.confirmPropertiesById(134, properties)) {
        return false;
      }

      // Both code halves must be active, otherwise error 136 is shown and the form repeats.
      if (!codePart1Property.isActive() || !codePart2Property.isActive()) {
        this.ui.showErrorById(136);
      } else {
        StringBuffer code = new StringBuffer();
        code.append(Utils.padLeft(codePart1Property.getValue(), '0', 7));
        code.append(Utils.padLeft(codePart2Property.getValue(), '0', 7));
        // Each half is padded to seven characters, and more than 14 in total is rejected. For
        // example, "12345678" plus "1" gives 15, so error 136 is shown.
        if (code.length() > 14) {
          this.ui.showErrorById(136);
        } else {
          NetworkCodeTask job = NetworkCodeTask.forCode(code.toString());
          // A failed code job shows the form again.
          if (this.ui.runJobById(131, job)) {
            // Returns true once the code is accepted, whether or not the user chooses to view the
            // packages.
            if (this.ui.showYesNoById(593, 139)) {
              this.showOrderedPackages(true);
            }

            return true;
          }
        }
      }
    }
  }

  public byte loginAndSync(String userId, String password, String[][] regInfo) {
    LoginRequest job = new LoginRequest(userId, password);
    if (this.ui.runJobById(498, job)) {
      if (regInfo != null) {
        // An upload failure here returns -1 even though the login already succeeded.
        SendListTask pointsSync = new SendListTask(regInfo);
        if (!this.ui.runJob(Messages.get(953) + "...", pointsSync)) {
          return -1;
        }
      }

      // Disconnects before installation. A server URL in the login response starts an asynchronous
      // AppTitle task with argument 60000.
      this.app.getServerLink().disconnect();
      String xcgURL = job.getServerUrl();
      if (xcgURL != null) {
        AppTitle synchronizer = new AppTitle();
        synchronizer.startAsync(xcgURL, 60000);
      }

      return this.completeInstallation();
    } else {
      return -1;
    }
  }

  public boolean uploadWaypoints() {
    TripDownloadTask waypointsJob = new TripDownloadTask();
    if (!this.ui.runJobById(784, waypointsJob)) {
      return false;
    } else {
      // The downloaded trip is sent back through the single-argument WaypointsRequest, which also
      // copies it into the trip settings store.
      WaypointsRequest job = new WaypointsRequest(waypointsJob.getResult());
      return this.ui.runJobById(784, job);
    }
  }
}
