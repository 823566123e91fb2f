/*
 * Resource info for locale files; langFileName appends ".def" to a language code, so "en" becomes
 * "en.def".
 */
package unnamed;

public class LocaleFiles extends ResourceInfo {

    public LocaleFiles(ResourceInfo resourceData) {
        super(resourceData);
    }

    public static String langFileName(String lang) {
        return new StringBuffer().append(lang).append(".def").toString();
    }

}
