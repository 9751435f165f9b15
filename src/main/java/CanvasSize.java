import javax.microedition.lcdui.Canvas;

public interface CanvasSize
{
	/**
	 * Read once when the interface is initialised, so GameScreen must already exist then. Later
	 * size changes are not seen.
	 */
	public static final int screenHeight = (((Canvas) GameScreen.getInstance()).getHeight());
}
