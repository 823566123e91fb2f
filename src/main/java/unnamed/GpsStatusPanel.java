/*
 * Draws a GPS state as lines of text in a scrolling list. setData replaces the model, and onChange
 * repaints on every notification. paintText always draws the device name and a status line. The
 * last event code decides which extra lines follow: position and satellites, fix time, and raw
 * data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GpsStatusPanel extends AbstractTextList {
    private GpsState gpsData;

    public GpsStatusPanel(UiController ui) {
        super(ui);
    }

    public void setData(GpsState model) {
        // The old and new models go to swapModel before the field is overwritten, so it still sees
        // the previous model.
        swapModel(gpsData, model);
        gpsData = model;
    }

    public int getWidth() {
        // The width is seven line heights, so a 12-pixel line gives 84.
        return getLineHeight() * 7;
    }

    protected void paintText(Graphics g, int x, int y, int width, int height, int viewTop) {
        g.setColor(style.getTextColor());
        g.setFont(font);

        // Subtracting viewTop shifts the content up by the scroll offset. Each drawn row then
        // moves down by one font height.
        y -= viewTop;
        int dy = font.getHeight();

        StringBuffer buf = new StringBuffer();

        buf.append( Messages.get(99) );
        buf.append(gpsData.getDeviceName());
        g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
        y += dy;

        buf.setLength(0);
        buf.append(Messages.get(764));

        boolean hasRaw = false;
        boolean hasPosition = false;
        boolean hasUTC = false;

        // Codes 1 to 4 show only a status text. Code 5 adds the raw-data line. Any other code adds
        // longitude, latitude, satellites, fix time and raw data.
        switch (gpsData.getLastEventCode()) {
            case (byte) 1: {
                buf.append(Messages.get(200));
                break;
            }
            case (byte) 2: {
                buf.append(Messages.get(209));
                break;
            }
            case (byte) 3: {
                buf.append(Messages.get(76));
                break;
            }
            case (byte) 4: {
                buf.append(Messages.get(214));
                break;
            }
            case (byte) 5: {
                buf.append( Messages.get(223) );
                hasRaw = true;
                break;
            }
            default: {
                buf.append(Messages.get(219));
                hasRaw = true;
                hasPosition = true;
                hasUTC = true;
                break;
            }
        }

        g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
        y += dy;

        if (hasPosition) {
            GeoPoint buffer3 = new GeoPoint();
            gpsData.copyPositionInto(buffer3);

            buf.setLength(0);
            buf.append(Messages.get(284));
            Utils.appendLongitude(buf, buffer3.longitude);

            g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            y += dy;

            buf.setLength(0);
            buf.append(Messages.get(282));
            Utils.appendLatitude(buf, buffer3.latitude);

            g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            y += dy;

            buf.setLength(0);
            buf.append(Messages.get(547));

            int visibleSatellitesNr = gpsData.getSatellites();
            // A count of zero or less shows the placeholder instead of a number.
            if (visibleSatellitesNr > 0) {
                buf.append(visibleSatellitesNr);
            } else {
                buf.append("<-?->");
            }

            g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            y += dy;
        }

        // The fix-time line is drawn only when the time value is above zero, so an unset time is
        // skipped.
        if (hasUTC && gpsData.getFixTime().getTime() > 0) {
            buf.setLength(0);
            buf.append(Messages.get(225));
            buf.append(Utils.formatDateTimeSecond(gpsData.getFixTime()));

            g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            y += dy;
        }

        if (hasRaw) {
            buf.setLength(0);
            buf.append(Messages.get(486));
            buf.append(truncateRaw(gpsData.getRawData()));

            g.drawString(buf.toString(), x, y, Graphics.TOP | Graphics.LEFT);
            y += dy;
        }
    }

    public void measure(Size out) {
        out.put(1, getWidth());
    }

    public void onChange(ObservableModel model) {
        repaint();
    }

    private String truncateRaw(String rawData) {
        // Null or empty data gives the placeholder. Other data keeps at most its first 15
        // characters, so a 40-character string shows characters 0 to 14.
        return rawData != null && rawData.length() != 0 ? rawData.substring(0, Math.min(15, rawData.length())) : "<-?->";
    }
}
