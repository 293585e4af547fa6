/*
 * Checks that the login screen, started with first_login set to true, shows LoginSelectFragment in
 * its container, and that its skip button has the skip label and ends the screen with
 * RESULT_FIRST_USER.
 */
package jp.co.zalvelio.android.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zalvelio.android.app.fragment.LoginSelectFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen opens on the login choice; on the first login its skip button ends it as skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstLoginOpensTheChoiceAndSkips() {
        // The intent is built as a caller would build it, so buildActivity hands the first_login
        // extra to the activity before setup() runs its create and start steps.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("first_login", true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginSelectFragment);

        TextView skip = activity.findViewById(R.id.btn_skip);
        assertEquals(activity.getString(R.string.login_btn_skip), skip.getText().toString());
        skip.performClick();
        assertTrue(activity.isFinishing());
        // The skip button ends the screen with RESULT_FIRST_USER, not RESULT_CANCELED, which is
        // what the back path in LoginJobsTest gives.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }
}
