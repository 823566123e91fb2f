package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for classes that are containers of widgets. Defines methods for handling
 * and dispatching of pointer events, and invalidation of component layouts.
 */
public abstract class WidgetContainer {

	/**
	 * One shared empty array, so a new container holds no widgets without allocating.
	 */
	private static final BaseWidget[] EMPTY_WIDGETS = new BaseWidget[]{};

	/**
	 * Horizontal offset of this container
	 */
	protected int originX;

	/**
	 * Vertical offset of this container
	 */
	protected int originY;

	/**
	 * Width of this container
	 */
	protected int width;

	/**
	 * Height of this container
	 */
	protected int height;

	/**
	 * Flag for indicating whether this container is visible
	 */
	protected boolean visible = true;

	/**
	 * Layout manager for this container
	 */
	protected GameFrame layoutManager;

	/**
	 * Array of widgets that are children of this container
	 */
	protected BaseWidget[] widgets = EMPTY_WIDGETS;

    protected int widgetCount = 0;


	/**
	 * Flag for indicating that the layout of this container needs to be re-calculated
	 */
	protected boolean needsLayout;

	/**
	 * Widget currently focused for event dispatching
	 */
	protected BaseWidget focusedWidget;

	/**
	 * Whether the currently focused widget has been pressed.
	 */
	protected boolean pressed = false;

	/**
	 * Returns whether this container accepts the given child widget.
	 *
	 * @param child the child
	 * @return {@code true} if the child is accepted
	 */
	protected abstract boolean acceptsWidget( BaseWidget child );

	/**
	 * Sets the focus state of a child widget in the container.
	 *
	 * @param item   the widget
	 * @param expand the new state
	 */
	protected abstract void setWidgetFocus( BaseWidget item, boolean expand );

	/**
	 * Invalidates the layout of this container.
	 */
	public void invalidate() {
		needsLayout = true;
	}

	/**
	 * Adds a child widget to the end of this container.
	 *
	 * @param widget the child widget to add
	 */
	protected final void addWidget( BaseWidget widget ) {
		insertWidget( widget, widgets.length );
	}

	/**
	 * Inserts a child widget into this container at a specified position.
	 *
	 * @param widget the child widget to insert
	 * @param index  the index at which to insert the child
	 */
	protected final void insertWidget( BaseWidget widget, int index ) {
		if( index < 0 || index > widgets.length ) {
			throw new IndexOutOfBoundsException( "Cannot insert widget at position " + index
					+ " because there are only " + widgets.length + " widgets present." );
		}
		widget.parent = this;
		BaseWidget[] newWidgets = new BaseWidget[widgets.length + 1];
		System.arraycopy( widgets, 0, newWidgets, 0, index );
		System.arraycopy( widgets, index, newWidgets, index + 1, widgets.length - index );
		newWidgets[ index ] = widget;
		// Every widget from the insertion point on gets its array position as its state. Code that
		// relies on state must see this renumbering.
		for( int i = index; i < newWidgets.length; i++ ) {
			newWidgets[ i ].state = i;
		}
		widgets = newWidgets;
		invalidate();
	}

	/**
	 * Removes a child widget from the container.
	 *
	 * @param index the index of the child to remove
	 */
	protected final void removeWidget( int index ) {
		widgets[ index ].parent = null;
		BaseWidget[] newWidgets = new BaseWidget[widgets.length - 1];
		System.arraycopy( widgets, 0, newWidgets, 0, index );
		System.arraycopy( widgets, index + 1, newWidgets, index, widgets.length - index - 1 );
		for( int i = index; i < newWidgets.length; i++ ) {
			newWidgets[ i ].state = i;
		}
		widgets = newWidgets;
		invalidate();
	}

	/**
	 * Repaints the dirty areas of a container using the given graphics canvas
	 *
	 * @param graphics the graphics canvas to paint on
	 * @param dirtyX   the horizontal position of the dirty area
	 * @param dirtyY   the vertical position of the dirty area
	 * @param dirtyW   the width of the dirty area
	 * @param dirtyH   the height of the dirty area
	 */
	protected void paintWidgets( Graphics graphics, int dirtyX, int dirtyY, int dirtyW, int dirtyH ) {
		for( int i = 0; i < widgets.length; i++ ) {
			BaseWidget w = widgets[ i ];
			if( w.intersects( dirtyX, dirtyY, dirtyW, dirtyH ) ) {
				if( visible && acceptsWidget( w ) ) {
					w.paintBackground( graphics );
				}
				w.paint( graphics, acceptsWidget( w ) );
			}
		}
	}

