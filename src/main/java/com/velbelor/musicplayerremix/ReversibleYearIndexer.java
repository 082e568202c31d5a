package com.velbelor.musicplayerremix;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.widget.SectionIndexer;

import java.util.TreeSet;

/**
 * Fast-scroll sections over a cursor's year column (YEAR, FIRST_YEAR or "minyear") sorted oldest
 * first or, when reversed, newest first. The sections are the distinct years found in the cursor,
 * listed in the direction fixed at construction; a missing year counts as 0 and shows as "?". The
 * binary search follows the same direction. The sections are read again when the cursor is
 * swapped or its data change.
 */
public class ReversibleYearIndexer extends DataSetObserver implements SectionIndexer {

	private Cursor m_cursor;
	private final int m_columnIndex;
	private final boolean m_reversed;
	private int[] m_years = new int[0];
	private String[] m_sections = new String[0];
	private boolean m_sectionsValid = false;

	public ReversibleYearIndexer(Cursor cursor, int yearColumnIndex, boolean reversed) {
		m_columnIndex = yearColumnIndex;
		m_reversed = reversed;
		setCursor(cursor);
	}

	/**
	 * Swaps the cursor (null detaches it); the sections are rebuilt from the new cursor.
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
		m_sectionsValid = false;
	}

	@Override
	public Object[] getSections() {
		buildSections();
		return m_sections;
	}

	/**
	 * The first row whose year is at or past the section's year in the sort direction.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		buildSections();
		if(m_cursor == null || m_cursor.isClosed() || m_years.length == 0 || sectionIndex <= 0) {
			return 0;
		}
		if(sectionIndex >= m_years.length) {
			sectionIndex = m_years.length - 1;
		}

		int savedPosition = m_cursor.getPosition();
		int year = m_years[sectionIndex];
		int low = 0;
		int high = m_cursor.getCount();

		while(low < high) {
			int mid = (low + high) >>> 1;
			if(compare(getYear(mid), year) < 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}

		m_cursor.moveToPosition(savedPosition);
		return low;
	}

	/**
	 * The last section whose year the row's year is at or past in the sort direction.
	 */
	@Override
	public int getSectionForPosition(int position) {
		buildSections();
		if(m_cursor == null || m_cursor.isClosed() || position < 0 || position >= m_cursor.getCount()) {
			return 0;
		}

		int savedPosition = m_cursor.getPosition();
		int year = getYear(position);
		m_cursor.moveToPosition(savedPosition);

		// m_years is ordered in the sort direction, so the same comparison searches it
		int low = 0;
		int high = m_years.length;
		while(low < high) {
			int mid = (low + high) >>> 1;
			if(compare(m_years[mid], year) <= 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return Math.max(0, low - 1);
	}

	@Override
	public void onChanged() {
		super.onChanged();
		m_sectionsValid = false;
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		m_sectionsValid = false;
	}

	private void buildSections() {
		if(m_sectionsValid) {
			return;
		}
		TreeSet<Integer> years = new TreeSet<Integer>();
		if(m_cursor != null && !m_cursor.isClosed()) {
			int savedPosition = m_cursor.getPosition();
			int count = m_cursor.getCount();
			for(int i = 0; i < count; i++) {
				years.add(getYear(i));
			}
			m_cursor.moveToPosition(savedPosition);
		}

		m_years = new int[years.size()];
		m_sections = new String[years.size()];
		int i = 0;
		for(Integer year : (m_reversed ? years.descendingSet() : years)) {
			m_years[i] = year;
			m_sections[i] = (year > 0) ? String.valueOf(year) : "?";
			i++;
		}
		m_sectionsValid = true;
	}

	private int getYear(int position) {
		// a missing column (index -1) or an unreadable value counts as no year
		try {
			if(!m_cursor.moveToPosition(position) || m_cursor.isNull(m_columnIndex)) {
				return 0;
			}
			return m_cursor.getInt(m_columnIndex);
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Negated when reversed, so that "before" always means earlier in the cursor.
	 */
	private int compare(int year, int otherYear) {
		int result = (year < otherYear) ? -1 : ((year == otherYear) ? 0 : 1);
		return m_reversed ? -result : result;
	}
}
