/*
 * Loads the sound resource named in the user registry under "sound.code.name", which defaults to
 * the file name for the current language. If that job returns false, it runs the job once more
 * with the default name.
 */
package unnamed;

public class SoundCodeInitializer {
   private final AppController context;
   private final ExtResourceCache screen;

   public SoundCodeInitializer(AppController context, ExtResourceCache screen) {
      this.context = context;
      this.screen = screen;
   }

   public void applySoundCode() {
      String language = this.context.getRegistryLoader().getLanguageCode();
      String defaultCodeName = LocaleFiles.langFileName(language);
      String soundCodeName = this.context.getSession().getUserPointsRegistry().getString("sound.code.name", defaultCodeName);
      UiController ui = this.context.getUi();
      if (!ui.runJobById(453, new SoundResourceTask(this.screen, soundCodeName, null))) {
         ui.runJobById(453, new SoundResourceTask(this.screen, defaultCodeName, null));
      }

   }
}
