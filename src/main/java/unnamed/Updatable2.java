package unnamed;

public interface Updatable2 {
    void refresh();
}
