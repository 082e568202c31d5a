/*
 * Builds two-column MatrixCursors and checks that ReversibleAlphabetIndexer and
 * ReversibleYearIndexer map sections to their first rows, and rows to their sections. Each indexer
 * is checked with its values sorted ascending and descending.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.MatrixCursor;

// The fast-scroll indexers of the browse lists, over columns sorted either way.
@RunWith(RobolectricTestRunner.class)
public class IndexersTest {

	/**
	 * Column 0 holds the row index as _id, and column 1 holds the values that the indexers read.
	 */
	private static MatrixCursor cursor(Object... values) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "v" });
		for (int i = 0; i < values.length; i++) {
			c.addRow(new Object[] { i, values[i] });
		}
		return c;
	}

	@Test
	public void alphabetIndexerBothWays() {
		String az = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		ReversibleAlphabetIndexer up = new ReversibleAlphabetIndexer(cursor("Abba", "Beck", "Beirut", "Cake"), 1, az, false);
		// Beck, at row 1, is the first B.
		assertEquals(1, up.getPositionForSection(az.indexOf('B')));
		assertEquals(az.indexOf('C'), up.getSectionForPosition(3));

		String za = " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210";
		ReversibleAlphabetIndexer down = new ReversibleAlphabetIndexer(cursor("Cake", "Beirut", "Beck", "Abba"), 1, za, true);
		// In descending order B starts at row 1, and A (Abba) is at row 3.
		assertEquals(1, down.getPositionForSection(za.indexOf('B')));
		assertEquals(3, down.getPositionForSection(za.indexOf('A')));
		assertEquals(za.indexOf('C'), down.getSectionForPosition(0));
	}

	@Test
	public void yearIndexerBothWays() {
		ReversibleYearIndexer newest = new ReversibleYearIndexer(cursor(2010, 2010, 1999, 1990), 1, true);
		// Three distinct years give three sections; newest first, 1999 is section 1 and starts at
		// row 2.
		assertEquals(3, newest.getSections().length);
		assertEquals("1999", newest.getSections()[1].toString());
		assertEquals(2, newest.getPositionForSection(1));

		ReversibleYearIndexer oldest = new ReversibleYearIndexer(cursor(1990, 1999, 2010, 2010), 1, false);
		assertEquals("1990", oldest.getSections()[0].toString());
		// Row 3 holds 2010, the third section, at index 2.
		assertEquals(2, oldest.getSectionForPosition(3));
	}
}
