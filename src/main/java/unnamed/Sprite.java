/*
 * Holds one animation: frame images, their timing, a bounding box and six optional value layers,
 * all read from a resource stream in a fixed field order. The constructor reads a flags byte that
 * chooses byte or short encodings, then header fields, per-frame source indices, durations, an
 * optional box with layers, and finally the frame data. Frames whose index names another frame
 * share that frame's Background instance. paintFrame maps a time to a frame through the cumulative
 * start times.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Sprite {
	
	private int originX;

	private int originY;

	@SuppressWarnings("unused")
	public int getOriginX() {
		return originX;
	}

	@SuppressWarnings("unused")
	public int getOriginY() {
		return originY;
	}

	@SuppressWarnings("unused")
	public int getFrameWidth() {
		return frameWidth;
	}

	@SuppressWarnings("unused")
	public int getFrameHeight() {
		return frameHeight;
	}

	@SuppressWarnings("unused")
	public int getBoxX() {
		return boxX;
	}

	@SuppressWarnings("unused")
	public int getBoxY() {
		return boxY;
	}

	@SuppressWarnings("unused")
	public int getBoxWidth() {
		return boxWidth;
	}

	@SuppressWarnings("unused")
	public int getBoxHeight() {
		return boxHeight;
	}
	
	@SuppressWarnings("unused")
	public int getFrameCount() {
		return frames.length;
	}

	// loop
	@SuppressWarnings("unused")
	public boolean isLooping() {
		return looping;
	}
	
	private int frameWidth;
	
	@SuppressWarnings("unused")
	public int getTotalDuration() {
		return totalDuration;
	}

	private int frameHeight;

	private Background[] frames;

	private int[] frameDurations;

	private int[] frameStarts;

	private int[] frameIndices;
	
	@SuppressWarnings("unused")
	public int getFrameStart(int index) {
		return frameStarts[index];
	}

	@SuppressWarnings("unused")
	public int getFrameDuration(int index) {
		return frameDurations[index];
	}

	/**
	 * Left at Integer.MAX_VALUE when any frame has zero duration, so paintFrame never wraps the
	 * time for such sprites.
	 */
	private int totalDuration = Integer.MAX_VALUE;

	private boolean looping;

	/**
	 * When set, frames receive the caller's time unchanged instead of the time since the frame
	 * started.
	 */
	private boolean absoluteTime;

	private Layer[] layers;

	private int boxX;

	private int boxY;

	private int boxWidth;

	private int boxHeight;

	private boolean loaded = false;

	private static final int[] SINGLE_START = { 0 };

	private static final int[] SINGLE_DURATION = { Integer.MAX_VALUE };

    /**
     * A single Background reused by every sprite built with resId -1. It is created with the first
     * such sprite.
     */
    private static Background[] sharedFrames;

	/**
	 * When deferred is true, Loader.prepare is skipped and the flag is passed on to each frame's
	 * load.
	 */
	public Sprite(int resId, boolean deferred) throws IOException {
		// resId -1 builds a one-frame sprite with an endless duration and reads no stream.
		if ((-1 == resId)) {
			if (null == Sprite.sharedFrames) {
				Sprite.sharedFrames = new Background[1];
				Sprite.sharedFrames[0] = new Background(true, this);
			}
			this.frames = Sprite.sharedFrames;
			this.frameDurations = Sprite.SINGLE_DURATION;
			this.frameIndices = SINGLE_START;
			this.frameStarts = SINGLE_START;
		} else {
			DataInputStream dis = null;
			if (!(deferred)){
				Loader.prepare();
			}
			dis = Resources.openStream(resId);
			int flags = dis.read();
			// bit 0 clear: positions and sizes are stored as bytes
			boolean compact = 0 == (flags & 1);
			// bit 1 clear: frame durations are stored as bytes
			boolean byteDurations = 0 == (flags & 2);
			int frameCount = dis.read();
			this.frameDurations = new int[frameCount];
			this.frameStarts = new int[frameCount];
			if ((frameCount > 1)) {
				this.frameIndices = new int[frameCount];
			}
			this.frames = new Background[frameCount];
			this.looping = 1 == dis.read();
			
			this.absoluteTime = 1 == dis.read();
			if ((compact)) {
				this.originX = dis.readByte();
				this.originY = dis.readByte();
				this.frameWidth = dis.read();
				this.frameHeight = dis.read();
			} else {
				this.originX = dis.readShort();
				this.originY = dis.readShort();
				this.frameWidth = dis.readShort();
				this.frameHeight = dis.readShort();
			}
			// This header byte is read and discarded to keep the stream aligned.
			dis.read();
			for (int i = 0; i < frameCount; i++) {
				// An index of 255 means the frame has its own data; any other value names the
				// frame whose instance it shares.
				int index = dis.read();
				if ((frameCount > 1)) {
					this.frameIndices[i] = index;
				}
				if ((!(this.reusesFrame(i)))) {
					this.frames[i] = new Background(false, this);
				}
			}
			boolean endless = false;
			int start = 0;
			// Start times accumulate; durations 100, 50, 150 give starts 0, 100, 150 and a total
			// of 300. A stored 0 means the frame never ends.
			for (int i = 0; i < frameCount; i++) {
				int duration;
				if ((byteDurations)) {
					duration = dis.read();
				} else {
					duration = dis.readShort() & 0xffff;
				}
				if ((0 == duration)) {
					endless = true;
					duration = Integer.MAX_VALUE;
				}
				this.frameDurations[i] = duration;
				this.frameStarts[i] = start;
				start += duration;
			}
			if ((!endless)) {
				this.totalDuration = this.frameStarts[frameCount - 1]
						+ this.frameDurations[frameCount - 1];
			}
			boolean hasBox = 1 == dis.read();
			// Without a box record, the box defaults to the frame's origin and size.
			this.boxX = this.originX;
			this.boxY = this.originY;
			this.boxWidth = this.frameWidth;
			this.boxHeight = this.frameHeight;
			if ((hasBox)) {
				if ((compact)) {
					this.boxX = dis.readByte();
					this.boxY = dis.readByte();
					this.boxWidth = dis.read();
					this.boxHeight = dis.read();
				} else {
					this.boxX = dis.readShort();
					this.boxY = dis.readShort();
					this.boxWidth = dis.readShort();
					this.boxHeight = dis.readShort();
				}
				// Layers are built after totalDuration is final, since each one receives it.
				this.layers = new Layer[6];
				for (int i = 0; i < 6; ++i) {
					this.layers[i] = new Layer(i,
							this.totalDuration);
					this.layers[i].load(dis, compact);
				}
			}
			// Frame data follows the layers in frame order, present only for frames with their own
			// data.
			for (int i = 0; i < frameCount; i++) {
				if ((!(this.reusesFrame(i)))) {
					this.frames[i].load(dis, compact, deferred);
				}
			}
			dis.close();
			if ((frameCount > 1)) {
				// frames that reuse another frame's data share its instance
				for (int i = 0; i < frameCount; i++) {
					int source = this.frameIndices[i];
					if ((this.reusesFrame(i))) {
						this.frames[i] = this.frames[source];
					}
				}
			}
		}
	}

	public final Background getFrame(int index) {
		return this.frames[index];
	}

	/**
	 * Single-frame sprites never reuse a frame, which also keeps frameIndices from being read when
	 * it was never allocated.
	 */
	public final boolean reusesFrame(int index) {
		return (this.frames.length <= 1)
				|| (255 == this.frameIndices[index]) ? false : true;
	}

	/**
	 * Needs a sprite that had a box record, because layers is null otherwise.
	 */
	public final int getLayerValue(int layer, int time, boolean flag) {
		return this.layers[layer].getValue(time, flag);
	}
	
	public final boolean hasLayers() {
		if ((null != this.layers)) {
			for (int i = 6; --i >= 0;) {
				if ((this.layers[i].getCount() > 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shared Background instances are released once for each slot that points to them.
	 */
	public final void releaseFrames() {
		for (int i = this.frames.length; --i >= 0;) {
			this.frames[i].release();
		}
		Loader.unload(this, -1);
	}

	/**
	 * With durations 100, 50, 150, a time of 420 wraps to 120, which picks frame 1 because its
	 * start of 100 is the last start not above 120. That frame is painted at time 20, or at 420
	 * when absoluteTime is set.
	 */
	public final void paintFrame(int x, int y, int time) {
		int frameTime = time;
		if ((frameTime >= this.totalDuration))
			frameTime %= this.totalDuration;
		int index = -1;
		for (int i = this.frameDurations.length; --i >= 0;) {
			if (frameTime >= this.frameStarts[i]) {
				index = i;
				break;
			}
		}
		if (!this.absoluteTime)
			time = frameTime - this.frameStarts[index];
		this.frames[index].paint(x, y, time);
	}
}
