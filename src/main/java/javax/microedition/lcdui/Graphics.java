/*
 * Implements MIDP-style drawing on libGDX. Images go through drawRegion into a SpriteBatch, shapes
 * go through a ShapeRenderer, and text goes through a BitmapFont. Every drawing call first adds
 * the current translation. If a clip has been set and clipping applies, it then pushes a scissor
 * rectangle with applyClip, draws, and pops the rectangle with restoreClip. Colour is held as four
 * floats that the setters fill and each shape and text call applies. reset starts a frame by
 * clearing the translation and the clip flag.
 */
package javax.microedition.lcdui;

import app.render.Renderer;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import tuat.GdxBatch;

public class Graphics {
    /**
     * MIDP anchor bits, tested by drawString. drawRegion matches whole anchor values in a switch, so
     * an unlisted combination draws top-left.
     */
    public static final int HCENTER=1,
    VCENTER=2,
    LEFT=4, 
    RIGHT=8,
    TOP=16,
    BOTTOM=32,
    BASELINE=64;
    /**
     * Colour components in the range 0 to 1 for values 0 to 255; both setters force alpha to 1.
     */
    protected float red, green, blue, alpha;
    /**
     * Decides clipping for every call except the drawRegion overload, which takes its own clip
     * argument.
     */
    boolean clipEnabled=true;
    protected boolean hasTranslation;
    /**
     * True after setClip; only reset sets it back to false, so until then every clipped call
     * pushes a scissor.
     */
    private boolean clipSet;
    /**
     * Stored with the translation that was current when setClip ran already added.
     */
    public int clipX, clipY, clipWidth, clipHeight;
    protected int translateX, translateY;
    /**
     * Created lazily by drawString when null, so setFont(null) brings the default back.
     */
    BitmapFont font;
    protected SpriteBatch batch;
    protected ShapeRenderer shapeRenderer;

    public Graphics(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;
    }

