package unnamed;

import java.io.IOException;

/**
 * Task that exchanges data with the server through a session
 * opened on the application's server link.
 */
public abstract class ExchangeTask extends AbstractProgressTask
{
    public ExchangeTask() {
        this(null);
    }

    public ExchangeTask(TitleListener progressCtl) {
        super(progressCtl);
        state = AppController.getInstance().getServerLink();
    }

    /**
     * Returns false on a failed login, an interrupt, or an I/O error after cancel or a stopped
     * link.
     */
    public boolean execute() throws ProblemException {
        boolean result = false;
        ServerSession exchanger = null;
        try {
            exchanger = state.connectChannel(getExchangeKey());
            try {
                result = exchange(exchanger);
            } catch (LoadException e) {
                throw new ProblemException(Messages.get(109));
            } catch (IOException e) {
                // An I/O error after cancel() or a stopped link is expected and is not reported.
                if (!cancelled && !state.isStopped()) {
                    throw new ProblemException(Messages.get(150));
                }
            }
        } catch (RoamingBlockedException e) {
            // A roaming refusal surfaces as an info problem carrying the exception's own message.
            throw ProblemException.createInfo(e.getMessage());
        } catch (LoginFailedException e) {
            // no data or canceled task
        } catch (InterruptedException e) {
            // no data or canceled task
        } finally {
            // Stays null if connectChannel threw, so only an opened session is deactivated.
            if (exchanger != null) {
                exchanger.deactivate();
            }
        }
        return result;
    }

    protected abstract boolean getExchangeKey();

    /**
     * Implements exchange of packages between server
     * and client controller.
     *
     * @param exchanger is a session object which can be used to
     *        exchange with data between server and local host.
     * @return package was sent or received
     * @throws IOException
     * @throws LoadException
     * @throws ProblemException
     */
    protected abstract boolean exchange(ServerSession exchanger)
            throws IOException, LoadException, ProblemException;

    /**
     * Stop executing this exchange task.
     */
    public void cancel() {
        super.cancel();
        // Stopping the link makes state.isStopped() true, so an I/O error raised afterwards is not
        // reported by execute().
        state.stopSync();
    }
}
