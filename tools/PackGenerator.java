/*
 * Writes the game's packs and music from built-in values. main gathers (name, bytes) pairs for
 * each pack with add and hands them to writePack. Image bytes come from image, as flat frames or
 * as the glyphs that font draws. Level bytes come from the nested Scene builder, whose write order
 * follows Scene.load. frameSequences lists each monster's frames twice, the second time shifted
 * onto the mirrored frames.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the game's data: gr.pak (menu background, bitmap font), gr0.pak (level images), data.pak
 * (strings, levels, frame sequences) and music.mid. The art is a placeholder of flat-coloured
 * frames. Run by the build: java PackGenerator.java <output directory>
 */
public class PackGenerator
{
	/**
	 * Added to a name in gr0.pak; StartTest shows that an image created under Game.FLIP_IMAGE_ID
	 * plus its id gains mirrored frames.
	 */
	static final int FLIP = 10000;
	/**
	 * Written in the last slot of one fill and one floor of levelBroom, where the other entries
	 * write 1.
	 */
	static final int PARAMS_BASE = 32000;
	/**
	 * Size of one glyph; the font image is these glyphs side by side, FONT_W * 10 pixels wide.
	 */
	static final int FONT_W = 6, FONT_H = 8;
	/**
	 * Both the glyphs font draws and string 14 of data.pak.
	 */
	static final String FONT_CHARS = "0123456789";

	// Scene commands
	static final int IMAGE = 0, RECT = 1, FILLRECT = 2, LINE = 3, SETCLIP = 4, BEGIN_SOLID_IMAGE = 5, END_SOLID_IMAGE = 6, SPRITE = 7;
	// Scene images of gr0.pak
	static final int TREE = 5, WEED = 6;

	/**
	 * Written in this order as data.pak file 0; indices 0 to 4 are the main menu items StartTest
	 * checks.
	 */
	static final String[] STRINGS = {
		"New game", "Continue", "Options", "Help", "Exit",
		"Easy", "Normal", "Hard",
		"Resume", "Main menu",
		"Your name",
		"Level complete!", "You lost!", "The end. Well done!",
		FONT_CHARS,
		" 0", ".,!?1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9",
		"Lead the cat home.", "Arrows or 2 4 6 8", "run, jump, drop.", "1 3 7 9 jump aside,", "5 jumps up.",
		"Down drops through", "a floor.", "Hang on the holds", "and jump on.",
		"The broom sweeps", "the cat's soles", "and kicks the cat.", "Keep away from the", "monster cat and", "the fish.",
		"Reach the exit", "to win a level.", "Right soft: pause."};

	public static void main(String[] args) throws Exception
	{
		File dir = new File(args[0]);
		// mkdirs creates any missing parent folders; the writes below fail if the folder still
		// cannot be made.
		dir.mkdirs();

		List<Object[]> gr = new ArrayList<Object[]>();
		// The 132x176 background is one opaque frame; 0xF236 reads as 0x203060 on screen.
		add(gr, 0, image(132, 176, 1, new int[] {0xF236}));
		add(gr, 1, font());
		writePack(new File(dir, "gr.pak"), gr);

		List<Object[]> gr0 = new ArrayList<Object[]>();
		add(gr0, FLIP + 0, image(16, 16, 4, new int[] {0xFFA3, 0xFE92, 0xFFB4, 0xFD81}));
		add(gr0, FLIP + 1, image(16, 12, 5, new int[] {0xFFA3, 0xFE92, 0xF888, 0xFFF0, 0xF0FF}));
		add(gr0, FLIP + 2, image(16, 16, 3, new int[] {0xF444, 0xF555, 0xF822}));
		// Only 3 and the two scene images below are stored without FLIP added.
		add(gr0, 3, image(3, 2, 1, new int[] {0xF632}));
		add(gr0, FLIP + 4, image(12, 8, 1, new int[] {0xFF80}));
		add(gr0, FLIP + 7, image(20, 10, 4, new int[] {0xFB73, 0xFC84, 0xFA62, 0xFF44}));
		add(gr0, TREE, image(12, 24, 1, new int[] {0xF272}));
		add(gr0, WEED, image(8, 8, 2, new int[] {0xF2A4, 0xF3B5}));
		writePack(new File(dir, "gr0.pak"), gr0);

		List<Object[]> data = new ArrayList<Object[]>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// A short count, then each string in modified UTF-8, the form DataInputStream.readUTF
		// reads back.
		dos.writeShort(STRINGS.length);
		for (int i = 0; i < STRINGS.length; i++)
			dos.writeUTF(STRINGS[i]);
		add(data, 0, baos.toByteArray());
		add(data, 1, levelBroom());
		add(data, 2, levelMonsterCat());
		add(data, 3, levelSwim());
		// Frame sequences of each monster kind: the right ones, then the same on the mirrored frames
		add(data, 10, frameSequences(4, new int[][] {{0}, {1, 2}, {0, 1, 2}, {3}, {2}, {2, 2, 2}, {0}, {0}}));
		// Frame counts match the frames argument given to image, so the shifted second half points
		// at the mirrored frames.
		add(data, 11, frameSequences(5, new int[][] {{0}, {2}, {3, 4}, {0, 1}}));
		add(data, 12, frameSequences(4, new int[][] {{0}, {1, 2, 1, 2}, {3, 3, 3}}));
		add(data, 13, frameSequences(3, new int[][] {{0}, {1, 0}, {2}}));
		add(data, 14, frameSequences(1, new int[][] {{0}}));
		writePack(new File(dir, "data.pak"), data);

		FileOutputStream fos = new FileOutputStream(new File(dir, "music.mid"));
		fos.write(music());
		fos.close();
	}

