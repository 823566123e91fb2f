package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

/**
 * A CommandHandler that also works on a route's points and trip type.
 */
public interface RouteEditor extends CommandHandler {
    void updateOptions();
    boolean isAdvancedCommand(Command c);
    void onPointSelected(MapPoint p);
    Hashtable getRoutePoints();
    Byte getTripTypeCode();
    void onPointsValidated(Hashtable properties);
}
