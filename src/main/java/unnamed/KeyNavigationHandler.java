/*
 * Switches an optional widget host, and its paired control, between active and inactive, using key
 * codes and pointer regions. When there is nothing to switch, it runs the left, center or right
 * soft-key command instead. Key codes 16/19, 21/23 and 22 and the left slot, right slot and other
 * pointer areas each lead to one of three moves. A key move that acts returns true; otherwise the
 * base handler decides.
 */
package unnamed;

class KeyNavigationHandler extends NullInputHandler {

	private final Control widgetHost;
	private final Control secondaryTarget;
	private final TouchDispatcher commandTarget;
	private final SoftKeys navigationSource;
	private final SoftKeyBar pointerRegions;
	private final DialogFactory owner;

	KeyNavigationHandler( DialogFactory owner,
	                      Control widgetHost,
	                      Control groupTarget,
	                      TouchDispatcher commandTarget,
	                      SoftKeys navigationSource,
	                      SoftKeyBar pointerRegions ) {
		this.owner = owner;
		this.widgetHost = widgetHost;
		this.secondaryTarget = groupTarget;
		this.commandTarget = commandTarget;
		this.navigationSource = navigationSource;
		this.pointerRegions = pointerRegions;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelectable( Widget forItem, int keyCode ) {
		switch( keyCode ) {
			case 16:
			case 19:
				// Keys 16 and 19 only try a move when the host is absent or inactive. In that
				// state moveBackward cannot deactivate anything, so these keys reach the center
				// soft-key command. With an active host they go straight to the base handler.
				if( !(widgetHost != null && widgetHost.isActive() ) ) {
					if( moveBackward( false ) ) {
						return true;
					}
				}
				break;
			case 21:
			case 23:
				if( moveLeft( false ) ) {
					return true;
				}
				break;
			case 22:
				if( moveForward( false ) ) {
					return true;
				}
		}
		return super.isSelectable( forItem, keyCode );
	}

	/**
	 * If a host exists, activates it and then its paired control, and returns true even if they
	 * were already active. Without a host, runs the left soft-key command and returns that call's
	 * result.
	 */
	private boolean moveForward( boolean touchEvent ) {
		if( widgetHost != null ) {
			widgetHost.setActive( true );
			if( secondaryTarget != null ) {
				secondaryTarget.setActive( true );
			}
			return true;
		}
		return DialogFactory.runCommandStatic( owner, commandTarget, navigationSource.getLeftCommand(), touchEvent );
	}

	/**
	 * Deactivates the host and its paired control only while the host is active. An absent or
	 * inactive host leads to the center soft-key command.
	 */
	private boolean moveBackward( boolean touchEvent ) {
		if( widgetHost != null && widgetHost.isActive() ) {
			widgetHost.setActive( false );
			if( secondaryTarget != null ) {
				secondaryTarget.setActive( false );
			}
			return true;
		}
		return DialogFactory.runCommandStatic( owner, commandTarget, navigationSource.getCenterCommand(), touchEvent );
	}

	/**
	 * Same deactivation as moveBackward, but the fallback is the right soft-key command.
	 */
	private boolean moveLeft( boolean touchEvent ) {
		if( widgetHost != null && widgetHost.isActive() ) {
			widgetHost.setActive( false );
			if( secondaryTarget != null ) {
				secondaryTarget.setActive( false );
			}
			return true;
		}
		return DialogFactory.runCommandStatic( owner, commandTarget, navigationSource.getRightCommand(), touchEvent );
	}

	/**
	 * {@inheritDoc}
	 */
	public void onItemClick( Widget forItem, int keyCode, int actionType ) {
		// The move results are ignored here. Any touch outside both slots is handled by
		// moveBackward, and pointerRegions must not be null.
		if( pointerRegions.isInLeftSlot( keyCode, actionType ) ) {
			moveForward( true );
		} else if( pointerRegions.isInRightSlot( keyCode, actionType ) ) {
			moveLeft( true );
		} else {
			moveBackward( true );
		}
	}

}
