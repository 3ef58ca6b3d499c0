/*
 * Draws numbered frames from one of three sources: tiles cut by GameCanvas from a slice set, a
 * vertical strip of equal frames, or a single image shown at evenly spaced rotation angles.
 * sliceIndex other than -1 selects the slice source. drawFrame and drawSlice try that first and
 * fall back to the image when no tile comes back. Frames outside 0 to frameCount - 1 draw nothing
 * in the image paths.
 */
package game4;

import javax.microedition.lcdui.GdxGraphics;
import javax.microedition.lcdui.GdxImage;

/**
 * Sprite sheet that slices an image into frames.
 */
public final class ImageSheet {
	private int sliceIndex;
	private int sliceWidth;
	private int sliceHeight;
	private GdxImage image;
	public int frameCount;
	private boolean rotated;
	private GdxImage[] rotatedImages;

	/**
	 * Slice-set mode: frames come from GameCanvas.cutImageFromSlices, and no image is held.
	 */
	public ImageSheet(int sliceIndex, int frameWidth, int frameHeight) {
		this.sliceIndex = sliceIndex;
		sliceWidth = frameWidth;
		sliceHeight = frameHeight;
		image = null;
		frameCount = frameHeight;
		rotated = false;
	}

	/**
	 * Builds one frame per angle step; only angles that are not right angles
	 * get a pre-rotated copy, the others are drawn with transforms.
	 */
	public ImageSheet(GdxImage image, int frames) {
		sliceIndex = -1;
		this.image = image;
		sliceWidth = image.getWidth();
		sliceHeight = image.getHeight();
		frameCount = frames;
		rotatedImages = new GdxImage[frames];
		rotated = true;
		// Example with 8 frames: the step is 45, so only 45, 135, 225 and 315 get copies. Slot 0
		// stays null because angle 0 draws the source.
		int step = 360 / frames;
		for (int i = 1; i < frameCount; i++) {
			int angle = i * step;
			if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
				rotatedImages[i] = GameCanvas.rotateImage(image, angle, null, -1, -1, false);
			}
		}
	}

	public ImageSheet(GdxImage image, int frameWidth, int frameHeight) {
		sliceIndex = -1;
		this.image = image;
		sliceWidth = frameWidth;
		sliceHeight = frameHeight;
		// Frames are stacked top to bottom. A 128-pixel-high image with 32-pixel frames gives 4
		// frames, and frame 2 starts at y = 64.
		frameCount = image.getHeight() / frameHeight;
		rotated = false;
	}

	public final void drawFrame(int frame, int x, int y, int transform, int anchor, GdxGraphics g) {
		if (sliceIndex != -1) {
			GdxImage tile = GameCanvas.cutImageFromSlices(sliceIndex, frame);
			if (tile != null) {
				g.drawImage(tile, x, y, transform);
				return;
			}
		}

		if (!rotated) {
			if (frame >= 0 && frame < frameCount) {
				g.drawImageRegion(image, 0, frame * sliceHeight,
								  sliceWidth, sliceHeight,
								  transform, x, y, anchor);
			}
		} else if (frame >= 0 && frame < frameCount) {
			// The same step as the constructor, so each frame index maps back to the angle whose
			// copy was made.
			int angle = (360 / frameCount) * frame;
			if (angle == 0) {
				g.drawImage(image, x, y, 0x03);
			} else if (angle == 90) {
				g.drawImageRegion(image, 0, 0, sliceWidth, sliceHeight, 5, x, y, anchor);
			} else if (angle == 270) {
				g.drawImageRegion(image, 0, 0, sliceWidth, sliceHeight, 6, x, y, anchor);
			} else if (angle == 180) {
				g.drawImageRegion(image, 0, 0, sliceWidth, sliceHeight, 3, x, y, anchor);
			} else {
				g.drawImageRegion(rotatedImages[frame], 0, 0, sliceWidth, sliceHeight, transform, x, y, anchor);
			}
		}
	}

	/**
	 * Draw a square slice from the source image; slices are stacked vertically.
	 */
	public final void drawSlice(GdxGraphics g, int index, int x, int y, int row, int rowLength) {
		if (sliceIndex != -1) {
			GdxImage tile = GameCanvas.cutImageFromSlices(sliceIndex, row * rowLength + index);
			if (tile != null) {
				g.drawImage(tile, x, y, 3);
				return;
			}
		}

		if (image != null) {
			// Slices are squares as wide as the image, counted row by row. With a 16-pixel width,
			// row 1, rowLength 4 and index 2 give slice 6 at y = 96.
			g.drawImageRegion(image,
							  0,
							  (rowLength * row + index) * image.getWidth(),
							  image.getWidth(), image.getWidth(),
							  0,
							  x, y, 3);
		}
	}
}
