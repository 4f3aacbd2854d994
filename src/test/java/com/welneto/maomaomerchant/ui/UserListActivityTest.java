/*
 * Robolectric tests of the user list screen. They reuse UserDetailActivityTest's static helpers to
 * open a profile and read the list. One test reaches the list by tapping the fans count on user
 * 110's profile header, then expects Jack and Kate, and expects a tap on the first row to open
 * user 111. The other is logged in as 110 and launches the list with only a type, and expects Kate
 * alone.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.Test;

import java.util.Arrays;

public class UserListActivityTest extends AppTestBase {

    @Test
    public void listsAUsersFansFromTheProfileCard() throws Exception {
        loginAs("1");
        UserDetailActivity profile = UserDetailActivityTest.openProfile(UserDetailActivityTest.profileIntent(stub, "110"));
        UserDetailActivityTest.list(profile).getHeaderView(0).findViewById(R.id.txtview_user_info_fans).performClick();
        Intent intent = nextStarted(profile);
        // 121 is the list type sent by the fans tap; the second test puts 120 itself.
        assertEquals(121, intent.getIntExtra("com.welneto.maomaomerchant.extra_user_list_type", 0));

        UserListActivity fans = launch(UserListActivity.class, intent);
        waitFor(() -> UserDetailActivityTest.posts(fans) == 2);
        assertEquals(Arrays.asList("Jack", "Kate"), texts(UserDetailActivityTest.list(fans)));

        UserDetailActivityTest.list(fans).findViewHolderForAdapterPosition(0).itemView.performClick();
        UserVO opened = (UserVO) nextStarted(fans).getSerializableExtra("com.welneto.maomaomerchant.extra_uservo");
        assertEquals("111", opened.getId());
    }

    @Test
    public void followsOfTheLoggedInUserWithoutAUserGiven() throws Exception {
        loginAs("110");
        // No user extra is put, so the list has only the logged-in user to go by.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserListActivity.class);
        intent.putExtra("com.welneto.maomaomerchant.extra_user_list_type", 120);
        UserListActivity follows = launch(UserListActivity.class, intent);
        waitFor(() -> UserDetailActivityTest.posts(follows) == 1);
        assertEquals(Arrays.asList("Kate"), texts(UserDetailActivityTest.list(follows)));
    }
}
