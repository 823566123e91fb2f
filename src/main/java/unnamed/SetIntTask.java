package unnamed;

class SetIntTask implements Runnable {
    private final int value;
    private final RouteHost target;

    SetIntTask(RouteHost target, int value) {
        this.target = target;
        this.value = value;
    }

    public void run() {
        RouteHost.unwrap(target).setIndex(value);
    }
}
