/*
 * Runs every RadioScreenTest check on Radio115577, whose first rows are the jazz and classical
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115577Test extends RadioScreenTest<Radio115577> {

	@Override
	protected Class<Radio115577> screenClass() {
		return Radio115577.class;
	}

	@Override
	protected String title() {
		return "Radio 115577";
	}

	@Override
	protected String[] stations() {
		return new String[] { "jazz", "classical" };
	}
}
