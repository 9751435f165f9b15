/*
 * A sprite is a region (bounds) of a larger image, which may be split vertically into equal rows.
 * draw places it by an anchor code, clips it to the caller's rectangle and draws the whole image
 * shifted so only that region shows through the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite implements CanvasSize
{
	public final Image image;
	private final Rect clipRect;

	public final Rect bounds;

	/**
	 * Number of equal-height bands the image is split into vertically; draw's n selects the band.
	 */
	private final int rows;

	public ImageSprite(Image image, int x, int y, int width, int height)
	{
		this(image, x, y, width, height, 1);
	}

	public ImageSprite(Image image, int x, int y, int width, int height, int rows)
	{
		this.clipRect = new Rect();
		this.bounds = new Rect();
		this.image = image;

		bounds.setLeftTopWidthHeight(x,y,width,height);


		this.rows = rows;
	}

	public final int getWidth()
	{
		return bounds.getWidth();
	}

	public final int getHeight()
	{
		return bounds.getHeight();
	}

	/**
	 * Target rectangle for the sprite: the anchor code gives the horizontal offset and the code
	 * shifted right by 2 the vertical one, both from Util.getAnchorOffset.
	 */
	public final void layoutInto(int imgX, int imgY, int n, int n2, Rect rect)
	{
		int n3 = Util.getAnchorOffset(n, this.bounds.getWidth());
		int n4 = Util.getAnchorOffset(n >> 2, this.bounds.getHeight());
		rect.setLeftTopWidthHeight(imgX + n3, imgY + n4, this.bounds.getWidth(),this.bounds.getHeight());
	}

	public synchronized void draw(Graphics graphics, int anchorX, int anchorY, int position, int n, Rect clip)
	{
		int anchorOffsetWidth = Util.getAnchorOffset(position, this.bounds.getWidth());
		int anchorOffsetHeight = Util.getAnchorOffset(position >> 2, this.bounds.getHeight());
		anchorOffsetWidth += anchorX;
		anchorOffsetHeight += anchorY;
		layoutInto(anchorX, anchorY, position, n, this.clipRect);
		// Nothing is drawn when sprite and clip don't overlap; clipRect is shared scratch space,
		// and draw is synchronized so two callers don't use it at once.
		if (Rect.intersect(this.clipRect, clip, this.clipRect))
		{
			graphics.setClip(this.clipRect.left, this.clipRect.top, this.clipRect.getWidth(), this.clipRect.getHeight());
			int imageWidth = this.image.getWidth();
			int imageHeight = this.image.getHeight();
			int offsetX   = -this.bounds.left;
			int offsetY = -this.bounds.top;
			// Shifting by -bounds.left and -bounds.top brings the region to the target point; with
			// 4 rows, a 64-high image and n = 2, the image moves up another 32.
			graphics.drawImage(this.image, anchorOffsetWidth + offsetX  ,
					anchorOffsetHeight + offsetY - (imageHeight / this.rows) * n, Graphics.TOP | Graphics.LEFT);
		}
	}
	
}
