package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something the player canvas draws. Positions are laid out for the background image's size, and
 * scale fits them to the screen once.
 */
public abstract class Widget {

	protected int x, y;
	protected boolean visible;

	protected Widget(int x, int y, boolean visible) {
		this.x = x;
		this.y = y;
		this.visible = visible;
	}

	public final void paint(Graphics g) {
		if (visible) {
			draw(g);
		}
	}

	protected abstract void draw(Graphics g);

	/**
	 * hScale is the background's height over the screen's, wScale its width over the screen's, as
	 * the canvas names them.
	 */
	public void scale(double hScale, double wScale) {
		x = (int) (x / wScale);
		y = (int) (y / hScale);
	}

	// called on every tick of the canvas loop
	public void update() {
	}

	public void setText(String text) {
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
