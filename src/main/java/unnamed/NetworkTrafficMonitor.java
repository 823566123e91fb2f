/*
 * Counts network bytes received and sent, keeping per-window counts, running totals, peak windows
 * and a connection count. Totals, peaks and the count are persisted through the inherited save
 * mechanism under the key nx.net.mgr. Byte callbacks add to the window and total counters, and
 * onOpened starts a new window. updateStats folds the windows into the peaks and saves only when
 * something differs from the last snapshot. The snapshot fields mirror the last loaded or saved
 * values, so unchanged data is not written again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NetworkTrafficMonitor extends PersistentObject implements StateListener, ByteCountListener
{
    /**
     * Bytes since the last onOpened; peakIn and peakOut keep the largest window seen at an
     * updateStats call.
     */
    private volatile int windowIn;
    private volatile long totalIn;
    private volatile int peakIn;
    private volatile int windowOut;
    private volatile long totalOut;
    private volatile int peakOut;
    private volatile int connectionCount;
    private volatile boolean firstRun = true;
    /**
     * Values as last read or saved, compared by hasChanged.
     */
    private long lastTotalIn;
    private long lastPeakIn;
    private long lastTotalOut;
    private long lastPeakOut;
    private long lastConnectionCount;

    public NetworkTrafficMonitor(AbstractFileStore fileStore)
    {
        super("nx.net.mgr", fileStore);
    }

    protected short getVersion()
    {
        return 0;
    }

    /**
     * Reads the fields in the order writeData writes them; taking the snapshot afterwards stops
     * the next updateStats from saving the just-loaded values again.
     */
    public void readData(DataInputStream input) throws IOException
    {
        totalIn = DataStreams.readLong(input);
        peakIn = DataStreams.readInt(input);
        totalOut = DataStreams.readLong(input);
        peakOut = DataStreams.readInt(input);
        connectionCount = DataStreams.readInt(input);
        saveSnapshot();
    }

    public void reset()
    {
        resetCounters();
        // Zeroes the counters in memory and deletes the stored record under the same key the
        // constructor passes up.
        fileSystem.delete("nx.net.mgr");
    }

    private void resetCounters()
    {
        windowIn = 0;
        windowOut = 0;
        totalIn = 0L;
        totalOut = 0L;
        peakIn = 0;
        peakOut = 0;
        // The averages divide by connectionCount, so reset leaves it at 1 rather than 0.
        connectionCount = 1;
    }

    private boolean hasChanged()
    {
        if (lastTotalIn == totalIn
            && lastPeakIn == peakIn
            && lastTotalOut == totalOut
            && lastPeakOut == peakOut
            && lastConnectionCount == connectionCount)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private void saveSnapshot()
    {
        lastTotalIn = totalIn;
        lastPeakIn = peakIn;
        lastTotalOut = totalOut;
        lastPeakOut = peakOut;
        lastConnectionCount = connectionCount;
    }

    public void writeData(DataOutputStream output) throws IOException
    {
        DataStreams.writeLong(output, totalIn);
        DataStreams.writeInt(output, peakIn);
        DataStreams.writeLong(output, totalOut);
        DataStreams.writeInt(output, peakOut);
        DataStreams.writeInt(output, connectionCount);
    }

    public void onClosed(ServerSession session)
    {
    }

    public void onOpened(ServerSession session)
    {
        startConnection();
    }

    public void onError(ServerSession session)
    {
        updateStats();
    }

    public void onBytesTransferred(Object stream, int byteCount)
    {
        // The stream's type picks the direction; any other object is ignored.
        if (stream instanceof InputStream)
        {
            windowIn += byteCount;
            totalIn += byteCount;
        }
        else if (stream instanceof OutputStream)
        {
            windowOut += byteCount;
            totalOut += byteCount;
        }
    }

    private void startConnection()
    {
        ++connectionCount;
        windowIn = 0;
        windowOut = 0;
    }

    public void updateStats()
    {
        markActive();
        if (windowIn > peakIn)
        {
            peakIn = windowIn;
        }

        if (windowOut > peakOut)
        {
            peakOut = windowOut;
        }

        // If save throws, the snapshot is not taken, so hasChanged stays true and the next call
        // tries to save again.
        try
        {
            if (hasChanged())
            {
                save();
                saveSnapshot();
            }
        }
        catch (Exception ex)
        {
        }

    }

    private void markActive()
    {
        // Only the first updateStats after construction counts an extra connection.
        if (firstRun)
        {
            ++connectionCount;
            firstRun = false;
        }
    }

    public int getWindowInKb()
    {
        // Integer division truncates, e.g. 1500 bytes gives 1.
        return windowIn / 1024;
    }

    public int getWindowOutKb()
    {
        return windowOut / 1024;
    }

    public long getTotalInKb()
    {
        return totalIn / 1024L;
    }

    public long getTotalOutKb()
    {
        return totalOut / 1024L;
    }

    public long getAvgInKb()
    {
        // E.g. totalIn 10240 and connectionCount 4 give 10 / 4 = 2.
        return totalIn / 1024L / connectionCount;
    }

    public long getAvgOutKb()
    {
        return totalOut / 1024L / connectionCount;
    }
}
