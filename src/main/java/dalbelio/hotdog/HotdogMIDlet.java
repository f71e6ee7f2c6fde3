/*
 * Starts the game: each startApp builds a new canvas, shows it and runs its loop on a new thread.
 */
package dalbelio.hotdog;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class HotdogMIDlet extends MIDlet
{
	protected final void startApp()
	{
		GameCanvas canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}
}
