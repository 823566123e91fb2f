/*
 * Abstract screen with create, destroy, render and key-handling hooks, a volatile state value and
 * no-op reset, pause and resume defaults.
 */
package unnamed;

public abstract class BaseScreen implements Pausable
{
	public abstract void create();

	public abstract void destroy();

	public abstract void render();

	public abstract void onKey( int keyCode );

	protected volatile int state;

	
	protected void reset()
	{
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}
}