	/**
	 * Level 1, on land with the broom: the fence, two floors (one special), a hold, a special catch
	 * and the exit
	 */
	static byte[] levelBroom() throws IOException
	{
		Scene s = new Scene(new int[] {TREE}, new int[] {WEED}, new int[] {1, 0, 1});
		s.cmd(new int[] {FILLRECT, 0x0020, 0x4080, 0, 12, 132, 156, 1});
		s.cmd(new int[] {BEGIN_SOLID_IMAGE, 0, 4, 20, 40, 30});
		s.cmd(new int[] {FILLRECT, 0x0020, 0x4080, 4, 20, 40, 30, 1});
		s.cmd(new int[] {FILLRECT, 0x0080, 0x4020, 4, 30, 40, 20, 1});
		s.cmd(new int[] {LINE, 0x00FF, 0xFFFF, 4, 30, 20, -10, 1});
		s.cmd(new int[] {LINE, 0x00FF, 0xFFFF, 24, 20, 20, 10, 1});
		s.cmd(new int[] {END_SOLID_IMAGE});
		s.cmd(new int[] {IMAGE, 0, 100, 136, 1});
		s.cmd(new int[] {FILLRECT, 0x0080, 0x8080, 0, 128, 56, 3, PARAMS_BASE});
		s.cmd(new int[] {FILLRECT, 0x00C0, 0x4040, 60, 96, 72, 3, 1});
		s.cmd(new int[] {RECT, 0x00FF, 0xFFFF, 16, 68, 24, 12, 1});
		s.cmd(new int[] {RECT, 0x00FF, 0xC000, 64, 52, 20, 12, 1});
		s.cmd(new int[] {RECT, 0x0000, 0xFF00, 112, 44, 19, 20, 1});
		s.cmd(new int[] {SPRITE, 0, 50, 152, 1, 1});
		s.cmd(new int[] {LINE, 0x00A0, 0x8060, 0, 159, 131, 0, 1});
		s.cmd(new int[] {SETCLIP, 0, 12, 132, 148, 1});
		// Must be called before level, since level writes m_margins without a null check.
		s.margins(0, 12, 0, 16);
		s.floor(0, 128, 56, 0, PARAMS_BASE);
		s.floor(60, 96, 72, 1, 1);
		s.hold(16, 68, 24, 12, 0);
		s.hold(64, 52, 20, 12, 2);
		s.hold(112, 44, 20, 20, 100);
		// The level's ints come last, after the counts of floors and holds.
		return s.level(new int[] {0, 4, 144, 2, 0, 20});
	}

	/**
	 * Level 2, on land with the monster cat on the fence
	 */
	static byte[] levelMonsterCat() throws IOException
	{
		Scene s = new Scene(new int[] {TREE}, new int[] {}, new int[] {1});
		s.cmd(new int[] {FILLRECT, 0x0030, 0x2060, 0, 12, 132, 156, 1});
		s.cmd(new int[] {IMAGE, 0, 8, 136, 1});
		s.cmd(new int[] {FILLRECT, 0x0080, 0x8080, 30, 128, 50, 3, 1});
		s.cmd(new int[] {FILLRECT, 0x0080, 0x8080, 70, 96, 62, 3, 1});
		s.cmd(new int[] {RECT, 0x0000, 0xFF00, 112, 44, 19, 20, 1});
		s.cmd(new int[] {LINE, 0x00A0, 0x8060, 0, 159, 131, 0, 1});
		s.cmd(new int[] {SETCLIP, 0, 12, 132, 148, 1});
		s.margins(0, 12, 0, 16);
		s.floor(30, 128, 50, 0, 1);
		s.floor(70, 96, 62, 0, 1);
		s.hold(112, 44, 20, 20, 100);
		return s.level(new int[] {0, 4, 144, 3, 110, 0});
	}

