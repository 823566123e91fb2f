/*
 * Builds spoken sentences as sequences of Byte indexes into soundNames, which setItems appends in
 * play order to a caller-supplied Vector. A sentence is put together from a SoundSignature's three
 * codes: firstType picks a distance, secondType the action, and thirdType an ordinal, a sliproad
 * ordinal or an extra "back". The same table is also exposed as an item list through getCount and
 * getLabel, with fixed enabled, selected and default indexes and a fixed title.
 */
package unnamed;

import java.util.Vector;

/**
 * Maps turn instructions to the sounds to play.
 */
public class VoiceSoundMapper implements ItemSetListener
{
	/**
	 * The position in this table is the sound id that setItems stores as a Byte, so reordering or
	 * inserting entries changes every spoken sentence; the index comments must stay in step with
	 * the array positions.
	 */
	public static final String[] soundNames = {
		/* 0 */ "left",
		/* 1 */ "right",
		/* 2 */ "straight",
		/* 3 */ "back",
		/* 4 */ "slightly",
		/* 5 */ "tightly",
		/* 6 */ "50",
		/* 7 */ "100",
		/* 8 */ "200",
		/* 9 */ "300",
		/* 10 */ "500",
		/* 11 */ "1000",
		/* 12 */ "2km",
		/* 13 */ "3km",
		/* 14 */ "5km",
		/* 15 */ "sliproad",
		/* 16 */ "rondabout",
		/* 17 */ "1st",
		/* 18 */ "2nd",
		/* 19 */ "3rd",
		/* 20 */ "4th",
		/* 21 */ "5th",
		/* 22 */ "6th",
		/* 23 */ "7th",
		/* 24 */ "hello",
		/* 25 */ "deviate",
		/* 26 */ "destination",
		/* 27 */ "arrival",
		/* 28 */ "route",
		/* 29 */ "then",
		/* 30 */ "wrong_way",
		/* 31 */ "radar",
		/* 32 */ "pause",
		/* 33 */ "pre-pause",
		/* 34 */ "waypoint",
		/* 35 */ "dangerous_place",
		/* 36 */ "possible_control",
		/* 37 */ "possible_radar",
		/* 38 */ "rerouting",
		/* 39 */ "keep_left",
		/* 40 */ "keep_right",
		/* 41 */ "left_slightly",
		/* 42 */ "left_tightly",
		/* 43 */ "right_slightly",
		/* 44 */ "right_tightly",
		/* 45 */ "turn",
		/* 46 */ "if_possible",
		/* 47 */ "monapi_message_received",
		/* 48 */ "slow_down",
	};

