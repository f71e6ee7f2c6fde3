/*
 * Drives the real game inside a headless MicroEmulator, stepping it by hand from the tests. The
 * rule replaces the panel's private random with one that always returns next and counts its draws,
 * so tests decide when and where a target pops up. Tests press key codes, call tick and paint
 * directly into an offscreen 176 by 220 frame, and check pixel colours and private panel fields
 * read by reflection.
 */
package dalbelio.hotdog;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.app.Headless;

// Each test starts the game in MicroEmulator and holds the canvas: the loop waits while the test ticks.
public class HotdogGameTest
{
	/**
	 * Expected colours for the open backdrop and for the gun.
	 */
	static final int backdrop = 0x6699CC, gun = 0x444444;
	GameCanvas canvas;
	HotdogGunPanel panel;
	Image frame;
	Graphics g;
	// the round's random: 1 pops nothing, 0, 4 and 2 pop lanes 0, 1 and 2
	int next = 1;
	/**
	 * Counts nextInt calls; a non-zero count shows the game loop has ticked.
	 */
	int draws = 0;

	@Rule
	public final TestRule game = (base, description) -> new Statement()
	{
		public void evaluate() throws Throwable
		{
			// Loading through the system class loader makes GameCanvas.instance the same static
			// field that the test reads.
			Headless.main(new String[] {"--appclassloader", "system", HotdogMIDlet.class.getName()});
			canvas = GameCanvas.instance;
			synchronized (canvas)
			{
				panel = canvas.panel;
				frame = Image.createImage(176, 220);
				g = frame.getGraphics();
				// Only nextInt is overridden; any other Random method still gives real random
				// values.
				field("random").set(panel, new Random()
				{
					public int nextInt()
					{
						draws++;
						return next;
					}
				});
				base.evaluate();
				// ended, so its loop leaves the next test's round alone
				canvas.state = 3;
			}
		}
	};

