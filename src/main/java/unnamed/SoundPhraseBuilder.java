package unnamed;

import java.util.Vector;

/**
 * Turns a SoundSignature instruction into sound codes and appends them as Byte objects to the
 * caller's Vector. It also exposes the fixed SOUND_NAMES table through the ItemSetListener
 * methods. setItems appends in order: an optional joining code, one code for a known firstType,
 * one or two codes chosen by secondType, and finally codes derived from thirdType. Codes are only
 * ever appended, so the Vector keeps growing across calls.
 */
public class SoundPhraseBuilder implements ItemSetListener {

	/**
	 * Position matters here: getLabel returns SOUND_NAMES[index], and isEnabled, getSelectedIndex
	 * and getDefaultIndex refer to positions 26, 34 and 35. Inserting or reordering entries
	 * changes what those methods return.
	 */
	public static final String[] SOUND_NAMES = new String[] {
			"left",
			"right",
			"straight",
			"left_slightly",
			"left_tightly",
			"right_slightly",
			"right_tightly",
			"back",
			"50",
			"100",
			"200",
			"300",
			"500",
			"1000",
			"2km",
			"3km",
			"5km",
			"sliproad",
			"roundabout",
			"1st",
			"2nd",
			"3rd",
			"4th",
			"5th",
			"6th",
			"7th",
			"hello",
			"deviate",
			"destination",
			"arrival",
			"route",
			"then",
			"wrong_way",
			"radar",
			"pause",
			"pre-pause",
			"waypoint",
			"dangerous_place",
			"possible_control",
			"possible_radar",
      "turn",
      "keep_left",
      "keep_right",
      "if_possible",
      "monapi_message_received",
      "slow_down"

	};

