package unnamed;

/**
 * Chooses and plays voice announcements, suppressing a repeat of the same batch within one minute.
 */
public class VoicePrompter {
	public static final SoundSignature[] ALERT_SOUNDS = {new SoundSignature((byte) 26)};
	public static final EntryBatch DEFAULT_ENTRY = new EntryBatch(new SoundSignature((byte) 20));
	public static final EntryBatch ALT_ENTRY = new EntryBatch(new SoundSignature((byte) 35));

	private EntryBatch lastPlayedFirst;
	private EntryBatch lastPlayedOther;
	private EntryBatch lastPlayed;
	private long lastPlayedTime;

	/**
	 * force bypasses only the repeat check. A null player still plays nothing.
	 */
	public boolean playIfDue(EntryBatch audioEntries, SelectionListener soundPlayer, boolean force) {
		if (soundPlayer != null && (force || shouldPlay(audioEntries))) {
			soundPlayer.onSelected(audioEntries);
			recordPlayed(audioEntries);
			return true;
		}
		return false;
	}

	public boolean playWithPriority(EntryBatch audioEntries, int priority, SelectionListener soundPlayer) {
		if (soundPlayer != null && shouldPlay(audioEntries)) {
			soundPlayer.onSelectedAt(audioEntries, priority);
			recordPlayed(audioEntries);
			return true;
		}
		return false;
	}

	public boolean play(EntryBatch audioEntries, SelectionListener soundPlayer) {
		return playWithPriority(audioEntries, 1, soundPlayer);

	}

	/**
	 * Ferry and other batches are remembered separately, so one kind never unblocks a repeat of
	 * the other. entries must hold at least one element.
	 */
	private void recordPlayed(EntryBatch audioEntries) {
		this.lastPlayedTime = System.currentTimeMillis();
		this.lastPlayed = audioEntries;
		if (audioEntries.entries[0].isFerry()) {
			this.lastPlayedOther = audioEntries;
		} else {
			this.lastPlayedFirst = audioEntries;
		}
	}

	private boolean shouldPlay(EntryBatch audioEntries) {
		// If there are no previous entries or they are too old, allow to play
		// the entry
		if (System.currentTimeMillis() - this.lastPlayedTime > 1000 * 60) {
			return true;
		}

		EntryBatch ae = audioEntries.entries[0].isFerry() ? this.lastPlayedOther : this.lastPlayedFirst;
		return ae == null || !ae.equals(audioEntries);
	}

	public void replayLast(SelectionListener soundPlayer) {
		if (soundPlayer != null && this.lastPlayed != null) {
			soundPlayer.onSelectedAt(this.lastPlayed, 1);
		}
	}

