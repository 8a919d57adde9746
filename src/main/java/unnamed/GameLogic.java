package unnamed;

/**
 * The engine that GameCanvas creates and drives: a black screen on which the fire key plays the
 * hit sound and the right soft key ends the game.
 */
public class GameLogic
{
	public GameCanvas canvas;

	// Slot 0 is the music, slot i+1 effect i; slot 2 holds the hit sound.
	public SoundSlot sounds[] = new SoundSlot[3];

	public void update(GameCanvas c)
	{
		canvas = c;
	}

	public void render(GameCanvas c)
	{
		c.fillRect(0, 0, c.viewWidth, c.viewHeight, 0x000000);

		// Fire plays the hit sound
		if(GameCanvas.keyPressedEdge[23]==1) c.queueSound(1);

		// Right soft key (-7) ends the game
		if(GameCanvas.keyPressedEdge[17]==1)
		{
			c.exitRequested = 1;
			c.frameDone = 1;
		}
	}

	public void shutdown(GameCanvas c)
	{
		c.stopAudio();
	}

	public void pause() {}
}
