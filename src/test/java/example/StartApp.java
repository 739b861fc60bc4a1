/*
 * Launches the app's launcher activity under Robolectric and prints the visible view tree of its
 * first screen. start gets the launch intent from the package manager and loads the activity class
 * it names through activityClass. It then drives that activity through Robolectric's setup and
 * hands the window's decor view to print, which walks the tree recursively and grows the indent by
 * two spaces at each level.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does (not part of the test run: see README) and prints what its
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zcloud.p2pviewcam");
        // setup takes the activity through create, start, resume and visible, so its views exist
        // and are attached before they are printed.
        Activity screen = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("Started " + launch.getComponent().getClassName());
        print(screen.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": \"" + text.getText()
                    + "\"" + (text.getHint() == null ? "" : " (hint: " + text.getHint() + ")"));
        } else if (view.getId() > 0) {
            // Only ids above zero are looked up, which leaves out View.NO_ID (-1); a view without
            // an id and without text prints nothing, but its children are still printed.
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            // Children print in their order in the group, each two spaces deeper than the group
            // itself, even when the group printed no line of its own.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
