// The emulator's start for Poker Trainer, not part of the MIDlet. MicroEmulator 2.0.4 keeps
// each MIDlet's context in a plain ThreadLocal, so the table's thread that pokerCanvas starts
// has none and its images are not always found (../shared/HOST.md, defect 2). This makes
// that field an InheritableThreadLocal, then hands on to org.microemu.app.Main.
import java.lang.reflect.Field;

public class pokerEmulator {
    public static void main(String[] args) throws Exception {
        inheritContexts();
        org.microemu.app.Main.main(args);
    }

    // Threads started while a MIDlet runs see its context too.
    static void inheritContexts() throws Exception {
        Field contexts = Class.forName("org.microemu.MIDletBridge").getDeclaredField("threadMIDletContexts");
        contexts.setAccessible(true);
        contexts.set(null, new InheritableThreadLocal());
    }
}
