/*
 * Joins two arrays into one new array, or returns the other input itself when either is empty.
 */
package com.dorrilia.dicestats;

import java.lang.reflect.Array;

public class MyArrayUtils {
	  public static <T> T[] concat(T[] a, T[] b) {
		final int alen = a.length;
		final int blen = b.length;
		
		if (alen == 0) {
		return b;
		}
		if (blen == 0) {
		return a;
		}
		
		// The new array's element type comes from a's runtime type, so b's elements must fit it.
		@SuppressWarnings("unchecked")
		final T[] result = (T[]) Array.newInstance(a.getClass().getComponentType(), alen + blen);
		System.arraycopy(a, 0, result, 0, alen);
		System.arraycopy(b, 0, result, alen, blen);
		return result;
	  }

}
