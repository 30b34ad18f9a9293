/*
 * Static helpers for null-tolerant equality and ordering, and for copying between primitive
 * long/int arrays and their boxed forms one element at a time; every converter allocates a new
 * array of the same length.
 */
package com.mirevio.pad.util;

public class ArrayUtil {


	/**
	 * Compare two objects for equality.
	 * 
	 * @param a
	 *            A object.
	 * @param b
	 *            The other object.
	 * @return true if a and b are equal
	 */
	public static boolean objectsEqual(Object a, Object b) {
		return a == b || (a == null ? b == null : a.equals(b));
	}


	public static Long[] toLongObjectArray(long[] array) {
		Long[] newArray = new Long[array.length];

		for (int i = 0; i < array.length; i++) {
			newArray[i] = array[i];
		}
		return newArray;
	}

	/**
	 * Each element is unboxed, so a null entry throws NullPointerException, and so does a null
	 * array; toPrimitiveIntArray behaves the same way.
	 */
	public static long[] toPrimitiveLongArray(Long[] longs) {
		long[] newArray = new long[longs.length];

		for (int i = 0; i < longs.length; i++) {
			newArray[i] = longs[i];
		}

		return newArray;
	}

	public static Integer[] toIntegerObjectArray(int[] array) {
		Integer[] newArray = new Integer[array.length];

		for (int i = 0; i < array.length; i++) {
			newArray[i] = array[i];
		}

		return newArray;
	}

	public static int[] toPrimitiveIntArray(Integer[] integers) {
		int[] newArray = new int[integers.length];

		for (int i = 0; i < integers.length; i++) {
			newArray[i] = integers[i];
		}

		return newArray;
	}

	/**
	 * Nulls sort first: (null, 5) gives -1, (5, null) gives 1 and two nulls give 0. Otherwise c1
	 * must implement Comparable, or the cast throws ClassCastException.
	 */
	public static <V> int compareNullSafe(V c1, V c2) {
		if (c1 == null) {
			return (c2 == null ? 0 : -1);
		}

		if (c2 == null) {
			return 1;
		}

		return ((Comparable) c1).compareTo(c2);
	}

}
