/*
 * Builds Images backed by libGDX textures from a named resource, encoded bytes or an int pixel
 * array, and can cut encoded images into strips stored in static maps. Every factory except load
 * posts its texture work to the main thread, through GameScreen.runOnMainThread or
 * Gdx.app.postRunnable. It then spins in awaitDone until the task sets a shared one-element
 * boolean array. Gdx.app.postRunnable tasks run on the rendering thread, so decodeRows or
 * decodeSliceSet called from that thread would never return. readPixels reads pixels back from the
 * texture or from the copy kept by fromPixels.
 */
package javax.microedition.lcdui;

import app.render.Resources;

import app.main.GameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.util.HashMap;
import java.util.Map;

public class Image{
	public int width, height;
	/**
	 * slices stays null until the first decodeRows. Both maps are keyed by boxed Short indexes
	 * from the slicing loops, so lookups need Short keys.
	 */
	public static Map slices,sliceSets=new HashMap();
    public Texture texture;
    public int[] pixels;
    
    public static Image load(String name){
		// Drops the first three characters, so "res/a.png" is looked up as "/a.png".
		if (name.startsWith("res"))name=name.substring(3);

		Texture texture = Resources.getInstance().getTexture(name);
		if (texture != null) {
			Image image = new Image();
			image.texture = texture;
			image.width = texture.getWidth();
			image.height = image.texture.getHeight();
			return image;
		}else {
			System.err.println(name);
		}
		return null;
    }
    /**
     * If decoding throws, the finally block still sets done, so the caller gets an Image whose
     * texture is null and whose size is 0.
     */
    public static Image decodeBytes(final byte[] data, final int off,
			final int len) {
		Image image = new Image();
		final boolean[] done = { false };
		GameScreen.runOnMainThread(1, () -> {decodeTexture(data, off, len, image, done);});
		awaitDone(done);
		return image;
	}
	/**
	 * Blocks until createFromPixels finishes on the main thread.
	 */
	public static Image fromPixels(int[] pixels, int width, int height) {
		Image image = new Image();
		final boolean[] done = { false };
		GameScreen.runOnMainThread(1, () -> {createFromPixels(width, height, image, pixels, done);});
		awaitDone(done);
		
		return image;
	}	
	/**
	 * Each call replaces the slices map, so strips from an earlier image are dropped. The returned
	 * Image gets only a width and height, never a texture.
	 */
	public static Image decodeRows(final byte[] encodedData, final int offset,final int length) {
	        Image image = new Image();	        
	        slices = new HashMap();
	        final boolean[] done = {false};	   
	        Gdx.app.postRunnable((() -> {sliceRows(encodedData, offset, length, image, done);}));
	        awaitDone(done);
	        
	        return image;
	    }

