/*
 * Checks the settings screen for logged-in user 1: its counters and the screens they open, saving
 * profile edits to BackendStub, showing the profile once after recreation, and the default avatar.
 * clickAndNext taps a view, takes the next started intent and asserts both its target class and
 * that it carries user 1's UserVO. Every test therefore logs in as user 1 first. Native graphics
 * mode is set so the avatar's pixels can be read.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest extends AppTestBase {

    private static Intent clickAndNext(SettingsActivity settings, int id, Class<?> expected) {
        settings.findViewById(id).performClick();
        Intent next = nextStarted(settings);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Every screen opened from the settings must receive the logged-in user's UserVO, id "1".
        assertEquals("1", ((UserVO) next.getSerializableExtra("com.welneto.maomaomerchant.extra_uservo")).getId());
        return next;
    }

    @Test
    public void countersShowAndOpenTheirScreensWithTheUser() {
        loginAs("1");
        // The screen is reached through the main menu's settings item instead of a direct launch.
        SettingsActivity settings = MainActivityTest.openFromMenu(R.id.action_settings, SettingsActivity.class);
        assertTrue(texts(settings.findViewById(R.id.settings_container))
                .containsAll(Arrays.asList("Mia", "Owner of Bark Avenue", "Posts 1", "Follows 0", "Fans 0", "Pets 0")));

        clickAndNext(settings, R.id.txtview_user_info_posts, UserDetailActivity.class);
        // Follows and fans open the same UserListActivity and are told apart only by the list-type
        // extra, 120 and 121 here.
        assertEquals(120, clickAndNext(settings, R.id.txtview_user_info_follows, UserListActivity.class)
                .getIntExtra("com.welneto.maomaomerchant.extra_user_list_type", 0));
        assertEquals(121, clickAndNext(settings, R.id.txtview_user_info_fans, UserListActivity.class)
                .getIntExtra("com.welneto.maomaomerchant.extra_user_list_type", 0));
        clickAndNext(settings, R.id.txtview_user_info_pets, PetInfoActivity.class);
    }

    @Test
    public void profileEditIsSavedAndARefusedSaveFallsBackToIt() throws Exception {
        loginAs("1");
        SettingsActivity settings = launch(SettingsActivity.class);
        PersonalFragmentTest.enterText(settings.findViewById(R.id.txtview_user_nick_name), "Mia Chen");
        PersonalFragmentTest.enterText(settings.findViewById(R.id.txtview_user_desc), "Cats and dogs");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        // Waiting on the stored nickname confirms the save request finished before the description
        // is checked.
        waitFor(() -> "Mia Chen".equals(stub.store.get("users", "1").get("nickname").getAsString()));
        assertEquals("Cats and dogs", stub.store.get("users", "1").get("desc").getAsString());

        // Saving an empty nickname must be refused: the wait ends when the app's UserVO nickname
        // is not empty, and both it and the field must hold the last saved "Mia Chen".
        PersonalFragmentTest.enterText(settings.findViewById(R.id.txtview_user_nick_name), "");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        waitFor(() -> !"".equals(MaoMaoApplication.getInstance().getUserVO().getNickname()));
        assertEquals("Mia Chen", MaoMaoApplication.getInstance().getUserVO().getNickname());
        assertEquals("Mia Chen", ((TextView) settings.findViewById(R.id.txtview_user_nick_name)).getText().toString());
    }

    @Test
    public void rotatedScreenShowsTheProfileOnce() {
        loginAs("1");
        // Setting up and then recreating the activity mimics a rotation; the container must still
        // hold a single profile view.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.settings_container)).getChildCount());
    }

    @Test
    public void userWithoutAvatarSeesTheDefaultOne() throws Exception {
        loginAs("1");
        SettingsActivity settings = launch(SettingsActivity.class);
        final ImageView avatar = (ImageView) settings.findViewById(R.id.imgview_user_avatar);
        waitFor(() -> avatar.getDrawable() != null);
        // The expected colour is the centre pixel of the default male avatar decoded from
        // resources, and the shown avatar is checked against it.
        Bitmap expected = BitmapFactory.decodeResource(settings.getResources(), R.drawable.img_avatar_male_default);
        assertTrue(showsColour(avatar, expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2)));
    }
}
