/*
 * Holds one sound's player; GameLogic.sounds keeps the music in slot 0 and the effects after it.
 */
package unnamed;

import javax.microedition.media.Player;

public class SoundSlot
{
	public Player player;
}
