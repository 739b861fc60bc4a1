/*
 * Helpers shared by the Robolectric screen tests. They reset the process-wide state between tests,
 * tap, type into and read views, advance the paused main looper, and read the latest toast or a
 * string resource.
 */
package com.ralrino.p2pcms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ralrino.p2pcms.util.DoubleClickAble;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.global.FList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** What the screen tests share. */
public final class Screens {

    /**
     * Each test is a new start of the app with an empty database, so FList starts empty; the
     * singletons and the last tap's time live on between tests, so they are set as a new start has
     * them and replies are pointed at this test's app.
     */
    public static void newStart() {
        FList.getInstance().list().clear();
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        // mcontext is static, so without this the replies would be broadcast through an earlier
        // test's app.
        SettingListener.mcontext = RuntimeEnvironment.getApplication();
    }

    /** A tap on the view, a second after the last one (so it is no fast double click). */
    public static void tap(Activity screen, int id) {
        // The clock moves only when the looper is idled, so one second keeps the gap above
        // DoubleClickAble's 500 ms.
        idle(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        // Idling for zero runs what the click posted to the main looper without moving the clock.
        idle(Duration.ZERO);
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void idle(Duration time) {
        // Advances the clock by the given time and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