	/**
	 * Selects voice texts which have to be played at the current place.
	 * 
	 * @param navigationEntry the currently voiced navigation entry
	 * @param distance distance in kilometers from the current position to the
	 * turn
	 * @param currentSpeed current speed if available
	 * @param entryChanged whether the entry is announced for the first time
	 * @param filter the filter used to filter out unnecessary sounds
	 * @param playLag the delay in milliseconds that will be used to calculate
	 * the distance
	 * @return a sound to play or <code>null</code> if none is to be played
	 */
	public SoundSignature selectSound(VariantValue navigationEntry, double distance, float currentSpeed, boolean entryChanged,
			SoundFilter filter, long playLag) {
		// Get the distance threshold (in km) from which the turn is announced
		double cutoffDistance = 0;
		// A flagged non-turn entry is announced from 0.55 km. Other non-turn entries use 0, so
		// they are announced only once dist is no longer positive. Turns and a null entry use 5.05
		// km on first announcement and 0.4 km afterwards.
		if (navigationEntry != null && !navigationEntry.isTurnType()) {
			if (navigationEntry.isFlaggedType()) {
				cutoffDistance = 0.55f;
			}
		} else {
			cutoffDistance = entryChanged ? 5.05f : 0.4f;
		}

		// Distance left once the far lag has elapsed
		double dist = distance - Utils.distanceFromSpeed(getFarLagMs(playLag), currentSpeed);

		// The requested distance has not reached the threshold yet
		if (dist > cutoffDistance) {
			return null;
		}

		byte distanceSound;

		if (entryChanged) {
			// If there isn't enough distance left after the close lag, skip the
			// 'distance' sound and announce the 'sign' immediately
			if (distance - Utils.distanceFromSpeed(getCloseLagMs(playLag), currentSpeed) < 0.04f) {
				// With no entry, this returns a standalone sound without consulting the filter.
				if (navigationEntry == null) {
					return new SoundSignature((byte) 22);
				}
				distanceSound = -1;
			} else if (0.05f <= dist && dist <= 0.075f) {
				distanceSound = 24;
			} else if (0.08f < dist && dist <= 0.12f) {
				distanceSound = 8;
			} else if (0.17f < dist && dist <= 0.22f) {
				distanceSound = 9;
			} else if (0.27f < dist && dist <= 0.32f) {
				distanceSound = 25;
			} else if (0.45f < dist && dist <= 0.55f) {
				distanceSound = 10;
			} else if (0.95f < dist && dist <= 1.05f) {
				distanceSound = 11;
			} else if (1.95f < dist && dist <= 2.05f) {
				distanceSound = 27;
			} else if (2.95f < dist && dist <= 3.05f) {
				distanceSound = 28;
			} else if (4.95f < dist && dist <= 5.05f) {
				distanceSound = 29;
			} else {
				// Intermediate ranges are not announced
				return null;
			}

			// Skip sounds rejected by the filter
			if (!filter.accepts((int) distanceSound)) {
				return null;
			}
		} else {
			// Repeat announcements use the raw distance, not dist, and stop above 0.4 km.
			if (distance < 0.075f) {
				// If there is too little distance, the 'distance' sound will be
				// skipped and only the 'sign' sound will be played
				distanceSound = -1;
			} else if (distance < 0.15f) {
				distanceSound = 8;
			} else if (distance < 0.25) {
				distanceSound = 9;
			} else if (distance <= 0.4f) {
				distanceSound = 25;
			} else {
				// Too far for any 'distance' sound
				return null;
			}
		}

		// Append the type to the composition

		if (navigationEntry != null) {
			short type = navigationEntry.getType();
			byte sign1;
			switch (type) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 10:
				case 11:
					sign1 = directionToSound(type);
					break;
				case 8: {
					int roundaboutDescent = navigationEntry.getSecondByte();
					if (roundaboutDescent == 0xFF) {
						// The descent number is missing
						return new SoundSignature(distanceSound, (byte) 21, (byte) 6);
					}
					// The exit sound comes from the low byte and the entry sound from the second
					// byte. Numbers outside 1 to 7 yield -1 in that slot.
					return new SoundSignature(distanceSound, roundaboutExitSound(navigationEntry.getLowByte()),
							roundaboutEntrySound(roundaboutDescent));
				}
				case 20:
				case 21:
				case 22:
					// Values below 90 choose sound 34, and all others choose 30.
					sign1 = navigationEntry.getFirstByte() < 90 ? (byte) 34 : (byte) 30;
					break;
				case 23: {
					int exitNumber = navigationEntry.getIntValue();
					// An exit number of 0 plays nothing.
					return exitNumber == 0 ? null : new SoundSignature(distanceSound, (byte) 31, roundaboutExitSound(exitNumber));
				}
				case 24:
					sign1 = 33;
					break;
				case 25:
					sign1 = 32;
					break;
				default:
					// The voiced direction is missing or not supported yet
					return null;
			}
			// A -1 slot is skipped, as with distanceSound.
			return new SoundSignature(distanceSound, sign1, (byte) -1);
		}
		// No direction available
		return new SoundSignature(distanceSound, (byte) 21, (byte) -1);

	}

	private long getCloseLagMs(long lag) {
		return 2000 + lag;
	}

	private long getFarLagMs(long lag) {
		return 4000 + lag;
	}

	private static byte directionToSound(short type) {
		switch (type) {
			case 0:
				return 7;
			case 1:
				return 1;
			case 2:
				return 4;
			case 3:
				return 0;
			case 4:
				return 3;
			case 5:
				return 2;
			case 6:
				return 5;
			case 7:
				return 6;
			case 10:
				return 43;
			case 11:
				return 44;
		}
		// Called only with the listed types. Anything else maps to 0.
		return 0;
	}

	private static byte roundaboutExitSound(int exitNumber) {
		// Exits 1 to 7 map to consecutive sounds 36 to 42, and any other number to -1.
		switch (exitNumber) {
			case 1:
				return 36;
			case 2:
				return 37;
			case 3:
				return 38;
			case 4:
				return 39;
			case 5:
				return 40;
			case 6:
				return 41;
			case 7:
				return 42;
		}
		return -1;
	}

	private static byte roundaboutEntrySound(int exitNumber) {
		switch (exitNumber) {
			case 1:
				return 12;
			case 2:
				return 13;
			case 3:
				return 14;
			case 4:
				return 15;
			case 5:
				return 16;
			case 6:
				return 17;
			case 7:
				return 18;
		}
		return -1;
	}

}
