/*
 * Builds the spoken sequence for one navigation instruction as Byte indexes into SOUND_NAMES,
 * appending to the caller's Vector in the order connector, distance, roundabout, manoeuvre, exit
 * number. firstType selects the distance, secondType the manoeuvre and thirdType an exit or
 * ordinal, with -1 meaning none; codes without a case add nothing. The ItemSetListener methods
 * list the sound names, with no entry enabled, a fixed selected index 31 and a fixed default 32.
 */
package unnamed;

import java.util.Vector;

public class NavigationVoice implements ItemSetListener {
    /**
     * Each position is the value stored in the sound vector, so entries must keep their places;
     * getCount and getLabel read the array directly.
     */
    public static final String[] SOUND_NAMES = {
        "left",             //  0
        "right",            //  1
        "straight",         //  2
        "back",             //  3
        "slightly",         //  4
        "left_sharply",     //  5
        "right_sharply",    //  6
        "50",               //  7
        "100",              //  8
        "200",              //  9
        "300",              // 10
        "500",              // 11
        "1000",             // 12
        "2km",              // 13
        "3km",              // 14
        "5km",              // 15
        "exit",             // 16
        "roundabout",       // 17
        "1st",              // 18
        "2nd",              // 19
        "3rd",              // 20
        "4th",              // 21
        "5th",              // 22
        "6th",              // 23
        "7th",              // 24
        "deviate",          // 25
        "end_of_route",     // 26
        "arrival",          // 27
        "then",             // 28
        "wrong_way",        // 29
        "radar",            // 30
        "pause",            // 31
        "pre-pause",        // 32
        "waypoint",         // 33
        "dangerous_place",  // 34
        "possible_control", // 35
        "possible_radar",   // 36
        "rerouting",        // 37
        "keep_left",        // 38
        "keep_right",       // 39
        "turn",             // 40
        "if_possible",      // 41
        "monapi_message_received", // 42
        "slow_down"         // 43
    };

    /**
     * Nothing is cleared, only appended; with firstSentence false the part starts with "then"
     * (28), so several calls can be chained into one vector.
     */
    public void setItems(Vector tmpSoundsToPlay, SoundSignature instruction,
                         boolean firstSentence, boolean addTurnSound) {

        if (!firstSentence) {
            tmpSoundsToPlay.addElement(new Byte((byte) 28)); // then
        }

        // distance
        switch (instruction.firstType) {
            case 8:
                tmpSoundsToPlay.addElement(new Byte((byte) 8)); // 100
                break;
            case 9:
                tmpSoundsToPlay.addElement(new Byte((byte) 9)); // 200
                break;
            case 10:
                tmpSoundsToPlay.addElement(new Byte((byte) 11)); // 500
                break;
            case 11:
                tmpSoundsToPlay.addElement(new Byte((byte) 12)); // 1000
                break;
            case 24:
                tmpSoundsToPlay.addElement(new Byte((byte) 7)); // 50
                break;
            case 25:
                tmpSoundsToPlay.addElement(new Byte((byte) 10)); // 300
                break;
            case 27:
                tmpSoundsToPlay.addElement(new Byte((byte) 13)); // 2km
                break;
            case 28:
                tmpSoundsToPlay.addElement(new Byte((byte) 14)); // 3km
                break;
            case 29:
                tmpSoundsToPlay.addElement(new Byte((byte) 15)); // 5km
                break;
            default:
                break;
        }

        // Any exit or ordinal present makes the roundabout word come first, except for waypoints
        // (secondType 31), where thirdType is the waypoint's ordinal instead.
        if (-1 != instruction.thirdType && instruction.secondType != 31) {
            tmpSoundsToPlay.addElement(new Byte((byte) 17)); // roundabout
        }

        // manoeuvre
        switch (instruction.secondType) {
            case 0:
                // The turn word is optional and comes before the direction: secondType 1 with
                // addTurnSound gives 40, 4, 0, spoken "turn slightly left".
                if (addTurnSound) {
                    tmpSoundsToPlay.addElement(new Byte((byte) 40)); // turn
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 0)); // left
                break;

            case 1:
                if (addTurnSound) {
                    tmpSoundsToPlay.addElement(new Byte((byte) 40));
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 4)); // slightly
                tmpSoundsToPlay.addElement(new Byte((byte) 0)); // left
                break;

