/*
 * Screen whose key, lifecycle and render callbacks all do nothing.
 */
package unnamed;

public class DefaultScreen extends BaseScreen {
    public void onKey(int value) {
    }

    public void destroy() {
    }

    public void create() {
    }

    public void render() {
    }
}
