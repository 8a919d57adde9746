/*
 * Stand-in for the Nokia UI API's DirectGraphics (com.nokia.mid.ui), which Nokia phones provide
 * and no package registry serves. It holds only the members that this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
	// manipulation: 8192 mirrors horizontally, 16384 vertically, both together turn it by 180.
	public void drawImage(Image img, int x, int y, int anchor, int manipulation);

	// format 4444 only: 16-bit ARGB with four bits a channel.
	public void drawPixels(short pixels[], boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format);
}
