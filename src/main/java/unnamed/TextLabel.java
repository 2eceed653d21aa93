package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text. One that does not fit between its x and the screen's right edge scrolls left a
 * step on each update, and starts again once it has gone by.
 */
public class TextLabel extends Widget {

	public static final int STEP = 4;

	public String text;
	public int color;
	public int offset;
	// the screen's right edge, known from the last paint
	private int right = Integer.MAX_VALUE;

	public TextLabel(String text, int x, int y, boolean visible, int color) {
		super(x, y, visible);
		this.text = text;
		this.color = color;
	}

	protected void draw(Graphics g) {
		right = g.getClipX() + g.getClipWidth();
		g.setColor(color);
		g.drawString(text, x - offset, y, Graphics.TOP | Graphics.LEFT);
	}

	public void update() {
		int textWidth = Font.getDefaultFont().stringWidth(text);
		offset = x + textWidth <= right || offset + STEP > textWidth ? 0 : offset + STEP;
	}

	public void setText(String text) {
		this.text = text;
		offset = 0;
	}
}
