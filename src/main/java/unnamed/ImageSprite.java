/*
 * Draws a jar image at its top-left corner. A missing image fails construction with a
 * RuntimeException naming the path. scale resamples the pixels by nearest neighbour along with the
 * position.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image from the jar. Scaling resizes the image along with its position.
 */
public class ImageSprite extends Widget {

	public Image image;
	public int width, height;

	public ImageSprite(String path, int x, int y, boolean visible) {
		super(x, y, visible);
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e);
		}
		width = image.getWidth();
		height = image.getHeight();
	}

	protected void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void scale(double hScale, double wScale) {
		super.scale(hScale, wScale);
		int w = (int) (width / wScale), h = (int) (height / hScale);
		if (w > 0 && h > 0 && (w != width || h != height)) {
			// nearest neighbour
			int[] from = new int[width * height], to = new int[w * h];
			image.getRGB(from, 0, width, 0, 0, width, height);
			for (int i = 0; i < to.length; i++) {
				// Target pixel i sits at row i / w and column i % w, and copies source row
				// row*height/h, column column*width/w. For example, 100x50 scaled to 50x25 maps i
				// = 51 to from[2*100+2]. A size that rounds to 0 keeps the old image.
				to[i] = from[(i / w * height / h) * width + i % w * width / w];
			}
			image = Image.createRGBImage(to, w, h, false);
			width = w;
			height = h;
		}
	}
}
