package unnamed;

import java.util.Vector;

/**
 * Hands the events of a GPS source (GpsEvent) to its registered listeners on
 * a thread of its own, so that the source never waits for them. A newer
 * position replaces a position not yet handed on; other events are all kept.
 */
public class RouteNotifier extends Worker implements ScreenListener
{
  private final GpsReceiver source;
  private final Vector listeners = new Vector();
  private final Vector events = new Vector();

  public RouteNotifier(GpsReceiver source)
  {
    super("GPS notifier");
    this.source = source;
    setDelay(1000);
    start();
  }

  /** Queues the event for the listeners. */
  protected void dispatchEvent(GpsEvent event)
  {
    synchronized (events)
    {
      if (!event.hasPriority)
      {
        for (int i = events.size() - 1; i >= 0; i--)
        {
          if (!((GpsEvent) events.elementAt(i)).hasPriority)
          {
            events.removeElementAt(i);
          }
        }
      }
      events.addElement(event);
    }
    resumeWorker();
  }

  public boolean performTask()
  {
    GpsEvent[] pending;
    synchronized (events)
    {
      pending = new GpsEvent[events.size()];
      events.copyInto(pending);
      events.removeAllElements();
    }
    RouteEventListener[] targets;
    synchronized (listeners)
    {
      targets = new RouteEventListener[listeners.size()];
      listeners.copyInto(targets);
    }
    for (int i = 0; i < pending.length; i++)
    {
      for (int j = 0; j < targets.length; j++)
      {
        pending[i].dispatch(targets[j], source);
      }
    }
    return true;
  }

  protected boolean exceptionHandler(Throwable t)
  {
    return true;
  }

  /** The source was reset: events of before are dropped. */
  public void onOpen()
  {
    synchronized (events)
    {
      events.removeAllElements();
    }
  }

  public void onAction(RouteEventListener listener)
  {
    synchronized (listeners)
    {
      if (!listeners.contains(listener))
      {
        listeners.addElement(listener);
      }
    }
  }

  public void onRelease(RouteEventListener listener)
  {
    synchronized (listeners)
    {
      listeners.removeElement(listener);
    }
  }

  public void onEvent(GpsEvent event)
  {
    dispatchEvent(event);
  }

  /** The source connected. */
  public void onClose()
  {
  }

  /** The source disconnected. */
  public void onPause()
  {
  }

  /** The source is disposed: the thread ends. */
  public void onResume()
  {
    killWorker();
  }
}
