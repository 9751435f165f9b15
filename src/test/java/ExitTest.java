import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit ends the MIDlet, and with it the game's threads, so it runs in a JVM of its own. */
public class ExitTest {

	@Test
	public void job13_exitEndsTheMidlet() throws Exception {
		Phone.startAtMenu();
		Phone.openMenuItem(CarouselScreen.MODE_QUIT);
		assertTrue(Midlet.destroyed);
		Phone.waitFor("the emulator has left the MIDlet", new Phone.Condition() {
			public boolean holds() {
				return org.microemu.MIDletBridge.getCurrentMIDlet() != Midlet.getInstance();
			}
		}, 5000);
	}
}
