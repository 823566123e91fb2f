/*
 * Routes a setting to the owner's audio device speed index: a value sets it directly, and enabling
 * reapplies the threshold from preferences.
 */
package unnamed;

class OwnerVolumeListener extends ValueSetter {
  
  private final SoundOptionsMenu owner;
  
  OwnerVolumeListener(final SoundOptionsMenu sender) {
    this.owner = sender;
  }
  
  public void setFlag(final boolean enabled) {
    if (enabled) {
      SoundOptionsMenu.getAudioDevice(this.owner).setVolumeSpeedIndex(SoundOptionsMenu.getAutoVolumeThreshold(SoundOptionsMenu.getPreferences(this.owner)));
    }
  }
  
  public void setIntValue(final int value) {
    SoundOptionsMenu.getAudioDevice(this.owner).setVolumeSpeedIndex(value);
  }
  
}
