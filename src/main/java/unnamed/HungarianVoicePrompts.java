/*
 * Turns a route instruction into an ordered list of sound positions and also serves the table of
 * sound names as a list source. setItems appends Byte values to the caller's Vector in spoken
 * order: an optional linking word, a distance from firstType, a roundabout marker, the manoeuvre
 * from secondType, and then an ordinal or extra sound from thirdType. Every value it appends lies
 * within the 43 positions of the static soundNames array, which getCount and getLabel also read.
 */
package unnamed;

import java.util.Vector;

public class HungarianVoicePrompts implements ItemSetListener {
   /**
    * The order of names is fixed because setItems and the index getters refer to entries by
    * position, for example 29 is "then", 18 is "roundabout" and 17 is "exit"; inserting or
    * reordering names shifts every one of those numbers.
    */
   public static final String[] soundNames = new String[]{"left", "right", "straight", "back", "left_slightly", "right_slightly", "left_sharply", "right_sharply", "50", "100", "200", "300", "500", "1000", "2km", "3km", "5km", "exit", "roundabout", "1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "deviate", "end_of_route", "arrival", "then", "wrong_way", "radar", "pause", "pre-pause", "waypoint", "dangerous_place", "possible_control", "possible_radar", "keep_left", "keep_right", "rerouting", "monapi_message_received", "slow_down"};

   /**
    * Appends to tmpSoundsToPlay without clearing it, so several sentences can build up in one
    * Vector. Example: firstSentence false, firstType 9, secondType 0 and thirdType 13 append 29,
    * 10, 18, 0, 20, 17, which are the positions of then, 200, roundabout, left, 2nd and exit.
    */
   public void setItems(Vector tmpSoundsToPlay, SoundSignature instruction, boolean firstSentence, boolean addTurnSound) {
      // A sentence after the first begins with position 29 ("then") so that chained instructions
      // are spoken as one phrase.
      if (!firstSentence) {
         tmpSoundsToPlay.addElement(new Byte((byte)29));
      }

      // Only distance codes 8 to 11, 24, 25 and 27 to 29 produce a sound; for example 24 gives 8
      // ("50") and 25 gives 11 ("300"). Any other firstType adds no distance.
      switch(instruction.firstType) {
      case 8:
         tmpSoundsToPlay.addElement(new Byte((byte)9));
         break;
      case 9:
         tmpSoundsToPlay.addElement(new Byte((byte)10));
         break;
      case 10:
         tmpSoundsToPlay.addElement(new Byte((byte)12));
         break;
      case 11:
         tmpSoundsToPlay.addElement(new Byte((byte)13));
         break;
      case 24:
         tmpSoundsToPlay.addElement(new Byte((byte)8));
         break;
      case 25:
         tmpSoundsToPlay.addElement(new Byte((byte)11));
         break;
      case 27:
         tmpSoundsToPlay.addElement(new Byte((byte)14));
         break;
      case 28:
         tmpSoundsToPlay.addElement(new Byte((byte)15));
         break;
      case 29:
         tmpSoundsToPlay.addElement(new Byte((byte)16));
      }

      // The roundabout marker goes in whenever thirdType is set, but not for secondType 31, which
      // uses thirdType as the waypoint's ordinal instead.
      if (-1 != instruction.thirdType && instruction.secondType != 31) {
         tmpSoundsToPlay.addElement(new Byte((byte)18));
      }

      // Maps manoeuvre codes to sound positions, for example 3 to 1 ("right") and 7 to 2
      // ("straight"); an unknown code adds nothing, and the thirdType step below still runs.
      switch(instruction.secondType) {
      case 0:
         tmpSoundsToPlay.addElement(new Byte((byte)0));
         break;
      case 1:
         tmpSoundsToPlay.addElement(new Byte((byte)4));
         break;
      case 2:
         tmpSoundsToPlay.addElement(new Byte((byte)6));
         break;
      case 3:
         tmpSoundsToPlay.addElement(new Byte((byte)1));
         break;
      case 4:
         tmpSoundsToPlay.addElement(new Byte((byte)5));
         break;
      case 5:
         tmpSoundsToPlay.addElement(new Byte((byte)7));
         break;
      case 6:
         tmpSoundsToPlay.addElement(new Byte((byte)3));
         break;
      case 7:
         tmpSoundsToPlay.addElement(new Byte((byte)2));
         break;
      case 20:
         tmpSoundsToPlay.addElement(new Byte((byte)26));
         break;
      case 21:
         tmpSoundsToPlay.addElement(new Byte((byte)27));
         break;
      case 22:
         tmpSoundsToPlay.addElement(new Byte((byte)28));
         break;
      case 26:
         tmpSoundsToPlay.addElement(new Byte((byte)30));
         break;
      case 30:
         tmpSoundsToPlay.addElement(new Byte((byte)31));
         break;
      case 31:
         // With thirdType set, an ordinal in 36..42 is spoken before "waypoint"; other thirdType
         // values add nothing here.
         if (instruction.thirdType != -1) {
            this.addNumeralSound(tmpSoundsToPlay, instruction.thirdType);
         }

         // The early return skips the thirdType block below, so the waypoint's ordinal is not
         // added a second time.
         tmpSoundsToPlay.addElement(new Byte((byte)34));
         return;
      case 32:
         tmpSoundsToPlay.addElement(new Byte((byte)35));
         break;
      case 33:
         tmpSoundsToPlay.addElement(new Byte((byte)36));
         break;
      case 34:
         tmpSoundsToPlay.addElement(new Byte((byte)37));
         break;
      case 35:
         tmpSoundsToPlay.addElement(new Byte((byte)40));
         break;
      case 43:
         tmpSoundsToPlay.addElement(new Byte((byte)38));
         break;
      case 44:
         tmpSoundsToPlay.addElement(new Byte((byte)39));
         break;
      case 45:
         tmpSoundsToPlay.addElement(new Byte((byte)41));
         break;
      case 46:
         tmpSoundsToPlay.addElement(new Byte((byte)42));
      }

      if (-1 != instruction.thirdType) {
         // Codes 36..42 give a bare ordinal, while the switch below maps 12..18 to the same
         // ordinals followed by "exit".
         if (this.isNumeralSound(instruction.thirdType)) {
            this.addNumeralSound(tmpSoundsToPlay, instruction.thirdType);
         } else {
            switch(instruction.thirdType) {
            case 6:
               // Adds "back" unless the manoeuvre was 21 (position 27, "end_of_route"). Control
               // then falls through to the shared break and adds nothing more.
               if (instruction.secondType != 21) {
                  tmpSoundsToPlay.addElement(new Byte((byte)3));
               }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            default:
               break;
            // Codes 12 to 18 map in order to ordinals 1st to 7th (positions 19 to 25), each
            // followed by "exit"; for example 14 gives 21 and then 17.
            case 12:
               tmpSoundsToPlay.addElement(new Byte((byte)19));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
               break;
            case 13:
               tmpSoundsToPlay.addElement(new Byte((byte)20));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
               break;
            case 14:
               tmpSoundsToPlay.addElement(new Byte((byte)21));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
               break;
            case 15:
               tmpSoundsToPlay.addElement(new Byte((byte)22));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
               break;
            case 16:
               tmpSoundsToPlay.addElement(new Byte((byte)23));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
               break;
            case 17:
               tmpSoundsToPlay.addElement(new Byte((byte)24));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
               break;
            case 18:
               tmpSoundsToPlay.addElement(new Byte((byte)25));
               tmpSoundsToPlay.addElement(new Byte((byte)17));
            }

         }
      }
   }

   /**
    * Maps 36..42 to positions 19..25 ("1st" to "7th"), so code 38 adds 21 ("3rd"). Any other value
    * adds nothing.
    */
   private void addNumeralSound(Vector soundsToPlay, byte numeralSound) {
      switch(numeralSound) {
      case 36:
         soundsToPlay.addElement(new Byte((byte)19));
         break;
      case 37:
         soundsToPlay.addElement(new Byte((byte)20));
         break;
      case 38:
         soundsToPlay.addElement(new Byte((byte)21));
         break;
      case 39:
         soundsToPlay.addElement(new Byte((byte)22));
         break;
      case 40:
         soundsToPlay.addElement(new Byte((byte)23));
         break;
      case 41:
         soundsToPlay.addElement(new Byte((byte)24));
         break;
      case 42:
         soundsToPlay.addElement(new Byte((byte)25));
      }

   }

   /**
    * The range is inclusive at both ends and matches exactly the cases that addNumeralSound
    * handles.
    */
   private boolean isNumeralSound(byte sound) {
      return sound >= 36 && sound <= 42;
   }

   public int getCount() {
      // 43, one entry per sound name.
      return soundNames.length;
   }

   public String getLabel(int index) {
      return soundNames[index];
   }

   public boolean isEnabled(int index) {
      // Returns false for every index.
      return false;
   }

   public int getSelectedIndex() {
      // 32 is the position of "pause" in soundNames.
      return 32;
   }

   public int getDefaultIndex() {
      // 33 is the position of "pre-pause" in soundNames.
      return 33;
   }

   public String getTitle() {
      return "hu";
   }
}
