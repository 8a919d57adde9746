/*
 * Runs the game through the emulator's real start. The MIDlet shows the 176x220 canvas, frames
 * advance, and fire plays the hit sound. Stopping the game then ends the thread, the music and the
 * audio, and the emulator moves on from the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import MILE.MILEENTRY;

public class StartTest
{
	// Start, the hit sound on fire, then exit with music playing: through the real start, in order
	@Test
	public void startFireAndExit() throws Exception
	{
		GameCanvas c = Phone.start();
		assertSame(c, Display.getDisplay(MILEENTRY.midlet).getCurrent());
		assertEquals(176, c.getWidth());
		assertEquals(220, c.getHeight());
		int frames = c.frameCount;
		Thread.sleep(300);
		assertTrue(c.frameCount > frames);
		assertTrue(c.fps > 0);
		assertSame(c, c.engine.canvas);
		assertEquals(Player.REALIZED, c.engine.sounds[2].player.getState());

		c.keyPressed(53); // '5', fire
		// Polls for up to a second, because the game thread handles the key.
		for(int i = 0; i < 100 && c.currentSound != 2; i++) Thread.sleep(10);
		c.keyReleased(53);
		assertEquals(2, c.currentSound);

		c.playMusic("/s/hit");
		c.startLoop();
		for(int i = 0; i < 100 && c.currentSound != 0; i++) Thread.sleep(10);
		Player music = c.engine.sounds[0].player;
		// Presses the right soft key, which GameLogic.render turns into exitRequested and
		// frameDone.
		Phone.stopped();
		assertFalse(Phone.gameThread(c).isAlive());
		assertEquals(1, c.exitRequested);
		assertEquals(1, c.frameDone);
		assertTrue(music.getState() != Player.STARTED);
		assertEquals(0, c.audioActive);
		assertNotSame(MILEENTRY.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
