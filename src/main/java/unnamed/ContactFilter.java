/*
 * Holds a contact's names and phone numbers and tests them for substring matches. Names are
 * matched case-insensitively against all names joined by spaces; numbers are matched
 * case-sensitively one at a time.
 */
package unnamed;

final class ContactFilter {

    private String[] names;

    private String[] numbers;

    ContactFilter(String[] names, String[] numbers) {
        this.names = names;
        this.numbers = numbers;
    }

    public boolean matchesName(String pattern) {
        // A null or empty pattern matches nothing rather than everything.
        if (pattern == null || "".equals(pattern)) {
            return false;
        }

        pattern = pattern.toLowerCase();

        // Each pass tests the same space-joined string, so a pattern spanning two names, such as
        // the end of one, a space and the start of the next, can match; with no names the loop
        // never runs and the result is false.
        for (int i = 0; i < names.length; i++) {
            if (joinedNames().toLowerCase().indexOf(pattern) != -1) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesNumber(String number) {
        for (int i = 0; i < numbers.length; i++) {
            // An empty number matches any entry, since indexOf of an empty string is 0.
            if (numbers[i].indexOf(number) != -1) {
                return true;
            }
        }
        return false;
    }

    public String joinedNames() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]).append(' ');
        }
        return sb.toString();
    }

    public int size() {
        return numbers.length;
    }

    public String numberAt(int index) {
        return numbers[index];
    }

}
