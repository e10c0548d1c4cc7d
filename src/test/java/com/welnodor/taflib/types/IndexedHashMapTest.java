package com.welnodor.taflib.types;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

public class IndexedHashMapTest {

    @Test
    public void clearAndPutAllKeepIndexes() {
        IndexedHashMap<String, String> pages = new IndexedHashMap<>();
        pages.put("Old", "old.Fragment");
        // Clearing must reset the indexes too, or Apps would not land at 0.
        pages.clear();
        // putAll indexes its entries the same way put does.
        pages.putAll(Map.of("Apps", "apps.Fragment"));
        pages.put("Settings", "settings.Fragment");

        assertEquals("Apps", pages.getKey(0));
        assertEquals("apps.Fragment", pages.get(0));
        assertEquals("settings.Fragment", pages.get(1));
    }
}
