/*
 * Holds one sprite and draws a numbered frame of it in one of three modes chosen by the
 * constructor. The modes are a single image split into frameCount equal turns, a vertical strip of
 * frames, or a slice index resolved through GameCanvas.cutImageFromSlices. draw and drawFrame try
 * the slice first and fall back to the image. In draw's image modes, a frame number outside
 * 0..frameCount-1 returns without drawing.
 */
package game1;

import javax.microedition.lcdui.q;
import javax.microedition.lcdui.v;

// Referenced classes of package game1:
// GameCanvas

public final class RotatedImageSet
{

    public RotatedImageSet(v gdxImage, int frameCount)
    {
        sliceIndex = -1; 
    	this.image = gdxImage;
        this.frameWidth = image.m();
        this.frameHeight = image.k();
        this.frameCount = frameCount;
        rotatedFrames = new v[this.frameCount];
        isRotated = true;
        
        // Degrees per frame use integer division. With 8 frames the step is 45, so frames 2, 4 and
        // 6 (90, 180, 270) get no copy; with 7 frames the step is 51 and the last frame sits at
        // 306.
        int rotation = 360/frameCount;
        
        // Right angles are drawn with a transform, so only other angles get a pre-rotated copy.
        for(int i = 1; i < this.frameCount; i++)
        {
            int deg = i*rotation;
            if(deg != 0 && deg != 90 && deg != 180 && deg != 270)
                rotatedFrames[i] = GameCanvas.rotateImage(this.image, deg, null, -1, -1, false);           

        }
    }

    public RotatedImageSet(v gdxImage, int frameWidth, int frameHeight_)
    {
        sliceIndex = -1; 
    	image = gdxImage;
        this.frameWidth = frameWidth;
        frameHeight = frameHeight_;
        // The frame count is image.k() divided by frameHeight, rounded down.
        frameCount = image.k()/frameHeight;
        isRotated = false;
    }
    public RotatedImageSet(int sprIndex, int frameWidth, int frameHeight_)
    {
        sliceIndex = sprIndex; 
    	image = null;
        this.frameWidth = frameWidth;
        frameHeight = frameHeight_;
        frameCount = frameHeight;
        isRotated = false;
    }
    
    public final void draw(int i, int x, int y, int anchor, int j, q graphics)
    {
        if(sliceIndex != -1){
        	v img = GameCanvas.cutImageFromSlices(sliceIndex, i);
        	
        	if(img != null)
        	{
                graphics.d(img, x, y, anchor);
                return;
        	}
        }
        
        if(!isRotated){
            if(i < 0 || i >= frameCount){
                return;
            } else
            {
                // Frame i starts i * frameHeight down the strip; with frameHeight 16, frame 3
                // starts at 48.
                int sy = i*frameHeight;
                graphics.g(image, 0, sy, frameWidth, frameHeight, anchor, x, y, j);
                return;
            } 
        }
        if(i < 0 || i >= frameCount)
        {
            return;
        }
        // deg is computed the same way as in the constructor, so exactly the frames at 0, 90, 180
        // and 270 lack a copy. Those use the original image, and frame 0 passes anchor 3 instead
        // of the given anchor.
        int rotation = 360/frameCount;
        int deg = rotation * i;
        if(deg == 0){
            graphics.d(image, x, y, 3);
        }else
        if(deg == 90){
        	graphics.g(image, 0, 0, frameWidth, frameHeight, 5, x, y, j);
        }else
        if(deg == 270){
        	graphics.g(image, 0, 0, frameWidth, frameHeight, 6, x, y, j);
        }else
        if(deg == 180){
        	graphics.g(image, 0, 0, frameWidth, frameHeight, 3, x, y, j);
        }else
            graphics.g(rotatedFrames[i], 0, 0, frameWidth, frameHeight, anchor, x, y, j);

    }

    public final void drawFrame(q g, int i,
		  int x, int y, int anchor, int j){
    	if(sliceIndex != -1){
    		// The frame number is anchor * j + i; with anchor 4, j 2 and i 1 it is 9.
    		v cut = GameCanvas.cutImageFromSlices(sliceIndex, 
    				anchor * j + i);
    		if(cut != null)
    		{
    			g.d(cut, x, y, j);
    			return;
    		}
    	}
		if(image != null)
		{
			// In the image fallback, frames are squares whose side is image.m(), stacked
			// vertically; frame 9 with side 20 starts at 180.
			int w = image.m();
			g.g(image, 0, (j*anchor + i)*w, w, w, 
                  0, x, y, 3);
		}
  }
    
    public int frameCount;
    private int frameWidth;
    private int frameHeight;
    private boolean isRotated;
    private v image;
    /**
     * Indexed by frame. Entries stay null at 0, 90, 180 and 270, and the array itself is null in
     * the other two modes.
     */
    private v rotatedFrames[];
    /**
     * -1 means the set has no slice source.
     */
    private int sliceIndex;
}
