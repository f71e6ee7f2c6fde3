/*
 * Runs the game loop on its own thread: each pass ticks, repaints, waits for that paint to finish
 * and then sleeps 100 ms. While state is not 3, the panel updates, draws and takes keys. In state
 * 3 the round is over: stateDelay counts down once per tick, then paint shows the result screen
 * instead of the panel. tick, paint and keyPressed all lock the canvas, so the loop, key events
 * and paints never run at the same time.
 */
package dalbelio.hotdog;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static final int screenWidth = 176;
	public static final int screenHeight = 220;
	/**
	 * Set by the constructor, so it refers to the canvas built most recently.
	 */
	public static GameCanvas instance;
	/**
	 * 3 ends the round; any other value lets the panel update, draw and take keys.
	 */
	public int state = 0;
	/**
	 * Ticks left in state 3 before the result screen replaces the panel's drawing.
	 */
	public int stateDelay = 0;
	/**
	 * drawBackground shifts the image left by this many pixels.
	 */
	public int backgroundOffset = 0;
	private Image background = Resources.loadImage("/hotdogBackground.png");
	HotdogGunPanel panel;

	public GameCanvas()
	{
		instance = this;
		setFullScreenMode(true);
		panel = new HotdogGunPanel();
	}

	public final void run()
	{
		while (true)
		{
			tick();
			repaint();
			// Blocks until paint has run, so each tick is followed by exactly one paint.
			serviceRepaints();
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	// The loop, the keys and the paints each hold the canvas while they change the round.
	final synchronized void tick()
	{
		if (state != 3)
		{
			panel.update();
		}
		else if (stateDelay > 0)
		{
			stateDelay--;
		}
	}

	protected final synchronized void paint(Graphics g)
	{
		if ((state != 3) || (stateDelay > 0))
		{
			panel.render(g);
			return;
		}
		drawBackground(g);
		// gameOver chooses between text entries 266 and 267; the score is drawn one font line
		// below.
		Resources.drawText(g, 10, 40, panel.gameOver ? 266 : 267);
		Resources.drawNumber(g, 10, 40 + Resources.lineHeight, panel.score);
	}

	protected final synchronized void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);
		if (state != 3)
		{
			// Maps key code -7 to 6, and the game actions LEFT to 4, RIGHT to 2 and FIRE to 9; any
			// other key reaches the panel as 0.
			panel.handleKey(keyCode == -7 ? 6 : action == LEFT ? 4 : action == RIGHT ? 2 : action == FIRE ? 9 : 0);
		}
	}

	public final void drawBackground(Graphics g)
	{
		// render leaves its clip on g, so the whole screen is opened again first.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(background, -backgroundOffset, 0, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawHud(Graphics g)
	{
		g.setColor(0x333333);
		// With a bar height of 20, the bar covers rows 200 to 219 across the full width.
		g.fillRect(0, screenHeight - Resources.bottomBarHeight, screenWidth, Resources.bottomBarHeight);
		Resources.drawNumber(g, 4, screenHeight - Resources.bottomBarHeight + 2, panel.ammo);
	}
}
