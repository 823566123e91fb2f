package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Navigation panel: handles maneuver notification and scrolling labels.
 */
public class NavigationPanel extends CanvasWidget implements TimedTask, FontChangeListener {

    private final FontCache settings;
    private final AppController context;
    /** Trip data to display. */
    private final TripStats tripData = new TripStats();
    /** View showing miscellaneous trip data. */
    private final TripInfoBar distanceView;
    private final ScrollingLabel messageView;
    private Font font;
    /**
     * NaN means unknown, as set by resetValues; paint then falls back or draws no distance.
     */
    private volatile double distanceToWaypoint;
    /** Distance to upcoming maneuver. */
    private volatile double closestEntryDistance;
    /** Icon ID of the current maneuver. */
    private int maneuverIcon;
    /** Indicate if maneuver focus should be displayed. */
    private boolean roundaboutShown;
    /**
     * Flag noting whether the message line needs a new layout and the panel needs redrawing at the next
     * paint. It is reset to <code>false</code> when that is done.
     */
    private volatile boolean needsRedraw;
    private final SettingsStore registry;
    private final Odometer routeInfo;
    /** Boolean flag indicating whether speed indicator is being shown. */
    private boolean statusShown;

    private NinePatchImage iconSet;

    /**
     * Timer period in milliseconds for scrolling and refreshing the trip data.
     */
    public long getTime() {
        return 3000;
    }

    // from TimedTask

    public void update() {
        refresh3();
    }

    /**
     * Data is refreshed before scrolling so the newly shown bar has current values.
     */
    public void refresh3() {
        refreshData();
        distanceView.advanceScroll();
        repaintCanvas();
    }

    public int getItemCount() {
        return distanceView.getCount();
    }

    public NavigationPanel(AppCanvas canvas) {
        super(canvas);
        this.context = AppController.getInstance();
        final FontCache settings = this.settings = context.getBookmarkStore();
        AppSettings u = context.getSession();
        this.routeInfo = u.getWaypointStore();
        this.registry = u.getUserPointsRegistry();
        this.font = settings.getFont(6);

        final UiController ui = getUi();

        iconSet = new NinePatchImage(123, ui);
        distanceView = new TripInfoBar(ui, iconSet);
        distanceView.setFont(settings.getFont(0));
        resetValues();
        // Starts with no icon until a route entry sets one.
        maneuverIcon = -1;
        roundaboutShown = false;
        // Make message line.
        messageView = new ScrollingLabel(settings.getFont(2), this);
        messageView.setIcon(iconSet);
        messageView.updateLayout();
        // Register the message view to the timer queue.
        context.getTimerQueue().addListener(messageView);
    }

    /**
     * Maps maneuver codes to icon IDs. Codes -1 and 23 return early and never get the roundabout
     * variant. Unknown codes only clear roundaboutShown and leave the icon as it was.
     */
    private void setManeuver(final short manoeuvre, final boolean roundabout) {
        switch (manoeuvre) {
            case -1:
                maneuverIcon = 48;
                return;
            case 0:
                maneuverIcon = 38;
                break;
            case 1:
                maneuverIcon = 37;
                break;
            case 2:
                maneuverIcon = 39;
                break;
            case 3:
                maneuverIcon = 34;
                break;
            case 4:
                maneuverIcon = 36;
                break;
            case 5:
                maneuverIcon = 33;
                break;
            case 6:
                maneuverIcon = 35;
                break;
            case 7:
                maneuverIcon = 32;
                break;
            case 10:
                maneuverIcon = 49;
                break;
            case 11:
                maneuverIcon = 50;
                break;
            case 23:
                maneuverIcon = 38;
                return;
            default:
                setManeuverShown(false);
                return;
        }
        if (roundabout) {
            // Use the roundabout variant of the icon.
            maneuverIcon |= 8;
        }
    }

    private void setManeuverShown(final boolean isDisplayed) {
        this.roundaboutShown = isDisplayed;
    }

    /**
     * Set the maneuver icon of this view from the given route entry.
     *
     * @param entry The value to look into searching for maneuver data, or <code>null</code> if no
     * maneuver view will be visible.
     */
    public void setNextEntry(final VariantValue entry) {

        if (entry == null) {
            // Special case for no value at all; set to manoeuvre 'none'.
            setManeuver((short) -1, false);


        } else if (entry.isRoundaboutType()) {
            // A second byte of 255 means no maneuver; the roundabout flag has no effect for -1.
            if (entry.getSecondByte() == 255) {
                setManeuver((short) -1, true);
            } else {
                // The low byte carries the maneuver code for roundabout entries.
                setManeuver(entry.getLowByte(), true);
            }

        } else {
            // Normal entry. Set to that manoeuvre.
            setManeuver(entry.getType(), false);
        }
    }

    public boolean isVisible() {
        // A pending message keeps the panel visible even when the base class says it is hidden.
        return this.messageView.hasMessage() || super.isVisible();
    }