	/**
	 * Level 3, swimming with the fish
	 */
	static byte[] levelSwim() throws IOException
	{
		Scene s = new Scene(new int[] {}, new int[] {WEED}, new int[] {});
		s.cmd(new int[] {FILLRECT, 0x0000, 0x40A0, 0, 12, 132, 156, 1});
		s.cmd(new int[] {LINE, 0x0080, 0xC0FF, 0, 12, 131, 0, 1});
		s.cmd(new int[] {SPRITE, 0, 20, 160, 0, 1});
		s.cmd(new int[] {SPRITE, 0, 90, 160, 1, 1});
		s.cmd(new int[] {RECT, 0x0000, 0xFF00, 112, 140, 19, 27, 1});
		s.margins(0, 12, 0, 8);
		s.hold(112, 140, 20, 28, 100);
		return s.level(new int[] {1, 4, 12, 4, 60, 60, 4, 30, 120});
	}

	/**
	 * A scene in the format Scene.load reads, then the level's ints
	 */
	static class Scene
	{
		/**
		 * Bytes build up in order: the constructor writes images, sprites and params, and level
		 * appends the rest.
		 */
		ByteArrayOutputStream m_baos = new ByteArrayOutputStream();
		DataOutputStream m_dos = new DataOutputStream(m_baos);
		/**
		 * Commands, floors and holds are kept until level, because the command block starts with
		 * its total length in shorts.
		 */
		List<int[]> m_commands = new ArrayList<int[]>();
		List<int[]> m_floors = new ArrayList<int[]>();
		List<int[]> m_holds = new ArrayList<int[]>();
		int[] m_margins;

		/**
		 * Each list is written as a short count and then its values, in the order images, sprites,
		 * params.
		 */
		Scene(int[] images, int[] sprites, int[] params) throws IOException
		{
			shorts(images, true);
			shorts(sprites, true);
			shorts(params, true);
		}

		void cmd(int[] values)
		{
			m_commands.add(values);
		}

		void margins(int left, int top, int right, int bottom)
		{
			m_margins = new int[] {left, top, right, bottom};
		}

		void floor(int x, int y, int width, int id, int enable)
		{
			m_floors.add(new int[] {x, y, width, id, enable});
		}

		void hold(int x, int y, int width, int height, int id)
		{
			m_holds.add(new int[] {x, y, width, height, id});
		}

		/**
		 * Commands go out without counts of their own, so a reader can only tell them apart by
		 * each command's opcode. Margins are four uncounted shorts, and floors and holds are 5
		 * shorts each after a count. Calling it again would append everything a second time.
		 */
		byte[] level(int[] ints) throws IOException
		{
			int length = 0;
			for (int i = 0; i < m_commands.size(); i++)
				length += m_commands.get(i).length;
			m_dos.writeShort(length);
			for (int i = 0; i < m_commands.size(); i++)
				shorts(m_commands.get(i), false);
			shorts(m_margins, false);
			records(m_floors);
			records(m_holds);
			m_dos.writeShort(ints.length);
			for (int i = 0; i < ints.length; i++)
				m_dos.writeInt(ints[i]);
			return m_baos.toByteArray();
		}

		void records(List<int[]> list) throws IOException
		{
			m_dos.writeShort(list.size());
			for (int i = 0; i < list.size(); i++)
				shorts(list.get(i), false);
		}

		/**
		 * writeShort keeps the low 16 bits, so colour halves up to 0xFFFF and PARAMS_BASE fit.
		 */
		void shorts(int[] values, boolean counted) throws IOException
		{
			if (counted)
				m_dos.writeShort(values.length);
			for (int i = 0; i < values.length; i++)
				m_dos.writeShort(values[i]);
		}
	}