            case 2:
                if (addTurnSound) {
                    tmpSoundsToPlay.addElement(new Byte((byte) 40));
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 5)); // left_sharply
                break;

            case 3:
                if (addTurnSound) {
                    tmpSoundsToPlay.addElement(new Byte((byte) 40));
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 1)); // right
                break;

            case 4:
                if (addTurnSound) {
                    tmpSoundsToPlay.addElement(new Byte((byte) 40));
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 4)); // slightly
                tmpSoundsToPlay.addElement(new Byte((byte) 1)); // right
                break;

            case 5:
                if (addTurnSound) {
                    tmpSoundsToPlay.addElement(new Byte((byte) 40));
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 6)); // right_sharply
                break;

            case 6:
                // A U-turn is spoken as "if possible, back" and never gets the turn word.
                tmpSoundsToPlay.addElement(new Byte((byte) 41)); // if_possible
                tmpSoundsToPlay.addElement(new Byte((byte) 3)); // back
                break;

            case 7:
                tmpSoundsToPlay.addElement(new Byte((byte) 2)); // straight
                break;

            case 20:
                tmpSoundsToPlay.addElement(new Byte((byte) 25)); // deviate
                break;

            case 21:
                tmpSoundsToPlay.addElement(new Byte((byte) 26)); // end_of_route
                break;

            case 22:
                tmpSoundsToPlay.addElement(new Byte((byte) 27)); // arrival
                break;

            case 26:
                tmpSoundsToPlay.addElement(new Byte((byte) 29)); // wrong_way
                break;

            case 30:
                tmpSoundsToPlay.addElement(new Byte((byte) 30)); // radar
                break;

            case 31:
                // Only ordinal codes 36–42 are spoken here: thirdType 37 gives 19 then 33, "2nd
                // waypoint".
                if (instruction.thirdType != -1) {
                    appendNumeralSound(tmpSoundsToPlay, instruction.thirdType);
                }
                tmpSoundsToPlay.addElement(new Byte((byte) 33)); // waypoint
                // Returning early skips the exit section below, so a waypoint's ordinal is not
                // spoken a second time.
                return;

            case 32:
                tmpSoundsToPlay.addElement(new Byte((byte) 34)); // dangerous_place
                break;

            case 33:
                tmpSoundsToPlay.addElement(new Byte((byte) 35)); // possible_control
                break;

            case 34:
                tmpSoundsToPlay.addElement(new Byte((byte) 36)); // possible_radar
                break;

            case 35:
                tmpSoundsToPlay.addElement(new Byte((byte) 37)); // rerouting
                break;

            case 43:
                tmpSoundsToPlay.addElement(new Byte((byte) 38)); // keep_left
                break;

            case 44:
                tmpSoundsToPlay.addElement(new Byte((byte) 39)); // keep_right
                break;

            case 45:
                tmpSoundsToPlay.addElement(new Byte((byte) 42)); // monapi_message_received
                break;

            case 46:
                tmpSoundsToPlay.addElement(new Byte((byte) 43)); // slow_down
                break;

            default:
                break;
        }

        // exit number
        if (-1 != instruction.thirdType) {
            if (isNumeralSound(instruction.thirdType)) {
                appendNumeralSound(tmpSoundsToPlay, instruction.thirdType);
            }
            else {
                switch (instruction.thirdType) {
                    case 6:
                        if (instruction.secondType != 21) {
                            tmpSoundsToPlay.addElement(new Byte((byte) 3)); // back
                        }
                        break;

                    // thirdType 14 appends 20 and 16, spoken "3rd exit".
                    case 12:
                        tmpSoundsToPlay.addElement(new Byte((byte) 18)); // 1st
                        tmpSoundsToPlay.addElement(new Byte((byte) 16)); // exit
                        break;

                    case 13:
                        tmpSoundsToPlay.addElement(new Byte((byte) 19)); // 2nd
                        tmpSoundsToPlay.addElement(new Byte((byte) 16));
                        break;

                    case 14:
                        tmpSoundsToPlay.addElement(new Byte((byte) 20)); // 3rd
                        tmpSoundsToPlay.addElement(new Byte((byte) 16));
                        break;

                    case 15:
                        tmpSoundsToPlay.addElement(new Byte((byte) 21)); // 4th
                        tmpSoundsToPlay.addElement(new Byte((byte) 16));
                        break;

                    case 16:
                        tmpSoundsToPlay.addElement(new Byte((byte) 22)); // 5th
                        tmpSoundsToPlay.addElement(new Byte((byte) 16));
                        break;

                    case 17:
                        tmpSoundsToPlay.addElement(new Byte((byte) 23)); // 6th
                        tmpSoundsToPlay.addElement(new Byte((byte) 16));
                        break;

                    case 18:
                        tmpSoundsToPlay.addElement(new Byte((byte) 24)); // 7th
                        tmpSoundsToPlay.addElement(new Byte((byte) 16));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Maps 36–42 one to one onto ordinal sounds 18–24, an offset of 18: 40 gives 22 ("5th"). Any
     * other value adds nothing.
     */
    private void appendNumeralSound(Vector soundsToPlay, byte numeralSound) {
        switch (numeralSound) {
            case 36:
                soundsToPlay.addElement(new Byte((byte) 18)); // 1st
                break;
            case 37:
                soundsToPlay.addElement(new Byte((byte) 19)); // 2nd
                break;
            case 38:
                soundsToPlay.addElement(new Byte((byte) 20)); // 3rd
                break;
            case 39:
                soundsToPlay.addElement(new Byte((byte) 21)); // 4th
                break;
            case 40:
                soundsToPlay.addElement(new Byte((byte) 22)); // 5th
                break;
            case 41:
                soundsToPlay.addElement(new Byte((byte) 23)); // 6th
                break;
            case 42:
                soundsToPlay.addElement(new Byte((byte) 24)); // 7th
                break;
            default:
                break;
        }
    }

    private boolean isNumeralSound(byte sound) {
        // Same bounds as appendNumeralSound's cases, so a true result always appends exactly one
        // sound.
        return (36 <= sound) && (sound <= 42);
    }

    public int getCount() {
        // 44 entries, so valid indexes for getLabel are 0–43.
        return SOUND_NAMES.length;
    }

    public String getLabel(int index) {
        return SOUND_NAMES[index];
    }

    public boolean isEnabled(int index) {
        // Every index reports disabled.
        return false;
    }

    public int getSelectedIndex() {
        return 31;
    }

    public int getDefaultIndex() {
        return 32;
    }

    public String getTitle() {
        return "sk";
    }


}
