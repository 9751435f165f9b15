/*
 * Plays a looping sequence of sprite frames. Each step's entry in frameIndices picks which of
 * frames to show, so one image can repeat, and delays and the optional offsets are indexed by step
 * too. advanceByTime moves on once the current step's delay has passed. The draw and size methods
 * read a step's frame, logging and falling back to null or 0 on a bad index.
 */
import javax.microedition.lcdui.Graphics;

public class Animation {
	public final ImageSprite[] frames;
	public final int[] frameIndices;
	public final long[] delays;
	public final int[] offsets;
	public final Rect bounds = new Rect(0, 0, 0, 0);
	/**
	 * Long.MIN_VALUE means no step has been timed yet; advanceByTime tests for it before
	 * subtracting, since currentTime minus MIN_VALUE would overflow.
	 */
	private long lastTime = Long.MIN_VALUE;
	private int currentIndex = 0;
	
	/**
	 * A step with this delay is held: advanceByTime never leaves it, only nextFrame does.
	 */
	public static final int NO_DELAY = -1;
	
	public Animation(ImageSprite[] frames, int[] frameIndices, long[] delays) {
		this(frames, frameIndices, delays, null);
	}
	public Animation(ImageSprite[] frames, int[] frameIndices, long[] delays, int[] offsets) {
		this.frames = frames;
		this.frameIndices = frameIndices;
		this.delays = delays;
		this.offsets = offsets;
		// Right and bottom grow to the largest frame width and height, counting every entry of
		// frames, even ones no step refers to.
		bounds.clear();
		for (int i = 0; i < frames.length; i++) {
			Rect b = frames[i].bounds;
			if (b.getWidth() > bounds.right) {
				bounds.right = b.getWidth();
			}
			if (b.getHeight() > bounds.bottom) {
				bounds.bottom = b.getHeight();
			}
		}
	}
	
	public int getFrameCount() {
		return this.frameIndices.length;
	}
	
	public int getCurrentIndex () { return currentIndex; }
	public ImageSprite getCurrentFrame() {
		return getFrame(currentIndex);
	}
	public ImageSprite getFrame(int index) {
		ImageSprite res = null;
		try {
			res = this.frames[this.frameIndices[index]];
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	public int getCurrentWidth() {
		int res = 0;
		try {
			// A null frame from getFrame throws here and is caught, so a bad index yields 0.
			res = this.getFrame(this.currentIndex).getWidth();
		} catch (Exception e) {
			Util.log(e.toString() + "_iActiveFrame=" + this.currentIndex);
			e.printStackTrace();
		}
		return res;
	}
	public int getWidthAt(int frameIndex) {
		int res = 0;
		try {
			res = this.getFrame(frameIndex).getWidth();
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	public int getCurrentHeight() {
		int res = 0;
		try {
			res = this.getFrame(this.currentIndex).getHeight();
		} catch (Exception e) {
			Util.log(e.toString() + "_iActiveFrame=" + this.currentIndex);
			e.printStackTrace();
		}
		return res;
	}
	public int getHeightAt(int frameIndex) {
		int res = 0;
		try {
			res = this.getFrame(frameIndex).getHeight();
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	public void draw(Graphics g, int xParam, int yParam, int anchor, int offset, Rect bounds) {
		this.drawFrame(this.currentIndex, g, xParam, yParam, anchor, offset, bounds);
	}
	public void drawFrame(int frameIndex, Graphics g, int xParam, int yParam, int anchor, int offset, Rect bounds) {
		try {
			if (this.offsets != null) {
				// Per-step offsets, when given, replace the caller's offset.
				offset = this.offsets[frameIndex];
			}
			this.frames[this.frameIndices[frameIndex]].draw(g, xParam, yParam, anchor, offset, bounds);
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}		
	}
	public void nextFrame() {
        // With three steps the index runs 0, 1, 2, then back to 0.
        if (currentIndex < frameIndices.length - 1) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }
    }
	public boolean isHoldFrame() {
		return this.delays[this.currentIndex] == NO_DELAY;
	}
	public boolean advanceByTime() {
		boolean res = false;
		try {
			if (this.delays[this.currentIndex] == NO_DELAY) {
				// do nothing
			} else {
				long currentTime = System.currentTimeMillis();
		        // Example: a delay of 100 with lastTime 1000 advances at 1100 but not at 1099. The
		        // delay tested is the outgoing step's, and lastTime is left alone on a held step,
		        // so the first call after leaving one usually advances at once.
		        if ((this.lastTime == Long.MIN_VALUE) || (currentTime - this.lastTime >= this.delays[this.currentIndex])){
		            this.lastTime = currentTime;
		            this.nextFrame();
		            res = true;
		        }
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	
}