	public static Image decodeSliceSet(final byte[] encodedData,
			final int offset, final int length, final int id) {

		// Null or empty input returns null without posting any work.
		if (encodedData == null || encodedData.length == 0) {
			Gdx.app.error("Image",
					"PlayerEquip Error: encodedData is null or empty");
			return null;
		}
		Image image = new Image();		
		if (sliceSets == null) {
			sliceSets = new HashMap();
		}

		final boolean[] done = { false };
		Gdx.app.postRunnable(() -> {
			sliceColumns(encodedData, offset, length, done, image, id);
		});
		awaitDone(done);

		return image;
	}
    /**
     * The flag is not used; the result is the same as fromPixels.
     */
    public static Image fromPixelsFlagged(int[] pixels, int width, int height, boolean flagIsTransparent) {
    	return fromPixels(pixels, width, height);
    }
    private static void decodeTexture(byte[] encodedData,
			int offset, int length, Image image, boolean[] done) {
		try {
			Pixmap pixmap = new Pixmap(encodedData, offset, length);
			image.texture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
			image.width = image.texture.getWidth();
			image.height = image.texture.getHeight();
		} finally {
			done[0] = true;
		}
	}
    /**
     * pixels must hold at least width*height values in row order.
     */
    private static void createFromPixels(int width, int height,
			Image image, int[] pixels, boolean[] done) {
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		image.pixels = new int[width * height];
		int index = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int color = pixels[index];
				// The pixmap gets the value as given, while the kept copy has -256 replaced by 0,
				// so readPixels can differ from the texture.
				pixmap.drawPixel(x, y, color);
				image.pixels[index] = color;
				if (image.pixels[index]==-256){
					image.pixels[index]=0;
				}
				index++;
			}
		}
		image.texture = new Texture(new PixmapTextureData(pixmap, null, false, false, true));
		image.width = image.texture.getWidth();
		image.height = image.texture.getHeight();
		image.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		
		done[0] = true;
	}
    private static void sliceRows( byte[] fullImageBytes,
    		int offset, int length, Image image, boolean[] done) {
    	try {
            Pixmap fullPixmap = new Pixmap(fullImageBytes, offset, length);
            int originalWidth = fullPixmap.getWidth();
            int originalHeight = fullPixmap.getHeight();
                        
            Gdx.app.log("Image", "Original Size: " + originalWidth + "x" + originalHeight);
            image.width = originalWidth;
            image.height = originalHeight;

            // Number of slices, each 16 pixels high
            int numberSlices = (int) Math.ceil((float) originalHeight / 16);
            
            for (short i = 0; i < numberSlices; i++) {
                int sliceY = i * 16;
                int currentSliceHeight = Math.min(16, originalHeight - sliceY);

                Pixmap slicePixmap = new Pixmap(originalWidth, currentSliceHeight,
                        fullPixmap.getFormat());
                
                slicePixmap.drawPixmap(fullPixmap, 
                        0, 0,              // Posisi gambar mulai di pojok kiri atas
                        0, sliceY,         // Ambil dari koordinat X=0, Y=sliceY di sumber
                        originalWidth, currentSliceHeight);

                // Buat Texture internal dari Pixmap slice
                Texture sliceTexture = new Texture(new PixmapTextureData(slicePixmap, null, false, false, true));
                sliceTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
 
                Image img=new Image();                
                img.texture=sliceTexture;
                img.width =img.texture.getWidth();
                img.height =img.texture.getHeight();
                
                slices.put(i, img);
            }

            fullPixmap.dispose(); 
            done[0] = true;
        } catch (Exception e) {
            Gdx.app.error("Image", "Error: " + e.getMessage());
            e.printStackTrace();
            // done is set on failure too; strips added before the error stay in slices.
            done[0] = true;
        }
	}
    private static void sliceColumns( final byte[] encodedData, final int offset, final int length,
    		boolean[] done, Image image, int id) {

		try {

			Pixmap pixmap = new Pixmap(encodedData, offset, length);

			int width = pixmap.getWidth();
			int height = pixmap.getHeight();

			if (width <= 0 || height <= 0) {
				Gdx.app.error("Image", "PlayerEquip Error: Invalid dimensions: "
						+ width + "x" + height);
				pixmap.dispose();
				done[0] = true;
				return;
			}

			image.width = width;
			image.height = height;

			// Jumlah potongan = tinggi / lebar (tiap potongan persegi)
			int numberSlices = height/width;

			if (numberSlices <= 0) {
				Gdx.app.error("Image",
						"PlayerEquip Error: Invalid number of slices: "
								+ numberSlices);
				pixmap.dispose();
				done[0] = true;
				return;
			}

			Map resultSlice = new HashMap();

			for (short i = 0; i < numberSlices; i++) {
				int sliceY = i * width;
				int currentSliceHeight = Math.min(width, height - sliceY);

				Pixmap slicePixmap = new Pixmap(width, currentSliceHeight,
						pixmap.getFormat());

				slicePixmap.drawPixmap(pixmap, 0, 0, // Dest X, Y
						0, sliceY, // Source X, Y - X tetap, Y berjalan
						width, currentSliceHeight); // Lebar & Tinggi

                Texture sliceTexture = new Texture(new PixmapTextureData(slicePixmap, null, false, false, true));
                sliceTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
 
				// Tempatkan ke dalam map
                Image img=new Image();
                img.texture=sliceTexture;
                img.width=img.texture.getWidth();
                img.height=img.texture.getHeight();
                
				resultSlice.put(i, img);
			}

			// The map is stored only after every slice is built, replacing any earlier set with
			// the same id; a failure stores nothing for that id.
			sliceSets.put(id, resultSlice);
			pixmap.dispose();
			done[0] = true;
		} catch (Exception e) {
			Gdx.app.error("Image", "PlayerEquip Error: " + e.getMessage());
			e.printStackTrace();
			done[0] = true;
		}
	}
    /**
     * Polls every 10 ms. An interruption is printed and the wait goes on.
     */
    private static void awaitDone(final boolean[] done) {
		while (!done[0]) {
			try {
				Thread.sleep(10);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
    public int getHeight() {
        return height;
    }
	/**
	 * Reads the texture when pixels is null, and the kept copy of an image made by fromPixels
	 * otherwise. Rows are scanlength apart in rgbData, and copying stops once offset reaches its
	 * length. A pixel of -256 read from the texture becomes 0.
	 */
	public void readPixels(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {      
		
		if (pixels == null) {
			if (this.texture == null) {
				throw new IllegalArgumentException("texture Image getRGB is NULL-----------.");
			}
			TextureData data = this.texture.getTextureData();
			if (!data.isPrepared()) {
				data.prepare();
			}
			// Reads each pixel from the texture's pixmap, preparing the texture data first if
			// needed.
			Pixmap pixmap = data.consumePixmap();

			for (int py = y; py < y + height; py++) {
				for (int px = x; px < x + width; px++) {
					if (offset >= rgbData.length)return;
					
					rgbData[offset] = pixmap.getPixel(px, py);
					if (rgbData[offset]==-256){
						rgbData[offset]=0;						
					}
					
					offset++;
				}
				// Moves to the next row start. For example, with offset 0, scanlength 10 and width
				// 4, rows begin at 0, 10 and 20.
				offset+=(scanlength-width);
			}
		} else {
			for (int py = y; py < y + height; py++) {
				for (int px = x; px < x + width; px++) {
					if (offset >= rgbData.length)return;
					// this.width is the image width, not the width parameter, so the kept copy is
					// indexed by full image rows.
					rgbData[offset++] = pixels[py * this.width + px];
				}
				offset+=(scanlength-width);
			}
		}
    }


	// MIDP names

	public static Image createImage(String name) {
		return load(name);
	}

	public static Image createImage(byte[] data, int off, int len) {
		return decodeBytes(data, off, len);
	}

	/**
	 * processAlpha reaches fromPixelsFlagged, which does not use it.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return fromPixelsFlagged(rgb, width, height, processAlpha);
	}

	public int getWidth() {
		return width;
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		readPixels(rgbData, offset, scanlength, x, y, width, height);
	}

}
