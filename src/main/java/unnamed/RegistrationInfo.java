/*
 * Pairs an EmailPrompt with a table of string rows; the table is public and final, and the
 * provider is private with no accessor.
 */
package unnamed;

public class RegistrationInfo {

    public final String[][] registrationInfo;
    private final EmailPrompt provider;

    public RegistrationInfo(EmailPrompt provider, String[][] registrationInfo) {
        this.provider = provider;
        this.registrationInfo = registrationInfo;
    }
}
