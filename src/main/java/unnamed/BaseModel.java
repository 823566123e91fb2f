package unnamed;

public abstract class BaseModel extends BaseScreen3 {

	private MonapiHandler store;

	public BaseModel() {
	}

	public StatusCallback getStatusCallback() {
		return new SmsSender(this);
	}

	public SettingsStore2 getPanel() {
		return new DefaultSettingsStore();
	}

	public MonapiHandler getController() {
		if (store == null) {
			store = new SmsListener();
		}
		return store;
	}

}
