package unnamed;

public class LocaleFiles extends LanguageBase {

    public static String langFileName(String lang) {
        return new StringBuffer().append(lang).append(".def").toString();
    }

}
