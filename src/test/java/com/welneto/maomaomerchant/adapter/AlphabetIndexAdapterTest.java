/*
 * Checks that the alphabet adapter maps A-Z section numbers to the first row under each letter.
 */
package com.welneto.maomaomerchant.adapter;

import static org.junit.Assert.assertEquals;

import com.welneto.maomaomerchant.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class AlphabetIndexAdapterTest extends AppTestBase {

    @Test
    public void indexesAShortListOfCities() {
        AlphabetIndexAdapter adapter = new AlphabetIndexAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList("上海", "天津")));
        // 上海 has the pinyin key SHANG and so sits at row 0 under S, section 18; 天津 sits at row 1
        // under T.
        assertEquals(0, adapter.getPositionForSection("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('S')));
        assertEquals(1, adapter.getPositionForSection("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('T')));
    }
}
