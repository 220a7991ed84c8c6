/*
 * Holds a table of drawable definitions, each with a frame count, size, offsets, a stride, a
 * phase, a color and lazily fetched sprites. load reads a count and then, for each entry, applies
 * defaults, reads opcode-tagged attributes from a PacketBuffer and precomputes per-frame offsets.
 * It then fills fixed entries 3 and 8 to 37 by hand, several of them deriving their stride or
 * sprite base from entry 2. The static definitions array and count are shared through get.
 * getFrameX/getFrameY and getSprite turn a frame index into a position or a sprite for that
 * definition.
 */
package unnamed;

public final class DrawableDefinition
{
	/**
	 * Added to the chosen sprite slot to form the id passed to SpriteCache.get.
	 */
	private int spriteBase;

	/**
	 * Indexed by definition id and sized count + 25 by load; slots that are neither loaded nor
	 * fixed hold null.
	 */
	public static DrawableDefinition[] definitions;

	private int spacing;

	private int offsetX;

	private int offsetY;

	private int offsetZ;

	private int startX;

	private int startY;

	private int startZ;

	/**
	 * Number of entries read from the stream, not counting the fixed entries that load adds
	 * afterwards.
	 */
	public static int count;

	/**
	 * Per-frame (x, y) pairs scaled from width and height; computeOffsets builds this only for
	 * flagged definitions.
	 */
	public int[][] offsets;

	private int index;

	private int frameCount;

	/**
	 * Lazy cache: slot n is fetched from SpriteCache.get(spriteBase + n) the first time getSprite
	 * picks it.
	 */
	private Glyph[] sprites;

	private int stride;

	private int phase;

	/**
	 * Zero makes getSprite always use slot 0; only opcode 12 sets it, and that opcode also resizes
	 * sprites to match.
	 */
	private int spriteCount;

	private int width;

	private int height;

	/**
	 * When set, computeOffsets builds the offsets table and getFrameX/getFrameY read from it
	 * instead of returning the full size.
	 */
	private boolean flagged;

	/**
	 * readFrom has no opcode for this field or for color, so only the fixed entries in load change
	 * them.
	 */
	private boolean opaque = true;

	private int color;

	/**
	 * No bounds check: an index past the array throws ArrayIndexOutOfBoundsException, and an
	 * unfilled slot returns null.
	 */
	public static DrawableDefinition get(int index)
	{
		return definitions[index];
	}

