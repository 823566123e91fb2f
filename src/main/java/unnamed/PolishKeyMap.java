package unnamed;

/**
 * The key map which is used for alphanumeric entry in Polish
 *
 */
public class PolishKeyMap extends PhoneDevice
{
	/**
	 * Translates letter keys of a QWERTY keyboard to interface key codes.
	 *
	 * @param key ASCII code of pressed key
	 * @return interface key code
	 */
	public int mapKeyCode(int key)
	{
		// Maps these QWERTY letters to interface codes 0 to 11, for example p to 0 and q to 1.
		// Every other key falls back to the superclass.
		switch (key)
		{
			case 'D':
			case 'd':
				return 11;
			case 'E':
			case 'e':
				return 3;
			case 'I':
			case 'i':
				return 8;
			case 'O':
			case 'o':
				return 9;
			case 'P':
			case 'p':
				return 0;
			case 'Q':
			case 'q':
				return 1;
			case 'R':
			case 'r':
				return 4;
			case 'T':
			case 't':
				return 5;
			case 'U':
			case 'u':
				return 7;
			case 'V':
			case 'v':
				return 10;
			case 'W':
			case 'w':
				return 2;
			case 'Y':
			case 'y':
				return 6;
		}
		return super.mapKeyCode(key);
	}

	/**
	 * Returns the interface key code for the * (asterisk) key.
	 *
	 * @return Integer.MIN_VALUE, as no key is assigned
	 */
	protected int getStarCode()
	{
		// Integer.MIN_VALUE marks that no key is assigned; it is passed to KeyMap as the star
		// code.
		return Integer.MIN_VALUE;
	}

	/**
	 * @return {@link KeyMap} object with the Polish diacritic characters
	 */
	public KeyMap getDigitsMode()
	{
		// The key array and the string array are matched by index, so both must stay the same
		// length. Each string lists the characters for its key, and the last string holds
		// punctuation and the digit 1.
		return new KeyMap(
			"abc",
			new int[]
			{
				'a', 'c', 'e', 'l', 'n', 'o', 's', 'z', 'A', 'C', 'E', 'L', 'N', 'O', 'S', 'Z', 0x80
			},
			new String[] { "a\u0105", "c\u0107", "e\u0119", "l\u0142", "n\u0144", "o\u00f3", "s\u015B", "z\u017A\u017C", "A\u0104", "C\u0106", "E\u0118", "L\u0141", "N\u0143", "O\u00d3", "S\u015A", "Z\u0179\u017B", ".,?!'\"-()@/:;_1", },
			getStarCode()
		);
	}

	/**
	 * @return the same {@link KeyMap} as {@link #getDigitsMode()}
	 */
	public KeyMap getPhoneMode()
	{
		return getDigitsMode();
	}

	/**
	 * @return the same {@link KeyMap} as {@link #getDigitsMode()}
	 */
	public KeyMap getNumberMode()
	{
		return getDigitsMode();
	}
}