	/**
	 * Appends, in order: "then" unless this is the first sentence, a distance for firstType,
	 * "roundabout" when thirdType is set and secondType is not 31, the action for secondType, and
	 * finally thirdType's ordinal or extra words. Codes that no switch lists add nothing. For
	 * example, firstType 9, secondType 3, thirdType -1 with turnTo gives 200, turn, right.
	 */
	public void setItems(Vector tmpSoundsToPlay, SoundSignature ti, boolean firstSentence, boolean turnTo) {
		if (firstSentence == false) { tmpSoundsToPlay.addElement(new Byte((byte)(29))); } // then
		switch (ti.firstType)
		{
		case 8:
			tmpSoundsToPlay.addElement(new Byte((byte)(7))); // 100
			break;
		case 9:
			tmpSoundsToPlay.addElement(new Byte((byte)(8))); // 200
			break;
		case 10:
			tmpSoundsToPlay.addElement(new Byte((byte)(10))); // 500
			break;
		case 11:
			tmpSoundsToPlay.addElement(new Byte((byte)(11))); // 1000
			break;
		case 24:
			tmpSoundsToPlay.addElement(new Byte((byte)(6))); // 50
			break;
		case 25:
			tmpSoundsToPlay.addElement(new Byte((byte)(9))); // 300
			break;
		case 27:
			tmpSoundsToPlay.addElement(new Byte((byte)(12))); // 2km
			break;
		case 28:
			tmpSoundsToPlay.addElement(new Byte((byte)(13))); // 3km
			break;
		case 29:
			tmpSoundsToPlay.addElement(new Byte((byte)(14))); // 5km
			break;
		}
		// An ordinal code in thirdType is therefore spoken after "roundabout" and the action;
		// thirdType 38 ends the sentence with 3rd.
		if (-1 != ti.thirdType && (ti.secondType != 31)) {
			tmpSoundsToPlay.addElement(new Byte((byte)(16))); // roundabout
		}
		switch (ti.secondType)
		{
		case 0:
			// turnTo only puts "turn" before the six left and right variants; the other actions
			// ignore it.
			if (turnTo) { tmpSoundsToPlay.addElement(new Byte((byte)(45))); } // turn
			tmpSoundsToPlay.addElement(new Byte((byte)(0))); // left
			break;
		case 1:
			if (turnTo) { tmpSoundsToPlay.addElement(new Byte((byte)(45))); } // turn
			tmpSoundsToPlay.addElement(new Byte((byte)(41))); // left slightly
			break;
		case 2:
			if (turnTo) { tmpSoundsToPlay.addElement(new Byte((byte)(45))); } // turn
			tmpSoundsToPlay.addElement(new Byte((byte)(42))); // left tightly
			break;
		case 3:
			if (turnTo) { tmpSoundsToPlay.addElement(new Byte((byte)(45))); } // turn
			tmpSoundsToPlay.addElement(new Byte((byte)(1))); // right
			break;
		case 4:
			if (turnTo) { tmpSoundsToPlay.addElement(new Byte((byte)(45))); } // turn
			tmpSoundsToPlay.addElement(new Byte((byte)(43))); // right slightly
			break;
		case 5:
			if (turnTo) { tmpSoundsToPlay.addElement(new Byte((byte)(45))); } // turn
			tmpSoundsToPlay.addElement(new Byte((byte)(44))); // right tightly
			break;
		case 6:
			tmpSoundsToPlay.addElement(new Byte((byte)(46))); // if possible
			tmpSoundsToPlay.addElement(new Byte((byte)(3))); // back
			break;
		case 7:
			tmpSoundsToPlay.addElement(new Byte((byte)(2))); // straight
			break;
		case 19:
			tmpSoundsToPlay.addElement(new Byte((byte)(24))); // hello
			break;
		case 20:
			tmpSoundsToPlay.addElement(new Byte((byte)(25))); // deviate
			break;
		case 21:
			tmpSoundsToPlay.addElement(new Byte((byte)(26))); // destination
			break;
		case 22:
			tmpSoundsToPlay.addElement(new Byte((byte)(27))); // arrival
			break;
		case 26:
			tmpSoundsToPlay.addElement(new Byte((byte)(30))); // wrong way
			break;
		case 30:
			tmpSoundsToPlay.addElement(new Byte((byte)(31))); // radar
			break;
		case 31:
			// This case returns early, so the ordinal comes before "waypoint" and the thirdType
			// handling below is skipped; thirdType 36 gives 1st, waypoint, with no "roundabout".
			if (ti.thirdType != -1) {
				addNumeralSound(tmpSoundsToPlay, ti.thirdType);
			}
			tmpSoundsToPlay.addElement(new Byte((byte)(34))); // waypoint
			return;
		case 32:
			tmpSoundsToPlay.addElement(new Byte((byte)(35))); // dangerous place
			break;
		case 33:
			tmpSoundsToPlay.addElement(new Byte((byte)(36))); // possible control
			break;
		case 34:
			tmpSoundsToPlay.addElement(new Byte((byte)(37))); // possible radar
			break;
		case 35:
			tmpSoundsToPlay.addElement(new Byte((byte)(38))); // rerouting
			break;
		case 43:
			tmpSoundsToPlay.addElement(new Byte((byte)(39))); // keep left
			break;
		case 44:
			tmpSoundsToPlay.addElement(new Byte((byte)(40))); // keep right
			break;
		case 45:
			tmpSoundsToPlay.addElement(new Byte((byte)(47))); // monapi message received
			break;
		case 46:
			tmpSoundsToPlay.addElement(new Byte((byte)(48))); // slow down
			break;
		}
		if (-1 != ti.thirdType) {
			// Codes 36 to 42 give the ordinals 1st to 7th alone, while 12 to 18 give the same
			// ordinals followed by "sliproad".
			if (isNumeralSound(ti.thirdType)) {
				addNumeralSound(tmpSoundsToPlay, ti.thirdType);
			} else {
				switch (ti.thirdType) {
				case 6:
					// "back" is not added when secondType is 21, which announces the destination.
					if (ti.secondType != 21) {
						tmpSoundsToPlay.addElement(new Byte((byte)(3))); // back
					}
					break;
				case 12:
					tmpSoundsToPlay.addElement(new Byte((byte)(17))); // 1st
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				case 13:
					tmpSoundsToPlay.addElement(new Byte((byte)(18))); // 2nd
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				case 14:
					tmpSoundsToPlay.addElement(new Byte((byte)(19))); // 3rd
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				case 15:
					tmpSoundsToPlay.addElement(new Byte((byte)(20))); // 4th
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				case 16:
					tmpSoundsToPlay.addElement(new Byte((byte)(21))); // 5th
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				case 17:
					tmpSoundsToPlay.addElement(new Byte((byte)(22))); // 6th
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				case 18:
					tmpSoundsToPlay.addElement(new Byte((byte)(23))); // 7th
					tmpSoundsToPlay.addElement(new Byte((byte)(15))); // sliproad
					break;
				}
			}
		}
	}

	/**
	 * Codes outside 36 to 42 add nothing, so the waypoint case can call this without checking
	 * isNumeralSound first.
	 */
	private void addNumeralSound(Vector tmpSoundsToPlay, byte numeral) {
		switch (numeral) {
		case 36:
			tmpSoundsToPlay.addElement(new Byte((byte)(17))); // 1st
			break;
		case 37:
			tmpSoundsToPlay.addElement(new Byte((byte)(18))); // 2nd
			break;
		case 38:
			tmpSoundsToPlay.addElement(new Byte((byte)(19))); // 3rd
			break;
		case 39:
			tmpSoundsToPlay.addElement(new Byte((byte)(20))); // 4th
			break;
		case 40:
			tmpSoundsToPlay.addElement(new Byte((byte)(21))); // 5th
			break;
		case 41:
			tmpSoundsToPlay.addElement(new Byte((byte)(22))); // 6th
			break;
		case 42:
			tmpSoundsToPlay.addElement(new Byte((byte)(23))); // 7th
			break;
		default:
			break;
		}
	}

	private boolean isNumeralSound(byte tmpType) {
		return (tmpType >= 36 && tmpType <= 42);
	}

	public int getCount() {
		return soundNames.length;
	}

	/**
	 * Indexes soundNames directly, so any index outside 0 to 48 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getLabel(int index) {
		return soundNames[index];
	}

	/**
	 * Only index 24, "hello", reports enabled.
	 */
	public boolean isEnabled(int index) {
		return index == 24;
	}

	/**
	 * Fixed indexes: 32, "pause", is reported as selected and 33, "pre-pause", as default,
	 * whatever the state.
	 */
	public int getSelectedIndex() {
		return 32;
	}

	public int getDefaultIndex() {
		return 33;
	}

	public String getTitle() {
		return "pl";
	}
}
