package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keys, hide and show, sound, images, drawing and resources, on the canvas of the real start. */
public class CanvasTest
{
	static GameCanvas c;

	@BeforeClass
	public static void startGame() throws Exception
	{
		// The tests' own resources: a 32x32 sheet of 2x2 cells whose colour tells each pixel's
		// place, and one MIDI note.
		new File("target/test-classes/t").mkdirs();
		BufferedImage sheet = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for(int y = 0; y < 32; y++)
			for(int x = 0; x < 32; x++) sheet.setRGB(x, y, sheetColour(x, y));
		ImageIO.write(sheet, "png", new File("target/test-classes/t/sheet.png"));
		Sequence music = new Sequence(Sequence.PPQ, 96);
		Track track = music.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 960));
		MidiSystem.write(music, 0, new File("target/test-classes/t/music.MID"));
		Files.write(Paths.get("target/test-classes/t/bad.MID"), new byte[] { 1, 2, 3 });

		c = Phone.stopped();
	}

	static int sheetColour(int x, int y)
	{
		return (x * 8) << 16 | (y * 8) << 8 | 0x40;
	}

	static void press(int keyCode)
	{
		c.keyPressed(keyCode);
		GameCanvas.updateKeys();
	}

	static void release(int keyCode)
	{
		c.keyReleased(keyCode);
		GameCanvas.updateKeys();
	}

	// Every phone key code sets its raw slot and the combined slots it feeds, each with an
	// edge for exactly one frame; release clears them
	@Test
	public void keypad()
	{
		int codes[] = { -1, -2, -3, -4, -5, -6, -7, 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 42, 35 };
		int slots[][] = {
			{ 0, 19 }, { 1, 20 }, { 2, 21 }, { 3, 22 }, { 18, 23 }, { 16, 23 }, { 17 },
			{ 4, 27 }, { 5, 19 }, { 6, 28 }, { 7, 21 }, { 8, 18, 23 }, { 9, 22 }, { 10 },
			{ 11, 20, 25 }, { 12 }, { 13, 24 }, { 14, 26 }, { 15 }
		};
		for(int k = 0; k < codes.length; k++)
		{
			press(codes[k]);
			int expected[] = new int[29];
			for(int s : slots[k]) expected[s] = 1;
			assertArrayEquals("key " + codes[k], expected, GameCanvas.keyState);
			assertArrayEquals("key " + codes[k], expected, GameCanvas.keyPressedEdge);
			GameCanvas.updateKeys();
			assertArrayEquals(new int[29], GameCanvas.keyPressedEdge);
			release(codes[k]);
			assertArrayEquals(new int[29], GameCanvas.keyState);
		}
	}

	// A combined key gives no new edge while another of its keys was already held
	@Test
	public void combinedEdge()
	{
		press(-1);
		assertEquals(1, GameCanvas.keyPressedEdge[19]);
		press(50);
		assertEquals(0, GameCanvas.keyPressedEdge[19]);
		assertEquals(1, GameCanvas.keyPressedEdge[5]);
		release(-1);
		release(50);
	}

	// Hiding pauses, rewinds the music next frame and releases held keys; loadSound waits
	@Test
	public void hideAndShow() throws Exception
	{
		c.playMusic("/t/music");
		c.startLoop();
		c.processSoundQueue();
		Player music = c.engine.sounds[0].player;
		assertEquals(Player.STARTED, music.getState());
		press(53);

		c.hideNotify();
		assertEquals(1, c.hidden);
		assertEquals(0, c.pendingStop);
		c.processSoundQueue();
		GameCanvas.updateKeys();
		assertTrue(music.getState() != Player.STARTED);
		assertEquals(0, music.getMediaTime());
		assertEquals(0, GameCanvas.keyState[23]);

		// Nothing starts while hidden
		c.queueSound(1);
		c.processSoundQueue();
		assertEquals(0, c.currentSound);

		Thread load = new Thread() {
			public void run() { c.loadSound(1, "/s/hit", "audio/midi", "MID"); }
		};
		load.start();
		load.join(300);
		assertTrue(load.isAlive());
		c.showNotify();
		assertEquals(0, c.hidden);
		load.join(5000);
		assertEquals(Player.REALIZED, c.engine.sounds[1].player.getState());
	}

	// Music loads into slot 0, loops when started, stops and rewinds; sound off starts nothing
	@Test
	public void musicAndEffects() throws Exception
	{
		c.playMusic("/t/music");
		Player music = c.engine.sounds[0].player;
		assertEquals(Player.REALIZED, music.getState());
		c.startLoop();
		c.processSoundQueue();
		assertEquals(0, c.currentSound);
		assertEquals(Player.STARTED, music.getState());
		c.stopAudio();
		c.processSoundQueue();
		assertTrue(music.getState() != Player.STARTED);
		assertEquals(0, music.getMediaTime());

		c.setSoundOn(0);
		c.queueSound(1);
		c.processSoundQueue();
		c.setSoundOn(1);
		assertEquals(0, c.currentSound);
		assertEquals(-1, c.pendingSound);
		assertTrue(c.engine.sounds[2].player.getState() != Player.STARTED);

		// A sound of a type with no player leaves no open file
		c.loadSound(1, "/t/bad", "audio/amr", "MID");
		for(File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().endsWith("bad.MID"));
	}

	// An image loads from the jar and counts w*h*2 bytes; existing comes back; missing is null
	@Test
	public void images()
	{
		int before = c.imageBytes;
		GameImage sheet = c.loadImage(null, "/t/sheet");
		assertEquals(32, sheet.width);
		assertEquals(32, sheet.height);
		assertEquals(before + 2048, c.imageBytes);
		assertSame(sheet, c.loadImage(sheet, "/t/missing"));
		assertEquals(before + 2048, c.imageBytes);

		GameImage missing = c.loadImage(null, "/t/missing");
		assertNull(missing);
		Image screen = Phone.paint(c);
		c.drawImage(missing, 0, 0);
		c.drawImageAnchored(missing, 0, 0);
		c.drawSprite(missing, 0, 0, 16, 16, 0, 0, 0);
		assertEquals(0, Phone.rgb(screen, 0, 0));
	}

	// Rectangles, lines and images land where asked (an anchored image shifted by the layout
	// offset less its anchor); a sprite shows one cell of its sheet
	@Test
	public void drawing()
	{
		GameImage sheet = c.loadImage(null, "/t/sheet");
		Image screen = Phone.paint(c);
		c.fillRect(10, 10, 5, 5, 0xFF0000);
		c.drawLine(0, 100, 175, 100, 0x00FF00);
		c.updateLayout();
		c.anchorX = 8;
		c.anchorY = 4;
		c.drawImageAnchored(sheet, 108, 24);
		c.drawSprite(sheet, 40, 150, 16, 16, 16, 0, 0);
		assertEquals(0xFF0000, Phone.rgb(screen, 14, 14));
		assertEquals(0, Phone.rgb(screen, 15, 15));
		assertEquals(0x00FF00, Phone.rgb(screen, 88, 100));
		assertEquals(sheetColour(5, 7), Phone.rgb(screen, 105, 27));
		assertEquals(0, Phone.rgb(screen, 99, 20));
		assertEquals(sheetColour(16 + 3, 9), Phone.rgb(screen, 43, 159));
		assertEquals(0, Phone.rgb(screen, 39, 150));
		assertEquals(0, Phone.rgb(screen, 56, 150));
	}

	// drawSprite mirrors the cell for flip 1 and 2; one corner in the view is enough to draw, and
	// a sprite over the whole view with every corner outside is skipped
	@Test
	public void spriteFlipsAndSkip()
	{
		GameImage sheet = c.loadImage(null, "/t/sheet");
		Image screen = Phone.paint(c);
		c.drawSprite(sheet, 40, 50, 16, 16, 16, 0, 1);
		c.drawSprite(sheet, 80, 50, 16, 16, 16, 0, 2);
		c.drawSprite(sheet, -8, -8, 16, 16, 0, 16, 0);
		c.drawSprite(sheet, -10, -10, 200, 240, 0, 0, 0);
		assertEquals(sheetColour(31 - 3, 9), Phone.rgb(screen, 43, 59));
		assertEquals(sheetColour(16 + 3, 15 - 9), Phone.rgb(screen, 83, 59));
		assertEquals(sheetColour(8 + 2, 16 + 8 + 1), Phone.rgb(screen, 2, 1));
		assertEquals(0, Phone.rgb(screen, 15, 15));
	}

	// A resource fills the buffer and gives its length, cut to the buffer; missing gives 0
	@Test
	public void resources()
	{
		byte buff[] = new byte[64];
		assertEquals(34, c.readResource("/s/hit.MID", buff));
		assertEquals("MThd", new String(buff, 0, 4));
		assertEquals(10, c.readResource("/s/hit.MID", new byte[10]));
		assertEquals(0, c.readResource("/t/missing", buff));
	}

	// The memory log gives the label and the free memory
	@Test
	public void memoryLog()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try { GameCanvas.logMemory(7); } finally { System.setOut(out); }
		assertTrue(log.toString(), log.toString().matches("\\*\\*\\* Mem Left \\[7\\]: \\d+\\s*"));
	}
}
