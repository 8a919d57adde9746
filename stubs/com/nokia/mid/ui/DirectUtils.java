/*
 * Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which Nokia phones provide and
 * no package registry serves. Its DirectGraphics draws through MIDP 2.0's Graphics.drawRegion
 * with the Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int transform = Sprite.TRANS_NONE;
				if((manipulation & 0x6000) == 0x6000) transform = Sprite.TRANS_ROT180;
				else if((manipulation & 8192) != 0) transform = Sprite.TRANS_MIRROR;
				else if((manipulation & 16384) != 0) transform = Sprite.TRANS_MIRROR_ROT180;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}

			public void drawPixels(short pixels[], boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
			{
				int rgb[] = new int[width * height];
				for(int j = 0; j < height; j++)
				{
					for(int i = 0; i < width; i++)
					{
						int p = pixels[offset + j * scanlength + i];
						// Widen each 4-bit channel to 8 bits: 0xF becomes 0xFF
						int c = 0;
						for(int s = 0; s < 16; s += 4) c |= ((p >> s) & 0x0F) * 0x11 << (s * 2);
						rgb[j * width + i] = c;
					}
				}
				drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y, Graphics.TOP | Graphics.LEFT, manipulation);
			}
		};
	}
}
