/*
 * Checks the identity form for user 3, opened as skippable with the real-info check turned off. A
 * malformed ID number must be refused with a toast and start nothing. The skip menu item must then
 * go to the class named in the next-class extra.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserAuthActivityTest extends AppTestBase {

    @Test
    public void badIdNumberIsRefusedAndSkipGoesToMain() throws Exception {
        loginAs("3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAuthActivity.class);
        intent.putExtra("com.welneto.maomaomerchant.extra_auth_skippable", true);
        intent.putExtra("com.welneto.maomaomerchant.extra_should_chk_user_realinfo", false);
        intent.putExtra("com.welneto.maomaomerchant.extra_next_class", MainActivity.class);
        UserAuthActivity activity = launch(UserAuthActivity.class, intent);

        ((EditText) activity.findViewById(R.id.edittxt_user_name)).setText("Nora Li");
        ((EditText) activity.findViewById(R.id.edittxt_user_id_num)).setText("11010119950720002");
        // The ID number typed has 17 digits, so the format check must refuse it before anything
        // starts.
        shadowOf(activity).clickMenuItem(R.id.action_submit);

        assertEquals(activity.getString(R.string.toast_id_num_format_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));

        shadowOf(activity).clickMenuItem(R.id.action_skip);
        // Skipping starts MainActivity, the class passed in extra_next_class.
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
