/*
 * Runs every RadioScreenTest check on Radio115593, whose first rows are the classical and jazz
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115593Test extends RadioScreenTest<Radio115593> {

	@Override
	protected Class<Radio115593> screenClass() {
		return Radio115593.class;
	}

	@Override
	protected String title() {
		return "Radio 115593";
	}

	@Override
	protected String[] stations() {
		return new String[] { "classical", "jazz" };
	}
}
