/*
 * Captures the screen into an image and shows it in a borderless window of the same size with a
 * crosshair cursor; clicks go to a SnapshotClickListener given this object and the window. main
 * queues run on the Swing event thread, where the capture and window are built. A table of 65536
 * RGB colours is built once at class load, indexed by a packed 16-bit hue-saturation-lightness
 * code; rgbToPaletteIndex turns an RGB colour into such a code and paletteColor looks it up.
 * Package-level access methods expose these private helpers.
 */
package unnamed;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class ScreenSnapshotOverlay implements Runnable
{
    private static final String layoutPosition;
    /**
     * Filled by the static initializer; index bits 10 to 15 hold hue, 7 to 9 saturation and 0 to 6
     * lightness, the layout packHsl produces.
     */
    private static final int[] colorPalette = new int[65536];

    private static int paletteColor(final int hsl) {
        return colorPalette[hsl];
    }

    // Converts a packed RGB colour to HSL and packs it into a palette index.
    private static int rgbToPaletteIndex(final int rgb) {
        // Channels are divided by 256, not 255, so 255 becomes 0.99609375 and lightness stays
        // below 1.
        final double red = (rgb >> 16 & 255) / 256.0D;
        final int[] flags = FlowGuard.state();
        final double green = (rgb >> 8 & 255) / 256.0D;
        final double blue = (rgb & 255) / 256.0D;
        double min = red;
        if (green < min) {
            min = green;
        }

        if (blue < min) {
            min = blue;
        }

        double max = red;
        if (green > max) {
            max = green;
        }

        if (blue > max) {
            max = blue;
        }

        double hue = 0.0D;
        double saturation = 0.0D;
        // Lightness is the mean of the extremes; a grey, where min equals max, keeps hue and
        // saturation at zero.
        final double lightness = (min + max) / 2.0D;
        computeHue:
        {
            if (min != max) {
                if (lightness < 0.5D) {
                    saturation = (max - min) / (max + min);
                }

                if (lightness >= 0.5D) {
                    saturation = (max - min) / (2.0D - max - min);
                }

                // Hue is counted in sixths of the colour circle: offset 0 when red is largest, 2
                // for green, 4 for blue, plus the difference of the other two channels scaled by
                // the range.
                if (red == max) {
                    hue = (green - blue) / (max - min);
                    if (flags == null) {
                        break computeHue;
                    }
                }

                if (green == max) {
                    hue = 2.0D + (blue - red) / (max - min);
                    if (flags == null) {
                        break computeHue;
                    }
                }

                if (blue == max) {
                    hue = 4.0D + (red - green) / (max - min);
                }
            }
        }

        // Pure green 0x00FF00 gives hue 2 and index 85, saturation 1.0 and index 256, lightness
        // 0.498 and index 127.
        final int hueIndex = (int) (hue / 6.0D * 256.0D);
        int saturationIndex = (int) (saturation * 256.0D);
        int lightnessIndex = (int) (lightness * 256.0D);
        clampSaturation:
        {
            if (saturationIndex < 0) {
                saturationIndex = 0;
                if (flags == null) {
                    break clampSaturation;
                }
            }

            // Saturation 1.0 scales to 256, so pure green is clamped to 255 here.
            if (saturationIndex > 255) {
                saturationIndex = 255;
            }
        }

        if (lightnessIndex < 0) {
            lightnessIndex = 0;
            if (flags == null) {
                return packHsl(hueIndex, saturationIndex, lightnessIndex);
            }
        }

        if (lightnessIndex > 255) {
            lightnessIndex = 255;
        }

        // Pure green then packs to 21 << 10 plus 7 << 7 plus 63, which is 22463.
        return packHsl(hueIndex, saturationIndex, lightnessIndex);
    }

    // Packs hue, saturation and lightness into a 16-bit index; saturation is reduced for bright colours.
    private static int packHsl(final int hue, int saturation, final int lightness) {
        // Each threshold crossed halves saturation again: lightness 200 crosses two, so 255
        // becomes 63 and is stored as 1.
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

        // Hue 0 to 255 shrinks to 6 bits, saturation to 3 bits and lightness to 7 bits; the
        // largest sum is 65535, the last palette slot.
        return (hue / 4 << 10) + (saturation / 32 << 7) + lightness / 2;
    }

    public static void main(final String[] args) {
        // run builds Swing components, so it is queued on the event dispatch thread instead of
        // being called directly.
        SwingUtilities.invokeLater(new ScreenSnapshotOverlay());
    }

    private String toHexPadded(int value) {
        String hex = Integer.toHexString(value);
        if (hex.length() == 1) hex = "" + hex;
        return hex;

    }

    @Override
    public void run() {
        final int[] flags = FlowGuard.state();

        try {
            // Widths are added and the tallest height kept, so the capture rectangle starts at the
            // origin with displays treated as side by side.
            int totalWidth = 0;
            int maxHeight = 0;
            final GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

            for (int deviceIndex = 0; deviceIndex < screenDevices.length; ++deviceIndex) {
                totalWidth += screenDevices[deviceIndex].getDisplayMode().getWidth();
                if (screenDevices[deviceIndex].getDisplayMode().getHeight() > maxHeight) {
                    maxHeight = screenDevices[deviceIndex].getDisplayMode().getHeight();
                }

                if (flags != null) {
                    break;
                }
            }

            final Dimension size = new Dimension(totalWidth, maxHeight);
            // If the Robot cannot be created the AWTException below is printed and no window
            // appears; createScreenCapture rejects a zero width or height with an unchecked
            // exception.
            final Robot robot = new Robot();
            final BufferedImage image = robot.createScreenCapture(new Rectangle(size));
            final JWindow window = new JWindow();
            final Container contentPane = window.getContentPane();
            contentPane.setLayout(new BorderLayout());
            // The label shows the capture at full size; the listener is given this object and the
            // window.
            final JLabel label = new JLabel(new ImageIcon(image));
            label.addMouseListener(new SnapshotClickListener(this, window));
            contentPane.add(label);
            contentPane.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            // The window matches the capture size, so the image is shown pixel for pixel.
            window.setSize(size);
            window.setVisible(true);
        } catch (final AWTException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridges giving other classes in the package access to the private helpers.
     */
    static String accessToHexPadded(ScreenSnapshotOverlay overlay, int value) {
        return overlay.toHexPadded(value);
    }

    static int accessRgbToPaletteIndex(int rgb) {
        return rgbToPaletteIndex(rgb);
    }

    static int accessPaletteColor(int hsl) {
        return paletteColor(hsl);
    }

    static {
        final char[] chars = "".toCharArray();
        final int length = chars.length;
        int index = 0;
        // a string of one character is decoded before the length is checked
        boolean decodeFirst = length == 1;

        while (decodeFirst || index < length) {
            int key;
            // The key depends on the position modulo 7 and is combined with 110 before each
            // character is XORed.
            switch (index % 7) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 37;
                    break;
                case 4:
                    key = 51;
                    break;
                case 5:
                    key = 16;
                    break;
                default:
                    key = 27;
                    break;
            }

            chars[index] = (char) (chars[index] ^ (110 ^ key));
            ++index;
            decodeFirst = false;
        }

        // The result is interned and stored once.
        layoutPosition = (new String(chars)).intern();

        // Builds the RGB colour for every packed HSL palette entry.
        int paletteIndex = 0;
        // 64 hue buckets times 8 saturation buckets make the 512 outer steps, and 128 lightness
        // steps each fill all 65536 entries, so paletteIndex equals hue << 10 plus saturation << 7
        // plus lightness.
        for (int hueSaturation = 0; hueSaturation < 512; ++hueSaturation) {
            // Adding half a bucket, 1/128 for hue and 1/16 for saturation, samples the middle of
            // each bucket.
            final double hue = hueSaturation / 8 / 64.0D + 0.0078125D;
            final double saturation = (hueSaturation & 7) / 8.0D + 0.0625D;

            for (int lightnessStep = 0; lightnessStep < 128; ++lightnessStep) {
                final double lightness = lightnessStep / 128.0D;
                double red = lightness;
                double green = lightness;
                double blue = lightness;
                // Saturation here is at least 0.0625, so this branch is always taken in this loop.
                if (saturation != 0.0D) {
                    double q;
                    if (lightness < 0.5D) {
                        q = lightness * (1.0D + saturation);
                    } else {
                        q = lightness + saturation - lightness * saturation;
                    }

                    final double p = 2.0D * lightness - q;
                    // Usual HSL to RGB: each channel uses the hue shifted by a third either way
                    // and wrapped into 0 to 1, then a piecewise ramp between p and q.
                    double redHue = hue + 0.3333333333333333D;
                    if (redHue > 1.0D) {
                        --redHue;
                    }

                    final double greenHue = hue;
                    double blueHue = hue - 0.3333333333333333D;
                    if (blueHue < 0.0D) {
                        ++blueHue;
                    }

                    if (6.0D * redHue < 1.0D) {
                        red = p + (q - p) * 6.0D * redHue;
                    } else if (2.0D * redHue < 1.0D) {
                        red = q;
                    } else if (3.0D * redHue < 2.0D) {
                        red = p + (q - p) * (0.6666666666666666D - redHue) * 6.0D;
                    } else {
                        red = p;
                    }

                    if (6.0D * greenHue < 1.0D) {
                        green = p + (q - p) * 6.0D * greenHue;
                    } else if (2.0D * greenHue < 1.0D) {
                        green = q;
                    } else if (3.0D * greenHue < 2.0D) {
                        green = p + (q - p) * (0.6666666666666666D - greenHue) * 6.0D;
                    } else {
                        green = p;
                    }

                    if (6.0D * blueHue < 1.0D) {
                        blue = p + (q - p) * 6.0D * blueHue;
                    } else if (2.0D * blueHue < 1.0D) {
                        blue = q;
                    } else if (3.0D * blueHue < 2.0D) {
                        blue = p + (q - p) * (0.6666666666666666D - blueHue) * 6.0D;
                    } else {
                        blue = p;
                    }
                }

                // p and q stay within 0 to 1 because lightness and saturation are below 1, so each
                // channel scales to 0 to 255.
                final int redValue = (int) (red * 256.0D);
                final int greenValue = (int) (green * 256.0D);
                final int blueValue = (int) (blue * 256.0D);
                int color = (redValue << 16) + (greenValue << 8) + blueValue;
                // Black is stored as 1, so no palette entry is zero.
                if (color == 0) {
                    color = 1;
                }

                colorPalette[paletteIndex++] = color;
            }
        }

    }
}
