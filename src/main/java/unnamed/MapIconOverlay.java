/*
 * Draws up to nine tappable icons over a map canvas, plus a blinking GPS indicator and a compass,
 * and maps touch points back to those icons. The mode setters choose the icon set through
 * buildIcons. layoutIcons packs the visible icons into two slot allocators, and rectFor lays them
 * out again lazily when layoutDirty is set or a slot has no rect. Drawing and every hit test go
 * through isIconVisible, so what is shown and what can be tapped agree. The distance setters feed
 * a warning window for icons with flag 0x20; call setDistanceToWarning before setDistanceToEnd so
 * the end distance is captured.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MapIconOverlay extends CanvasWidget implements  Updatable {
    private boolean gpsActive;
    private boolean guidanceActive;
    private boolean drivingActive;
    private boolean routeActive;
    /**
     * Starts true so the indicator is drawn on the first frame in GPS state 2.
     */
    private boolean blinkOn = true;

    private long blinkTime;
    private double heading; // in radians
    /**
     * One cached compass image per π/8 sector. Index 0 also holds the unrotated base image, and
     * paintCompass fills each entry on first use.
     */
    private final Image[] iconImages = new Image[16];
    private boolean simpleIcons = true;
    // distance to the warning point, -2.0 when not set
    private double distanceToWarning = -2.0;
    /**
     * End-of-trip distance that setDistanceToEnd captures once pendingDistance is raised; -2.0
     * when nothing is captured.
     */
    private double warnDistanceAtTrip = -2.0;
    private double distanceToEnd = -2.0;
    private boolean pendingDistance;

    private byte gpsState = 4;
    private final SettingsStore settings;
    /**
     * Slot per icon id, as used by the hit tests: 0 menu, 1 compass, 2 zoom in, 3 zoom out, 4
     * recenter, 5 speed, 6 status, 7 lock, 8 track. A null slot is never visible.
     */
    private final MarkerSpec[] icons = new MarkerSpec[9];
    private int iconWidth = 40;
    private int iconHeight = 40;
    private SlotAllocator topRects;
    private SlotAllocator bottomRects;
    /**
     * Set by refresh and onSizeChanged and cleared only by rectFor after it lays out again;
     * volatile so the painting code sees the write.
     */
    private volatile boolean layoutDirty;
    /**
     * Mirrored copy of the first icon drawn with show flag 0x80. It is built once and then reused
     * for every slot with that flag.
     */
    private Image directionImage;
    private final PolylineRenderer compassRotator;
    private boolean showDirection;
    private final BaseView compassPaint = new BaseView();

    /**
     * Time of the last markActivity call; paint uses it to choose where the GPS indicator goes.
     */
    private long lastActivityTime;

    public MapIconOverlay(AppCanvas ui) {
        super(ui);
        settings = AppController.getInstance().getSession().getSettings();
        compassRotator = new PolylineRenderer(28.0F, 28.0F,
                PolylineRenderer.coefficientsA, 3,
                1);
        compassRotator.setFillColor(0xFF);
        compassRotator.setBorderColor(getForegroundColor());
        // Builds and lays out the first icon set, so rects exist before the first paint.
        buildIcons();
    }

    protected void onActivate() {
        super.onActivate();
        // isActive decides which set buildIcons creates, so the set is rebuilt on activation.
        buildIcons();
    }

    public void refresh(){
        layoutDirty = true;
    }

    private void buildIcons() {
        for (int i = 0; i < icons.length; i++) {
            // Clearing every slot first stops icons from the previous mode from staying behind.
            icons[i] = null;
        }
        icons[1] = new MarkerSpec(this, -1, 8, 14, "settings.other.simple_view.compass");
        if (isActive()) {
        	if (simpleIcons) {
        	    icons[0] = new MarkerSpec(this, 34, 4, 14);//menu
	            icons[2] = new MarkerSpec(this, 87, 4, 1);//zoom +
	            icons[3] = new MarkerSpec(this, 72, 8, 1);// zoom -
	            icons[4] = new MarkerSpec(this, 121, 8, 78);//recenter
	            icons[5] = new MarkerSpec(this, 100, 4, 0x06);//speed
	            icons[6] = new MarkerSpec(this, 78, 8,  0x66);//status
	            icons[7] = new MarkerSpec(this, 106, 4, 0x300);//lock
	            icons[8] = new MarkerSpec(this, 53, 8, 0x200);//show track 
        	} else {
	            icons[0] = new MarkerSpec(this, 34, 4, 142);//menu
	        }
        } else {
            icons[4] = new MarkerSpec(this, 121, 8, 26);//Recenter
        }
        // Lays out again so the allocators hold rects for the new set rather than for the old one.
        layoutIcons();
    }

    void paint(Graphics g) {
        Image menu = getUi().getImage(71);
        if ((gpsActive || guidanceActive) && settings.getBoolean("settings.other.simple_view.gps", true)) {
            long now = System.currentTimeMillis();
            if (gpsState == 2) {
                if (blinkOn) {
                    int x;
                    int y;
                    // Within 60 seconds of the last markActivity the indicator sits at (20, 20).
                    // After that it is centred, for example at (120, 160) on a 240×320 canvas.
                    if (now-lastActivityTime<1*60*1000){
                        x = 20;
                        y = 20;
                    }else{
                        x = getCanvasWidth()/2;
                        y = getCanvasHeight()/2;
                    }
                    g.drawImage(menu, x, y, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(getUi().getImage(103), x, y, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(getUi().getImage(19), x, y, Graphics.VCENTER | Graphics.HCENTER);
                }
                // The flip happens only during paint, so the blink follows the repaint rate, with
                // at most one flip per second.
                if (now - blinkTime > 1000) {
                    blinkTime = now;
                    blinkOn = !blinkOn;
                }
            }
        }
        for (int i = 0; i < icons.length; i++) {
            if (isIconVisible(i)) {
                MarkerSpec iconOnMap = icons[i];
                String registryBooleanKey = iconOnMap.getRegistryBooleanKey();
                // A null key means no setting controls the icon; otherwise it is shown unless that
                // setting is false.
                if (registryBooleanKey == null || settings.getBoolean(registryBooleanKey, true)) {
	                ClickArea rect = rectFor(i);
	                g.drawImage(menu, rect.getMinX() + iconWidth / 2, rect.getMinY() + iconHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
	                // An icon id of -1 gets only the background image.
	                if (iconOnMap.getIcon() != -1) {
	                    if ((iconOnMap.getShowFlag() & 0x80) != 0) {
	                        if (directionImage == null) {
                                Image tempImage = getUi().getImage(iconOnMap.getIcon());
								directionImage = Image.createImage(tempImage, 0, 0, tempImage.getWidth(), tempImage.getHeight(),  Sprite.TRANS_MIRROR);
	                        }
	                        g.drawImage(directionImage, rect.getMinX() + iconWidth / 2, rect.getMinY() + iconHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
	                    } else {
	                        g.drawImage(getUi().getImage(iconOnMap.getIcon()), rect.getMinX() + iconWidth / 2, rect.getMinY() + iconHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
	                    }
	                }
                }
            }
        }
        // The compass face is drawn after the icon loop, so it sits on top of its slot background.
        if (settings.getBoolean("settings.other.simple_view.compass", true) && isIconVisible(1)) {
            paintCompass(g);
        }
        // While sound is muted, image 19 is drawn over the recenter slot.
        if (SoundQueue.muted && isIconVisible(4)) {
            ClickArea rect = rectFor(4);
            g.drawImage(getUi().getImage(19), rect.getMinX() + iconWidth / 2, rect.getMinY() + iconHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    private boolean hitTest(int x, int y, int id) {
        ClickArea rect = findRect(id);
        // Passes a 60-pixel margin to containsNear. The visibility check stops a hidden icon from
        // taking touches through a rect left over from an earlier layout.
        return rect != null && rect.containsNear(x, y, 60) && isIconVisible(id);
    }

    public boolean hitsZoomIn(int x, int y) {
        return hitTest(x, y, 2);
    }

    public boolean hitsZoomOut(int x, int y) {
        return hitTest(x, y, 3);
    }

    public boolean hitsRecenter(int x, int y) {
        // The mode guards come on top of visibility; for example, recenter needs GPS, driving or
        // guidance to be active.
        return (gpsActive || drivingActive || guidanceActive) && hitTest(x, y, 4);
    }

    public boolean hitsMenu(int x, int y) {
        return (gpsActive || guidanceActive || drivingActive) && hitTest(x, y, 0);
    }

    public boolean hitsSpeed(int x, int y) {
        return (gpsActive || guidanceActive) && hitTest(x, y, 5);
    }

    public boolean hitsStatus(int x, int y) {
        return (gpsActive || guidanceActive) && hitTest(x, y, 6);
    }

    public boolean hitsCompass(int x, int y) {
        return (gpsActive || guidanceActive || drivingActive) && hitTest(x, y, 1);
    }

    public boolean hitsLock(int x, int y) {
        // Lock responds only when neither GPS nor driving mode is active.
        return !gpsActive && !drivingActive &&  hitTest(x, y, 7);
    }

    public boolean hitsTrack(int x, int y){
        return routeActive && hitTest(x, y, 8);
    }

    public void setGpsActive(boolean enabled) {
        // Rebuilds only on a real change. simpleIcons is read again from "map.icon.state", which
        // replaces any choice made with toggleSimpleIcons.
        if (gpsActive != enabled) {
            gpsActive = enabled;
            simpleIcons = (settings.getBoolean("map.icon.state", true));
            buildIcons();
        }
    }

    public void setGuidanceActive(boolean enabled) {
        // This setter reads and writes the drivingActive field.
        if (drivingActive != enabled) {
            drivingActive = enabled;
            simpleIcons = (settings.getBoolean("map.icon.state", true));
            buildIcons();
        }
    }

    public void setDrivingActive(boolean enabled) {
        // Writes guidanceActive, and does nothing while routeActive is set.
        if (!routeActive && guidanceActive != enabled) {
            guidanceActive = enabled;
            simpleIcons = (settings.getBoolean("map.icon.state", true));
            buildIcons();
        }
    }

    public void setRouteActive(boolean enabled){
        if (routeActive != enabled) {
            routeActive = enabled;
            buildIcons();
        }
    }

    public void setGpsState(byte gpsState) {
        if (this.gpsState != gpsState) {
            this.gpsState = gpsState;
        }
        // Centres a 40×40 bounds box on every call, even when the state is unchanged: a 240×320
        // canvas gives (100, 140, 40, 40).
        setBounds(getCanvasWidth() / 2 - 20, getCanvasHeight() / 2 - 20, 40, 40);
    }

    public boolean handleTouch(int x, int y) {
        // Checks run in this order and stop at the first hit, so recenter wins where rects
        // overlap; refresh2 runs only on a hit.
        boolean result = hitsRecenter(x, y)
                || hitsZoomIn(x, y)
                || hitsZoomOut(x, y)
                || hitsMenu(x, y)
                || hitsSpeed(x, y)
                || hitsStatus(x, y)
                || hitsCompass(x, y)
                || hitsLock(x, y)
                || hitsTrack(x, y);
        if (result) {
            refresh2();
        }
        return result;
    }

    private ClickArea findRect(int id) {
        ClickArea rect = null;
        // The top allocator is searched first; null comes back if neither allocator has the id.
        if (topRects != null) {
            rect = topRects.get(id);
        }
        if (rect == null && bottomRects != null){
            rect = bottomRects.get(id);
        }
        return rect;
    }

    private void layoutIcons() {
        SlotAllocator screenManager = getDisplayModel();

        int[] rect = new int[4];
        screenManager.getLeftRegion(rect);
        // The region is read as four corner coordinates. The width counts both ends (+1), while
        // the height drops one row (-1).
        topRects = new SlotAllocator(rect[0], rect[1], rect[2] - rect[0] + 1, rect[3] - rect[1] - 1);
        int additionalSpaceLeft = spaceForSide(rect[3] - rect[1] - 1, 0x04);
        screenManager.getRightRegion(rect);
        bottomRects = new SlotAllocator(rect[0], rect[1], rect[2] - rect[0] + 1, rect[3] - rect[1] - 1);
        int additionalSpaceRight = spaceForSide(rect[3] - rect[1] - 1, 0x08);
        // Both sides share one icon height: 40 plus the smaller of the two per-icon spare spaces.
        iconHeight = 40 + Math.min(additionalSpaceLeft, additionalSpaceRight);
        for (int i = 0; i < icons.length; i++) {
            if (isIconVisible(i)) {
                int anchor = icons[i].getAnchor();
                // Anchors 1 and 4 go to topRects and anchors 2 and 8 to bottomRects. Any other
                // anchor gets no rect, so findRect returns null for it.
                if (anchor == 0x01 || anchor == 0x04) {
                    topRects.acquire(iconWidth, iconHeight, anchor, i);
                } else if (anchor == 0x02 || anchor == 0x08) {
                    bottomRects.acquire(iconWidth, iconHeight, anchor, i);
                }
            }
        }
    }

    private ClickArea rectFor(int id) {
        if (layoutDirty){
            // Relayout is put off until a rect is needed after refresh or a size change.
            layoutIcons();
            layoutDirty=false;
        }
        ClickArea rect = findRect(id);
        if (rect == null){
            // A second layout picks up an icon that became visible after the last one; the rect
            // can still be null if no allocator places it.
            layoutIcons();
            rect = findRect(id);
        }
        return rect;
    }

    public void toggleSimpleIcons() {
        simpleIcons = !simpleIcons;
        buildIcons();
    }

    public boolean isSimpleIcons() {
        return simpleIcons;
    }

    private boolean isIconVisible(int iconId) {
        MarkerSpec iconOnMap = icons[iconId];
        if (iconOnMap != null) {
            int flag = iconOnMap.getShowFlag();
            // Flag 0x01 always shows the icon. The other bits show it in their mode: 0x02 GPS,
            // 0x04 guidance, 0x08 driving, 0x200 route, and 0x100 when GPS, driving and route are
            // all off.
            boolean result = flag == 0x01
                    || (gpsActive && (flag & 0x02) != 0)
                    || (guidanceActive && (flag & 0x04) != 0)
                    || (drivingActive && (flag & 0x08) != 0)
                    || (routeActive && (flag & 0x200) != 0)
                    || !gpsActive && !drivingActive && !routeActive && (flag & 0x100) != 0;
            // Only the first matching filter applies. For flag 0x66 shown in GPS mode, a GPS state
            // other than 1 hides it, and at state 1 the 0x20 warning check is never reached.
            if (result) {
                if ((flag & 0x10) != 0 && (!SoundQueue.muted)) {
                    result = false;
                } else if ((flag & 0x40) != 0 && (gpsState != 1)) {
                    result = false;
                } else if ((flag & 0x20) != 0) {
                    result = false;
                    // Shown within 0.25 of the warning point, or while no more than 0.25 has been
                    // covered since the capture: captured 5.0 and end 4.9 gives 0.1 (shown), end
                    // 4.7 gives 0.3 (hidden).
                    if ((distanceToWarning >= 0.0 && distanceToWarning <= 0.25) ||
                            (warnDistanceAtTrip > 0.0 && (warnDistanceAtTrip - distanceToEnd) <= 0.25)) {
                        result = true;
                    }
                }
            }
            return result;
        }
        return false;
    }

    private void paintCompass(Graphics g) {
        ClickArea rect = findRect(1);
        if (rect != null) {
            if (showDirection && settings.getBoolean("map.show.direction", false)) {
                compassRotator.setOffset(rect.getMinX() + iconWidth / 2, rect.getMinY() + iconHeight / 2);
                compassRotator.paint(g, compassPaint);
            } else {
                Image image;
                if (iconImages[0] == null) {
                    image = getUi().getImage(11);
                    iconImages[0] = image;
                } else {
                    image = iconImages[0];
                }
                // heading lies in [0, 2π), so offset runs from 0 to 15. For example, rotation π/8
                // gives heading 3π/16, which gives offset 1.
                int offset = (int) (heading / (Math.PI/8));
                if (iconImages[offset] == null) {
                    // Each rotated image is made once, from the base image, turned by offset·π/8.
                    iconImages[offset] = ImageFactory.rotate(image, offset * (Math.PI/8));
                }
                image = iconImages[offset];
                g.drawImage(image, rect.getMinX() + iconWidth / 2, rect.getMinY() + iconHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    private int spaceForSide(int height, int side) {
        int iconCount = 0;
        if (isActive()) {
            for (int i = 0; i < icons.length; i++) {
                if (isIconVisible(i) && icons[i].getAnchor() == side) {
                    iconCount++;
                }
            }
        } else {
            return 0;
        }
        if (iconCount > 0 && height > 0) {

            // The count is capped by how many 40-pixel icons fit. Height 300 with 3 icons leaves
            // 180 spare, 60 each; height 70 with 3 icons caps the count at 1 and returns 30.
            iconCount = Math.min(iconCount, height / 40);
            if (iconCount == 0) {
                return 0;
            }

            int freeSpace = height - iconCount * 40;

            return freeSpace / iconCount;
        } else {
            return 0;
        }
    }

    public void setHeading(MapViewport params) {
        // Adds π/16 so that each π/8 compass sector is centred on its image, then wraps the angle
        // into [0, 2π).
        double angle = params.rotation + Math.PI / 16;
        if (angle < 0) {
            // For -5π: (int)(-2.5) is -2, minus 1 gives -3, so 6π is added and the result is π.
            angle -= 2 * Math.PI * ((int) (angle  / (2 * Math.PI)) - 1);
        }
        if (angle >= 2 * Math.PI) {
            // For 5π: (int)(2.5) is 2, so 4π is taken off and the result is π.
            angle -= 2 * Math.PI * ((int) (angle /  (2 * Math.PI)));
        }
        this.heading = angle;
    }

    public void setDistanceToWarning(double distanceToWarning) {
        // -2.0 marks "unset". A -1.0 report while unset is ignored and leaves the value unset.
        if (distanceToWarning == -1.0 && this.distanceToWarning == -2.0) {
            //do nothing
        } else {
            if (distanceToWarning != this.distanceToWarning) {
                // A pending capture is raised when the value changes to -1.0, or when an already
                // set distance grows past 0.25.
                if (distanceToWarning == -1.0 ||
                        (this.distanceToWarning != -2.0 &&
                                distanceToWarning > 0.25 &&
                                distanceToWarning > this.distanceToWarning)) {
                    pendingDistance = true;
                }
            }
            this.distanceToWarning = distanceToWarning;
        }
    }

    public void setDistanceToEnd(double distanceToEndOfTrip) {
        if (pendingDistance) {
            pendingDistance = !pendingDistance;
            // Captures the end distance once per pending flag and clears the flag.
            warnDistanceAtTrip = distanceToEndOfTrip;
        }
        distanceToEnd = distanceToEndOfTrip;
    }

    public void resetDistances() {
        // Returns every distance to its unset state, so icons with flag 0x20 are hidden.
        pendingDistance = false;
        warnDistanceAtTrip = -2.0;
        distanceToEnd = -2.0;
        distanceToWarning = -2.0;
    }

    public void setCompassAngle(float fAngle){
        compassRotator.setAngle(fAngle);
        if (showDirection){
            // Moves the widget bounds onto the compass slot, replacing the bounds set by
            // setGpsState. findRect is used, so no layout runs here.
            ClickArea rect = findRect(1);
            if (rect!=null){
                setBounds(rect.getMinX(), rect.getMinY(), iconWidth, iconHeight);
            }
        }
    }

    public void setShowDirection(boolean flag){
        showDirection = flag;
    }

    protected void setColorScheme(boolean newNightVisionMode, int fgColor, int bgColor) {
        super.setColorScheme(newNightVisionMode, fgColor, bgColor);
        // Keeps the compass border in step with the new foreground colour.
        compassRotator.setBorderColor(fgColor);
    }

    protected void onSizeChanged(int width, int height) {
        // Only marks the layout as stale; the next rectFor lays the icons out again.
        layoutDirty = true;
    }

    public void markActivity() {
        // Feeds the 60-second check that places the GPS indicator.
        lastActivityTime = System.currentTimeMillis();  
    }
}