	/**
	 * Returns whether this container intersects the specified graphics block.
	 *
	 * @param minX  the horizontal position of the graphics block
	 * @param minY  the vertical position of the graphics block
	 * @param minW  the width of the graphics block
	 * @param minH  the height of the graphics block
	 * @return {@code true} if the compent intersects the block, otherwise {@ code false}
	 *         is returned
	 */
	protected final boolean intersects( int minX, int minY, int minW, int minH ) {
		// Edges are half-open, so rectangles that merely touch do not intersect.
		return originY < minY + minH && originY + height > minY && originX < minX + minW && originX + width > minX;
	}

	/**
	 * Returns whether this component contains the specified absolute pixel position.
	 *
	 * @param x the horizontal coordinate
	 * @param y the vertical coordinate
	 * @return {@code true} if the point is contained in the widget, otherwise {@code
	 *         false} is returned
	 */
	protected final boolean containsPoint( int x, int y ) {
		// The right and bottom edges are excluded. With originX 10 and width 5, x runs from 10 to
		// 14.
		return y >= originY && y < originY + height && x >= originX && x < originX + width;
	}

	/**
	 * Handles a press to the specified absolute coordinate.
	 *
	 * @param x the horizontal coordinate
	 * @param y the vertical coordinate
	 * @return {@code true} if the handling was successful
	 */
	protected boolean handlePress( int x, int y ) {
		// Widget hit tests use coordinates relative to this container.
		x -= originX;
		y -= originY;
		// The first widget in array order that contains the point takes the focus, even if widgets
		// overlap.
		for( int i = 0; i < widgets.length; i++ ) {
			BaseWidget w = widgets[ i ];
			if( w.contains( x, y ) ) {
				w.loadSettings( x, y );
				focusedWidget = w;
				// A new press starts out as a plain press and not a hold.
				pressed = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Repeat handling of a press to the specified absolute coordinate.
	 *
	 * @param x the horizontal coordinate
	 * @param y the vertical coordinate
	 */
	protected void handlePressHold( int x, int y ) {
		// After a hold, release no longer clears the focus and drags are ignored.
		if( focusedWidget != null ) {
			pressed = true;
		}
	}

	/**
	 * Handles the pointer release event at the absolute coordinates (x, y) and passes
	 * it to the focused widget.
	 *
	 * @param x the absolute horizontal coordinate of the pointer event
	 * @param y the absolute vertical coordinate of the pointer event
	 */
	protected void handleRelease( int x, int y ) {
		x -= originX;
		y -= originY;
		// Always false here, so handleKeyEvent is only ever asked about horizontal traversal.
		boolean verticalTraverse = false;
		if( focusedWidget != null ) {
			focusedWidget.onPointerUp( x, y, pressed );

      if( layoutManager != null && !pressed ) {
        // Clear the focus if the release is still over the widget
        if( focusedWidget.handleKeyEvent( true, verticalTraverse ) ) {
          if( focusedWidget.contains( x, y ) ) {
            setWidgetFocus( focusedWidget, false );
          }
        }
      }
			// The focus is dropped after every release, whatever the widget did with it.
			focusedWidget = null;
		}
	}

	/**
	 * Handles a drag-operation to the absolute screen position (x,y).
	 *
	 * @param x the horizontal coordinate
	 * @param y the vertical coordinate
	 */
	protected void handleDrag( int x, int y ) {
		if( focusedWidget != null && !pressed ) {
			// Drags go to the widget that took the press, even after the pointer has left it.
			focusedWidget.onPointerDown( x - originX, y - originY );
		}
	}

	/**
	 * Returns the layout mangaer for this container.
	 *
	 * @return the layout manager of this container
	 */
	public final GameFrame getLayoutManager() {
		return layoutManager;
	}

	/**
	 * Sets the bounds of this container, to be used by layout calculators.
	 *
	 * @param originX the relative horizontal offset of this container
	 * @param originY the relative vertical offset of this container
	 * @param width   the width of this container
	 * @param height  the height of this container
	 */
	protected abstract void setBounds( int originX, int originY, int width, int height );

	/**
	 * Sets the index of a specified widget in the container.
	 *
	 * @param widget the widget
	 * @param index  the index
	 */
	public abstract void setWidgetIndex( BaseWidget widget, int index );
}
