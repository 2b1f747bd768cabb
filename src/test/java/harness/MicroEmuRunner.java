package harness;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * JUnit runner ({@code @RunWith(MicroEmuRunner.class)}): for each test class it starts a headless MicroEmulator
 * (240x320, RMS in memory), starts game.CMIDlet through a new MIDletClassLoader and runs the test class loaded by
 * that same loader, so the test reads the game's own statics. The game's loop runs as on the phone; tests press
 * keys and wait for frames.
 */
public class MicroEmuRunner extends BlockJUnit4ClassRunner {

    public MicroEmuRunner(Class<?> testClass) throws Exception {
        super(boot(testClass));
    }

    /**
     * Synchronized because the emulator and MIDletBridge state are static and shared by all test
     * classes in the JVM.
     */
    static synchronized Class<?> boot(Class<?> testClass) throws Exception {
        // Set before any emulator class can touch AWT.
        System.setProperty("java.awt.headless", "true");
        // Reaches the private Common instance that Headless builds in its constructor.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common common = (Common) f.get(new Headless());
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 0, 240, 320));
        // JUnit, Hamcrest, MicroEmulator and harness classes come from the parent, so assertions
        // and this runner match what JUnit sees. Game and test classes come from this loader, so
        // the test binds to the running game's statics.
        MIDletClassLoader loader = new MIDletClassLoader(MicroEmuRunner.class.getClassLoader()) {
            public boolean classLoadByParent(String name) {
                return super.classLoadByParent(name) || name.startsWith("org.junit.") || name.startsWith("junit.")
                        || name.startsWith("org.hamcrest.") || name.startsWith("org.microemu.") || name.startsWith("harness.");
            }
        };
        loader.addClassURL("game.CMIDlet");
        loader.addClassURL(testClass.getName());
        // Makes resource lookups such as /img and /snd go through the same loader as the game.
        MIDletResourceLoader.classLoader = loader;
        // Common.startMidlet is private: it ends the previous MIDlet, sets up RMS and calls startApp
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        // startMidlet returns null when the MIDlet couldn't be created or started.
        if (start.invoke(common, loader.loadClass("game.CMIDlet"), MIDletBridge.getMIDletAccess()) == null) {
            throw new IllegalStateException("game.CMIDlet failed to start");
        }
        // Waits up to 5 s (100 × 50 ms) for the game to show its first screen.
        for (int i = 0; i < 100 && current() == null; i++) {
            Thread.sleep(50);
        }
        // JUnit instantiates this copy, not the one passed in.
        return loader.loadClass(testClass.getName());
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Presses and releases a raw key code through the emulator's key events, then lets n frames pass. */
    public static void tap(int key, int frames) throws Exception {
        // Press and release arrive back to back, so the game must latch key presses rather than
        // poll held keys.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(frames);
    }

    /** Holds a raw key down for n frames. */
    public static void hold(int key, int frames) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        frames(frames);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        frames(1);
    }

    public static void frames(int n) throws InterruptedException {
        // Assumes about 90 ms per game frame. All waits are timing-based, not frame-counted.
        Thread.sleep(n * 90L);
    }

    /** Waits (at most 8 s) until GameCanvas.screen is the given screen; returns the screen seen last. */
    public static int waitScreen(int screen) throws Exception {
        // screen must be a public static field on the current Displayable's class, since it is
        // read with a null target.
        Field f = current().getClass().getField("screen");
        for (int i = 0; i < 160 && f.getInt(null) != screen; i++) {
            Thread.sleep(50);
        }
        return f.getInt(null);
    }
}
