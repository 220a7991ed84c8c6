package unnamed;

import java.awt.Color;

// Pixel-accurate bitmap font renderer with rich text (markup) support.
public class BitmapFont extends PixelCanvas {

	public static String tagNonBreakingSpace;
	public static String tagTransparency;
	public static String tagShadowDefault;
	public static String tagShadowEnd;
	public static String tagGreaterThan;
	public static String hundredText;
	public static String tagStrikeEnd;
	public static String tagEuro;
	public static String tagColor;
	public static String tagReset;
	public static String tagStrike;
	public static String tagColorEnd;
	public static String tagImage;
	public static String tagUnderlineEnd;
	public static String tagStrikeDefault;
	public static String tagShadow;
	public static String tagLessThan;
	public static String tagSoftHyphen;
	public static String tagCopyright;
	public static String tagTransparencyEnd;
	public static String tagMultiply;
	public static String tagUnderline;
	public static String tagUnderlineDefault;
	public static String tagRegistered;
	public static String[] stringSlots;

	public static int defaultColor;
	public static int shadowColor;
	public static int strikeColor;
	public static int defaultAlpha;
	public static int spaceFraction;
	public static int underlineColor;
	public static int defaultShadowColor;
	public static int extraSpacing;
	public static int alpha;
	public static int fillColor;

	private static String[][] substitutionTable;

	// 256 glyphs
	public int lineHeight;
	public int[] glyphYOffset;
	public int[] glyphHeight;
	public int[] glyphXOffset;
	public int[] glyphWidth;
	public byte[][] glyphBitmaps;
	public int[] glyphAdvances;

	public Glyph[] glyphs;

	private static final String[] stringTable;
	private static final String[] decodedCache;

	static {
		// unpack the encoded string table, chunk by chunk
		String[] table = new String[67];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 43;
		boolean lastSection = false;

		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do {
				int mask;

				switch (index % 7) {
				case 0:
					mask = 15;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 44;
					break;
				default:
					mask = 41;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			table[count++] = new String(chars).intern();

			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastSection) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0002';
			position = -1;
			key = 27;
			lastSection = true;
		}

		stringTable = table;
		decodedCache = new String[67];
		java.util.Arrays.fill(decodedCache, "");
		tagShadowEnd = decodeString(3614, -951);
		tagStrikeEnd = decodeString(3708, 31946);
		substitutionTable = new String[][] {
				{ decodeString(3651, 23), decodeString(3612, -20) },
				{ decodeString(3694, -18894), decodeString(3656, -29532) },
				{ decodeString(3673, -14519), decodeString(3699, 30515) },
				{ decodeString(3701, 15508), decodeString(3700, 14771) },
				{ decodeString(3684, -32588), decodeString(3689, -879) },
				{ decodeString(3670, -3896), decodeString(3662, -1036) },
				{ decodeString(3679, -2836), decodeString(3698, -12660) },
				{ decodeString(3704, -25662), decodeString(3652, 18079) },
				{ decodeString(3690, 30622), decodeString(3677, 26036) },
				{ decodeString(3648, 25498), decodeString(3711, -10625) },
				{ decodeString(3664, -14371), decodeString(3680, -14355) },
				{ decodeString(3658, 6175), decodeString(3657, -20679) },
				{ decodeString(3702, -10529), decodeString(3653, 3485) },
				{ decodeString(3686, -10440), decodeString(3668, 21520) },
				{ decodeString(3691, -10370), decodeString(3706, -11472) },
				{ decodeString(3678, 1535), decodeString(3650, -26607) },
				{ decodeString(3649, 13487), decodeString(3654, 30353) },
				{ decodeString(3676, 28401), decodeString(3693, -28220) },
				{ decodeString(3709, 27617), decodeString(3655, -14745) } };
		tagTransparency = decodeString(3674, 6676);
		tagStrike = decodeString(3681, 24256);
		tagShadowDefault = decodeString(3665, 8811);
		tagColor = decodeString(3705, -28848);
		tagReset = decodeString(3703, 18350);
		tagStrikeDefault = decodeString(3669, 29096);
		tagUnderlineEnd = decodeString(3660, -13108);
		tagImage = decodeString(3667, 31840);
		tagShadow = decodeString(3671, -12726);
		tagUnderline = decodeString(3615, 31338);
		tagColorEnd = decodeString(3697, -1078);
		tagUnderlineDefault = "";
		tagTransparencyEnd = decodeString(3675, 8026);
		hundredText = Integer.toString(100);
		tagNonBreakingSpace = decodeString(3661, -5450);
		tagRegistered = decodeString(3666, -23433);
		tagMultiply = decodeString(3696, -10776);
		tagSoftHyphen = decodeString(3688, -25246);
		tagCopyright = decodeString(3685, 16823);
		tagGreaterThan = decodeString(3707, 19868);
		tagEuro = decodeString(3672, -6218);
		tagLessThan = decodeString(3683, 16435);
		defaultAlpha = 256;
		defaultShadowColor = -1;
		spaceFraction = 0;
		shadowColor = -1;
		fillColor = 0;
		defaultColor = 0;
		strikeColor = -1;
		stringSlots = new String[100];
		underlineColor = -1;
		extraSpacing = 0;
		alpha = 256;
	}

