/*
 * Runs every RadioScreenTest check on Radio115574, whose first rows are the news and classical
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115574Test extends RadioScreenTest<Radio115574> {

	@Override
	protected Class<Radio115574> screenClass() {
		return Radio115574.class;
	}

	@Override
	protected String title() {
		return "Radio 115574";
	}

	@Override
	protected String[] stations() {
		return new String[] { "news", "classical" };
	}
}
