/*
 * Checks the members screen for user 1 against the stub's users and shopMembers tables, which a
 * test may extend before launching. It covers which shop's members are listed and that tapping a
 * name opens that member's profile. It also covers that reaching the end of the list loads a
 * second page. Finally, choosing a shop without members in the toolbar spinner shows only the
 * no-result hint.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.model.UserVO;

import org.junit.Test;

import java.util.List;

public class MemberMgmtActivityTest extends AppTestBase {

    private static RecyclerView list(MemberMgmtActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void listsMembersOfTheFirstVerifiedShopAndOpensOne() throws Exception {
        loginAs("1");
        MemberMgmtActivity activity = launch(MemberMgmtActivity.class);
        waitFor(() -> texts(list(activity)).contains("Cleo"));

        // Rows follow the stub's order; position 1 is Ben, whose id 10201 the started intent
        // carries.
        assertEquals("[Leo, Ben, Cleo]", texts(list(activity)).toString());
        list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtview_poster_name).performClick();
        Intent started = nextStarted(activity);
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10201", ((UserVO) started.getSerializableExtra("com.welneto.maomaomerchant.extra_uservo")).getId());
    }

    @Test
    public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
        // 52 added members plus Leo, Ben and Cleo make 55 for shop 10101; the first page holds 50,
        // so 5 arrive with the second.
        for (int i = 0; i < 52; i++) {
            JsonObject user = new JsonObject();
            // Ids are 10250 followed by the index, such as 102500 and 1025051; they only need to
            // differ from each other.
            user.addProperty("id", "10250" + i);
            user.addProperty("nickname", "Fan " + i);
            stub.store.table("users").add(user);
            JsonObject member = new JsonObject();
            member.addProperty("petShopId", "10101");
            member.addProperty("userId", "10250" + i);
            stub.store.table("shopMembers").add(member);
        }
        loginAs("1");
        MemberMgmtActivity activity = launch(MemberMgmtActivity.class);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 50);

        // Scrolling to row 49, the last one loaded, is what requests the second page.
        list(activity).smoothScrollToPosition(49);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 55);
        list(activity).scrollToPosition(54);
        waitFor(() -> texts(list(activity)).contains("Fan 51"));
        List<String> shown = texts(list(activity));
        // The added members follow Leo, Ben and Cleo in insertion order, so Fan 47 to Fan 51 are
        // the last five of 55.
        assertEquals("[Fan 47, Fan 48, Fan 49, Fan 50, Fan 51]", shown.subList(shown.size() - 5, shown.size()).toString());
    }

    @Test
    public void aShopWithoutMembersShowsNoneOfTheLastShops() throws Exception {
        loginAs("1");
        MemberMgmtActivity activity = launch(MemberMgmtActivity.class);
        waitFor(() -> texts(list(activity)).contains("Cleo"));
        Spinner shops = (Spinner) ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.menuitem_1).getActionView();
        // The spinner lists two shops; index 1 has no members.
        assertEquals(2, shops.getCount());

        shops.setSelection(1);
        waitFor(() -> !texts(list(activity)).contains("Cleo"));
        // An empty result still shows one row holding the hint text.
        assertEquals("[" + activity.getString(R.string.no_result_hint) + "]", texts(list(activity)).toString());
    }
}
