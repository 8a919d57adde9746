/*
 * A full-screen game canvas that drives the shared GameLogic from one game thread. run calls
 * engine.update, then runs frames paced by frameRate. Each frame snapshots keys, repaints so paint
 * hands the Graphics to engine.render, and applies queued sound requests, until frameDone turns
 * nonzero. engine.shutdown then runs, and the cycle repeats until exitRequested is set. Key events
 * and sound calls only record flags or slot numbers, which updateKeys and processSoundQueue apply
 * on the game thread, and the drawing helpers all use the Graphics last passed to paint.
 */
package unnamed;

import MILE.MILEENTRY;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Single shared instance; creating it also creates the GameLogic it drives.
	 */
	public static GameCanvas instance = new GameCanvas();

	private volatile Thread thread = null;

	public GameLogic engine;

	
	/**
	 * run never sets this; the outer loop exits once it becomes nonzero and then calls
	 * MILEENTRY.exitGame.
	 */
	public int exitRequested = 0;
	/**
	 * Reset to 0 after each engine.update; the frame loop keeps running until something sets it
	 * nonzero.
	 */
	public int frameDone = 0;
	public int fpsCap = 60;
	/**
	 * A frame starts only once more than 1000 / frameRate ms (integer division) have passed; at 15
	 * that is more than 66 ms.
	 */
	public int frameRate = 15;
	/**
	 * Frames-per-second estimate, measured on the first poll after each frame (see run).
	 */
	public long fps = 0;
	public int frameCount = 0;
	public int seed = 0x00089C84;

	public final int unitX = 0x00000001;
	public final int unitY = 0x00000001;
	public final int unitSize = 0x00000001;

	public static final String emptyStrings[] = {};
	/**
	 * 1 between hideNotify and showNotify; sound loading waits on it, and sound starts are skipped
	 * while it is set.
	 */
	public int hidden = 0;

	public Graphics graphics;

	/**
	 * Screen size in pixels, used for the full-view clip, the visibility tests and updateLayout.
	 */
	public int viewWidth = 176;
	public int viewHeight = 220;
	public int offsetX = 0x00000000;
	public int offsetY = 0x00000000;

	public int clipWidth = 0x00000000;
	public int clipX = 0x00000000;
	public int contentWidth = 0x000000B0;
	public int clipHeight = 0x00000000;
	public int clipY = 0x00000000;
	public int contentHeight = 0x000000DC;
	public int anchorX = 0x00000000;
	public int anchorY = 0x00000000;

	public int tick = 0x00000000;
	public int scratch = 0x00000000;
	public int imageBytes = 0;

	public int tileSize = 32;
	public int spriteRows = 5;
	public int gridX = 16;
	public int gridY = 16;
	public int cellSize = 16;
	public int bankCount = 2;
	public int maxParticles = 40;
	public final int tileBits = 16;
	public int layerCount = 13;

	public byte animFrames[][] = {
		{ 0,  1, 1, 1, 1, 1, 1, 1, 1,  1,  2  },
		{ 3,  4, 5, 5, 5, 5, 5, 5, 6,  7,  8  }
	};

	public static final String dataPaths[] = {
		"/D/f1",
		"/D/f2",
		"/D/f3"
	};
	
	// Audio
	public int soundOn = 1;
	/**
	 * Sound slot to start on the next processSoundQueue, or -1 for none; queueSound stores its
	 * argument plus one, and startLoop stores 0.
	 */
	public int pendingSound = -1;
	/**
	 * Sound slot to stop and rewind on the next processSoundQueue, or -1 for none.
	 */
	public int pendingStop = -1;
	public String soundPath;
	public boolean loopSound;
	/**
	 * Slot last started by applyPendingSound; it is stopped and deallocated before the next slot
	 * starts.
	 */
	public int currentSound = -1;
	public int audioActive = 0;

	/**
	 * Raw key flags written by keyPressed and keyReleased; updateKeys copies them into keyState
	 * once per frame, so game code sees one stable snapshot per frame.
	 */
	public static int keyInput[] = new int[29];
	public static int keyPrevState[] = new int[29];
	public static int keyState[] = new int[29];
	public static int keyPressedEdge[] = new int[29]; // 1 = just pressed this frame
	
	public GameCanvas()
	{
		engine = new GameLogic();
	}

	public void startThread()
	{
		thread = new Thread(this);
		thread.start();
	}
	public void yieldThread()
	{
		Thread.yield();
	}
	//
	// Canvas Override Functions
	//

	public void showNotify() { hidden = 0; }
	public void hideNotify() {
		hidden = 1;
		engine.pause();
		// This only queues a stop of slot 0; the player is actually stopped later by
		// processSoundQueue on the game thread.
		try { stopAudio(); } catch(Exception e) {}
		clearKeys(); // Prevent stuck keys
	}

	public void run()
	{
		// time1 starts at 0, so the first poll always starts a frame; bDoOnce limits the fps
		// update to once per frame.
		long time1 = 0;
		int bDoOnce = 1;

		setFullScreenMode(true);
		sizeChanged(viewWidth, viewHeight);
		loadHitSound();

		while(exitRequested==0)
		{
			//
			// Update Engine
			//

			engine.update(this);
			frameDone = 0;

			while(frameDone==0)
			{

				//
				// Calculate Framerate
				//

				long time_ms = System.currentTimeMillis();

				// Busy-polls the clock; with frameRate 15, a frame starts once at least 67 ms have
				// passed since the previous frame started.
				if(time_ms-time1>1000/frameRate)
				{
					if(bDoOnce==1)
					{
						if(time_ms-time1!=0) fps = 1000L/(time_ms-time1);
						bDoOnce = 0;
					}

					// Keys are sampled before the repaint so that render sees this frame's edges.
					updateKeys();

					time1 = time_ms;

					repaint();
					serviceRepaints();
					// Sound requests made during update or render are applied here, once per
					// frame, on this thread.
					processSoundQueue();
					try
					{
						// A fixed 20 ms sleep per frame, on top of the pacing check, gives other
						// threads time to run.
						Thread.sleep(20);
						Thread.yield();
					}
					catch(Exception e) {}
					Thread.yield();

					frameCount++;
					bDoOnce = 1;
				}
				else
				{
					// After a frame, time1 holds that frame's start, so this first poll measures
					// the frame's own work plus its sleep; 25 ms gives fps 40. A zero interval
					// leaves bDoOnce at 1, so the next poll tries again.
					if(bDoOnce==1)
					{
						if(time_ms-time1!=0) fps = 1000L/(time_ms-time1);
						bDoOnce = 0;
					}
				}
			}

			// Cleanup Engine
			engine.shutdown(this);
		}

		// Exit
		MILEENTRY.exitGame();
	}

	
	/**
	 * Keeps the Graphics so that the draw helpers below, called from engine.render, can use it.
	 */
	public void paint(Graphics g) {
		graphics = g;
		engine.render(this);
	}

	/**
	 * Content fills the whole view, so both offsets come to 0: a width of 176 gives (176 - 176) >>
	 * 1 = 0, since subtraction binds before the shift.
	 */
	public void updateLayout() {
		contentWidth = viewWidth - 0;
		contentHeight = viewHeight - 0;
		offsetX = viewWidth - contentWidth >> 1;
		offsetY = viewHeight - contentHeight >> 1;
	}
	public void setClip(int x, int y, int w, int h) {
		clipX = x; clipY = y; clipWidth = w; clipHeight = h;
	}

	/**
	 * Returns existing unchanged if it is non-null; otherwise loads path plus .png and returns
	 * null on failure. imageBytes estimates 2 bytes per pixel, so a 32 by 32 image adds 2048.
	 */
	public GameImage loadImage(GameImage existing, String path) {
		// Reuse an already loaded image
		if (existing != null) return existing;
		GameImage gi = null;
		try {
			gi = new GameImage();
			gi.image = Image.createImage(path + ".png");
		} catch(Exception e) {
			System.out.println("Failed to load image: " + path + ".png");
			e.printStackTrace();
			return null;
		}
		gi.width = gi.image.getWidth();
		gi.height = gi.image.getHeight();
		imageBytes = imageBytes + gi.width * gi.height * 2;
		System.out.println("Total Image space used: " + imageBytes + " bytes");
		return gi;
	}
	public GameImage reuseImage(GameImage img) { return img; }

	public void drawArgb(int x, int y, int width, int height, int pixels[]) {
		// drawSprite and drawImage leave a narrow clip, so the full-view clip is restored before
		// drawing; fillRect and drawLine do the same.
		graphics.setClip(0, 0, viewWidth, viewHeight);
		graphics.drawRGB(pixels, 0, width, x, y, width, height, false);
	}
	public void drawArgb16(int x, int y, int width, int height, short pixels[]) {
		graphics.setClip(0, 0, viewWidth, viewHeight);
		// 4444 is the DirectGraphics ARGB4444 format; transparency is on, so a pixel stored as 0
		// (magenta) leaves what is under it.
		DirectUtils.getDirectGraphics(graphics).drawPixels(pixels, true, 0, width, x, y, width, height, 0, 4444);
	}
	/**
	 * The layout offset is added and the anchor subtracted, so the image's anchor point lands at
	 * x, y.
	 */
	public void drawImageAnchored(GameImage img, int x, int y) {
		drawImage(img, offsetX + x - anchorX, offsetY + y - anchorY);
	}

	/**
	 * Draws the w by h region at dx, dy of img at screen position x, y. Flip bit 1 mirrors
	 * horizontally and bit 2 mirrors vertically, using the DirectGraphics values FLIP_HORIZONTAL
	 * (8192) and FLIP_VERTICAL (16384).
	 */
	public void drawSprite(GameImage img, int x, int y, int w, int h, int dx, int dy, int flip) {
		DirectGraphics graph = DirectUtils.getDirectGraphics(graphics);
		int bFlip = 0;
		int srcX = dx;
		int srcY = dy;
		int offscreen = 1;
		if (img == null) return;
		if (img.image == null) return;
		// Mirroring moves the region: for an image 64 wide with dx 0 and w 16, the region sits at
		// srcX 48 in the flipped image.
		if ((flip & 1) == 1) { bFlip |= 8192; srcX = img.width - dx - w; }
		if ((flip & 2) == 2) { bFlip |= 16384; srcY = img.height - dy - h; }
		// The sprite is drawn only when at least one of its four corners lies inside the view.
		if(x>=0&&x<viewWidth&&y>=0&&y<viewHeight) offscreen = 0;
		if(x+w>=0&&x+w<viewWidth&&y+h>=0&&y+h<viewHeight) offscreen = 0;
		if(x>=0&&x<viewWidth&&y+h>=0&&y+h<viewHeight) offscreen = 0;
		if(x+w>=0&&x+w<viewWidth&&y>=0&&y<viewHeight) offscreen = 0;
		if(offscreen==1) return;
		// Clips to the destination rectangle and offsets the whole image so that only the source
		// region shows.
		graphics.setClip(x, y, w, h);
		graphics.clipRect(x, y, w, h);
		if (bFlip != 0)
	      graph.drawImage(img.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT, bFlip);
	    else
	  	  graphics.drawImage(img.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
	}

	public void drawImage(GameImage img, int x, int y) {
		int offscreen = 1;
		if (img == null) return;
		if (img.image == null) return;
		if(x>=0&&x<viewWidth&&y>=0&&y<viewHeight) offscreen = 0;
		if(x+img.width>=0&&x+img.width<viewWidth&&y+img.height>=0&&y+img.height<viewHeight) offscreen = 0;
		if(x>=0&&x<viewWidth&&y+img.height>=0&&y+img.height<viewHeight) offscreen = 0;
		if(x+img.width>=0&&x+img.width<viewWidth&&y>=0&&y<viewHeight) offscreen = 0;
		graphics.setClip(x, y, img.width, img.height);
		graphics.clipRect(x, y, img.width, img.height);
		graphics.drawImage(img.image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		graphics.setClip(0, 0, viewWidth, viewHeight);
		graphics.setColor(color);
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	public void fillRect(int x, int y, int w, int h, int color) {
		graphics.setClip(0, 0, viewWidth, viewHeight);
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}
	public void flushFrame() { repaint(); serviceRepaints(); Thread.yield(); }

	//
	// Sound
	//
	public void setSoundOn(int on){ soundOn = on; }

	public void onSoundDone(int i){}

	/**
	 * Loads the sound into slot 0, the slot that startLoop and stopAudio act on; it does not start
	 * playback.
	 */
	public void playMusic(String s)
	{
		loadSound(0, s, "audio/midi", "MID");
	}

	/**
	 * Requests looping playback of slot 0 on the next processSoundQueue.
	 */
	public void startLoop()
	{
		pendingSound = 0;
		loopSound = true;
		audioActive = 1;
	}

	public void stopAudio()
	{
		pendingStop = 0;
		audioActive = 0;
	}

	/**
	 * A request skipped here because the canvas is hidden or sound is off is not retried, since
	 * processSoundQueue clears pendingSound afterwards.
	 */
	public void applyPendingSound()
	{

		// Hidden
		if(hidden!=0) return;

		// Off
		if(soundOn==0) return;

		// Close Out Any Existing Sound
		if(currentSound!=-1)
		{
			if(engine.sounds[currentSound]!=null)
			{
				if(engine.sounds[currentSound].player!=null)
				{
					// Stop is called only on a running player; deallocate then releases its resources.
					if(engine.sounds[currentSound].player.getState()==Player.STARTED)
					{
						try
						{
							engine.sounds[currentSound].player.stop();
						}
						catch(Exception e){}
					}
					try
					{
						engine.sounds[currentSound].player.deallocate();
					}
					catch(Exception e){}
				}
			}
		}

		// Set before the start attempt, so a slot that is empty or fails to start is still the one
		// closed out next time.
		currentSound = pendingSound;

		// Start Sound
		if(engine.sounds[pendingSound]!=null)
		{
			if(engine.sounds[pendingSound].player!=null)
			{
				// A loop count of -1 repeats without end; otherwise the sound plays once.
				try
				{

					// Prefetch
					engine.sounds[pendingSound].player.prefetch();

					// Set Loop
					if(loopSound == true) engine.sounds[pendingSound].player.setLoopCount(-1);
					else engine.sounds[pendingSound].player.setLoopCount(1);

					// Start Sound
					engine.sounds[pendingSound].player.start();
				}
				catch(Exception e){}
			}
		}
	}
	
	/**
	 * Stops slot pendingStop if it is running and rewinds it to the start, without deallocating
	 * it, so it can start again.
	 */
	public void rewindSound()
	{
		if(engine.sounds[pendingStop]!=null)
		{
			if(engine.sounds[pendingStop].player!=null)
			{
				try
				{
					if(engine.sounds[pendingStop].player.getState()==Player.STARTED) engine.sounds[pendingStop].player.stop();
					// Set Media Time to 0
					engine.sounds[pendingStop].player.setMediaTime(0);
				}
				catch(Exception e){}
			}
		}
	}

	/**
	 * The hit sound lives in slot 2, which queueSound(1) selects.
	 */
	public void loadHitSound() {
		engine.sounds[2] = loadSound(2, "/s/hit", "audio/midi", "MID");
	}

	/**
	 * Replaces slot index with a fresh SoundSlot holding a realized player for path.extension,
	 * waiting while the canvas is hidden before each step. If a step fails, the slot still holds a
	 * SoundSlot whose player may be null; the play paths check for null.
	 */
	public SoundSlot loadSound(int index, String path, String contentType, String extension) {
		// Create Sound Path
		soundPath = path + "." + extension;

		// Hidden
		while(hidden!=0) yieldThread();

		// Existing Sound
		if(engine.sounds[index]!=null)
		{
			if(engine.sounds[index].player!=null)
			{
				// Release Previous Player
				try
				{
					engine.sounds[index].player.stop();
					engine.sounds[index].player.deallocate();
					engine.sounds[index].player.close();
				}
				catch(Exception e){}

				// Delete Player
				engine.sounds[index].player = null;
			}
		}

		// Release Previous Player
		engine.sounds[index] = null;

		// Create Sound
		engine.sounds[index] = new SoundSlot();

		// Create Player
		InputStream input = null;
		try
		{
			input = getClass().getResourceAsStream(soundPath);

			// Hidden
			while(hidden!=0) yieldThread();

			engine.sounds[index].player = Manager.createPlayer(input, contentType);

			// Hidden
			while(hidden!=0) yieldThread();

			// Realize Player
			engine.sounds[index].player.realize();
			
			// Hidden
			while(hidden!=0) yieldThread();

			engine.sounds[index].player.setMediaTime(0);
			input.close();
		}
		catch(Exception e)
		{
			System.out.println ("LoadSound: " + e.getMessage());

			// Close Stream
			try
			{
				if(input!=null) input.close();
			}
			catch(Exception e2){}
		}

		// Returns the same object that is stored in engine.sounds[index].
		return engine.sounds[index];
	}
	
	/**
	 * Stores slot i + 1, leaving slot 0 for music: queueSound(1) plays slot 2 once.
	 */
	public void queueSound(int i)
	{
		pendingSound = i+1;
		loopSound = false;
	}

	/**
	 * The stop runs before the start, so a stop and a start queued in the same frame both take
	 * effect, in that order.
	 */
	public void processSoundQueue()
	{
		// Stop Sound
		if(pendingStop!=-1)
		{
			rewindSound();
			pendingStop = -1;
		}
		// Load Sound
		if(pendingSound!=-1)
		{
			// Apply Sound
			applyPendingSound();

			// Clear Pending
			pendingSound = -1;
		}
	}

	//
	// Input
	//
	public static void updateKeys() {
		// Previous and current states are built the same way, so combined slots get edges too.
		// Slots 19 to 28 combine raw slots (19 is 0 or 5, 20 is 1 or 11), and slot 18 is replaced
		// by slot 8 or slot 18.
		int i = 0;
		for(i=0;i<29;i++) keyPrevState[i] = keyState[i];
		keyPrevState[19] = keyState[0] | keyState[5];
		keyPrevState[20] = keyState[1] | keyState[11];
		keyPrevState[21] = keyState[2] | keyState[7];
		keyPrevState[22] = keyState[3] | keyState[9];
		keyPrevState[23] = keyState[8] | keyState[18] | keyState[16];
		keyPrevState[18] = keyState[8] | keyState[18];
		keyPrevState[25] = keyState[11];
		keyPrevState[26] = keyState[14];
		keyPrevState[24] = keyState[13];
		keyPrevState[27] = keyState[4];
		keyPrevState[28] = keyState[6];
		for(i=0;i<29;i++) keyState[i] = keyInput[i];
		keyState[19] = keyInput[0] | keyInput[5];
		keyState[20] = keyInput[1] | keyInput[11];
		keyState[21] = keyInput[2] | keyInput[7];
		keyState[22] = keyInput[3] | keyInput[9];
		keyState[23] = keyInput[8] | keyInput[18] | keyInput[16];
		keyState[18] = keyInput[8] | keyInput[18];
		keyState[25] = keyInput[11];
		keyState[26] = keyInput[14];
		keyState[24] = keyInput[13];
		keyState[27] = keyInput[4];
		keyState[28] = keyInput[6];
		// The edge is 1 only on the first frame a slot is set: a key held for three frames gives
		// 1, 0, 0.
		for(i=0;i<29;i++) keyPressedEdge[i] = (keyState[i] != 0 && keyPrevState[i] == 0) ? 1 : 0;
	}

	/**
	 * Zeroes raw slots 0 to 23; keyState keeps its values until the next updateKeys, which then
	 * reports those keys as up.
	 */
	public static void clearKeys() {
		keyInput[0] = 0;
		keyInput[1] = 0;
		keyInput[2] = 0;
		keyInput[3] = 0;
		keyInput[18] = 0;
		keyInput[16] = 0;
		keyInput[17] = 0;
		keyInput[4] = 0;
		keyInput[5] = 0;
		keyInput[6] = 0;
		keyInput[7] = 0;
		keyInput[8] = 0;
		keyInput[9] = 0;
		keyInput[10] = 0;
		keyInput[11] = 0;
		keyInput[12] = 0;
		keyInput[13] = 0;
		keyInput[14] = 0;
		keyInput[15] = 0;
		keyInput[19] = 0;
		keyInput[20] = 0;
		keyInput[21] = 0;
		keyInput[22] = 0;
		keyInput[23] = 0;
	}

	/**
	 * Negative codes go to slots 0 to 3, 16, 17 and 18; digits, star and pound go to slots 4 to
	 * 15; any other code is ignored.
	 */
	public void keyPressed(int keyCode) {
		switch (keyCode) {
		case -1: keyInput[0] = 1; break;
		case -2: keyInput[1] = 1; break;
		case -3: keyInput[2] = 1; break;
		case -4: keyInput[3] = 1; break;
		case -5: keyInput[18] = 1; break;
		case -6: keyInput[16] = 1; break;
		case -7: keyInput[17] = 1; break;
		case KEY_NUM1: keyInput[4] = 1; break;
		case KEY_NUM2: keyInput[5] = 1; break;
		case KEY_NUM3: keyInput[6] = 1; break;
		case KEY_NUM4: keyInput[7] = 1; break;
		case KEY_NUM5: keyInput[8] = 1; break;
		case KEY_NUM6: keyInput[9] = 1; break;
		case KEY_NUM7: keyInput[10] = 1; break;
		case KEY_NUM8: keyInput[11] = 1; break;
		case KEY_NUM9: keyInput[12] = 1; break;
		case KEY_NUM0: keyInput[13] = 1; break;
		case KEY_STAR: keyInput[14] = 1; break;
		case KEY_POUND: keyInput[15] = 1; break;
		default: break;
		}
	}

	/**
	 * Mirrors keyPressed, clearing the same slot that keyPressed sets.
	 */
	public void keyReleased(int keyCode) {
		switch (keyCode) {
		case -1: keyInput[0] = 0; break;
		case -2: keyInput[1] = 0; break;
		case -3: keyInput[2] = 0; break;
		case -4: keyInput[3] = 0; break;
		case -5: keyInput[18] = 0; break;
		case -6: keyInput[16] = 0; break;
		case -7: keyInput[17] = 0; break;
		case KEY_NUM1: keyInput[4] = 0; break;
		case KEY_NUM2: keyInput[5] = 0; break;
		case KEY_NUM3: keyInput[6] = 0; break;
		case KEY_NUM4: keyInput[7] = 0; break;
		case KEY_NUM5: keyInput[8] = 0; break;
		case KEY_NUM6: keyInput[9] = 0; break;
		case KEY_NUM7: keyInput[10] = 0; break;
		case KEY_NUM8: keyInput[11] = 0; break;
		case KEY_NUM9: keyInput[12] = 0; break;
		case KEY_NUM0: keyInput[13] = 0; break;
		case KEY_STAR: keyInput[14] = 0; break;
		case KEY_POUND: keyInput[15] = 0; break;
		default: break;
		}
	}
	
	//
	// Resources
	//

	public int readResource(String path, byte buff[])
	{
		// Fills buff from the start and returns the number of bytes read, at most buff.length: a
		// 3000-byte resource read into a 1024-byte buffer returns 1024. A missing resource returns
		// 0, and an exception returns whatever was read before it.
		int read = 0;
		int total = 0;

		try
		{
			InputStream i = getClass().getResourceAsStream(path);
			if(i==null) return 0;
			DataInputStream d = new DataInputStream(i);

			do
			{
				// read may return fewer bytes than asked for, so the loop continues until the
				// buffer is full or the stream ends.
				read = d.read(buff, total, buff.length - total);
				// Don't count the end-of-stream marker as a byte
				if(read!=-1) total += read;
			}
			while(read!=-1&&total<buff.length);

			d.close();
		}
		catch(Exception e)
		{
			System.out.println("Error: " + e.getMessage());
		}

		return total;
	}
	
	public static void logMemory(int i)
	{

		// A collection is requested first so that the printed free memory is closer to what is
		// really available.
		System.gc();
		System.out.println("*** Mem Left [" + i + "]: " + Runtime.getRuntime().freeMemory());
	}
}
