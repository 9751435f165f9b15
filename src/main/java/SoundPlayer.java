/*
 * Wraps one sound clip loaded from /sounds/, with a global on/off switch and a record of the last
 * clip started, so starting any sound first stops the one before it.
 */
import com.samsung.util.AudioClip;

public class SoundPlayer {

    private static boolean soundEnabled = true;
    /**
     * Shared by all instances: the clip most recently started by playClip.
     */
    private static AudioClip currentClip = null;

    private AudioClip clip = null;

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void toggleSound() {
        soundEnabled = !soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static void stopCurrent() {
        if (currentClip != null) {
            currentClip.stop();
            currentClip = null;
        }
    }

    public SoundPlayer() {
    }

    /**
     * When loading fails the object still exists and playClip just stays silent.
     */
    public SoundPlayer(String resourceName) {
        try {
            clip = new AudioClip(1, new StringBuffer().append("/sounds/").append(resourceName).toString());
        } catch (Exception ex) {
            // clip stays null when loading fails
        }
    }

    public void stopClip() {
        if (this.clip != null) this.clip.stop();
    }

    public void releaseClip() {
        this.clip = null;
    }

    /**
     * Stops the previous clip even when sound is off or this clip failed to load; only then is
     * this clip stopped and restarted.
     */
    public void playClip() {
        SoundPlayer.stopCurrent();
        if (this.clip != null && soundEnabled) {
            this.clip.stop();
            this.clip.play(1, 5);
            currentClip = this.clip;
        }
    }
}
