package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatableSprite {

    private int sliceSet;
    private int width;
    private int height;
    private Image image;
    public int frameCount;
    private boolean rotated;
    private Image[] rotatedFrames;

    /**
     * Crea una sprite definita all'interno di un set di slice.
     * 
     * @param sliceId
     *           indice del set al quale si fa riferimento.
     * @param sliceCount
     *           larghezza del frame.
     * @param frames
     *           altezza del frame e numero di frame.
     */
    public RotatableSprite(int sliceId, int sliceCount, int frames) {
        this.sliceSet = sliceId;
        this.width = sliceCount;
        this.height = frames;

        this.image = null;
        this.frameCount = frames;
        this.rotated = false;
    }

    /**
     * Crea una rotated image dall' immagine specificata e con il numero di
     * rotazioni indicato.
     * 
     * @param image          riferimento all'immagine da trasformare.
     * @param frames         numero di rotazioni da effettuare.
     */
    public RotatableSprite(Image image, int frames) {
        this.sliceSet = -1;

        this.image = image;
        this.width = image.m();
        this.height = image.k();
        this.frameCount = frames;

        this.rotatedFrames = new Image[frames];

        this.rotated = true;

        int inc = 360 / frames;
        for (int i = 1; i < this.frameCount; i++) {
            int angle = i * inc;
            if (angle != 0 && angle != 90 && angle != 180 && angle != 270) {
                this.rotatedFrames[i] = GameCanvas.rotateImage(image, angle, null, -1, -1, false);
            }
        }
    }

    /**
     * Crea una sprite a partire da un'immagine con i frame disposti in verticale.
     * 
     * @param image          immagine contenente i frame.
     * @param width          larghezza di un frame.
     * @param height         altezza di un frame.
     */
    public RotatableSprite(Image image, int width, int height) {
        this.sliceSet = -1;
        this.image = image;
        this.width = width;
        this.height = height;
        this.frameCount = image.k() / height;
        this.rotated = false;
    }

    /**
     * Disegna il frame indicato nella posizione specificata.
     * 
     * @param frameIndex      indice del frame da disegnare.
     * @param x               coordinata orizzontale in cui disegnare l'immagine.
     * @param y               coordinata verticale in cui disegnare l'immagine.
     * @param anchor          traslazione dell'immagine sul canvas.
     * @param transform       rotazione dell'immagine sul canvas.
     * @param g               grafica in cui disegnare l'immagine.
     */
    public final void drawFrame(int frameIndex, int x, int y, int anchor, int transform, Graphics g) {
        if (this.sliceSet != -1) {
            Image image = GameCanvas.cutImageFromSlices(this.sliceSet, frameIndex);
            if (image != null) {
                g.drawImage(image, x, y, anchor);
                return;
            }
        }

        if (!this.rotated) {
            if (frameIndex >= 0 && frameIndex < this.frameCount) {
                g.drawRegion(this.image, 0, frameIndex * this.height, this.width,
                        this.height, anchor, x, y, transform);
            }
        } else {
            if (frameIndex >= 0 && frameIndex < this.frameCount) {
                int angle = (360 / this.frameCount) * frameIndex;
                if (angle == 0) {
                    g.drawImage(this.image, x, y, 3);
                } else if (angle == 90) {
                    g.drawRegion(this.image, 0, 0, this.width, this.height, 5, x, y,
                            transform);
                } else if (angle == 270) {
                    g.drawRegion(this.image, 0, 0, this.width, this.height, 6, x, y,
                            transform);
                } else if (angle == 180) {
                    g.drawRegion(this.image, 0, 0, this.width, this.height, 3, x, y,
                            transform);
                } else {
                    g.drawRegion(this.rotatedFrames[frameIndex], 0, 0, this.width,
                            this.height, anchor, x, y, transform);
                }
            }
        }
    }

    /**
     * Disegna il frame della cella indicata.
     * 
     * @param g         grafica su cui viene effettuato il disegno.
     * @param filter    indice aggiunto a quello della cella.
     * @param x         coordinata <i>x</i> dell'immagine.
     * @param y         coordinata <i>y</i> dell'immagine.
     * @param col       numero della colonna.
     * @param row       numero della riga.
     */
    public final void drawCell(Graphics g, int filter, int x, int y, int col,
            int row) {
        if (this.sliceSet != -1) {
            Image image = GameCanvas.cutImageFromSlices(this.sliceSet,
                    (col * row) + filter);
            if (image != null) {
                g.drawImage(image, x, y, 3);
                return;
            }
        }
        if (this.image != null) {
            g.drawRegion(this.image, 0, (row * col
                    + filter)
                    * this.image.m(), this.image.m(),
                    this.image.m(), 0, x, y, 3);
        }
    }
}
