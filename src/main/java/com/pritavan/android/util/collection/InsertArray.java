/*
 * Fixed-capacity array of slots: inserting at an index pushes later items toward the end, and get
 * reads any slot within capacity, returning null for an index outside it.
 */
package com.pritavan.android.util.collection;

public class InsertArray<T> {
    private Object[] items;
    private int count;

    public InsertArray(int capacity) {
        items = new Object[capacity];
    }

    public int size() {
        return count;
    }

    public T get(int index) {
        return (index >= 0 && index < items.length) ? (T) items[index] : null;
    }

    public void insert(int index, T item) {
        // Valid indexes run from 0 to capacity - 1; for example, capacity 3 holding [a, b, c] with
        // insert(0, x) gives [x, a, b].
        if (index >= 0 && index <= items.length - 1) {
            // Shift the following items one slot to the right; the last one drops off.
            for (int i = items.length - 1; i > index; --i) {
                items[i] = items[i - 1];
            }
            items[index] = item;
            count++;
        } else {
            throw new RuntimeException("Invalid index.");
        }
    }

    public void citrus() {}

}
