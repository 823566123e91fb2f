package unnamed;

/**
 * Projection from longitude and latitude to screen pixels, plus the geographic boxes that the far
 * and detailed screen areas cover. render recomputes all of them.
 */
public class MapProjection {
    private final Quad farBounds = new Quad();
    private final Quad detailedBounds = new Quad();
    private final Matrix2D transform = new Matrix2D();
    private final BoundingBox farRect = new BoundingBox();
    private final BoundingBox detailedRect = new BoundingBox();
    private boolean nightVision;
    private TiltedView bitmap;
    private int horizon;
    private float scale;

    public boolean isNightVision() {
        return nightVision;
    }

    public TiltedView getBitmap() {
        return bitmap;
    }

    public Matrix2D getTransform() {
        return transform;
    }

    public void transformPoints(double[] src, float[] dest) {
        transform.transform(src, dest);
    }

    public void transformObserver(GeoPoint src, float[] dest) {
        transform.transform(src, dest);
    }

    public void render(MapViewport params) {
        bitmap.setEnabled(params.dirty);
        bitmap.setZoom(params.scale);

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float xOffset = width * 0.5f;
        // The observer sits at the vertical fraction params.x of the screen, measured through the
        // tilted view.
        final float yOffset = height * bitmap.toTiltedY(params.x);

        // The horizon is clamped to zero so a negative far limit cannot move the quads above the
        // screen.
        horizon = (int)Math.max(0, bitmap.getFarLimit());

        // Without tilt the quads reach 2 pixels past every screen edge, so the whole screen counts
        // as far. The detailed area then starts at 2.3 times the horizon row.
        final int yFarDetailed = bitmap.isEnabled() ? (int)(horizon * 2.3) : -2;
        final int yFar = bitmap.isEnabled() ? horizon : -2;
        final int yNear = bitmap.isEnabled() ? height - 1 : height + 2;

        detailedBounds.writeTo(bitmap, new int[]{ -2, yFarDetailed, -2, yNear, width + 2, yNear, width + 2, yFarDetailed });
        farBounds.writeTo(bitmap, new int[] { -2, yFar, -2, yNear, width + 2, yNear, width + 2, yFar });

        final double s  = params.computeScale(width, height);
        final double rs = 1 / s;

        final GeoPoint observer = params.center;
        final double latitude = observer.latitude;
        final double longitude = observer.longitude;
        final double longitudeToKm = DegreeLengths.getKmPerDegreeLongitude(latitude);
        final double latitudeToKm = DegreeLengths.getKmPerDegreeLatitude();

        computeRect(
                params,
                xOffset,
                yOffset,
                rs,
                latitude,
                longitude,
                longitudeToKm,
                latitudeToKm,
                farBounds,
                farRect
        );
        if (bitmap.isEnabled()) {
            computeRect(
                    params,
                    xOffset,
                    yOffset,
                    rs,
                    latitude,
                    longitude,
                    longitudeToKm,
                    latitudeToKm,
                    detailedBounds,
                    detailedRect
            );
        } else {
            // Without tilt there is no detailed area, so its box is emptied rather than left from
            // the last render.
            detailedRect.setEmpty();
        }

        transform.setIdentity();
        // The order matters: move to the observer, convert degrees to km and scale to pixels,
        // rotate, negate, then shift to the screen anchor. computeRect applies the exact inverse
        // in reverse order.
        transform
            .translate(-longitude, -latitude)
            .scale(s * longitudeToKm, s * latitudeToKm)
            .rotate(params.rotation)
            .negate()
            .translate(xOffset, yOffset);

        // The scale is stored last, after the transform it belongs to is complete.
        scale = params.scale;
    }

    private void computeRect(
            MapViewport params,
            float xOffset,
            float yOffset,
            double rs,
            double latitude,
            double longitude,
            double longitudeToKm,
            double latitudeToKm,
            Quad bounds,
            BoundingBox rect) {

        final double[] tBounds = bounds.getTransformedCorners(
                new Matrix2D()
                    .translate(-xOffset, -yOffset)
                    .negate()
                    .rotate(-params.rotation)
                    .scale(rs / longitudeToKm, rs / latitudeToKm)
                    .translate(longitude, latitude)
        );

        rect.setEmpty();

        // tBounds holds x,y pairs; the box grows to contain each corner.
        for (int i = 0, j = 0; i < tBounds.length / 2; i++, j += 2) {
            final double x = tBounds[j];
            final double y = tBounds[j + 1];
            rect.expandToInclude(x, y);
        }
    }

    public int getHorizon() {
        return horizon;
    }

    public void initBitmap(int width, int height) {
        bitmap = new TiltedView(width, height);
    }

    public void setNightVision(boolean nightVision) {
        this.nightVision = nightVision;
    }

    public float getScale() {
        return scale;
    }

    public Quad getFarBounds() {
        return farBounds;
    }

    public BoundingBox getFarRect() {
        return farRect;
    }

    public BoundingBox getDetailedRect() {
        return detailedRect;
    }
}
