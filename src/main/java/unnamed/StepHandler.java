package unnamed;

import java.io.IOException;

/**
 * A step run against a ServerSession, with a readiness query.
 */
public interface StepHandler {
    public abstract boolean handle(ServerSession session)
            throws IOException, LoadException;

    public abstract boolean isReady();
}
