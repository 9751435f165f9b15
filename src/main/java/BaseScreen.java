/*
 * Base for screens: every lifecycle and key hook, and paint, is an empty method, so a subclass
 * overrides only the events it handles. The three final queries keep no state of their own and
 * answer by asking the GameScreen singleton.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;
	public static final int STATE_FAILED = 3;

	
	public void onEnter() throws Exception
	{
	}
	
	public void onReset() throws Exception
	{
	}
	
	public void onShow() throws Exception
	{
	}
	
	public void onPainted() throws Exception
	{
	}
	
	public void onPrevious() throws Exception
	{
	}
	
	public void onNext() throws Exception
	{
	}
	public void onUp() throws Exception
	{
	}
	public void onDown() throws Exception 
	{
	}
	public void onActivate() throws Exception 
	{
	}
	
	public void onPreviousAlt() throws Exception  
	{
	}
	public void onNextAlt() throws Exception
	{
	}
	public void onAnyKey() throws Exception
	{
	}
	/**
	 * Takes a raw key code with an action value, for screens that need more than the named hooks;
	 * empty here.
	 */
	public void onKeyEvent(int key, int action) throws Exception
	{
	}
	public void onKeyReleaseEvent(int key, int action) throws Exception
	{
	}
	public void onKeyRepeatEvent(int key, int action) throws Exception
	{
	}
	
	public void onReleasePrevious() throws Exception
	{
	}
	
	public void onReleaseNext() throws Exception
	{
	}
	
	public void onReleaseUp() throws Exception
	{
	}
	
	public void onReleaseDown() throws Exception
	{
	}
	public void onReleaseActivate() throws Exception
	{
	}
	public void onReleasePreviousAlt()throws Exception
	{
	}
	public void onReleaseNextAlt() throws Exception
	{
	}
	
	public void paint(Graphics g, Rect clip) throws Exception
	{
	}
	
	/**
	 * True only while GameScreen reports a scene shown and that scene is this exact object,
	 * compared by identity.
	 */
	public final boolean isCurrent()
	{
		return GameScreen.getInstance().isSceneShown() && GameScreen.getInstance().getScene() == this;
	}
	/**
	 * Ignores this screen entirely and returns the singleton's repaint flag, so every screen gets
	 * the same answer.
	 */
	public final boolean isVisible()
	{
		return GameScreen.getInstance().wantsRepaint();
	}
	/**
	 * Likewise delegates wholly to GameScreen's painted flag.
	 */
	public final boolean isFocused()
	{
		return GameScreen.getInstance().isScenePainted() ;
	}

}
