/*
 * A repeating Worker, given a delay of 3000, that keeps at most one ServerSession to one of the
 * context's server URLs and uses it to run registered idle workers. When no session exists and one
 * is wanted, performTask opens it and logs in. It fails a session that isExpired reports for a
 * one-minute limit. Otherwise it runs the workers when one is ready or the three-minute noop time
 * has passed. The session and the paused and keepOpen flags are shared with the StateListener
 * callbacks under lock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ServerSyncTask extends Worker implements StateListener {

    private String serverUrl;

    /**
     * Set by onClosed and cleared by onOpened or onError; while set, reportProgress returns
     * without logging in.
     */
    private boolean paused;

    /**
     * True from onOpened until onClosed or onError; while set, stopSync and disconnect leave the
     * session running.
     */
    private boolean keepOpen;
    /**
     * If cancelled is true then no new connection should be opened
     */
    private volatile boolean cancelled;

    private volatile boolean stopped;

    /**
     * Cleared only after a login succeeds in performTask, so a failed attempt is retried on the
     * next run.
     */
    private boolean wakeRequested = false;

    private boolean packetsEnabled = false;

    /**
     * Time in ms after which performTask runs the workers even if none is ready.
     */
    private long nextNoopTime;

    private final AppController context;

    /**
     * Guarded by lock; onError sets it to null so the next performTask opens a new one.
     */
    private ServerSession channel;

    private final ConnectionPool connector;
    /**
     * Specifies next server to use
     */
    private int serverIndex;

    /**
     * Add and remove build a new array instead of changing this one, and performTask copies it
     * under its monitor before running the workers.
     */
    private StepHandler[] idleWorkers = new StepHandler[0];

    private final Object lock;

    public ServerSyncTask(AppController context, ThreadPool pool) {
        super("SCM", pool);
        this.connector = new ConnectionPool();
        this.context = context;

        this.lock = new Object();
        this.setDelay(3000);
    }


    /**
     * A worker equal to one already present is ignored, so each worker appears at most once.
     */
    public void addIdleWorker(StepHandler idleWorker) {
        synchronized (idleWorkers) {
            for (int i = 0; i < idleWorkers.length; ++i) {
                if (idleWorkers[i].equals(idleWorker)) {
                    return; // already registered
                }
            }
            StepHandler[] tmpWorkers = new StepHandler[idleWorkers.length + 1];
            System.arraycopy(idleWorkers, 0, tmpWorkers, 0, idleWorkers.length);
            tmpWorkers[idleWorkers.length] = idleWorker;
            idleWorkers = tmpWorkers;
        }
    }


    public void removeIdleWorker(StepHandler idleWorker) {
        synchronized (idleWorkers) {
            int index;
            // Finds the first equal entry; when none is found the array is left as it is.
            for (index = 0; index < idleWorkers.length && !idleWorkers[index].equals(idleWorker); ++index) ;
            if (index < idleWorkers.length) {
                StepHandler[] tmpWorkers = new StepHandler[idleWorkers.length - 1];
                System.arraycopy(idleWorkers, 0, tmpWorkers, 0, index);
                System.arraycopy(idleWorkers, index + 1, tmpWorkers, index, idleWorkers.length - index - 1);
                idleWorkers = tmpWorkers;
            }
        }
    }

    public boolean canConnect(UiController controller) {
        // check connection
        synchronized (lock) {
            if (channel != null) {
                return true;
            }
        }
        // Without a session, the result comes from job 75 run with a new NetworkTask.
        return controller.runJobById(75, NetworkTask.create());
    }

    public ServerSession connect() throws RoamingBlockedException, LoginFailedException, ProblemException, InterruptedException {
        return connectChannel(false);
    }

    public ServerSession connectChannel(boolean firstRun) throws RoamingBlockedException, LoginFailedException, ProblemException, InterruptedException {

        // When isRoaming returns false, any current session is failed and no connection is
        // attempted.
        if (!this.context.isRoaming()) {
            synchronized (this.lock) {
                if (channel != null) {
                    channel.fireFailure();
                }
            }
            throw new RoamingBlockedException(); // no roaming
        }

        ServerSession result;
        try {
            result = getOrOpenChannel();
            // A null result, after a cancel or when no server opened, drops the stored servers
            // list before failing with message 286.
            if (result == null) {
                AppController.getInstance().getSession().getUserPointsRegistry().remove("serversList");
                throw new ProblemException(Messages.get(286), "internet-gprs", firstRun);
            }
        } catch (SecurityException e) {
            throw new ProblemException(Messages.get(564));
        }
        result.finish();

        return result;
    }

    private ServerSession getOrOpenChannel() {
        // Holding lock makes concurrent callers share one session rather than each opening its
        // own; after cancel, null is returned every time.
        synchronized (this.lock) {
            if (cancelled) {
                return null;
            }
            if (channel == null) {
                ServerChannel exchange = openNewChannel();
                if (exchange != null) {
                    // The session reports its state to this task, the locale store and the map
                    // model's listener.
                    channel = new ServerSession(exchange, new StateListener[]{this,
                            context.getSession().getLocaleStore(),
                            context.getMapModel().getStateListener()});
                }
            }
            return channel;
        }
    }

    private ServerChannel openNewChannel() {
        // Clears an earlier stop so the server loop can run; a cancel still blocks through
        // getOrOpenChannel.
        startSync();
        return openFirstAvailableServer();
    }

    public void setActive(boolean active) {
        synchronized (lock) {
            if (!active && channel != null) {
                channel.fireFailure();
            }
        }
    }

    public void stopSync() {
        connector.cancel();
        // Unlike disconnect, this sets stopped, which ends the server loop of a connect in
        // progress before its next server.
        stopped = true;
        synchronized (lock) {
            if (!keepOpen && channel != null) {
                channel.fireFailure();
            }
        }
    }

    /**
     * Terminates synchronization forever (even after reactivating)
     */
    public void cancel() {
        cancelled = true;
        stopSync();
    }

    private void startSync() {
        connector.clearCancel();
        stopped = false;
    }

    public void disconnect() {
        connector.cancel();
        // Checked without the lock as a shortcut and again inside it, since the session can change
        // in between.
        if (channel != null) {
            synchronized (lock) {
                if (!keepOpen && channel != null) {
                    channel.fireFailure();
                }
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private ServerChannel openFirstAvailableServer() {

        String[] serverURLs = context.getServerUrls();
        int count = serverURLs.length;

        // Starts at the last server that worked and wraps around; with 3 URLs and serverIndex 2
        // the order is 2, 0, 1. A success stores its index so the next connect starts there.
        for (int i = 0; i < count && !stopped; ++i) {
            int serverIndex = (this.serverIndex + i) % count;
            String url = serverURLs[serverIndex];
            // A server that throws IOException is skipped; null is returned when all fail or the
            // list is empty.
            try {
                ServerChannel transport = openServer(url);
                if (transport != null) {

                    this.serverIndex = serverIndex;
                    this.serverUrl = url;

                    return transport;
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    private ServerChannel openServer(String serverUrl) throws IOException {
        int timeout = 30000;
        return connector.openChannel(serverUrl, timeout);
    }

    public void onOpened(ServerSession source) {
        synchronized (lock) {
            paused = false;
            keepOpen = true;
        }
    }

    public void onClosed(ServerSession source) {
        synchronized (lock) {
            paused = true;
            keepOpen = false;
        }
    }

    public void onError(ServerSession source) {
        synchronized (lock) {
            paused = false;
            keepOpen = false;
            // Dropping the session lets performTask open a fresh one on its next run.
            channel = null;
        }
    }

    public void reportProgress(TitleListener progress) throws IOException, LoadException, LoginFailedException {
        ServerSession current;
        synchronized (lock) {
            if (paused) {
                return;
            }
            if (channel == null) {
                throw new InterruptedIOException("Connection closed");
            }
            current = channel;
        }

        // Login runs after the lock is released, so other lock users are not held up during it.
        current.login(progress);
    }

    /**
     * Returns true on every path except a LoginFailedException while reusing an existing session.
     */
    public boolean performTask() {

        boolean isRegistered = context.getSession().getTripStore().isRegistered();

        ServerSession current;
        synchronized (lock) { // read session
            current = channel;
        }

        if (current == null) {

            // A session is opened only when the trip store is registered, packets are enabled or a
            // wake was requested, and isRoaming returns true.
            if (!isRegistered || !(packetsEnabled || wakeRequested) || !this.context.isRoaming()) {
                return true;
            }

            try {
                synchronized (lock) {
                    channel = connect();
                    current = channel;
                }
                try {
                    if (channel == null) {
                        return true;
                    }
                    channel.login(null);
                    this.wakeRequested = false;

                    StepHandler[] workers = null;
                    synchronized (idleWorkers) {
                        workers = new StepHandler[idleWorkers.length];
                        System.arraycopy(idleWorkers, 0, workers, 0, idleWorkers.length);
                    }
                    if (runWorkers(channel, workers)) {
                        // When any handler reported work, the noop time is set three minutes
                        // ahead.
                        nextNoopTime = System.currentTimeMillis() + 3 * 60 * 1000;
                    }
                } catch (LoginFailedException e) {
                    return true;
                } catch (IOException e) {
                    return true;
                } catch (LoadException e) {
                    return true;
                } finally {
                    // The session opened in this run is deactivated whether the workers succeeded
                    // or threw.
                    synchronized (lock) {
                        if (current != null) {
                            current.deactivate();
                        }
                    }
                }
            } catch (RoamingBlockedException e) {
                return true;
            } catch (ProblemException e) {
                return true;
            } catch (LoginFailedException e) {
                return true;
            } catch (InterruptedException e) {
                return true;
            }
        } else if (current.isExpired(0x1 * 60 * 1000)) {
            // An expired session is failed, and no workers run on this pass.
            current.fireFailure();
        } else if (isRegistered) {
            long now = System.currentTimeMillis();

            StepHandler[] workers = null;
            synchronized (idleWorkers) {
                workers = new StepHandler[idleWorkers.length];
                System.arraycopy(idleWorkers, 0, workers, 0, idleWorkers.length);
            }

            // Once the noop time has passed, the first entry triggers a run even if it is not
            // ready; otherwise the first ready worker does. Either way all workers run once and
            // the method returns; with no workers nothing runs.
            boolean scheduledNoop = now > nextNoopTime;
            for (int i = 0; workers != null && i < workers.length; ++i) {
                if (!scheduledNoop && (workers[i] == null || !workers[i].isReady())) {
                    continue;
                }
                try {
                    current.finish();
                    try {
                        if (!runWorkers(current, workers)) {
                            // A round in which no handler reported work closes the channel.
                            current.closeChannel();
                        }
                    } finally {
                        current.deactivate();
                    }
                } catch (LoginFailedException e) {
                    return false;
                }
                nextNoopTime = now + 3 * 60 * 1000;
                return true;
            }
        }

        return true;
    }

    private boolean handleServerPackets(ServerSession session) {
        // While packetsEnabled is false no packet is sent and the result is false.
        if (!packetsEnabled) {
            return false;
        }

        try {
            byte packetID = session.sendPacket((byte) 139);
            // Only reply 140 is read; any other id leaves the response unread and still returns
            // true.
            switch (packetID) {
                case ((byte) 140):
                    PropertyBag stringsProperty = PropertyBag.load((InputStream) session.openResponse());
                    if (stringsProperty.containsKey("traffic.level") && stringsProperty.containsKey("traffic.color")) {
                        context.setColors(stringsProperty.getByte("traffic.level").byteValue(),
                                stringsProperty.getByte("traffic.color").byteValue());
                    }
                    if (stringsProperty.containsKey("popup")) {
                        // The popup value holds serialized popups, each queued on the screen host.
                        ByteArrayInputStream bais = new ByteArrayInputStream(stringsProperty.getByteArray("popup"));

                        PopupFactory f = new PopupFactory();
                        PopupScreen[] messagePopups = f.readPopups(new DataInputStream(bais));

                        if (messagePopups != null) {
                            AlertDispatcher dialog = context.getUi().getScreenHost();
                            for (int i = 0; i < messagePopups.length; ++i) {
                                dialog.enqueueAlert(messagePopups[i]);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure while exchanging or parsing counts as no work done.
            return false;
        }
        return true;
    }

    private boolean runWorkers(ServerSession transport, StepHandler[] workers) {
        boolean result = false;

        result |= handleServerPackets(transport);

        for (int i = 0; workers != null && i < workers.length; ++i) {
            if (workers[i] != null) {
                try {
                    // A worker that throws is skipped so the rest still run; the result is true if
                    // any handler returned true.
                    result |= workers[i].handle(transport);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Asks for a connection on the next run
     */
    public void requestWake() {
        // Read only when no session exists; cleared after the next successful login.
        this.wakeRequested = true;
    }


}