	final Field field(String name) throws Exception
	{
		Field f = HotdogGunPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// an update, then one paint, as the loop does; 40 ticks clear what rose before the test
	final void tick(int n)
	{
		for (int i = 0; i < n; i++)
		{
			canvas.tick();
			canvas.paint(g);
		}
	}

	final void popUp(int lane)
	{
		// Uses the value that pops the chosen lane for one tick, then goes back to 1 so no further
		// target pops.
		next = new int[] {0, 4, 2}[lane];
		tick(1);
		next = 1;
	}

	final int[] screen()
	{
		int[] rgb = new int[176 * 220];
		frame.getRGB(rgb, 0, 176, 0, 0, 176, 220);
		return rgb;
	}

	final int pixel(int x, int y)
	{
		// Drops the alpha byte so pixels compare as 0xRRGGBB.
		return screen()[y * 176 + x] & 0xFFFFFF;
	}

	@Test
	public void startsARoundFullScreen() throws Exception
	{
		// lets go of the canvas till it shows and its loop ticks
		for (int i = 0; (i < 1000) && (!canvas.isShown() || (draws == 0)); i++)
		{
			// wait releases the canvas lock so the loop thread can run; it waits 10 ms at a time,
			// for up to 10 s in total.
			canvas.wait(10);
		}
		assertTrue(canvas.isShown() && (draws > 0));
		assertEquals(220, canvas.getHeight());
		canvas.paint(g);
		assertEquals(backdrop, pixel(170, 100));
		assertEquals(0x333333, pixel(170, 215));
		assertEquals(gun, pixel(87, 175));
		assertEquals(0, panel.score);
		boolean[] raised = (boolean[]) field("raised").get(panel);
		// Every raised target has already used one ammo, so the starting total of 35 is ammo plus
		// the raised targets.
		assertEquals(35, panel.ammo + (raised[0] ? 1 : 0) + (raised[1] ? 1 : 0) + (raised[2] ? 1 : 0));
	}

	@Test
	public void targetsPopUpRiseHoldAndSinkEachForOneAmmoTillTheLast() throws Exception
	{
		tick(40);
		int[] targetY = (int[]) field("targetY").get(panel);
		int ammo = panel.ammo;
		popUp(2);
		assertEquals(ammo - 1, panel.ammo);
		tick(7);
		assertEquals(0xCC6633, pixel(126, 30));
		tick(19);
		// The target is still fully up 26 ticks after popping, then 8 ticks later it has sunk by
		// 48 pixels.
		assertEquals(23, targetY[2]);
		tick(8);
		assertEquals(71, targetY[2]);
		// Blacks out the frame so the check below only passes if paint redraws the whole screen.
		frame.getGraphics().fillRect(0, 0, 176, 220);
		canvas.paint(g);
		assertEquals(backdrop, pixel(126, 60));
		assertEquals(0x333333, pixel(170, 215));
		// Popping the last ammo ends the round (state 3) without setting gameOver.
		panel.ammo = 1;
		popUp(0);
		assertEquals(3, canvas.state);
		assertFalse(panel.gameOver);
	}

	@Test
	public void leftAndRightMoveTheGunUpToTheOuterLanes() throws Exception
	{
		canvas.keyPressed(-3);
		canvas.keyPressed(-3);
		assertEquals(0, field("lane").get(panel));
		canvas.keyPressed(-4);
		canvas.keyPressed(-4);
		canvas.keyPressed(-4);
		canvas.paint(g);
		// After two moves left pin the gun in lane 0, three moves right leave it in lane 2 at x
		// 126.
		assertEquals(gun, pixel(126, 175));
		assertEquals(backdrop, pixel(87, 175));
	}

	@Test
	public void fireHitsARaisedTargetInTheGunsLaneAndAHundredPointsWin()
	{
		tick(40);
		// One hit from 93 reaches 100 (a hit is worth 7 points), which ends the round with
		// gameOver set.
		panel.score = 93;
		popUp(1);
		tick(6);
		canvas.keyPressed(-5);
		canvas.paint(g);
		// Right after firing, the muzzle and the target flash; four ticks later the target shows
		// red.
		assertEquals(0xFFCC00, pixel(87, 157));
		assertEquals(0xFFFF66, pixel(87, 60));
		tick(4);
		assertEquals(0xFF0000, pixel(87, 60));
		assertEquals(100, panel.score);
		assertEquals(3, canvas.state);
		assertTrue(panel.gameOver);
	}

	@Test
	public void aShotNeedsTheTargetThreeQuartersUpAndTheBurstOver()
	{
		tick(40);
		popUp(1);
		// At 5 ticks the target is still too low; the shot fired after 6 ticks lands during the
		// burst; after 8 ticks a shot scores 7.
		tick(5);
		canvas.keyPressed(-5);
		tick(1);
		canvas.keyPressed(-5);
		assertEquals(0, panel.score);
		tick(2);
		canvas.keyPressed(-5);
		assertEquals(7, panel.score);
	}

	@Test
	public void aTargetSinkingUnhitCostsFourAndTheScoreShowsNoLessThanZero()
	{
		tick(40);
		panel.score = 6;
		popUp(0);
		tick(34);
		// A target that sinks unhit costs 4: 6 becomes 2, and the next miss shows 0 rather than
		// -2.
		assertEquals(2, panel.score);
		popUp(0);
		tick(34);
		assertEquals(0, panel.score);
	}

	@Test
	public void quitLosesAndAfterTheDelayTheResultShows() throws Exception
	{
		tick(40);
		int ammo = panel.ammo;
		// After quitting, a pop value and a left key must change neither ammo nor lane.
		canvas.keyPressed(-7);
		next = 0;
		canvas.keyPressed(-3);
		tick(4);
		// The panel keeps drawing for 4 ticks; the fifth tick brings the result screen.
		assertEquals(gun, pixel(87, 175));
		tick(1);
		assertEquals(backdrop, pixel(87, 175));
		assertEquals(ammo, panel.ammo);
		assertEquals(1, field("lane").get(panel));
		int[] lost = screen();
		panel.gameOver = true;
		canvas.paint(g);
		int[] won = screen();
		panel.score = 7;
		canvas.paint(g);
		// The result screen must differ between a loss and a win, and again when the score
		// changes.
		assertFalse(Arrays.equals(lost, won) || Arrays.equals(won, screen()));
	}
}
