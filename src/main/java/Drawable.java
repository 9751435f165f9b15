/*
 * Contract for sized items placed within an outer rect and drawn anchored.
 */
import javax.microedition.lcdui.Graphics;

public interface Drawable {
	int getWidth();
	int getHeight();
	void setBounds(int left, int top, int right, int bottom, Rect outer);
	void draw(Graphics g, int x, int y, int anchor, int offset, Rect outer);
}
