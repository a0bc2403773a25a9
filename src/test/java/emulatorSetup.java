/*
 * Builds poker MIDlets on MicroEmulator for the tests. newPoker runs the emulator setup only on
 * its first call, guarded by ready and the class lock, and then makes a new poker on every call.
 * newPokerWithEmptyStore first removes the pokertrainer record store. get and set reach a field by
 * name through reflection.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

// Sets up MicroEmulator's MIDP classes in-process, as org.microemu.app.Headless does,
// with the record store in memory, and reaches the program's private state.
class emulatorSetup {
    private static boolean ready = false;

    static synchronized poker newPoker() throws Exception {
        if (!ready) {
            // This must run before any MIDlet starts, so that threads begun later, such as the
            // table's, share the MIDlet context.
            pokerEmulator.inheritContexts();
            Common common = (Common) get(new Headless(), "emulator");
            common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            ready = true;
        }
        return new poker();
    }

    // A new start with an empty record store.
    static poker newPokerWithEmptyStore() throws Exception {
        // A missing store throws; that and any other failure are ignored, so a first run still
        // starts.
        try {
            RecordStore.deleteRecordStore("pokertrainer");
        } catch (Exception e) {}
        return newPoker();
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
