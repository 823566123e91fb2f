/*
 * Drives a login flow through yes/no prompts. Refresh repeats the password prompt until it is
 * accepted, then calls connect until it returns a status other than -1, and finally sets bit 0x01
 * of stateFlags. Connect uses embedded server credentials when present. Otherwise it loops,
 * offering registration or prompted login. Every retry passes through waitRetry, which ends the
 * flow by throwing when the user declines.
 */
package unnamed;

public class LoginTask extends TimedScreen
{
	protected int stateFlags;

	protected MainMenu credentialsStore;

	public LoginTask(final AppController context)
	{
		super(context);
		credentialsStore = new MainMenu(context);
	}

	protected boolean confirm(final int titleId, final String text)
	{
		return timer.showYesNo(Messages.get(titleId), text);
	}

	protected boolean askPassword()
	{
		String text = Messages.get(958);

		final DevicePlatform deviceSettings = context.getResourceProvider();

		if (deviceSettings.hasCustomMaskChar())
		{
			text = Utils.replaceChar(text, deviceSettings.getMaskChar(), deviceSettings.getDefaultMaskChar());
		}

		return confirm(959, text);
	}

	protected int connect()
	{
		if (!context.isRoaming() && timer.showYesNoById(632, 633))
		{
			context.getSession().getUserPointsRegistry().setBoolean("user.roaming.gprs", true);
		}

		final String[] embeddedCredentials = context.getServerConfig();

		if (embeddedCredentials != null)
		{
			// For non-negative results, bits 8 and 9 tag the path that produced the status: 0x300
			// for embedded, 0x100 for registration, 0x200 for prompted login. For example, a
			// registration result of 5 gives 0x105.
			return credentialsStore.loginWithCredentials(embeddedCredentials) | 0x300;
		}
		while (true)
		{
			if (timer.showYesNoById(71, 946))
			{
				final byte result = credentialsStore.registerUser((String[][]) null);
				// -1 marks a failed attempt. Any other value ends the loop.
				if (result != -1)
				{
					return result | 0x100;
				}
			}
			else
			{
				final byte result = credentialsStore.loginWithPrompt();
				if (result != -1)
				{
					return result | 0x200;
				}
			}
			// Reached after each failed attempt. It either returns so the loop retries, or throws
			// out of connect.
			waitRetry();
		}
	}

	protected void showRegistrationError()
	{
		if (isRegistrationRequired() && (context.getSession().getTripStore().getCertificate() == null
				|| timer.showYesNo("", Messages.get(938))))
		{
			String message;

			if (new LocationWaiter(context.getMapModel().getGpsFacade(), false).showPrompt(timer))
			{
				message = new StringBuffer().append(Messages.get(943)).append(' ')
						.append(Messages.get(945)).toString();
			}
			else
			{
				message = Messages.get(942);
			}
			confirm(944, message);
		}
	}

	private boolean isRegistrationRequired()
	{
		// Always false, so showRegistrationError never shows a message.
		return false;
	}


	public void refresh()
	{
		int registrationStatus = -1;

		// Reset so that a repeated refresh starts out not connected.
		stateFlags = 0;

		for (boolean process = true; process;/* loop exit */)
		{
			process = false;

			if (askPassword())
			{
				// login
				while (registrationStatus == -1)
				{
					if ((registrationStatus = connect()) == -1)
					{
						waitRetry();
					}
				}
				if (registrationStatus != -1)
				{
					showRegistrationError();
					context.getSession().getUserPointsRegistry().setBoolean("user.auto.server.connection", true);
					credentialsStore.showOrderedPackages(true);
					stateFlags |= 0x01;
				}
			}
			else
			{
				waitRetry();
				process = true;
			}
		}
	}

    /**
     * Asks whether to retry. A no throws MarkerException, and anything thrown, including by the
     * prompt itself, is rethrown unchanged.
     */
    private void waitRetry()
	{
		try
		{
			if (!timer.showYesNoById(71, 948))
				throw new MarkerException();
		}
		catch (Throwable ex)
		{
			// rethrows the checked exception undeclared
			throw sneakyThrow(ex);
		}
	}

	public boolean isConnected()
	{
		// Bit 0x01 is set by refresh after a successful connect.
		return (stateFlags & 0x01) != 0;
	}

	public boolean isDone()
	{
		return (stateFlags & 0x02) != 0;
	}

	public boolean isFailed()
	{
		return (stateFlags & 0x04) != 0;
	}

	/**
	 * The unchecked cast to a type parameter lets any Throwable escape without a throws clause.
	 * The RuntimeException return type only lets callers write throw, and nothing is ever
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
