package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import MILE.MILEENTRY;

/**
 * Starts the game as a phone does: MicroEmulator without a display starts the MIDlet
 * MILE.MILEENTRY. Each test class runs in a JVM of its own.
 */
class Phone
{
	static GameCanvas start() throws Exception
	{
		if(MILEENTRY.midlet == null)
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MILE.MILEENTRY" });
		GameCanvas c = GameCanvas.instance;
		for(int i = 0; i < 500 && c.frameCount < 3; i++) Thread.sleep(10);
		return c;
	}

	// The thread that startThread started
	static Thread gameThread(GameCanvas c) throws Exception
	{
		Field f = GameCanvas.class.getDeclaredField("thread");
		f.setAccessible(true);
		return (Thread) f.get(c);
	}

	/** The started game, ended with the right soft key, so that no game thread races a test. */
	static GameCanvas stopped() throws Exception
	{
		GameCanvas c = start();
		c.keyPressed(-7);
		gameThread(c).join(5000);
		c.keyReleased(-7);
		GameCanvas.updateKeys();
		// The phone's launcher, shown once the game ended, hid the canvas: the tests show it again.
		for(int i = 0; i < 500 && c.hidden == 0; i++) Thread.sleep(10);
		c.showNotify();
		return c;
	}

	/** Paints the canvas onto a new offscreen image (the engine clears it black) and returns it. */
	static Image paint(GameCanvas c)
	{
		Image screen = Image.createImage(c.viewWidth, c.viewHeight);
		c.paint(screen.getGraphics());
		return screen;
	}

	static int rgb(Image screen, int x, int y)
	{
		int p[] = new int[1];
		screen.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}
}