	/**
	 * Sets both dimensions to the same value and then rebuilds offsets, so a flagged definition's
	 * table follows the new size.
	 */
	public void setHeight(int height)
	{
		this.height = this.width = height;
		computeOffsets();
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public int getStride()
	{
		return stride;
	}

	public int getPhase()
	{
		return phase;
	}

	public int getFrameCount()
	{
		return frameCount;
	}

	public int getSpacing()
	{
		return spacing;
	}

	public int getStartX()
	{
		return startX;
	}

	public int getStartY()
	{
		return startY;
	}

	public int getStartZ()
	{
		return startZ;
	}

	public int getOffsetX()
	{
		return offsetX;
	}

	public int getOffsetY()
	{
		return offsetY;
	}

	public int getOffsetZ()
	{
		return offsetZ;
	}

	public int getColor()
	{
		return color;
	}

	public boolean isOpaque()
	{
		return opaque;
	}

	/**
	 * Rebuilds offsets from the current width, height and frameCount, which is why load and
	 * setHeight call it after changing those fields; unflagged definitions keep whatever offsets
	 * they already had.
	 */
	public void computeOffsets()
	{
		boolean secondaryFlag = Flags.secondary();
		if (!isFlagged())
			return;
		// Allocates frameCount + 1 rows; row frameCount is not written here, so it stays {0, 0}.
		offsets = new int[frameCount + 1][2];
		int i = 0;
		while (i < frameCount)
		{
			// Row i is the fraction i/frameCount of each dimension, truncated: with frameCount 200
			// and width 30, i = 100 gives 15 and i = 199 gives 29.85, stored as 29.
			double d = (double)i / frameCount;
			offsets[i][0] = (int)(width * d);
			offsets[i][1] = (int)(height * d);
			i++;
			// When the secondary flag is clear, the loop stops after filling row 0.
			if (!secondaryFlag)
				break;
		}
	}

	/**
	 * An unflagged definition returns the full width for any i; a flagged one needs i within
	 * 0..frameCount, or the lookup throws.
	 */
	public int getFrameX(int i)
	{
		if (!isFlagged())
			return width;
		return offsets[i][0];
	}

	public int getFrameY(int i)
	{
		if (!isFlagged())
			return height;
		return offsets[i][1];
	}

	/**
	 * Maps a frame index to a sprite slot by splitting frameCount into spriteCount equal bands
	 * counted from the end, then returns the cached glyph for that slot, fetching it on first use.
	 */
	public Glyph getSprite(int i)
	{
		int spriteIndex = 0;
		boolean secondaryFlag = Flags.secondary();
		if (spriteCount != 0)
		{
			// Counts frames from the end: with frameCount 128 and spriteCount 4, each band is 32
			// wide, so i = 100 leaves 28 (slot 0) and i = 0 leaves 128 (slot 3).
			int remaining = frameCount - i;
			double d = (double)frameCount / spriteCount;
			int slot = 0;
			// find the sprite slot whose frame range contains the remaining frames
			do
			{
				// Stops after the last slot; if no band matched, spriteIndex stays 0.
				if (slot >= spriteCount)
					break;
				double start = d * slot;
				if (remaining >= start && remaining <= start + d)
				{
					spriteIndex = slot;
					// The first match wins at a band edge: a remaining count of 32 with d = 32
					// fits both slot 0 and slot 1, and the break keeps slot 0. With the secondary
					// flag clear, the do-while runs only once, so only slot 0 is tested.
					if (secondaryFlag)
						break;
				}
				slot++;
			}
			while (secondaryFlag);
		}
		// Fills the cache slot on first request, so later calls for the same slot reuse the glyph
		// instead of calling SpriteCache again.
		if (sprites[spriteIndex] == null)
			sprites[spriteIndex] = SpriteCache.get(spriteBase + spriteIndex);
		return sprites[spriteIndex];
	}

	/**
	 * Replaces the whole static table from an encoded buffer: first a count, then that many
	 * attribute blocks, then the fixed entries.
	 */
	public static void load(byte[] bytes)
	{
		PacketBuffer reader = new PacketBuffer(bytes);
		boolean primaryFlag = Flags.primary();
		count = reader.readUnsignedShort();
		// The extra 25 slots leave room for the fixed entries written below, which reach index 37.
		definitions = new DrawableDefinition[count + 25];
		for (int i = 0; i < count; i++)
		{
			DrawableDefinition definition = new DrawableDefinition();
			definition.index = i;
			// Defaults must come first so that values read from the stream override them, and
			// computeOffsets must run last so it sees the final width, height, frameCount and
			// flag.
			definition.setDefaults();
			definition.readFrom(reader);
			definition.computeOffsets();
			definitions[i] = definition;
			// When the primary flag is set, the counter is bumped and loading stops after the
			// first entry.
			if (primaryFlag)
			{
				LinkNode.setCounter(LinkNode.getCounter() + 1);
				break;
			}
		}
		// fixed definitions set up after the loaded ones
		definitions[3] = new DrawableDefinition();
		definitions[3].index = 3;
		definitions[3].frameCount = 70;
		definitions[3].height = 5;
		definitions[3].width = 5;
		definitions[3].color = 16777215;
		definitions[3].opaque = false;
		definitions[3].sprites = new Glyph[1];
		definitions[3].startX = 1;
		definitions[3].startY = 1;
		// Stride is relative to entry 2: if entry 2 kept the default 7, this entry gets 5.
		definitions[3].stride = definitions[2].stride - 2;
		// Unflagged, so computeOffsets returns right away, and getFrameX/getFrameY report the 5 by
		// 5 size for every frame.
		definitions[3].computeOffsets();
		definitions[8] = new DrawableDefinition();
		definitions[8].index = 8;
		definitions[8].frameCount = 90;
		definitions[8].height = 5;
		definitions[8].width = 5;
		// Entries 8, 10, 11 and 12 name an explicit sprite base. Entry 3 and entries 13 to 37
		// leave it at 0, so their slot 0 fetches SpriteCache.get(0).
		definitions[8].spriteBase = 948;
		definitions[8].sprites = new Glyph[1];
		definitions[8].phase = 3;
		definitions[8].offsetY = -1;
		definitions[8].offsetX = 0;
		definitions[8].startX = 0;
		definitions[8].stride = definitions[2].stride - 3;
		definitions[8].computeOffsets();
		definitions[9] = new DrawableDefinition();
		definitions[9].index = 9;
		definitions[9].frameCount = 200;
		definitions[9].height = 30;
		definitions[9].width = 30;
		// Entry 9 reuses entry 2's sprite base and is the only fixed entry that is flagged.
		definitions[9].spriteBase = definitions[2].spriteBase;
		definitions[9].sprites = new Glyph[1];
		definitions[9].flagged = true;
		definitions[9].offsetY = -3;
		definitions[9].offsetX = -3;
		definitions[9].startX = 6;
		definitions[9].startY = 6;
		definitions[9].stride = definitions[2].stride + 5;
		definitions[9].spacing = 0;
		// Flagged with 200 frames at 30 by 30, so this builds a 201-row offsets table (all rows
		// only when the secondary flag is set).
		definitions[9].computeOffsets();
		definitions[10] = new DrawableDefinition();
		definitions[10].index = 10;
		definitions[10].frameCount = 90;
		definitions[10].height = 5;
		definitions[10].width = 5;
		definitions[10].spriteBase = 946;
		definitions[10].sprites = new Glyph[1];
		definitions[10].phase = 1;
		definitions[10].offsetY = -1;
		definitions[10].startY = 2;
		definitions[10].offsetX = -1;
		definitions[10].startX = 2;
		definitions[10].offsetZ = -1;
		definitions[10].startZ = 2;
		definitions[10].stride = definitions[2].stride - 3;
		definitions[10].computeOffsets();
		definitions[11] = new DrawableDefinition();
		definitions[11].index = 11;
		definitions[11].frameCount = 90;
		definitions[11].height = 5;
		definitions[11].width = 5;
		definitions[11].spriteBase = 938;
		definitions[11].sprites = new Glyph[1];
		definitions[11].phase = 3;
		definitions[11].offsetY = -1;
		definitions[11].offsetX = 0;
		definitions[11].startX = 0;
		definitions[11].stride = definitions[2].stride - 3;
		definitions[11].computeOffsets();
		definitions[12] = new DrawableDefinition();
		definitions[12].index = 12;
		definitions[12].frameCount = 90;
		definitions[12].height = 10;
		definitions[12].width = 10;
		definitions[12].spriteBase = 947;
		definitions[12].sprites = new Glyph[1];
		definitions[12].offsetY = -1;
		definitions[12].startY = 2;
		definitions[12].offsetX = -1;
		definitions[12].startX = 2;
		definitions[12].offsetZ = -1;
		definitions[12].startZ = 2;
		definitions[12].stride = definitions[2].stride - 3;
		definitions[12].computeOffsets();
		// Entries 13 to 37 share one layout (50 frames, width 6, height 5, not opaque, startX 1,
		// startY 0, stride two below entry 2's) and differ only in color. Some entries repeat a
		// color: 21 and 22 match, as do 24 and 37.
		definitions[13] = new DrawableDefinition();
		definitions[13].index = 13;
		definitions[13].frameCount = 50;
		definitions[13].height = 5;
		definitions[13].width = 6;
		definitions[13].color = 13608214;
		definitions[13].opaque = false;
		definitions[13].sprites = new Glyph[1];
		definitions[13].startX = 1;
		definitions[13].startY = 0;
		definitions[13].stride = definitions[2].stride - 2;
		definitions[13].computeOffsets();
		definitions[14] = new DrawableDefinition();
		definitions[14].index = 14;
		definitions[14].frameCount = 50;
		definitions[14].height = 5;
		definitions[14].width = 6;
		definitions[14].color = 7745315;
		definitions[14].opaque = false;
		definitions[14].sprites = new Glyph[1];
		definitions[14].startX = 1;
		definitions[14].startY = 0;
		definitions[14].stride = definitions[2].stride - 2;
		definitions[14].computeOffsets();
		definitions[15] = new DrawableDefinition();
		definitions[15].index = 15;
		definitions[15].frameCount = 50;
		definitions[15].height = 5;
		definitions[15].width = 6;
		definitions[15].color = 16777215;
		definitions[15].opaque = false;
		definitions[15].sprites = new Glyph[1];
		definitions[15].startX = 1;
		definitions[15].startY = 0;
		definitions[15].stride = definitions[2].stride - 2;
		definitions[15].computeOffsets();
		definitions[16] = new DrawableDefinition();
		definitions[16].index = 16;
		definitions[16].frameCount = 50;
		definitions[16].height = 5;
		definitions[16].width = 6;
		definitions[16].color = 9853196;
		definitions[16].opaque = false;
		definitions[16].sprites = new Glyph[1];
		definitions[16].startX = 1;
		definitions[16].startY = 0;
		definitions[16].stride = definitions[2].stride - 2;
		definitions[16].computeOffsets();
		definitions[17] = new DrawableDefinition();
		definitions[17].index = 17;
		definitions[17].frameCount = 50;
		definitions[17].height = 5;
		definitions[17].width = 6;
		definitions[17].color = 16249609;
		definitions[17].opaque = false;
		definitions[17].sprites = new Glyph[1];
		definitions[17].startX = 1;
		definitions[17].startY = 0;
		definitions[17].stride = definitions[2].stride - 2;
		definitions[17].computeOffsets();
		definitions[18] = new DrawableDefinition();
		definitions[18].index = 18;
		definitions[18].frameCount = 50;
		definitions[18].height = 5;
		definitions[18].width = 6;
		definitions[18].color = 3157113;
		definitions[18].opaque = false;
		definitions[18].sprites = new Glyph[1];
		definitions[18].startX = 1;
		definitions[18].startY = 0;
		definitions[18].stride = definitions[2].stride - 2;
		definitions[18].computeOffsets();
		definitions[19] = new DrawableDefinition();
		definitions[19].index = 19;
		definitions[19].frameCount = 50;
		definitions[19].height = 5;
		definitions[19].width = 6;
		definitions[19].color = 11770921;
		definitions[19].opaque = false;
		definitions[19].sprites = new Glyph[1];
		definitions[19].startX = 1;
		definitions[19].startY = 0;
		definitions[19].stride = definitions[2].stride - 2;
		definitions[19].computeOffsets();
		definitions[20] = new DrawableDefinition();
		definitions[20].index = 20;
		definitions[20].frameCount = 50;
		definitions[20].height = 5;
		definitions[20].width = 6;
		definitions[20].color = 7885333;
		definitions[20].opaque = false;
		definitions[20].sprites = new Glyph[1];
		definitions[20].startX = 1;
		definitions[20].startY = 0;
		definitions[20].stride = definitions[2].stride - 2;
		definitions[20].computeOffsets();
		definitions[21] = new DrawableDefinition();
		definitions[21].index = 21;
		definitions[21].frameCount = 50;
		definitions[21].height = 5;
		definitions[21].width = 6;
		definitions[21].color = 8460302;
		definitions[21].opaque = false;
		definitions[21].sprites = new Glyph[1];
		definitions[21].startX = 1;
		definitions[21].startY = 0;
		definitions[21].stride = definitions[2].stride - 2;
		definitions[21].computeOffsets();
		definitions[22] = new DrawableDefinition();
		definitions[22].index = 22;
		definitions[22].frameCount = 50;
		definitions[22].height = 5;
		definitions[22].width = 6;
		definitions[22].color = 8460302;
		definitions[22].opaque = false;
		definitions[22].sprites = new Glyph[1];
		definitions[22].startX = 1;
		definitions[22].startY = 0;
		definitions[22].stride = definitions[2].stride - 2;
		definitions[22].computeOffsets();
		definitions[23] = new DrawableDefinition();
		definitions[23].index = 23;
		definitions[23].frameCount = 50;
		definitions[23].height = 5;
		definitions[23].width = 6;
		definitions[23].color = 16702017;
		definitions[23].opaque = false;
		definitions[23].sprites = new Glyph[1];
		definitions[23].startX = 1;
		definitions[23].startY = 0;
		definitions[23].stride = definitions[2].stride - 2;
		definitions[23].computeOffsets();
		definitions[24] = new DrawableDefinition();
		definitions[24].index = 24;
		definitions[24].frameCount = 50;
		definitions[24].height = 5;
		definitions[24].width = 6;
		definitions[24].color = 65795;
		definitions[24].opaque = false;
		definitions[24].sprites = new Glyph[1];
		definitions[24].startX = 1;
		definitions[24].startY = 0;
		definitions[24].stride = definitions[2].stride - 2;
		definitions[24].computeOffsets();
		definitions[25] = new DrawableDefinition();
		definitions[25].index = 25;
		definitions[25].frameCount = 50;
		definitions[25].height = 5;
		definitions[25].width = 6;
		definitions[25].color = 16506465;
		definitions[25].opaque = false;
		definitions[25].sprites = new Glyph[1];
		definitions[25].startX = 1;
		definitions[25].startY = 0;
		definitions[25].stride = definitions[2].stride - 2;
		definitions[25].computeOffsets();
		definitions[26] = new DrawableDefinition();
		definitions[26].index = 26;
		definitions[26].frameCount = 50;
		definitions[26].height = 5;
		definitions[26].width = 6;
		definitions[26].color = 16300863;
		definitions[26].opaque = false;
		definitions[26].sprites = new Glyph[1];
		definitions[26].startX = 1;
		definitions[26].startY = 0;
		definitions[26].stride = definitions[2].stride - 2;
		definitions[26].computeOffsets();
		definitions[27] = new DrawableDefinition();
		definitions[27].index = 27;
		definitions[27].frameCount = 50;
		definitions[27].height = 5;
		definitions[27].width = 6;
		definitions[27].color = 9777460;
		definitions[27].opaque = false;
		definitions[27].sprites = new Glyph[1];
		definitions[27].startX = 1;
		definitions[27].startY = 0;
		definitions[27].stride = definitions[2].stride - 2;
		definitions[27].computeOffsets();
		definitions[28] = new DrawableDefinition();
		definitions[28].index = 28;
		definitions[28].frameCount = 50;
		definitions[28].height = 5;
		definitions[28].width = 6;
		definitions[28].color = 1643283;
		definitions[28].opaque = false;
		definitions[28].sprites = new Glyph[1];
		definitions[28].startX = 1;
		definitions[28].startY = 0;
		definitions[28].stride = definitions[2].stride - 2;
		definitions[28].computeOffsets();
		definitions[29] = new DrawableDefinition();
		definitions[29].index = 29;
		definitions[29].frameCount = 50;
		definitions[29].height = 5;
		definitions[29].width = 6;
		definitions[29].color = 10345714;
		definitions[29].opaque = false;
		definitions[29].sprites = new Glyph[1];
		definitions[29].startX = 1;
		definitions[29].startY = 0;
		definitions[29].stride = definitions[2].stride - 2;
		definitions[29].computeOffsets();
		definitions[30] = new DrawableDefinition();
		definitions[30].index = 30;
		definitions[30].frameCount = 50;
		definitions[30].height = 5;
		definitions[30].width = 6;
		definitions[30].color = 15840066;
		definitions[30].opaque = false;
		definitions[30].sprites = new Glyph[1];
		definitions[30].startX = 1;
		definitions[30].startY = 0;
		definitions[30].stride = definitions[2].stride - 2;
		definitions[30].computeOffsets();
		definitions[31] = new DrawableDefinition();
		definitions[31].index = 31;
		definitions[31].frameCount = 50;
		definitions[31].height = 5;
		definitions[31].width = 6;
		definitions[31].color = 11703564;
		definitions[31].opaque = false;
		definitions[31].sprites = new Glyph[1];
		definitions[31].startX = 1;
		definitions[31].startY = 0;
		definitions[31].stride = definitions[2].stride - 2;
		definitions[31].computeOffsets();
		definitions[32] = new DrawableDefinition();
		definitions[32].index = 32;
		definitions[32].frameCount = 50;
		definitions[32].height = 5;
		definitions[32].width = 6;
		definitions[32].color = 9589072;
		definitions[32].opaque = false;
		definitions[32].sprites = new Glyph[1];
		definitions[32].startX = 1;
		definitions[32].startY = 0;
		definitions[32].stride = definitions[2].stride - 2;
		definitions[32].computeOffsets();
		definitions[33] = new DrawableDefinition();
		definitions[33].index = 33;
		definitions[33].frameCount = 50;
		definitions[33].height = 5;
		definitions[33].width = 6;
		definitions[33].color = 16701756;
		definitions[33].opaque = false;
		definitions[33].sprites = new Glyph[1];
		definitions[33].startX = 1;
		definitions[33].startY = 0;
		definitions[33].stride = definitions[2].stride - 2;
		definitions[33].computeOffsets();
		definitions[34] = new DrawableDefinition();
		definitions[34].index = 34;
		definitions[34].frameCount = 50;
		definitions[34].height = 5;
		definitions[34].width = 6;
		definitions[34].color = 2578488;
		definitions[34].opaque = false;
		definitions[34].sprites = new Glyph[1];
		definitions[34].startX = 1;
		definitions[34].startY = 0;
		definitions[34].stride = definitions[2].stride - 2;
		definitions[34].computeOffsets();
		definitions[35] = new DrawableDefinition();
		definitions[35].index = 35;
		definitions[35].frameCount = 50;
		definitions[35].height = 5;
		definitions[35].width = 6;
		definitions[35].color = 8228954;
		definitions[35].opaque = false;
		definitions[35].sprites = new Glyph[1];
		definitions[35].startX = 1;
		definitions[35].startY = 0;
		definitions[35].stride = definitions[2].stride - 2;
		definitions[35].computeOffsets();
		definitions[36] = new DrawableDefinition();
		definitions[36].index = 36;
		definitions[36].frameCount = 50;
		definitions[36].height = 5;
		definitions[36].width = 6;
		definitions[36].color = 16563779;
		definitions[36].opaque = false;
		definitions[36].sprites = new Glyph[1];
		definitions[36].startX = 1;
		definitions[36].startY = 0;
		definitions[36].stride = definitions[2].stride - 2;
		definitions[36].computeOffsets();
		// Index 37 exists only when count is at least 13, because the array length is count + 25.
		definitions[37] = new DrawableDefinition();
		definitions[37].index = 37;
		definitions[37].frameCount = 50;
		definitions[37].height = 5;
		definitions[37].width = 6;
		definitions[37].color = 65795;
		definitions[37].opaque = false;
		definitions[37].sprites = new Glyph[1];
		definitions[37].startX = 1;
		definitions[37].startY = 0;
		definitions[37].stride = definitions[2].stride - 2;
		definitions[37].computeOffsets();
	}

	/**
	 * Applies opcode-tagged attributes to this definition until a zero opcode is read; fields with
	 * no opcode in the stream keep their values from setDefaults.
	 */
	private void readFrom(PacketBuffer in)
	{
		boolean primaryFlag = Flags.primary();
		// opcode-driven attributes, terminated by opcode 0
		while (true)
		{
			// Each attribute starts with a one-byte opcode; 0 ends the block and leaves the reader
			// just past it.
			int opcode = in.readByteRaw();
			if (opcode == 0)
				return;
			// With the primary flag clear, a matched opcode goes straight back to read the next
			// one. With it set, control falls through the remaining tests instead, but none of
			// them match the same value, so the loop still moves on to the next opcode.
			if (opcode == 1)
			{
				spriteBase = in.readUnsignedShort();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 2)
			{
				spacing = in.readUnsignedShort();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 3)
			{
				frameCount = in.readUnsignedShort();
				if (!primaryFlag)
					continue;
			}
			// Opcodes 4 to 9 read signed shorts, so offsets and start positions may be negative.
			if (opcode == 4)
			{
				offsetX = in.readSignedShortChecked();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 5)
			{
				offsetY = in.readSignedShortChecked();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 6)
			{
				offsetZ = in.readSignedShortChecked();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 7)
			{
				startX = in.readSignedShortChecked();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 8)
			{
				startY = in.readSignedShortChecked();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 9)
			{
				startZ = in.readSignedShortChecked();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 10)
			{
				// Opcodes 10, 11, 13 and 14 each take a single byte.
				phase = in.readByteRaw();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 11)
			{
				stride = in.readByteRaw();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 12)
			{
				// Sets the sprite count and reallocates the cache to match, discarding the default
				// one-slot array. Sprite ids then run from spriteBase to spriteBase + count - 1.
				spriteCount = in.readByteRaw();
				sprites = new Glyph[spriteCount];
				if (!primaryFlag)
					continue;
			}
			if (opcode == 13)
			{
				width = in.readByteRaw();
				if (!primaryFlag)
					continue;
			}
			if (opcode == 14)
			{
				height = in.readByteRaw();
				if (!primaryFlag)
					continue;
			}
			// Opcode 15 carries no payload. Other unmatched opcodes consume no bytes, so the
			// following byte is read as the next opcode.
			if (opcode == 15)
				flagged = true;
		}
	}

	/**
	 * Leaves flagged false and spriteCount 0, so a definition with no opcode 12 or 15 uses slot 0
	 * only and builds no offsets table.
	 */
	private void setDefaults()
	{
		frameCount = 128;
		spacing = 2;
		stride = 7;
		width = 15;
		height = 15;
		sprites = new Glyph[1];
	}
}
