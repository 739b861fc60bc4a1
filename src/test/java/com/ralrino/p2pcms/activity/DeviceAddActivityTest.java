/*
 * Tests the add-camera form. save fills the UID, name, account and password fields and taps the
 * save button, and stored counts the devices in the database. A first add returns the upper-cased
 * UID and finishes. A second add of the same UID after the application's onCreate runs again is
 * refused as a duplicate, so the check relies on what was stored rather than on memory. Each kind
 * of wrong field gives its own toast and stores nothing.
 */
package com.ralrino.p2pcms.activity;

import static com.ralrino.p2pcms.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrino.p2pcms.MyApplication;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.welteren.gcd10000.global.FList;
import com.zcloud.p2pviewcam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddActivityTest {

    /**
     * The UID is lower case so the test can see that the screen upper-cases it before returning
     * and listing it.
     */
    private static final String UID = "abcd1234efgh5678ijkl";

    @Before
    public void setUp() {
        newStart();
    }

    private Activity save(String uid, String name, String account, String password) {
        Activity screen = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        type(screen, R.id.edtUID, uid);
        type(screen, R.id.edtNickName, name);
        type(screen, R.id.edtUserName, account);
        type(screen, R.id.edtSecurityCode, password);
        tap(screen, R.id.iv_right_back);
        return screen;
    }

    private int stored() {
        // A new DatabaseManager is used each time, so the count comes from storage rather than
        // from the in-memory FList.
        return new DatabaseManager(RuntimeEnvironment.getApplication()).getDevices().size();
    }

    @Test
    public void addsACameraThatStaysKnownAfterARestart() {
        Activity screen = save(UID, "Door", "admin", "1234");

        assertEquals(string(R.string.tips_add_camera_ok), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(UID.toUpperCase(), shadowOf(screen).getResultIntent().getStringExtra("DID"));
        assertTrue(screen.isFinishing());
        assertTrue(FList.getInstance().isLocalDevice(UID.toUpperCase()));

        // the process ends; the app starts again over the same database
        FList.getInstance().list().clear();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The in-memory list was emptied before onCreate ran again, so only reloaded devices can
        // trigger the duplicate toast. The blank password plays no part in that refusal.
        screen = save(UID, "Door 2", "admin", "");
        assertEquals(string(R.string.tips_add_camera_duplicated), toast());
        assertFalse(screen.isFinishing());
        // The refused duplicate left the single stored device as it was.
        assertEquals(1, stored());
    }

    @Test
    public void refusesAWrongFormWithItsToast() {
        // Each row holds a UID, a name, an account and the name of the expected string. An
        // 18-character UID fails the character check, and a 21-character name fails the length
        // check.
        String[][] cases = {
                {"", "Door", "admin", "tips_dev_uid"},
                {UID, "", "admin", "tips_camera_name"},
                {"abcd1234efgh5678ij", "Door", "admin", "tips_dev_uid_character"},
                {UID, "123456789012345678901", "admin", "tips_name_length"},
                {UID, "Door", "", "tips_dev_acc"},
        };
        for (String[] c : cases) {
            Activity screen = save(c[0], c[1], c[2], "");
            // The string is looked up by name so the table can hold plain names. The name also
            // serves as the assertion message.
            int tip = screen.getResources().getIdentifier(c[3], "string", screen.getPackageName());
            assertEquals(c[3], string(tip), toast());
            assertFalse(screen.isFinishing());
        }
        assertEquals(0, stored());
        assertTrue(FList.getInstance().list().isEmpty());
    }

    @Test
    public void aDidExtraFillsTheUid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAddActivity.class)
                .putExtra("DID", "ZWYZ-123456-ABCDE");
        Activity screen = Robolectric.buildActivity(DeviceAddActivity.class, intent).setup().get();
        // A "DID" extra prefills the UID field unchanged, without being upper-cased.
        assertEquals("ZWYZ-123456-ABCDE", text(screen, R.id.edtUID));
    }
}
