/*
 * Checks and cleans phone number strings and returns null for anything rejected. toCanonical
 * chains three steps: normalize trims and checks the allowed characters, stripFormatting drops
 * separator characters, and validateNumber accepts an optional leading plus, then digits, then an
 * optional separated digit suffix. A null input flows through each step.
 */
package unnamed;

public class PhoneNumbers
{
    public static String normalize(String number)
    {
        if (number == null)
        {
            return null;
        }
        else
        {
            number = number.trim();
            int length = number.length();
            if (length == 0)
            {
                return null;
            }
            else
            {
                // With a leading plus, only digits and separators may follow; without one, the
                // letters and symbols in the second string are also allowed.
                if (number.charAt(0) == '+')
                {
                    for (int i = 1; i < length; ++i)
                    {
                        if (!isPhoneChar(number.charAt(i)))
                        {
                            return null;
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < length; ++i)
                    {
                        char ch = number.charAt(i);
                        if (!isPhoneChar(ch) && "pw*#ABCD".indexOf(ch) == -1)
                        {
                            return null;
                        }
                    }
                }

                return number;
            }
        }
    }

    private static boolean isPhoneChar(char ch)
    {
        return Character.isDigit(ch) || ".-() ".indexOf(ch) != -1;
    }

    public static String validateNumber(String number)
    {
        if (number == null)
        {
            return null;
        }
        else
        {
            number = number.trim();
            return isValidNumber(number) ? number : null;
        }
    }

    private static boolean isValidNumber(String input)
    {
        // Splits at the first separator character, if there is one: the part before must be a
        // valid base and the part after must be all digits, so a trailing separator fails.
        int index = input.indexOf(58);
        return index != -1 ? isValidBase(input.substring(0, index)) && isAllDigits(input.substring(index + 1)) : isValidBase(input);
    }

    private static boolean isValidBase(String input)
    {
        // An optional leading plus is dropped before the digit check, so a lone plus fails.
        return input.length() > 0 && isAllDigits(input.charAt(0) == '+' ? input.substring(1) : input);
    }

    private static boolean isAllDigits(String input)
    {
        int length = input.length();

        for (int i = 0; i < length; ++i)
        {
            if (!Character.isDigit(input.charAt(i)))
            {
                return false;
            }
        }

        // An empty string does not count as all digits.
        return length > 0;
    }

    public static String stripFormatting(String number)
    {
        if (number == null)
        {
            return null;
        }
        else
        {
            int length = number.length();
            StringBuffer buffer = new StringBuffer(length);

            for (int i = 0; i < length; ++i)
            {
                char ch = number.charAt(i);
                if (".-() ".indexOf(ch) == -1)
                {
                    buffer.append(ch);
                }
            }

            number = buffer.toString();
            // Returns null if nothing, or only a plus, remains.
            return number.length() != 0 && !"+".equals(number) ? number : null;
        }
    }

    public static String toCanonical(String number)
    {
        // Characters that normalize allows without a plus, such as p or #, survive stripping and
        // then fail the digit check, so those numbers yield null; e.g. +1 (555) 123 becomes
        // +1555123.
        return validateNumber(stripFormatting(normalize(number)));
    }
}
