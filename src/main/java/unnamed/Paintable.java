package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable {

    int getWidth2();

    int getHeight2();

    void paint(Graphics g, int width, int height);
}
