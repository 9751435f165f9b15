import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host (memory record
 * stores, the app descriptor), then presses keys and commands and reads what the game shows and
 * keeps. Surefire gives every test class a JVM of its own.
 */
public class Phone {

	private static boolean started = false;
	public static long startTime;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		startTime = System.currentTimeMillis();
		final String[] args = { "--rms", "memory", "--propertiesjad", System.getProperty("jad", "src/main/resources/Midlet.jad"),
				"--appclassloader", "system", "Midlet" };
		Thread host = new Thread() {
			public void run() {
				org.microemu.app.Headless.main(args);
			}
		};
		host.setDaemon(true);
		host.start();
		waitFor("the MIDlet shows GameScreen2", new Condition() {
			public boolean holds() {
				return Midlet.getDisplay() != null && Midlet.getDisplay().getCurrent() instanceof GameScreen2;
			}
		}, 10000);
	}

	/** Starts the game and waits for the main menu. */
	public static void startAtMenu() throws Exception {
		start();
		waitForScene(GameScreen2.SCENE_MAIN_MENU);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(String what, Condition c, long timeout) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.sleep(20);
		}
	}

	public static void waitForScene(final int scene) throws Exception {
		waitFor("GameScreen2 shows scene " + scene, new Condition() {
			public boolean holds() throws Exception {
				return menuScene() == scene && Midlet.getDisplay().getCurrent() == GameScreen2.getInstance();
			}
		}, 10000);
	}

	public static void waitForGameScreen() throws Exception {
		waitFor("GameScreen is shown", new Condition() {
			public boolean holds() {
				return Midlet.getDisplay().getCurrent() == GameScreen.getInstance() && GameScreen.getInstance().isSceneShown();
			}
		}, 5000);
	}

	/** Waits until the game shows stage and takes keys; setState sets the stage before the scene. */
	public static void waitForStage(final int stage) throws Exception {
		Condition inStage = new Condition() {
			public boolean holds() throws Exception {
				return state().stage == stage && GameScreen.getInstance().isSceneShown();
			}
		};
		waitFor("the game reaches stage " + stage, inStage, 10000);
		Thread.sleep(100);
		waitFor("the game takes keys in stage " + stage, inStage, 1000);
	}

	public static int menuScene() throws Exception {
		return ((Integer) get(GameScreen2.getInstance(), "currentScene")).intValue();
	}

	/** Presses and releases a key on the canvas that is shown. */
	public static void press(int keyCode) throws Exception {
		Displayable d = Midlet.getDisplay().getCurrent();
		if (d == GameScreen.getInstance()) {
			GameScreen.getInstance().keyPressed(keyCode);
			GameScreen.getInstance().keyReleased(keyCode);
		} else {
			GameScreen2.getInstance().keyPressed(keyCode);
			GameScreen2.getInstance().keyReleased(keyCode);
		}
		Thread.sleep(30);
	}

	/** Chooses a soft-key command of GameScreen2 by its field name, such as "cmdMenu". */
	public static void command(String name) throws Exception {
		GameScreen2.getInstance().commandAction((Command) get(GameScreen2.getInstance(), name), GameScreen2.getInstance());
		Thread.sleep(30);
	}

	public static int carouselIndex() throws Exception {
		return ((Integer) get(CarouselScreen.getInstance(), "currentIndex")).intValue();
	}

	/** Steps the main menu right until the item shown is index, then fires. */
	public static void openMenuItem(int index) throws Exception {
		waitForScene(GameScreen2.SCENE_MAIN_MENU);
		for (int i = 0; i < 8 && carouselIndex() != index; i++) {
			press(Canvas.KEY_NUM6);
		}
		press(Canvas.KEY_NUM5);
	}

	public static void openMenuItem(int index, int scene) throws Exception {
		openMenuItem(index);
		waitForScene(scene);
	}

	/** The Menu command, back to the main menu. */
	public static void menuBack() throws Exception {
		command("cmdMenu");
		waitForScene(GameScreen2.SCENE_MAIN_MENU);
	}

	/** Selects a ship and starts a new game, then waits for play. */
	public static void newGame(int ship) throws Exception {
		openMenuItem(CarouselScreen.MODE_NEW_GAME, GameScreen2.SCENE_SELECT_PLAYER);
		while (((Integer) get(GameScreen2.getInstance(), "selectedPlayer")).intValue() != ship) {
			press(Canvas.KEY_NUM8);
		}
		command("cmdStart");
		waitForStage(GameProfile.STATE_PLAYING);
	}

	public static GameState state() throws Exception {
		return (GameState) get(GameProfile.getInstance(), "gameState");
	}

	/** Counts the pixels of one colour in the off-screen buffer that both canvases show. */
	public static int pixels(int rgb) {
		return pixels(GameScreen.getInstance().buffer, rgb);
	}

	public static int pixels(Image img, int rgb) {
		int[] data = new int[128 * 128];
		img.getRGB(data, 0, 128, 0, 0, 128, 128);
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			if ((data[i] & 0xFFFFFF) == rgb) {
				n++;
			}
		}
		return n;
	}

	public static Object get(Object o, String name) throws Exception {
		Field f = field(o instanceof Class ? (Class) o : o.getClass(), name);
		return f.get(o instanceof Class ? null : o);
	}

	public static void set(Object o, String name, Object value) throws Exception {
		Field f = field(o instanceof Class ? (Class) o : o.getClass(), name);
		f.set(o instanceof Class ? null : o, value);
	}

	private static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Calls a private method of the game by name; the arguments pick the overload by count. */
	public static Object call(Object o, String name, Object... args) throws Exception {
		for (Method m : o.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(o, args);
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
