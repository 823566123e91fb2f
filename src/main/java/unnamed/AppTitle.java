/*
 * Supplies a fixed task name for an HttpTask subclass.
 */
package unnamed;

public class AppTitle extends HttpTask {
	public String getTaskName() {
		return "XCG Era";
	}
}
