package unnamed;

/**
 * All fields are static, so every instance shares one buffer, and allocate on any instance
 * replaces it for all.
 */
public class PixelBuffer {

	public static int primaryPixels[];
	public static int secondaryPixels[];
	public static short primaryPixels16[];
	public static short secondaryPixels16[];
	public static int width;
	public static int height;
	public static int depth;

	/**
	 * Depth is bytes per pixel: 4 allocates an int ARGB array, 2 a short ARGB4444 array, and any
	 * other value leaves that buffer as it was.
	 */
	public void allocate(int w, int h, int primary_depth, int secondary_depth) {
		// Set width and height of this PixelBuffer
		width = w;
		height = h;

		// Set the buffer depth
		depth = primary_depth;

		// Allocate buffers
		if ( primary_depth == 4 ) {
		    primaryPixels = new int[w * h];
		   }

		if ( primary_depth == 2 ) {
		    primaryPixels16 = new short[w * h];
		   }

		if ( secondary_depth == 4 ) {
		    secondaryPixels = new int[w * h];
		   }

		if ( secondary_depth == 2 ) {
		    secondaryPixels16 = new short[w * h];
		   }
	}

	public static void warmUp() {
	}

	public void drawTo(GameLogic engine, int x, int y) {
		// Check if the primary framebuffer is ARGB8888
		if ( depth == 4 ) {
			engine.canvas.drawArgb(x, y, width, height, primaryPixels);
		}

		// Check if the primary framebuffer is ARGB4444
		if ( depth == 2 ) {
		    engine.canvas.drawArgb16(x, y, width, height, primaryPixels16);
		}
	}

	public void setPixel(int x, int y, int argb) {
		int r,g,b;

		// Check if the buffer is ARGB4444
		if ( depth == 2 ) {
			// Keeps each channel's top nibble, so 0x00FF8040 is stored as 0xFF84.
			r = (argb >> 20) & 0x0F;
			g = (argb >> 12) & 0x0F;
			b = (argb >> 4) & 0x0F;

		    // Check if the color is magenta (transparent)
			if ( b == 15 && g == 0 && r == 15 ) {
		       primaryPixels16[ (y * width) + x ] = 0;
			} else {
			   // Fix alpha bits
               primaryPixels16[ (y * width) + x ] = (short) (0xF000 | (r << 8) | (g << 4) | b);
			}
		}

		// Check if the buffer is ARGB888
		if ( depth == 4 ) {
			// Check if the color is magenta
			if ( argb == 0x00FF00FF ) { 
				// Reset color
				argb = 0x00000000;
			}

		   primaryPixels[ (y * width) + x ] = argb;
		}
	}

	public int getPixel(int x, int y) {
		int r = 0,g = 0,b = 0;

		// Check if the buffer is ARGB4444
		if ( depth == 2 ) {
			// Nibbles come back as high nibbles, so 0xF reads as 0xF0, and alpha always reads as
			// opaque.
			r = ((primaryPixels16[(y * width) + x] >> 8) & 0x0F);
			r <<= 4;
			g = ((primaryPixels16[(y * width) + x] >> 4) & 0x0F);
			g <<= 4;
			b = ((primaryPixels16[(y * width) + x] >> 0) & 0x0F);
			b <<= 4;
		}

		// Check if the buffer is ARGB888
		if ( depth == 4 ) {
			r = ((primaryPixels[(y * width) + x] >> 16) & 0xFF);
			r <<= 0;
			g = ((primaryPixels[(y * width) + x] >> 8) & 0xFF);
			g <<= 0;
			b = ((primaryPixels[(y * width) + x] >> 0) & 0xFF);
			b <<= 0;
		}

        // Convert from RGB888 to BGR888
		b <<= 0x10;

		return 0xFF000000 | b | (g << 8) | r;
	}
}
