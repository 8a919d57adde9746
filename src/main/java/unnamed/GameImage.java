/*
 * Holds a loaded image and its pixel size; loadImage returns it for the drawing calls.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class GameImage
{
	public Image image;
	public int width;
	public int height;
}
