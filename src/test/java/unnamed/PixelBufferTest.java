/*
 * Checks PixelBuffer at depths 4 and 2 on the canvas of a started and then stopped game. It covers
 * how setPixel stores colours in the static arrays (primaryPixels at depth 4, primaryPixels16 at
 * depth 2), how getPixel reads them back, and how drawTo paints them through engine.canvas.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PixelBufferTest
{
	static GameCanvas c;

	@BeforeClass
	public static void startGame() throws Exception
	{
		c = Phone.stopped();
	}

	// Both depths draw through engine.canvas; magenta is black at depth 4, see-through at 2
	@Test
	public void drawToAtBothDepths()
	{
		PixelBuffer pb = new PixelBuffer();
		// At depth 2, 0xFF8040 keeps the nibbles F, 8 and 4, which come back as 0xFF8844. Magenta
		// at depth 2 lets the white fill show through.
		int expected[][] = { { 0xFF0000, 0x000000 }, { 0xFF8844, 0xFFFFFF } };
		for(int n = 0; n < 2; n++)
		{
			int depth = n == 0 ? 4 : 2;
			pb.allocate(2, 1, depth, 0);
			pb.setPixel(0, 0, n == 0 ? 0x00FF0000 : 0x00FF8040);
			pb.setPixel(1, 0, 0x00FF00FF);
			Image screen = Phone.paint(c);
			c.fillRect(0, 0, c.viewWidth, c.viewHeight, 0xFFFFFF);
			pb.drawTo(c.engine, 20, 30);
			assertEquals(expected[n][0], Phone.rgb(screen, 20, 30));
			assertEquals(expected[n][1], Phone.rgb(screen, 21, 30));
			assertEquals(0xFFFFFF, Phone.rgb(screen, 22, 30));
		}
	}

	// setPixel keeps the top nibbles at depth 2 and stores magenta as 0; getPixel gives BGR
	@Test
	public void storedAndReadBack()
	{
		PixelBuffer pb = new PixelBuffer();
		pb.allocate(2, 2, 2, 0);
		pb.setPixel(1, 1, 0x00FF8040);
		pb.setPixel(0, 1, 0x00F80FF8);
		// Pixel (1,1) of a 2-wide buffer is index 3 and holds full alpha, then F, 8 and 4.
		// 0xF80FF8 has the nibbles F, 0 and F, so it counts as magenta and is stored as 0.
		assertEquals((short) 0xFF84, PixelBuffer.primaryPixels16[3]);
		assertEquals(0, PixelBuffer.primaryPixels16[2]);
		// The nibbles come back as high nibbles with blue first, so 0xFF84 reads as 0xFF4080F0.
		assertEquals(0xFF4080F0, pb.getPixel(1, 1));
		assertEquals(0xFF000000, pb.getPixel(0, 1));

		pb.allocate(2, 2, 4, 0);
		pb.setPixel(1, 0, 0x00112233);
		pb.setPixel(0, 0, 0x00FF00FF);
		assertEquals(0xFF332211, pb.getPixel(1, 0));
		assertEquals(0, PixelBuffer.primaryPixels[0]);
	}
}