	public void setItems(Vector tmpSoundsToPlay, SoundSignature instruction,
        boolean isFirstSentence,
        boolean shouldUseTurnInsted) {
      // Every sentence after the first starts with code 31.
      if (!isFirstSentence) {
        tmpSoundsToPlay.addElement(new Byte((byte) 31));
      }
      // Only firstType values 8–11, 24, 25 and 27–29 add a code; any other value adds nothing.
      switch (instruction.firstType) {
      case 8:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 9));
        break;
      case 9:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 10));
        break;
      case 10:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 12));
        break;
      case 11:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 13));
        break;
      case 24:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 8));
        break;
      case 25:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 11));
        break;
      case 27:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 14));
        break;
      case 28:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 15));
        break;
      case 29:
    	  tmpSoundsToPlay.addElement(new Byte((byte) 16));
        break;
      }

      // When a thirdType is present, code 18 goes before the secondType codes. The exception is
      // secondType 31, whose branch handles thirdType on its own.
      if (-1 != instruction.thirdType) {
        if (instruction.secondType != 31)
        {
    		tmpSoundsToPlay.addElement(new Byte((byte)18));
        }
      }

      // A secondType with no case adds no code, but execution still continues to the thirdType
      // step.
      switch (instruction.secondType) {
      case 0:
    	  // For secondType 0–5, shouldUseTurnInsted puts code 40 before the direction code. For
    	  // example, secondType 3 with the flag set gives 40 then 1.
    	  if (shouldUseTurnInsted) {
    		  tmpSoundsToPlay.addElement(new Byte((byte)40));
    	  }
          tmpSoundsToPlay.addElement(new Byte((byte)0));
          break;
      case 1:
          if (shouldUseTurnInsted) {
        	  tmpSoundsToPlay.addElement(new Byte((byte)40));
          }
    	  tmpSoundsToPlay.addElement(new Byte((byte)3));
          break;
      case 2:
          if (shouldUseTurnInsted) {
        	  tmpSoundsToPlay.addElement(new Byte((byte)40));
          }
    	  tmpSoundsToPlay.addElement(new Byte((byte)4));
          break;
      case 3:
          if (shouldUseTurnInsted) {
        	  tmpSoundsToPlay.addElement(new Byte((byte)40));
          }
    	  tmpSoundsToPlay.addElement(new Byte((byte)1));
          break;
      case 4:
          if (shouldUseTurnInsted) {
        	  tmpSoundsToPlay.addElement(new Byte((byte)40));
          }
    	  tmpSoundsToPlay.addElement(new Byte((byte)5));
          break;
      case 5:
          if (shouldUseTurnInsted) {
        	  tmpSoundsToPlay.addElement(new Byte((byte)40));
          }
    	  tmpSoundsToPlay.addElement(new Byte((byte)6));
          break;
      case 6:
    	  // secondType 6 always gives the pair 43 and 7, whatever the flag.
    	  tmpSoundsToPlay.addElement(new Byte((byte)43));
    	  tmpSoundsToPlay.addElement(new Byte((byte)7));
          break;
      case 7:
    	  tmpSoundsToPlay.addElement(new Byte((byte)2));
          break;
      case 19:
    	  tmpSoundsToPlay.addElement(new Byte((byte)26));
          break;
      case 20:
    	  tmpSoundsToPlay.addElement(new Byte((byte)27));
          break;
      case 21:
    	  tmpSoundsToPlay.addElement(new Byte((byte)28));
          break;
      case 22:
    	  tmpSoundsToPlay.addElement(new Byte((byte)29));
          break;
      case 26:
    	  tmpSoundsToPlay.addElement(new Byte((byte)32));
          break;
      case 30:
    	  tmpSoundsToPlay.addElement(new Byte((byte)33));
          break;
      case 31:
        // Appends the numeral for thirdType if one is set, then code 36, and returns early, so the
        // thirdType step below never runs. For example, thirdType 37 gives 20 then 36.
        if (instruction.thirdType != -1) {
          appendNumeral(tmpSoundsToPlay, instruction.thirdType);
        }
    	tmpSoundsToPlay.addElement(new Byte((byte)36));
        return;
      case 32:
    	  tmpSoundsToPlay.addElement(new Byte((byte)37));
          break;
      case 33:
    	  tmpSoundsToPlay.addElement(new Byte((byte)38));
          break;
      case 34:
    	  tmpSoundsToPlay.addElement(new Byte((byte)39));
          break;
      case 43:
          tmpSoundsToPlay.addElement(new Byte((byte)(41)));
          break;
      case 44:
          tmpSoundsToPlay.addElement(new Byte((byte)(42)));
          break;
      case 45:
          tmpSoundsToPlay.addElement(new Byte((byte)(44)));
          break;
      case 46:
          tmpSoundsToPlay.addElement(new Byte((byte)(45)));
          break;

      }

      // thirdType 6 adds 7 unless secondType was 21. Values 12–18 add thirdType+7 followed by 17,
      // so 14 gives 21 then 17. Other values add nothing.
      if (-1 != instruction.thirdType) {
        switch (instruction.thirdType) {
          case 6: {
            if (instruction.secondType != 21) {
            	tmpSoundsToPlay.addElement(new Byte((byte) 7));
            }
            break;
          }
          case 12: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 19));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
            break;
          }
          case 13: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 20));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
            break;
          }
          case 14: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 21));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
						break;
          }
          case 15: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 22));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
            break;
          }
          case 16: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 23));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
            break;
          }
          case 17: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 24));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
            break;
          }
          case 18: {
        	  tmpSoundsToPlay.addElement(new Byte((byte) 25));
        	  tmpSoundsToPlay.addElement(new Byte((byte) 17));
            break;
          }
        }
      }
    }

    /**
     * Subtracting 36 maps no values 36–42 onto codes 19–25; for example, 38 becomes case 2, which
     * gives 21. Values outside that range append nothing.
     */
    private void appendNumeral(Vector soundsToPlay, byte no) {
      switch (no - 36) {
        case 0: {
          soundsToPlay.addElement(new Byte((byte)(19)));
          break;
        }
        case 1: {
        	soundsToPlay.addElement(new Byte((byte)(20)));
          break;
        }
        case 2: {
        	soundsToPlay.addElement(new Byte((byte)(21)));
          break;
        }
        case 3: {
        	soundsToPlay.addElement(new Byte((byte)(22)));
          break;
        }
        case 4: {
        	soundsToPlay.addElement(new Byte((byte)(23)));
          break;
        }
        case 5: {
        	soundsToPlay.addElement(new Byte((byte)(24)));
          break;
        }
        case 6: {
        	soundsToPlay.addElement(new Byte((byte)(25)));
          break;
        }
      }

    }

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		// Returns 46, the length of the name table.
		return SOUND_NAMES.length;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLabel(int index) {
		return SOUND_NAMES[index];
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isEnabled(int index) {
		// Only index 26, the "hello" entry, reports enabled.
		return index == 26;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSelectedIndex() {
      // Fixed position 34 in SOUND_NAMES, the "pause" entry.
      return 34;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getDefaultIndex() {
		// Fixed position 35 in SOUND_NAMES, the "pre-pause" entry.
		return 35;
	}

	public String getTitle() {
		return "en"; 
	}

}
