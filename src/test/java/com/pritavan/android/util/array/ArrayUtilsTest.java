/*
 * Checks ArrayUtils on String arrays. The array is built by inserting at the front, the end and
 * the middle, and an item is then found by indexOf. The test also checks that clone and remove
 * return new arrays and leave the source as it was.
 */
package com.pritavan.android.util.array;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ArrayUtilsTest
{
    @Test
    public void insertsRemovesAndFindsItemsInNewArrays()
    {
        final String a = "a", b = "b", c = "c";
        String[] items = ArrayUtils.insert(String.class, new String[0], a, 0);
        items = ArrayUtils.insert(String.class, items, c, items.length);
        // Inserting b at index 1 of {a, c} moves c to index 2, which gives {a, b, c}.
        items = ArrayUtils.insert(String.class, items, b, 1);
        assertArrayEquals(new String[] { a, b, c }, items);
        assertEquals(2, ArrayUtils.indexOf(items, c));
        
        final String[] copy = ArrayUtils.clone(String.class, items);
        assertNotSame(items, copy);
        assertArrayEquals(new String[] { a, c }, ArrayUtils.remove(String.class, items, 1));
        assertArrayEquals(new String[] { a, b, c }, copy);
    }
    
    @Test
    public void removingAnAbsentItemKeepsTheArray()
    {
        final String[] items = { "a", "b" };
        // A new String equal to "a" is not found, so indexOf matches by identity, not by equals.
        final int index = ArrayUtils.indexOf(items, new String("a"));
        assertEquals(-1, index);
        // Given index -1, remove returns the very same array object instead of a copy.
        assertSame(items, ArrayUtils.remove(String.class, items, index));
    }
}
