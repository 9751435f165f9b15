/*
 * Full-screen canvas singleton whose background thread drives one scene at a time and renders it
 * into a 128x128 off-screen image that paint copies to the display. After setScene, the thread's
 * first pass calls the scene's onShow and the next calls onPainted, and the scene is painted into
 * the buffer on every pass. Key presses, releases and repeats are mapped to game actions and sent
 * to the scene, but only once it has been shown. Static flags let other code suspend the loop or
 * learn whether it is inside a render pass.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends Canvas implements Runnable, CanvasSize, CommandListener {

	/**
	 * Set when key timing, scene painting or the debug overlay throws; the next pass then parks
	 * the thread in a sleep loop until it is interrupted.
	 */
	private boolean bCrashed = false;
	private static GameScreen _instance = null;
	private BaseScreen _scene = null;
	private boolean visible = true;
	public static boolean needsRepaint = true;
	private boolean sceneShown = false;
	private boolean scenePainted = false;
	/**
	 * Long.MIN_VALUE means no key activity is pending; checkKeyTimeout clears a stamp older than
	 * 500 ms.
	 */
	private long keyPressTime = Long.MIN_VALUE;
	/**
	 * The heap overlay draws only within 1000 ms of this stamp; otherwise renderHeapInfo resets it
	 * and asks for a repaint instead.
	 */
	private long heapInfoTime = Long.MIN_VALUE;

	boolean fullRepaint = false;
	boolean blnSoundEnabled = false;
	boolean blnVibrationEnabled = false;
	boolean blnPaused = false;
	boolean blnExitRequested = false;

	public static int lastKeyCode;

	public Command menuCommand;
	public Command pauseCommand;
	
	public Image buffer;
	Graphics bufferGraphics;
	private int frameCounter;

	/**
	 * Volatile because other threads set and read these while the render thread spins on them.
	 */
	public static volatile boolean suspended = false;
	public static volatile boolean inRender = false;
	public static GameState renderLock = new GameState();

	public GameScreen() {
		GameResources.getInstance();
		GameResources.getInstance();
		// Same 128x128 area that Util.resetClip restores.
		this.buffer = Image.createImage(128, 128);
		bufferGraphics = this.buffer.getGraphics();
		this.frameCounter = 0;

		this.menuCommand = new Command("Menu", Command.OK, 1);
		this.pauseCommand = new Command("Pause", Command.BACK, 1);

		this.addCommand(menuCommand);
		this.addCommand(pauseCommand);

		this.setCommandListener(this);

		// The calling thread is raised to the highest priority; the render thread is started first
		// and only then lowered to the lowest.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		Thread thread = new Thread(this);
		thread.start();
		thread.setPriority(Thread.MIN_PRIORITY);
	}


	/**
	 * Synchronized so that concurrent first calls still create one instance.
	 */
	public static synchronized GameScreen getInstance(){
		if( GameScreen._instance == null ){
			GameScreen._instance = new GameScreen();
		}
		return GameScreen._instance;
	}
	public void setBusy(boolean b){
	}
	public void onKeyActivity() {
		this.keyPressTime = System.currentTimeMillis();
		needsRepaint = true;
	}

	public boolean isVisible() {
		return this.visible;
	}
	public boolean wantsRepaint() {
		return needsRepaint;
	}
	public boolean isSceneShown() {
		return sceneShown;
	}
	public boolean isScenePainted() {
		return scenePainted;
	}
	public BaseScreen getScene() {
		return this._scene;
	}
	public void setScene(BaseScreen scene) {
		
		try {
			// remove current
			this.removeCommand(menuCommand);
			this.removeCommand(pauseCommand);
			
			// reset old screen 
			Runtime.getRuntime().gc();
			if( this._scene != null ){
				try {
					this._scene.onReset();				
				} catch (Exception e) {
					Util.log(e.toString());
					e.printStackTrace();
				}
			}
			// activate new one
			
			this._scene = scene;
			// Clearing these makes run call onShow and then onPainted on the next passes; key
			// events are ignored until sceneShown is set.
			this.sceneShown = false;
			this.scenePainted = false;
			Util.log("setScene " + this._scene);
			needsRepaint = true;
			
			// activate new one
			Runtime.getRuntime().gc();
			if( this._scene != null ){
				try {
					this.addCommand(menuCommand);
					this.addCommand(pauseCommand);
					
					this._scene.onEnter();				
				} catch (Exception e) {
					Util.log(e.toString());
					e.printStackTrace();
				}
			}
		} finally {
			Util.log(" free=" + Runtime.getRuntime().freeMemory() + " total=" + Runtime.getRuntime().totalMemory());
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Menu goes to onPreviousAlt and Pause to onNextAlt; any exception, including one from a
		// null scene, is dropped.
		try {
			if (c == menuCommand) {
				this._scene.onPreviousAlt();
			} else if (c == pauseCommand) {
				this._scene.onNextAlt();
			}
		} catch (Exception e) {
		}
	}

	private int toGameAction(int keyCode) {
		// Keys configured in GameResources are checked first, so they win over the device's own
		// mapping. The star key gives 0, so it triggers no direction.
		int keyAction;
		if (keyCode == GameResources.keyLeft) {
			keyAction = Canvas.LEFT;
		} else if (keyCode == GameResources.keyRight) {
			keyAction = Canvas.RIGHT;
		} else if (keyCode == GameResources.keyUp) {
			keyAction = Canvas.UP;
		} else if (keyCode == GameResources.keyDown) {
			keyAction = Canvas.DOWN;
		} else if (keyCode == GameResources.keyCenter) {
			keyAction = Canvas.FIRE;
		} else if (keyCode == Canvas.KEY_STAR) {
			keyAction = 0;
		} else {
			keyAction = this.getGameAction(keyCode);
		}
		return keyAction;
	}

	protected void showNotify() {
		this.visible = true;
	}

	protected void hideNotify() {
		this.visible = false;
	}

	protected void keyPressed(int keyCode) {
		// Recorded even when the scene is not yet shown and the key is otherwise ignored.
		GameScreen.lastKeyCode = keyCode;
		
		if (sceneShown == false) {
			return;
		}

		try {
			int keyAction = this.toGameAction(keyCode);

			// The raw event goes first; sceneShown is checked again afterwards because a handler
			// that calls setScene clears it, so the following callbacks never reach the new scene
			// early.
			this._scene.onKeyEvent(keyCode, keyAction);

			if( this.sceneShown ){
				switch(keyAction){
				case Canvas.LEFT:
					_scene.onPrevious();
					break;
				case Canvas.RIGHT:
					_scene.onNext();
					break;
				case Canvas.UP:
					_scene.onUp();
					break;
				case Canvas.DOWN:
					_scene.onDown();
					break;
				case Canvas.FIRE:
					_scene.onActivate();
					break;
				default:
					break;
				}
			}

			switch (keyCode) {
			// Star toggles sound and stops current playback; toGameAction maps it to 0, so no
			// direction fires as well.
			case Canvas.KEY_STAR:
				// 	sound on/off
				SoundPlayer.toggleSound();
				SoundPlayer.stopCurrent();
				break;
			}

			if( this.sceneShown ){
				_scene.onAnyKey();
			}
		
		
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	protected void keyReleased(int keyCode) {

		if (sceneShown == false) {
			return;
		}

		try {
			int keyAction = this.toGameAction(keyCode);

			this._scene.onKeyReleaseEvent(keyCode, keyAction);

			if( this.sceneShown ){
				switch(keyAction){
				case Canvas.LEFT:
					_scene.onReleasePrevious();
					break;
				case Canvas.RIGHT:
					_scene.onReleaseNext();
					break;
				case Canvas.UP:
					_scene.onReleaseUp();
					break;
				case Canvas.DOWN:
					_scene.onReleaseDown();
					break;
				case Canvas.FIRE:
					_scene.onReleaseActivate();
					break;
				default:
				}
			}
			
			if( this.sceneShown ){
			}

		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	protected void keyRepeated(int keyCode) {

		if (sceneShown == false) {
			return;
		}

		try {
			int keyAction =  this.toGameAction(keyCode);

			this._scene.onKeyRepeatEvent(keyCode, keyAction);

			if( this.sceneShown ){
				// Replays the whole press path, so a held key keeps producing direction callbacks
				// and onAnyKey.
				this.keyPressed(keyCode);
			}

		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	protected void paint(Graphics g) {
		// The buffer is copied only when GameProfile.renderingPlay is false.
		if( ! GameProfile.renderingPlay ){
			g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void renderDebug(Graphics g) throws Exception {
		this.renderHeapInfo(g);
	}

	private void checkKeyTimeout() throws Exception {
		// Example: a key stamped at 1000 is cleared at 1501 (501 > 500) but still pending at 1500.
		if (this.keyPressTime != Long.MIN_VALUE) {
			long timeInKeyDown = System.currentTimeMillis() - this.keyPressTime;
			final long KEY_DOWN_TIMEOUT = 500;
			if (timeInKeyDown > KEY_DOWN_TIMEOUT) {
				this.keyPressTime = Long.MIN_VALUE;
				needsRepaint = true;
			}
		}
	}


	private void renderHeapInfo(Graphics g) throws Exception {
		try {
			if( this.heapInfoTime == Long.MIN_VALUE || System.currentTimeMillis() - this.heapInfoTime > 1000){
				this.heapInfoTime = Long.MIN_VALUE;
				needsRepaint = true;
				return;
			}
			Util.resetClip(g);
			g.setFont(GameResources.getInstance().fontSmallPlain);
			g.setColor(0x000000);
			
			GameResources.getInstance();
			// The box starts at x=54 and is 55 wide. Total and free memory are rounded up to KiB,
			// so 1025 bytes shows as 2K.
			g.fillRect(127 - 73, 0, 55, 15);
			g.setColor(0xFFFFFF);
			String heapText = "" + ((Runtime.getRuntime().totalMemory() + 1023) / 1024) + "K/" + ((Runtime.getRuntime().freeMemory() + 1023) / 1024) + "K    ";
			GameResources.getInstance();
			Util.drawShadowedText(heapText, g, 127 - 70, 0, 0, 0xFFFFFF);
		} catch (Exception e) {
			throw new Exception(">render_heap_info " + e.toString());
		}
	}

	public void run() {
		// Each pass runs scene lifecycle, paint and repaint, then sleeps 25 ms, until
		// Midlet.destroyed is set.
		while (!Midlet.destroyed) {
			// While suspended, the scene's onPreviousAlt runs once, then the loop spins until
			// neither suspended nor GameProfile.renderFlag is set.
			if(GameScreen.suspended){
				GameScreen.inRender = true;
				try {
					this._scene.onPreviousAlt();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			while(GameScreen.suspended || GameProfile.renderFlag){
				// wait
			}
			GameScreen.inRender = false;
			
			// A hidden canvas skips rendering and goes straight to the sleep.
			if (this.isShown() == false) {
			} else {

				Graphics g = buffer.getGraphics();

				if (bCrashed) {
					try {
						while (true) {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						Util.log(e.toString());
						e.printStackTrace();
						bCrashed = false;
					}
				}

				try {
					if (this._scene == null) {
						// With no scene, run returns and the render thread ends; the finally below
						// still asks for a repaint.
						return;
					} else {
						try {
							this.checkKeyTimeout();
						} catch (Exception e) {
							bCrashed = true;
							e.printStackTrace();
							// continue runs the finally block's repaint but skips the 25 ms sleep.
							continue;
						}
						try {
							// The first pass after setScene calls onShow and the second calls
							// onPainted; paint runs on every pass.
							if (this.sceneShown == false) {
								this.sceneShown = true;
								Util.log("onShow " + this._scene);
								this._scene.onShow();
							} else if (this.scenePainted == false) {
								this.scenePainted = true;
								BaseScreen onPaintedScene = this._scene;
								Util.log("onPainted " + this._scene);
								this._scene.onPainted();
								// check if current scene changed - if so then
								// start the next pass
								if (this._scene != onPaintedScene) {
									continue;
								}
							}
						} catch (Exception e) {
							Util.log(e.toString());
							e.printStackTrace();
						}
						try {
							this._scene.paint(g, GameResources.getInstance().fullScreenRect);
							GameScreen.inRender = true;
							this.renderDebug(g);
						} catch (Exception e) {
							bCrashed = true;
							e.printStackTrace();
							continue;
						}
						// Cleared only while the scene is still shown, so a setScene made during
						// paint keeps its repaint request.
						if( this.sceneShown ){
							needsRepaint = false;
						}
					}
				} finally {
					this.repaint();
					Thread.yield();
				}
				this.repaint();
				// serviceRepaints blocks until the pending paint has copied the buffer to the
				// screen.
				this.serviceRepaints();
			}
			try {
				Thread.yield();
				Thread.currentThread().sleep(25);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
