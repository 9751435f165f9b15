/*
 * Main menu laid out as a ring of seven slots, one item shown in a box between two arrow sprites.
 * A press plays a click, steps currentIndex around the ring past disabled slots, records the
 * direction and restarts a short slide. paint then moves the old and new item sprites across the
 * box, one step per paint call, and afterwards draws the current item still. Continue is enabled
 * or disabled from the saved-game check whenever selectIndex(MODE_CONTINUE) runs, and onActivate
 * opens the chosen scene or ends the MIDlet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public class CarouselScreen extends BaseScreen implements GameSprites
{
	/**
	 * Slot indices; they also index ItemSprites.itemFrames and enabledSlots, so Continue is slot 0
	 * and New Game slot 1.
	 */
	public static final int MODE_NEW_GAME = 1;
	public static final int MODE_CONTINUE = 0;
	public static final int MODE_HIGH_SCORES = 2;


	public static final int MODE_SETTINGS = 3;
	public static final int MODE_HELP = 4;
	public static final int MODE_ABOUT = 5;

	public static final int MODE_QUIT = 6;
	public static final int MODE_DEFAULT = MODE_CONTINUE;
	public static final int LAST_INDEX = MODE_QUIT;

	public static final int SLOT_COUNT = LAST_INDEX + 1;
	public static final int FIRST_X = 30;

	public static final int ROW_Y = 93;

	/**
	 * The right arrow box starts 52 pixels right of the left arrow's left edge, at x = 82.
	 */
	public static final int SECOND_X = FIRST_X + 52;

	public static final int SELECTED_Y = ROW_Y;

	/**
	 * Paint calls per slide; with 2, the slide draws offsets 0 and width/2 and then the still
	 * item.
	 */
	public static final int MAX_STEP = 2;
	/**
	 * Paint calls made so far in the current slide; a slide runs while stepCount < stepTotal.
	 */
	private int stepCount;
	private int stepTotal;
	/**
	 * Matches the number of true entries in enabledSlots: the constructor sets every slot true and
	 * SLOT_COUNT, and setSlotEnabled keeps both in step, which the move loops depend on to stop.
	 */
	private int enabledCount;
	private boolean[] enabledSlots;
	private Rect firstRect;
	private Rect secondRect;
	private Rect selectedRect;
	/**
	 * Scratch rectangles rewritten on every paint with the clip intersected with each box.
	 */
	private Rect clipFirst;
	private Rect clipSecond;
	private Rect clipSelected;
	
	/**
	 * Set on press and cleared on release of the matching keys; pressing one side also clears the
	 * other.
	 */
	public boolean prevHeld;
	public boolean nextHeld;
	private int currentIndex;
	/**
	 * Slot the slide moves away from; selectIndex sets it equal to currentIndex so no slide shows
	 * a stale item.
	 */
	private int previousIndex;
	/**
	 * -1 after a backward move, 1 after a forward move, 0 when no move happened; during a slide
	 * paint draws neither item while it is 0.
	 */
	private int direction;

	
	private static CarouselScreen instance = null;
	
	/**
	 * Lazy singleton; the first call builds the menu, which reads sprite sizes and the saved-game
	 * state.
	 */
	public static CarouselScreen getInstance()
	{
		if (instance == null)
		{
			instance = new CarouselScreen();
		}
		return instance;
	}

	private CarouselScreen()
	{
		this.stepCount = 0;
		this.stepTotal = 0;
		this.enabledCount=SLOT_COUNT;
		this.enabledSlots = new boolean[SLOT_COUNT];
		this.firstRect = new Rect();
		this.secondRect = new Rect();
		this.selectedRect = new Rect();
		this.clipFirst = new Rect();
		this.clipSecond = new Rect();
		this.clipSelected = new Rect();
		this.prevHeld = false;
		this.nextHeld = false;
		this.currentIndex=0;
		this.previousIndex=0;
		this.direction=0;

		instance = this;
		
		
		try
		{
			for (int i = 0; i < SLOT_COUNT; i++)
			{
				this.enabledSlots[i] = true;
			}
		
			// Left arrow at (30, 93) and right arrow at (82, 93), each sized from its own sprite.
			this.firstRect.setLeftTopWidthHeight(FIRST_X, ROW_Y,
					ItemSprites.arrowFrame.getWidth(),
					ItemSprites.arrowFrame.getHeight());
			this.secondRect.setLeftTopWidthHeight(SECOND_X, SELECTED_Y,
					ItemSprites.arrowFrameAlt.getWidth(),
					ItemSprites.arrowFrameAlt.getHeight());
			int w = ItemSprites.itemFrames[0].getWidth();
			int h = ItemSprites.itemFrames[0].getHeight();
			// Centres the item in the gap between the arrows: a left arrow 20 wide ends at x = 50,
			// the gap to 82 is 32, so an item 24 wide starts at 50 + (32 - 24) / 2 = 54.
			int itemLeft = this.firstRect.right + (this.secondRect.left- this.firstRect.right - w) / 2;
			// Centred vertically against the left arrow's height, not the right one's.
			int itemTop = SELECTED_Y
					+ (ItemSprites.arrowFrame.getHeight() - h) / 2;
			this.selectedRect.setLeftTopWidthHeight(itemLeft, itemTop, w, h);
		
			// May settle on MODE_NEW_GAME instead of MODE_CONTINUE when no game is saved.
			selectIndex(MODE_CONTINUE);
		
			
		}
		catch(Exception ex)
		{
			// Errors are only printed; the object still exists, with any rectangle not yet set
			// left at zero size and currentIndex still 0.
			ex.printStackTrace();
		}
	
	}
	
	public int getMode()
	{
		return 0;
	}
	
	public Drawable getNextScreen()
	{
		return null;
	}
	
	/**
	 * Rechecks whether Continue is offered on every entry. Also sets previous equal to current, so
	 * no stale slide shows.
	 */
	public void onEnter()
	{
		this.selectIndex(this.currentIndex);
	}

	
	/**
	 * Ends any running slide: with stepTotal 0 the next paint draws the current item still.
	 */
	public void onReset()
	{
		this.stepCount = 0;
		this.stepTotal = 0;

	}
	public void onShow()
	{
	}

	/**
	 * Jumps without animation. Only MODE_CONTINUE is validated, against the saved game, and falls
	 * back to MODE_NEW_GAME. Other indices are taken as given, even if disabled.
	 */
	public void selectIndex(int index)
	{
		if(index == MODE_CONTINUE)
		{
			boolean enabled = GameProfile.hasSavedGame();
			this.setSlotEnabled(MODE_CONTINUE, enabled);
			if (enabled)
			{
				this.currentIndex=this.previousIndex=MODE_CONTINUE;
			}
			else
			{
				this.currentIndex=this.previousIndex=MODE_NEW_GAME;
			}
		}
		else
		{
			this.currentIndex=this.previousIndex=index;
		}	
	}

	
	/**
	 * previousIndex is taken only from an enabled slot, so when the move loops step over disabled
	 * slots, the slide starts from the last enabled slot: from 2 past a disabled 3 to 4,
	 * previousIndex stays 2.
	 */
	public void moveTo(int index)
	{
		int curSlot = this.currentIndex;
		if (this.enabledSlots[curSlot])
		{
			this.previousIndex = curSlot;
		}
		this.currentIndex = index;
		this.direction = 0;
	}

	/**
	 * Changes enabledCount only when the flag really flips, so repeating a call with the same
	 * value leaves the count unchanged.
	 */
	public void setSlotEnabled(int index, boolean enable)
	{
		if (this.enabledSlots[index] != enable)
		{
			if (enable)
			{
				this.enabledCount++;
			}
			else
			{
				this.enabledCount--;
			}
			this.enabledSlots[index] = enable;
		}
	}

	/**
	 * Steps backward, wrapping from 0 to LAST_INDEX, until it lands on an enabled slot; with no
	 * enabled slot, or only one and it is the current slot, it returns with the index unchanged
	 * and direction 0.
	 */
	public void movePrevious()
	{
		this.direction= 0;
		int curSlot = this.currentIndex;
		if (this.enabledCount <= 0)
		{
			return;
		}
		if (this.enabledCount == 1)
		{
			if (this.enabledSlots[curSlot])
			{
				return;
			}
		}
		// Ends because an enabled slot is known to exist here, and the case where the current slot
		// is the only one was handled above.
		do
		{
			if (curSlot > 0)
			{
				this.moveTo(curSlot - 1);
			}
			else
			{
				this.moveTo(LAST_INDEX);
			}
			curSlot = this.currentIndex;
		} while (!this.enabledSlots[curSlot]);
		this.direction = -1;
	}
	/**
	 * Mirror of movePrevious: from 6 with Continue disabled it goes 6, then 0 (skipped), then 1,
	 * and sets direction 1.
	 */
	public void moveNext()
	{
		
		this.direction= 0;
		int curSlot = this.currentIndex;
		if (this.enabledCount <= 0)
		{
			return;
		}
		if (this.enabledCount == 1)
		{
			if (this.enabledSlots[curSlot])
			{
				return;
			}
		}
		do
		{
			if (curSlot < LAST_INDEX)
			{
				this.moveTo(curSlot + 1);
			}
			else
			{
				this.moveTo(0);
			}
			curSlot = this.currentIndex;
		} while (!this.enabledSlots[curSlot]);
		this.direction = 1;
	}
	
	public void onPrevious()
	{
		this.pressPrevious();
	}
	public void onPreviousAlt()
	{
		this.pressPrevious();
	}
	public void onNext()
	{
		this.pressNext();
	}
	public void onNextAlt()
	{	
		this.pressNext();
	}
	public void onReleasePrevious()
	{
		this.releasePrevious();
	}
	public void onReleasePreviousAlt()
	{
		this.releasePrevious();
	}
	public void onReleaseNext()
	{
		this.releaseNext();
	}
	public void onReleaseNextAlt()
	{
		this.releaseNext();
	}
	private void releasePrevious()
	{
		this.prevHeld = false;
	}

	private void releaseNext()
	{
		this.nextHeld = false;
	}
	
	
	/**
	 * Acts on the current slot: Continue hands over to GameProfile, Quit destroys the MIDlet, and
	 * each other slot switches GameScreen2 to its scene.
	 */
	public void onActivate()
	{
		GameResources.sfxClick2.playClip();
		switch (this.currentIndex)
		{
			case MODE_CONTINUE:
				GameProfile.getInstance().continueGame();
				break;
			case MODE_NEW_GAME:
				GameScreen2.getInstance().setScene(GameScreen2.SCENE_SELECT_PLAYER);
				break;
			case MODE_HIGH_SCORES:
				GameScreen2.getInstance().setScene(GameScreen2.SCENE_HIGH_SCORES);
				break;
			case MODE_SETTINGS:
				GameScreen2.getInstance().setScene(GameScreen2.SCENE_SETTINGS);
				break;
			case MODE_HELP:
				GameScreen2.getInstance().setScene(GameScreen2.SCENE_HELP);
				break;
			case MODE_ABOUT:
				GameScreen2.getInstance().setScene(GameScreen2.SCENE_ABOUT);
				break;
			case MODE_QUIT:
				// If destroyApp throws, the error is logged and the menu stays up.
				try
				{
					Midlet.getInstance().destroyApp(true);
				}
				catch (MIDletStateChangeException ex)
				{
					Util.log(ex.toString());
					ex.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * Sound, held flags, move, then slide restart, so the slide uses the indices and direction
	 * just set.
	 */
	private void pressPrevious()
	{
		GameResources.sfxClick.playClip();
		this.prevHeld = true;
		this.nextHeld = false;
		this.movePrevious();
		this.startAnimation();
	}

	private void pressNext()
	{
		GameResources.sfxClick.playClip();
		this.prevHeld = false;
		this.nextHeld = true;
		this.moveNext();
		this.startAnimation();
	}

	/**
	 * Restarts the slide even when the move changed nothing.
	 */
	private void startAnimation()
	{
		this.stepTotal=MAX_STEP;
		this.stepCount=0;
	}
	
	/**
	 * Clips are computed first because both the background and the item draws are limited to them.
	 */
	public void paint(Graphics graphics, Rect clipRect)
	{
		
		Rect.intersect(clipRect, firstRect, clipFirst);
		Rect.intersect(clipRect, secondRect, clipSecond);
		Rect.intersect(clipRect, selectedRect, clipSelected);	
		
		// When isVisible is true the whole clip gets background; otherwise only the two arrow
		// boxes are repainted with it.
		if (this.isVisible())
		{
			backgroundFrame.draw(graphics, 0, 0, 0, 0, clipRect);
		}
		else if (!this.isVisible())
		{
			backgroundFrame.draw(graphics, 0, 0, 0, 0, clipFirst);
		}
		if (!this.isVisible())
		{	
			backgroundFrame.draw(graphics, 0, 0, 0, 0, clipSecond);
		}
		// slide the previous and the new item across the selection box
		if (this.stepCount < this.stepTotal)
		{
			ImageSprite lastImage = ItemSprites.itemFrames[this.previousIndex];
			ImageSprite curImage = ItemSprites.itemFrames[this.currentIndex];
			int width = curImage.getWidth();
			// The offset grows with stepCount: with MAX_STEP 2 and an item 24 wide, step 0 uses 0
			// and step 1 uses 12, then the still item is drawn.
			int step = width * (this.stepCount) / this.stepTotal;
			// Going back, the old item slides right and the new one enters from the left; going
			// forward it is the reverse, both clipped to the item box.
			if (this.direction < 0)
			{
				lastImage.draw(graphics, selectedRect.left + step, selectedRect.top, 0, 0, clipSelected);
				curImage.draw(graphics, selectedRect.left - width + step, selectedRect.top, 0, 0, clipSelected);
			}
			else if (this.direction > 0)
			{
				lastImage.draw(graphics, selectedRect.left - step, selectedRect.top, 0, 0, clipSelected);
				curImage.draw(graphics, selectedRect.left + width - step, selectedRect.top, 0, 0, clipSelected);
			}

			// Each paint advances one step, so the slide's speed follows the repaint rate.
			stepCount++;
		}
		else
		{
			ItemSprites.itemFrames[currentIndex].draw(graphics, selectedRect.left, selectedRect.top, 0, 0, clipSelected);
		}	
	}
}
