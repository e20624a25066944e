import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the real GameMIDlet in MicroEmulator with no window, set up as
 * org.microemu.app.Headless does (record store in memory), on the 240x320 device. The MIDlet's
 * own frame loop is stopped so that a test advances frames itself by painting the canvas and
 * presses keys on it as a player does. The game's classes live in MicroEmulator's MIDlet class
 * loader, so their state is read and set by name.
 */
public final class Emulator {
    public final MIDlet midlet;
    public final DisplayAccess display;
    public final Object canvas;
    private final Image screen;

    private final Common common;

    public Emulator() {
        this(null);
    }

    /** Starts the game again on the same phone: the record store of the emulator given is kept. */
    public Emulator(Emulator previous) {
        // Resources are looked up through the running MIDlet's class, so they resolve in the
        // MIDlet class loader, not the test's.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public java.io.InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            // Every platform request is reported as not handled.
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        // With --rms memory, records live only as long as the record store manager object.
        List args = new ArrayList(Arrays.asList(new String[] {
            "--quiet", "--rms", "memory", "--device", "org/microemu/device/large/device.xml", "GameMIDlet" }));
        common.initParams(args, null, J2SEDevice.class);
        if (previous != null) {
            // The earlier run's store replaces this one before initMIDlet starts the game, so the
            // game's first read sees the old records.
            common.setRecordStoreManager(previous.common.getRecordStoreManager());
        }
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Lets the MIDlet's own loop paint a few frames, then ends it: the loop runs while
        // GameMIDlet.midlet is the running MIDlet.
        for (int i = 0; i < 100 && getInt("MainCanvas", "frameTick") < 3; i++) {
            sleep(50);
        }
        set("GameMIDlet", "midlet", null);
        // 200 ms is longer than the loop's 80 ms sleep, so the loop thread has exited before a
        // test paints from its own thread.
        sleep(200);
        canvas = display.getCurrent();
        // Same size as the device screen. frames paints into it and pixel reads from it.
        screen = Image.createImage(240, 320);
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the canvas; an exception thrown by the game fails the test. */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            call(canvas, "paint", new Object[] { screen.getGraphics() });
        }
    }

    public void press(int key) {
        // invoke takes objects; reflection unboxes the Integer for keyPressed(int).
        call(canvas, "keyPressed", new Object[] { new Integer(key) });
    }

    public void release(int key) {
        call(canvas, "keyReleased", new Object[] { new Integer(key) });
    }

    /** The colour of a pixel of the last painted frame. */
    public int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, leaving only RGB.
        return rgb[0] & 0xffffff;
    }

    /** Presses and releases a key, then paints one frame. */
    public void tap(int key) {
        press(key);
        release(key);
        frames(1);
    }

    public int screen() {
        return getInt("MainCanvas", "currentScreen");
    }

    /** Paints frames until the screen is reached; fails after the given number of frames. */
    public void until(int screen, int maxFrames) {
        for (int i = 0; i < maxFrames && screen() != screen; i++) {
            frames(1);
        }
        if (screen() != screen) {
            throw new AssertionError("screen " + screen() + " instead of " + screen);
        }
    }

    /** The boot order up to the main menu, answering the sound prompt with yes. */
    public Emulator boot() {
        // Screen 25 must appear within 5 frames. The key tapped here answers its prompt.
        until(25, 5);
        tap(-6);
        until(2, 400);
        return this;
    }

    public Class type(String name) {
        try {
            // A copy of the class loaded by the test's own loader would be a different class with
            // its own statics.
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private Field field(Class type, String name) {
        // getDeclaredField sees only one class's own fields, so superclasses are searched in turn.
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("no field " + name);
    }

    /** A static field of a game class, or an instance field of the object passed. */
    public Object get(Object owner, String name) {
        try {
            // A String owner is always taken as a class name, so the fields of a String object
            // cannot be reached this way.
            return owner instanceof String ? field(type((String) owner), name).get(null) : field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int getInt(Object owner, String name) {
        // Number covers byte, short and int fields alike.
        return ((Number) get(owner, name)).intValue();
    }

    public boolean is(Object owner, String name) {
        return ((Boolean) get(owner, name)).booleanValue();
    }

    public void set(Object owner, String name, Object value) {
        try {
            if (owner instanceof String) {
                field(type((String) owner), name).set(null, value);
            } else {
                field(owner.getClass(), name).set(owner, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a method by name and argument count, on a game class (static) or an object. */
    public Object call(Object owner, String name, Object[] args) {
        Class type = owner instanceof String ? type((String) owner) : owner.getClass();
        for (Class c = type; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // The first match by name and argument count wins, searching subclass first.
                // Overloads with the same count are not told apart.
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    try {
                        methods[i].setAccessible(true);
                        return methods[i].invoke(owner instanceof String ? null : owner, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // The game's own exception is passed on instead of the reflection wrapper.
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException("no method " + name);
    }

    /** The running GameEngine and its player. */
    public Object engine() {
        return get("MainCanvas", "game");
    }

    public Object player() {
        return get(engine(), "player");
    }
}
