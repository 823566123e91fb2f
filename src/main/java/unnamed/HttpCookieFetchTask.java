/*
 * Issues an HTTP GET for one URL and follows redirects, keeping cookies from every response in a
 * cookie jar that lasts only as long as this task. Each hop opens a connection and sets the
 * method, fixed headers, matching cookies and the caller's headers. It then reads the status and
 * stores any Set-Cookie values before deciding whether to follow Location. A final status goes to
 * the listener with the host, the status code and a response header. Any IOException goes to the
 * listener's setError instead, including a cookie parse failure or too many redirects.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches a URL over HTTP using cookies
 */
public class HttpCookieFetchTask extends ErrorAlertWorker {


    private final HttpTask listener;
    private final CookieJar cookieJar;
    private final CookieSpec cookieManager;
    private final Hashtable requestHeaders;
    private final String url;


    public HttpCookieFetchTask(String name, String url, Hashtable httpHeaders, HttpTask parent) {

        super(name, null);
        this.requestHeaders = httpHeaders;
        this.listener = parent;

        this.cookieJar = new CookieJar();
        this.cookieManager = new CookieSpec();

        this.url = url;
    }

    /**
     * Always returns false, whether the fetch completed or failed.
     */
    public boolean performTask() {
        try {
            fetchWithRedirects();
        } catch (IOException e) {
            this.listener.setError(e);
        }
        return false;
    }

    private void fetchWithRedirects() throws IOException {

        String invokeURL = url;

        // Each pass makes one request; after 50 redirect responses in a row the loop ends and the
        // fetch fails.
        final int maxRedirectionCount = 50;
        for (int i = 0; i < maxRedirectionCount; i++) {

            HttpConnection conn = null;
            try {

                conn = (HttpConnection) Connector.open(invokeURL);

                // Headers must be set before getResponseCode, which sends the request and takes
                // the connection out of its setup state.
                applyRequestHeaders(conn);

                int status = conn.getResponseCode();

                // Cookies are stored before the redirect check, so cookies set by a redirect
                // response are sent on the next hop.
                storeResponseCookies(conn);

                // Only 307, 302 and 301 are followed; any other status, including other 3xx codes,
                // ends the fetch.
                if (status == HttpConnection.HTTP_TEMP_REDIRECT
                        || status == HttpConnection.HTTP_MOVED_TEMP
                        || status == HttpConnection.HTTP_MOVED_PERM) {

                    invokeURL = conn.getHeaderField("Location");
                } else {
                    this.listener.setUrl(conn.getHost());
                    this.listener.setCompleted(true);
                    this.listener.setStatusCode(status);
                    this.listener.setResponseMessage(conn.getHeaderField("ne-message"));
                    return;
                }
            } finally {
                // Runs on every pass, including the final return, so each hop's connection is
                // closed before the next one opens.
                closeConnection(conn);
            }
        }

        throw new IOException("Cycle redirection detected: " + url);
    }

    private void closeConnection(HttpConnection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (IOException ignore) {
        }
    }

    private void storeResponseCookies(HttpConnection conn) throws IOException {

        // Walks header indexes until the key is null and parses each Set-Cookie value separately,
        // using the connection's host, port and file as its origin.
        for (int n = 0; conn.getHeaderFieldKey(n) != null; n++) {
        String cookieHeader = "Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(n)) ? conn.getHeaderField(n) : null;
        if (cookieHeader != null) {
            HttpHeader header = new HttpHeader("Set-Cookie", cookieHeader);
            try {
                Origin origin = new Origin(conn.getHost(), conn.getPort(), conn.getFile(), false);
                Cookie[] cookies = this.cookieManager.parseHeader(header, origin);

                // Every cookie from the header is validated before any is stored, so one bad
                // cookie keeps all of that header's cookies out of the jar.
                for (int i = 0; i < cookies.length; ++i) {
                    this.cookieManager.validate(cookies[i], origin);
                }

                this.cookieJar.store(cookies);
            } catch (MalformedCookieException e) {
                throw new IOException(e.getMessage()); // Cookie spec violation
            }
        }
        }
    }

    private void applyRequestHeaders(HttpConnection conn) throws IOException {
        conn.setRequestMethod(HttpConnection.GET);
        conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        conn.setRequestProperty("Connection", "Close");

        Origin origin = new Origin(conn.getHost(), conn.getPort(), conn.getFile(), false);
        Cookie[] cookies = this.getCookiesFor(origin);

        if (cookies.length != 0) {
            HttpHeader header = this.cookieManager.formatHeader(cookies);
            conn.setRequestProperty(header.getName(), header.getValue());
        }

        // Caller headers are applied last, after the fixed headers and the Cookie header.
        Enumeration httpHeader = requestHeaders.keys();
        while (httpHeader.hasMoreElements()) {
            String key = (String) httpHeader.nextElement();
            conn.setRequestProperty(key, (String) requestHeaders.get(key));
        }
    }

    private Cookie[] getCookiesFor(Origin origin) {
        Cookie[] cookies = this.cookieJar.getAll();
        Vector matchedCookies = new Vector();

        for (int i = 0; i < cookies.length; ++i) {
            if (this.cookieManager.match(cookies[i], origin)) {
                matchedCookies.addElement(cookies[i]);
            }
        }

        return toCookieArray(matchedCookies);
    }

    private Cookie[] toCookieArray(Vector matchedCookies) {
        Cookie[] matchCookieTable = new Cookie[matchedCookies.size()];
        for (int i = 0; i < matchedCookies.size(); ++i) {
            matchCookieTable[i] = (Cookie) matchedCookies.elementAt(i);
        }
        return matchCookieTable;
    }


}