    public void showMessage(final String message) {
        messageView.setMessage(message);
        // Set the flag so that the next paint redraws the panel.
        needsRedraw = true;
    }

    public void setStreetName(final String streetName) {
        messageView.setStreetName(streetName);
        // Set the flag so that the next paint redraws the panel.
        needsRedraw = true;
    }

    public void setDistance(final double distance) {
        this.distanceToWaypoint = distance;
    }

    public void markDirty() {
        needsRedraw = true;
    }

    /**
     * Draw the panel's graphics. Make sure the graphics clip is set and translated correctly.
     */
    void paint(Graphics graphics) {
        UiController ui = getUi();

        // Draw maneuver focus guidance texts and icons.
        // If at a roundabout, or the hint is non-empty text to be shown.
        int maneuverOriginX = 0;
        int maneuverOriginY = 0;
        // An empty result falls back to the waypoint distance below.
        String distance = Messages.formatDistance(closestEntryDistance);

        // Fall back to the distance to the waypoint.
        if (distance.length() == 0) {
            distance = Messages.formatDistance(distanceToWaypoint);
        }

        // Slot 0 is acquired once; without it the origin stays at 0,0.
        if (roundaboutShown || distance.length() > 0) {

            // Calculate the icon and text position.
            SlotAllocator screenManager = getDisplayModel();
            ClickArea rect = screenManager.get(0);
            if (rect == null) {
                // Calculate the width and height of the maneuver icon region
                Image baseIcon = ui.getImage(140);
                // Reserves a region 80 wide and 84 plus the distance background height tall.
                rect = screenManager.acquire(80, 84 + baseIcon.getHeight(), 1, 0);
            }
            maneuverOriginX = rect.getMinX();
            maneuverOriginY = rect.getMinY();
        }
        if (roundaboutShown && maneuverIcon != -1) {
            // Above 1.05 the selected icon is drawn with 41 pixels of advance; otherwise the full
            // icon takes 83.
            if (closestEntryDistance > 1.05f) {
                ui.drawIconSelected(graphics, maneuverIcon, maneuverOriginX, maneuverOriginY);
                maneuverOriginY += 41;
            } else {
                ui.drawIcon(graphics, maneuverIcon, maneuverOriginX, maneuverOriginY);
                maneuverOriginY += 83;
            }
        } else {
            // Without an icon, text starts no higher than the top margin.
            maneuverOriginY = Math.max(Fonts.topMargin, maneuverOriginY);
        }
        if (distance.length() > 0) {
            Font dFont = font;
            Image img = ui.getImage(140);
            graphics.setFont(dFont);
            graphics.drawImage(img, maneuverOriginX, maneuverOriginY, 0);
            graphics.setColor(0xffffff);
            // Centred inside the background image. For example, an image 40 high with a 16-high
            // font puts the text 12 down.
            graphics.drawString(distance, maneuverOriginX + (img.getWidth() / 2), maneuverOriginY
                    + ((img.getHeight() - dFont.getHeight()) / 2), Graphics.TOP | Graphics.HCENTER);
        }

        // The flag is cleared before the relayout, so a flag set during this paint triggers
        // another relayout next time.
        if (needsRedraw) {
            this.needsRedraw = false;
            this.messageView.updateLayout();
            // The panel height is fixed at 168 regardless of content.
            this.setBounds(0, 0, this.getCanvasWidth(), 168);
        }
        // Draw the trip panel
        this.messageView.setInfo(this.distanceView.currentLabel(this.tripData));
        this.messageView.paint(graphics);
        if (this.distanceView.hasSelection()) {
            this.distanceView.paint(graphics, this.getUi(), this.getDisplayModel());
        }
        if (statusShown) {
            drawSpeedBadge(graphics, context.getColorA(), context.getColorB());
        }
    }

    void onSizeChanged(final int width, final int height) {
        final ScrollingLabel messageView = this.messageView;
        messageView.setSize(width, height);
    }

    protected void onActivate() {
        super.onActivate();
        this.messageView.resumeScroll();
        context.getTimerQueue().addListener(this);
        refresh();
        // Registrations here are undone in onDeactivate.
        this.settings.setListener(this);
    }

    protected void onDeactivate() {
        this.messageView.stopTimer();
        context.getTimerQueue().removeListener(this);
        this.settings.setListener(null);
        super.onDeactivate();
    }

