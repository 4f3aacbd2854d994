/*
 * Launches NewPetshopCmtActivity with a shop id but no comment id, and checks that it shows the
 * data_error toast and finishes. The checks run straight after launch, so the activity must turn
 * the intent down during start-up.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewPetshopCmtActivityTest extends AppTestBase {

    @Test
    public void withoutTheCommentIdShowsADataErrorAndCloses() {
        loginAs("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPetshopCmtActivity.class);
        intent.putExtra("com.welneto.maomaomerchant.extra_petshop_id", "10101");
        NewPetshopCmtActivity activity = launch(NewPetshopCmtActivity.class, intent);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
    }
}
