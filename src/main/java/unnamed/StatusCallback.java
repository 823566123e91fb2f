package unnamed;

public interface StatusCallback {

    public void onMessage(String title, String message);


    public void onComplete();

}
