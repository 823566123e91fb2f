package unnamed;

/**
 * Two callbacks for an object told to pause and then resume.
 */
public interface Pausable {
    public void onPause();
    public void onResume();
}
