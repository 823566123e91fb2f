/*
 * Template for tasks that talk to the server. execute fetches the shared server link, connects,
 * reports progress and then runs the subclass's doExecute on the open connection. Exceptions are
 * mapped to ProblemException with localized messages, and cancellation turns I/O failures into a
 * plain false result. Once a connection is open it is deactivated on every exit through the
 * finally block, and cancel disconnects the link to abort a request in flight.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class NetworkTask extends AbstractProgressTask {
	protected ServerSession connection;
	
	public static final NetworkTask create() {
		return new AlwaysSelectableState();
	}
	
	public final boolean execute() throws ProblemException {
		if (cancelled) {
            return false;
        }
		// The link is stored in the shared state field before connecting, so a concurrent cancel
		// can disconnect that same link.
		state = AppController.getInstance().getServerLink();
		try {
			setTitle(Messages.get(882));
			connection = state.connect();
			try {
                state.reportProgress(this);
				clear();
				return doExecute();
			} catch (InterruptedIOException ex) {
				// Interrupted I/O is expected after cancel; it is reported only for a live task,
				// otherwise execution falls through to return false.
				if (!cancelled) {
					throw new ProblemException(Messages.get(150), ex);
				}
			} catch (LoginFailedException e) {
				handleError(e); return false;
			} catch (IOException e) {
				if (!cancelled && !state.isStopped()) {
					throw new ProblemException(Messages.get(150));
				}
			} catch (LoadException e) {
				throw new ProblemException(Messages.get(109));
			}
		} catch (OutOfMemoryError e) {
			// Cancel before rethrowing so the link is disconnected and no further work runs under
			// memory pressure.
			cancel(); throw e;
		} catch (RoamingBlockedException e) {
			throw new ProblemException(e.getMessage());
		} catch (InterruptedException e) {
			/* Interrupted: the task is reported as not executed */
		} catch (LoginFailedException e) {
			handleError(e); return false;
		} finally {
			if (connection != null) {
				connection.deactivate();
			}
		}
		return false;
    }
	
	private void handleError(LoginFailedException e) throws ProblemException {
		// Both branches throw: unregistered users get a ControlFlowException carrying a
		// NullCallback, registered ones a ProblemException, each with the same login text.
		if (!AppController.getInstance().getSession().getTripStore().isRegistered())
			throw new ControlFlowException(Messages.get(20) + '\n' + e.getMessage(), new NullCallback());
		else {
			throw new ProblemException(Messages.get(20) + '\n' + e.getMessage());
        }
    }
	
	public synchronized void cancel() {
		super.cancel();
		if (state != null) {
            state.disconnect();
        }
    }
	
	protected abstract boolean doExecute() throws IOException, LoadException, ProblemException;
}