	public BitmapFont(boolean wideSpace, String fontName, Guard archive) {
		String token = Platform.controlToken();
		lineHeight = 0;
		glyphBitmaps = new byte[256][];
		glyphWidth = new int[256];
		glyphHeight = new int[256];
		glyphXOffset = new int[256];
		glyphYOffset = new int[256];
		glyphAdvances = new int[256];
		PacketBuffer dataBuffer = new PacketBuffer(archive.loadFile(fontName + decodeString(3710, -10520)));
		PacketBuffer indexBuffer = new PacketBuffer(archive.loadFile(decodeString(3682, -29823)));
		indexBuffer.position = dataBuffer.readUnsignedShort() + 4;
		int paletteSize = indexBuffer.readByteRaw();
		if (paletteSize > 0) {
			indexBuffer.position += 3 * (paletteSize - 1);
		}

		for (int glyph = 0; glyph < 256; glyph++) {
			glyphXOffset[glyph] = indexBuffer.readByteRaw();
			glyphYOffset[glyph] = indexBuffer.readByteRaw();
			int cols = glyphWidth[glyph] = indexBuffer.readUnsignedShort();
			int rows = glyphHeight[glyph] = indexBuffer.readUnsignedShort();
			int layout = indexBuffer.readByteRaw();
			int size = cols * rows;
			glyphBitmaps[glyph] = new byte[size];
			pixelsRead: {
				if (layout == 0) {
					for (int pixel = 0; pixel < size; pixel++) {
						glyphBitmaps[glyph][pixel] = dataBuffer.readByte();
						if (token != null) {
							break;
						}
					}
					if (token == null) {
						break pixelsRead;
					}
				}
				// column-major pixel order
				if (layout == 1) {
					for (int col = 0; col < cols; col++) {
						for (int row = 0; row < rows; row++) {
							glyphBitmaps[glyph][col + row * cols] = dataBuffer.readByte();
							if (token != null) {
								break;
							}
						}
						if (token != null) {
							break;
						}
					}
				}
			}

			if (rows > lineHeight && glyph < 128) {
				lineHeight = rows;
			}

			glyphXOffset[glyph] = 1;
			glyphAdvances[glyph] = cols + 2;
			int leftInk = 0;
			int row = rows / 7;
			while (row < rows) {
				leftInk += glyphBitmaps[glyph][row * cols];
				row++;
				if (token != null) {
					break;
				}
			}

			if (leftInk <= rows / 7) {
				glyphAdvances[glyph]--;
				glyphXOffset[glyph] = 0;
			}

			int rightInk = 0;

			for (row = rows / 7; row < rows; row++) {
				rightInk += glyphBitmaps[glyph][cols - 1 + row * cols];
				if (token != null) {
					break;
				}
			}

			if (rightInk <= rows / 7) {
				glyphAdvances[glyph]--;
			}

			if (token != null) {
				break;
			}
		}

		// the space takes the advance of 'I' or 'i'
		if (wideSpace) {
			glyphAdvances[32] = glyphAdvances[73];
			if (token != null) {
				glyphAdvances[32] = glyphAdvances[105];
			}
		} else {
			glyphAdvances[32] = glyphAdvances[105];
		}

		if (LinkNode.checkCounter() != 0) {
			Platform.reportMessage(decodeString(3687, 28091));
		}
	}

	public static String substituteSymbols(String text) {
		boolean replaced = false;
		String token = Platform.controlToken();
		String[][] table = substitutionTable;
		int count = table.length;
		for (int index = 0; index < count; index++) {
			String[] pair = table[index];
			if (text.contains(pair[0])) {
				text = text.replaceAll(pair[0], pair[1]);
				replaced = true;
			}
			if (token != null) {
				break;
			}
		}

		if (replaced) {
			text = text + decodeString(3692, -2661);
		}

		return text;
	}

