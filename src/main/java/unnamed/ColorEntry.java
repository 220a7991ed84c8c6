/*
 * Builds a shared table of color entries from a binary stream and turns each entry's 24-bit RGB
 * value into hue, saturation and lightness on a 0 to 255 scale, plus a 16-bit packed color.
 * loadAll reads the entry count and then hands one shared buffer to each entry's readOps, which
 * reads opcodes until a zero byte. Color opcodes call setRgb, which fills the HSL fields and then
 * calls packHsl for packedColor. Because entries share one buffer, each entry must consume exactly
 * its own bytes or every later entry is misread.
 */
package unnamed;

public final class ColorEntry {
    public int lastOp;
    public int rawValue;
    public boolean visible;
    public int modelIndex;
    public int hue;
    public int saturation;
    public int lightness;
    public int chroma;
    public int contrast;
    public int packedColor;
    private static final String tag = decode("".toCharArray());
    /**
     * Filled by loadAll and indexed by each entry's position in the data.
     */
    public static ColorEntry[] instances;

    private ColorEntry() {
        lastOp = -1;
        visible = true;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] chars) {
        int i = 0;
        if (chars.length > 0) do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 12;
                    break;
                case 4:
                    key = 47;
                    break;
                case 5:
                    key = 84;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (91 ^ key));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static void loadAll(byte[] data) {
        boolean isSet = Flags.isSet();
        PacketBuffer buffer = new PacketBuffer(data);
        int count = buffer.readUnsignedShort();
        // Only the first call allocates the array. A later call keeps the existing array and
        // entries, so readOps overwrites just the fields whose opcodes appear in the new data.
        if (instances == null) {
            instances = new ColorEntry[count];
        }
        for (int index = 0; index < count; index++) {
            try {
                if (instances[index] == null) {
                    instances[index] = new ColorEntry();
                }
                instances[index].readOps(buffer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isSet) {
                break;
            }
        }
    }

    /**
     * Reads opcodes until a zero byte. Opcode 1 stores a 24-bit color in both rawValue and
     * modelIndex and derives HSL from it. Opcode 2 reads one byte into lastOp, 3 carries no
     * payload, 5 hides the entry and 6 reads and discards a string. Any other opcode is printed
     * after tag, and its payload is not skipped.
     */
    private void readOps(PacketBuffer buffer) {
        boolean isSet = Flags.isSet();
        while (true) {
            int opcode = buffer.readByteRaw();
            if (opcode == 0) break;
            if (opcode == 1) {
                modelIndex = rawValue = buffer.readUnsignedMedium();
                setRgb(rawValue);
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 2) {
                lastOp = buffer.readByteRaw();
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 3) {
                continue;
            }
            if (opcode == 5) {
                visible = false;
                if (!isSet) {
                    continue;
                }
            }
            if (opcode == 6) {
                buffer.readString();
                if (!isSet) {
                    continue;
                }
            }
            // Takes packedColor from the new color but restores hue, saturation, lightness and
            // chroma to their values from before the call. Contrast is set to the previous chroma,
            // not the previous contrast.
            if (opcode == 7) {
                int prevHue = hue;
                int prevSaturation = saturation;
                int prevLightness = lightness;
                int prevChroma = chroma;
                setRgb(buffer.readUnsignedMedium());
                hue = prevHue;
                saturation = prevSaturation;
                lightness = prevLightness;
                chroma = prevChroma;
                contrast = prevChroma;
                if (!isSet) {
                    continue;
                }
            }
            System.out.println(tag + opcode);
        }
    }

    /**
     * Channels are divided by 256, not 255, so full intensity maps to 0.99609375. For example,
     * 0xFF0000 gives max 0.996, min 0 and l 0.498, so s = 1 and, with red the maximum, hDeg = 0.
     * That yields hue 0, saturation 256 clamped to 255, lightness 127, contrast (int)(0.498 * 512)
     * = 255 and chroma 0.
     */
    public void setRgb(int rgb) {
        int r = rgb >> 16 & 255;
        double dr = r / 256.0;
        boolean isSet = Flags.isSet();
        int g = rgb >> 8 & 255;
        double dg = g / 256.0;
        int b = rgb & 255;
        double db = b / 256.0;
        double min = dr;
        if (dg < min) {
            min = dg;
        }
        if (db < min) {
            min = db;
        }
        double max = dr;
        if (dg > max) {
            max = dg;
        }
        if (db > max) {
            max = db;
        }
        double hDeg = 0.0;
        double s = 0.0;
        double l = (min + max) / 2.0;
        computeHue:
        if (min != max) {
            if (l < 0.5) {
                s = (max - min) / (max + min);
            }
            if (l >= 0.5) {
                s = (max - min) / (2.0 - max - min);
            }
            if (dr == max) {
                hDeg = (dg - db) / (max - min);
                if (!isSet) {
                    break computeHue;
                }
            }
            if (dg == max) {
                hDeg = 2.0 + (db - dr) / (max - min);
                if (!isSet) {
                    break computeHue;
                }
            }
            if (db == max) {
                hDeg = 4.0 + (dr - dg) / (max - min);
            }
        }
        hDeg /= 6.0;
        // hue is not clamped, so when red is the maximum and blue exceeds green, hDeg and hue come
        // out negative; only the jittered copy below is clamped.
        hue = (int) (hDeg * 256.0);
        saturation = (int) (s * 256.0);
        lightness = (int) (l * 256.0);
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
        if (l > 0.5) {
            contrast = (int) ((1.0 - l) * s * 512.0);
            if (isSet) {
                contrast = (int) (l * s * 512.0);
            }
        } else {
            contrast = (int) (l * s * 512.0);
        }
        if (contrast < 1) {
            contrast = 1;
        }
        chroma = (int) (hDeg * contrast);
        // Random offsets of -8..7 on hue and -24..23 on saturation and lightness, each clamped to
        // 0..255, feed only packedColor. The fields keep the unjittered values, so two calls with
        // the same rgb can give different packedColor values.
        int h = hue + (int) (Math.random() * 16.0) - 8;
        if (h < 0) {
            h = 0;
        } else if (h > 255) {
            h = 255;
        }
        int sat = saturation + (int) (Math.random() * 48.0) - 24;
        if (sat < 0) {
            sat = 0;
        } else if (sat > 255) {
            sat = 255;
        }
        int light = lightness + (int) (Math.random() * 48.0) - 24;
        if (light < 0) {
            light = 0;
        } else if (light > 255) {
            light = 255;
        }
        packedColor = packHsl(h, sat, light);
    }

    /**
     * Packs into 16 bits: hue/4 in bits 10 to 15, saturation/32 in bits 7 to 9 and lightness/2 in
     * bits 0 to 6. For example, h 128, s 200, l 100 gives 32 << 10 = 32768, plus 6 << 7 = 768,
     * plus 50, for 33586.
     */
    private int packHsl(int hue, int saturation, int lightness) {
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
