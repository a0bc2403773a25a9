// Stand-in for the device's tone player: javax.microedition.media.Manager, put before
// MicroEmulator's jar on the class path. The emulator's own Manager returns null from
// createPlayer for every locator (../shared/HOST.md, defect 1); this one hands out the
// emulator's own tone player for the tone device, with only the members that are called.
package javax.microedition.media;

import java.io.IOException;

import org.microemu.midp.media.audio.PCTone;
import org.microemu.midp.media.audio.PCTonePlayer;

public final class Manager {
    private static final PCTone pcTone = new PCTone();

    // The tone device gets the emulator's tone player; there is no other player.
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!"device://tone".equals(locator))
            throw new MediaException("No player for " + locator);
        return new PCTonePlayer();
    }

    // Called by PCTonePlayer for each tone; with no sound device PCTone only reports it.
    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
