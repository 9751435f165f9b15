/*
 * Mutable integer rectangle stored as edges, with right and bottom exclusive: width is right -
 * left and a rectangle with no area counts as empty. intersect writes the overlap into a result
 * rectangle, and readFrom and writeTo store the four edges as ints in left, top, right, bottom
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Rect 
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect()
	{
		this.left=0;
		this.top=0;
		this.right=0;
		this.bottom=0;
	}
	
	public Rect(int left,int top,int right,int bottom)
	{
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
	}

	public final void clear()
	{
		this.left=0;
		this.top=0;
		this.right=0;
		this.bottom=0;
	}

	public final void copyFrom(Rect rect2)
	{
		this.left=rect2.left;
		this.top=rect2.top;
		this.right=rect2.right;
		this.bottom=rect2.bottom;
	}

	public final void setLeftTopRightBottom(int left, int top, int right, int bottom)
	{
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
	}

	/**
	 * For example (30, 93, 20, 16) gives right 50 and bottom 109.
	 */
	public final void setLeftTopWidthHeight(int left, int top, int width, int height)
	{
		this.left=left;
		this.top=top;
		right=left+width;
		bottom=top+height;
	}

	public final void offset(int x, int y)
	{
		this.left += x;
		this.right += x;
		this.top += y;
		this.bottom += y;
	}

	/**
	 * Grows by x on each side, so the width rises by 2x.
	 */
	public final void inflate(int x, int y)
	{
		this.left -= x;
		this.right += x;
		this.top -= y;
		this.bottom += y;
	}

	public final int getWidth()
	{
		return this.right - this.left;
	}

	public final int getHeight()
	{
		return this.bottom - this.top;
	}

	public final boolean isEmpty()
	{
		return this.left >= this.right || this.top >= this.bottom;
	}

	/**
	 * Edges that only touch don't count, since right and bottom are exclusive.
	 */
	public final boolean intersects(Rect rect)
	{
		if (this.top >= rect.bottom)
		{
			return false;
		}
		if (this.left >= rect.right)
		{
			return false;
		}
		if (this.right <= rect.left)
		{
			return false;
		}
		if (this.bottom <= rect.top)
		{
			return false;
		}
		return true;
	}

	/**
	 * result may be one of the inputs, as ImageSprite passes its clip as r1 and result: all four
	 * values are computed before any is written.
	 */
	public static boolean intersect(Rect r1,Rect r2,Rect result)
	{
		result.setLeftTopRightBottom(Math.max(r1.left, r2.left), Math.max(r1.top, r2.top), Math.min(r1.right, r2.right),Math.min(r1.bottom, r2.bottom));
		return !result.isEmpty();
	}

	/**
	 * IOExceptions are logged and swallowed, so the caller is not told; edges read before the
	 * failure keep their new values.
	 */
	public void readFrom(DataInputStream dataInput)
	{
		try
		{	
			this.left=dataInput.readInt();
			this.top=dataInput.readInt();
			this.right=dataInput.readInt();
			this.bottom=dataInput.readInt();
		}
		catch(IOException ex)
		{
			Util.log(ex.toString());
			ex.printStackTrace();
		}
	}

	/**
	 * Errors are logged and swallowed, so the caller's stream goes on with this rectangle partly
	 * written.
	 */
	public void writeTo(DataOutputStream dataOutput)
	{ 
		try
		{
			dataOutput.writeInt(this.left);
			dataOutput.writeInt(this.top);
			dataOutput.writeInt(this.right);
			dataOutput.writeInt(this.bottom);
		}
		catch(IOException ex)
		{
			Util.log(ex.toString());
			ex.printStackTrace();
		}
	}
}
