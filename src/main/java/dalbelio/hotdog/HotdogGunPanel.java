/*
 * A three-lane shooting minigame: update() moves each lane's target through rising, holding and
 * sinking phases and randomly pops new ones, handleKey() moves the gun between lanes and fires,
 * and render() draws the scene and counts down the hit and burst timers. The per-lane arrays are
 * indexed by lanes 0 to 2. A score of 100 ends the round with gameOver true; running out of ammo
 * or key 6 ends it with gameOver false, each by setting canvas state 3 with delay 5.
 */
package dalbelio.hotdog;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HotdogGunPanel
{
	/**
	 * The lanes span two thirds of the screen, so a 240-pixel screen gives 160 pixels, about 53
	 * per lane.
	 */
	private static final int laneWidth = GameCanvas.screenWidth - GameCanvas.screenWidth / 3;
	private static int gunY;
	private static int hitScore = 7;
	private static int missPenalty = -4;
	private Random random = new Random();
	private boolean[] raised = new boolean[3];
	private Image targetImage;
	private int[] targetY = new int[3];
	private int[] hitTimer = new int[3];
	private int targetFrameWidth;
	private int holdTime = 20;
	private int moveSpeed = 6;
	private int[] holdCountdown = new int[3];
	private int[] phase = new int[3];
	private int lane = 1;
	private int burstTimer = 0;
	private Image gunImage;
	private Image burstImage;
	public short timeLimit = 255;
	public short warnLevel = 255;
	public short lifeLeft = 255;
	public boolean gameOver = false;
	public int score = 0;
	public int ammo = 35;
	public static final int floorY = GameCanvas.screenHeight - 10 - Resources.bottomBarHeight;

	public HotdogGunPanel()
	{
		gunImage = Resources.loadImage("/hotdogGun.png");
		burstImage = Resources.loadImage("/hotdogBurst.png");
		targetImage = Resources.loadImage("/hotdogTarget.png");
		// the target image holds three frames side by side
		targetFrameWidth = targetImage.getWidth() / 3;
		gunY = floorY - gunImage.getHeight();
		for (int i = 0; i < 3; i++)
		{
  			phase[i] = 0;
  			hitTimer[i] = 0;
  			// Y 65 is the target baseline; a target whose top is at 65 gets a zero-height clip and
  			// is hidden.
  			targetY[i] = 65;
  			raised[i] = false;
		}
	}

	public final void popUp(int index)
	{
		// Lanes with a raised target or a running hit animation are skipped, so only a real pop
		// costs one ammo.
		if (raised[index]) {
    		return ;
		}
		if (hitTimer[index] > 0) {
    		return ;
		}
		phase[index] = 1;
		holdCountdown[index] = holdTime;
		targetY[index] = 65;
		raised[index] = true;
		ammo--;
		if (ammo <= 0) {
  			gameOver = false;
  			GameCanvas.instance.state = 3;
  			GameCanvas.instance.stateDelay = 5;
		}
	}

	public final void render(Graphics g)
	{
		GameCanvas.instance.backgroundOffset = 0;
		GameCanvas.instance.drawBackground(g);
		GameCanvas.instance.drawHud(g);
		for (int i = 0; i < 3; i++)
		{
  			if ((raised[i]) || (hitTimer[i] > 4))
  			{
    			// Centres the frame in lane i: screen 240, lane width 160, i = 1 gives 40 + 53 +
    			// 26 = 119, minus half a frame.
    			int x = (GameCanvas.screenWidth - laneWidth) / 2 + i * laneWidth / 3 - targetFrameWidth / 2 + laneWidth / 6;
    			g.setClip(x, targetY[i], targetFrameWidth, 65 - targetY[i]);
    			// Shifting the strip left by hitTimer/4 frames picks the frame: timers 8 to 11
    			// show frame 2, 5 to 7 frame 1, and a plain raised target frame 0.
    			g.drawImage(targetImage, x - hitTimer[i] / 4 * targetFrameWidth, targetY[i], Graphics.TOP | Graphics.LEFT);
  			}
  			if (hitTimer[i] != 0) {
    			hitTimer[i] -= 1;
  			}
		}
		g.setClip(0, 0, GameCanvas.screenWidth, floorY);
		int x = (GameCanvas.screenWidth - laneWidth) / 2 + lane * laneWidth / 3 - gunImage.getWidth() / 2 + laneWidth / 6;
		g.drawImage(gunImage, x, gunY + burstTimer, Graphics.TOP | Graphics.LEFT);
		if (burstTimer >= 1)
		{
  			x = (GameCanvas.screenWidth - laneWidth) / 2 + lane * laneWidth / 3 - burstImage.getWidth() / 2 + laneWidth / 6;
  			g.drawImage(burstImage, x, gunY - burstTimer - 2, Graphics.TOP | Graphics.LEFT);
		}
		if (burstTimer != 0) {
    		burstTimer--;
		}
		if (score < 0) {
    		score = 0;
		}
		Resources.drawText(g, 10, Resources.lineHeight + 8, 265);
		Resources.drawNumber(g, 15 + Resources.textWidth(265), Resources.lineHeight + 8, score);
	}

	public final void update()
	{
		for (int i = 0; i < 3; i++)
		{
  			if (raised[i])
  			{
    			// phase: 1 rising, 0 holding, -1 sinking
    			if (targetY[i] <= 65 - targetImage.getHeight()) {
      				phase[i] = 0;
    			}
    			if (phase[i] == 0) {
      				holdCountdown[i] -= 1;
    			}
    			// A rising target's countdown is not touched, so holdTime only counts frames spent
    			// holding.
    			if (holdCountdown[i] <= 0) {
      				phase[i] = -1;
    			}
    			if (phase[i] == 1) {
      				targetY[i] -= moveSpeed;
    			}
    			if (phase[i] == -1) {
      				targetY[i] += moveSpeed;
    			}
  			}
  			// A target that sinks back while still raised was never hit and costs the miss penalty.
  			if (targetY[i] > 65)
  			{
    			if (raised[i]) {
      				score += missPenalty;
    			}
    			phase[i] = 0;
    			raised[i] = false;
  			}
		}
		// Half of the updates try a pop in a random lane.
		if (randomInt(2) == 0) {
  			popUp(randomInt(3));
		}
	}

	final int randomInt(int i)
	{
		// nextInt() may be negative, so the remainder is shifted into 0 to i-1.
		int l = random.nextInt() % i;
		return l < 0 ? l + i : l;
	}

	public final void handleKey(int keyCode)
	{
		if ((keyCode == 4) && (lane != 0))
		{
  			lane -= 1;
  			return ;
		}
		if ((keyCode == 2) && (lane != 2))
		{
  			lane += 1;
  			return ;
		}
		if ((keyCode == 9) && (burstTimer == 0))
		{
  			// A shot hits only if more than three quarters of the image shows; for a 40-pixel
  			// image, targetY must be under 35.
  			if ((raised[lane]) && (targetY[lane] < 65 - targetImage.getHeight() / 4 * 3))
  			{
    			score += hitScore;
    			if (score >= 100)
    			{
      				gameOver = true;
      				GameCanvas.instance.state = 3;
      				GameCanvas.instance.stateDelay = 5;
    			}
    			hitTimer[lane] = 11;
    			raised[lane] = false;
  			}
  			// Even a miss starts the burst, blocking fire until render counts it down to zero.
  			burstTimer = 3;
  			return ;
		}
		if (keyCode == 6)
		{
  			gameOver = false;
  			GameCanvas.instance.state = 3;
  			GameCanvas.instance.stateDelay = 5;
		}
	}
}