	public static void blendGlyphRow(int[] dest, byte[] bitmap, int color,
			int srcOffset, int destOffset, int drawWidth, int drawHeight,
			int destStep, int srcStep, int opacity) {
		int tinted = ((color & 16711935) * opacity & -16711936)
				+ ((color & '\uff00') * opacity & 16711680) >> 8;
		String token = Platform.controlToken();
		int remaining = 256 - opacity;

		for (int row = -drawHeight; row < 0; row++) {
			for (int col = -drawWidth; col < 0; col++) {
				if (bitmap[srcOffset++] != 0) {
					int pixel = dest[destOffset];
					dest[destOffset++] = (((pixel & 16711935) * remaining & -16711936)
							+ ((pixel & '\uff00') * remaining & 16711680) >> 8)
							+ tinted;
					if (token != null) {
						destOffset++;
					}
				} else {
					destOffset++;
				}

				if (token != null) {
					break;
				}
			}

			destOffset += destStep;
			srcOffset += srcStep;
			if (token != null) {
				return;
			}
		}
	}

	public static void fillGlyphRow(int[] dest, byte[] bitmap, int color,
			int srcOffset, int destOffset, int drawWidth, int drawHeight,
			int destStep, int srcStep) {
		String token = Platform.controlToken();
		int blocks = -(drawWidth >> 2);
		int rest = -(drawWidth & 3);

		for (int row = -drawHeight; row < 0; row++) {
			// four pixels per step
			for (int block = blocks; block < 0; block++) {
				if (bitmap[srcOffset++] != 0) {
					dest[destOffset++] = color;
					if( token != null ) {
						destOffset++;
					}
				} else {
					destOffset++;
				}

				if (bitmap[srcOffset++] != 0) {
					dest[destOffset++] = color;
					if( token != null ) {
						destOffset++;
					}
				} else {
					destOffset++;
				}

				if (bitmap[srcOffset++] != 0) {
					dest[destOffset++] = color;
					if( token != null ) {
						destOffset++;
					}
				} else {
					destOffset++;
				}

				if (bitmap[srcOffset++] != 0) {
					dest[destOffset++] = color;
					if( token != null ) {
						destOffset++;
					}
				} else {
					destOffset++;
				}

				if (token != null) {
					break;
				}
			}

			for (int pixel = rest; pixel < 0; pixel++) {
				if (bitmap[srcOffset++] != 0) {
					dest[destOffset++] = color;
					if( token != null ) {
						destOffset++;
					}
				} else {
					destOffset++;
				}

				if (token != null) {
					break;
				}
			}

			destOffset += destStep;
			srcOffset += srcStep;
			if (token != null) {
				return;
			}
		}
	}

	public void resetStyle(int color, int shadow, int opacity) {
		strikeColor = -1;
		underlineColor = -1;
		defaultShadowColor = shadow;
		shadowColor = shadow;
		defaultColor = color;
		fillColor = color;
		defaultAlpha = opacity;
		alpha = opacity;
		extraSpacing = 0;
		spaceFraction = 0;
	}

	public void appendGlyphs(Glyph[] first, Glyph[] second) {
		String token = Platform.controlToken();
		glyphs = new Glyph[first.length + second.length];
		int index = 0;
		while (index < first.length) {
			glyphs[index] = first[index];
			index++;
			if (token != null) {
				break;
			}
		}

		// the second array starts on the last slot of the first one
		index--;
		for (int offset = 0; offset < second.length - 3; offset++) {
			glyphs[index + offset] = second[offset + 3];
			if (token != null) {
				break;
			}
		}
	}

	public void drawText(String text, int x, int y) {
		drawMarkup(text, x, y, false);
	}

