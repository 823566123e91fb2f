package unnamed;

import java.util.Date;

public class ServerMessage {

	private final int id;
	private final String content;
	private Date date;
	private boolean read;
	private boolean selected;
	
	/**
	 * A new message is stamped with the current time and starts unread.
	 */
	public ServerMessage(int id, String content) {
		this.id = id;
		this.content = content;
		date = new Date();
		read = false;
	}

	private ServerMessage(int id, String content, Date date, boolean read) {
		this(id, content);
		this.date = date;
		this.read = read;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * @return the read
	 */
	public boolean isRead() {
		return read;
	}

	/**
	 * @param read
	 *            the read to set
	 */
	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public static ServerMessage fromProps(PropertyBag props) {
		// All four keys are needed, or null is returned. "dt" holds milliseconds for Date, and the
		// keys must match those of toProps.
		if (props.containsKey("sm.id") && props.containsKey("ctn")
				&& props.containsKey("dt") && props.containsKey("stt")) {
			int id = props.getInteger("sm.id");
			String content = props.getString("ctn");
			Date date = new Date(props.getLong("dt").longValue());
			boolean read = props.getBoolean("stt");
			return new ServerMessage(id, content, date, read);
		}
		return null;
	}

	public PropertyBag toProps() {
		PropertyBag props = new PropertyBag();
		props.put("sm.id", id);
		props.put("ctn", content);
		props.put("dt", date.getTime());
		props.put("stt", read);
		return props;
	}

	public static ServerMessage copyOf( ServerMessage mess){
		// The date is copied, so changing it on the copy leaves the original unchanged.
		return new ServerMessage(mess.id, mess.content, new Date(mess.getDate().getTime()), mess.read);
	}

    /**
     * Equal by id only. The exact class is required, so a subclass instance is never equal.
     */
    public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
        if (obj.getClass() != ServerMessage.class) {
			return false;
		}
		ServerMessage serverMessage = (ServerMessage) obj;
		return id == serverMessage.id;
	}

	public int hashCode() {
		return id;
	}

}
