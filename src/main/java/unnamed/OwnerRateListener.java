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
  
  public void setFlag(final boolean enabled) {
    if (enabled) {
      SoundOptionsMenu.b(this.owner).setRate(SoundOptionsMenu.a(SoundOptionsMenu.a(this.owner)));
    }
  }
  
  public void setIntValue(final int value) {
    SoundOptionsMenu.b(this.owner).setRate(value * 10);
    final long time = System.currentTimeMillis();
    if (time - this.lastUpdateTime > 1000L) {
      this.sender.playIfDue(new EntryBatch(new SoundSignature((byte)7)), SoundOptionsMenu.b(this.owner), true);
      this.lastUpdateTime = time;
    }
  }
  
}
