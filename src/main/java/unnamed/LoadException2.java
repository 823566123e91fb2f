package unnamed;

public final class LoadException2 extends Exception {
}
