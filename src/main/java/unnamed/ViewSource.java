package unnamed;

public interface ViewSource {    
    public View getView();

    public boolean isReady();

    public void setListener(ArrayConsumer target);
}
