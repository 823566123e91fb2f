package unnamed;

class OwnerToggleListener extends ValueSetter {
  
  private final SoundOptionsMenu owner;
  
  OwnerToggleListener(final SoundOptionsMenu sender) {
    this.owner = sender;
  }
  
  public void setFlag(final boolean enabled) {
    if (enabled) {
      SoundOptionsMenu.b(this.owner).setToggleValue(SoundOptionsMenu.b(SoundOptionsMenu.a(this.owner)));
    }
  }
  
  public void setIntValue(final int value) {
    SoundOptionsMenu.b(this.owner).setToggleValue(value);
  }
  
}
