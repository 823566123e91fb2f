package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundQueue extends Worker
        implements PlayerListener, SelectionListener, Pausable {
    /**
     * Speed thresholds chosen by volumeSpeedIndex, 0 to 3. Speed above the chosen one raises the
     * volume, reaching full boost at 36.11.
     */
    private static final double[] SPEED_FACTORS = {
        8.333,
        13.888,
        19.444,
        25.0,
    };

    protected final Object lock;
    private final Object pauseLock = new Object();
    private volatile boolean paused;
    /**
     * Three queues. Index 0 is played first, and each queue is first in, first out.
     */
    private final Vector[] queues;
    /**
     * Static, so it affects every instance. It only stops new entries from being queued.
     */
    public static volatile boolean muted;

    private final SettingsStore settings;

    protected PlayerListener extraListener;
    protected Player player;
    protected long playStartTime;
    private volatile SoundPlayer soundCreator;

    protected int volumeMode;    // 0 - sem auto-volume
    protected int volumeSpeedIndex;
    protected int volume;        // nível volume actual
    private volatile int lastVolume;

    private boolean handsFree;
    private volatile boolean released;
    protected boolean playerListenerDisabled;

    private final Odometer speedSensor;

    public SoundQueue(ThreadPool pool) {
        super("SoundPlayer", pool);

        this.lock = new Object();

        initSoundCreator();

        AppController context = AppController.getInstance();
        this.settings = context.getSession().getSettings();

        this.handsFree = settings.getLong("user.hands-free", 0) > 0;

        this.volumeMode = SoundOptionsMenu.getAutoVolume(settings);
        this.volume = SoundOptionsMenu.getVolume(settings);
        setVolumeSpeedIndex(SoundOptionsMenu.getAutoVolumeThreshold(settings));

        this.queues = new Vector[3];

        for (int i = 0; i < queues.length; i++) {
            queues[i] = new Vector(3);
        }

        this.speedSensor = context.getSession().getWaypointStore();

        // Starts paused; runOnce in enqueueInternal wakes it when work arrives.
        pauseWorker();
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    public void reset() {
        // With no sound creator, performTask discards entries until initSoundCreator runs again.
        soundCreator = null;
        stopPlayer();
    }

    public void initSoundCreator() {
        DevicePlatform deviceSettings = AppController.getInstance().getResourceProvider();
        ItemSetListener itemSetListener = deviceSettings.getSoundLibrary();
        SoundBank soundBank = deviceSettings.createBundle(itemSetListener);
        this.soundCreator = new SoundPlayer(soundBank, itemSetListener);
    }

    public final void clearQueues() {
        synchronized (queues) {
            for (int i = 0; i < queues.length; i++) {
                queues[i].removeAllElements();
            }
        }

        stopPlayer();
    }

    protected boolean exceptionHandler(Throwable t) {
        return true;
    }

    public boolean performTask() {
        for (; ; ) {
            // Wait until the previous sound has finished playing.
            try {
                synchronized (pauseLock) {
                    while (paused) pauseLock.wait(2 * 60 * 1000);
                }
            } catch (InterruptedException e) {
                return false;
            }

            EntryBatch audioEntries;
            SoundPlayer soundCreator;
            String soundFormat;
            InputStream soundDataStream;
            int type;

            audioEntries = pollNextEntry();

            // All queues are empty; this run is finished.
            if (audioEntries == null) return true;

            soundCreator = this.soundCreator;

            if (soundCreator == null || System.currentTimeMillis() >= audioEntries.deadline) {
                continue;    // ...descartar
            }

            soundFormat = soundCreator.getContentType();

            // A single SoundSample plays from its own stream. Anything else is built into a
            // sentence of sound bytes.
            if (audioEntries.entries.length == 1
                    && audioEntries.entries[0] instanceof SoundSample) {
                SoundSample audioEntry;
                audioEntry = (SoundSample) audioEntries.entries[0];
                soundDataStream = audioEntry.getStream();
                type = 1;
            } else {
                soundDataStream = openSoundStream(soundCreator, buildSoundData(soundCreator, audioEntries));
                type = 0;
            }

            try {
                // Set before starting, so the next pass waits for this sound. It is cleared on
                // failure, or the worker would wait on a sound that never plays.
                paused = true;
                startPlayer(
                        soundFormat,
                        soundDataStream,
                        type);
            } catch (MediaException e) {
                paused = false;
                throw new RuntimeException(e.getMessage());
            } catch (IOException e) {
                paused = false;
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    protected InputStream openSoundStream(SoundPlayer soundCreator, byte[] sentence) {
        SoundBank provider = soundCreator.getProvider();

        return provider.openStream(sentence);
    }

    private EntryBatch pollNextEntry() {
        synchronized (queues) {
            for (int i = 0; i < queues.length; i++) {
                Vector audioQueue;

                audioQueue = queues[i];

                if (audioQueue.isEmpty()) continue;

                EntryBatch result;

                result = (EntryBatch) audioQueue.firstElement();
                audioQueue.removeElementAt(0);

                return result;
            }
        }

        return null;
    }

    private byte[] buildSoundData(SoundPlayer soundCreator, EntryBatch audioEntries) {
        Vector bytes = new Vector();

        if (handsFree) {
            // In hands-free mode, the sentence starts with the default item.
            bytes.addElement(new Byte((byte) soundCreator.getSentenceBuilder()
                    .getDefaultIndex()));
        }

        Byte postPause = new Byte((byte) soundCreator.getSentenceBuilder()
                .getSelectedIndex());

        SoundSignature[] entries = audioEntries.entries;

        for (int i = 0; i < entries.length; i++) {
            SoundSignature entry = entries[i];

            soundCreator.getSentenceBuilder().setItems(bytes, entry, i == 0, settings.getBoolean("sound.add_turn_sound", true));

            // With a streaming provider, a pause follows each entry. One more pause always ends
            // the sentence.
            if (soundCreator.getProvider().supportsStreaming()) {
                bytes.addElement(postPause);
            }
        }

        bytes.addElement(postPause);

        int next = 0;
        byte[] result = new byte[bytes.size()];

        for (Enumeration elements = bytes.elements(); elements.hasMoreElements(); next++) {
            result[next] = ((Byte) elements.nextElement()).byteValue();
        }

        return result;
    }

    protected void startPlayer(String soundFormat, InputStream source, int type)
            throws IOException, MediaException {
        Player player = null;

        try {
            player = Manager.createPlayer(source, soundFormat);
            player.realize();
            applyVolume(player);
            player.prefetch();
            player.addPlayerListener(this);

            // Start and store under the lock, so stopPlayer sees either no player or a started
            // one.
            synchronized (lock) {
                player.start();
                this.player = player;
                this.playStartTime = System.currentTimeMillis();
            }
        } catch (MediaException e) {
            // A failed player is released before the error goes up.
            if (player != null) {
                try {
                    player.stop();
                } catch (MediaException f) {
                }
                player.deallocate();
                player.close();
            }
            throw e;
        }
    }

    protected VolumeControl getVolumeControl(Player player) {
        return (VolumeControl) ((Controllable) player)
                .getControl("VolumeControl");
    }

    protected void applyVolume(Player player) {
        try {
            VolumeControl vc = getVolumeControl(player);

            if (vc != null) {
                int volume = computeVolume();
                // setLevel returns the level actually applied, which is kept to spot later
                // changes.
                volume = vc.setLevel(volume);

                lastVolume = volume;
            }
        } catch (Exception e) {
        }
    }

    public final void onSelected(EntryBatch audioEntries) {
        synchronized (queues) {

            // Drop queued entries of the sound types that the new entry replaces.
            for (int queueIndex = 0; queueIndex < queues.length; queueIndex++) {
                Vector audioQueue = queues[queueIndex];

                for (int i = audioQueue.size() - 1; i >= 0; i--) {
                    EntryBatch entry = (EntryBatch) audioQueue.elementAt(i);
                    // Looks only at the first entry of each batch, so every batch needs at least
                    // one entry.
                    byte soundType = entry.entries[0].secondType;

                    if ((0 <= soundType && soundType <= 7)
                            || 20 == soundType
                            || soundType == 43 || soundType == 44)
                    {
                        audioQueue.removeElementAt(i);
                    }
                }
            }

            // Stops the current sound and puts the new batch at the head of the top queue, so it
            // plays next.
            stopPlayer();
            enqueueInternal(audioEntries, 0, false);
        }
    }

    public final void onSelectedAt(EntryBatch audioEntries, int priority) {
        // Appended to the end of the queue. Priority must be 0 to 2.
        enqueueInternal(audioEntries, priority, true);
    }

    private final void enqueueInternal(EntryBatch audioEntries, int priority, boolean insertAtTheEnd) {
        // Muted or released: the batch is dropped without notice.
        if (!muted && !released) {
            synchronized (queues) {
                if (insertAtTheEnd) {
                    queues[priority].addElement(audioEntries);
                } else {
                    queues[priority].insertElementAt(audioEntries, 0);
                }
            }

            runOnce();
            synchronized (lock) {
                // A sound started more than 10000 ms ago is stopped. Its STOPPED event closes the
                // player, and the worker can move on.
                if (playStartTime > 0 && System.currentTimeMillis()
                        - playStartTime > 10000L) {
                    stopPlayer();
                }
            }
        }
    }

    // PlayerListener

    public void playerUpdate(Player player, String event, Object eventData) {
        PlayerListener listener = this.extraListener;

        if (listener != null) {
            listener.playerUpdate(player, event, eventData);
        }

        boolean endOfMedia = PlayerListener.END_OF_MEDIA.equals(event);

        if (endOfMedia || PlayerListener.ERROR.equals(event)
                || PlayerListener.STOPPED.equals(event) || PlayerListener.DEVICE_AVAILABLE.equals(event)) {
            if (endOfMedia) {
                VolumeControl vc = getVolumeControl(player);

                if (vc != null) {
                    int lastVolume = this.lastVolume;
                    int newVolume = vc.getLevel();

                    // A volume change made on the player during playback is added to the base
                    // level. Example: applied 70, now 80, base 50 gives 60. It is not saved to
                    // settings.
                    if (lastVolume != newVolume) {
                        setVolumeLevel(getVolumeLevel() + newVolume
                                - lastVolume);
                    }
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
            }

            if (player.getState() != Player.CLOSED) {
                // Closing the player sends CLOSED, which clears it and wakes the worker.
                player.deallocate();
                player.close();
            }
        }

        if (PlayerListener.CLOSED.equals(event)) {
            onPlayerClosed();
        }
    }

    public void unbindAndClear() {
        extraListener = null;
        playerListenerDisabled = true;    // the extra listener is no longer notified
        clearQueues();
    }

    protected void stopPlayer() {
        synchronized (lock) {
            Player player = this.player;

            if (player != null) {
                try {
                    // A player that is already closed sends no more events, so it is cleared here.
                    // A started one is stopped, and its STOPPED event closes it.
                    switch (player.getState()) {
                        case Player.CLOSED:
                            onPlayerClosed();
                            break;
                        case Player.STARTED:
                            player.stop();
                            break;
                        default:
                            player.deallocate();
                            player.close();
                    }
                } catch (MediaException e) {
                } catch (IllegalStateException f) {
                }
            }
        }
    }

    private void onPlayerClosed() {
        synchronized (lock) {
            this.playStartTime = 0;
            this.player = null;
        }

        notifyPlaybackDone();
    }

    // Wakes the worker that waits for the current sound to finish.
    protected final void notifyPlaybackDone() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notify();
        }
    }

    // === Volume control ===

    public final int setVolumeMode(int newValue) {
        // Mode 0 to 3; 0 gives no speed boost.
        volumeMode = Math.max(0, Math.min(newValue, 3));

        return volumeMode;
    }

    public final int setVolumeSpeedIndex(int newValue) {
        volumeSpeedIndex = Math.max(0, Math.min(newValue,
                SPEED_FACTORS.length - 1));

        return volumeSpeedIndex;
    }

    public final int setVolumeLevel(int newValue) {
        volume = Math.max(0, Math.min(newValue, 100));

        return volume;
    }

    public final int computeVolume() {
        // Level 0 gets no boost, so silence stays silent. Unknown (NaN) speed counts as 0, and
        // speed below the threshold gives factor 0.
        if (getVolumeLevel() > 0) {
            float speed = Math.min(speedSensor.getSpeed() / 3.6f,
                    speedSensor.getShortSpeed());
            double factor = Math.max(0.0, ((Float.isNaN(speed) ? 0 : speed)
                    - getSpeedFactor()) / (36.11 - getSpeedFactor()));

            // Factor can pass 1 above 36.11; the result is still capped at 100.
            return Math.min(100, getVolumeLevel()
                    + speedBoost(factor));
        } else {
            return getVolumeLevel();
        }
    }

    public final int getVolumeLevel() {
        return volume;
    }

    public final int speedBoost(double factor) {
        int maxVolumeLevel;

        switch (volumeMode) {
            case 1:
                maxVolumeLevel = volume + 20;
                break;
            case 2:
                maxVolumeLevel = volume + 40;
                break;
            case 3:
                maxVolumeLevel = volume + 60;
                break;
            default:
                return 0;
        }

        // Example: mode 2, volume 50 gives max 90; factor 0.5 gives a boost of 20, so the volume
        // is 70.
        maxVolumeLevel = Math.min(100, maxVolumeLevel);

        return (int) ((maxVolumeLevel - volume) * factor);
    }

    public final double getSpeedFactor() {
        return SPEED_FACTORS[volumeSpeedIndex];
    }

    public final boolean isHandsFree() {
        return handsFree;
    }

    public final void setHandsFree(boolean handsFree) {
        this.handsFree = handsFree;
    }

    public void volumeUp() {
        // Steps of 10, clamped to 0 to 100, stored under "sound.volume".
        settings.setLong("sound.volume", setVolumeLevel(volume + 10));
    }

    public void volumeDown() {
        settings.setLong("sound.volume", setVolumeLevel(volume - 10));
    }

    public static void toggleMute() {
        muted = !muted;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
