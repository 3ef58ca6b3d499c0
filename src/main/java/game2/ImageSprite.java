/*
 * Holds a sprite's frames and picks where each requested frame comes from. A slice-backed sprite
 * asks GameCanvas.cutImageFromSlices first and falls back to the stored image when that returns
 * null. A strip sprite uses frame * frameHeight as the y offset into one image. A rotated sprite
 * turns the frame number into an angle, passes fixed codes to g.g for 0, 90, 180 and 270, and uses
 * frames built ahead of time by GameCanvas.rotateImage for every other angle.
 */
package game2;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

public final class ImageSprite {

	private v image;
	private int frameWidth;
	private int frameHeight;
	private int sliceIndex;
	private v[] rotatedFrames;
	private boolean rotated;
	public int total;

	/**
	 * Slice-backed form: frames come from GameCanvas.cutImageFromSlices(sliceIndex, frame), and
	 * total is copied from the frameHeight argument.
	 */
	public ImageSprite(int sliceIndex, int frameWidth, int frameHeight) {
		this.sliceIndex = sliceIndex;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.image = null;
		this.total = frameHeight;
		this.rotated = false;
	}

	/**
	 * Rotation form: the frameHeight argument is the number of angle steps, and frame i stands for
	 * i * (360 / steps) degrees. With 8 steps the increment is 45, so frames 0, 2, 4 and 6 are not
	 * pre-rotated.
	 */
	public ImageSprite(v image, int frameHeight) {
		this.sliceIndex = -1;
		this.image = image;
		this.frameWidth = image.m();
		this.frameHeight = image.k();
		this.total = frameHeight;
		this.rotatedFrames = new v[frameHeight];
		this.rotated = true;
		// Integer division truncates: with 7 steps the step is 51, the frames cover 51 to 306
		// degrees, and none of them lands on a right angle.
		int step = 360 / frameHeight;
		// right angles are drawn with transforms, other angles are pre-rotated
		for (int i = 1; i < this.total; i++) {
			int angle = i * step;
			if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
				this.rotatedFrames[i] = GameCanvas.rotateImage(image, angle, null, -1, -1, false);
			}
		}
	}

	public ImageSprite(v image, int frameWidth, int frameHeight) {
		this.sliceIndex = -1;
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.total = image.k() / frameHeight;
		this.rotated = false;
	}

	public final void drawFrame(int frame, int x, int y, int flip, int scale, q g) {
		// The slice lookup comes first; a null result falls through to the stored-image paths
		// below.
		if (this.sliceIndex != -1) {
			v image = GameCanvas.cutImageFromSlices(this.sliceIndex, frame);
			if (image != null) {
				g.d(image, x, y, flip);
				return;
			}
		}
		if (!this.rotated) {
			// Frames outside 0 to total - 1 are skipped without error in both stored-image paths.
			if (frame >= 0 && frame < this.total) {
				g.g(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight,
						flip, x, y, scale);
			}
		}
		else if (frame >= 0 && frame < this.total) {
			// Recomputes the angle with the same integer step as the constructor, so the
			// right-angle tests match the frames that were left unrotated there. With total 4,
			// frame 3 gives 270.
			int angle = (360 / this.total) * frame;
			if (angle == 0) {
				g.d(this.image, x, y, 3);
			}
			else if (angle == 90) {
				g.g(this.image, 0, 0, this.frameWidth, this.frameHeight, 5, x, y, scale);
			}
			else if (angle == 270) {
				g.g(this.image, 0, 0, this.frameWidth, this.frameHeight, 6, x, y, scale);
			}
			else if (angle == 180) {
				g.g(this.image, 0, 0, this.frameWidth, this.frameHeight, 3, x, y, scale);
			}
			else {
				g.g(this.rotatedFrames[frame], 0, 0, this.frameWidth, this.frameHeight, flip, x, y,
						scale);
			}
		}
	}

	/**
	 * The slice number is height * width + col, with height acting as a row and width as the row
	 * length: row 2, width 5 and col 1 give slice 11. The fallback path uses that same number
	 * times image.m() as its y offset.
	 */
	public final void drawSlice(q g, int col, int x, int y, int width, int height) {
		if (this.sliceIndex != -1) {
			v image = GameCanvas.cutImageFromSlices(this.sliceIndex, (height * width) + col);
			if (image != null) {
				g.d(image, x, y, height);
				return;
			}
		}
		if (this.image != null) {
			g.g(this.image, 0, (height * width + col) * this.image.m(), this.image
					.m(), this.image.m(), 0, x, y, 3);
		}
	}
}
