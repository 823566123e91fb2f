/*
 * Runs the screen where the user browses, previews and chooses sound samples. refresh loads the
 * sample list with a job, then loops until a null option is chosen, a job fails, or no sound
 * player is available. Each pass loads sample state, shows the list with the stored choice marked,
 * and acts on the chosen command. Previewing plays the sample and reshows the list without
 * reloading state. Choosing runs a resource task for the sample, first requiring a service lookup
 * when the sample is not usable. A failed task offers to fall back to the language's default
 * sound, and the store is reset however refresh ends.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class SoundSampleMenu extends BaseScreen2 {
  private final SoundStore store;
  private final SettingsStore resources;
  private final UiController ui;
  private final Command selectCommand;
  private final Command backCommand;
  private final Command playCommand;

  public SoundSampleMenu(AppController context) {
    super(context);
    store = context.getSymbolSet();
    resources = context.getSession().getUserPointsRegistry();
    ui = context.getUi();

    this.selectCommand = ui.createSelectCommand();
    this.backCommand = ui.createCancelCommand();
    this.playCommand = new Command(Messages.get(617), Command.HELP, 0);
  }

  public void refresh() {
    try {
      SampleLoader job = new SampleLoader(store);
      // Nothing is shown unless the sample-loading job reports success.
      if(ui.runJobById(453, job)) {
        Sample[] samples = job.getSamples();
        int selectedIdx = 0;
        boolean playSelected = false;
        OptionCommand select;
        // One state job serves every pass; each reload runs the same job again.
        ResourceSync stateJob = new ResourceSync(samples);
        do {
          SoundQueue soundPlayer = context.getScreenDisplay();
          // Without a sound player, an info message is shown and the loop ends.
          if(soundPlayer == null) {
            ui.showInfoById(693);
            break;
          }
          // after just playing a sample the state does not need to be reloaded
          if(playSelected || ui.runJobById(453, stateJob)) {
            playSelected = false;
            // The stored sound code is looked up with the language's default file name as the
            // second argument, and the matching sample is marked in the list.
            String previousSoundCode = resources.getString("sound.code.name", LocaleFiles.langFileName(context.getRegistryLoader().getLanguageCode()));
            ViewHolder listScreen = createListScreen(samples, stateJob, previousSoundCode);
            // The list reopens on the index chosen last time, starting from 0.
            listScreen.setIndex(selectedIdx);
            select = listScreen.getSource();
            selectedIdx = select.index;
            // A null option ends the loop and with it the menu.
            if(select.option != null) {
              Sample sample = (Sample)select.option.getValue();
              if(select.command == playCommand) {
                soundPlayer.onSelected(new EntryBatch(new SoundSample(sample.getPictureBytes())));
                playSelected = true;
              }
              else if(select.command == selectCommand) {
                // Usable samples go straight to the resource task with no service code; others
                // need the service lookup to find an entry first.
                if(stateJob.isUsable(sample))
                  purchaseSample(soundPlayer, sample, null);
                else
                  confirmWithSmsMenu(soundPlayer, sample, stateJob);
              }
            }
            else
              break;
          }
          else
            break;
        } while(true);
      }
    } catch(IllegalArgumentException e) {
      ui.showInfoById(693);
    } finally {
      // Runs on every exit, including the IllegalArgumentException path.
      store.reset();
    }
  }

  private void confirmWithSmsMenu(SoundQueue soundPlayer, Sample sample, ResourceSync stateJob) {
    ServiceRequest smsMenu = new ServiceRequest(context);
    // The sample's timestamp from the state job is the lookup key; if nothing is found, no task
    // runs and the list is shown again.
    smsMenu.lookupById(stateJob.getTimestamp(sample));
    if(smsMenu.isFound())
      purchaseSample(soundPlayer, sample, smsMenu.getServiceUrl());
  }

  private void purchaseSample(SoundQueue soundPlayer, Sample sample, String serviceCode) {
    // Playback is reset before the resource task starts.
    soundPlayer.reset();
    ExtResourceCache manager = context.getResourceProvider().createResourceCache(context.getFileSystem());
    // On success, the code name is saved, the sound creator is rebuilt, and the sample is played
    // and confirmed; a failure of the task, or any exception in those steps other than
    // AbortException, leads to the default-sound offer.
    if(ui.runJob(Messages.get(488) + ' ' + sample.getName(), new SoundResourceTask(manager, sample.getCodeName(), serviceCode))) {
      try {
        resources.setString("sound.code.name", sample.getCodeName());
        context.getScreenDisplay().initSoundCreator();
        soundPlayer.onSelected(new EntryBatch(new SoundSample(sample.getPictureBytes())));
        ui.showInfo(Messages.get(487) + ' ' + sample.getName());
      } catch (AbortException e) {
        // Rethrown ahead of the generic catch, so it escapes instead of triggering the fallback.
        throw e;
      } catch (Exception e) {
        setDefaultCode(manager, ui);
      }
    }
    else
      setDefaultCode(manager, ui);
  }

  private ViewHolder createListScreen(Sample[] samples, ResourceSync stateJob, String previousSoundCode) {
    ViewHolder listScreen;
    // A null or empty sample array yields an empty list with only the back command.
    if(samples != null && samples.length != 0) {
      ListEntry[] options = new ListEntry[samples.length];
      for(int i = 0; i < samples.length; i++) {
        byte[] picture = samples[i].getIconBytes();
        OverlayImage imageIcon;
        if(picture != null)
          imageIcon = new OverlayImage(Image.createImage(picture, 0, picture.length));
        else
          imageIcon = null;

        final OverlayImage markerIcon;
        // A purchased mark takes precedence over an enabled mark, using icon ids 85 and 143;
        // neither state leaves no marker.
        if(stateJob.isPurchased(samples[i]))
          markerIcon = new IconItem(ui, 85);
        else if(stateJob.isEnabled(samples[i]))
          markerIcon = new IconItem(ui, 143);
        else
          markerIcon = null;

        // The sample matching the stored code gets the value 1; otherwise recommended samples get
        // 2 and the rest 0.
        if(samples[i].getCodeName().equals(previousSoundCode))
          options[i] = ListOptions.createOption(samples[i].getName(), samples[i], imageIcon, null, samples[i].getDescription(), 1, false, markerIcon);
        else
          options[i] = ListOptions.createOption(samples[i].getName(), samples[i], imageIcon, null, samples[i].getDescription(), samples[i].isRecommended() ? 2 : 0, false, markerIcon);
      }
      listScreen = ui.getDialogFactory().createOptionList(Messages.get(618), options, playCommand, backCommand, new Command[] {selectCommand}, false);
    }
    else {
      ListEntry[] options = new ListEntry[0];
      listScreen = ui.getDialogFactory().createOptionList(Messages.get(618), options, null, backCommand, null, true);
    }
    return listScreen;
  }

  private void setDefaultCode(ExtResourceCache manager, UiController ui) {
    // After a yes, the default code name for the language is fetched with no service code, and any
    // exception in that step shows error 146.
    if(ui.showYesNo(Messages.get(262), Messages.get(695))) {
      try {
        String defaultCodeName = LocaleFiles.langFileName(AppController.getInstance().getRegistryLoader().getLanguageCode());
        ui.runJobById(453, new SoundResourceTask(manager, defaultCodeName, null));
        context.getScreenDisplay().initSoundCreator();
      } catch (Exception e) {
        ui.showErrorById(146);
      }
    }
  }

}
