/*
 * Loads a 256-glyph bitmap font and draws or measures strings that carry inline markup. The
 * constructor reads each glyph's size, layout and pixel mask from two files fetched through a
 * Guard. It then trims one pixel of padding from each side whose edge column is nearly blank.
 * drawText scans text for '<...>' spans, turning them into entity characters, inline images or
 * style changes through applyTag, and draws glyphs via drawGlyph or drawGlyphOpaque, which clip to
 * PixelCanvas and call the raw mask loops. Style lives in static fields shared by all instances,
 * and it persists across calls until a reset method or reset tag changes it.
 */
package unnamed;

public class BitmapFont2 extends PixelCanvas {
    /**
     * Per-code vertical offset read from the index file. drawText adds it to the line top (y minus
     * lineHeight), so a glyph with offset 3 starts three rows below the top of the line.
     */
    public int[] yOffsets;
    /**
     * One mask per char code 0 to 255, stored row by row with width*height bytes, whichever layout
     * the file used. The draw loops treat any nonzero byte as a set pixel. The constructor's edge
     * test sums the byte values, so the stored values themselves matter there.
     */
    public byte[][] glyphBitmaps;
    /**
     * Tallest glyph height among codes below 128, kept by the constructor. drawText subtracts it
     * from y to find the top of the line, and adds it back to place images and the underline.
     */
    public int lineHeight = 0;
    public int[] glyphWidths;
    public int[] glyphHeights;
    /**
     * Starts as the byte read from the index, but the constructor then overwrites it with 1, or
     * with 0 when the left edge column counts as blank. It is the pixel shift of the glyph inside
     * its advance.
     */
    public int[] xOffsets;
    /**
     * Horizontal step after each glyph: width plus two padding pixels, minus one for each blank
     * edge column, so an 8-wide glyph advances 10, 9 or 8. measureWidth sums these values. Code 32
     * gets its entry copied from another glyph at the end of construction.
     */
    public int[] advances;
    /**
     * Inline images selected by the decimal number in an image tag. drawText draws the entry at
     * that index and advances by its width; measureWidth only adds the width.
     */
    public Glyph[] images;
    /**
     * Tag texts, compared with the characters between '<' and '>'. Those tested with startsWith
     * carry a decimal number after them; the rest must match exactly. All are filled in by the
     * static initializer through decode.
     */
    public static String resetOutlineTag;
    public static String noShadowTag;
    public static String alphaTag;
    public static String shadowTag;
    public static String noOutlineTag;
    public static String colorTag;
    public static String resetAllTag;
    public static String darkShadowTag;
    public static String noUnderlineTag;
    public static String imageTag;
    public static String outlineTag;
    public static String underlineTag;
    public static String resetColorTag;
    public static String noUnderlineColorTag;
    public static String resetAlphaTag;
    /**
     * Holds the string form of 100, set in the static initializer.
     */
    public static String hundredText;
    /**
     * Entity texts. An exact match between '<' and '>' replaces the whole span with a single char
     * code, which is then drawn or measured like any other character.
     */
    public static String entityNbsp;
    public static String entityRegistered;
    public static String entityTimes;
    public static String entitySoftHyphen;
    public static String entityCopyright;
    public static String entityGt;
    public static String entityEuro;
    public static String entityLt;
    /**
     * Alpha restored by the reset-alpha and reset-all tags. 256 means fully opaque, which also
     * selects the unblended drawing path in drawText.
     */
    public static int defaultAlpha;
    /**
     * Outline value restored by the reset-outline and reset-all tags, and set together with
     * outlineColor by resetState and setDefaultColor.
     */
    public static int defaultOutlineColor;
    /**
     * Fractional carry for extraSpacing, kept in 1/256 pixel units. It is reduced to 0..255 after
     * each space, so sub-pixel spacing adds up across a string instead of being lost.
     */
    public static int spaceRemainder;
    /**
     * Color of the copy drawn one pixel right and one pixel down beneath each glyph. The value -1
     * skips that pass entirely.
     */
    public static int outlineColor;
    /**
     * Current glyph color. Color tags replace it, and the reset-color and reset-all tags restore
     * it from defaultColor.
     */
    public static int textColor;
    public static int defaultColor;
    /**
     * Color of a horizontal line drawn across each glyph's advance at 70% of the line height below
     * the line top. The value -1 draws no line.
     */
    public static int shadowColor;
    public static String[] tagCache;
    /**
     * Color of the line drawn under each glyph's advance on row y, the bottom of the line. The
     * value -1 draws no line.
     */
    public static int underlineColor;
    /**
     * Extra space added after each space character, in 1/256 pixel units. A value of 256 adds one
     * whole pixel per space, and 0 or less adds nothing.
     */
    public static int extraSpacing;
    /**
     * Current blend level from 0 to 256, used for glyphs and images. drawText sets it back to 256
     * when a string finishes, so an alpha tag only lasts for the rest of that string.
     */
    public static int alpha;

    /**
     * Builds the glyph tables from two files loaded through guard. The glyph file, named by prefix
     * plus a decoded suffix, first gives a short that locates this font's data in the index file,
     * then supplies the pixel bytes. The index file supplies each glyph's offsets, size and pixel
     * layout. compat picks which glyph's advance the space character reuses.
     */
    public BitmapFont2(boolean compat, String prefix, Guard guard) {
        // In the constructor and in the drawing and measuring loops, a non-null value here makes
        // loops stop after their first pass and changes some branches. The comments in this class
        // follow the path taken when it is null.
        String platformTag = Platform.getPlatformTag();
        this.glyphBitmaps = new byte[256][];
        this.glyphWidths = new int[256];
        this.glyphHeights = new int[256];
        this.xOffsets = new int[256];
        this.yOffsets = new int[256];
        this.advances = new int[256];
        // Glyph i's pixels are simply the next width*height bytes of glyphData after glyph i-1's.
        // Any change to how many bytes one glyph consumes therefore shifts every later glyph's
        // pixels.
        PacketBuffer glyphData = new PacketBuffer(guard.loadFile((prefix + decode(-16201, -13859))));
        PacketBuffer indexData = new PacketBuffer(guard.loadFile(decode(-16199, 31255)));
        // The first short of the glyph file is an offset into the index file, and reading starts
        // four bytes past it: a short of 1000 puts the index read position at 1004. This read also
        // moves glyphData past those two bytes, so pixel data begins right after them.
        indexData.position = glyphData.readSignedShortChecked() + 4;
        int entryCount = indexData.readByteRaw();
        // The count byte is followed by three-byte entries, and count minus one of them are
        // skipped. A count of 5 moves the position 12 bytes, and a count of 0 or 1 moves nothing.
        if (entryCount > 0) {
            // skip the remaining 3-byte entries
            indexData.position += 3 * (entryCount - 1);
        }
        // Reads exactly 256 glyph headers, one per char code, in code order, so table index and
        // char code always agree.
        int i = 0;
        while (i < 256) {
            this.xOffsets[i] = indexData.readByteRaw();
            this.yOffsets[i] = indexData.readByteRaw();
            // Width and height are 16-bit values whose product sizes the mask. A glyph with either
            // one at 0 gets an empty mask.
            int width = this.glyphWidths[i] = indexData.readSignedShortChecked();
            int height = this.glyphHeights[i] = indexData.readSignedShortChecked();
            // The layout byte picks the pixel order in the file. 0 reads rows left to right, and 1
            // reads columns top to bottom. Any other value reads no pixel bytes and leaves the
            // mask all zero.
            int layout = indexData.readByteRaw();
            int size = width * height;
            this.glyphBitmaps[i] = new byte[size];
            block2:
            {
                // Row-major input already matches the in-memory order, so bytes are copied
                // straight through from index 0 to size-1.
                if (layout == 0) {
                    int pixel = 0;
                    while (pixel < size) {
                        this.glyphBitmaps[i][pixel] = glyphData.readByte();
                        pixel++;
                        if (platformTag != null) {
                            int counter = LinkNode.checkCounter();
                            counter++;
                            LinkNode.setCounter(counter);
                            break;
                        }
                    }
                    // Leaving the block here skips the column-major branch, which could not match
                    // a layout of 0 anyway.
                    if (platformTag == null)
                        break block2;
                }
                if (layout == 1) {
                    // column-major pixel order
                    int col = 0;
                    while (col < width) {
                        int row = 0;
                        while (row < height) {
                            // col + row*width stores each column-major byte at its row-major spot.
                            // For width 3, the third byte read (col 0, row 2) lands at index 6.
                            // Both layouts therefore end in the same in-memory order that the draw
                            // loops expect.
                            this.glyphBitmaps[i][col + row * width] = glyphData.readByte();
                            row++;
                            if (platformTag != null) {
                                break;
                            }
                        }
                        col++;
                        if (platformTag != null) {
                            break;
                        }
                    }
                }
            }
            // Only codes below 128 set lineHeight, so tall glyphs in the upper half of the table
            // do not change where drawText puts the line top.
            if (height > this.lineHeight && i < 128) {
                this.lineHeight = height;
            }
            // Each glyph starts with one padding pixel on each side: it is shifted right by 1 and
            // advances width+2. The next two tests remove one side's padding when that edge column
            // is nearly empty.
            this.xOffsets[i] = 1;
            this.advances[i] = width + 2;
            int leftSum = 0;
            // The top seventh of the column is left out of the sum, and the sum of the remaining
            // rows is compared with the same height/7 threshold. For height 14, rows 2 to 13 are
            // summed, and the column counts as blank if that sum is at most 2.
            int leftRow = height / 7;
            while (leftRow < height) {
                leftSum += this.glyphBitmaps[i][leftRow * width];
                leftRow++;
                if (platformTag != null) {
                    break;
                }
            }
            // A nearly blank left column drops the left padding. The advance shrinks by one, and
            // the glyph is drawn flush with the pen position.
            if (leftSum <= height / 7) {
                this.advances[i]--;
                this.xOffsets[i] = 0;
            }
            int rightSum = 0;
            int rightRow = height / 7;
            while (rightRow < height) {
                // width - 1 + row*width addresses the last pixel of each row, which is the right
                // edge column. For width 8 and row 3 that is index 31.
                rightSum += this.glyphBitmaps[i][width - 1 + rightRow * width];
                rightRow++;
                if (platformTag != null) {
                    break;
                }
            }
            // The right padding is dropped the same way, but the x offset stays as it is, since it
            // only positions the left side.
            if (rightSum <= height / 7) {
                this.advances[i]--;
            }
            i++;
            if (platformTag != null) {
                break;
            }
        }
        // Code 32 gets no width of its own. With compat set and a null platform tag (which returns
        // early), it copies the advance of code 73 ('I'); otherwise it copies that of code 105
        // ('i').
        if (compat) {
            this.advances[32] = this.advances[73];
            if (platformTag == null) {
                return;
            }
        }
        this.advances[32] = this.advances[105];
    }