	public void drawMarkup(String text, int x, int y, boolean ignoreImages) {
		int baseY = y - lineHeight;
		String token = Platform.controlToken();
		int tagStart = -1;

		for (int index = 0; index < text.length(); index++) {
			char ch = text.charAt(index);
			if (ch > 255) {
				ch = ' ';
			}

			step: {
				parsed: {
					if (ch == '<') {
						tagStart = index;
						if (token == null) {
							break step;
						}
					}

					if (ch != '>' || tagStart == -1) {
						break parsed;
					}

					String tag = text.substring(tagStart + 1, index);
					tagStart = -1;
					if (tag.equals(tagLessThan)) {
						ch = '<';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagGreaterThan)) {
						ch = '>';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagNonBreakingSpace)) {
						ch = '\u00a0';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagSoftHyphen)) {
						ch = '\u00ad';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagMultiply)) {
						ch = '\u00d7';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagEuro)) {
						ch = '\u0080';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagCopyright)) {
						ch = '\u00a9';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagRegistered)) {
						ch = '\u00ae';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.startsWith(tagImage) && !ignoreImages) {
						try {
							int imageIndex = Integer.valueOf(tag.substring(4));
							Glyph image = glyphs[imageIndex];
							if (image != null) {
								int imageHeight = image.height;
								image.draw(x, baseY + lineHeight - imageHeight);
								x += image.width;
							}
							break step;
						} catch (Exception e) {
							if (token == null) {
								break step;
							}
						}
					}

					applyTag(tag);
					if (token != null) {
						break parsed;
					}
					break step;
				}

				if (tagStart != -1) {
					break step;
				}

				int charWidth = glyphWidth[ch];
				int charHeight = glyphHeight[ch];
				drawn: {
					spacing: {
						if (ch == ' ') {
							break spacing;
						}

						blended: {
							if (alpha != 256) {
								break blended;
							}

							if (shadowColor != -1) {
								drawGlyphClippedPlain(ch, x
										+ glyphXOffset[ch] + 1, baseY
										+ glyphYOffset[ch] + 1, charWidth,
										charHeight, shadowColor, true);
							}

							drawGlyphClippedPlain(ch, x + glyphXOffset[ch],
									baseY + glyphYOffset[ch], charWidth,
									charHeight, fillColor, false);
							if (token != null) {
								break blended;
							}
							break drawn;
						}

						if (shadowColor != -1) {
							drawGlyphClipped(ch, x + glyphXOffset[ch] + 1,
									baseY + glyphYOffset[ch] + 1, charWidth,
									charHeight, shadowColor, alpha, true);
						}

						drawGlyphClipped(ch, x + glyphXOffset[ch], baseY
								+ glyphYOffset[ch], charWidth, charHeight,
								fillColor, alpha, false);
						if (token != null) {
							break spacing;
						}
						break drawn;
					}

					if (extraSpacing <= 0) {
						break drawn;
					}

					spaceFraction += extraSpacing;
					x += spaceFraction >> 8;
					spaceFraction &= 255;
				}

				int advance = glyphAdvances[ch];
				if (strikeColor != -1) {
					drawHorizontalLine(x, baseY
							+ (int) (lineHeight * 0.7), advance,
							strikeColor);
				}

				if (underlineColor != -1) {
					drawHorizontalLine(x, baseY + lineHeight, advance,
							underlineColor);
				}

				x += advance;
			}

			if (token != null) {
				break;
			}
		}

		alpha = 256;
	}

	public void drawRightText(String text, int x, int y, int color,
			int shadow) {
		if (text != null) {
			initColors(color, shadow);
			drawText(text, x - measureText(text), y);
		}

	}

	public void applyTag(String tag) {
		String token = Platform.controlToken();

		try {
			if (tag.startsWith(tagColor)) {
				String value = tag.substring(4);
				int rgb;
				if (value.length() < 6) {
					rgb = Color.decode(value).getRGB();
				} else {
					rgb = Integer.parseInt(value, 16);
				}

				fillColor = rgb;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagColorEnd)) {
				fillColor = defaultColor;
				if (token == null) {
					return;
				}
			}

			if (tag.startsWith(tagTransparency)) {
				alpha = Integer.valueOf(tag.substring(6)).intValue();
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagTransparencyEnd)) {
				alpha = defaultAlpha;
				if (token == null) {
					return;
				}
			}

			if (tag.startsWith(tagStrike)) {
				String value = tag.substring(4);
				int rgb;
				if (value.length() < 6) {
					rgb = Color.decode(value).getRGB();
				} else {
					rgb = Integer.parseInt(value, 16);
				}

				strikeColor = rgb;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagStrikeDefault)) {
				strikeColor = 8388608;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagStrikeEnd)) {
				strikeColor = -1;
				if (token == null) {
					return;
				}
			}

			if (tag.startsWith(tagUnderline)) {
				String value = tag.substring(2);
				int rgb;
				if (value.length() < 6) {
					rgb = Color.decode(value).getRGB();
				} else {
					rgb = Integer.parseInt(value, 16);
				}

				underlineColor = rgb;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagUnderlineDefault)) {
				underlineColor = 0;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagUnderlineEnd)) {
				underlineColor = -1;
				if (token == null) {
					return;
				}
			}

			if (tag.startsWith(tagShadow)) {
				String value = tag.substring(5);
				int rgb;
				if (value.length() < 6) {
					rgb = Color.decode(value).getRGB();
				} else {
					rgb = Integer.parseInt(value, 16);
				}

				shadowColor = rgb;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagShadowDefault)) {
				shadowColor = 0;
				if (token == null) {
					return;
				}
			}

			if (tag.equals(tagShadowEnd)) {
				shadowColor = defaultShadowColor;
				if (token == null) {
					return;
				}
			}

			if (!tag.equals(tagReset) && token == null) {
				return;
			}

			resetStyle(defaultColor, defaultShadowColor, defaultAlpha);
		} catch (Exception e) {
		}

	}

	public void initColors(int color, int shadow) {
		strikeColor = -1;
		underlineColor = -1;
		defaultShadowColor = shadow;
		shadowColor = shadow;
		defaultColor = color;
		fillColor = color;
		defaultAlpha = 256;
		alpha = 256;
		extraSpacing = 0;
		spaceFraction = 0;
	}

	public int measureText(String text) {
		String token = Platform.controlToken();
		if (text == null) {
			return 0;
		}

		int tagStart = -1;
		int total = 0;

		for (int index = 0; index < text.length(); index++) {
			char ch = text.charAt(index);
			if (ch > 255) {
				ch = ' ';
			}

			step: {
				parsed: {
					if (ch == '<') {
						tagStart = index;
						if (token == null) {
							break step;
						}
					}

					if (ch != '>' || tagStart == -1) {
						break parsed;
					}

					String tag = text.substring(tagStart + 1, index);
					tagStart = -1;
					if (tag.equals(tagLessThan)) {
						ch = '<';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagGreaterThan)) {
						ch = '>';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagNonBreakingSpace)) {
						ch = '\u00a0';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagSoftHyphen)) {
						ch = '\u00ad';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagMultiply)) {
						ch = '\u00d7';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagEuro)) {
						ch = '\u0080';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagCopyright)) {
						ch = '\u00a9';
						if (token == null) {
							break parsed;
						}
					}

					if (tag.equals(tagRegistered)) {
						ch = '\u00ae';
						if (token == null) {
							break parsed;
						}
					}

					if (!tag.startsWith(tagImage)) {
						break step;
					}

					try {
						int imageIndex = Integer.valueOf(tag.substring(4));
						total += glyphs[imageIndex].width;
						break step;
					} catch (Exception e) {
						if (token == null) {
							break step;
						}
					}
				}

				if (tagStart != -1) {
					break step;
				}

				total += glyphAdvances[ch];
			}

			if (token != null) {
				break;
			}
		}

		return total;
	}

	public void drawLeftText(String text, int x, int y, int color,
			int shadow) {
		if (text != null) {
			initColors(color, shadow);
			drawText(text, x, y);
		}

	}

	public void drawCenteredText(String text, int x, int y, int color,
			int shadow) {
		if (text != null) {
			initColors(color, shadow);
			drawText(text, x - measureText(text) / 2, y);
		}

	}

	public void drawNumbered(String text, int x, int y, String tagArgument,
			int number) {
		if (text != null) {
			drawText(decodeString(3695, 15669) + tagArgument + ""
					+ decodeString(3663, 10046) + number + "" + text
					+ decodeString(3659, -6201)
					+ decodeString(3655, -14745), x, y);
		}

	}

	public void drawShadowedCenteredText(String text, int x, int y,
			int color, int shadow) {
		if (text != null) {
			initColors(color, shadow);
			drawText(text, x - measureText(text) / 2, y);
		}

	}

	public void drawRightAlignedText(String text, int x, int y, int color,
			int shadow) {
		if (text != null) {
			initColors(color, shadow);
			drawText(text, x - measureText(text), y);
		}

	}

	public void drawGlyphClipped(int glyph, int x, int y, int drawWidth,
			int drawHeight, int color, int opacity, boolean shadow) {
		int destOffset = x + y * PixelCanvas.width;
		int destStep = PixelCanvas.width - drawWidth;
		int srcStep = 0;
		int srcOffset = 0;
		int cut;
		if (y < PixelCanvas.clipTop) {
			cut = PixelCanvas.clipTop - y;
			drawHeight -= cut;
			y = PixelCanvas.clipTop;
			srcOffset += cut * drawWidth;
			destOffset += cut * PixelCanvas.width;
		}

		if (y + drawHeight > PixelCanvas.clipBottom) {
			drawHeight -= y + drawHeight - PixelCanvas.clipBottom;
		}

		if (x < PixelCanvas.clipLeft) {
			cut = PixelCanvas.clipLeft - x;
			drawWidth -= cut;
			x = PixelCanvas.clipLeft;
			srcOffset += cut;
			destOffset += cut;
			srcStep += cut;
			destStep += cut;
		}

		if (x + drawWidth > PixelCanvas.clipRight) {
			cut = x + drawWidth - PixelCanvas.clipRight;
			drawWidth -= cut;
			srcStep += cut;
			destStep += cut;
		}

		if (drawWidth > 0 && drawHeight > 0) {
			blendGlyphRow(PixelCanvas.pixels, glyphBitmaps[glyph], color, srcOffset,
					destOffset, drawWidth, drawHeight, destStep, srcStep, opacity);
		}

	}

	public void drawGlyphClippedPlain(int glyph, int x, int y, int drawWidth,
			int drawHeight, int color, boolean shadow) {
		int destOffset = x + y * PixelCanvas.width;
		int destStep = PixelCanvas.width - drawWidth;
		int srcStep = 0;
		int srcOffset = 0;
		int cut;
		if (y < PixelCanvas.clipTop) {
			cut = PixelCanvas.clipTop - y;
			drawHeight -= cut;
			y = PixelCanvas.clipTop;
			srcOffset += cut * drawWidth;
			destOffset += cut * PixelCanvas.width;
		}

		if (y + drawHeight > PixelCanvas.clipBottom) {
			drawHeight -= y + drawHeight - PixelCanvas.clipBottom;
		}

		if (x < PixelCanvas.clipLeft) {
			cut = PixelCanvas.clipLeft - x;
			drawWidth -= cut;
			x = PixelCanvas.clipLeft;
			srcOffset += cut;
			destOffset += cut;
			srcStep += cut;
			destStep += cut;
		}

		if (x + drawWidth > PixelCanvas.clipRight) {
			cut = x + drawWidth - PixelCanvas.clipRight;
			drawWidth -= cut;
			srcStep += cut;
			destStep += cut;
		}

		if (drawWidth > 0 && drawHeight > 0) {
			fillGlyphRow(PixelCanvas.pixels, glyphBitmaps[glyph], color, srcOffset,
					destOffset, drawWidth, drawHeight, destStep, srcStep);
		}

	}

	private static String decodeString(int id, int key) {
		int index = (id ^ 3678) & '\uffff';
		if (decodedCache[index] == null) {
			char[] chars = stringTable[index].toCharArray();
			int first = chars[0] & 255;
			int seed;
			switch (first) {
			case 0:
				seed = 62;
				break;
			case 1:
				seed = 105;
				break;
			case 2:
				seed = 79;
				break;
			case 3:
				seed = 137;
				break;
			case 4:
				seed = 47;
				break;
			case 5:
				seed = 75;
				break;
			case 6:
				seed = 122;
				break;
			case 7:
				seed = 195;
				break;
			case 8:
				seed = 234;
				break;
			case 9:
				seed = 123;
				break;
			case 10:
				seed = 9;
				break;
			case 11:
				seed = 209;
				break;
			case 12:
				seed = 59;
				break;
			case 13:
				seed = 180;
				break;
			case 14:
				seed = 26;
				break;
			case 15:
				seed = 46;
				break;
			case 16:
				seed = 148;
				break;
			case 17:
				seed = 99;
				break;
			case 18:
				seed = 7;
				break;
			case 19:
				seed = 172;
				break;
			case 20:
				seed = 183;
				break;
			case 21:
				seed = 193;
				break;
			case 22:
				seed = 33;
				break;
			case 23:
				seed = 229;
				break;
			case 24:
				seed = 121;
				break;
			case 25:
				seed = 188;
				break;
			case 26:
				seed = 161;
				break;
			case 27:
				seed = 130;
				break;
			case 28:
				seed = 4;
				break;
			case 29:
				seed = 107;
				break;
			case 30:
				seed = 97;
				break;
			case 31:
				seed = 88;
				break;
			case 32:
				seed = 54;
				break;
			case 33:
				seed = 233;
				break;
			case 34:
				seed = 63;
				break;
			case 35:
				seed = 154;
				break;
			case 36:
				seed = 196;
				break;
			case 37:
				seed = 23;
				break;
			case 38:
				seed = 101;
				break;
			case 39:
				seed = 126;
				break;
			case 40:
				seed = 90;
				break;
			case 41:
				seed = 211;
				break;
			case 42:
				seed = 182;
				break;
			case 43:
				seed = 19;
				break;
			case 44:
				seed = 175;
				break;
			case 45:
				seed = 57;
				break;
			case 46:
				seed = 48;
				break;
			case 47:
				seed = 223;
				break;
			case 48:
				seed = 152;
				break;
			case 49:
				seed = 241;
				break;
			case 50:
				seed = 12;
				break;
			case 51:
				seed = 66;
				break;
			case 52:
				seed = 187;
				break;
			case 53:
				seed = 155;
				break;
			case 54:
				seed = 86;
				break;
			case 55:
				seed = 167;
				break;
			case 56:
				seed = 43;
				break;
			case 57:
				seed = 236;
				break;
			case 58:
				seed = 139;
				break;
			case 59:
				seed = 128;
				break;
			case 60:
				seed = 194;
				break;
			case 61:
				seed = 153;
				break;
			case 62:
				seed = 238;
				break;
			case 63:
				seed = 141;
				break;
			case 64:
				seed = 247;
				break;
			case 65:
				seed = 110;
				break;
			case 66:
				seed = 103;
				break;
			case 67:
				seed = 222;
				break;
			case 68:
				seed = 219;
				break;
			case 69:
				seed = 143;
				break;
			case 70:
				seed = 127;
				break;
			case 71:
				seed = 217;
				break;
			case 72:
				seed = 58;
				break;
			case 73:
				seed = 96;
				break;
			case 74:
				seed = 50;
				break;
			case 75:
				seed = 120;
				break;
			case 76:
				seed = 115;
				break;
			case 77:
				seed = 146;
				break;
			case 78:
				seed = 13;
				break;
			case 79:
				seed = 92;
				break;
			case 80:
				seed = 200;
				break;
			case 81:
				seed = 20;
				break;
			case 82:
				seed = 94;
				break;
			case 83:
				seed = 85;
				break;
			case 84:
				seed = 135;
				break;
			case 85:
				seed = 36;
				break;
			case 86:
				seed = 61;
				break;
			case 87:
				seed = 240;
				break;
			case 88:
				seed = 206;
				break;
			case 89:
				seed = 113;
				break;
			case 90:
				seed = 151;
				break;
			case 91:
				seed = 169;
				break;
			case 92:
				seed = 71;
				break;
			case 93:
				seed = 24;
				break;
			case 94:
				seed = 170;
				break;
			case 95:
				seed = 42;
				break;
			case 96:
				seed = 215;
				break;
			case 97:
				seed = 147;
				break;
			case 98:
				seed = 69;
				break;
			case 99:
				seed = 112;
				break;
			case 100:
				seed = 230;
				break;
			case 101:
				seed = 205;
				break;
			case 102:
				seed = 21;
				break;
			case 103:
				seed = 214;
				break;
			case 104:
				seed = 165;
				break;
			case 105:
				seed = 64;
				break;
			case 106:
				seed = 191;
				break;
			case 107:
				seed = 131;
				break;
			case 108:
				seed = 235;
				break;
			case 109:
				seed = 163;
				break;
			case 110:
				seed = 156;
				break;
			case 111:
				seed = 231;
				break;
			case 112:
				seed = 74;
				break;
			case 113:
				seed = 22;
				break;
			case 114:
				seed = 166;
				break;
			case 115:
				seed = 28;
				break;
			case 116:
				seed = 181;
				break;
			case 117:
				seed = 1;
				break;
			case 118:
				seed = 51;
				break;
			case 119:
				seed = 44;
				break;
			case 120:
				seed = 60;
				break;
			case 121:
				seed = 176;
				break;
			case 122:
				seed = 34;
				break;
			case 123:
				seed = 162;
				break;
			case 124:
				seed = 144;
				break;
			case 125:
				seed = 98;
				break;
			case 126:
				seed = 192;
				break;
			case 127:
				seed = 158;
				break;
			case 128:
				seed = 31;
				break;
			case 129:
				seed = 197;
				break;
			case 130:
				seed = 150;
				break;
			case 131:
				seed = 244;
				break;
			case 132:
				seed = 173;
				break;
			case 133:
				seed = 65;
				break;
			case 134:
				seed = 160;
				break;
			case 135:
				seed = 138;
				break;
			case 136:
				seed = 207;
				break;
			case 137:
				seed = 124;
				break;
			case 138:
				seed = 39;
				break;
			case 139:
				seed = 53;
				break;
			case 140:
				seed = 49;
				break;
			case 141:
				seed = 40;
				break;
			case 142:
				seed = 78;
				break;
			case 143:
				seed = 159;
				break;
			case 144:
				seed = 216;
				break;
			case 145:
				seed = 106;
				break;
			case 146:
				seed = 82;
				break;
			case 147:
				seed = 129;
				break;
			case 148:
				seed = 132;
				break;
			case 149:
				seed = 27;
				break;
			case 150:
				seed = 255;
				break;
			case 151:
				seed = 184;
				break;
			case 152:
				seed = 142;
				break;
			case 153:
				seed = 220;
				break;
			case 154:
				seed = 213;
				break;
			case 155:
				seed = 242;
				break;
			case 156:
				seed = 70;
				break;
			case 157:
				seed = 185;
				break;
			case 158:
				seed = 11;
				break;
			case 159:
				seed = 89;
				break;
			case 160:
				seed = 249;
				break;
			case 161:
				seed = 104;
				break;
			case 162:
				seed = 18;
				break;
			case 163:
				seed = 245;
				break;
			case 164:
				seed = 226;
				break;
			case 165:
				seed = 174;
				break;
			case 166:
				seed = 190;
				break;
			case 167:
				seed = 77;
				break;
			case 168:
				seed = 199;
				break;
			case 169:
				seed = 93;
				break;
			case 170:
				seed = 243;
				break;
			case 171:
				seed = 8;
				break;
			case 172:
				seed = 15;
				break;
			case 173:
				seed = 202;
				break;
			case 174:
				seed = 56;
				break;
			case 175:
				seed = 5;
				break;
			case 176:
				seed = 210;
				break;
			case 177:
				seed = 55;
				break;
			case 178:
				seed = 136;
				break;
			case 179:
				seed = 100;
				break;
			case 180:
				seed = 177;
				break;
			case 181:
				seed = 250;
				break;
			case 182:
				seed = 3;
				break;
			case 183:
				seed = 125;
				break;
			case 184:
				seed = 117;
				break;
			case 185:
				seed = 218;
				break;
			case 186:
				seed = 179;
				break;
			case 187:
				seed = 72;
				break;
			case 188:
				seed = 225;
				break;
			case 189:
				seed = 239;
				break;
			case 190:
				seed = 91;
				break;
			case 191:
				seed = 32;
				break;
			case 192:
				seed = 134;
				break;
			case 193:
				seed = 251;
				break;
			case 194:
				seed = 111;
				break;
			case 195:
				seed = 84;
				break;
			case 196:
				seed = 102;
				break;
			case 197:
				seed = 254;
				break;
			case 198:
				seed = 0;
				break;
			case 199:
				seed = 35;
				break;
			case 200:
				seed = 29;
				break;
			case 201:
				seed = 168;
				break;
			case 202:
				seed = 118;
				break;
			case 203:
				seed = 208;
				break;
			case 204:
				seed = 149;
				break;
			case 205:
				seed = 114;
				break;
			case 206:
				seed = 87;
				break;
			case 207:
				seed = 228;
				break;
			case 208:
				seed = 41;
				break;
			case 209:
				seed = 246;
				break;
			case 210:
				seed = 116;
				break;
			case 211:
				seed = 221;
				break;
			case 212:
				seed = 201;
				break;
			case 213:
				seed = 25;
				break;
			case 214:
				seed = 232;
				break;
			case 215:
				seed = 189;
				break;
			case 216:
				seed = 52;
				break;
			case 217:
				seed = 157;
				break;
			case 218:
				seed = 212;
				break;
			case 219:
				seed = 140;
				break;
			case 220:
				seed = 76;
				break;
			case 221:
				seed = 67;
				break;
			case 222:
				seed = 6;
				break;
			case 223:
				seed = 204;
				break;
			case 224:
				seed = 17;
				break;
			case 225:
				seed = 14;
				break;
			case 226:
				seed = 186;
				break;
			case 227:
				seed = 178;
				break;
			case 228:
				seed = 38;
				break;
			case 229:
				seed = 2;
				break;
			case 230:
				seed = 16;
				break;
			case 231:
				seed = 108;
				break;
			case 232:
				seed = 164;
				break;
			case 233:
				seed = 198;
				break;
			case 234:
				seed = 37;
				break;
			case 235:
				seed = 73;
				break;
			case 236:
				seed = 237;
				break;
			case 237:
				seed = 133;
				break;
			case 238:
				seed = 171;
				break;
			case 239:
				seed = 83;
				break;
			case 240:
				seed = 227;
				break;
			case 241:
				seed = 30;
				break;
			case 242:
				seed = 95;
				break;
			case 243:
				seed = 145;
				break;
			case 244:
				seed = 10;
				break;
			case 245:
				seed = 80;
				break;
			case 246:
				seed = 45;
				break;
			case 247:
				seed = 81;
				break;
			case 248:
				seed = 253;
				break;
			case 249:
				seed = 203;
				break;
			case 250:
				seed = 224;
				break;
			case 251:
				seed = 68;
				break;
			case 252:
				seed = 109;
				break;
			case 253:
				seed = 119;
				break;
			case 254:
				seed = 248;
				break;
			default:
				seed = 252;
			}

			int base = seed;
			int low = (key & 255) - base;
			if (low < 0) {
				low += 256;
			}

			int high = ((key & '\uffff') >>> 8) - base;
			if (high < 0) {
				high += 256;
			}

			for (int position = 0; position < chars.length; position++) {
				if (position % 2 == 0) {
					chars[position] = (char) (chars[position] ^ low);
					low = (low >>> 3 | low << 5) & 255;
					low ^= 255 & chars[position];
				} else {
					chars[position] = (char) (chars[position] ^ high);
					high = (high >>> 3 | high << 5) & 255;
					high ^= 255 & chars[position];
				}
			}

			decodedCache[index] = new String(chars).intern();
		}

		return decodedCache[index];
	}
}
