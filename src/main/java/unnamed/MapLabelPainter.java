/*
 * Draws text labels beside map points, either as colored boxes or as glowing text with a small
 * pointer triangle. placeLabel splits number labels at '/' and measures both parts. It tries the
 * right side of the point, then the left, and below, then above. It draws only after labelLayout
 * accepts the label's rectangle, so a refused or offscreen label returns false. classifyLabel
 * turns each number part into the type passed to drawBox, nightVision swaps the glow colors, and
 * setViewport resizes labelLayout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MapLabelPainter {
    private final PaintingSkin skin;

	/**
	 * Records screen areas already taken by labels; markRect on it decides whether a new label may
	 * be drawn.
	 */
	private final OccupancyGrid labelLayout;

    private boolean nightVision;
    
    public MapLabelPainter(PaintingSkin skin) {
        this.skin = skin;
        this.labelLayout = new OccupancyGrid();
    }

    public void setNightVision(boolean nightVision) {
       this.nightVision = nightVision;
    }

	/**
	 * Number labels get 5 extra pixels for the box border, other text 1. A null part measures 0,
	 * so a label without refs adds nothing. Example: stringWidth 20 gives 25 for a number label.
	 */
	private int measureWidth(Font font, String text, boolean isNumber) {
		int labelWidthOverhead = 5;
		return text != null
				? font.stringWidth(text) + (isNumber ? labelWidthOverhead : 1)
				: 0;
	}
    
    /**
     * Height depends only on the font, not on the text, except that null gives 0.
     */
    public static int measureHeight(Font font, String text, boolean isNumber) {
        return text != null ? font.getHeight() + (isNumber ? 5 : 1) : 0;
    }

    /**
     * Negative types draw glow text plus the optional triangle. Other types draw a bordered box
     * whose four colors come from RoadStyle indices 0 to 3 for that type.
     */
    private void drawBox(Graphics g, int x, int y, String text, final int type,
                         int[] triangle) {
		if (text == null) {
			return;
		}
		if (type < 0) {
			int textColor = 0;
			int glowColor = 0;
			// Types -1 and -2 come from classifyLabel; -3 and -4 can only arrive through the style
			// byte of placeLabel. Any other negative type keeps both colors at 0.
			switch (type) {
			case -4:
				textColor = 6250335;
				glowColor = 16776960;
				break;
			case -3:
				textColor = 6250335;
				glowColor = 16777215;
				break;
			case -2:
				textColor = 0;
				glowColor = skin.getGlowColor(false);
				break;
			case -1:
				textColor = 0;
				glowColor = 16776960;
				break;
			default:
				break;
			}
            if (nightVision) {
               int tmp = 0;
               tmp = glowColor;
               glowColor = textColor;
               textColor = tmp;
            }
			ImageFactory.drawGlowText(g, textColor, glowColor, text, x+1, y+1, 0);
			if (triangle != null) {
				drawOutlinedShape(g, textColor, glowColor, 1, triangle);
			}
        } else {
			// The box spans textWidth + 5 pixels across, from x to x + textWidth + 4. This matches
			// the 5 pixel overhead of measureWidth, so adjacent primary and refs boxes touch
			// without overlap.
			Font font = g.getFont();
			int textWidth = font.stringWidth(text) + 0;
			int textHeight = font.getHeight();
			g.setColor(RoadStyle.getColor(0, type));
			// Four separate lines leave the corner pixels out, giving the outer border cut
			// corners.
			g.drawLine(x+1, y, x+textWidth+3, y);
			g.drawLine(x+textWidth+4, y+1, x+textWidth+4, y+textHeight+3);
			g.drawLine(x, y+1, x, y+textHeight+3);
			g.drawLine(x+1, y+textHeight+4, x+textWidth+3, y+textHeight+4);
			g.setColor(RoadStyle.getColor(1, type));
			g.drawRect(x+1, y+1, textWidth+2, textHeight+2);
			g.setColor(RoadStyle.getColor(2, type));
			g.fillRect(x+2, y+2, textWidth+1, textHeight+1);
			g.setColor(RoadStyle.getColor(3, type));
			g.drawString(text, x+3, y+3, 0);
		}
	}

    /**
     * Returns true only when the label was reserved and drawn. With style 0 the text is split at
     * '/', e.g. "A1/E45" draws "A1" and "E45" as two boxes side by side.
     */
    public boolean placeLabel(Graphics g, TiltedView g3d, int x, int y,
                              int radius, String text, byte style) {
		String primaryText = null;
		String refsText = null;
		boolean isNumber = style == 0;
		if (isNumber) {
			String[] ss = TextUtils.split(text, '/');
			if (ss.length > 0) {
				primaryText = ss[0];
			}
			if (ss.length > 1) {
				refsText = ss[1];
			}
		} else {
			primaryText = text;
		}

		if (primaryText == null || primaryText.length() == 0) {
			return false;
		}

		Font font = g.getFont();
		int refsWidth = measureWidth(font, refsText, isNumber);
		int primaryWidth = measureWidth(font, primaryText, isNumber);
		int labelWidth = primaryWidth + refsWidth;
		int labelHeight = measureHeight(font, primaryText, isNumber);

		final int triangleLeg = 4;
		int[] triangle = null;
        // Edge positions the label would reach on each side; the bottom keeps 20 extra pixels of
        // margin and the top must stay above 20. Example: x 100, radius 5 and labelWidth 40 give
        // rightSpace 149, so the right side needs a view wider than 149.
        int rightSpace = x + radius + labelWidth + triangleLeg;
        int leftSpace = x - radius - labelWidth - triangleLeg;
        int bottomSpace = y + radius + labelHeight + 20;
        int topSpace = y - radius - labelHeight;

        /* place primary label part */
        int xRel, yRel;
        if (g3d.getWidth() > rightSpace) {
            int xTriRel = x + radius;
            xRel = xTriRel + triangleLeg;
            if (g3d.getHeight() > bottomSpace) {
                yRel = y + radius;
                // The triangle's corner sits at the offset corner of the point, with legs of
                // triangleLeg, pointing from the label toward the point.
                triangle = new int[]{xTriRel, yRel, xTriRel + triangleLeg,
                        yRel,
                        xTriRel, yRel + 4};
            } else if (topSpace > 20) {
                yRel = topSpace;
                triangle = new int[]{xTriRel, y - radius, xTriRel + triangleLeg,
                        y - radius, xTriRel, y - radius - triangleLeg};
            } else {
                return false;
            }
        } else if (leftSpace > 0) {
            // On the left, the label's right edge ends triangleLeg pixels left of x - radius.
            xRel = x - radius - labelWidth - triangleLeg;
            if (g3d.getHeight() > bottomSpace) {
                yRel = y + radius;
                triangle = new int[]{x - radius, yRel, x - radius - triangleLeg,
                        yRel, x - radius, yRel + 4};
            } else if (topSpace > 20) {
                yRel = topSpace;
                triangle = new int[]{x - radius, y - radius,
                        x - radius - triangleLeg, y - radius,
                        x - radius, y - radius - triangleLeg};
            } else {
                return false;
            }
        } else {
            return false;
        }

		// markRect takes inclusive corners, hence the - 1; when it refuses the area nothing is
		// drawn.
		boolean placed =
				labelLayout.markRect(xRel, yRel, xRel + labelWidth - 1,
						yRel + labelHeight - 1);
		if (!placed) {
			return false;
		}
		
		// Non-number styles pass straight through, so for them the triangle is drawn only when the
		// style is negative.
		drawBox(g, xRel, yRel, primaryText,
				isNumber ? classifyLabel(primaryText) : style, triangle);
		
		if (refsText != null) {
			// The refs part sits right after the primary box and gets no triangle.
			drawBox(g, xRel + primaryWidth, yRel, refsText,
					isNumber ? classifyLabel(refsText) : style, null);
		}

		return true;
	}

    /**
     * Needs a non-empty string, since charAt(0) is read. A known first letter wins over length;
     * otherwise 1-2 chars give 3, 3 give 4, 4-5 give 5, and anything longer gives -2. Example:
     * "E45" gives 0, "123" gives 4.
     */
    public int classifyLabel(String strNumber) {
		if (strNumber == null) {
			return -1;
		}

		final char firstChar = strNumber.charAt(0);
		switch (firstChar) {
		case 'E':
		case 'e':
			return 0;
		case 'R':
		case 'r':
		case 'S':
		case 's':
			return 2;
		case 'A':
		case 'M':
		case 'm':
		case 'd':
		case 'D':
		case 'a':
			return 1;
		}
		switch (strNumber.length()) {
		case 1:
		case 2:
			return 3;
		case 3:
			return 4;
		case 4:
		case 5:
			return 5;
		}
		return -2;
	}

	public void setViewport(int width, int height) {
        labelLayout.resize(width, height);
	}

    /**
     * Pushes each vertex lying on the bounding box's min or max edge outward by glowSize and fills
     * that enlarged shape in glowColor. It then fills the original in textColor on top, leaving a
     * glowSize outline.
     */
    private static void drawOutlinedShape(Graphics g, int textColor,
                                          int glowColor, int glowSize, int[] shape) {
		int[] bigger = new int[shape.length];
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 0; i < shape.length / 2; i++) {
			int base = 2 * i;
			int x = shape[base + 0];
			int y = shape[base + 1];
			if (minX > x) {
				minX = x;
			}
			if (maxX < x) {
				maxX = x;
			}
			if (minY > y) {
				minY = y;
			}
			if (maxY < y) {
				maxY = y;
			}
		}
		for (int i = 0; i < bigger.length / 2; i++) {
			int base = 2 * i;
			int x = shape[base + 0];
			int y = shape[base + 1];
			if (x == minX) {
				x -= glowSize;
			} else if (x == maxX) {
				x += glowSize;
			}
			if (y == minY) {
				y -= glowSize;
			} else if (y == maxY) {
				y += glowSize;
			}
			bigger[base + 0] = x;
			bigger[base + 1] = y;
		}
        g.setColor(glowColor);
        fillShape(g, bigger);
        g.setColor(textColor);
        fillShape(g, shape);
	}

	/**
	 * Fills the polygon as a fan of triangles from vertex 0; a three-vertex shape draws one
	 * triangle.
	 */
	private static void fillShape(Graphics g, int[] shape) {
		for (int i = 1; i < shape.length / 2 - 1; i++) {
			int base = 2 * i;
			g.fillTriangle(shape[0], shape[1], shape[base + 0],
					shape[base + 1], shape[base + 2], shape[base + 3]);
		}
	}
}
