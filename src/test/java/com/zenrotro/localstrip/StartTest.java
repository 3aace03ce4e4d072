/*
 * Starts the app from its launcher against the default stub data and checks what the home tab
 * shows first: the four bottom tabs with the first one checked, one indicator dot per ad, and the
 * current and past activity lists. The dots are counted by splitting the transcript on their
 * label, which gives one more piece than there are dots: 4 pieces means 3 dots.
 */
package com.zenrotro.localstrip;

import static org.junit.Assert.assertTrue;

import com.zenrotro.device.Device;
import com.zenrotro.device.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheFourTabsAndTheHomeTabAsServed() throws Exception {
		StubServer.reset("");
		String screen = new Device().run("start\nshow");
		assertTrue(screen, screen.contains("screen: MainActivity [tab HomeActivity]"));
		assertTrue(screen, screen.contains("RadioButton0 RadioButton [x] top #00b59c \"活动\"\n        RadioButtonFree RadioButton [ ] top #9e9e9e \"免费\"\n"
				+ "        RadioButton1 RadioButton [ ] top #9e9e9e \"消息\"\n        RadioButton2 RadioButton [ ] top #9e9e9e \"我\""));
		// three ads, one dot each; the current activities; the past ones, a page of six
		assertTrue(screen, screen.split("image_indicator ImageView").length == 4);
		assertTrue(screen, screen.contains("0: 春游华山 | 10/09-10/11 | 150 | ￥88.00\n"));
		// Both lists print rows from 0. This row 5 is in the current list, and the next one is the
		// past list's row 5, the sixth and last of its first page.
		assertTrue(screen, screen.contains("5: 兵马俑一日游 | 10/17 | 15 | 未定\n"));
		assertTrue(screen, screen.contains("5: 美食节 | 02/27 | 15 | ￥25.00\n"));
	}
}
