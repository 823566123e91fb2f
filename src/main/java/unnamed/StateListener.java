package unnamed;

/**
 *  Listener informed about state changes in a {@link ServerSession}.
 */
public interface StateListener {
	
	/**
	 *  Invoked when a session is successfully started.
	 *  
	 *  @param session the session which has just been started.
	 */
	void onOpened(ServerSession session);
	
	/**
	 *  Invoked just after a session has been completely closed.
	 * 
	 *  @param session the session which has just been closed.
	 */
	void onClosed(ServerSession session);
	
	/**
	 *  Invoked when a session has not been started because of some
	 *  exception.
	 * 
	 *  @param session which session wasn't started.
	 */
	void onError(ServerSession session);
	
}
