package unnamed;

public abstract class BaseScreen2 extends TimedScreen
{
    protected final boolean skipIcons;

    public BaseScreen2(AppController uicontroller)
    {
        this(uicontroller, false);
    }

    public BaseScreen2(AppController uicontroller, boolean skip)
    {
        super(uicontroller);
        skipIcons = skip;
    }
}
