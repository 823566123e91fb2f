/*
 * Applies a volume slider to the owner's audio device and plays a prompt through the
 * VoicePrompter, at most one per second.
 */
package unnamed;

class OwnerRateListener extends ValueSetter {
  
  private long lastUpdateTime;
  private final VoicePrompter sender;
  private final SoundOptionsMenu owner;
  
  OwnerRateListener(final SoundOptionsMenu player, final VoicePrompter sender) {
    this.owner = player;
    this.sender = sender;
    this.lastUpdateTime = System.currentTimeMillis();
  }
  
  /**
   * Enabling reapplies the volume stored in the owner's preferences; disabling changes nothing.
   */
  public void setFlag(final boolean enabled) {
    if (enabled) {
      SoundOptionsMenu.getAudioDevice(this.owner).setVolumeLevel(SoundOptionsMenu.getVolume(SoundOptionsMenu.getPreferences(this.owner)));
    }
  }
  
  public void setIntValue(final int value) {
    // Slider steps scale by 10, e.g. 7 sets level 70; the prompt plays only when more than 1000 ms
    // have passed since the last one or since construction.
    SoundOptionsMenu.getAudioDevice(this.owner).setVolumeLevel(value * 10);
    final long time = System.currentTimeMillis();
    if (time - this.lastUpdateTime > 1000L) {
      this.sender.playIfDue(new EntryBatch(new SoundSignature((byte)7)), SoundOptionsMenu.getAudioDevice(this.owner), true);
      this.lastUpdateTime = time;
    }
  }
  
}
