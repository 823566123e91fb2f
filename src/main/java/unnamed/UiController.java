/*
 * Central helper for LCDUI screens. The constructor builds shared Command objects, the image and
 * icon caches and a DialogFactory. The helper shows forms, choice lists and message dialogs, and
 * most of them end in AlertDispatcher.awaitScreen, which returns the Command that ended the
 * screen. Callers compare that result by identity with the command fields, so each field must stay
 * a single shared instance. The controller registers itself as CommandListener on most
 * displayables it shows, and commandAction adds optional vibration and a backlight check before
 * forwarding to the dispatcher. Overloads that take ids resolve text through Messages.get and
 * delegate to a fuller variant.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

public final class UiController implements CommandListener {
   /**
    * These are the MIDP Font sizes small (8), medium (0) and large (16), ordered from small to
    * large. chooseFont keeps the last size that fits, so the largest fitting font wins.
    */
   private static final byte[] fontSizes = new byte[]{8, 0, 16};
   public final Command okCommand;
   public final Command confirmCommand;
   public final Command yesCommand;
   private final Command noCommand;
   private final Command helpCommand;
   public final Command cancelCommand;
   public final Command backCommand;
   public final Command closeCommand;
   private final Command dismissCommand;
   private final Command pickContactCommand;
   public final Command settingsCommand;
   public final Command infoCommand;
   private final AlertDispatcher screenHost;
   private final BacklightController lightManager;
   private final ImageCache imageCache;
   private final IconCache dataStore;
   private final IconRenderer iconRenderer;
   private KeyInputCanvas currentDelegateScreen;
   private final DialogFactory dialogFactory;
   private final Hashtable imageTable;

   public UiController(Display display, BacklightController lightManager, boolean permanentImages, boolean cacheTransformedImages) {
      this.okCommand = new Command(Messages.get(411), 4, 0);
      // confirmCommand is the same object as okCommand, so a result equal to one is equal to the
      // other.
      this.confirmCommand = this.okCommand;
      this.yesCommand = new Command(Messages.get(963), 4, 0);
      this.noCommand = new Command(Messages.get(178), 4, 0);
      this.helpCommand = new Command(Messages.get(229), 5, 0);
      this.cancelCommand = new Command(Messages.get(60), 3, 1);
      this.backCommand = new Command(Messages.get(40), 2, 1);
      this.closeCommand = new Command(Messages.get(401), 3, 1);
      // This has the same label and BACK type as backCommand but is a separate object, so identity
      // checks can tell a dismissal apart from going back.
      this.dismissCommand = new Command(Messages.get(40), 2, 1);
      this.pickContactCommand = new Command(Messages.get(449), 8, 0);
      this.settingsCommand = new Command(Messages.get(761), 1, 0);
      this.infoCommand = new Command(Messages.get(962), 8, 0);
      this.screenHost = new AlertDispatcher(display);
      this.lightManager = lightManager;
      this.imageCache = new ImageCache(permanentImages, cacheTransformedImages);
      this.dataStore = new IconCache();
      this.iconRenderer = new IconRenderer(2, 1, this.imageCache);
      this.dialogFactory = new DialogFactory(this);
      this.imageTable = new Hashtable();
   }

   public void postRunnable(Runnable runnable) {
      this.screenHost.runLater(runnable);
   }

   public ViewHolder showChoiceById(int titleId, ListEntry[] options) {
      return this.showChoice(Messages.get(titleId), options);
   }

   public ViewHolder showChoice(String title, ListEntry[] options) {
      return this.showChoiceWithCommands(title, options, (Command[])null);
   }

   public ViewHolder showChoiceWithCommands(String title, ListEntry[] options, Command[] additional) {
      // Each call makes a new cancel Command, so its result cannot match the shared cancelCommand
      // field.
      Command cancel = this.createCancelCommand();
      return this.showChoiceWithCancel(title, options, cancel, additional, true);
   }

   public ViewHolder showChoiceWithCancel(String title, ListEntry[] options, Command cancelCommand, Command[] additional, boolean quickSelect) {
      Command select = this.createSelectCommand();
      return this.showChoiceFull(title, options, select, cancelCommand, additional, quickSelect);
   }

   public ViewHolder showChoiceFull(String title, ListEntry[] options, Command selectCommand, Command cancelCommand, Command[] additional, boolean quickSelect) {
      // With no options there is nothing to pick, so no select command is passed and only cancel
      // and the additional commands remain.
      boolean isEmpty = options.length == 0;
      return this.dialogFactory.createOptionList(title, options, isEmpty ? null : selectCommand, cancelCommand, additional, quickSelect);
   }

   public AlertDispatcher getScreenHost() {
      return this.screenHost;
   }

   public void resetLight() {
      this.lightManager.scheduleCheck();
   }

   public Image getImage(int key) {
      return this.imageCache.getImage(key);
   }

   public DialogFactory getDialogFactory() {
      return this.dialogFactory;
   }

   public void drawImage(Graphics g, int key, int transform, int x, int y, int anchor) {
      this.imageCache.draw(g, key, transform, x, y, anchor);
   }

   public void drawIcon(Graphics g, int id, int x, int y) {
      this.iconRenderer.draw(g, id, x, y, false);
   }

   public void drawIconSelected(Graphics g, int id, int x, int y) {
      this.iconRenderer.draw(g, id, x, y, true);
   }

   /**
    * Picks the largest size whose height is at most height and in which each of the first count
    * labels fits within width. count is clamped to labels.length. If no size fits, it falls back
    * to index 0 (small). Example: small and medium fit but large is too tall, so the result is
    * medium.
    */
   public static Font chooseFont(int width, int height, String[] labels, int count) {
      int best = 0;
      count = Math.min(labels.length, count);

      for(int i = 0; i < fontSizes.length; ++i) {
         Font font = Font.getFont(0, 0, fontSizes[i]);
         if (font.getHeight() <= height) {
            boolean found = true;

            // The inner loop stops at the first label that is too wide.
            for(int j = 0; found && j < count; ++j) {
               found = font.stringWidth(labels[j]) <= width;
            }

            if (found) {
               best = i;
            }
         }
      }

      return Font.getFont(0, 0, fontSizes[best]);
   }

   public void showCallDialog(String number) {
      Form form = new Form(Messages.get(247));
      // Field limited to 16 characters with constraint 3, which is PHONENUMBER.
      TextField phoneNo = new TextField(Messages.get(249), number, 16, 3);
      Command cmdCall = new Command(Messages.get(108), 4, 0);
      Command cmdClear = new Command(Messages.get(68), 8, 1);
      form.append(phoneNo);
      form.addCommand(cmdCall);
      ContactBook contactsList = AppController.getInstance().getResourceCache();
      // The contact picker is offered only once the contact book has loaded.
      if (contactsList.isLoaded()) {
         this.addContactPicker(phoneNo, this.pickContactCommand, form);
      }

      form.addCommand(this.backCommand);
      form.setCommandListener(new DialerCommandListener(this, cmdCall, phoneNo, cmdClear));

      // Choosing the contact picker fills the field and shows the form again. Any other command
      // ends the loop, and the actual call is handled by DialerCommandListener.
      while(this.runDisplayable(new DisplayableEntry(form), (Worker)null) == this.pickContactCommand) {
         this.fillPhoneNumber(phoneNo, contactsList);
      }

   }

   private void fillPhoneNumber(TextField phoneNo, ContactBook contactsList) {
      // The picked number is normalized before it replaces the field text.
      phoneNo.setString(PhoneNumbers.normalize((new ContactPicker(this, contactsList)).pickNumber()));
   }

   private void addContactPicker(Item item, Command cmd, Displayable d) {
      item.addCommand(cmd);
      item.setItemCommandListener(new ForwardingItemListener(this, d));
   }

   /**
    * Returns true only when Send is chosen, the edited number canonicalizes to non-null, and the
    * send job reports success. Every other path returns false.
    */
   public boolean showSmsDialog(String number) {
      number = PhoneNumbers.toCanonical(number);
      Form form = new Form(Messages.get(247));
      // A number that fails canonicalization starts as an empty field. The message field allows up
      // to 160 characters.
      TextField phoneNo = new TextField(Messages.get(249), number == null ? "" : number, 12, 3);
      TextField message = new TextField(Messages.get(344), "", 160, 0);
      Command sendSms = new Command(Messages.get(353), 4, 0);
      form.append(phoneNo);
      form.append(message);
      form.addCommand(sendSms);
      ContactBook contactsList = AppController.getInstance().getResourceCache();
      if (contactsList.isLoaded()) {
         this.addContactPicker(phoneNo, this.pickContactCommand, form);
      }

      form.addCommand(this.backCommand);
      form.setCommandListener(this);

      Command cmd;
      while((cmd = this.runDisplayable(new DisplayableEntry(form), (Worker)null)) == this.pickContactCommand) {
         this.fillPhoneNumber(phoneNo, contactsList);
      }

      // Any command other than sendSms, such as back, returns false without sending.
      if (cmd == sendSms) {
         number = PhoneNumbers.toCanonical(phoneNo.getString());
         if (number != null) {
            return this.runJobById(441, new SmsSendTask(message.getString(), number));
         }
      }

      return false;
   }

   public boolean showCallConfirm(String phoneNo, String content) {
      Command cmdCall = new Command(Messages.get(247), 8, 1);
      TextBase ts = this.dialogFactory.createCommandDialog(Messages.get(71), content, this.yesCommand, this.closeCommand, new Command[]{cmdCall});

      // Choosing the call command dials and shows the dialog again. Any other command ends the
      // loop, and the method returns true only for yesCommand.
      do {
         ts.show();
         Command cmd = ts.getCommand();
         if (cmd != cmdCall) {
            return cmd == this.yesCommand;
         }

         AppController.getInstance().call(phoneNo);
      } while(true);
   }

   /**
    * Runs the same dial-and-reshow loop as showCallConfirm, with confirmCommand as the closing
    * command and no first command.
    */
   public boolean showCallPrompt(String phoneNo, String content) {
      Command cmdCall = new Command(Messages.get(247), 8, 1);
      TextBase ts = this.dialogFactory.createCommandDialog(Messages.get(166), content, (Command)null, this.confirmCommand, new Command[]{cmdCall});

      do {
         ts.show();
         Command cmd = ts.getCommand();
         if (cmd != cmdCall) {
            return cmd == this.yesCommand;
         }

         AppController.getInstance().call(phoneNo);
      } while(true);
   }

   public Command showDelegate(Screen delegate) {
      return this.showDelegateWithWorker(delegate, (Worker)null);
   }

   public Command showDelegateWithWorker(Screen delegate, Worker worker) {
      // If the delegate canvas is already on screen, the new delegate is posted to run later and
      // the existing canvas is awaited. Otherwise a new KeyInputCanvas is created and becomes the
      // current one.
      if (this.currentDelegateScreen != null && this.currentDelegateScreen.isShown()) {
         this.postRunnable(new DeferredDispatch(this, delegate));
      } else {
         this.currentDelegateScreen = new KeyInputCanvas(delegate);
         this.currentDelegateScreen.setCommandListener(this);
      }

      return this.runDisplayable(this.currentDelegateScreen, worker);
   }

   public Command showPrioritizedWithWorker(ScreenRequest displayableWithPriority, Worker worker) {
      Displayable displayable = displayableWithPriority.getDisplayable();
      // Registering this controller routes the screen's commands through commandAction, so
      // vibration and the backlight check apply.
      displayable.setCommandListener(this);
      return this.runDisplayable(displayableWithPriority, worker);
   }

   public Command showPrioritized(ScreenRequest displayableWithPriority) {
      Displayable displayable = displayableWithPriority.getDisplayable();
      displayable.setCommandListener(this);
      return this.runDisplayable(displayableWithPriority, (Worker)null);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Vibration is given only on touch canvases and only when the setting is on; its default is
      // off.
      if (displayable instanceof Canvas && ((Canvas)displayable).hasPointerEvents()) {
         AppController context = AppController.getInstance();
         if (context.getSession().getUserPointsRegistry().getBoolean("settings.other.vibration", false)) {
            context.getResourceProvider().vibrateFeedback();
         }
      }

      // The backlight check is scheduled before forwarding, so each command counts as user
      // activity.
      this.lightManager.scheduleCheck();
      this.screenHost.commandAction(command, displayable);
   }

   public boolean confirmById(int titleId, int messageId) {
      return this.showQuestion(Messages.get(titleId), Messages.get(messageId));
   }

   public boolean showQuestion(String title, String message) {
      TextBase ts = this.dialogFactory.createCommandDialog(title, message, this.dismissCommand, this.noCommand, (Command[])null);
      ts.show();
      // Returns true only when noCommand was chosen; dismissCommand gives false.
      return ts.getCommand() == this.noCommand;
   }

   public boolean showYesNo(String title, String message) {
      TextBase ts = this.dialogFactory.createCommandDialog(title, message, this.yesCommand, this.closeCommand, (Command[])null);
      ts.show();
      return ts.getCommand() == this.yesCommand;
   }

   public boolean showYesNoById(int titleId, int messageId) {
      return this.showYesNo(Messages.get(titleId), Messages.get(messageId));
   }

   /**
    * Adds the help text, plus the hotline text and a call command when hotlineEnabled is set.
    * Choosing call dials and shows the alert again. The method returns true only when the help
    * command ended it.
    */
   public boolean showAlertWithHotline(String title, String message, boolean hotlineEnabled) {
      StringBuffer msg = new StringBuffer(message);
      msg.append('\n').append('\n').append(Messages.get(232));
      if (hotlineEnabled) {
         msg.append('\n').append('\n').append(Messages.get(231));
      }

      Command[] cmds = hotlineEnabled ? new Command[]{new Command(Messages.get(247), 8, 1)} : null;
      TextBase ts = this.dialogFactory.createCommandDialog(title, msg.toString(), this.confirmCommand, this.helpCommand, cmds);

      Command cmd;
      while(true) {
         ts.show();
         cmd = ts.getCommand();
         // Without a hotline, cmds is null, so the first command chosen always ends the loop.
         if (cmds == null || cmd != cmds[0]) {
            break;
         }

         AppController.getInstance().call(Messages.get(242));
      }

      return ts.getCommand() == this.helpCommand;
   }

   public Command showDialogWithCommands(int titleId, String text, Command[] commands) {
      TextBase ts = this.dialogFactory.createCommandDialog(Messages.get(titleId), text, (Command)null, this.confirmCommand, commands);
      ts.show();
      return ts.getCommand();
   }

   private void showMessage(String title, String text) {
      this.dialogFactory.createCommandDialog(title, text, (Command)null, this.confirmCommand, (Command[])null).show();
   }

   public void showInfo(String message) {
      this.showMessage(Messages.get(262), message);
   }

   public void showInfoById(int messageId) {
      this.showInfo(Messages.get(messageId));
   }

   public void showAlert(String title, String text) {
      this.showMessage(title, text);
   }

   public void showError(String message) {
      this.showMessage(Messages.get(142), message);
   }

   public void showErrorById(int messageId) {
      this.showError(Messages.get(messageId));
   }

   public void showExceptionMessage(String localizedMessage, Throwable throwable) {
      this.showError(localizedMessage + '\n' + '\n' + throwable);
   }

   public boolean runJobById(int resourceId, ProgressTask job) {
      return this.runJob(Messages.get(resourceId), job);
   }

   public boolean runJob(String text, ProgressTask job) {
      return this.runJobWithDialog(Messages.get(453), text, job);
   }

   public boolean runJobWithDialog(String title, String text, ProgressTask job) {
      // Runs the job through a dialog with only the shared cancel command, and returns what doWork
      // reports.
      return this.runJobAsync(title, text, job, (Command)null, this.cancelCommand).doWork();
   }

   public AsyncJobTask runJobAsync(String title, String text, ProgressTask job, Command selectCommand, Command cancelCommand) {
      return this.dialogFactory.createJobDialog(title, text, job, selectCommand, cancelCommand);
   }

   /**
    * Checks apply in this order: a matching help entry, then a wrapped cause, then info level,
    * then the hotline flag, and finally a plain error. Only the first that applies is shown.
    */
   public void handleException(ProblemException e) {
      Throwable cause = e.getOriginalCause();
      String message = e.getMessage();
      HelpEntry helpInfo = AppController.getInstance().findHelpInfo(e.getProblemType());
      if (helpInfo != null) {
         // Each time help is chosen, the help entry is shown and then the alert returns, until the
         // user closes it another way.
         while(this.showAlertWithHotline(Messages.get(166), message, e.isCallHotline())) {
            this.showAlert(helpInfo.getLocalName(), helpInfo.getData());
         }
      } else if (cause != null) {
         this.showExceptionMessage(message, cause);
      } else if (e.isInfo()) {
         this.showInfo(message);
      } else if (e.isCallHotline()) {
         this.showCallPrompt(Messages.get(242), message + '\n' + '\n' + Messages.get(231));
      } else {
         this.showError(message);
      }

   }

   public void showHelpAlert(String title, String message, String helpInfoType) {
      HelpEntry helpInfo = AppController.getInstance().findHelpInfo(helpInfoType);
      if (helpInfo != null) {
         while(this.showAlertWithHotline(title, message, false)) {
            this.showAlert(helpInfo.getLocalName(), helpInfo.getData());
         }
      } else {
         this.showAlert(title, message);
      }

   }

   private Command getCancelCommand() {
      return this.cancelCommand;
   }

   public Command createCancelCommand() {
      // Uses the same label as backCommand but with CANCEL type, and is a new object on each call.
      return new Command(Messages.get(40), 3, 1);
   }

   public Command createSelectCommand() {
      // Returns a new OK-type Command on each call, so a result can match only the instance passed
      // in.
      return new Command(Messages.get(551), 4, 0);
   }

   public boolean confirmPropertiesById(int titleId, PropertyList properties) {
      return this.confirmProperties(Messages.get(titleId), properties);
   }

   public boolean confirmProperties(String title, PropertyList properties) {
      return this.editProperties(title, properties, (Command[])null) == this.okCommand;
   }

   public Command editPropertiesById(int titleId, PropertyList properties, Command[] commands) {
      return this.editProperties(Messages.get(titleId), properties, commands);
   }

   public Command editProperties(String title, PropertyList properties, Command[] commands) {
      return this.buildPropertyForm(title, properties, this.okCommand, this.getCancelCommand(), commands);
   }

   public boolean editPropertiesCancelable(String title, PropertyList properties) {
      return this.buildPropertyForm(title, properties, this.okCommand, this.dismissCommand, (Command[])null) == this.okCommand;
   }

   public boolean confirmPropertiesNo(String title, PropertyList properties) {
      return this.buildPropertyForm(title, properties, this.noCommand, this.getCancelCommand(), (Command[])null) == this.noCommand;
   }

   public Command editPropertiesByIdWith(int titleId, PropertyList properties, Command acceptCommand, Command cancelCommand, Command[] commands) {
      return this.buildPropertyForm(Messages.get(titleId), properties, acceptCommand, cancelCommand, commands);
   }

   /**
    * Shows one form holding an editor item for each property and returns the Command that closed
    * it. An empty property list throws IllegalArgumentException. After the form closes, each
    * property is told whether the form was cancelled.
    */
   private Command buildPropertyForm(String title, PropertyList props, Command acceptCommand, Command cancelCommand, Command[] commands) {
      FormItem[] properties = props.getProperties();
      if (properties.length == 0) {
         throw new IllegalArgumentException();
      } else {
         int count = properties.length;
         Command cmdHelp = new Command(Messages.get(229), 5, 0);
         Command cmdClear = new Command(Messages.get(68), 8, 1);
         Hashtable helpTexts = new Hashtable();
         Hashtable editors = new Hashtable();
         Form form = new Form(title);

         for(int i = 0; i < count; ++i) {
            FormItem property = properties[i];
            // Each property is deactivated before its editor is built, so editing starts from a
            // clean state.
            property.deactivate();
            Item editor = property.buildItem();
            // Maps each editor item to its property so that ItemPropertyListener can route item
            // changes back to the right property.
            editors.put(editor, property);
            boolean addClearCommand = false;
            String helpText = property.getHelpText();
            // Help is attached only to editors that have help text. The listener uses helpTexts to
            // find the text for the item.
            if (addClearCommand || helpText != null) {
               if (helpText != null) {
                  helpTexts.put(editor, helpText);
                  editor.addCommand(cmdHelp);
               }

               if (addClearCommand) {
                  editor.addCommand(cmdClear);
               }

               editor.setItemCommandListener(new HelpAndBackspaceListener(this, cmdHelp, helpTexts, cmdClear, editor));
            }

            form.append(editor);
         }

         form.setItemStateListener(new ItemPropertyListener(this, editors));
         form.addCommand(acceptCommand);
         form.addCommand(cancelCommand);
         if (commands != null) {
            for(int i = 0; i < commands.length; ++i) {
               form.addCommand(commands[i]);
            }
         }

         Command result = this.showPrioritized(new DisplayableEntry(form));
         // LCDUI items may belong to only one Form at a time, so removing them lets the properties
         // build and append their items again later.
         form.deleteAll();

         for(int i = 0; i < count; ++i) {
            // A property is treated as cancelled only when the result is the cancel command passed
            // in. For example, editPropertiesCancelable passes dismissCommand, so dismissing
            // counts as cancel there.
            properties[i].finish(result == cancelCommand);
         }

         return result;
      }
   }

   public IconCache getDataStore() {
      return this.dataStore;
   }

   public boolean confirmClose() {
      SettingsStore registry = AppController.getInstance().getSession().getUserPointsRegistry();
      // The prompt is shown only while the setting is on, which is the default; when it is off,
      // closing is confirmed at once.
      if (registry.getBoolean("settings.other.close_confirm", true)) {
         Form form = new Form("");
         // Type 2 is MULTIPLE, a single check box that starts cleared. CloseConfirmListener
         // receives the registry together with this box.
         ChoiceGroup choiceGroup = new ChoiceGroup(Messages.get(67), 2, new String[]{Messages.get(18)}, (Image[])null);
         choiceGroup.setSelectedFlags(new boolean[]{false});
         form.append(choiceGroup);
         form.addCommand(this.yesCommand);
         form.addCommand(new Command(Messages.get(401), 7, 0));
         form.setCommandListener(new CloseConfirmListener(this, choiceGroup, registry));
         // Awaits the dispatcher directly, and only yesCommand confirms the close.
         boolean confirmed = this.screenHost.awaitScreen(new DisplayableEntry(form), (Worker)null) == this.yesCommand;
         return confirmed;
      } else {
         return true;
      }
   }

   private Command runDisplayable(ScreenRequest d, Worker worker) {
      // Shared path through which the forms and choice screens above wait for the user's command.
      return this.screenHost.awaitScreen(d, worker);
   }

   public boolean isPointerActive() {
      // Returns false until a delegate canvas has been created.
      Canvas canvas = this.currentDelegateScreen;
      return canvas != null ? canvas.hasPointerEvents() : false;
   }

   // Accessors used by the listener classes.
   static IconCache peekDataStore(UiController controller) {
      return controller.dataStore;
   }

   static ImageCache peekImageCache(UiController controller) {
      return controller.imageCache;
   }

   static BacklightController peekLightManager(UiController controller) {
      return controller.lightManager;
   }

   static KeyInputCanvas peekCurrentDelegate(UiController controller) {
      return controller.currentDelegateScreen;
   }
}
