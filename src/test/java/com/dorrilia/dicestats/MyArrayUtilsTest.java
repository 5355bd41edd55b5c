/*
 * Checks that concat joins two arrays in order and, when either is empty, returns the other array
 * itself.
 */
package com.dorrilia.dicestats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MyArrayUtilsTest {

	@Test
	public void concatJoinsInOrderAndReturnsTheOtherArrayWhenOneIsEmpty() {
		assertArrayEquals(new Integer[] {1, 2, 3}, MyArrayUtils.concat(new Integer[] {1, 2}, new Integer[] {3}));
		Integer[] only = {4};
		assertSame(only, MyArrayUtils.concat(new Integer[0], only));
		assertSame(only, MyArrayUtils.concat(only, new Integer[0]));
	}
}