    private void drawSpeedBadge(final Graphics graphics, int distanceToLimit, byte wptStatus) {
        Font badgeFont;
        int sign;
        boolean printNumber = true;
        // Select needed sign and font color
        switch (wptStatus) {
            case 0:
                sign = 128;
                break;
            case 1:
                sign = 131;
                break;
            case 2:
                sign = 130;
                break;
            default:
                sign = 129;
                printNumber = false;
                break;
        }
        badgeFont = Fonts.badgeFont;

        final Image image = getUi().getImage(sign);
        SlotAllocator screenManager = getDisplayModel();
        ClickArea rect = screenManager.get(3);
        if (rect == null) {
            // Slot 3 is sized from the first sign image and reused afterwards.
            rect = screenManager.acquire(image.getWidth(), image.getHeight(), 2, 3);
        }
        graphics.drawImage(image, rect.getMinX(), rect.getMinY(), Graphics.TOP | Graphics.LEFT);
        if (printNumber) {
            int halfWidth = image.getWidth() / 2;
            graphics.setColor(0);
            graphics.setFont(badgeFont);
            // Vertical centring uses half the image width, not half the height.
            graphics.drawString(Integer.toString(distanceToLimit), rect.getMinX() + halfWidth, rect.getMinY()
                    + halfWidth - (badgeFont.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Clear the speed indicator.
     */
    public void clearStatus(final boolean drawTraffic) {
        // Takes effect on the next paint.
        this.statusShown = false;
    }

    public void setSpeed(final float currentSpeed) {
        // A NaN speed hides the speed field.
        this.distanceView.setSpeedVisible(!Float.isNaN(currentSpeed));
        this.tripData.setSpeeds(currentSpeed,
                this.routeInfo.getMovingAverageSpeed(this.registry.getBoolean("odometer.avs.include_stops", true)));
        this.refreshData();
    }

    public int getLineCount() {
        // Returns the label height; isHit uses it as the bottom of the primary touch area.
        return messageView.getHeight();
    }

    /**
     * Called when the position is probably changed completely unpredicted way.
     */
    public void reset() {
        roundaboutShown = false;
        resetValues();
        needsRedraw = true;
    }

    private void resetValues() {
        // NaN marks both distances unknown until the next update.
        closestEntryDistance = Double.NaN;
        distanceToWaypoint = Double.NaN;
    }

    public void clear() {
        this.tripData.reset();
        this.refreshData();
        this.resetValues();
        this.needsRedraw = true;

    }

    public void update(final boolean attentionState, final double distanceToWaypoint, final double distanceToEndOfTrip,
            final double closestEntryDistance) {

        this.roundaboutShown = attentionState;
        this.closestEntryDistance = closestEntryDistance;
        this.tripData.setDistanceToEnd(distanceToEndOfTrip);
        // Each update hides the waypoint field.
        distanceView.hideWaypoint();
        this.refreshData();
    }

    public void setTimeLeft(final int timeLeft) {
        this.tripData.setTimeLeft(timeLeft);
        this.refreshData();
    }

    public void show() {
        // Release resources possibly needed by us.
        getDisplayModel().release(2);
        // Pick the selected bar.
        distanceView.cycleCount();
        distanceView.advanceScroll();
        repaintCanvas();
    }


    /**
     * Return true if the view is touch and it contains a point at the coordinates given. If the returned
     * value is <code>true</code>, the <code>press()</code> method is ready to be called with the same
     * coordinate pair. Put your logic related to pressing the view here, opposed to the <code>press()</code>
     * method.
     *
     * @param x The X coordinate of the point to examine.
     * @param y The Y coordinate of the point to examine.
     * @return <code>true</code> if the view is touch and ready to be pressed at the given coordinates.
     */
    public boolean isHit(int x, int y) {
        // The primary area starts at x = 80, right of the 80-wide maneuver region, and spans the
        // label height.
        boolean result = isVisible() && (80 <= x && x < getCanvasWidth() && 0 <= y && y < getLineCount());

        if (!result) {
            // Check the secondary touch area.
            ClickArea rect = getDisplayModel().get(2);
            if (null != rect) {
                result = rect.contains(x, y);
            }
        }
        // If the screen panel is going to be pressed, refresh its view.
        if (result) {
            // A hit also refreshes the view, so this query has a side effect.
            refresh2();
        }
        return result;
    }

    private void refreshData() {
        distanceView.update(context.getCommandHandler().getTimeShift(), tripData);
    }

    public void configure(final int barCount, final boolean etaVisible, final boolean dstVisible,
            final boolean spdVisible, final boolean avsVisible, final boolean wptVisible) {
        clearStatus(true);
        distanceView.setValues(barCount, etaVisible, dstVisible, spdVisible, avsVisible, wptVisible);
    }

    public void markChanged() {
        needsRedraw = true;
        refreshData();
    }

    public void refresh() {
        // Re-reads all three fonts so size changes apply on the next paint.
        this.font = settings.getFont(6);
        this.distanceView.setFont(this.settings.getFont(0));
        this.messageView.setFont(this.settings.getFont(2));
        needsRedraw = true;
        repaintCanvas();
    }

    public void redrawAll() {
        this.distanceView.enableEta();
    }

    public void setIcon(OverlayImage icon) {
        this.messageView.setImage(icon);
        needsRedraw = true;
    }

}
