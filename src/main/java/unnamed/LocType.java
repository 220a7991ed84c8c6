/*
 * Holds location type definitions in two tables, each decoded from its own byte array, with get
 * choosing the table by Game.useSecondary. load reads a big-endian count and then each type's
 * opcode stream through readOps from one ByteBuffer, so each type must consume exactly its own
 * bytes. Opcodes 1 and 7 pass a 24-bit color to setColor, which derives HSL fields and a jittered
 * packed color through toPacked. After both tables load, fixed overrides replace values on a few
 * primary types.
 */
package unnamed;

import client.applet.Game;
import java.nio.ByteBuffer;

public class LocType {
    /**
     * Written to standard error before an unrecognized opcode number.
     */
    private static final String tag = decode("".toCharArray());
    private static LocType[] primaryTypes;
    private static LocType[] secondaryTypes;

    /**
     * -1 means no model; opcode 3 maps the value 65535 to this same -1.
     */
    public int modelId = -1;
    public boolean hasPlace;
    public boolean blocksShadow;
    public boolean visible;
    public boolean castsShadow;
    public int widthOffset;
    public int heightOffset;
    public int rgb;
    public int colorRgb;
    public int ambientRgb;
    public int ambientLevel;
    public int spriteId;
    public int spriteLevel;
    public int hue;
    public int saturation;
    public int lightness;
    public int chroma;
    public int contrast;
    public int packedColor;

