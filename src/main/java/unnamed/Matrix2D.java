/*
 * Holds a 2D affine transform as two rows (m00, m01, tx) and (m10, m11, ty) and maps a point with
 * x' = m00*x + m01*y + tx and y' = m10*x + m11*y + ty. translate, scale, rotate and negate each
 * change the matrix in place and return it for chaining. Each one acts after whatever the matrix
 * already does, so the order of calls matters. The transform overloads read flat x,y pairs or a
 * place's longitude and latitude, and write doubles or floats.
 */
package unnamed;

public final class Matrix2D
{
    /**
     * First output row; tx and ty hold the translation added after the linear part.
     */
    private double m00;
    private double m01;
    private double tx;
    private double m10;
    private double m11;
    private double ty;

    public Matrix2D()
    {
        setIdentity();
    }

    public Matrix2D(Matrix2D clone)
    {
        copyFrom(clone);
    }

    public void copyFrom(Matrix2D other)
    {
        m00 = other.m00;
        m01 = other.m01;
        tx = other.tx;
        m10 = other.m10;
        m11 = other.m11;
        ty = other.ty;
    }

    /**
     * Adding to tx and ty moves the output after the existing mapping; e.g. translate(5,0) then
     * scale(2,1) gives tx = 10, so (1,0) maps to 12.
     */
    public Matrix2D translate(double xOffset, double yOffset)
    {
        tx += xOffset;
        ty += yOffset;
        return this;
    }

    /**
     * Flips the sign of the whole second row, which mirrors output y and leaves x unchanged.
     */
    public Matrix2D negate()
    {
        m10 = -m10;
        m11 = -m11;
        ty = -ty;
        return this;
    }

    /**
     * Left-multiplies by a rotation of angle radians, so the already transformed output,
     * translation included, is rotated.
     */
    public Matrix2D rotate(double angle)
    {
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        double oa = cos * m00 - sin * m10;
        double ob = cos * m01 - sin * m11;
        double oc = cos * tx - sin * ty;
        double od = sin * m00 + cos * m10;
        double oe = sin * m01 + cos * m11;
        double of = sin * tx + cos * ty;
        m00 = oa;
        m01 = ob;
        tx = oc;
        m10 = od;
        m11 = oe;
        ty = of;
        return this;
    }

    public Matrix2D scale(double sx, double sy)
    {
        m00 *= sx;
        m01 *= sx;
        tx *= sx;
        m10 *= sy;
        m11 *= sy;
        ty *= sy;
        return this;
    }

    public void transform(double[] src, double[] dest)
    {
        // An odd trailing element in src is ignored; dest must hold at least as many elements as
        // the pairs written.
        int count = src.length / 2;
        for (int i = 0; i < count; ++i)
        {
            int off = i << 1;
            setPoint(dest, off, src[off + 0], src[off + 1]);
        }
    }

    public void transform(double[] src, float[] dest)
    {
        int count = src.length / 2;
        for (int i = 0; i < count; ++i)
        {
            int off = i << 1;
            double x = src[off + 0];
            double y = src[off + 1];
            setPointF(dest, off, x, y);
        }
    }

    /**
     * Output x goes to longitude and output y goes to latitude.
     */
    public void transformPoint(double x, double y, GeoPoint dest)
    {
        dest.longitude = m00 * x + m01 * y + tx;
        dest.latitude = m10 * x + m11 * y + ty;
    }

    private void setPoint(double[] dest, int offset, double x, double y)
    {
        dest[offset + 0] = m00 * x + m01 * y + tx;
        dest[offset + 1] = m10 * x + m11 * y + ty;
    }

    private void setPointF(float[] dest, int offset, double x, double y)
    {
        dest[offset + 0] = (float)(m00 * x + m01 * y + tx);
        dest[offset + 1] = (float)(m10 * x + m11 * y + ty);
    }

    public void transform(PlaceInfo in, float[] dest)
    {
        setPointF(dest, 0, in.getLongitude(), in.getLatitude());
    }

    public void transform(PlaceInfo in, double[] out)
    {
        setPoint(out, 0, in.getLongitude(), in.getLatitude());
    }

    public void setIdentity()
    {
        m00 = 1.0D;
        m01 = 0.0D;
        tx = 0.0D;
        m10 = 0.0D;
        m11 = 1.0D;
        ty = 0.0D;
    }
}
