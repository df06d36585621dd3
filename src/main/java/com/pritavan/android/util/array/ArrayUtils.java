package com.pritavan.android.util.array;

import java.lang.reflect.Array;

/**
 * Static helpers for small arrays that are replaced, not changed, on every insert or removal.
 */
public final class ArrayUtils
{
    private ArrayUtils()
    {
    }
    
    /**
     * Returns a new array with item at index; the items from index on move one place up.
     */
    public static <T> T[] insert(Class<T> type, T[] array, T item, int index)
    {
        final int length = array.length;
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(type, length + 1);
        System.arraycopy(array, 0, result, 0, index);
        result[index] = item;
        System.arraycopy(array, index, result, index + 1, length - index);
        return result;
    }
    
    /**
     * Returns a new array without the item at index. An index outside the array (such as -1 from
     * indexOf) returns the array unchanged.
     */
    public static <T> T[] remove(Class<T> type, T[] array, int index)
    {
        final int length = array.length;
        if (index < 0 || index >= length)
            return array;
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(type, length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, length - index - 1);
        return result;
    }
    
    /**
     * The index of the first element that is the same object as item, or -1.
     */
    public static <T> int indexOf(T[] array, T item)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] == item)
                return i;
        }
        return -1;
    }
    
    /**
     * A shallow copy, typed as type[], so the original can change while the copy is walked.
     */
    public static <T> T[] clone(Class<T> type, T[] array)
    {
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(type, array.length);
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }
}
