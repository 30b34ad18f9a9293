package com.mirevio.pad.util;

/**
 * 查找数组中元素的前一个元素和后一个元素类
 */
public class ArrayNeighbors {

    /**
     * Treats null and zero-length arrays alike, so the lookups below return the default instead of
     * throwing.
     */
    public static <V> boolean isEmpty(V[] array) {
        return (array == null || array.length == 0);
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的前一个元素。<br>
     * <p/>
     * 如果 array 为 null、空数组将返回 defaultValue<br>
     * 如果 array 中不包含 value，将返回 defaultValue<br>
     * 如果 value 是数组中的第1个元素，会根据 loop 的取值返回 defaultValue 或 最后一个元素<br>
     * <p/>
     * 例：<br>
     * findPreviousOrDefault(null, "b", "a", false) => return "a"<br>
     * findPreviousOrDefault(new String[0], "b", "a", false) => return "a"<br>
     * findPreviousOrDefault(new String[]{"c", "b", "a"}, "b", "d", false) => return "c"<br>
     * findPreviousOrDefault(new String[]{"c", "b", "a"}, "b", "d", true) => return "c"<br>
     * findPreviousOrDefault(new String[]{"c", "b", "a"}, "c", "d", false) => return "d"<br>
     * findPreviousOrDefault(new String[]{"c", "b", "a"}, "c", "d", true) => return "a"
     *
     * @param array        数组
     * @param value        给定元素
     * @param defaultValue 默认返回的值
     * @param loop         指定 value 为第1个元素时，是否循环查找（即返回最后一个元素）
     */
    public static <V> V findPreviousOrDefault(V[] array, V value,
                                              V defaultValue, boolean loop) {
        if (isEmpty(array)) return defaultValue;

        // -1 means "not found". The scan stops at the first match, so with duplicates the
        // neighbour of the first occurrence is returned. Elements are compared with
        // ArrayUtil.objectsEqual, not ==.
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            V v = array[i];
            if (ArrayUtil.objectsEqual(value, v)) {
                index = i;
                break;
            }
        }

        // For a one-element array that holds value, loop=true returns that same element and
        // loop=false returns defaultValue.
        if (index != -1) {
            // 已找到要查找的元素
            if (index == 0) {
                // 是第1个元素，根据 loop 的取值返回默认值或上一个元素
                return loop ? array[array.length - 1] : defaultValue;
            } else {
                // 不是第1个元素，直接返回上一个元素
                return array[index - 1];
            }
        }

        return defaultValue;
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的后一个元素。<br>
     * <p/>
     * 如果 array 为 null、空数组将返回 defaultValue<br>
     * 如果 array 中不包含 value，将返回 defaultValue<br>
     * 如果 value 是数组中的末尾元素，会根据 loop 的取值返回 defaultValue 或 第一个元素<br>
     * <p/>
     * 例：<br>
     * findNextOrDefault(null, "b", "c", false) => return "c"<br>
     * findNextOrDefault(new String[0], "b", "c", false) => return "c"<br>
     * findNextOrDefault(new String[]{"a", "b", "c"}, "b", "d", false) => return "c"<br>
     * findNextOrDefault(new String[]{"a", "b", "c"}, "b", "d", true) => return "c"<br>
     * findNextOrDefault(new String[]{"a", "b", "c"}, "c", "d", false) => return "d"<br>
     * findNextOrDefault(new String[]{"a", "b", "c"}, "c", "d", true) => return "a"
     *
     * @param array        数组
     * @param value        给定元素
     * @param defaultValue 默认返回的值
     * @param loop         指定 value 为末尾元素时，是否循环查找（即返回第一个元素）
     */
    public static <V> V findNextOrDefault(V[] array, V value,
                                          V defaultValue, boolean loop) {
        if (isEmpty(array)) return defaultValue;

        // Uses the same first-match rule as findPreviousOrDefault: for {"a","b","a"} and "a", the
        // result is "b", taken from index 0.
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            V v = array[i];
            if (ArrayUtil.objectsEqual(value, v)) {
                index = i;
                break;
            }
        }

        // A one-element array that holds value gives back that element when loop is true, because
        // the first and last index coincide.
        if (index != -1) {
            // 已找到要查找的元素
            if (index == array.length - 1) {
                // 是末尾元素，根据 loop 的取值返回默认值或第一个元素
                return loop ? array[0] : defaultValue;
            } else {
                // 不是末尾元素，直接返回下一个元素
                return array[index + 1];
            }
        }

        return defaultValue;
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的前一个元素。<br>
     * <p/>
     * 如果 array 为 null、空数组，或不包含 value，将返回 null。
     *
     * @see #findPreviousOrDefault(Object[], Object, Object, boolean)
     */
    public static <V> V findPrevious(V[] array, V value, boolean loop) {
        // With null as the default, a null result cannot tell "value absent" apart from "neighbour
        // element is null".
        return findPreviousOrDefault(array, value, null, loop);
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的后一个元素。<br>
     * <p/>
     * 如果 array 为 null、空数组，或不包含 value，将返回 null。
     *
     * @see #findNextOrDefault(Object[], Object, Object, boolean)
     */
    public static <V> V findNext(V[] array, V value, boolean loop) {
        return findNextOrDefault(array, value, null, loop);
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的前一个元素。
     *
     * @see #findPreviousOrDefault(Object[], Object, Object, boolean)
     */
    public static long findPreviousLong(long[] array, long value,
                                        long defaultValue, boolean loop) {
        // Only an empty array is rejected here, and it throws instead of returning defaultValue as
        // the generic version does.
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be "
                    + "greater than 0.");
        }
        // The primitives are boxed so the generic search can be reused. If value is absent, the
        // boxed defaultValue comes back.
        Long defLong = findPreviousOrDefault(ArrayUtil.toLongObjectArray(array),
                value, defaultValue, loop);
        return defLong.longValue();
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的后一个元素。
     *
     * @see #findNextOrDefault(Object[], Object, Object, boolean)
     */
    public static long findNextLong(long[] array, long value,
                                    long defaultValue, boolean loop) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be "
                    + "greater than 0.");
        }
        Long defLong = findNextOrDefault(ArrayUtil.toLongObjectArray(array),
                value, defaultValue, loop);
        return defLong.longValue();
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的前一个元素。
     *
     * @see #findPreviousOrDefault(Object[], Object, Object, boolean)
     */
    public static int findPreviousInt(int[] array, int value,
                                      int defaultValue, boolean loop) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be "
                    + "greater than 0.");
        }
        Integer defInt = findPreviousOrDefault(ArrayUtil.toIntegerObjectArray(array),
                value, defaultValue, loop);
        return defInt.intValue();
    }

    /**
     * 从给定的数组中，返回指定元素在数组中的后一个元素。
     *
     * @see #findNextOrDefault(Object[], Object, Object, boolean)
     */
    public static int findNextInt(int[] array, int value,
                                  int defaultValue, boolean loop) {
        if (array.length == 0) {
            throw new IllegalArgumentException("The length of source array must be "
                    + "greater than 0.");
        }
        Integer defInt = findNextOrDefault(ArrayUtil.toIntegerObjectArray(array),
                value, defaultValue, loop);
        return defInt.intValue();
    }
}
