/*
 * Runs every RadioScreenTest check on Radio115576, whose first rows are the rock and classical
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115576Test extends RadioScreenTest<Radio115576> {

	@Override
	protected Class<Radio115576> screenClass() {
		return Radio115576.class;
	}

	@Override
	protected String title() {
		return "Radio 115576";
	}

	@Override
	protected String[] stations() {
		return new String[] { "rock", "classical" };
	}
}
