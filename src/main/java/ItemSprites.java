/*
 * Cuts items.png into seven 71 by 7 strips and arrow.png into two separate sprites over one 14 by
 * 18 region.
 */
import javax.microedition.lcdui.Image;

public interface ItemSprites extends CanvasSize {
    public static final Image itemSheet = Util.loadImage("/items.png");
    /**
     * Array order is not sheet order: entries 0..3 take y 8, 0, 24 and 16, then 4..6 take 32, 39
     * and 46.
     */
    public static final ImageSprite[] itemFrames = {
        new ImageSprite(itemSheet, 0, 8, 71, 7),
        new ImageSprite(itemSheet, 0, 0, 71, 7),
        new ImageSprite(itemSheet, 0, 24, 71, 7),
        new ImageSprite(itemSheet, 0, 16, 71, 7),
        new ImageSprite(itemSheet, 0, 32, 71, 7),
        new ImageSprite(itemSheet, 0, 39, 71, 7),
        new ImageSprite(itemSheet, 0, 46, 71, 7)
    };
    public static final Image arrowSheet = Util.loadImage("/arrow.png");
    public static final ImageSprite arrowFrame = new ImageSprite(arrowSheet, 0, 0, 14, 18);
    public static final ImageSprite arrowFrameAlt = new ImageSprite(arrowSheet, 0, 0, 14, 18);
}
