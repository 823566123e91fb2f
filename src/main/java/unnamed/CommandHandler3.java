package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

public interface CommandHandler3 extends CommandHandler {
    void open();
    boolean handles(Command c);
    void setPoint(MapPoint p);
    Hashtable getProperties();
    Byte getType();
    void setProperties(Hashtable properties);
}
