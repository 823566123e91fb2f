/*
 * Wraps a flat view with a perspective tilt: map-screen points are centred on the viewport, scaled
 * by k = 1/(1 - yc·sinTilt), and y is further multiplied by cosTilt, so rows higher on screen
 * shrink toward the centre. Each drawing method clips vertices at clipY, rejects anything at or
 * beyond nearLimit, projects the rest and passes it to the BaseView methods; when disabled, calls
 * go to BaseView unchanged. setZoom moves the tilt between 67.5 and 57.5 degrees, and setTilt
 * recomputes all derived limits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TiltedView extends BaseView {
   // Smallest and largest zooms
   private static final float minZoom = Fonts.distanceScales[0], maxZoom = Fonts.distanceScales[6];

   // Tilt transformation values
   private double sinTilt, cosTilt;
   /**
    * Map y at which the projection denominator 1 - yc·sinTilt reaches zero; points at or beyond it
    * cannot be projected.
    */
   private double nearLimit;
   private double farLimit;
   private final int width, height;
   private boolean enabled;
   /**
    * Map y that projects exactly onto the bottom edge of the viewport; geometry below it is
    * clipped away.
    */
   private float clipY;

   /**
    * Copies every tilt field, so the copy projects identically without calling setTilt.
    */
   public TiltedView(TiltedView other) {
      super(other);
      
      this.sinTilt = other.sinTilt;
      this.cosTilt = other.cosTilt;
      this.nearLimit = other.nearLimit;
      this.farLimit = other.farLimit;
      this.width = other.width;
      this.height = other.height;
      this.enabled = other.enabled;
      this.clipY = other.clipY;
   }
   
   /** Creates a view with the given width and height.
    * @param width Width of the viewport in pixels
    * @param height Height of the viewport in pixels */
   public TiltedView(final int width, final int height) {
      this.width = width;
      this.height = height;
      this.enabled = true;
      
      // The starting tilt matches what setZoom gives at the smallest zoom.
      setTilt(67.5f);
   }
   
   private void setTilt(final float degrees) {
      final double angle = Math.toRadians((double) degrees);
      this.sinTilt = Math.sin(angle);
      this.cosTilt = Math.cos(angle);

      // Worked numbers at 67.5 degrees (sin 0.924, cos 0.383) with height 320: nearLimit = (1.082
      // + 0.5)·320 ≈ 506, clipY ≈ (0.592 + 0.5)·320 ≈ 349, farLimit = (0.575 - 0.414)·320 ≈ 51.
      // For any tilt below 90 degrees clipY stays below nearLimit.
      this.nearLimit = (1.00 / sinTilt + 0.50) * this.height;
      // Solves the projection for a screen y equal to height: a centred map offset of 0.5/(cos +
      // 0.5·sin) projects to a centred offset of exactly 0.5.
      this.clipY = (float) ((0.5 / (cosTilt + 0.5 * sinTilt) +0.5) * this.height);
      this.farLimit = this.height * (0.500 - cosTilt / sinTilt + 0.075);
   }
   
   public final int getHeight() {
      return this.height;
   }

   public final int getWidth() {
      return this.width;
   }
   
   public final void setEnabled(final boolean enable) {
      this.enabled = enable;
   }
   
   public final void setZoom(final float value) {
      // Clamping keeps zooms outside the scale range at the end tilts.
      final float zoom = Math.max(minZoom, Math.min(value, maxZoom));
      final float tiltmul = (zoom - minZoom) / (maxZoom - minZoom);
      // Linear blend: the minimum zoom gives 67.5 degrees, the maximum 57.5, halfway 62.5.
      final float degrees = 67.5f * (1.0f - tiltmul) + 57.5f * tiltmul;
      setTilt(degrees);
   }
   
   public final boolean isEnabled() {
      return this.enabled;
   }
   
   public final double getFarLimit() {
      return this.farLimit;
   }
   
   public final boolean projectPoint(final float x1, final float y1, final int[] out) {
      if (enabled) {
         // Rejecting at nearLimit keeps k finite and positive.
         if (this.nearLimit <= y1) return false;

         final float x1c = (x1 / width) - 0.50f;
         final float y1c = (y1 / height) - 0.50f;
         // Example with width 240 and height 320 at 67.5 degrees: the centre (120,160) stays put,
         // while (0,0) has yc = -0.5, k ≈ 0.684 and lands at about (38,118).
         final double k = 1.00 / (1.00 - y1c * sinTilt);
         out[0] = (int) (width * (x1c * k + 0.5));
         out[1] = (int) (height * (y1c * cosTilt * k + 0.5));
         return true;
      } else return super.projectPoint(x1, y1, out);
   }

   final void inverseProjectInto(final int index, final int x, final int y, final double[] out) {
      if (enabled) {
         final double xu = x / (double) width - 0.5;
         final double yu = y / (double) height - 0.5;
         // Inverts projectPoint by solving yu = v·cos/(1 - v·sin) for v and then undoing the k
         // scale on x; the results are truncated to whole pixels before being stored as doubles.
         final double v = yu / (cosTilt + yu * sinTilt);
         final double u = xu * (1.0 - v * sinTilt);
         out[index + 0] = (int) ((u + 0.5) * width);
         out[index + 1] = (int) ((v + 0.5) * height);
      } else super.inverseProjectInto(index, x, y, out);
   }
   
   public final boolean drawTriangle(final Graphics g, float x1, float y1, float x2, float y2, float x3, float y3) {
      if (enabled) {
         // Determine which vertices are cut off
         {
            // Bit 0, 1 or 2 is set for each vertex lying below clipY.
            int vertexMask = 0;
            if (y1 > clipY) vertexMask |= 0x1;
            if (y2 > clipY) vertexMask |= 0x2;
            if (y3 > clipY) vertexMask |= 0x4;
   
            // Determine which vertices are visible and modify cut off ones
            float hx1, hx2;
            switch (vertexMask) {
               case 1: // vertex 1 is cut off
                  // With one vertex below, the visible part is a quadrilateral, split into two
                  // triangles whose new vertices sit on clipY, so the recursive calls take the
                  // default branch. Example: (0,400) against (100,300) with clipY 350 gives hx1 =
                  // 50.
                  hx1 = x1 + (x2 - x1) * (clipY - y1) / (y2 - y1);
                  hx2 = x1 + (x3 - x1) * (clipY - y1) / (y3 - y1);
   
                  // Split into two triangles
                  boolean isLeftVisible = drawTriangle(g, x2, y2, x3, y3, hx1, clipY);
                  isLeftVisible |= drawTriangle(g, hx1, clipY, x3, y3, hx2, clipY);
                  // True when either half reports true.
                  return isLeftVisible;
               case 2: // vertex 2 is cut off
                  hx1 = x2 + (x3 - x2) * (clipY - y2) / (y3 - y2);
                  hx2 = x2 + (x1 - x2) * (clipY - y2) / (y1 - y2);
   
                  // Split into two triangles
                  isLeftVisible = drawTriangle(g, x3, y3, x1, y1, hx1, clipY);
                  isLeftVisible |= drawTriangle(g, hx1, clipY, x1, y1, hx2, clipY);
                  return isLeftVisible;
               case 3: // vertices 1 and 2 are cut off
                  // With two vertices below, each slides along its edge toward the visible vertex
                  // until it reaches clipY, leaving a smaller triangle.
                  x1 = x3 + (x1 - x3) * (clipY - y3) / (y1 - y3);
                  x2 = x3 + (x2 - x3) * (clipY - y3) / (y2 - y3);
                  y1 = y2 = clipY;
                  break;
               case 4: // vertex 3 is cut off
                  hx1 = x3 + (x1 - x3) * (clipY - y3) / (y1 - y3);
                  hx2 = x3 + (x2 - x3) * (clipY - y3) / (y2 - y3);
   
                  // Split into two triangles
                  isLeftVisible = drawTriangle(g, x1, y1, x2, y2, hx1, clipY);
                  isLeftVisible |= drawTriangle(g, hx1, clipY, x2, y2, hx2, clipY);
                  return isLeftVisible;
               case 5: // vertices 2 and 3 are cut off
                  x1 = x2 + (x1 - x2) * (clipY - y2) / (y1 - y2);
                  x3 = x2 + (x3 - x2) * (clipY - y2) / (y3 - y2);
                  y1 = y3 = clipY;
                  break;
               case 6: // vertices 1 and 3 are cut off
                  x2 = x1 + (x2 - x1) * (clipY - y1) / (y2 - y1);
                  x3 = x1 + (x3 - x1) * (clipY - y1) / (y3 - y1);
                  y2 = y3 = clipY;
                  break;
               case 7: // All vertices are cut off
                  return false;
               default: // No vertices are cut off
            }
         }

         // A vertex at or beyond nearLimit abandons the whole triangle.
         if ((nearLimit <= y1) || (nearLimit <= y2) || (nearLimit <= y3)) return false;
         
         // Project each vertex to flat screen
         {
            final float xu1 = (x1 / width) - 0.50f;
            final float xu2 = (x2 / width) - 0.50f;
            final float xu3 = (x3 / width) - 0.50f;
            final float yu1 = (y1 / height) - 0.50f;
            final float yu2 = (y2 / height) - 0.50f;
            final float yu3 = (y3 / height) - 0.50f;
            // Each vertex gets its own k, as in projectPoint; the mapping is projective, so edges
            // stay straight while being foreshortened.
            final double k1 = 1.00 / (1.00 - yu1 * sinTilt);
            final double k2 = 1.00 / (1.00 - yu2 * sinTilt);
            final double k3 = 1.00 / (1.00 - yu3 * sinTilt);
            x1 = (float) ((xu1 * k1 + 0.5) * width);
            x2 = (float) ((xu2 * k2 + 0.5) * width);
            x3 = (float) ((xu3 * k3 + 0.5) * width);
            y1 = (float) ((yu1 * cosTilt * k1 + 0.5) * height);
            y2 = (float) ((yu2 * cosTilt * k2 + 0.5) * height);
            y3 = (float) ((yu3 * cosTilt * k3 + 0.5) * height);
         }
      }
      return super.drawTriangle(g, x1, y1, x2, y2, x3, y3);
   }

   /**
    * Here width and height are the line's offsets and shadow the viewport fields, which are
    * reached through this.
    */
   public final boolean drawThickLine(final Graphics g, float x1, float y1, float x2, float y2, final int width, final int height) {
      if (this.enabled) {
         // Determine which vertices are cut off
         {
            int vertexMask = 0;
            if (y1 > clipY) vertexMask |= 0x1;
            if (y2 > clipY) vertexMask |= 0x2;

            // Determine which vertices are visible and modify cut off ones
            switch (vertexMask) {
               case 1: // vertex 1 is cut off
                  // The vertex below clipY moves along the line to where it crosses clipY.
                  x1 = x1 + (x2 - x1) * (clipY - y1) / (y2 - y1);
                  y1 = clipY;
                  break;
               case 2: // vertex 2 is cut off
                  x2 = x2 + (x1 - x2) * (clipY - y2) / (y1 - y2);
                  y2 = clipY;
                  break;
               case 3: // All vertices are cut off
                  return false;
               default: // No vertices are cut off
            }
         }

         if ((nearLimit <= y1) || (nearLimit <= y2)) return false;
         
         // Project each vertex to flat screen
         {
            final float xu1m = ((x1 - width) / this.width) - 0.50f;
            final float xu1p = ((x1 + width) / this.width) - 0.50f;
            final float xu2m = ((x2 - width) / this.width) - 0.50f;
            final float xu2p = ((x2 + width) / this.width) - 0.50f;
            final float yu1m = ((y1 - height) / this.height) - 0.50f;
            final float yu1p = ((y1 + height) / this.height) - 0.50f;
            final float yu2m = ((y2 - height) / this.height) - 0.50f;
            final float yu2p = ((y2 + height) / this.height) - 0.50f;
            // Each corner is offset from an end point by (-width,+height) or (+width,-height) and
            // projected with the k of its own row, giving quad corners (x1-w,y1+h), (x2-w,y2+h),
            // (x2+w,y2-h) and (x1+w,y1-h).
            final double k1m = 1.00 / (1.00 - yu1m * sinTilt);
            final double k1p = 1.00 / (1.00 - yu1p * sinTilt);
            final double k2m = 1.00 / (1.00 - yu2m * sinTilt);
            final double k2p = 1.00 / (1.00 - yu2p * sinTilt);
            
            final float x1m = (float) ((xu1m * k1p + 0.5) * this.width);
            final float x1p = (float) ((xu1p * k1m + 0.5) * this.width);
            final float x2m = (float) ((xu2m * k2p + 0.5) * this.width);
            final float x2p = (float) ((xu2p * k2m + 0.5) * this.width);
            final float y1m = (float) ((yu1m * cosTilt * k1m + 0.5) * this.height);
            final float y1p = (float) ((yu1p * cosTilt * k1p + 0.5) * this.height);
            final float y2m = (float) ((yu2m * cosTilt * k2m + 0.5) * this.height);
            final float y2p = (float) ((yu2p * cosTilt * k2p + 0.5) * this.height);
            
            // Draw the line as a quadrilateral
            fillQuad(g, x1m, y1p, x2m, y2p, x2p, y2m, x1p, y1m);
         }
         
         return true;
      } else return super.drawThickLine(g, x1, y1, x2, y2, width, height);
   }
   
   public final boolean drawLine(final Graphics g, float x1, float y1, float x2, float y2) {
      if (this.enabled) {
         // Determine which vertices are cut off
         {
            int vertexMask = 0;
            if (y1 > clipY) vertexMask |= 0x1;
            if (y2 > clipY) vertexMask |= 0x2;

            // Determine which vertices are visible and modify cut off ones
            switch (vertexMask) {
               case 1: // vertex 1 is cut off
                  x1 = x1 + (x2 - x1) * (clipY - y1) / (y2 - y1);
                  y1 = clipY;
                  break;
               case 2: // vertex 2 is cut off
                  x2 = x2 + (x1 - x2) * (clipY - y2) / (y1 - y2);
                  y2 = clipY;
                  break;
               case 3: // All vertices are cut off
                  return false;
               default: // No vertices are cut off
            }
         }

         if ((nearLimit <= y1) || (nearLimit <= y2)) return false;
         
         // Project each vertex to flat screen
         {
            final float xu1 = (x1 / width) - 0.50f;
            final float xu2 = (x2 / width) - 0.50f;
            final float yu1 = (y1 / height) - 0.50f;
            final float yu2 = (y2 / height) - 0.50f;
            final double k1 = 1.00 / (1.00 - yu1 * sinTilt);
            final double k2 = 1.00 / (1.00 - yu2 * sinTilt);
            x1 = (float) ((xu1 * k1 + 0.5) * width);
            x2 = (float) ((xu2 * k2 + 0.5) * width);
            y1 = (float) ((yu1 * cosTilt * k1 + 0.5) * height);
            y2 = (float) ((yu2 * cosTilt * k2 + 0.5) * height);
         }
      }
      return super.drawLine(g, x1, y1, x2, y2);
   }
   
   private void drawArcProjected(final Graphics g, final float x, final float y, final float width, final float height, 
                                 final int startAngle, final int arcAngle, final boolean fill) {
      // The top, bottom and middle rows must all lie before nearLimit or nothing is drawn; arcs
      // get no clipY clipping.
      if (this.nearLimit <= y) return;
      final float yb = y + height;
      if (this.nearLimit <= yb) return;
      final float ym = y + height / 2.0f;
      if (this.nearLimit <= ym) return;
      
      final float y1 = y / this.height - 0.50f;
      // Top and bottom edges are projected separately, so the projected height shrinks with the
      // tilt.
      final double y1p = (y1 * cosTilt / (1.0 - y1 * sinTilt) + 0.5) * this.height;
      final float y2 = yb / this.height - 0.50f;
      final double y2p = (y2 * cosTilt / (1.0 - y2 * sinTilt) + 0.5) * this.height;
      // One horizontal scale, taken at the middle row, is applied to both side edges, so the
      // ellipse keeps a single width.
      final double k = 1.0 / (1.0 - (ym / this.height - 0.50f) * sinTilt);
      final double xp = ((x / this.width - 0.50f) * k + 0.5) * this.width;
      final double xr = (((x + width) / this.width - 0.50f) * k + 0.5) * this.width;
      final double wp = xr - xp;
      
      if (fill) fillScreenArc(g, (int) xp, (int) y1p, (int) wp, (int) (y2p - y1p), startAngle, arcAngle);
      else drawScreenArc(g, (int) xp, (int) y1p, (int) wp, (int) (y2p - y1p), startAngle, arcAngle);
   }
   
   public final void drawArc(final Graphics g, final float x, final float y, final float width, final float height, 
                             final int startAngle, final int arcAngle) {
      if (this.enabled) {
         drawArcProjected(g, x, y, width, height, startAngle, arcAngle, false);
      } else super.drawArc(g, x, y, width, height, startAngle, arcAngle);
   }
   
   public final void fillArc(final Graphics g, final float x, final float y, final float width, final float height, 
                             final int startAngle, final int arcAngle) {
      if (this.enabled) {
         drawArcProjected(g, x, y, width, height, startAngle, arcAngle, true);
      } else super.fillArc(g, x, y, width, height, startAngle, arcAngle);
   }
   
   /** Draws a text at the projection of the given map screen point; false when the point is not shown. */
   public final boolean drawLabel(final Graphics g, final String text, final float x, final float y, final int anchor) {
      final int[] p = new int[2];
      // Goes through projectPoint, so a disabled view places the text where the base view projects
      // the point.
      if (!projectPoint(x, y, p)) return false;
      g.drawString(text, p[0], p[1], anchor);
      return true;
   }

   public final float toTiltedY(final float screenAxisPosition) {
      if (this.enabled) {
         // Works on positions normalized to the height with 0.5 at the centre and inverts the
         // vertical projection; an input of 1.0 returns clipY / height.
         final double value = screenAxisPosition - 0.50f;

         return (float) (value / (cosTilt + value * sinTilt) + 0.5);
      } else return screenAxisPosition;
   }
   
   public final double verticalDistance(final float p1, final float p2) {
      if (enabled) {
         // A point below clipY lies off screen, so its distance is infinite.
         if ((p1 > clipY) || (p2 > clipY)) {
            return Double.POSITIVE_INFINITY;
         }
         final double y1 = p1 / this.height - 0.50f;
         final double y2 = p2 / this.height - 0.50f;
         final double y1p = y1 / (1.0 - y1 * sinTilt);
         final double y2p = y2 / (1.0 - y2 * sinTilt);
         // Both rows are projected and their separation is returned in screen pixels.
         return Math.abs(y1p - y2p) * cosTilt * this.height;
      } else return Math.abs(p1 - p2);
   }
}
