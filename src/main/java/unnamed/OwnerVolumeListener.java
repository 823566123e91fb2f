package unnamed;

class OwnerVolumeListener extends ValueSetter {
  
  private final SoundOptionsMenu owner;
  
  OwnerVolumeListener(final SoundOptionsMenu sender) {
    this.owner = sender;
  }
  
  public void setFlag(final boolean enabled) {
    if (enabled) {
      SoundOptionsMenu.b(this.owner).setVolume(SoundOptionsMenu.c(SoundOptionsMenu.a(this.owner)));
    }
  }
  
  public void setIntValue(final int value) {
    SoundOptionsMenu.b(this.owner).setVolume(value);
  }
  
}
