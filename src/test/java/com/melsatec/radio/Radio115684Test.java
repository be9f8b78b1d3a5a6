/*
 * Runs every RadioScreenTest check on Radio115684, whose first rows are the news and rock
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115684Test extends RadioScreenTest<Radio115684> {

	@Override
	protected Class<Radio115684> screenClass() {
		return Radio115684.class;
	}

	@Override
	protected String title() {
		return "Radio 115684";
	}

	@Override
	protected String[] stations() {
		return new String[] { "news", "rock" };
	}
}
