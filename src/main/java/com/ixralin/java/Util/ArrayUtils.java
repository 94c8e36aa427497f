/*
 * Static helpers that find an element in an array and return the element just before or after it,
 * optionally wrapping around the ends. The object-array getLast and getNext do a linear search
 * with ObjectUtils.isEquals. They fall back to a default when the array is empty, when the item is
 * absent, or when the edge is reached without wrapping. The overloads without a default pass null.
 * The long and int overloads box their arrays through ObjectUtils and delegate to the object
 * versions, unboxing the result.
 */
package com.ixralin.java.Util;

/**
 * 数组工具类
 *
 */
public class ArrayUtils {
	/**
	 * 判断数组是否为空
	 * @param array 要判断的数组
	 * @return 数组为null或长度为0时返回true
	 */
	public static <V> boolean isEmpty(V[] array) {
		  return (array == null || array.length == 0);
	}
	
	 /**
     * 取数组中指定元素的前一个元素
     *
     * @param source 源数组
     * @param item 当前元素
     * @param defaultItem 找不到时返回的默认值
     * @param rotate 是否首尾相连
     * @return 前一个元素，找不到时返回defaultItem
     */
    public static <V> V getLast(V[] source, V item,
                                          V defaultItem, boolean rotate) {
        if (isEmpty(source)) {
            return defaultItem;
        }
        
        int currIndex = -1;
        // Only the first match counts: for {a, b, a} with item a, currIndex is 0, so the result is
        // taken from the start of the array.
        for (int i = 0; i < source.length; i++) {
            if (ObjectUtils.isEquals(item, source[i])) {
                currIndex = i;
                break;
            }
        }
        
        if (currIndex == -1) {
            return defaultItem;
        }
        
        // Example: with source {1,2,3} and item 1, the result is 3 when rotate is true and
        // defaultItem otherwise.
        if (currIndex == 0) {
            return rotate ? source[source.length - 1] : defaultItem;
        } else {
            return source[currIndex - 1];
        }
    }
    
    /**
     * 取数组中指定元素的后一个元素
     *
     * @param source 源数组
     * @param item 当前元素
     * @param defaultItem 找不到时返回的默认值
     * @param rotate 是否首尾相连
     * @return 后一个元素，找不到时返回defaultItem
     */
    public static <V> V getNext(V[] source, V item,
                                          V defaultItem, boolean rotate) {
        if (isEmpty(source)) {
            return defaultItem;
        }
        
        int currIndex = -1;
        for (int i = 0; i < source.length; i++) {
            if (ObjectUtils.isEquals(item, source[i])) {
                currIndex = i;
                break;
            }
        }
        
        if (currIndex == -1) {
            return defaultItem;
        }
        
        // Example: with source {1,2,3}, item 3 gives 1 with rotate and defaultItem without; item 2
        // gives 3.
        if (currIndex == source.length - 1) {
            return rotate ? source[0] : defaultItem;
        } else {
            return source[currIndex + 1];
        }
    }
    
    public static <V> V getLast(V[] source, V item, boolean rotate) {
        return getLast(source, item, null, rotate);
    }
    
    public static <V> V getNext(V[] source, V item, boolean rotate) {
        return getNext(source, item, null, rotate);
    }
    
    public static long getLast(long[] source, long item,
            long defaultItem, boolean rotate) {
		// Empty primitive arrays throw here instead of returning the default, unlike the object
		// versions.
		if (source.length == 0) {
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		}
		// The default is boxed before delegating, so on a miss it comes back and is unboxed to a
		// primitive long.
		return getLast(ObjectUtils.transformLongArray(source),
				Long.valueOf(item), Long.valueOf(defaultItem), rotate)
				.longValue();
	}

	public static long getNext(long[] source, long item,
			long defaultItem, boolean rotate) {
		if (source.length == 0) {
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		}
		return getNext(ObjectUtils.transformLongArray(source),
				Long.valueOf(item), Long.valueOf(defaultItem), rotate)
				.longValue();
	}

	public static int getLast(int[] source, int item,
			int defaultItem, boolean rotate) {
		if (source.length == 0) {
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		}
		return getLast(ObjectUtils.transformIntArray(source),
				Integer.valueOf(item), Integer.valueOf(defaultItem), rotate)
				.intValue();
	}

	public static int getNext(int[] source, int item,
			int defaultItem, boolean rotate) {
		if (source.length == 0) {
			throw new IllegalArgumentException(
					"The length of source array must be greater than 0.");
		}
		return getNext(ObjectUtils.transformIntArray(source),
				Integer.valueOf(item), Integer.valueOf(defaultItem), rotate)
				.intValue();
	}
}
