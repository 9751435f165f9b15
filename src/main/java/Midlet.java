/*
 * MIDlet entry point that keeps itself and its Display in statics. startApp shows the GameScreen2
 * singleton, and destroyApp sets the destroyed flag that ends GameScreen's render loop before
 * telling the platform it is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet implements CanvasSize {

	public static int iStateChanges = 0;
	/**
	 * GameScreen.run loops until this becomes true.
	 */
	public static boolean destroyed = false;
	private static Midlet _midlet = null;
	private static Display _display = null;    

	public Midlet(){
		Util.log("akim.Midlet()");
		_midlet = this;
		// Display.getDisplay needs this MIDlet, so it is fetched once here for the static
		// getDisplay.
		Midlet._display = Display.getDisplay(this);
	}
	
	public static Midlet getInstance(){
		return _midlet;
	}
	public static Display getDisplay(){
		return Midlet._display;
	}
	
	protected void startApp() throws MIDletStateChangeException {
		Util.log("startApp()");
		try {
			Util.log("_display="+_display);
			_display.setCurrent(GameScreen2.getInstance());
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}

	}
	protected void pauseApp() { 
		Util.log("pauseApp()");
		notifyPaused();
	}
	protected void destroyApp(boolean b) throws MIDletStateChangeException {
		Util.log("destroyApp(" + b + ")");
		destroyed = true;
		notifyDestroyed();
	}
}
