/**
 * Screen height taken once from GameScreen when the interface loads.
 */
public interface CanvasSize
{
	public static final int screenHeight = GameScreen.getInstance().getHeight();
}