    /**
     * Flushes pending batch output so sprites queued before this call are not cut by the new
     * scissor. It then maps the clip rectangle through the camera and batch transform to screen
     * scissors and pushes them, so it must be paired with restoreClip.
     */
    private void applyClip() {
        GdxBatch.flush();
        Rectangle scissors = new Rectangle();
        Rectangle clipRegion = new Rectangle(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        ScissorStack.calculateScissors(Renderer.camera, this.batch.getTransformMatrix(), clipRegion, scissors);
        ScissorStack.pushScissors(scissors);
    }

    /**
     * Brackets one batch.draw between GdxBatch.begin and GdxBatch.endLazy so sprite drawing can
     * interleave with the ShapeRenderer calls.
     */
    private void drawTexture(Texture texture, float x, float y, float originX, float originY, float width, float height,
            float scaleX, float scaleY, float angle, int srcX, int srcY, int srcWidth, int srcHeight,
            boolean flipX, boolean flipY) {
        GdxBatch.begin(batch);
        batch.draw(texture, x, y, originX, originY, width, height, scaleX, scaleY, angle, srcX, srcY, srcWidth, srcHeight,
                flipX, flipY);
        GdxBatch.endLazy(batch);
    }

    /**
     * Flushes first so everything drawn under the scissor is submitted before the scissor is
     * popped.
     */
    private void restoreClip() {
        batch.flush();
        ScissorStack.popScissors();
    }

    /**
     * Translates the anchor point, subtracts an anchor offset and a transform shift, then draws
     * the source rectangle at its own size. For example, anchor 40 with a 20 by 10 region at (100,
     * 50) and transform 0 draws at (80, 40); with transform 5 the offsets swap to 10 and 20,
     * giving (90, 30).
     */
    public void drawRegion(Texture texture, int srcX, int srcY, int width, int height, int transform, int x, int y,
            int anchor, boolean clip, boolean nudge) {
    	if (texture==null)return;
    	
    	if (hasTranslation) {
            x += translateX;
            y += translateY;
        }

        // Anchor offsets; transforms 4 to 7 swap the region's width and height
        int offsetX = 0;
        int offsetY = 0;

        // Only these exact sums match. TOP|LEFT (20), 0 and any other value fall to the top-left
        // default.
        switch (anchor) {
            case 33: // Bottom, horizontally centred
                offsetX = width / 2;
                offsetY = height;
                if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
                    offsetX = height / 2;
                    offsetY = width;
                }
                break;
            case 36: // Bottom left
                offsetX = 0;
                offsetY = height;
                if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
                    offsetY = width;
                }
                break;
            case 24: // Top right
                offsetX = width;
                if (transform == 4 || transform == 6 || transform == 5 || transform == 7) {
                    offsetX = height;
                }
                offsetY = 0;
                break;
            case 17: // Top, horizontally centred
                offsetX = width / 2;
                if (transform == 4 || transform == 6 || transform == 5 || transform == 7) {
                    offsetX = height / 2;
                }
                offsetY = 0;
                break;
            case 10: // Right, vertically centred
                offsetX = width;
                offsetY = height / 2;
                if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
                    offsetX = height;
                    offsetY = width / 2;
                }
                break;
            case 40: // Bottom right
                offsetX = width;
                offsetY = height;
                if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
                    int temp = offsetX;
                    offsetX = offsetY;
                    offsetY = temp;
                }
                break;
            case 3: // Centre
                offsetX = width / 2;
                offsetY = height / 2;
                if (transform == 4 || transform == 7 || transform == 6 || transform == 5) {
                    int temp = offsetX;
                    offsetX = offsetY;
                    offsetY = temp;
                }
                break;
            // Value 6 is VCENTER|LEFT.
            case 6: // Left, vertically centred
                offsetX = 0;
                offsetY = transform == 4 || transform == 7 || transform == 6 || transform == 5 ? width / 2 : height / 2;
                break;
            default: // Top left
                offsetX = 0;
                offsetY = 0;
                break;
        }

        int drawX = x - offsetX;
        int drawY = y - offsetY;
        // Cases 4 and 5 set neither rotation nor scaleX, so they keep 90 degrees and a mirrored x
        // scale; case 6 keeps the 90 as well.
        int rotation = 90;
        int scaleX = -1;
        int scaleY = 1;
        // The origin passed to the batch is 0,0, so rotation turns the region about its corner.
        // Subtracting a negative shift moves it back. With case 3, a 180 degree turn puts a 20
        // wide region at x-20..x, and shiftX of -20 returns it to x..x+20.
        int shiftX;
        int shiftY;
        boolean flipX;
        boolean flipY;

        // Sprite transformations for flipping and rotation
        switch (transform) {
            case 1:
                shiftX = 0;
                rotation = 0;
                shiftY = 0;
                flipX = false;
                flipY = false;
                scaleX = 1;
                break;
            case 2:
                shiftX = 0;
                rotation = 0;
                shiftY = 0;
                scaleX = 1;
                flipX = true;
                flipY = true;
                break;
            case 3:
                shiftY = -height;
                shiftX = -width;
                flipX = false;
                rotation = 180;
                scaleX = 1;
                flipY = true;
                break;
            case 4:
                shiftX = -height;
                shiftY = -width;
                flipY = false;
                flipX = true;
                break;
            case 5:
                shiftX = -height;
                shiftY = -width;
                flipX = true;
                flipY = true;
                break;
            case 6:
                shiftX = 0;
                shiftY = 0;
                flipX = true;
                flipY = true;
                scaleY = -1;
                scaleX = 1;
                break;
            case 7:
                rotation = 270;
                shiftX = 0;
                shiftY = 0;
                flipY = false;
                flipX = true;
                break;
            // Transform 0 lands here with no rotation and flipY set. Any other unlisted value is
            // used directly as a rotation in degrees.
            default:
                shiftX = 0;
                shiftY = 0;
                flipX = false;
                rotation = transform;
                scaleX = 1;
                flipY = true;
                break;
        }

        // Apply clipping if enabled
        if (clipSet && clip) {
            applyClip();
        }

        // Draw the region with applied transformations
        float origin = 0.0f;
        // The region is drawn at its source size; nudge adds 0.05 to scaleY, so 1 becomes 1.05 and
        // -1 becomes -0.95.
        drawTexture(texture, drawX - shiftX, drawY - shiftY, origin, origin, width, height, scaleX,
                (nudge ? 0.05f : 0.0f) + scaleY, rotation, srcX, srcY, width, height, flipX, flipY);

        // Restore clipping if applied
        if (clipSet && clip) {
            restoreClip();
        }
    }
    /**
     * Draws the whole image with transform 0, with clipping following clipEnabled.
     */
    public void drawImage(Image img,int x,int y, int anchor){
    	if (img==null)return;
    	drawRegion(
    			img.texture, 
    			0, 
    			0, 
    			img.getWidth(), 
    			img.getHeight(), 
    			0, 
    			x, 
    			y, 
    			anchor, 
    			clipEnabled, 
    			false);
    	
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (hasTranslation) {
            x1 += translateX;
            y1 += translateY;
            x2 += translateX;
            y2 += translateY;
        }
        if (clipSet && clipEnabled)applyClip();
        // Auto shape type lets begin() be called without a type, which gives line mode.
        shapeRenderer.setAutoShapeType(true);
        // The batch is paused before the shape renderer begins; every shape method keeps this
        // order.
        GdxBatch.pause();
        shapeRenderer.begin();
        shapeRenderer.setColor(red, green, blue, alpha);
        shapeRenderer.line(x1, y1, x2, y2);
        shapeRenderer.end();
        if (clipSet && clipEnabled)restoreClip();

    }

    /**
     * Four one-pixel fills, each applying translation and clip itself. The right and bottom edges
     * sit at x+width and y+height, so drawRect(0, 0, 10, 5) covers columns 0 to 10 and rows 0 to
     * 5.
     */
    public void drawRectFrame(int x, int y, int width, int height) {
        fillRect(x, y, width, 1);              // Top edge
        fillRect(x, y, 1, height);             // Left edge
        fillRect(x + width, y, 1, height + 1); // Right edge
        fillRect(x, y + height, width + 1, 1); // Bottom edge
    }

    /**
     * The source size is also the drawn size, so no scaling occurs.
     */
    public void drawImageRegion(Image image,  int sX, int sY,int sW,
      		int sH, int transform, int x, int y,
			int anchor){
    	if (image==null)return;
    	drawRegion(
    			image.texture, 
    			sX, 
    			sY, 
    			sW,
    			sH,
    			transform,
    			x, 
    			y,
    			anchor, 
    			clipEnabled, 
    			false);
		
	}

	public void drawRoundRectFrame(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (hasTranslation) {
            x += translateX;
            y += translateY;
        }
        if (clipSet && clipEnabled)applyClip();
        GdxBatch.pause();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(red, green, blue, alpha);
        int segments = 10;
        // Eleven cos/sin pairs across a quarter turn are computed once and reused for all four
        // corners, giving ten segments per corner.
        float[] dx = new float[segments + 1];
        float[] dy = new float[segments + 1];
        for (int step = 0; step <= segments; step++) {
            double angle = (float) (1.5707963267948966d / segments * step);
            dx[step] = (float) Math.cos(angle);
            dy[step] = (float) Math.sin(angle);
        }
        for (int step = 0; step < segments; step++) {
            // arcWidth and arcHeight act as corner radii. For the top-left corner, step 0 gives
            // (x, y+arcHeight) and step 10 gives (x+arcWidth, y). The other three lines mirror
            // this point by subtracting from x+width and y+height.
            shapeRenderer.line(x + (arcWidth * (1.0f - dx[step]   )),    y + (arcHeight * (1.0f - dy[step]   )), x + (arcWidth * (1.0f - dx[step + 1])), y + (arcHeight * (1.0f - dy[step + 1])));
            shapeRenderer.line(x + width - (arcWidth * (1.0f - dx[step])), y + (arcHeight * (1.0f - dy[step]   )), x + width - (arcWidth * (1.0f - dx[step   + 1])), y  + (arcHeight * (1.0f - dy[step   + 1])));
            shapeRenderer.line(x + (arcWidth * (1.0f - dx[step    ])),   y + height - (arcHeight * (1.0f - dy[step ])), x + (arcWidth * (1.0f - dx[step + 1])), y + height - (arcHeight * (1.0f - dy[step + 1])));
            shapeRenderer.line(x + width - (arcWidth * (1.0f - dx[step])), y + height - (arcHeight * (1.0f - dy[step])), x + width - (arcWidth * (1.0f - dx[step + 1])), y + height - (arcHeight * (1.0f - dy[step + 1])));
        }
        // The straight edges run between the ends of the corner arcs.
        shapeRenderer.line(x + arcWidth, y, (x + width) - arcWidth, y);

        shapeRenderer.line(x + arcWidth, y + height, (x + width) - arcWidth, y + height);
        shapeRenderer.line(x, y + arcHeight, x, (y + height) - arcHeight);
        shapeRenderer.line(x + width, y + arcHeight, x + width, (y + height) - arcHeight);
        shapeRenderer.end();
        if (clipSet && clipEnabled)restoreClip();
    }

    /**
     * HCENTER wins over RIGHT and VCENTER wins over BOTTOM and BASELINE. BASELINE places the text
     * like BOTTOM, as the glyph height ignores descenders. With none of these bits set (or TOP),
     * x and y are the left and top edges.
     */
    public void drawString(String string, int x, int y, int anchor) {
        if (hasTranslation) {
            x += translateX;
            y += translateY;
        }
        if (clipSet && clipEnabled)applyClip();
        
        // The default font is made once at 0.9 scale and kept for later calls.
        if (font == null) {
            font = new BitmapFont();
            font.getData().setScale(0.9f);
        }
        font.setColor(red, green, blue, alpha);

        // The measured width and height drive the anchor shifts below. For example, a 40 wide
        // string with HCENTER at x=100 starts at x=80.
        GlyphLayout glyphLayout = new GlyphLayout(font, string);
        float width = glyphLayout.width;
        float height = glyphLayout.height;

        if ((anchor & HCENTER) == HCENTER) {
            x = (int) (x - (width / 2));
        } else if ((anchor & RIGHT) == RIGHT) {
            x = (int) (x - width);
        }

        if ((anchor & VCENTER) == VCENTER) {
            y = (int) (y - (height / 2));
        } else if ((anchor & (BOTTOM | BASELINE)) != 0) {
            y = (int) (y - height);
        }

        GdxBatch.begin(batch);
        // Flip the text vertically around its own centre line
        Matrix4 matrix = batch.getTransformMatrix().idt();
        batch.setTransformMatrix(matrix.translate(x, y + height / 2, 0).scale(1, -1, 1).translate(-x, -(y + height / 2), 0));
        // BitmapFont draws downward from the given top in y-up space, so starting at y+height puts
        // the text between y and y+height. The flip about the middle line keeps it in that band.
        font.draw(batch, string, x, y+height);
        // Left as identity afterwards, not restored to the earlier matrix.
        batch.setTransformMatrix(batch.getTransformMatrix().idt());
        GdxBatch.endLazy(batch);
        if (clipSet && clipEnabled)restoreClip();
    }

    /**
     * The arc fills the ellipse inscribed in the width by height box and is built as a fan of 20
     * triangles from the centre. For example, startAngle 0 and arcAngle 90 gives triangles of 4.5
     * degrees each; a negative arcAngle sweeps the other way.
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (hasTranslation) {
            x += translateX;
            y += translateY;
        }
        if (clipSet && clipEnabled)applyClip();
        GdxBatch.pause();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(red, green, blue, alpha);
        float radiusX = width / 2.0f;
        float radiusY = height / 2.0f;
        float centreX = x + radiusX;
        float centreY = y + radiusY;
        float startRadians = (float) Math.toRadians(startAngle);
        float arcRadians = (float) Math.toRadians(arcAngle);
        int segments = 20;
        for (int step = 0; step < segments; step++) {
            float angle = startRadians + (((step) * arcRadians) / segments);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // The second vertex recomputes the next step's angle rather than reusing this step's
            // cos and sin.
            shapeRenderer.triangle(centreX, centreY, (float) ((cos * radiusX) + centreX), (float) ((sin * radiusY) + centreY), (float) ((Math.cos(startRadians + (((step + 1) * arcRadians) / segments)) * radiusX) + centreX), (float) ((Math.sin(startRadians + (((step + 1) * arcRadians) / segments)) * radiusY) + centreY));
        }
        shapeRenderer.end();
        if (clipSet && clipEnabled)restoreClip();
    }

    public void fillRect(int x, int y, int width, int height) {
        if (hasTranslation) {
            x += translateX;
            y += translateY;
        }
        if (clipSet && clipEnabled)applyClip();
        GdxBatch.pause();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(red, green, blue, alpha);
        shapeRenderer.rect(x, y, width, height);
        shapeRenderer.end();
        if (clipSet && clipEnabled)restoreClip();
    }

    /**
     * Two overlapping rectangles form a cross, and four 90 degree filled arcs fill the corners.
     * The arc radius is arcWidth alone; arcHeight only moves the vertical rectangle and the arc
     * centres.
     */
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (hasTranslation) {
            x += translateX;
            y += translateY;
        }
        if (clipSet && clipEnabled)applyClip();
        GdxBatch.pause();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(red, green, blue, alpha);        
        shapeRenderer.rect(x + arcWidth, y, width -arcWidth * 2, height);
        shapeRenderer.rect(x, y + arcHeight, width, height - arcHeight * 2);
        shapeRenderer.arc(x + arcWidth, y + arcHeight, arcWidth, 180.0f, 90.0f);
        shapeRenderer.arc((x + width) - arcWidth, y + arcHeight, arcWidth, 270.0f, 90.0f);
        shapeRenderer.arc(x + arcWidth, (y + height) - arcHeight, arcWidth, 90.0f, 90.0f);
        shapeRenderer.arc((x + width) - arcWidth, (y + height) - arcHeight, arcWidth, 0.0f, 90.0f);
        shapeRenderer.end();
        if (clipSet && clipEnabled)restoreClip();
    }

    /**
     * Clip getters return the stored values, which include the translation that was current when
     * setClip ran.
     */
    public int getClipHeight() {
        return this.clipHeight;
    }

    public int getClipWidth() {
        return this.clipWidth;
    }

    public int getClipX() {
        return this.clipX;
    }

    public int getClipY() {
        return this.clipY;
    }

    public int getTranslateX() {
        return this.translateX;
    }

    public int getTranslateY() {
        return this.translateY;
    }

    /**
     * A width or height of zero or less becomes 1, so the clip is never empty; setClip(5, 5, 0, 8)
     * gives a 1 by 8 clip. The current translation is baked in, so a later translate does not
     * move the clip. Only reset clears clipSet.
     */
    public void setClip(int x, int y, int width, int height) {
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        if (hasTranslation) {
            x += translateX;
            y += translateY;
        }
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
        this.clipSet = true;

    }

    /**
     * The top byte is ignored and alpha is forced to 1. For example, 0xFF8000 gives red 1.0, green
     * 128/255 and blue 0.
     */
    public void setColor(int rgb) {
        this.red = ((rgb >> 16) & 0xff) / 255.0f;
        this.green = ((rgb >> 8) & 0xff) / 255.0f;
        this.blue = (rgb & 0xff) / 255.0f;
        this.alpha = 1.0f;
    }

    /**
     * Values are divided by 255 without clamping.
     */
    public void setColorRgb(int r, int g, int b) {
        this.red = r / 255.0f;
        this.green = g / 255.0f;
        this.blue = b / 255.0f;
        this.alpha = 1.0f;
    }

    /**
     * Translations accumulate. hasTranslation is recomputed from the totals, so translating back
     * to 0,0 lets the drawing methods skip the additions.
     */
    public void translate(int dx, int dy) {
        this.translateX += dx;
        this.translateY += dy;
        this.hasTranslation = (this.translateX == 0 && this.translateY == 0) ? false : true;
    }

    /**
     * Starts a frame as MIDP hands paint a fresh Graphics: no translation, the clip covering the
     * whole width by height surface, and black.
     */
    public void reset(int width, int height) {
        // The translation must be cleared before setClip, or the old offset would be added into
        // the new clip.
        translate(-translateX, -translateY);
        setClip(0, 0, width, height);
        // The full-surface clip is stored, but drawing stays unclipped until the next setClip.
        clipSet = false;
        setColor(0);
    }

    // MIDP names

    public void drawRegion(Image image, int sX, int sY, int sW, int sH, int transform, int x, int y, int anchor) {
        // Forwards to the Image-based path, so clipping follows clipEnabled; the Texture overload
        // instead takes clip explicitly.
        drawImageRegion(image, sX, sY, sW, sH, transform, x, y, anchor);
    }

    public void drawRect(int x, int y, int width, int height) {
        drawRectFrame(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        drawRoundRectFrame(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * The current colour as 0xRRGGBB.
     */
    public int getColor() {
        // Rounding recovers the original bytes; 128/255 times 255 rounds back to 128. Alpha is not
        // included.
        return (Math.round(red * 255) << 16) | (Math.round(green * 255) << 8) | Math.round(blue * 255);
    }

    /**
     * The font drawString uses; null until set or until drawString makes its default.
     */
    public BitmapFont getFont() {
        return font;
    }

    /**
     * Null brings back drawString's default font.
     */
    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void setColor(int r, int g, int b) {
        setColorRgb(r, g, b);
    }

}