    public LocType() {
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] chars) {
        int i = 0;
        if (chars.length > 0) do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 69;
                    break;
                case 4:
                    key = 48;
                    break;
                case 5:
                    key = 74;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (15 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Requires that load has run and that id is below the selected table's count, otherwise the
     * array access throws.
     */
    public static LocType get(int id) {
        if (Game.useSecondary) {
            return secondaryTypes[id];
        } else {
            return primaryTypes[id];
        }
    }

    public static void load(byte[] primaryData, byte[] secondaryData) {
        ByteBuffer primaryBuffer = ByteBuffer.wrap(primaryData);
        // getShort is signed, so a count of 32768 or more comes out negative and the array
        // allocation throws.
        short primaryCount = primaryBuffer.getShort();
        primaryTypes = new LocType[primaryCount];
        boolean isSet = Flags.isSet();
        for (int id = 0; id < primaryCount; id++) {
            if (primaryTypes[id] == null) {
                primaryTypes[id] = new LocType();
            }
            primaryTypes[id].readOps(primaryBuffer, id);
            if (isSet) {
                break;
            }
        }

        ByteBuffer secondaryBuffer = ByteBuffer.wrap(secondaryData);
        short secondaryCount = secondaryBuffer.getShort();
        secondaryTypes = new LocType[secondaryCount];
        for (int id = 0; id < secondaryCount; id++) {
            if (secondaryTypes[id] == null) {
                secondaryTypes[id] = new LocType();
            }
            secondaryTypes[id].readOps(secondaryBuffer, id);
            if (isSet) {
                break;
            }
        }

        // These fixed overrides are applied after parsing and replace whatever the data set; they
        // need the primary table to hold more than 152 types.
        primaryTypes[152].setColor(9605238);

        primaryTypes[18].modelId = 55;
        primaryTypes[18].hasPlace = true;
    }

    /**
     * Reads opcodes until a zero byte, with multi-byte values big-endian. Opcodes 4, 6 and 8 carry
     * no payload, 2, 11, 14 and 16 read one unsigned byte, 3, 9 and 15 read an unsigned short, and
     * 1, 7 and 13 read a 3-byte RGB. Opcode bytes are signed, so values of 128 and up arrive
     * negative and count as unrecognized. A missing terminator ends in a BufferUnderflowException,
     * which load does not catch.
     */
    private void readOps(ByteBuffer buffer, int id) {
        boolean isSet = Flags.isSet();
        for (int opcode; (opcode = buffer.get()) != 0; ) {
            if (opcode == 1) {
                rgb = (buffer.get() & 0xFF) << 16;
                rgb += (buffer.get() & 0xFF) << 8;
                rgb += buffer.get() & 0xFF;
                // readOps sees only the index, so type 151's color is replaced in both tables
                // before setColor runs.
                if (id == 151) {
                    rgb = 16430903;
                }
                setColor(rgb);
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 2) {
                modelId = buffer.get() & 0xFF;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 3) {
                // 65535 stands for no model and becomes -1; any other value moves straight to the
                // next opcode.
                modelId = buffer.getShort() & 0xFFFF;
                if (modelId != 65535) {
                    continue;
                }
                modelId = -1;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 4) {
                continue;
            }
            if (opcode == 5) {
                hasPlace = false;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 6) {
                continue;
            }
            if (opcode == 7) {
                colorRgb = (buffer.get() & 0xFF) << 16;
                colorRgb += (buffer.get() & 0xFF) << 8;
                colorRgb += buffer.get() & 0xFF;
                // Runs setColor again, so when both opcodes 1 and 7 appear, the HSL fields and
                // packedColor follow whichever came last, while rgb keeps the opcode 1 value.
                setColor(colorRgb);
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 8) {
                continue;
            }
            if (opcode == 9) {
                widthOffset = buffer.getShort() & 0xFFFF;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 10) {
                blocksShadow = false;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 11) {
                heightOffset = buffer.get() & 0xFF;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 12) {
                castsShadow = true;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 13) {
                // Stored as read; unlike opcodes 1 and 7, this color does not go through setColor.
                ambientRgb = (buffer.get() & 0xFF) << 16;
                ambientRgb += (buffer.get() & 0xFF) << 8;
                ambientRgb += buffer.get() & 0xFF;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 14) {
                ambientLevel = buffer.get() & 0xFF;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 15) {
                spriteId = buffer.getShort() & 0xFFFF;
                if (spriteId != 65535) {
                    continue;
                }
                spriteId = -1;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 16) {
                spriteLevel = buffer.get() & 0xFF;
                if (!isSet) {
                    continue;
                }
            }
            // Any payload of the unknown opcode is not skipped, so those bytes are read next as
            // opcodes.
            System.err.println(tag + opcode);
            if (isSet) {
                break;
            }
        }
    }

    /**
     * Uses the same conversion as ColorEntry.setRgb: channels are divided by 256, lightness is the
     * mean of min and max, and hue is counted in sixths before dividing by 6. For example,
     * 0x00FF00 has green as the maximum, l 0.498, s 1 and h = 2 + 0 = 2. Then 2/6 gives hue 85,
     * saturation 255 after clamping and lightness 127.
     */
    private void setColor(int rgb) {
        int r = rgb >> 16 & 0xFF;
        double r2 = r / 256.0D;
        int g = rgb >> 8 & 0xFF;
        double g2 = g / 256.0D;
        int b = rgb & 0xFF;
        double b2 = b / 256.0D;
        double min = r2;
        boolean isEnabled = Flags.isEnabled();
        if (g2 < min) {
            min = g2;
        }
        if (b2 < min) {
            min = b2;
        }
        double max = r2;
        if (g2 > max) {
            max = g2;
        }
        if (b2 > max) {
            max = b2;
        }
        double h = 0.0D;
        double s = 0.0D;
        double l = (min + max) / 2.0;
        computeHue:
        if (min != max) {
            if (l < 0.5D) {
                s = (max - min) / (max + min);
            }
            if (l >= 0.5D) {
                s = (max - min) / (2.0D - max - min);
            }
            if (r2 == max) {
                h = (g2 - b2) / (max - min);
                if (isEnabled) {
                    break computeHue;
                }
            }
            if (g2 == max) {
                h = 2.0D + (b2 - r2) / (max - min);
                if (isEnabled) {
                    break computeHue;
                }
            }
            if (b2 == max) {
                h = 4.0D + (r2 - g2) / (max - min);
            }
        }
        h /= 6.0;
        hue = (int) (h * 256.0D);
        saturation = (int) (s * 256.0D);
        lightness = (int) (l * 256.0D);
        if (saturation < 0) {
            saturation = 0;
        } else if (saturation > 255) {
            saturation = 255;
        }
        if (lightness < 0) {
            lightness = 0;
        } else if (lightness > 255) {
            lightness = 255;
        }
        // Contrast grows with saturation and is highest near middle lightness; it is floored at 1
        // below. In the green example, contrast is (int)(0.498 * 512) = 255 and chroma is
        // (int)(1/3 * 255) = 85.
        if (l > 0.5D) {
            contrast = (int) ((1.0D - l) * s * 512.0D);
        } else {
            contrast = (int) (l * s * 512.0D);
        }
        if (contrast < 1) {
            contrast = 1;
        }
        chroma = (int) (h * contrast);
        // These locals shadow the fields. The jittered values, -8..7 on hue and -24..23 on
        // saturation and lightness, clamped to 0..255, feed only packedColor, while the fields
        // keep the unjittered values.
        int hue = this.hue + (int) (Math.random() * 16.0D) - 8;
        if (hue < 0) {
            hue = 0;
        } else if (hue > 255) {
            hue = 255;
        }
        int saturation = this.saturation + (int) (Math.random() * 48.0D) - 24;
        if (saturation < 0) {
            saturation = 0;
        } else if (saturation > 255) {
            saturation = 255;
        }
        int lightness = this.lightness + (int) (Math.random() * 48.0D) - 24;
        if (lightness < 0) {
            lightness = 0;
        } else if (lightness > 255) {
            lightness = 255;
        }
        packedColor = toPacked(hue, saturation, lightness);
    }

    /**
     * Returns 16 bits laid out as in ColorEntry.packHsl, with saturation halved once for each
     * lightness threshold passed (179, 192, 217, 243). For example, 255, 255, 250 halves
     * saturation four times to 15, so 63 << 10 = 64512, plus 0 << 7, plus 125 gives 64637.
     */
    public final int toPacked(int hue, int saturation, int lightness) {
        if (lightness > 179) {
            saturation /= 2;
        }
        if (lightness > 192) {
            saturation /= 2;
        }
        if (lightness > 217) {
            saturation /= 2;
        }
        if (lightness > 243) {
            saturation /= 2;
        }
        return (hue / 4 << 10) + (saturation / 32 << 7) + (lightness / 2);
    }
}
