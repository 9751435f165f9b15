/*
 * Static helpers shared across the game: image and sprite loading, slicing a sheet into grid
 * cells, clip and anchored shadowed-text drawing on a 128x128 screen, key mapping, record store
 * lookup and a bounded random number. log has an empty body, so every logging call in the program
 * does nothing beyond building its string.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Util implements CanvasSize {

	/**
	 * Seeded from the clock, so each run gives a different sequence.
	 */
	private static Random rndGen = new Random(System.currentTimeMillis());

	public static void log(String s) {
		// logging disabled
	}
	public static boolean resourceExists(Class c, String name) {
	    boolean res = false;
	    try {
			// Any exception counts as missing, giving false.
			res = (null != c.getResourceAsStream(name));
	    } catch (Exception e) {
	    }
	    return res;
	}

	public static Image loadImage(String path) {
		Image res = null;

		try {
			// Garbage is collected before and after loading so the logged difference in free
			// memory approximates the image's size. An IOException yields null.
			System.gc();
			long iMem = Runtime.getRuntime().freeMemory();

			Util.log("loading image: " + path + " "
					+ Runtime.getRuntime().freeMemory() + "/"
					+ Runtime.getRuntime().totalMemory());

			res = Image.createImage(path);

			System.gc();
			Util.log("loaded image: " + path + " "
					+ Runtime.getRuntime().freeMemory() + "/"
					+ Runtime.getRuntime().totalMemory() + " used="
					+ (iMem - Runtime.getRuntime().freeMemory()));
			Util.log("");

		} catch (IOException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	public static ImageSprite loadSprite(String path) {
		ImageSprite res = null;
		try {
			
			Image src = Util.loadImage(path);
			// If loadImage returned null, getWidth throws, which is caught, so null is returned.
			res = new ImageSprite(src, 0, 0, src.getWidth(), src.getHeight());
			Thread.yield();
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	
	public static ImageSprite createGridCell(Image source, int columns, int rows, int ix){
		return createGridCellFlags(source, columns, rows, ix, 0);
	}
	public static ImageSprite createSprite(Image source){
		return createSpriteWithFlags(source, 0);
	}
	public static ImageSprite createSpriteWithFlags(Image source, int flags){
		ImageSprite res = null;
		try {
			int w = source.getWidth();
			int h = source.getHeight();
			res = new ImageSprite(source, 0, 0, w, h, flags);
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	public static ImageSprite createGridCellFlags(Image source, int columns, int rows, int ix, int flags) {
		ImageSprite res = null;
		try {
			int w = source.getWidth();
			int h = source.getHeight();
			// Example: a 64x32 sheet with 4 columns, 2 rows and ix 5 gives col 1, row 1, origin
			// (16,16) and a 16x16 cell. Zero columns or rows throws ArithmeticException, which is
			// caught, giving null.
			int col = ix % columns;
			int row = ix / columns;

			// calculate sprites boundries
			int x = (col * w) / columns;
			int y = (row * h) / rows;
			int tw = w / columns;
			int th = h / rows;

			// create sprite
			res = new ImageSprite(source, x, y, tw, th, flags);
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		return res;
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 128, 128);
	}
	public static void clipTo(Graphics g, Rect r) {
		g.setClip(r.left, r.top, r.getWidth(), r.getHeight());
	}
	// anchor bit 1 centres, bit 2 aligns to the far edge
	public static int getAnchorOffset(int anchor, int param){
		// Example: width 30 gives -15 with bit 1, -30 with bit 2, and 0 with neither; bit 1 wins
		// if both are set.
		int res;
		if ((anchor & 1) != 0) {
			res = -(param/2);
		} else if ((anchor & 2) != 0) {
			res = -param;
		} else {
			res = 0;
		}
		return res;

	}
	public static void drawShadowedText(String text, Graphics g, int x, int y, int anchor, int textColor) {
		Font fnt = g.getFont();
		int textWidth = fnt.stringWidth(text);
		int textHeight = fnt.getHeight();
		
		x=x+getAnchorOffset(anchor, textWidth);
		
		// Bits 2 and 3 are shifted down to pick vertical alignment the same way, so anchor 8 puts
		// the text's bottom at y.
		y=y+getAnchorOffset((anchor >> 2), textHeight);
		
		g.setColor( 0x000000);
		// The black copy at (x+1, y+1) is drawn first so the coloured text lands on top. Anchor 0
		// is treated as top-left by Graphics.
		g.drawString(text, x + 1, y + 1, 0);
		g.setColor( textColor);
		g.drawString(text, x, y, 0);
		
	}
	
	public static void drawHeading(String heading, Graphics g) {
		g.setFont(GameResources.getInstance().fontMediumBold);
		// Anchor 1 centres the heading horizontally on x=35.
		drawShadowedText(heading, g, 35, 3, 1, GameResources.colorWhite);		
	}
	
	public static void drawSmallText(String msg, Graphics g) {
		g.setFont(GameResources.getInstance().fontSmallBold);
		drawShadowedText(msg, g, 2, 127, 8, GameResources.colorWhite);
	}
	
	public static void drawRightText(String msg, Graphics g) {
		g.setFont(GameResources.getInstance().fontSmallBold);
		// Anchor 8|2 puts the text's bottom-right corner at (125, 127).
		drawShadowedText(msg, g, 127 - 2, 127, 8 | 2, GameResources.colorWhite);
	}

	public static void drawCenterText(String msg, Graphics g) {
		g.setFont(GameResources.getInstance().fontMediumBold);
		// Anchor 1|4 centres the text on the screen's middle point (64, 64).
		drawShadowedText(msg, g, 64, 64, 1 | 4, 0xB0B0FF);
	}

	public static void drawCenterHighlight(String dialogText, Graphics g) {
		g.setFont(GameResources.getInstance().fontMediumPlain);
		drawShadowedText(dialogText, g, 64, 64, 1 | 4, 0xB0B0FF);
	}


	public static int mapKey(int keyCode, Canvas canvas){
		// Number keys 2, 4, 5, 6 and 8 map to directions and fire on every device; any other key
		// uses the canvas's own game action.
		GameScreen.lastKeyCode = keyCode;
		
		switch (keyCode) {
		case Canvas.KEY_NUM4:
			return Canvas.LEFT;
		case Canvas.KEY_NUM6:
			return  Canvas.RIGHT;
		case Canvas.KEY_NUM2:
			return Canvas.UP;
		case Canvas.KEY_NUM8:
			return Canvas.DOWN;
		case Canvas.KEY_NUM5:
			return Canvas.FIRE;
		default: 
			return canvas.getGameAction( keyCode );
		}
		
	}
	
	public static void deleteRecordStore(String sRecordStoreName) {
		Util.log("deleteRS(" + sRecordStoreName + ")");
		try {
			// Checking first means a missing name deletes nothing and raises no exception.
			if (Util.hasRecordStore(sRecordStoreName)) {
				RecordStore.deleteRecordStore(sRecordStoreName);
			}
		} catch (RecordStoreException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
	}

	public static boolean hasRecordStore(String sRecordStoreName) {
		Util.log("hasRS(" + sRecordStoreName + ")");
		boolean res = false;
		try {
			String[] names = RecordStore.listRecordStores();
			// listRecordStores returns null when the MIDlet owns no stores.
			if (names != null) {
				for (int i = 0; i < names.length ; i++){
					if (names[i].equals(sRecordStoreName)) {
						res = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		Util.log("hasRS() return " + res);
		return res;
	}

	public static int randomUpTo(int iUpToNumber) {
		// Returns a value from 0 to iUpToNumber inclusive, e.g. 5 gives 0..5 via mod 6. Negative
		// bounds give 0. For Integer.MAX_VALUE the +1 wraps to MIN_VALUE, and the remainder leaves
		// the non-negative value unchanged.
		if( iUpToNumber < 0 )	return 0;
		int iRand = rndGen.nextInt(); // large +- number
		iRand = iRand&Integer.MAX_VALUE; // clear minus bit
		iRand = iRand%(iUpToNumber+1);	// limit to 0 to iupto number
		return iRand;
	}

}
