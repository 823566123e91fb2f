/*
 * Draws a ten-pixel-high bar across the canvas using image 68 and GradientPainter, in a mode
 * chosen by max. A max of -1 registers the bar with the timer queue, and each 500 ms update raises
 * a flag that the next paint spends on one scroll step of an animation. Other max values draw a
 * width proportional to progress/max and remove the timer listener. reset hides the bar,
 * deregisters it and zeroes both values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressBar extends CanvasWidget implements TimedTask {
    private final AppController appContext;
	private volatile int max;
	private volatile int progress;
    private volatile boolean animating;
    private int scrollOffset;
    
    public ProgressBar(AppCanvas canvas) {
        super(canvas);
        setVisible(false);
        appContext = AppController.getInstance();
    }
    
    public long getTime() {
        return 500;
    }
    
    /**
     * Re-setting the bounds after raising the flag asks for the repaint that consumes it, so the
     * animation advances at timer pace rather than paint pace.
     */
    public void update() {
        if (isIndeterminate()) {
            animating = true;
            setBounds(0, 0, getCanvasWidth(), 10);
        } 
    }
    
	void paint(Graphics g) {
        UiController uiController = getUi();
		
		int max, progress;
		// Takes one reading of both values so the rest of paint uses a consistent pair.
		synchronized(this) {
			max = this.max;
			progress = this.progress;
		}

        // && binds before ||: a max of 0 draws nothing, and -1 draws even with zero progress.
        if (max != 0 && progress > 0 || max == -1) {
			Image image = uiController.getImage(68);
		
			// In the ratio branch, 30 of 120 on a 240-pixel canvas gives 60 pixels.
			if (max == -1) {
                // indeterminate progress bar, draw animation frame
				GradientPainter.draw(g, -scrollOffset, 0, getCanvasWidth() + scrollOffset, image);
                if (animating) {
                    // With a 100-pixel image each step moves the offset by 73 pixels.
                    scrollOffset += (int)(image.getWidth() * 0.73) % image.getWidth();
                    animating = false;
                }

			} else {
                // determined progress bar, draw progress based on ratio
				GradientPainter.draw(g, 0, 0, (progress * getCanvasWidth()) / max, image);
            }
        }
    }

	void onSizeChanged(int w, int h) {
		
	}

    private boolean isIndeterminate() {
        return max == -1;
    }

    public void setMax(int max) {
		this.max = max;
            
        // Register state change
		if (isIndeterminate()) {
            appContext.getTimerQueue().addListener(this);
		} else {
            appContext.getTimerQueue().removeListener(this);            
        }
 
        // Update visible state
        setVisible(true);
        
        // Reset to full width
        setBounds(0, 0, getCanvasWidth(), 10); 
    }

    public void setProgress(int progress) {
		this.progress = progress;

        // Reset to full width
        setBounds(0, 0, getCanvasWidth(), 10); 
    }
    
    public void reset() {
        appContext.getTimerQueue().removeListener(this);
        setVisible(false);
		max = 0;
		progress = 0;

        // Reset to full width
        setBounds(0, 0, getCanvasWidth(), 10);
	}
}
