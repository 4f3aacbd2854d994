/*
 * Drives the item picker in its breed mode (type 501) and its city mode (type 502) against the
 * backend stub. For breeds it checks that search narrows the list and that a pick returns the
 * breed, and that a breed picker without a pet type finishes without any request. For cities it
 * checks that every index letter leads to a city with that letter.
 */
package com.welneto.maomaomerchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.welneto.maomaomerchant.AppTestBase;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.adapter.AlphabetIndexAdapter;
import com.welneto.maomaomerchant.model.BreedVO;
import com.welneto.maomaomerchant.util.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemPickerActivityTest extends AppTestBase {

    /**
     * Extra value 501 opens the picker on breeds. The pet type id is added by each test as needed.
     */
    private static Intent breedPicker() {
        return new Intent(RuntimeEnvironment.getApplication(), ItemPickerActivity.class)
                .putExtra("com.welneto.maomaomerchant.extra_picker_type", 501);
    }

    @Test
    public void searchNarrowsTheBreedsAndReturnsThePickedOne() throws Exception {
        ItemPickerActivity picker = launch(ItemPickerActivity.class,
                breedPicker().putExtra("com.welneto.maomaomerchant.extra_type_id", "8t1"));
        ListView list = (ListView) picker.findViewById(R.id.item_picker_list);
        // The stub holds four breeds for type 8t1. Typing "p" leaves two, and "pu" leaves one,
        // which is clicked at position 0.
        waitFor(() -> list.getAdapter().getCount() == 4);
        EditText search = (EditText) picker.findViewById(R.id.item_search);

        search.setText("p");
        waitFor(() -> list.getAdapter().getCount() == 2);
        search.setText("pu");
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        BreedVO breed = (BreedVO) shadowOf(picker).getResultIntent().getSerializableExtra("com.welneto.maomaomerchant.extra_pet_breedvo");
        // The picked breed comes back as a serializable extra; its id in the stub is 8104.
        assertEquals("8104", breed.getId());
    }

    @Test
    public void breedPickerWithoutPetTypeEndsWithoutAsking() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Counts calls to the breed route so the test can show it was never reached.
        stub.route("type/getPetBreed", request -> {
            asked.incrementAndGet();
            return new ArrayList<>();
        });
        ItemPickerActivity picker = launch(ItemPickerActivity.class, breedPicker());
        // A fixed loop of about one second of clock time and half a second of real time, used
        // instead of waitFor, because success here means nothing happens.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(picker.isFinishing());
        assertEquals(0, asked.get());
    }

    @Test
    public void cityIndexLettersLandOnCitiesOfThatLetter() throws Exception {
        ItemPickerActivity picker = launch(ItemPickerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ItemPickerActivity.class).putExtra("com.welneto.maomaomerchant.extra_picker_type", 502));
        ListView list = (ListView) picker.findViewById(R.id.item_picker_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        AlphabetIndexAdapter cities = (AlphabetIndexAdapter) list.getAdapter();

        for (int i = 0; i < cities.getCount(); i++) {
            // For each row, its sort key's first letter gives the section, for example 'S' gives
            // 18. The row that section points to must start with the same letter.
            char letter = StringUtils.toSortKey(cities.getItem(i)).charAt(0);
            String city = cities.getItem(cities.getPositionForSection(letter - 'A'));
            assertEquals(letter + " " + city, letter, StringUtils.toSortKey(city).charAt(0));
        }
    }
}
