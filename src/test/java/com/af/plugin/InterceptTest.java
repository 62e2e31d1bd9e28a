/*
 * Pins down Intercept's splitting: $ is the default separator, an explicit regex replaces it, and
 * getRegex counts pieces from the right, starting at 1.
 */
package com.af.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterceptTest {

	private Intercept intercept = new Intercept();

	@Test
	public void splitsOnDollarOrGivenRegex() {
		assertArrayEquals(new String[] { "a", "b", "c" }, intercept.intercept("a$b$c"));
		assertArrayEquals(new String[] { "a", "b$c" }, intercept.intercept("a,b$c", ","));
	}

	@Test
	public void getRegexCountsFromTheRight() {
		assertEquals("c", intercept.getRegex("a$b$c", 1));
		assertEquals("a", intercept.getRegex("a$b$c", 3));
	}
}
