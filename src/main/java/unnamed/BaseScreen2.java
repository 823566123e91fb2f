/*
 * Base for screens built on TimedScreen that gives inherited state fixed names: ui and controller
 * both alias the inherited timer, app aliases context, and skipIcons holds a constructor flag that
 * defaults to false.
 */
package unnamed;

public abstract class BaseScreen2 extends TimedScreen
{
    protected final boolean skipIcons;
    protected final UiController ui;
    protected final UiController controller;
    protected final AppController app;

    public BaseScreen2(AppController uicontroller)
    {
        this(uicontroller, false);
    }

    public BaseScreen2(AppController uicontroller, boolean skip)
    {
        super(uicontroller);
        skipIcons = skip;
        ui = controller = timer;
        app = context;
    }
}
