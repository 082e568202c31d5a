package com.velbelor.musicplayerremix;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.widget.SectionIndexer;

import java.text.Collator;
import java.util.Arrays;

/**
 * Fast-scroll sections over a cursor column sorted A to Z or, when reversed, Z to A. The sections
 * are the characters of the alphabet string, in the order given at construction; for a reversed
 * indexer the string is passed already reversed (" ZYX...A9876543210"). Each row belongs to the
 * section of its first character; the binary search follows the reversed comparison, so it works
 * on a descending column. Positions found are cached until the cursor or its data change.
 */
public class ReversibleAlphabetIndexer extends DataSetObserver implements SectionIndexer {

	private Cursor m_cursor;
	private final int m_columnIndex;
	private final String[] m_sections;
	private final boolean m_reversed;
	private final Collator m_collator;
	// position found for each section, -1 until searched
	private final int[] m_positionCache;

	public ReversibleAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet, boolean reversed) {
		m_columnIndex = sortedColumnIndex;
		m_reversed = reversed;

		int length = alphabet.length();
		m_sections = new String[length];
		m_positionCache = new int[length];
		for(int i = 0; i < length; i++) {
			m_sections[i] = Character.toString(alphabet.charAt(i));
		}

		// PRIMARY strength: case and accents do not matter, so "a" and "\u00e4" fall under "A"
		m_collator = Collator.getInstance();
		m_collator.setStrength(Collator.PRIMARY);

		setCursor(cursor);
	}

	/**
	 * Swaps the cursor (null detaches it) and clears the cached positions. The sections stay as
	 * they were built.
	 */
	public void setCursor(Cursor cursor) {
		if(m_cursor != null) {
			try {
				m_cursor.unregisterDataSetObserver(this);
			} catch(IllegalStateException e) {
				// this observer was not registered
			}
		}
		m_cursor = cursor;
		if(m_cursor != null) {
			m_cursor.registerDataSetObserver(this);
		}
		Arrays.fill(m_positionCache, -1);
	}

	@Override
	public Object[] getSections() {
		return m_sections;
	}

	/**
	 * The first row whose first character is at or past the section's character in the sort
	 * direction; the row count when no row is.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if(m_cursor == null || m_cursor.isClosed() || m_sections.length == 0) {
			return 0;
		}
		if(sectionIndex <= 0) {
			return 0;
		}
		if(sectionIndex >= m_sections.length) {
			sectionIndex = m_sections.length - 1;
		}

		if(m_positionCache[sectionIndex] != -1) {
			return m_positionCache[sectionIndex];
		}

		int savedPosition = m_cursor.getPosition();
		String letter = m_sections[sectionIndex];
		int low = 0;
		int high = m_cursor.getCount();

		// lower bound: the first row that does not compare before the letter
		while(low < high) {
			int mid = (low + high) >>> 1;
			if(compare(getValue(mid), letter) < 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}

		m_cursor.moveToPosition(savedPosition);
		m_positionCache[sectionIndex] = low;
		return low;
	}

	/**
	 * The section of the row's first character; failing an exact match, the furthest section (in
	 * the sort direction) that the row is at or past, and 0 for rows before every section. The
	 * section order is not assumed to be monotone: the reversed alphabet keeps its space first.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if(m_cursor == null || m_cursor.isClosed() || position < 0 || position >= m_cursor.getCount()) {
			return 0;
		}

		int savedPosition = m_cursor.getPosition();
		String value = getValue(position);
		m_cursor.moveToPosition(savedPosition);

		int section = 0;
		String sectionLetter = null;
		for(int i = 0; i < m_sections.length; i++) {
			int result = compare(value, m_sections[i]);
			if(result == 0) {
				return i;
			}
			if(result > 0 && (sectionLetter == null || compare(m_sections[i], sectionLetter) > 0)) {
				section = i;
				sectionLetter = m_sections[i];
			}
		}
		return section;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		Arrays.fill(m_positionCache, -1);
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		Arrays.fill(m_positionCache, -1);
	}

	private String getValue(int position) {
		// a missing column (index -1) or an unreadable value counts as an empty word
		try {
			if(!m_cursor.moveToPosition(position)) {
				return "";
			}
			String value = m_cursor.getString(m_columnIndex);
			return (value == null) ? "" : value.trim();
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Compares a word's first character (a space for an empty word) with a section letter,
	 * negated when reversed so that "before" always means earlier in the cursor.
	 */
	private int compare(String word, String letter) {
		String firstLetter = (word.length() == 0) ? " " : word.substring(0, 1);
		int result = m_collator.compare(firstLetter, letter);
		return m_reversed ? -result : result;
	}
}
