/*
 * Network task that sends the stored points hash to the server as packet -100 and, on reply -99,
 * rebuilds category settings from the returned property bag. exchange writes the request, sends it
 * and then reads the response; any other reply id is passed with the stream to
 * PacketErrors.readErrorPacket. Settings change only when the reply has an "hsh" key: a
 * CategoryTree and CategoryFilter are filled from it, the categories named by the session's state
 * strings are enabled, and restoreState stores both.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SettingsSyncPacket extends NetworkTask {

    protected boolean doExecute()
        throws IOException, LoadException, ProblemException {
        return exchange(connection);
    }

    public static boolean exchange(ServerSession exchanger)
        throws IOException, LoadException, ProblemException {
        DataOutputStream dos = exchanger.startRequest();
        writeSettings(dos);
        byte packetId = exchanger.sendPacket((byte) -100);
        DataInputStream dis = exchanger.openResponse();
        switch (packetId) {
        case -99:
            readSettings(dis);
            break;
        default:
            PacketErrors.readErrorPacket(dis, packetId);
            break;
        }

        // Returns true for every reply id; failures show only as exceptions thrown by the calls
        // above.
        return true;
    }

    protected static void readSettings(DataInputStream dis)
        throws IOException, ProblemException {

        try {
            PropertyBag resp = PropertyBag.load((InputStream) dis);
            if (resp.containsKey("hsh")) {
                CategoryTree tree = new CategoryTree();
                CategoryFilter filter = new CategoryFilter();
                tree.onResult(resp, true);
                filter.onResult(resp, true);
                AppController context = AppController.getInstance();
                AppSettings userSettings = context.getSession();
                String[] enabled = userSettings.getStateStrings();
                for (int i = 0; i < enabled.length; i++) {
                    NamedNode category = tree.findCategory(enabled[i]);
                    // Names with no matching category in the new tree are skipped.
                    if (category != null) {
                        filter.setEnabled(category, true);
                    }
                }
                userSettings.restoreState(tree, filter);
            }
        } catch (InstantiationException e) {
            // Both load failures become a ProblemException with the same message 765.
            throw new ProblemException(Messages.get(765));
        } catch (WrappedIOException e) {
            throw new ProblemException(Messages.get(765));
        }
    }

    protected static void writeSettings(DataOutputStream dos) throws IOException {

        Integer hash = AppController.getInstance().getSession().getPointsBuffer().getHash();

        PropertyBag props = new PropertyBag();
        // Without a stored hash the request is an empty property bag.
        if (hash != null) {
            props.put("hsh", hash.intValue());
        }
        props.save(dos);
    }

}
