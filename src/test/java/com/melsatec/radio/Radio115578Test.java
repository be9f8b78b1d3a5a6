/*
 * Runs every RadioScreenTest check on Radio115578, whose first rows are the rock and news
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115578Test extends RadioScreenTest<Radio115578> {

	@Override
	protected Class<Radio115578> screenClass() {
		return Radio115578.class;
	}

	@Override
	protected String title() {
		return "Radio 115578";
	}

	@Override
	protected String[] stations() {
		return new String[] { "rock", "news" };
	}
}
