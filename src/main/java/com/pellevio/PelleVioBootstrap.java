/*
 * Starts the application: the first startApp call reads configuration properties from a bundled
 * UTF-8 resource, shows a splash screen built from them and starts a low-priority thread. That
 * thread creates the controller class by name and hands it the properties and splash. Only then
 * does it publish the controller to a volatile field. Later lifecycle callbacks reach the
 * controller only after that point. If loading fails, a fatal error alert stays up until the user
 * dismisses it, and dismissing it ends the MIDlet.
 */
package com.pellevio;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MidletDelegate;
import unnamed.SplashCanvas;
import unnamed.TextUtils;

public class PelleVioBootstrap extends MIDlet implements Runnable, CommandListener
{
	private Hashtable properties;
	private volatile MidletDelegate controller;
	private SplashCanvas splash;
	private boolean started;

	protected void startApp()
	{
		// The platform may call startApp again after a pause, so this flag keeps configuration
		// loading, the splash and the loader thread to a single run.
		if( !started )
		{
			started = true;
			// load configuration parameters
			try
			{
				final Reader reader = new InputStreamReader(
						getClass().getResourceAsStream( "/res/naviexpert.properties" ), "UTF-8" );
				properties = TextUtils.readProperties( reader );
				reader.close();
			}
			catch( IOException e )
			{
				// Only the message text survives, because the RuntimeException is built from
				// e.toString() rather than wrapping the exception.
				throw new RuntimeException( e.toString() );
			}
			splash = new SplashCanvas( (String)properties.get( "naviexpert.mapinfo" ), 
					 (String)properties.get( "naviexpert.version" ),
					 (String)properties.get( "splash.bg.color" ), 
					 (String)properties.get( "splash.caption.color" ),
					 (String)properties.get( "splash.label.color" ), 
					 (String)properties.get( "splash.message.color" ),
					 (String)properties.get( "splash.gradient.color" ) );
			splash.setMessage( "....");
			Display.getDisplay( this ).setCurrent( splash );
			// Loading runs on its own thread so startApp returns while the splash screen is on
			// display.
			final Thread thread = new Thread( this );
			thread.setPriority( Thread.MIN_PRIORITY );
			thread.start();
		}
		else
		{
			if( controller != null )
				controller.onPause();
		}
	}

	protected void pauseApp()
	{
		if( controller != null )
			controller.onDestroy();
	}

	protected final void destroyApp( final boolean isUnconditional )
	{
		if( controller != null )
			controller.onFocusChanged( isUnconditional );
	}

	public void commandAction( final Command command, final Displayable displayable)
	{
		// Only dismissing the fatal error alert ends the MIDlet. Any other command, or the dismiss
		// command on another screen, is ignored.
		if( (command == Alert.DISMISS_COMMAND) && (displayable instanceof Alert) )
			notifyDestroyed();
	}

	public void run()
	{
		try
		{
			// load
			final MidletDelegate delegate = (MidletDelegate)Class.forName( "unnamed.AppController" ).newInstance();
			delegate.startApp( this, properties, splash );
			// The splash reference is dropped once the controller has taken it over. The
			// controller is published only after its startApp returns, so lifecycle calls never
			// see a half-started controller.
			splash = null;
			controller = delegate;
			delegate.onPause();
		}
		catch( final Throwable t )
		{
			t.printStackTrace();
			// Alert.FOREVER keeps the error on screen until the user dismisses it, which then
			// reaches commandAction through this listener.
			final Alert alert = new Alert( "Fatal error", t.getMessage(), null, AlertType.ERROR );
			alert.setTimeout( Alert.FOREVER );
			alert.setCommandListener( this );
			Display.getDisplay( this ).setCurrent( alert );
		}
	}
}
