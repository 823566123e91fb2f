/*
 * Screen with no content of its own whose `refresh` does nothing.
 */
package unnamed;

public class SimpleScreen extends BaseScreen2
{
	public SimpleScreen(AppController parent) {
		super(parent);
	}
	
	public void refresh() {
	}
}
