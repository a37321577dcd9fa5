/*
 * Starts GameActivity under Robolectric and checks that the LoadingScreen comes first, that both
 * loaders fill the assets, and that the menu then lays out four equal buttons in a column.
 */
package cold.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends Host {
	@Test
	public void loadsThenShowsTheMainMenuWithItsFourButtons() throws Exception {
		// Cleared first so the non-null checks below show this start loaded them.
		Assets.clickOnSound = null;
		Assets.bubbleImages[10] = null;
		Assets.squareNum10 = null;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		assertTrue(screen() instanceof LoadingScreen);
		MenuScreen menu = waitFor(MenuScreen.class);
		// Both loaders ran: loadAssets (sounds, bubbles) and loadInterfaceAssets (menu images).
		assertNotNull(Assets.clickOnSound);
		assertNotNull(Assets.bubbleImages[10]);
		assertNotNull(Assets.squareNum10);
		assertEquals(4, menu.buttons.length);
		for(int i = 0; i < 4; i++) {
			assertEquals(75, menu.buttons[i].bounds.x);
			// Rows step by 70: y is 280, 350, 420 and 490.
			assertEquals(280 + 70 * i, menu.buttons[i].bounds.y);
			assertEquals(200, menu.buttons[i].bounds.width);
		}
	}
}
