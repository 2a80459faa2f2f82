package com.dd;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator's headless phone, as the README does, and reads its screen. */
public class Phone {
    public static final int LEFT = -6, RIGHT = -7;

    public static void start(String midletClass) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
    }

    public static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current(MIDlet midlet) {
        return display(midlet).getCurrent();
    }

    /** A private field of the object, such as the payment canvas's message, or a static one of the class. */
    public static Object field(Object object, String name) throws Exception {
        Field field = (object instanceof Class ? (Class<?>) object : object.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !Boolean.TRUE.equals(condition.call()); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
        }
    }
}
