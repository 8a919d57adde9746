package MILE;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet that the phone starts: shows GameCanvas.instance and starts its game thread once.
 */
public class MILEENTRY extends MIDlet
{
	public static MILEENTRY midlet;

	private boolean started = false;

	public void startApp()
	{
		midlet = this;
		Display.getDisplay(this).setCurrent(GameCanvas.instance);

		// The phone calls startApp again after a pause; the game thread is started only once.
		if(!started)
		{
			started = true;
			GameCanvas.instance.startThread();
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {}

	// Called by GameCanvas.run when the game is over
	public static void exitGame()
	{
		midlet.notifyDestroyed();
	}
}
