/*
 * Receives titled messages, which may throw IOException, and a completion notice.
 */
package unnamed;

public interface StatusCallback {

    public void onMessage(String title, String message) throws java.io.IOException;


    public void onComplete();

}
