package unnamed;

class SetPacketTask implements Runnable {
    private final GeoPoint packet;
    private final short code;
    private final String name;
    private final long time;
    private final RouteHost target;

    SetPacketTask(RouteHost target, GeoPoint packet, short code, String name,
            long time) {
        this.target = target;
        this.packet = packet;
        this.code = code;
        this.name = name;
        this.time = time;
    }

    public void run() {
        RouteHost.unwrap(target).setIndex(0);
        RouteHost.unwrap(target).setPosition(packet);
        RouteHost.unwrap(target).setCode(code);
        RouteHost.unwrap(target).setName(name);
        RouteHost.unwrap(target).setTime(time);
    }
}
