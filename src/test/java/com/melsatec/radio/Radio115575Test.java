/*
 * Runs every RadioScreenTest check on Radio115575, whose first rows are the jazz and news
 * stations, and whose menu lacks Refresh.
 */
package com.melsatec.radio;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Radio115575Test extends RadioScreenTest<Radio115575> {

	@Override
	protected Class<Radio115575> screenClass() {
		return Radio115575.class;
	}

	@Override
	protected String title() {
		return "Radio 115575";
	}

	@Override
	protected String[] stations() {
		return new String[] { "jazz", "news" };
	}
}
