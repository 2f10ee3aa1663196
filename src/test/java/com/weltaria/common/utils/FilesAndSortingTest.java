/*
 * Tests the FilesUtil byte-file and asset helpers and MapComparator's ordering of map lists by one
 * key. rows wraps each value in its own map under "k", and keys reads the values back in list
 * order. Together they let each sort be checked as a plain list.
 */
package com.weltaria.common.utils;

import com.weltaria.AppRun;
import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FilesAndSortingTest extends AppRun {

    @Test
    public void dataFilesAndAssets() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String dir = ctx.getFilesDir().getPath() + "/";
        FilesUtil.saveData(dir, "score.bin", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, FilesUtil.readData(dir, "score.bin"));
        // Reading a file that does not exist answers null rather than failing.
        assertNull(FilesUtil.readData(dir, "none.bin"));
        assertTrue(FilesUtil.assetFileExists(ctx, "banhao.txt"));
        assertFalse(FilesUtil.assetFileExists(ctx, "none.txt"));
    }

    static List<Map<String, Object>> rows(Object... values) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object v : values) {
            Map<String, Object> row = new HashMap<>();
            row.put("k", v);
            rows.add(row);
        }
        return rows;
    }

    static List<Object> keys(List<Map<String, Object>> rows) {
        List<Object> keys = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            keys.add(row.get("k"));
        }
        return keys;
    }

    @Test
    public void mapsSortByNumberTextAndBlanks() {
        List<Map<String, Object>> numbers = rows("10", "9", 2.5);
        MapComparator.sort(numbers, "k", false, true);
        // Number-like values compare by value across strings and doubles, so 2.5 < "9" < "10",
        // whereas a text comparison would put "10" before "9". With the fourth argument false, the
        // order is reversed.
        assertEquals(Arrays.asList(2.5, "9", "10"), keys(numbers));
        MapComparator.sort(numbers, "k", false, false);
        assertEquals(Arrays.asList("10", "9", 2.5), keys(numbers));

        List<Map<String, Object>> names = rows("Bob", " ", "amy");
        MapComparator.sort(names, "k", true, true);
        // With the third argument true, "amy" sorts before "Bob", so letters compare here
        // regardless of case, and the blank value comes first.
        assertEquals(Arrays.asList(" ", "amy", "Bob"), keys(names));
        List<Map<String, Object>> blanks = rows(" ", "");
        // A single space and an empty string compare as equal.
        assertEquals(0, new MapComparator("k", false, true).compare(blanks.get(0), blanks.get(1)));

        List<Object> mixed = new ArrayList<>(rows("b", "a"));
        mixed.add("not a map");
        MapComparator.sort(mixed, "k", false, true);
        // With a non-map element in the list, the maps keep their order, so "b" stays ahead of
        // "a".
        assertEquals("b", ((Map<?, ?>) mixed.get(0)).get("k"));
    }
}
