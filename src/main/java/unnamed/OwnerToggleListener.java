/*
 * Routes a setting to the owner's audio device volume mode: a value sets it directly, and enabling
 * reapplies the auto-volume value from preferences.
 */
package unnamed;

class OwnerToggleListener extends ValueSetter {
  
  private final SoundOptionsMenu owner;
  
  OwnerToggleListener(final SoundOptionsMenu sender) {
    this.owner = sender;
  }
  
  public void setFlag(final boolean enabled) {
    if (enabled) {
      SoundOptionsMenu.getAudioDevice(this.owner).setVolumeMode(SoundOptionsMenu.getAutoVolume(SoundOptionsMenu.getPreferences(this.owner)));
    }
  }
  
  public void setIntValue(final int value) {
    SoundOptionsMenu.getAudioDevice(this.owner).setVolumeMode(value);
  }
  
}
