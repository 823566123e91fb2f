/*
 * Runnable that writes one GPS fix, namely position, satellite code, raw text and fix time, into a
 * GPS status dialog's state when run.
 */
package unnamed;

class SetPacketTask implements Runnable {
    private final GeoPoint packet;
    private final short code;
    private final String name;
    private final long time;
    private final GpsStatusDialog target;

    SetPacketTask(GpsStatusDialog target, GeoPoint packet, short code, String name,
            long time) {
        this.target = target;
        this.packet = packet;
        this.code = code;
        this.name = name;
        this.time = time;
    }

    public void run() {
        // The event code is reset to 0 first, so a received fix replaces any earlier event code
        // shown for the dialog.
        GpsStatusDialog.getState(target).setLastEventCode(0);
        GpsStatusDialog.getState(target).setPosition(packet);
        GpsStatusDialog.getState(target).setSatellites(code);
        GpsStatusDialog.getState(target).setRawData(name);
        GpsStatusDialog.getState(target).setFixTime(time);
    }
}
