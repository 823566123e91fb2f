package unnamed;

import java.util.Hashtable;

/**
 * HTTP task whose address gets the user, locale and premium code inserted as path segments.
 */
public class PlusPremiumRequest extends HttpTask {

    private StringBuffer baseUrl;
    private String user;
    private String locale;
    private String premiumCode;

    private Hashtable headers;

    /**
     * Scans right to left for a '-' that has 'T' three and seven places before it. The insertion
     * point is 11 before the '-'; for example, a '-' at 30 gives 19. Stopping at i = 11 keeps that
     * index non-negative. With no match it throws RuntimeException.
     */
    private int findTokenIndex(StringBuffer plusUrl) {
        int plusStartIndex = -1;

        for(int i = plusUrl.length()-1; i >= 11; i--) {
            if(plusUrl.charAt(i) == '-' && plusUrl.charAt(i-3) == 'T' && plusUrl.charAt(i-7) == 'T') {
                plusStartIndex = i-11;
                //the scan goes right to left, so the leftmost match wins
            }
        }
        if(plusStartIndex == -1) {
            throw new RuntimeException("Invalid Plus Premium HTTP address: " + plusUrl);
        }
        return plusStartIndex;
    }

    /**
     * @param user the userName to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * @param premiumCode the premiumCode to set
     */
    public void setPremiumCode(String premiumCode) {
        this.premiumCode = premiumCode;
    }

    public PlusPremiumRequest(String baseUrl) {
        this.baseUrl = new StringBuffer();
        this.headers = new Hashtable();
        // The address is stored trimmed and is never changed afterwards.
        this.baseUrl.append(baseUrl.trim());
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setSecureToken(String token) {
        // Stored with the other headers that startAsync and runSync send.
        setHeader("ne-secure-token", token);
    }

    /**
     * The url argument is ignored. The address always comes from buildUrl, and the headers are the
     * ones passed in, not this task's own.
     */
    public void startAsyncWithHeaders(String url, Hashtable requestHeaders, int timeout) {
        super.startAsyncWithHeaders(buildUrl(), requestHeaders, timeout);
    }

    public void runSyncWithHeaders(String url, Hashtable requestHeaders, int timeout) {
        super.runSyncWithHeaders(buildUrl(), requestHeaders, timeout);
    }

    /**
     * Sends an asynchronous HTTP request.
     */
    public void startAsync(String notUsedUrl, int timeout) {
        // The url argument is ignored. This task's own headers are sent.
        super.startAsyncWithHeaders(buildUrl(), this.headers, timeout);
    }

    /**
     * Sends a synchronous HTTP request.
     */
    public void runSync(String notUsedUrl, int timeout) {
        super.runSyncWithHeaders(buildUrl(), this.headers, timeout);
    }

    private String buildUrl() {
        // Works on a copy, so baseUrl stays a template and every call inserts the segments afresh.
        StringBuffer urlGenerated = new StringBuffer(baseUrl.toString());
        int plusStartIndex = findTokenIndex(urlGenerated);
        // A null field is inserted as "null/" by string concatenation.
        urlGenerated.insert(plusStartIndex, premiumCode+"/");
        urlGenerated.insert(plusStartIndex, locale+"/");
        urlGenerated.insert(plusStartIndex, user+"/"); //inserted in reverse so the result reads user/locale/premiumCode/

        return urlGenerated.toString();
    }

    public String getTaskName() {
        return "Plus Premium";
    }
}