	static byte[] frameSequences(int frames, int[][] right) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Twice the sequences, since each is repeated for the mirrored side.
		dos.writeShort(right.length * 2);
		for (int side = 0; side < 2; side++)
			for (int i = 0; i < right.length; i++)
			{
				dos.writeShort(right[i].length);
				for (int j = 0; j < right[i].length; j++)
					dos.writeInt(right[i][j] + side * frames);
			}
		return baos.toByteArray();
	}

	/**
	 * An image in Image.createImage's format with one flat 4444 colour per frame (palette index 1 +
	 * frame); palette entry 0 is the transparent pure green
	 */
	static byte[] image(int width, int height, int frames, int[] colours) throws IOException
	{
		// Frame f is filled with palette index f + 1, so colours needs at least as many entries as
		// there are frames.
		byte[][] pixels = new byte[frames][width * height];
		for (int f = 0; f < frames; f++)
			java.util.Arrays.fill(pixels[f], (byte)(f + 1));
		return image(width, height, colours, pixels);
	}

	static byte[] font() throws IOException
	{
		byte[][] pixels = new byte[FONT_CHARS.length()][];
		for (int c = 0; c < pixels.length; c++)
		{
			// Each character is drawn in white on black, baseline on the bottom row, in a bold
			// monospaced font of size 9.
			BufferedImage glyph = new BufferedImage(FONT_W, FONT_H, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = glyph.createGraphics();
			g.setColor(Color.WHITE);
			g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 9));
			g.drawString(FONT_CHARS.substring(c, c + 1), 0, FONT_H - 1);
			g.dispose();
			pixels[c] = new byte[FONT_W * FONT_H];
			for (int i = 0; i < pixels[c].length; i++)
				pixels[c][i] = (byte)((glyph.getRGB(i % FONT_W, i / FONT_W) & 0x800000) != 0 ? 1 : 0);
		}
		return image(FONT_W, FONT_H, new int[] {0xFFFF}, pixels);
	}

	static byte[] image(int width, int height, int[] colours, byte[][] pixels) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Header: total width of all frames side by side, height, one frame's width and height.
		// StartTest's 4, 1, 2, 1 is two 2x1 frames.
		dos.writeShort(width * pixels.length);
		dos.writeShort(height);
		dos.writeShort(width);
		dos.writeShort(height);
		// One more entry than colours, since 0x00F0 always comes first at index 0 and every colour
		// moves up one.
		dos.writeShort(colours.length + 1);
		dos.writeShort(0x00F0);
		for (int i = 0; i < colours.length; i++)
			dos.writeShort(colours[i]);
		for (int f = 0; f < pixels.length; f++)
		{
			// Each frame is x 0 and y 0, its size, then one byte per pixel.
			dos.writeShort(0);
			dos.writeShort(0);
			dos.writeShort(width);
			dos.writeShort(height);
			dos.write(pixels[f]);
		}
		return baos.toByteArray();
	}

	static void add(List<Object[]> files, int name, byte[] data)
	{
		// The name is kept as an Integer so writePack can write it as an int; names are not
		// checked for repeats.
		files.add(new Object[] {Integer.valueOf(name), data});
	}

	/**
	 * The format Game.pakPreload reads: a count; per file its name, size and offset from the
	 * pack's start; then the files' bytes in that order
	 */
	static void writePack(File file, List<Object[]> files) throws IOException
	{
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(file));
		// The count int takes 4 bytes and each entry 12 (name, size, offset). With gr.pak's 2
		// files, the first file starts at byte 28.
		int offset = 4 + files.size() * 12;
		dos.writeInt(files.size());
		for (int i = 0; i < files.size(); i++)
		{
			Object[] entry = files.get(i);
			int size = ((byte[])entry[1]).length;
			dos.writeInt(((Integer)entry[0]).intValue());
			dos.writeInt(size);
			dos.writeInt(offset);
			offset += size;
		}
		// File bytes follow in list order, matching the offsets written above.
		for (int i = 0; i < files.size(); i++)
			dos.write((byte[])files.get(i)[1]);
		dos.close();
	}

	/**
	 * A short placeholder tune as a standard MIDI file
	 */
	static byte[] music() throws IOException
	{
		// MIDI notes C4, E4, G4, C5, then G4 and E4 down again.
		int[] notes = {60, 64, 67, 72, 67, 64};
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int i = 0; i < notes.length; i++)
		{
			// Delta time 0, note-on on channel 1 at velocity 0x50.
			track.write(new byte[] {0, (byte)0x90, (byte)notes[i], 0x50});
			// After a delta of 0x60 = 96 ticks (one quarter note at the 96-tick division below),
			// note-off.
			track.write(new byte[] {0x60, (byte)0x80, (byte)notes[i], 0});
		}
		// End-of-track meta event, required at the end of every track.
		track.write(new byte[] {0, (byte)0xFF, 0x2F, 0});

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeBytes("MThd");
		// Header length 6, format 0, one track, 96 ticks per quarter note.
		dos.writeInt(6);
		dos.writeShort(0);
		dos.writeShort(1);
		dos.writeShort(96);
		dos.writeBytes("MTrk");
		dos.writeInt(track.size());
		dos.write(track.toByteArray());
		return baos.toByteArray();
	}
}
