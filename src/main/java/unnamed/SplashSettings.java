/*
 * Keeps splash settings (map vendor, four colors and two hashes) and a splash image in two record
 * stores. "nx.spl.inf" holds one serialized PropertyBag in record 1, and "nx.spl" holds the image
 * bytes split across records. Getters load both once through ensureLoaded. The static
 * writeSettings and readSettings exchange these values over data streams: one sends the stored
 * hashes and screen sizes, the other merges received values into the store and replaces the image
 * when a splash hash arrives. An instance that has loaded does not see later changes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SplashSettings {
    private PropertyBag props;
    private Image image;
    private boolean loaded;

    public SplashSettings() {
        this.initStore();
    }

    /**
     * Makes sure record 1 exists, so later setRecord calls have a target. If the store cannot be
     * opened, loading is marked done with an empty bag, so the getters never touch storage and the
     * image stays null.
     */
    private void initStore() {
        try {
            RecordStore rs = RecordStore.openRecordStore("nx.spl.inf", true);
            try {
                if(rs.getNumRecords() == 0) {
                    // Placeholder record; readProperties turns anything it cannot parse into an
                    // empty bag.
                    byte[] buffer = new byte[64];
                    rs.addRecord(buffer, 0, buffer.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch(RecordStoreException e) {
            this.loaded = true;
            this.props = new PropertyBag();
        }
    }

    private void ensureLoaded() {
        // Checked again inside the lock, so threads making concurrent first calls load only once.
        if(!this.loaded) {
            synchronized(this) {
                if(!this.loaded) {
                    this.props = readProperties();
                    this.image = readSplashImage();
                    this.loaded = true;
                }
            }
        }
    }

    /**
     * Never returns null: a missing store or any parse failure gives an empty PropertyBag.
     */
    private static PropertyBag readProperties() {
        PropertyBag properties = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("nx.spl.inf", false);
            try {
                byte[] serialized = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
                try {
                    properties = PropertyBag.load(bais);
                } catch(Exception e) {
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch(RecordStoreException e) {
        }
        return properties != null?properties:new PropertyBag();
    }

    /**
     * Values arrive in two groups, each applied only when its hash key is present: vendor.hash
     * with map.vendor, and splash.hash with four colors. A value missing from an applied group is
     * removed from the store, e.g. splash.hash with only bcolor drops the other three colors.
     * Without either hash nothing is written.
     */
    private static void saveValues(PropertyBag newValues) {
        PropertyBag oldValues = readProperties();
        boolean needToBeSaved = false;
        if(newValues.containsKey("vendor.hash")) {
            oldValues.put("vendor.hash", newValues.getInteger("vendor.hash").intValue());
            if(newValues.containsKey("map.vendor")) {
                oldValues.put("map.vendor", newValues.getString("map.vendor"));
            } else {
                oldValues.remove("map.vendor");
            }
            needToBeSaved = true;
        }
        if(newValues.containsKey("splash.hash")) {
            oldValues.put("splash.hash", newValues.getInteger("splash.hash").intValue());
            if(newValues.containsKey("bcolor")) {
                oldValues.put("bcolor", newValues.getInteger("bcolor").intValue());
            } else {
                oldValues.remove("bcolor");
            }
            if(newValues.containsKey("ccolor")) {
                oldValues.put("ccolor", newValues.getInteger("ccolor").intValue());
            } else {
                oldValues.remove("ccolor");
            }
            if(newValues.containsKey("lcolor")) {
                oldValues.put("lcolor", newValues.getInteger("lcolor").intValue());
            } else {
                oldValues.remove("lcolor");
            }
            if(newValues.containsKey("pcolor")) {
                oldValues.put("pcolor", newValues.getInteger("pcolor").intValue());
            } else {
                oldValues.remove("pcolor");
            }
            needToBeSaved = true;
        }
        if(needToBeSaved) {
            try {
                RecordStore rs = RecordStore.openRecordStore("nx.spl.inf", true);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    oldValues.save(baos);
                    byte[] serialized = baos.toByteArray();
                    // Overwrites the single record; if serializing fails, nothing is written and
                    // the store is still closed.
                    rs.setRecord(1, serialized, 0, serialized.length);
                } catch(IOException e) {
                    return;
                } finally {
                    rs.closeRecordStore();
                }
            } catch(RecordStoreException e) {
            }
        }
    }


    /**
     * Concatenates records 1 to n in order and decodes the result; a missing store or a read error
     * gives null.
     */
    private static Image readSplashImage() {
        try {
            RecordStore rs = RecordStore.openRecordStore("nx.spl", false);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int records = rs.getNumRecords();
                for(int i = 1; i <= records; ++i) {
                    baos.write(rs.getRecord(i));
                }
                return Image.createImage(baos.toByteArray(), 0, baos.size());
            } catch(IOException e) {
            } finally {
                rs.closeRecordStore();
            }
        } catch(RecordStoreException e) {
        }
        return null;
    }

    /**
     * Deleting first makes the new records start at 1 and leaves no image when splash is null.
     * Bytes go in 4096-byte chunks: 10000 bytes become records of 4096, 4096 and 1808. A failure
     * midway deletes the partial store.
     */
    private static void writeSplashImage(byte[] splash) {
        try {
            RecordStore.deleteRecordStore("nx.spl");
        } catch(RecordStoreException e) {
        }
        if(splash != null) {
            try {
                RecordStore rs = RecordStore.openRecordStore("nx.spl", true);
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(splash);
                    byte[] buffer = new byte[4096];
                    int readed;
                    while((readed = bais.read(buffer, 0, buffer.length)) != -1) {
                        rs.addRecord(buffer, 0, readed);
                    }
                } finally {
                    rs.closeRecordStore();
                }
            } catch(RecordStoreException e) {
                try {
                    RecordStore.deleteRecordStore("nx.spl");
                } catch(RecordStoreException e2) {
                }
            }
        }

    }

    public Image getImage() {
        this.ensureLoaded();
        return this.image;
    }

    public String getMapVendor() {
        this.ensureLoaded();
        return this.props.getString("map.vendor");
    }

    public Integer getBackgroundColor() {
        this.ensureLoaded();
        return this.props.getInteger("bcolor");
    }

    public Integer getAccentColor() {
        this.ensureLoaded();
        return this.props.getInteger("ccolor");
    }

    public Integer getLabelColor() {
        this.ensureLoaded();
        return this.props.getInteger("lcolor");
    }

    public Integer getProgressColor() {
        this.ensureLoaded();
        return this.props.getInteger("pcolor");
    }

    public static void writeSettings(DataOutputStream dos) throws IOException {
        PropertyBag props = new PropertyBag();
        PropertyBag properties = readProperties();
        Integer vHash = properties.getInteger("vendor.hash");
        // A missing hash is sent as 0.
        props.put("vendor.hash", vHash != null?vHash.intValue():0);
        Integer sHash = properties.getInteger("splash.hash");
        props.put("splash.hash", sHash != null?sHash.intValue():0);
        int[] splashSize = AppController.getInstance().getSizes();
        // Index 0 of the sizes array is sent as the height and index 1 as the width.
        props.put("size.h", splashSize[0]);
        props.put("size.w", splashSize[1]);
        props.save(dos);
    }

    public static void readSettings(DataInputStream dis) throws IOException {
        // A false flag means the stream carries no settings and nothing is changed.
        boolean hasProperties = DataStreams.readBoolean(dis);
        if(hasProperties) {
            PropertyBag props;
            try {
                props = PropertyBag.load((InputStream) dis);
            } catch(InstantiationException e) {
                throw new IOException(e.toString());
            }
            saveValues(props);
            // The image is replaced only together with the splash group, so image and colors stay
            // in step.
            if(props.containsKey("splash.hash")) {
                writeSplashImage(props.getByteArray("splash"));
            }
        }

    }
}
