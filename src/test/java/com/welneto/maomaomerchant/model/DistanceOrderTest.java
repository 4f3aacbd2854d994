package com.welneto.maomaomerchant.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Shops, and their test twin, order by distance; no screen sorts them yet. */
public class DistanceOrderTest {

    @Test
    public void equalDistancesCompareEqual() {
        assertEquals(0, new PetShopVO().compareTo(new PetShopVO()));
        assertEquals(0, new TestVO().compareTo(new TestVO()));
    }
}
