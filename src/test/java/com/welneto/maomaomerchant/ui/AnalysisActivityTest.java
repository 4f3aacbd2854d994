/*
 * Checks that the analysis screen shows the same two page titles in its tab strip and inside its
 * pager.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;

import org.junit.Test;

import java.util.Arrays;

public class AnalysisActivityTest extends AppTestBase {

    @Test
    public void showsItsTwoPages() {
        AnalysisActivity screen = launch(AnalysisActivity.class);

        assertEquals(Arrays.asList("Tab0", "Tab1"), texts(screen.findViewById(R.id.tab_titles)));
        assertEquals(Arrays.asList("Tab0", "Tab1"), texts(screen.findViewById(R.id.viewpager)));
    }
}
