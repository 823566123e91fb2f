/*
 * Creates a new SmsSender and a new DefaultSettingsStore on each call, but one lazily created
 * SmsListener shared by all getController calls.
 */
package unnamed;

public abstract class BaseModel extends DevicePlatform {

	private MonapiHandler store;

	public BaseModel() {
	}

	public StatusCallback getStatusCallback() {
		return new SmsSender(this);
	}

	public CellParamsSource getPanel() {
		return new DefaultSettingsStore();
	}

	public MonapiHandler getController() {
		if (store == null) {
			store = new SmsListener();
		}
		return store;
	}

}