    // Blends color into the pixels wherever the mask is set.
    public static void drawGlyphAlpha(int[] pixels, byte[] mask, int color, int maskOffset, int pixelOffset, int w, int h, int pixelStep, int maskStep, int alpha) {
        // Pre-scales color by alpha/256 per channel in two multiplies. Red and blue share one
        // multiply: 0xff00ff keeps them apart, and the 0xff00ff00 mask keeps each product's high
        // byte. Green gets its own multiply, and the sum shifted down 8 bits holds all three
        // channels. Example: color 0xff0000 with alpha 128 gives 0x7f800000, masked to 0x7f000000,
        // shifted to 0x7f0000, so red is 127.
        int blended = ((color & 0xff00ff) * alpha & ~0xff00ff) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
        // The destination keeps weight 256 - alpha, so the two weights always add to 256. Alpha
        // 256 replaces the pixel outright, and alpha 0 leaves it as it was.
        int inverseAlpha = 256 - alpha;
        String platformTag = Platform.getPlatformTag();
        // Rows and columns count up from -h and -w to zero. The caller must pass offsets and
        // strides that keep every index inside both arrays; only Java's own array checks guard
        // them here.
        int rowCounter = -h;
        while (rowCounter < 0) {
            int colCounter = -w;
            while (colCounter < 0) {
                // maskOffset moves on for every pixel, set or not, so the mask and destination
                // positions stay in step across a row.
                if (mask[maskOffset++] != 0) {
                    int existing = pixels[pixelOffset];
                    // The existing pixel is split per channel the same way as color, but with
                    // weight inverseAlpha, and the pre-scaled color is then added. Example: alpha
                    // 128, existing 0x0000ff and color 0xff0000 give 0x00007f + 0x7f0000 =
                    // 0x7f007f.
                    pixels[pixelOffset++] = (((existing & 0xff00ff) * inverseAlpha & ~0xff00ff) + ((existing & 0xff00) * inverseAlpha & 0xff0000) >> 8) + blended;
                    if (platformTag != null) {
                        pixelOffset++;
                    }
                } else {
                    // An unset mask byte leaves the destination pixel untouched and only advances
                    // the pointer.
                    pixelOffset++;
                }
                colCounter++;
                if (platformTag != null) {
                    break;
                }
            }
            // After a row, pixelStep moves from the end of the drawn span to the start of the next
            // canvas row, and maskStep skips glyph columns that were clipped off. With nothing
            // clipped, maskStep is 0 because mask rows are stored back to back.
            pixelOffset += pixelStep;
            maskOffset += maskStep;
            rowCounter++;
            if (platformTag != null) {
                return;
            }
        }
    }

    // Writes color into the pixels wherever the mask is set, four at a time.
    public static void drawGlyphSolid(int[] pixels, byte[] mask, int color, int maskOffset, int pixelOffset, int w, int h, int pixelStep, int maskStep) {
        String platformTag = Platform.getPlatformTag();
        // Each row is split into w/4 unrolled groups of four pixels plus w%4 leftovers, both kept
        // as negative counts. For w = 10 that is two groups and two leftovers.
        int negQuads = -(w >> 2);
        int negRemainder = -(w & 3);
        int rowCounter = -h;
        while (rowCounter < 0) {
            int quadCounter = negQuads;
            while (quadCounter < 0) {
                // Each of the four copies tests one mask byte and writes color unblended when it
                // is nonzero. Both offsets advance exactly once per pixel, as in drawGlyphAlpha.
                if (mask[maskOffset++] != 0) {
                    pixels[pixelOffset++] = color;
                    if (platformTag != null) {
                        pixelOffset++;
                    }
                } else {
                    pixelOffset++;
                }
                if (mask[maskOffset++] != 0) {
                    pixels[pixelOffset++] = color;
                    if (platformTag != null) {
                        pixelOffset++;
                    }
                } else {
                    pixelOffset++;
                }
                if (mask[maskOffset++] != 0) {
                    pixels[pixelOffset++] = color;
                    if (platformTag != null) {
                        pixelOffset++;
                    }
                } else {
                    pixelOffset++;
                }
                if (mask[maskOffset++] != 0) {
                    pixels[pixelOffset++] = color;
                    if (platformTag != null) {
                        pixelOffset++;
                    }
                } else {
                    pixelOffset++;
                }
                quadCounter++;
                if (platformTag != null) {
                    break;
                }
            }
            // Pixels past the last full group of four are handled one by one with the same test,
            // so the whole width w is covered.
            int remCounter = negRemainder;
            while (remCounter < 0) {
                if (mask[maskOffset++] != 0) {
                    pixels[pixelOffset++] = color;
                    if (platformTag != null) {
                        pixelOffset++;
                    }
                } else {
                    pixelOffset++;
                }
                remCounter++;
                if (platformTag != null) {
                    break;
                }
            }
            // Same row stride as drawGlyphAlpha: pixelStep goes to the next canvas row, and
            // maskStep goes past clipped glyph columns.
            pixelOffset += pixelStep;
            maskOffset += maskStep;
            rowCounter++;
            if (platformTag != null) {
                return;
            }
        }
    }

    /**
     * Sets both the current and the default text color, outline value and alpha to the given
     * values. It turns off the 70% line and the underline with -1, and clears extraSpacing
     * together with its fractional carry. These fields are static, so the change applies to every
     * instance of the font.
     */
    public void resetState(int color, int outlineColorValue, int alphaValue) {
        shadowColor = -1;
        underlineColor = -1;
        defaultOutlineColor = outlineColorValue;
        outlineColor = outlineColorValue;
        defaultColor = color;
        textColor = color;
        defaultAlpha = alphaValue;
        alpha = alphaValue;
        // Clearing spaceRemainder along with extraSpacing keeps a leftover fraction from an
        // earlier string from shifting the first space of the next one.
        extraSpacing = 0;
        spaceRemainder = 0;
    }

    /**
     * Draws text with y as the bottom of the line, so glyph tops start lineHeight rows above it.
     * Text from '<' to the next '>' is consumed as markup instead of drawn, and an unmatched '<'
     * hides everything after it. x moves right by each glyph's advance or each image's width.
     * Changes made by tags persist after the call, except alpha, which is reset to 256 at the end.
     */
    public void drawText(String text, int x, int y) {
        try {
            // baseY is the line top, and glyph yOffsets are measured from it. baseY + lineHeight
            // brings positions back to y for images and the underline.
            int baseY = y - this.lineHeight;
            String tag = Platform.getPlatformTag();
            // Index of the last '<' seen, or -1 while outside markup.
            int tagStart = -1;
            int index = 0;
            while (index < text.length()) {
                char charAt = text.charAt(index);
                // Codes above 255 have no slot in the 256-entry tables, so they are drawn and
                // spaced as a space.
                if (charAt > 255) {
                    charAt = ' ';
                }
                block2:
                {
                    Exception failure;
                    block3:
                    {
                        Exception failure1;
                        block4:
                        {
                            // A '<' only records where markup starts and draws nothing. A second
                            // '<' before the '>' restarts the tag, so '<a<b>' is read as the tag
                            // b.
                            if (charAt == '<') {
                                tagStart = index;
                                try {
                                    if (tag == null) break block2;
                                } catch (Exception failure2) {
                                    failure1 = failure2;
                                    break block4;
                                }
                            }
                            Exception failure2;
                            block5:
                            {
                                try {
                                    try {
                                        // A '>' with no open '<' is not markup. It falls through
                                        // and is drawn as an ordinary glyph.
                                        if (charAt != '>' || tagStart == -1) break block5;
                                    } catch (Exception failure3) {
                                        failure = failure3;
                                        break block3;
                                    }
                                } catch (Exception failure3) {
                                    failure1 = failure3;
                                    break block4;
                                }
                                // The tag text excludes both brackets, so '<abc>' gives 'abc'.
                                // Clearing tagStart here means characters after the '>' are drawn
                                // again.
                                String tagName = text.substring(tagStart + 1, index);
                                tagStart = -1;
                                Exception failure3;
                                // Each entity match replaces the '>' being processed with one char
                                // code and jumps to the glyph drawing below, so the whole span
                                // draws as that single character.
                                if (tagName.equals(entityLt)) {
                                    charAt = '<';
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure4) {
                                        failure3 = failure4;
                                        throw passThrough(failure3);
                                    }
                                }
                                Exception failure4;
                                block6:
                                {
                                    try {
                                        if (!tagName.equals(entityGt)) break block6;
                                    } catch (Exception failure5) {
                                        failure3 = failure5;
                                        throw passThrough(failure3);
                                    }
                                    charAt = '>';
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure5) {
                                        failure4 = failure5;
                                        throw passThrough(failure4);
                                    }
                                }
                                Exception failure5;
                                block7:
                                {
                                    try {
                                        if (!tagName.equals(entityNbsp)) break block7;
                                    } catch (Exception failure6) {
                                        failure4 = failure6;
                                        throw passThrough(failure4);
                                    }
                                    charAt = 160;
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure6) {
                                        failure5 = failure6;
                                        throw passThrough(failure5);
                                    }
                                }
                                Exception failure6;
                                block8:
                                {
                                    try {
                                        if (!tagName.equals(entitySoftHyphen)) break block8;
                                    } catch (Exception failure7) {
                                        failure5 = failure7;
                                        throw passThrough(failure5);
                                    }
                                    charAt = 173;
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure7) {
                                        failure6 = failure7;
                                        throw passThrough(failure6);
                                    }
                                }
                                Exception failure7;
                                block9:
                                {
                                    try {
                                        if (!tagName.equals(entityTimes)) break block9;
                                    } catch (Exception failure8) {
                                        failure6 = failure8;
                                        throw passThrough(failure6);
                                    }
                                    charAt = 215;
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure8) {
                                        failure7 = failure8;
                                        throw passThrough(failure7);
                                    }
                                }
                                Exception failure8;
                                block10:
                                {
                                    try {
                                        if (!tagName.equals(entityEuro)) break block10;
                                    } catch (Exception failure9) {
                                        failure7 = failure9;
                                        throw passThrough(failure7);
                                    }
                                    charAt = 128;
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure9) {
                                        failure8 = failure9;
                                        throw passThrough(failure8);
                                    }
                                }
                                Exception failure9;
                                block11:
                                {
                                    try {
                                        if (!tagName.equals(BitmapFont2.entityCopyright)) break block11;
                                    } catch (Exception failure10) {
                                        failure8 = failure10;
                                        throw passThrough(failure8);
                                    }
                                    charAt = 169;
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure10) {
                                        failure9 = failure10;
                                        throw passThrough(failure9);
                                    }
                                }
                                Exception failure10;
                                block12:
                                {
                                    try {
                                        if (!tagName.equals(entityRegistered)) break block12;
                                    } catch (Exception failure11) {
                                        failure9 = failure11;
                                        throw passThrough(failure9);
                                    }
                                    charAt = 174;
                                    try {
                                        if (tag == null) break block5;
                                    } catch (Exception failure11) {
                                        failure10 = failure11;
                                        throw passThrough(failure10);
                                    }
                                }
                                Exception failure11;
                                block13:
                                {
                                    block14:
                                    {
                                        try {
                                            // Image tags are checked only after all entities, so
                                            // an entity text never reaches this test. Any tag that
                                            // is neither an entity nor an image goes to applyTag.
                                            if (!tagName.startsWith(imageTag)) break block14;
                                        } catch (Exception failure12) {
                                            failure10 = failure12;
                                            throw passThrough(failure10);
                                        }
                                        try {
                                            // The image index is parsed from the fifth character
                                            // of the tag text onward. A non-number, or an index
                                            // outside images, throws and is caught below. The tag
                                            // is then skipped, with nothing drawn and x unchanged.
                                            int intValue = Integer.valueOf(tagName.substring(4));
                                            Glyph image = this.images[intValue];
                                            // Images are bottom-aligned to y: their top is baseY +
                                            // lineHeight - height. A 12-pixel-tall image on a line
                                            // with y = 100 starts at row 88.
                                            int baseline = image.height;
                                            block15:
                                            {
                                                Exception failure12;
                                                block16:
                                                {
                                                    try {
                                                        // At full alpha the image's plain draw is used;
                                                        // otherwise its blended draw with the current alpha
                                                        // is used. This matches how glyphs choose between
                                                        // their two paths.
                                                        if (alpha == 256) {
                                                            try {
                                                                image.draw(x, baseY + this.lineHeight - baseline);
                                                                if (tag == null) break block15;
                                                            } catch (Exception failure13) {
                                                                failure12 = failure13;
                                                                break block16;
                                                            }
                                                        }
                                                    } catch (Exception failure13) {
                                                        try {
                                                            throw passThrough(failure13);
                                                        } catch (Exception failure14) {
                                                            failure12 = failure14;
                                                            break block16;
                                                        }
                                                    }
                                                    try {
                                                        image.drawWithAlpha(x, baseY + this.lineHeight - baseline, alpha);
                                                        break block15;
                                                    } catch (Exception failure13) {
                                                        failure12 = failure13;
                                                    }
                                                }
                                                throw passThrough(failure12);
                                            }
                                            // The pen moves by the image width only. No padding,
                                            // extraSpacing or line drawing is added for images.
                                            x += image.width;
                                            break block2;
                                        } catch (Exception failure12) {
                                            try {
                                                if (tag == null) break block2;
                                            } catch (Exception failure13) {
                                                failure11 = failure13;
                                                break block13;
                                            }
                                        }
                                    }
                                    try {
                                        try {
                                            // Tags that are neither entities nor images go to
                                            // applyTag, which swallows its own failures. An
                                            // unknown or malformed tag therefore changes nothing
                                            // and draws nothing.
                                            applyTag(tagName);
                                            if (tag != null) break block5;
                                            break block2;
                                        } catch (Exception failure12) {
                                            failure11 = failure12;
                                        }
                                    } catch (Exception failure12) {
                                        failure2 = failure12;
                                        throw passThrough(failure2);
                                    }
                                }
                                try {
                                    throw passThrough(failure11);
                                } catch (Exception failure12) {
                                    failure2 = failure12;
                                    throw passThrough(failure2);
                                }
                            }
                            try {
                                // Inside an open '<' span, ordinary characters are part of the tag
                                // text and are not drawn.
                                if (tagStart != -1) break block2;
                            } catch (Exception failure3) {
                                failure2 = failure3;
                                throw passThrough(failure2);
                            }
                            // The glyph's full width and height go to the draw helpers, which clip
                            // them against the canvas themselves.
                            int glyphWidth = this.glyphWidths[charAt];
                            int glyphHeight = this.glyphHeights[charAt];
                            block17:
                            {
                                Exception failure3;
                                block18:
                                {
                                    Exception failure4;
                                    Exception failure5;
                                    block19:
                                    {
                                        block20:
                                        {
                                            Exception failure6;
                                            Exception failure7;
                                            block21:
                                            {
                                                try {
                                                    // A space draws no pixels, but it still gets
                                                    // extraSpacing, its advance and any lines. Other
                                                    // characters take the opaque path when alpha is 256
                                                    // and the blended path otherwise.
                                                    if (charAt == ' ') break block18;
                                                    if (alpha != 256) break block20;
                                                } catch (Exception failure8) {
                                                    try {
                                                        throw passThrough(failure8);
                                                    } catch (Exception failure9) {
                                                        failure6 = failure9;
                                                        break block21;
                                                    }
                                                }
                                                block22:
                                                {
                                                    try {
                                                        try {
                                                            // When outlineColor is not -1, a copy is drawn one
                                                            // pixel right and one pixel down first. The main
                                                            // glyph drawn next covers it wherever the two
                                                            // overlap.
                                                            if (outlineColor == -1) break block22;
                                                        } catch (Exception failure8) {
                                                            failure6 = failure8;
                                                            break block21;
                                                        }
                                                        drawGlyphOpaque(charAt, x + this.xOffsets[charAt] + 1, baseY + this.yOffsets[charAt] + 1, glyphWidth, glyphHeight, outlineColor, true);
                                                    } catch (Exception failure8) {
                                                        failure7 = failure8;
                                                        throw passThrough(failure7);
                                                    }
                                                }
                                                try {
                                                    // The main glyph goes at x plus its x offset and at
                                                    // the line top plus its y offset. Control then skips
                                                    // the space-only spacing step.
                                                    drawGlyphOpaque(charAt, x + this.xOffsets[charAt], baseY + this.yOffsets[charAt], glyphWidth, glyphHeight, textColor, false);
                                                    if (tag != null) break block20;
                                                    break block17;
                                                } catch (Exception failure8) {
                                                    failure4 = failure8;
                                                    break block19;
                                                }
                                            }
                                            try {
                                                throw passThrough(failure6);
                                            } catch (Exception failure8) {
                                                failure7 = failure8;
                                            }
                                            throw passThrough(failure7);
                                        }
                                        block23:
                                        {
                                            try {
                                                try {
                                                    // On the blended path, the offset copy and the main
                                                    // glyph are each drawn with the current alpha. The
                                                    // copy therefore shows partly through wherever the
                                                    // main glyph covers it.
                                                    if (outlineColor == -1) break block23;
                                                } catch (Exception failure6) {
                                                    failure4 = failure6;
                                                    break block19;
                                                }
                                                drawGlyph(charAt, x + this.xOffsets[charAt] + 1, baseY + this.yOffsets[charAt] + 1, glyphWidth, glyphHeight, outlineColor, alpha, true);
                                            } catch (Exception failure6) {
                                                failure5 = failure6;
                                                throw passThrough(failure5);
                                            }
                                        }
                                        try {
                                            drawGlyph(charAt, x + this.xOffsets[charAt], baseY + this.yOffsets[charAt], glyphWidth, glyphHeight, textColor, alpha, false);
                                            if (tag != null) break block18;
                                            break block17;
                                        } catch (Exception failure6) {
                                            failure3 = failure6;
                                            throw passThrough(failure3);
                                        }
                                    }
                                    try {
                                        throw passThrough(failure4);
                                    } catch (Exception failure6) {
                                        failure5 = failure6;
                                    }
                                    throw passThrough(failure5);
                                }
                                try {
                                    // Only positive extraSpacing shifts the pen; zero or negative
                                    // values add nothing.
                                    if (extraSpacing <= 0) break block17;
                                } catch (Exception failure4) {
                                    failure3 = failure4;
                                    throw passThrough(failure3);
                                }
                                // accumulate fractional spacing in 1/256 units
                                spaceRemainder += extraSpacing;
                                // The whole-pixel part of the carry moves x, and the low 8 bits
                                // stay for the next space. With extraSpacing 100, the first two
                                // spaces add 0; the third brings the carry to 300, adds 1 pixel
                                // and keeps 44.
                                x += spaceRemainder >> 8;
                                spaceRemainder &= 255;
                            }
                            // Both lines use the glyph's advance as their length. Consecutive
                            // characters, including spaces, therefore form one continuous line
                            // whenever no extra spacing shifts the pen.
                            int advance = this.advances[charAt];
                            try {
                                if (shadowColor != -1) {
                                    // The 70% line sits at the line top plus lineHeight*0.7,
                                    // truncated. For lineHeight 12 that is 8 rows below the top.
                                    PixelCanvas.drawHorizontalLine(x, baseY + (int) (this.lineHeight * 0.7), advance, shadowColor);
                                }
                            } catch (Exception failure3) {
                                throw passThrough(failure3);
                            }
                            try {
                                if (underlineColor != -1) {
                                    // The underline sits on row baseY + lineHeight, which is y
                                    // itself.
                                    PixelCanvas.drawHorizontalLine(x, baseY + this.lineHeight, advance, underlineColor);
                                }
                            } catch (Exception failure3) {
                                throw passThrough(failure3);
                            }
                            x += advance;
                            break block2;
                        }
                        try {
                            throw passThrough(failure1);
                        } catch (Exception failure2) {
                            failure = failure2;
                        }
                    }
                    throw passThrough(failure);
                }
                index++;
                if (tag != null) {
                    break;
                }
            }
            // Alpha returns to opaque after every string, but color, outline and line settings
            // made by tags carry over to later calls and other instances.
            alpha = 256;
        } catch (Throwable wrapped) {
            // Any throwable, checked or not, is rethrown unchanged through rethrowUnchecked, so
            // drawText needs no throws clause.
            throw rethrowUnchecked(wrapped);
        }
    }

    /**
     * Applies one tag to the static text state. Tests run in a fixed order, and the first match
     * returns, so when one tag text starts with another the earlier test wins. Numeric tags parse
     * the characters after a fixed offset as a decimal int. Any exception in a test or parse is
     * caught at the end and ignored, which leaves that field as it was. Text matching no tag
     * changes nothing.
     */
    public void applyTag(String tag) {
        String platformTag = Platform.getPlatformTag();
        try {
            Exception failure;
            block1:
            {
                Exception failure1;
                block2:
                {
                    Exception failure2;
                    block3:
                    {
                        Exception failure3;
                        block4:
                        {
                            Exception failure4;
                            block5:
                            {
                                Exception failure5;
                                block6:
                                {
                                    Exception failure6;
                                    block7:
                                    {
                                        Exception failure7;
                                        block8:
                                        {
                                            Exception failure8;
                                            block9:
                                            {
                                                Exception failure9;
                                                block10:
                                                {
                                                    Exception failure10;
                                                    block11:
                                                    {
                                                        Exception failure11;
                                                        block12:
                                                        {
                                                            Exception failure12;
                                                            block13:
                                                            {
                                                                Exception failure13;
                                                                block14:
                                                                {
                                                                    Exception failure14;
                                                                    block15:
                                                                    {
                                                                        Exception failure15;
                                                                        block16:
                                                                        {
                                                                            Exception failure16;
                                                                            block17:
                                                                            {
                                                                                Exception failure17;
                                                                                block18:
                                                                                {
                                                                                    Exception failure18;
                                                                                    block19:
                                                                                    {
                                                                                        Exception failure19;
                                                                                        block20:
                                                                                        {
                                                                                            Exception failure20;
                                                                                            block21:
                                                                                            {
                                                                                                Exception failure21;
                                                                                                block22:
                                                                                                {
                                                                                                    Exception failure22;
                                                                                                    block23:
                                                                                                    {
                                                                                                        Exception failure23;
                                                                                                        block24:
                                                                                                        {
                                                                                                            Exception failure24;
                                                                                                            block25:
                                                                                                            {
                                                                                                                try {
                                                                                                                    // The color number starts at the fifth character. If
                                                                                                                    // that part is not a valid int, the assignment never
                                                                                                                    // happens, and the exception ends at the outer
                                                                                                                    // handler.
                                                                                                                    if (tag.startsWith(colorTag)) {
                                                                                                                        try {
                                                                                                                            textColor = Integer.valueOf(tag.substring(4));
                                                                                                                            if (platformTag == null) {
                                                                                                                                return;
                                                                                                                            }
                                                                                                                        } catch (Exception failure25) {
                                                                                                                            failure24 = failure25;
                                                                                                                            break block25;
                                                                                                                        }
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    try {
                                                                                                                        throw passThrough(failure25);
                                                                                                                    } catch (Exception failure26) {
                                                                                                                        failure24 = failure26;
                                                                                                                        break block25;
                                                                                                                    }
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        // Restores the color saved by resetState,
                                                                                                                        // setDefaultColor or drawColoredText.
                                                                                                                        if (tag.equals(resetColorTag)) {
                                                                                                                            try {
                                                                                                                                textColor = defaultColor;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure22 = failure25;
                                                                                                                                break block23;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure23 = failure25;
                                                                                                                        break block24;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure24 = failure25;
                                                                                                                    break block25;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.startsWith(alphaTag)) {
                                                                                                                            try {
                                                                                                                                // The alpha number starts at the seventh character
                                                                                                                                // and is stored as parsed. Any value other than 256
                                                                                                                                // sends glyphs down the blended path until drawText
                                                                                                                                // resets alpha when the string ends.
                                                                                                                                alpha = Integer.valueOf(tag.substring(6));
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure20 = failure25;
                                                                                                                                break block21;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure21 = failure25;
                                                                                                                        break block22;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure22 = failure25;
                                                                                                                    break block23;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        // Restores defaultAlpha. setDefaultColor always sets
                                                                                                                        // it to 256, while resetState sets it to its third
                                                                                                                        // argument.
                                                                                                                        if (tag.equals(resetAlphaTag)) {
                                                                                                                            try {
                                                                                                                                alpha = defaultAlpha;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure18 = failure25;
                                                                                                                                break block19;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure19 = failure25;
                                                                                                                        break block20;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure20 = failure25;
                                                                                                                    break block21;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.startsWith(shadowTag)) {
                                                                                                                            try {
                                                                                                                                // Sets the 70% line color from the number starting
                                                                                                                                // at the fifth character.
                                                                                                                                shadowColor = Integer.valueOf(tag.substring(4));
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure16 = failure25;
                                                                                                                                break block17;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure17 = failure25;
                                                                                                                        break block18;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure18 = failure25;
                                                                                                                    break block19;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.equals(darkShadowTag)) {
                                                                                                                            try {
                                                                                                                                // Stores the fixed value 8388608 (0x800000) as the
                                                                                                                                // 70% line color.
                                                                                                                                shadowColor = 8388608;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure14 = failure25;
                                                                                                                                break block15;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure15 = failure25;
                                                                                                                        break block16;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure16 = failure25;
                                                                                                                    break block17;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.equals(noShadowTag)) {
                                                                                                                            try {
                                                                                                                                // -1 turns the 70% line off.
                                                                                                                                shadowColor = -1;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure12 = failure25;
                                                                                                                                break block13;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure13 = failure25;
                                                                                                                        break block14;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure14 = failure25;
                                                                                                                    break block15;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.startsWith(underlineTag)) {
                                                                                                                            try {
                                                                                                                                // The underline color number starts at the third
                                                                                                                                // character.
                                                                                                                                underlineColor = Integer.valueOf(tag.substring(2));
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure10 = failure25;
                                                                                                                                break block11;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure11 = failure25;
                                                                                                                        break block12;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure12 = failure25;
                                                                                                                    break block13;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.equals(noUnderlineColorTag)) {
                                                                                                                            try {
                                                                                                                                underlineColor = 0;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure8 = failure25;
                                                                                                                                break block9;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure9 = failure25;
                                                                                                                        break block10;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure10 = failure25;
                                                                                                                    break block11;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.equals(noUnderlineTag)) {
                                                                                                                            try {
                                                                                                                                // -1 turns the underline off.
                                                                                                                                underlineColor = -1;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure6 = failure25;
                                                                                                                                break block7;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure7 = failure25;
                                                                                                                        break block8;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure8 = failure25;
                                                                                                                    break block9;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.startsWith(outlineTag)) {
                                                                                                                            try {
                                                                                                                                // Sets the offset-copy color from the number
                                                                                                                                // starting at the sixth character.
                                                                                                                                outlineColor = Integer.valueOf(tag.substring(5));
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure4 = failure25;
                                                                                                                                break block5;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure5 = failure25;
                                                                                                                        break block6;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure6 = failure25;
                                                                                                                    break block7;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.equals(noOutlineTag)) {
                                                                                                                            try {
                                                                                                                                outlineColor = 0;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure2 = failure25;
                                                                                                                                break block3;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure3 = failure25;
                                                                                                                        break block4;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure4 = failure25;
                                                                                                                    break block5;
                                                                                                                }
                                                                                                                try {
                                                                                                                    try {
                                                                                                                        if (tag.equals(resetOutlineTag)) {
                                                                                                                            try {
                                                                                                                                // Restores the outline value saved in
                                                                                                                                // defaultOutlineColor.
                                                                                                                                outlineColor = defaultOutlineColor;
                                                                                                                                if (platformTag == null) {
                                                                                                                                    return;
                                                                                                                                }
                                                                                                                            } catch (Exception failure25) {
                                                                                                                                failure = failure25;
                                                                                                                                break block1;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception failure25) {
                                                                                                                        failure1 = failure25;
                                                                                                                        break block2;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure2 = failure25;
                                                                                                                    break block3;
                                                                                                                }
                                                                                                                try {
                                                                                                                    // Text matching none of the tests above returns here
                                                                                                                    // with no change; only the reset-all tag reaches
                                                                                                                    // resetState.
                                                                                                                    if (!tag.equals(resetAllTag) && platformTag == null) {
                                                                                                                        return;
                                                                                                                    }
                                                                                                                } catch (Exception failure25) {
                                                                                                                    failure = failure25;
                                                                                                                    break block1;
                                                                                                                }
                                                                                                                // Passing the defaults back in restores the current
                                                                                                                // color, outline and alpha while leaving the
                                                                                                                // defaults as they were. It also turns off both
                                                                                                                // lines and clears extra spacing.
                                                                                                                resetState(defaultColor, defaultOutlineColor, defaultAlpha);
                                                                                                                return;
                                                                                                            }
                                                                                                            // The blocks from here outward are reached only by
                                                                                                            // exceptions. Each one rethrows the exception it
                                                                                                            // holds to the next catch outward, so a failure from
                                                                                                            // any test ends at the outermost handler.
                                                                                                            try {
                                                                                                                throw passThrough(failure24);
                                                                                                            } catch (Exception failure25) {
                                                                                                                failure23 = failure25;
                                                                                                            }
                                                                                                        }
                                                                                                        try {
                                                                                                            throw passThrough(failure23);
                                                                                                        } catch (Exception failure24) {
                                                                                                            failure22 = failure24;
                                                                                                        }
                                                                                                    }
                                                                                                    try {
                                                                                                        throw passThrough(failure22);
                                                                                                    } catch (Exception failure23) {
                                                                                                        failure21 = failure23;
                                                                                                    }
                                                                                                }
                                                                                                try {
                                                                                                    throw passThrough(failure21);
                                                                                                } catch (Exception failure22) {
                                                                                                    failure20 = failure22;
                                                                                                }
                                                                                            }
                                                                                            try {
                                                                                                throw passThrough(failure20);
                                                                                            } catch (Exception failure21) {
                                                                                                failure19 = failure21;
                                                                                            }
                                                                                        }
                                                                                        try {
                                                                                            throw passThrough(failure19);
                                                                                        } catch (Exception failure20) {
                                                                                            failure18 = failure20;
                                                                                        }
                                                                                    }
                                                                                    try {
                                                                                        throw passThrough(failure18);
                                                                                    } catch (Exception failure19) {
                                                                                        failure17 = failure19;
                                                                                    }
                                                                                }
                                                                                try {
                                                                                    throw passThrough(failure17);
                                                                                } catch (Exception failure18) {
                                                                                    failure16 = failure18;
                                                                                }
                                                                            }
                                                                            try {
                                                                                throw passThrough(failure16);
                                                                            } catch (Exception failure17) {
                                                                                failure15 = failure17;
                                                                            }
                                                                        }
                                                                        try {
                                                                            throw passThrough(failure15);
                                                                        } catch (Exception failure16) {
                                                                            failure14 = failure16;
                                                                        }
                                                                    }
                                                                    try {
                                                                        throw passThrough(failure14);
                                                                    } catch (Exception failure15) {
                                                                        failure13 = failure15;
                                                                    }
                                                                }
                                                                try {
                                                                    throw passThrough(failure13);
                                                                } catch (Exception failure14) {
                                                                    failure12 = failure14;
                                                                }
                                                            }
                                                            try {
                                                                throw passThrough(failure12);
                                                            } catch (Exception failure13) {
                                                                failure11 = failure13;
                                                            }
                                                        }
                                                        try {
                                                            throw passThrough(failure11);
                                                        } catch (Exception failure12) {
                                                            failure10 = failure12;
                                                        }
                                                    }
                                                    try {
                                                        throw passThrough(failure10);
                                                    } catch (Exception failure11) {
                                                        failure9 = failure11;
                                                    }
                                                }
                                                try {
                                                    throw passThrough(failure9);
                                                } catch (Exception failure10) {
                                                    failure8 = failure10;
                                                }
                                            }
                                            try {
                                                throw passThrough(failure8);
                                            } catch (Exception failure9) {
                                                failure7 = failure9;
                                            }
                                        }
                                        try {
                                            throw passThrough(failure7);
                                        } catch (Exception failure8) {
                                            failure6 = failure8;
                                        }
                                    }
                                    try {
                                        throw passThrough(failure6);
                                    } catch (Exception failure7) {
                                        failure5 = failure7;
                                    }
                                }
                                try {
                                    throw passThrough(failure5);
                                } catch (Exception failure6) {
                                    failure4 = failure6;
                                }
                            }
                            try {
                                throw passThrough(failure4);
                            } catch (Exception failure5) {
                                failure3 = failure5;
                            }
                        }
                        try {
                            throw passThrough(failure3);
                        } catch (Exception failure4) {
                            failure2 = failure4;
                        }
                    }
                    try {
                        throw passThrough(failure2);
                    } catch (Exception failure3) {
                        failure1 = failure3;
                    }
                }
                try {
                    throw passThrough(failure1);
                } catch (Exception failure2) {
                    failure = failure2;
                }
            }
            // This last rethrow is caught by the surrounding handler and dropped, so applyTag
            // never passes an Exception back to drawText.
            throw passThrough(failure);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same as resetState with alpha fixed at 256. It sets the current and default color and
     * outline, sets alpha to 256, turns both lines off and clears extra spacing.
     */
    public void setDefaultColor(int color, int outline) {
        shadowColor = -1;
        underlineColor = -1;
        defaultOutlineColor = outline;
        outlineColor = outline;
        defaultColor = color;
        textColor = color;
        defaultAlpha = 256;
        alpha = 256;
        extraSpacing = 0;
        spaceRemainder = 0;
    }

    /**
     * Returns the pixel width drawText would advance for text, using the same markup rules.
     * Entities count as their mapped glyph, image tags add the image width, and other tags add
     * nothing and change no state. Only advances and image widths are summed; the extraSpacing
     * drawText adds after spaces is not included. Null text measures 0.
     */
    public int measureWidth(String text) {
        try {
            String platformTag = Platform.getPlatformTag();
            try {
                if (text == null) {
                    return 0;
                }
            } catch (Exception failure) {
                throw passThrough(failure);
            }
            // tagStart works as in drawText: it holds the index of the open '<', or -1 outside
            // markup.
            int tagStart = -1;
            int width = 0;
            int index = 0;
            while (index < text.length()) {
                char charAt = text.charAt(index);
                // Codes above 255 are measured as a space, as in drawText.
                if (charAt > 255) {
                    charAt = ' ';
                }
                block2:
                {
                    Exception failure;
                    block3:
                    {
                        Exception failure1;
                        block4:
                        {
                            if (charAt == '<') {
                                tagStart = index;
                                try {
                                    if (platformTag == null) break block2;
                                } catch (Exception failure2) {
                                    failure1 = failure2;
                                    break block4;
                                }
                            }
                            Exception failure2;
                            block5:
                            {
                                try {
                                    try {
                                        // A '>' outside markup is measured as an ordinary glyph,
                                        // matching drawText.
                                        if (charAt != '>' || tagStart == -1) break block5;
                                    } catch (Exception failure3) {
                                        failure = failure3;
                                        break block3;
                                    }
                                } catch (Exception failure3) {
                                    failure1 = failure3;
                                    break block4;
                                }
                                // Tag text between the brackets. An entity match falls through to
                                // add its mapped glyph's advance.
                                String tagName = text.substring(tagStart + 1, index);
                                tagStart = -1;
                                Exception failure3;
                                if (tagName.equals(entityLt)) {
                                    charAt = '<';
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure4) {
                                        failure3 = failure4;
                                        throw passThrough(failure3);
                                    }
                                }
                                Exception failure4;
                                block6:
                                {
                                    try {
                                        if (!tagName.equals(entityGt)) break block6;
                                    } catch (Exception failure5) {
                                        failure3 = failure5;
                                        throw passThrough(failure3);
                                    }
                                    charAt = '>';
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure5) {
                                        failure4 = failure5;
                                        throw passThrough(failure4);
                                    }
                                }
                                Exception failure5;
                                block7:
                                {
                                    try {
                                        if (!tagName.equals(entityNbsp)) break block7;
                                    } catch (Exception failure6) {
                                        failure4 = failure6;
                                        throw passThrough(failure4);
                                    }
                                    charAt = 160;
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure6) {
                                        failure5 = failure6;
                                        throw passThrough(failure5);
                                    }
                                }
                                Exception failure6;
                                block8:
                                {
                                    try {
                                        if (!tagName.equals(entitySoftHyphen)) break block8;
                                    } catch (Exception failure7) {
                                        failure5 = failure7;
                                        throw passThrough(failure5);
                                    }
                                    charAt = 173;
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure7) {
                                        failure6 = failure7;
                                        throw passThrough(failure6);
                                    }
                                }
                                Exception failure7;
                                block9:
                                {
                                    try {
                                        if (!tagName.equals(entityTimes)) break block9;
                                    } catch (Exception failure8) {
                                        failure6 = failure8;
                                        throw passThrough(failure6);
                                    }
                                    charAt = 215;
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure8) {
                                        failure7 = failure8;
                                        throw passThrough(failure7);
                                    }
                                }
                                Exception failure8;
                                block10:
                                {
                                    try {
                                        if (!tagName.equals(entityEuro)) break block10;
                                    } catch (Exception failure9) {
                                        failure7 = failure9;
                                        throw passThrough(failure7);
                                    }
                                    charAt = 128;
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure9) {
                                        failure8 = failure9;
                                        throw passThrough(failure8);
                                    }
                                }
                                Exception failure9;
                                block11:
                                {
                                    try {
                                        if (!tagName.equals(BitmapFont2.entityCopyright)) break block11;
                                    } catch (Exception failure10) {
                                        failure8 = failure10;
                                        throw passThrough(failure8);
                                    }
                                    charAt = 169;
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure10) {
                                        failure9 = failure10;
                                        throw passThrough(failure9);
                                    }
                                }
                                Exception failure10;
                                block12:
                                {
                                    try {
                                        if (!tagName.equals(entityRegistered)) break block12;
                                    } catch (Exception failure11) {
                                        failure9 = failure11;
                                        throw passThrough(failure9);
                                    }
                                    charAt = 174;
                                    try {
                                        if (platformTag == null) break block5;
                                    } catch (Exception failure11) {
                                        failure10 = failure11;
                                        throw passThrough(failure10);
                                    }
                                }
                                try {
                                    // Unknown tags are dropped here without calling applyTag, so
                                    // measuring has no side effects on the static text state.
                                    if (!tagName.startsWith(imageTag)) break block2;
                                } catch (Exception failure11) {
                                    failure10 = failure11;
                                    throw passThrough(failure10);
                                }
                                try {
                                    // A valid image index adds that image's width. A bad number or
                                    // index throws and is caught below, adding nothing.
                                    int intValue = Integer.valueOf(tagName.substring(4));
                                    width += this.images[intValue].width;
                                    break block2;
                                } catch (Exception failure11) {
                                    try {
                                        if (platformTag == null) break block2;
                                    } catch (Exception failure12) {
                                        failure2 = failure12;
                                        throw passThrough(failure2);
                                    }
                                }
                            }
                            try {
                                // Characters inside an open tag add no width.
                                if (tagStart != -1) break block2;
                            } catch (Exception failure3) {
                                failure2 = failure3;
                                throw passThrough(failure2);
                            }
                            // Example: for 'ab', where a and b advance 7 and 6, the result is 13.
                            width += this.advances[charAt];
                            break block2;
                        }
                        try {
                            throw passThrough(failure1);
                        } catch (Exception failure2) {
                            failure = failure2;
                        }
                    }
                    throw passThrough(failure);
                }
                index++;
                if (platformTag != null) {
                    break;
                }
            }
            return width;
        } catch (Throwable wrapped) {
            // Throwables are rethrown unchanged, as in drawText.
            throw rethrowUnchecked(wrapped);
        }
    }

    /**
     * Draws nothing for null text. Otherwise it resets the static state with setDefaultColor, so
     * tags from earlier strings do not carry into this one, and then draws.
     */
    public void drawColoredText(String text, int x, int y, int color, int outline) {
        if (text != null) {
            setDefaultColor(color, outline);
            drawText(text, x, y);
        }
    }

    /**
     * Clips a w by h glyph box at (x, y) to the PixelCanvas clip rectangle and blends its mask in
     * through drawGlyphAlpha. w must be the glyph's full width on entry, since mask rows lie w
     * bytes apart. Canvas pixels are addressed as x + y * PixelCanvas.width.
     */
    public void drawGlyph(int glyphIndex, int x, int y, int w, int h, int color, int alphaValue, boolean blend) {
        int pixelOffset = x + y * PixelCanvas.width;
        // pixelStep is what remains of a canvas row after w pixels. For a 512-wide canvas and a
        // 10-wide glyph it is 502.
        int pixelStep = PixelCanvas.width - w;
        int maskStep = 0;
        int maskOffset = 0;
        // The top clip runs before the horizontal clips because it skips whole mask rows using the
        // unclipped w. Example: y = -2 with clipTop 0 and w = 8 drops two rows and skips 16 mask
        // bytes.
        if (y < PixelCanvas.clipTop) {
            int clip = PixelCanvas.clipTop - y;
            h -= clip;
            y = PixelCanvas.clipTop;
            maskOffset += clip * w;
            pixelOffset += clip * PixelCanvas.width;
        }
        // clipBottom is exclusive: y = 95, h = 10 and clipBottom 100 leave 5 rows.
        if (y + h > PixelCanvas.clipBottom) {
            h -= y + h - PixelCanvas.clipBottom;
        }
        // Left clip: x = -3, clipLeft 0 and w = 8 leave 5 columns. Three mask bytes and three
        // pixels are skipped at the start, and again on every later row through the two steps.
        if (x < PixelCanvas.clipLeft) {
            int clip = PixelCanvas.clipLeft - x;
            w -= clip;
            x = PixelCanvas.clipLeft;
            maskOffset += clip;
            pixelOffset += clip;
            maskStep += clip;
            pixelStep += clip;
        }
        // The right clip shortens each row and adds the cut columns to both steps. With x = 95, w
        // = 8 and clipRight 100, it draws 5 columns and skips 3 mask bytes per row.
        if (x + w > PixelCanvas.clipRight) {
            int clip = x + w - PixelCanvas.clipRight;
            w -= clip;
            maskStep += clip;
            pixelStep += clip;
        }
        // A glyph wholly outside the clip leaves w or h at zero or below, so nothing is drawn.
        if (w > 0 && h > 0) {
            drawGlyphAlpha(PixelCanvas.pixels, this.glyphBitmaps[glyphIndex], color, maskOffset, pixelOffset, w, h, pixelStep, maskStep, alphaValue);
        }
    }

    /**
     * Same clipping as drawGlyph, then writes color unblended through drawGlyphSolid. drawText
     * uses it when alpha is 256.
     */
    public void drawGlyphOpaque(int glyphIndex, int x, int y, int w, int h, int color, boolean blend) {
        int pixelOffset = x + y * PixelCanvas.width;
        int pixelStep = PixelCanvas.width - w;
        int maskStep = 0;
        int maskOffset = 0;
        if (y < PixelCanvas.clipTop) {
            int clip = PixelCanvas.clipTop - y;
            h -= clip;
            y = PixelCanvas.clipTop;
            maskOffset += clip * w;
            pixelOffset += clip * PixelCanvas.width;
        }
        if (y + h > PixelCanvas.clipBottom) {
            h -= y + h - PixelCanvas.clipBottom;
        }
        if (x < PixelCanvas.clipLeft) {
            int clip = PixelCanvas.clipLeft - x;
            w -= clip;
            x = PixelCanvas.clipLeft;
            maskOffset += clip;
            pixelOffset += clip;
            maskStep += clip;
            pixelStep += clip;
        }
        if (x + w > PixelCanvas.clipRight) {
            int clip = x + w - PixelCanvas.clipRight;
            w -= clip;
            maskStep += clip;
            pixelStep += clip;
        }
        if (w > 0 && h > 0) {
            drawGlyphSolid(PixelCanvas.pixels, this.glyphBitmaps[glyphIndex], color, maskOffset, pixelOffset, w, h, pixelStep, maskStep);
        }
    }

    /**
     * Returns its argument, so 'throw passThrough(e)' rethrows e unchanged, with its original
     * stack trace.
     */
    private static Exception passThrough(Exception failure) {
        return failure;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and the cast is erased, so the
        // original throwable, even a checked one, propagates unchanged. The declared return type
        // only lets callers write 'throw', so the compiler sees that path end.
        throw (T) thrown;
    }

    // Decodes the table entry selected by seed once and caches it.
    private static String decode(int seed, int key) {
        // The slot is the low 16 bits of seed XOR the constant. Seed -16197 equals the constant
        // and maps to slot 0, and seed -16201 maps to 12. A seed giving a slot past the table's
        // end throws.
        int slot = (seed ^ 0xffffc0bb) & 0xffff;
        // Work is done only while the slot holds null; otherwise the stored result is returned
        // directly.
        if (decodedStrings[slot] == null) {
            // The entry's first character also seeds the key: its low byte selects keyBase from a
            // fixed 256-way mapping, with 255 taking the default. An empty table entry would throw
            // on this access.
            char[] chars = encodedStrings[slot].toCharArray();
            int keyBase;
            switch ((chars[0] & 255)) {
                case 0:
                    keyBase = 143;
                    break;
                case 1:
                    keyBase = 59;
                    break;
                case 2:
                    keyBase = 147;
                    break;
                case 3:
                    keyBase = 79;
                    break;
                case 4:
                    keyBase = 193;
                    break;
                case 5:
                    keyBase = 4;
                    break;
                case 6:
                    keyBase = 82;
                    break;
                case 7:
                    keyBase = 58;
                    break;
                case 8:
                    keyBase = 18;
                    break;
                case 9:
                    keyBase = 106;
                    break;
                case 10:
                    keyBase = 164;
                    break;
                case 11:
                    keyBase = 216;
                    break;
                case 12:
                    keyBase = 197;
                    break;
                case 13:
                    keyBase = 72;
                    break;
                case 14:
                    keyBase = 114;
                    break;
                case 15:
                    keyBase = 84;
                    break;
                case 16:
                    keyBase = 87;
                    break;
                case 17:
                    keyBase = 104;
                    break;
                case 18:
                    keyBase = 8;
                    break;
                case 19:
                    keyBase = 196;
                    break;
                case 20:
                    keyBase = 60;
                    break;
                case 21:
                    keyBase = 17;
                    break;
                case 22:
                    keyBase = 98;
                    break;
                case 23:
                    keyBase = 92;
                    break;
                case 24:
                    keyBase = 170;
                    break;
                case 25:
                    keyBase = 190;
                    break;
                case 26:
                    keyBase = 131;
                    break;
                case 27:
                    keyBase = 183;
                    break;
                case 28:
                    keyBase = 171;
                    break;
                case 29:
                    keyBase = 156;
                    break;
                case 30:
                    keyBase = 113;
                    break;
                case 31:
                    keyBase = 218;
                    break;
                case 32:
                    keyBase = 42;
                    break;
                case 33:
                    keyBase = 154;
                    break;
                case 34:
                    keyBase = 90;
                    break;
                case 35:
                    keyBase = 212;
                    break;
                case 36:
                    keyBase = 185;
                    break;
                case 37:
                    keyBase = 162;
                    break;
                case 38:
                    keyBase = 140;
                    break;
                case 39:
                    keyBase = 246;
                    break;
                case 40:
                    keyBase = 150;
                    break;
                case 41:
                    keyBase = 231;
                    break;
                case 42:
                    keyBase = 122;
                    break;
                case 43:
                    keyBase = 155;
                    break;
                case 44:
                    keyBase = 5;
                    break;
                case 45:
                    keyBase = 242;
                    break;
                case 46:
                    keyBase = 195;
                    break;
                case 47:
                    keyBase = 161;
                    break;
                case 48:
                    keyBase = 247;
                    break;
                case 49:
                    keyBase = 232;
                    break;
                case 50:
                    keyBase = 13;
                    break;
                case 51:
                    keyBase = 228;
                    break;
                case 52:
                    keyBase = 239;
                    break;
                case 53:
                    keyBase = 37;
                    break;
                case 54:
                    keyBase = 172;
                    break;
                case 55:
                    keyBase = 133;
                    break;
                case 56:
                    keyBase = 2;
                    break;
                case 57:
                    keyBase = 10;
                    break;
                case 58:
                    keyBase = 47;
                    break;
                case 59:
                    keyBase = 95;
                    break;
                case 60:
                    keyBase = 38;
                    break;
                case 61:
                    keyBase = 208;
                    break;
                case 62:
                    keyBase = 75;
                    break;
                case 63:
                    keyBase = 201;
                    break;
                case 64:
                    keyBase = 248;
                    break;
                case 65:
                    keyBase = 243;
                    break;
                case 66:
                    keyBase = 53;
                    break;
                case 67:
                    keyBase = 9;
                    break;
                case 68:
                    keyBase = 43;
                    break;
                case 69:
                    keyBase = 57;
                    break;
                case 70:
                    keyBase = 165;
                    break;
                case 71:
                    keyBase = 26;
                    break;
                case 72:
                    keyBase = 91;
                    break;
                case 73:
                    keyBase = 71;
                    break;
                case 74:
                    keyBase = 204;
                    break;
                case 75:
                    keyBase = 124;
                    break;
                case 76:
                    keyBase = 176;
                    break;
                case 77:
                    keyBase = 40;
                    break;
                case 78:
                    keyBase = 200;
                    break;
                case 79:
                    keyBase = 249;
                    break;
                case 80:
                    keyBase = 127;
                    break;
                case 81:
                    keyBase = 100;
                    break;
                case 82:
                    keyBase = 7;
                    break;
                case 83:
                    keyBase = 116;
                    break;
                case 84:
                    keyBase = 51;
                    break;
                case 85:
                    keyBase = 226;
                    break;
                case 86:
                    keyBase = 74;
                    break;
                case 87:
                    keyBase = 33;
                    break;
                case 88:
                    keyBase = 192;
                    break;
                case 89:
                    keyBase = 123;
                    break;
                case 90:
                    keyBase = 31;
                    break;
                case 91:
                    keyBase = 97;
                    break;
                case 92:
                    keyBase = 45;
                    break;
                case 93:
                    keyBase = 12;
                    break;
                case 94:
                    keyBase = 153;
                    break;
                case 95:
                    keyBase = 203;
                    break;
                case 96:
                    keyBase = 22;
                    break;
                case 97:
                    keyBase = 96;
                    break;
                case 98:
                    keyBase = 169;
                    break;
                case 99:
                    keyBase = 178;
                    break;
                case 100:
                    keyBase = 25;
                    break;
                case 101:
                    keyBase = 175;
                    break;
                case 102:
                    keyBase = 94;
                    break;
                case 103:
                    keyBase = 136;
                    break;
                case 104:
                    keyBase = 244;
                    break;
                case 105:
                    keyBase = 217;
                    break;
                case 106:
                    keyBase = 119;
                    break;
                case 107:
                    keyBase = 168;
                    break;
                case 108:
                    keyBase = 1;
                    break;
                case 109:
                    keyBase = 237;
                    break;
                case 110:
                    keyBase = 245;
                    break;
                case 111:
                    keyBase = 78;
                    break;
                case 112:
                    keyBase = 68;
                    break;
                case 113:
                    keyBase = 177;
                    break;
                case 114:
                    keyBase = 181;
                    break;
                case 115:
                    keyBase = 130;
                    break;
                case 116:
                    keyBase = 28;
                    break;
                case 117:
                    keyBase = 224;
                    break;
                case 118:
                    keyBase = 163;
                    break;
                case 119:
                    keyBase = 149;
                    break;
                case 120:
                    keyBase = 186;
                    break;
                case 121:
                    keyBase = 235;
                    break;
                case 122:
                    keyBase = 121;
                    break;
                case 123:
                    keyBase = 48;
                    break;
                case 124:
                    keyBase = 141;
                    break;
                case 125:
                    keyBase = 160;
                    break;
                case 126:
                    keyBase = 222;
                    break;
                case 127:
                    keyBase = 101;
                    break;
                case 128:
                    keyBase = 191;
                    break;
                case 129:
                    keyBase = 56;
                    break;
                case 130:
                    keyBase = 221;
                    break;
                case 131:
                    keyBase = 81;
                    break;
                case 132:
                    keyBase = 145;
                    break;
                case 133:
                    keyBase = 61;
                    break;
                case 134:
                    keyBase = 241;
                    break;
                case 135:
                    keyBase = 139;
                    break;
                case 136:
                    keyBase = 206;
                    break;
                case 137:
                    keyBase = 49;
                    break;
                case 138:
                    keyBase = 77;
                    break;
                case 139:
                    keyBase = 255;
                    break;
                case 140:
                    keyBase = 120;
                    break;
                case 141:
                    keyBase = 54;
                    break;
                case 142:
                    keyBase = 240;
                    break;
                case 143:
                    keyBase = 15;
                    break;
                case 144:
                    keyBase = 129;
                    break;
                case 145:
                    keyBase = 0;
                    break;
                case 146:
                    keyBase = 152;
                    break;
                case 147:
                    keyBase = 229;
                    break;
                case 148:
                    keyBase = 29;
                    break;
                case 149:
                    keyBase = 142;
                    break;
                case 150:
                    keyBase = 86;
                    break;
                case 151:
                    keyBase = 52;
                    break;
                case 152:
                    keyBase = 6;
                    break;
                case 153:
                    keyBase = 21;
                    break;
                case 154:
                    keyBase = 63;
                    break;
                case 155:
                    keyBase = 89;
                    break;
                case 156:
                    keyBase = 135;
                    break;
                case 157:
                    keyBase = 70;
                    break;
                case 158:
                    keyBase = 111;
                    break;
                case 159:
                    keyBase = 233;
                    break;
                case 160:
                    keyBase = 50;
                    break;
                case 161:
                    keyBase = 220;
                    break;
                case 162:
                    keyBase = 20;
                    break;
                case 163:
                    keyBase = 32;
                    break;
                case 164:
                    keyBase = 69;
                    break;
                case 165:
                    keyBase = 88;
                    break;
                case 166:
                    keyBase = 174;
                    break;
                case 167:
                    keyBase = 73;
                    break;
                case 168:
                    keyBase = 134;
                    break;
                case 169:
                    keyBase = 115;
                    break;
                case 170:
                    keyBase = 30;
                    break;
                case 171:
                    keyBase = 3;
                    break;
                case 172:
                    keyBase = 103;
                    break;
                case 173:
                    keyBase = 83;
                    break;
                case 174:
                    keyBase = 55;
                    break;
                case 175:
                    keyBase = 34;
                    break;
                case 176:
                    keyBase = 236;
                    break;
                case 177:
                    keyBase = 194;
                    break;
                case 178:
                    keyBase = 65;
                    break;
                case 179:
                    keyBase = 107;
                    break;
                case 180:
                    keyBase = 189;
                    break;
                case 181:
                    keyBase = 146;
                    break;
                case 182:
                    keyBase = 23;
                    break;
                case 183:
                    keyBase = 11;
                    break;
                case 184:
                    keyBase = 125;
                    break;
                case 185:
                    keyBase = 14;
                    break;
                case 186:
                    keyBase = 205;
                    break;
                case 187:
                    keyBase = 198;
                    break;
                case 188:
                    keyBase = 35;
                    break;
                case 189:
                    keyBase = 39;
                    break;
                case 190:
                    keyBase = 234;
                    break;
                case 191:
                    keyBase = 210;
                    break;
                case 192:
                    keyBase = 188;
                    break;
                case 193:
                    keyBase = 80;
                    break;
                case 194:
                    keyBase = 99;
                    break;
                case 195:
                    keyBase = 157;
                    break;
                case 196:
                    keyBase = 238;
                    break;
                case 197:
                    keyBase = 182;
                    break;
                case 198:
                    keyBase = 93;
                    break;
                case 199:
                    keyBase = 112;
                    break;
                case 200:
                    keyBase = 16;
                    break;
                case 201:
                    keyBase = 19;
                    break;
                case 202:
                    keyBase = 67;
                    break;
                case 203:
                    keyBase = 151;
                    break;
                case 204:
                    keyBase = 227;
                    break;
                case 205:
                    keyBase = 167;
                    break;
                case 206:
                    keyBase = 76;
                    break;
                case 207:
                    keyBase = 138;
                    break;
                case 208:
                    keyBase = 41;
                    break;
                case 209:
                    keyBase = 128;
                    break;
                case 210:
                    keyBase = 102;
                    break;
                case 211:
                    keyBase = 158;
                    break;
                case 212:
                    keyBase = 180;
                    break;
                case 213:
                    keyBase = 62;
                    break;
                case 214:
                    keyBase = 159;
                    break;
                case 215:
                    keyBase = 118;
                    break;
                case 216:
                    keyBase = 148;
                    break;
                case 217:
                    keyBase = 132;
                    break;
                case 218:
                    keyBase = 252;
                    break;
                case 219:
                    keyBase = 137;
                    break;
                case 220:
                    keyBase = 105;
                    break;
                case 221:
                    keyBase = 213;
                    break;
                case 222:
                    keyBase = 209;
                    break;
                case 223:
                    keyBase = 166;
                    break;
                case 224:
                    keyBase = 46;
                    break;
                case 225:
                    keyBase = 36;
                    break;
                case 226:
                    keyBase = 225;
                    break;
                case 227:
                    keyBase = 211;
                    break;
                case 228:
                    keyBase = 230;
                    break;
                case 229:
                    keyBase = 27;
                    break;
                case 230:
                    keyBase = 253;
                    break;
                case 231:
                    keyBase = 110;
                    break;
                case 232:
                    keyBase = 184;
                    break;
                case 233:
                    keyBase = 251;
                    break;
                case 234:
                    keyBase = 207;
                    break;
                case 235:
                    keyBase = 223;
                    break;
                case 236:
                    keyBase = 187;
                    break;
                case 237:
                    keyBase = 66;
                    break;
                case 238:
                    keyBase = 144;
                    break;
                case 239:
                    keyBase = 219;
                    break;
                case 240:
                    keyBase = 108;
                    break;
                case 241:
                    keyBase = 85;
                    break;
                case 242:
                    keyBase = 214;
                    break;
                case 243:
                    keyBase = 126;
                    break;
                case 244:
                    keyBase = 117;
                    break;
                case 245:
                    keyBase = 254;
                    break;
                case 246:
                    keyBase = 24;
                    break;
                case 247:
                    keyBase = 215;
                    break;
                case 248:
                    keyBase = 44;
                    break;
                case 249:
                    keyBase = 179;
                    break;
                case 250:
                    keyBase = 109;
                    break;
                case 251:
                    keyBase = 64;
                    break;
                case 252:
                    keyBase = 173;
                    break;
                case 253:
                    keyBase = 199;
                    break;
                case 254:
                    keyBase = 202;
                    break;
                default:
                    keyBase = 250;
                    break;
            }
            // Two 8-bit registers come from the key's two low bytes minus keyBase, wrapped into 0
            // to 255. A key byte of 10 with keyBase 20 gives 246.
            int keyLo = keyBase;
            int lo = (key & 255) - keyLo;
            if (lo < 0) {
                lo += 256;
            }
            int hi = ((key & 65535) >>> 8) - keyLo;
            if (hi < 0) {
                hi += 256;
            }
            // Even positions are XORed with lo and odd ones with hi. After each step that register
            // is rotated right 3 bits within 8 bits and mixed with the output character, so each
            // output depends on all earlier ones of the same parity. Example: lo = 9 rotates to 33
            // before that XOR.
            for (int idx = 0; idx < chars.length; idx++) {
                int parity = idx % 2;
                char c = chars[idx];
                if (parity == 0) {
                    chars[idx] = (char) (c ^ lo);
                    lo = ((lo >>> 3 | lo << 5) ^ chars[idx]) & 255;
                } else {
                    chars[idx] = (char) (c ^ hi);
                    hi = ((hi >>> 3 | hi << 5) ^ chars[idx]) & 255;
                }
            }
            // The result is interned and cached in its slot, so later calls for the same seed skip
            // the work.
            decodedStrings[slot] = (new String(chars)).intern();
        }
        return decodedStrings[slot];
    }

    /**
     * Encoded table built by the static initializer; decode reads its entries by slot.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decode results, one per slot, created alongside encodedStrings.
     */
    private static final String[] decodedStrings;

    // Builds the encoded string table, then sets the tag names and the default text state.
    static {
        // The table has room for 24 entries, matching the decode cache; a 25th chunk would throw.
        String[] strings = new String[24];
        int index = 0;
        // Entries are read from a source string as chunks. The first chunk has the fixed length
        // chunkSize, and each later chunk is preceded by one char whose value is its length.
        String source = "";
        int sourceLength = source.length();
        // chunkSize is a char so that a length char read from the source can be stored as is; it
        // still acts as an int in the arithmetic.
        char chunkSize = 5;
        int pos = -1;
        block1:
        while (true) {
            int seed = 116;
            // pos += 1 is evaluated before the end bound, so the chunk is [pos+1,
            // pos+1+chunkSize), clamped to the source length. With pos -1 and chunkSize 5 it is
            // [0, 5).
            String chunk = source.substring(pos += 1, Math.min(pos + chunkSize, sourceLength));
            // state -1 marks the first source, read with key 116. It becomes 0 once reading moves
            // to the second source, read with key 57.
            int state = -1;
            while (true) {
                int stateSwitch = state;
                String decoded;
                int unusedState = state;
                char[] chars = chunk.toCharArray();
                int chunkLen = chars.length;
                int k = 0;
                int remaining = chunkLen;
                char[] chars1 = chars;
                int seed2 = seed;
                int cond;
                char[] chars2;
                int idx;
                int key;
                char ch1;
                int mask;
                // A one-char chunk goes straight to the XOR step. Longer chunks first check
                // whether all characters are done, then alternate between the check and the XOR.
                if (chunkLen == 1) {
                    cond = 0;
                } else {
                    cond = 1;
                }
                while (true) {
                    if (cond != 0) {
                        int rem = remaining;
                        chars2 = chars1;
                        idx = seed2;
                        remaining = rem;
                        // When k reaches the chunk length, every character has been converted, and
                        // the chunk becomes an interned table entry.
                        if (rem <= k) {
                            decoded = (new String(chars1)).intern();
                            int idx2 = remaining;
                            // Case 0 is the second source: after its last chunk the table is
                            // published and the static fields are set. The default case is the
                            // first source, which switches to the second when it runs out.
                            switch (stateSwitch) {
                                case 0:
                                    strings[index++] = decoded;
                                    // Skips past the chunk to the following length char; if one
                                    // remains, its value becomes the next chunk length.
                                    if ((pos += chunkSize) < sourceLength) {
                                        chunkSize = source.charAt(pos);
                                        break;
                                    }
                                    // The tables must be assigned before any decode call below,
                                    // since decode indexes both arrays.
                                    encodedStrings = strings;
                                    decodedStrings = new String[24];
                                    java.util.Arrays.fill(decodedStrings, "");
                                    // Each tag and entity text is decoded from its own slot. These
                                    // fields hold null until class initialization reaches this
                                    // point.
                                    BitmapFont2.resetOutlineTag = decode(-16200, -29142);
                                    BitmapFont2.noShadowTag = decode(-16196, -8735);
                                    BitmapFont2.alphaTag = decode(-16214, 26666);
                                    BitmapFont2.shadowTag = decode(-16207, -18185);
                                    BitmapFont2.noOutlineTag = decode(-16212, -18261);
                                    BitmapFont2.colorTag = decode(-16208, -9580);
                                    BitmapFont2.resetAllTag = decode(-16195, 21056);
                                    BitmapFont2.darkShadowTag = decode(-16213, -11708);
                                    BitmapFont2.noUnderlineTag = decode(-16211, 29363);
                                    BitmapFont2.imageTag = decode(-16205, -9377);
                                    BitmapFont2.outlineTag = decode(-16197, 24812);
                                    BitmapFont2.underlineTag = decode(-16210, -9726);
                                    BitmapFont2.resetColorTag = decode(-16193, 13438);
                                    BitmapFont2.noUnderlineColorTag = "";
                                    BitmapFont2.resetAlphaTag = decode(-16203, 9945);
                                    BitmapFont2.hundredText = Integer.toString(100);
                                    BitmapFont2.entityNbsp = decode(-16215, -5143);
                                    BitmapFont2.entityRegistered = decode(-16206, 30767);
                                    BitmapFont2.entityTimes = decode(-16202, 11626);
                                    BitmapFont2.entitySoftHyphen = decode(-16216, 18756);
                                    BitmapFont2.entityCopyright = decode(-16198, 2129);
                                    BitmapFont2.entityGt = decode(-16194, 871);
                                    BitmapFont2.entityEuro = decode(-16204, -15260);
                                    BitmapFont2.entityLt = decode(-16209, 954);
                                    // Starting state: opaque alpha, offset copy and both lines off
                                    // (-1), color 0 and no extra spacing. These are the same
                                    // values setDefaultColor(0, -1) would set.
                                    defaultAlpha = 256;
                                    defaultOutlineColor = -1;
                                    spaceRemainder = 0;
                                    outlineColor = -1;
                                    textColor = 0;
                                    defaultColor = 0;
                                    shadowColor = -1;
                                    tagCache = new String[100];
                                    underlineColor = -1;
                                    extraSpacing = 0;
                                    alpha = 256;
                                    break block1;
                                default:
                                    strings[index++] = decoded;
                                    if ((pos += chunkSize) < sourceLength) {
                                        chunkSize = source.charAt(pos);
                                        continue block1;
                                    }
                                    // Switching sources resets pos to -1 and sets the second
                                    // source's first chunk length to 2.
                                    source = "";
                                    sourceLength = source.length();
                                    chunkSize = 2;
                                    pos = -1;
                                    break;
                            }
                            // From here on, the second source is read with key 57 and state 0.
                            seed = 57;
                            chunk = source.substring(pos += 1, Math.min(pos + chunkSize, sourceLength));
                            state = 0;
                            break;
                        }
                        cond = 0;
                        continue;
                    }
                    int rem = seed2;
                    chars2 = chars1;
                    idx = k;
                    while (true) {
                        key = rem;
                        ch1 = chars2[idx];
                        // Each char is XORed with the key XOR a mask taken by position modulo 7
                        // from a fixed cycle, so positions 0 and 7 share the same mask.
                        switch (k % 7) {
                            case 0:
                                mask = 58;
                                break;
                            case 1:
                                mask = 6;
                                break;
                            case 2:
                                mask = 90;
                                break;
                            case 3:
                                mask = 104;
                                break;
                            case 4:
                                mask = 3;
                                break;
                            case 5:
                                mask = 14;
                                break;
                            default:
                                mask = 70;
                                break;
                        }

                        chars2[idx] = (char) (ch1 ^ (key ^ mask));
                        ++k;
                        // With a nonzero key, control returns to the completion check after every
                        // character.
                        if (seed2 != 0) {
                            cond = 1;
                            break;
                        }

                        rem = seed2;
                        chars2 = chars1;
                        idx = seed2;
                    }
                }
            }
        }
    }
}
