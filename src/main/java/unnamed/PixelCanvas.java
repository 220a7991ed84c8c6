package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.util.Hashtable;

/**
 * Software rendering engine for the application.
 * Handles all pixel-level rendering operations with optional Graphics2D integration.
 */
public class PixelCanvas extends StringNode {

    /*
     * ====================================================================================
     * CLASS CONSTANTS
     * ====================================================================================
     */

    private static final ColorModel colorModel = new DirectColorModel(32, 0b111111110000000000000000, 0b1111111100000000,
            0b11111111);
    private static final String label;



    public static int[] pixels;



    public static int width;



    public static int height;



    public static int clipTop;



    public static int clipBottom;



    public static int clipLeft;



    public static int clipRight;



    public static int viewWidth;



    public static int centerX;



    public static int centerY;



    public static Graphics2D graphics;

    private static String marker;

    static {
        marker = null;
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 80;
                    break;
                case 4:
                    key = 12;
                    break;
                case 5:
                    key = 105;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (111 ^ key));
        }
        label = new String(chars).intern();
    }

    /**
     * Sets the pixel buffer and dimensions for drawing operations.
     * 
     * @param dstWidth  Width of the pixel buffer
     * @param dstHeight Height of the pixel buffer
     * @param dstPixels Array of RGB pixel values
     */
    public static void setBuffer(int dstWidth, int dstHeight, int[] dstPixels) {
        PixelCanvas.pixels = dstPixels;
        PixelCanvas.width = dstWidth;
        PixelCanvas.height = dstHeight;
        setClip(dstHeight, 0, dstWidth, 0);
    }

    /**
     * Resets the clipping rectangle to the full buffer size.
     */
    public static void resetClip() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = width;
        clipBottom = height;
        viewWidth = clipRight;
        centerX = clipRight / 2;
    }

    /**
     * Sets a custom clipping rectangle for all drawing operations.
     * 
     * @param bottom Bottom boundary of the clip area
     * @param left   Left boundary of the clip area
     * @param right  Right boundary of the clip area
     * @param top    Top boundary of the clip area
     */
    public static void setClip(int bottom, int left, int right, int top) {
        if (left < 0)
            left = 0;
        if (top < 0)
            top = 0;
        if (right > width)
            right = width;
        if (bottom > height)
            bottom = height;
        clipLeft = left;
        clipTop = top;
        clipRight = right;
        clipBottom = bottom;
        viewWidth = clipRight;
        centerX = clipRight / 2;
        centerY = clipBottom / 2;
    }

    /**
     * Fills a rectangle with a vertical gradient between two colors.
     * 
     * @param dstX       Left coordinate of rectangle
     * @param dstY       Top coordinate of rectangle
     * @param finalWidth Width of rectangle
     * @param height     Height of rectangle
     * @param startColor Top color (ARGB format)
     * @param endColor   Bottom color (ARGB format)
     */
    public static void fillGradientRect(int dstX, int dstY, int finalWidth, int height, int startColor, int endColor) {
        int interpolationStep = 65536 / height;
        int currentFraction = 0;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            finalWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            currentFraction += (clipTop - dstY) * interpolationStep;
            height -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + finalWidth > clipRight) {
            finalWidth = clipRight - dstX;
        }

        if (dstY + height > clipBottom) {
            height = clipBottom - dstY;
        }

        int remainingPixelsPerRow = width - finalWidth;
        int currentPixelIndex = dstX + dstY * width;

        boolean gradientCheck = getMarker() != null;

        // Draw each scanline with interpolated color
        for (int currentRow = -height; currentRow < 0; ++currentRow) {
            int remainingFraction = 65536 - currentFraction >> 8;
            int currentWeight = currentFraction >> 8;

            // Linearly interpolate between start and end colors
            int interpolatedColor = ((((startColor & 16711935) * remainingFraction
                    + (endColor & 16711935) * currentWeight)
                    & -16711936)
                    + (((startColor & '\uff00') * remainingFraction + (endColor & '\uff00') * currentWeight)
                            & 16711680))
                    >>> 8;
            int interpolatedAlpha = (((startColor >> 24 & 255) * remainingFraction
                    + (endColor >> 24 & 255) * currentWeight) >>> 8);

            // Draw horizontal line with interpolated color
            for (int i2 = -finalWidth; i2 < 0; ++i2) {
                int backgroundPixel = pixels[currentPixelIndex++];
                pixels[currentPixelIndex - 1] = ((((backgroundPixel & 16711935) * (256 - interpolatedAlpha)
                        + (interpolatedColor & 16711935) * interpolatedAlpha)
                        & -16711936)
                        + (((backgroundPixel & 65280) * (256 - interpolatedAlpha)
                                + (interpolatedColor & '\uff00') * interpolatedAlpha)
                                & 16711680))
                        >>> 8;
                if (gradientCheck) {
                    return;
                }
            }

            currentPixelIndex += remainingPixelsPerRow;
            currentFraction += interpolationStep;
            if (gradientCheck) {
                return;
            }
        }
    }

    /**
     * Draws a filled circle using a simple circle algorithm.
     * 
     * @param dstCenterX Center X coordinate
     * @param dstCenterY Center Y coordinate
     * @param radius     Radius of the circle
     * @param color      Color (ARGB format)
     */
    public static void fillCircle(int dstCenterX, int dstCenterY, int radius, int color) {
        // Calculate vertical bounds
        int startY = dstCenterY - radius;
        if (startY < 0) {
            startY = 0;
        }

        boolean circleCheck = getMarker() != null;

        int endY = dstCenterY + radius;
        if (endY >= height) {
            endY = height - 1;
        }

        // Draw each horizontal line of the circle
        for (int currentY = startY; currentY <= endY; ++currentY) {
            int centerOffsetY = currentY - dstCenterY;
            int currentEndX = (int) Math.sqrt(radius * radius - centerOffsetY * centerOffsetY);

            int startX = dstCenterX - currentEndX;
            if (startX < 0) {
                startX = 0;
            }

            int endX = dstCenterX + currentEndX;
            if (endX >= width) {
                endX = width - 1;
            }

            int pixelIdx = startX + currentY * width;
            for (int x = startX; x <= endX; ++x) {
                pixels[pixelIdx++] = color;
                if (circleCheck) {
                    return;
                }
            }

            if (circleCheck) {
                return;
            }
        }
    }

    /**
     * Draws a circle blended over the existing pixels using alpha blending.
     * 
     * @param dstCenterX Center X coordinate
     * @param dstCenterY Center Y coordinate
     * @param radius     Radius of the circle
     * @param color      Color to blend (ARGB format)
     * @param alpha      Alpha transparency level (0-256)
     */
    public static void blendCircle(int dstCenterX, int dstCenterY, int radius, int color, int alpha) {
        // Calculate vertical bounds
        int startY = dstCenterY - radius;
        if (startY < 0) {
            startY = 0;
        }

        boolean blendCheck = getMarker() != null;

        int endY = dstCenterY + radius;
        if (endY >= height) {
            endY = height - 1;
        }

        int alphaComplement = 256 - alpha;
        int blendComponentR = (color >> 16 & 255) * alpha;
        int blendComponentG = (color >> 8 & 255) * alpha;
        int blendComponentB = (color & 255) * alpha;

        // Draw each horizontal line of the circle
        for (int currentY = startY; currentY <= endY; ++currentY) {

            int centerOffsetY = currentY - dstCenterY;
            int currentEndX = (int) Math.sqrt(radius * radius - centerOffsetY * centerOffsetY);

            int startX = dstCenterX - currentEndX;
            if (startX < 0) {
                startX = 0;
            }

            int endX = dstCenterX + currentEndX;
            if (endX >= width) {
                endX = width - 1;
            }

            int pixelIdx = startX + currentY * width;

            // Blend each pixel in the horizontal line
            for (int x = startX; x <= endX; ++x) {
                int blendedPixel = (blendComponentR + ((pixels[pixelIdx] >> 16 & 255)) * alphaComplement >> 8 << 16)
                        + (blendComponentG + ((pixels[pixelIdx] >> 8 & 255)) * alphaComplement >> 8 << 8)
                        + (blendComponentB + ((pixels[pixelIdx] & 255)) * alphaComplement >> 8);
                pixels[pixelIdx++] = blendedPixel;
                if (blendCheck) {
                    return;
                }
            }
            if (blendCheck) {
                return;
            }
        }
    }

    /**
     * Fills a rectangle with a solid color.
     * 
     * @param dstX      Left coordinate of rectangle
     * @param dstY      Top coordinate of rectangle
     * @param dstWidth  Width of rectangle
     * @param dstHeight Height of rectangle
     * @param color     Color (ARGB format)
     */
    public static void fillRect(int dstX, int dstY, int dstWidth, int dstHeight, int color) {
        boolean fillCheck = getMarker() != null;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            dstHeight -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        if (dstY + dstHeight > clipBottom) {
            dstHeight = clipBottom - dstY;
        }

        int remainingPixelsPerRow = width - dstWidth;
        int currentPixelIndex = dstX + dstY * width;

        // Fill the rectangle
        for (int currentRow = -dstHeight; currentRow < 0; ++currentRow) {
            for (int i = -dstWidth; i < 0; ++i) {
                pixels[currentPixelIndex++] = color;
                if (fillCheck) {
                    return;
                }
            }
            currentPixelIndex += remainingPixelsPerRow;
            if (fillCheck) {
                return;
            }
        }
    }

    /**
     * Blends a rectangle with a color using alpha blending.
     * 
     * @param dstX      Left coordinate
     * @param dstY      Top coordinate
     * @param dstWidth  Width
     * @param dstHeight Height
     * @param color     Color (ARGB format)
     * @param alpha     Blend alpha (0-255)
     */
    public static void blendRect(int dstX, int dstY, int dstWidth, int dstHeight, int color, int alpha) {
        boolean blendCheck = getMarker() != null;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            dstHeight -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        if (dstY + dstHeight > clipBottom) {
            dstHeight = clipBottom - dstY;
        }

        // Precompute blend values
        int alphaComplement = 256 - alpha;
        int blendComponentR = (color >> 16 & 255) * alpha;
        int blendComponentG = (color >> 8 & 255) * alpha;
        int blendComponentB = (color & 255) * alpha;
        int remainingPixelsPerRow = width - dstWidth;
        int currentPixelIndex = dstX + dstY * width;

        // Blend the rectangle
        for (int currentRow = 0; currentRow < dstHeight; ++currentRow) {
            for (int i = -dstWidth; i < 0; ++i) {
                int currentBlendedPixel = (blendComponentR + ((pixels[currentPixelIndex] >> 16 & 255)) * alphaComplement
                        >> 8 << 16)
                        + (blendComponentG
                                + ((pixels[currentPixelIndex] >> 8 & 255)) * alphaComplement >> 8
                                << 8)
                        + (blendComponentB
                                + ((pixels[currentPixelIndex] & 255)) * alphaComplement >> 8);
                pixels[currentPixelIndex++] = currentBlendedPixel;
                if (blendCheck) {
                    return;
                }
            }
            currentPixelIndex += remainingPixelsPerRow;
            if (blendCheck) {
                return;
            }
        }
    }

    /**
     * Draws a rectangle with cut corners, optionally filled and with a drop shadow.
     * 
     * @param dstX       Left coordinate
     * @param dstY       Top coordinate
     * @param dstWidth   Width
     * @param rectHeight Height
     * @param color      Color (ARGB format)
     * @param alpha      Blend alpha (0-255), or -1 for opaque drawing
     * @param filled     Whether the inside is filled
     * @param shadow     Whether a black copy is drawn one pixel down and right first
     */
    public static void drawRoundedRect(int dstX, int dstY, int dstWidth, int rectHeight, int color, int alpha,
            boolean filled, boolean shadow) {
        boolean roundCheck = getMarker() != null;
        if (dstWidth <= 0) {
            return;
        }
        if (shadow) {
            drawRoundedRect(dstX + 1, dstY + 1, dstWidth, rectHeight, 0, alpha, filled, false);
        }
        if (alpha == -1) {
            if (filled) {
                drawHorizontalLine(dstX + 2, dstY + 1, dstWidth - 4, color);
                drawHorizontalLine(dstX + 2, dstY + rectHeight - 2, dstWidth - 4, color);
                fillRect(dstX + 1, dstY + 2, dstWidth - 2, rectHeight - 4, color);
            }
            drawHorizontalLine(dstX + 2, dstY, dstWidth - 4, color);
            drawHorizontalLine(dstX + 2, dstY + rectHeight - 1, dstWidth - 4, color);
            drawVerticalLine(dstX, dstY + 2, rectHeight - 4, color);
            drawVerticalLine(dstX + dstWidth - 1, dstY + 2, rectHeight - 4, color);
            fillRect(dstX + 1, dstY + 1, 1, 1, color);
            fillRect(dstX + dstWidth - 2, dstY + 1, 1, 1, color);
            fillRect(dstX + dstWidth - 2, dstY + rectHeight - 2, 1, 1, color);
            fillRect(dstX + 1, dstY + rectHeight - 2, 1, 1, color);
            if (!roundCheck) {
                return;
            }
        }
        if (filled) {
            blendHorizontalLine(dstX + 2, dstY + 1, dstWidth - 4, color, alpha);
            blendHorizontalLine(dstX + 2, dstY + rectHeight - 2, dstWidth - 4, color, alpha);
            blendRect(dstX + 1, dstY + 2, dstWidth - 2, rectHeight - 4, color, alpha);
        }
        blendHorizontalLine(dstX + 2, dstY, dstWidth - 4, color, alpha);
        blendHorizontalLine(dstX + 2, dstY + rectHeight - 1, dstWidth - 4, color, alpha);
        drawVerticalLineBlend(dstX, dstY + 2, rectHeight - 4, color, alpha);
        drawVerticalLineBlend(dstX + dstWidth - 1, dstY + 2, rectHeight - 4, color, alpha);
        blendRect(dstX + 1, dstY + 1, 1, 1, color, alpha);
        blendRect(dstX + dstWidth - 2, dstY + 1, 1, 1, color, alpha);
        blendRect(dstX + dstWidth - 2, dstY + rectHeight - 2, 1, 1, color, alpha);
        blendRect(dstX + 1, dstY + rectHeight - 2, 1, 1, color, alpha);
    }

    /**
     * Sets the marker string.
     * 
     * @param val New marker value
     */
    public static void setMarker(String val) {
        marker = val;
    }

    /**
     * Fills the whole pixel buffer with one value, ignoring any errors.
     * 
     * @param value Value to set in all pixels
     */
    public static void fillBuffer(int value) {
        boolean marker = PixelCanvas.getMarker() != null;
        try {
            int pixelCount = width * height;
            for (int i = 0; i < pixelCount; ++i) {
                pixels[i] = value;
                if (marker) {
                    return;
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Blends a rectangle with a color using alpha blending, then sets the marker
     * to the label when the link counter is zero.
     * 
     * @param dstX      Left coordinate
     * @param dstY      Top coordinate
     * @param dstWidth  Width
     * @param dstHeight Height
     * @param color     Color (ARGB format)
     * @param alpha     Blend alpha (0-255)
     */
    public static void blendRectChecked(int dstX, int dstY, int dstWidth, int dstHeight, int color, int alpha) {
        boolean blendCheck = getMarker() != null;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            dstHeight -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        if (dstY + dstHeight > clipBottom) {
            dstHeight = clipBottom - dstY;
        }

        // Precompute blend values
        int alphaComplement = 256 - alpha;
        int blendComponentR = (color >> 16 & 255) * alpha;
        int blendComponentG = (color >> 8 & 255) * alpha;
        int blendComponentB = (color & 255) * alpha;
        int remainingPixelsPerRow = width - dstWidth;
        int currentPixelIndex = dstX + dstY * width;

        // Blend the rectangle
        for (int currentRow = 0; currentRow < dstHeight; ++currentRow) {
            for (int i = -dstWidth; i < 0; ++i) {
                int blendedPixel = (blendComponentR + ((pixels[currentPixelIndex] >> 16 & 255)) * alphaComplement
                        >> 8 << 16)
                        + (blendComponentG
                                + ((pixels[currentPixelIndex] >> 8 & 255)) * alphaComplement >> 8
                                << 8)
                        + (blendComponentB
                                + ((pixels[currentPixelIndex] & 255)) * alphaComplement >> 8);
                pixels[currentPixelIndex++] = blendedPixel;
                if (blendCheck) {
                    break;
                }
            }
            currentPixelIndex += remainingPixelsPerRow;
            if (blendCheck) {
                break;
            }
        }
        if (LinkNode.getCounter() == 0)
            PixelCanvas.setMarker(label);
    }

    /**
     * Fills a rectangle with a solid color, taking the height first and the width last.
     * 
     * @param dstHeight Height of rectangle
     * @param dstY      Top coordinate of rectangle
     * @param dstX      Left coordinate of rectangle
     * @param color     Color (ARGB format)
     * @param dstWidth  Width of rectangle
     */
    public static void fillRectFlipped(int dstHeight, int dstY, int dstX, int color, int dstWidth) {
        boolean flippedCheck = getMarker() != null;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            dstHeight -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        if (dstY + dstHeight > clipBottom) {
            dstHeight = clipBottom - dstY;
        }

        int remainingPixelsPerRow = width - dstWidth;
        int currentPixelIndex = dstX + dstY * width;

        // Fill the rectangle
        for (int currentRow = -dstHeight; currentRow < 0; ++currentRow) {
            for (int i = -dstWidth; i < 0; ++i) {
                pixels[currentPixelIndex++] = color;
                if (flippedCheck) {
                    return;
                }
            }
            currentPixelIndex += remainingPixelsPerRow;
            if (flippedCheck) {
                return;
            }
        }
    }

    /**
     * Draws a 1-pixel wide rectangle outline (non-filled).
     * 
     * @param dstX      Left coordinate
     * @param dstY      Top coordinate
     * @param dstWidth  Width
     * @param dstHeight Height
     * @param color     Color (ARGB format)
     */
    public static void drawRect(int dstX, int dstY, int dstWidth, int dstHeight, int color) {
        drawHorizontalLine(dstX, dstY, dstWidth, color);
        drawHorizontalLine(dstX, dstY + dstHeight - 1, dstWidth, color);
        drawVerticalLine(dstX, dstY, dstHeight, color);
        drawVerticalLine(dstX + dstWidth - 1, dstY, dstHeight, color);
    }

    /**
     * Draws a blended rectangle outline.
     * 
     * @param dstY       Top coordinate
     * @param rectHeight Height
     * @param alpha      Alpha transparency (0-255)
     * @param color      Color (ARGB format)
     * @param rectWidth  Width
     * @param dstX       Left coordinate
     */
    public static void drawBlendedRect(
            int dstY,
            int rectHeight,
            int alpha,
            int color,
            int rectWidth,
            int dstX) {
        blendHorizontalLine(dstX, dstY, rectWidth, color, alpha);
        blendHorizontalLine(dstX, dstY + rectHeight - 1, rectWidth, color, alpha);
        if (rectHeight >= 3) {
            blendVerticalLine(color, dstX, alpha, dstY + 1, rectHeight - 2);
            blendVerticalLine(color, dstX + rectWidth - 1, alpha, dstY + 1, rectHeight - 2);
        }
    }

    /**
     * Draws a horizontal line.
     * 
     * @param dstX Left coordinate
     * @param startY Y coordinate
     * @param dstWidth       Line width
     * @param color        Color (ARGB format)
     */
    public static void drawHorizontalLine(int dstX, int startY, int dstWidth, int color) {
        boolean hlineCheck = getMarker() != null;

        if (startY < clipTop || startY >= clipBottom) {
            return;
        }

        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        int startIdx = dstX + startY * width;
        for (int i = 0; i < dstWidth; ++i) {
            pixels[startIdx + i] = color;
            if (hlineCheck) {
                return;
            }
        }

    }

    public static Shape createArc(int x, int y, int diameter, int extent) {
        return new Arc2D.Double(x, y, diameter, diameter, 90, -extent, Arc2D.PIE);
    }

    /**
     * Blends a rectangle with a color using alpha blending; while the marker is set,
     * the link counter is increased.
     * 
     * @param dstX      Left coordinate
     * @param dstY      Top coordinate
     * @param dstWidth  Width
     * @param dstHeight Height
     * @param color     Color (ARGB format)
     * @param alpha     Blend alpha (0-255)
     */
    public static void blendRectCounted(int dstX, int dstY, int dstWidth, int dstHeight, int color, int alpha) {
        boolean blendCheck = getMarker() != null;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            dstHeight -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        if (dstY + dstHeight > clipBottom) {
            dstHeight = clipBottom - dstY;
        }

        // Precompute blend values
        int alphaComplement = 256 - alpha;
        int blendComponentR = (color >> 16 & 255) * alpha;
        int blendComponentG = (color >> 8 & 255) * alpha;
        int blendComponentB = (color & 255) * alpha;
        int remainingPixelsPerRow = width - dstWidth;
        int currentPixelIndex = dstX + dstY * width;

        // Blend the rectangle
        for (int currentRow = 0; currentRow < dstHeight; ++currentRow) {

            for (int i = 0; i < dstWidth; ++i) {
                int blendedPixel = (blendComponentR + ((pixels[currentPixelIndex] >> 16 & 255)) * alphaComplement
                        >> 8 << 16)
                        + (blendComponentG
                                + ((pixels[currentPixelIndex] >> 8 & 255)) * alphaComplement >> 8
                                << 8)
                        + (blendComponentB
                                + ((pixels[currentPixelIndex] & 255)) * alphaComplement >> 8);
                pixels[currentPixelIndex++] = blendedPixel;
                if (blendCheck) {
                    LinkNode.setCounter(LinkNode.getCounter() + 1);
                    break;
                }
            }

            currentPixelIndex += remainingPixelsPerRow;
            if (blendCheck) {
                return;
            }
        }

    }

    /**
     * Fills a rectangle with a solid color without additional parameters.
     * 
     * @param dstX      Left coordinate of rectangle
     * @param dstY      Top coordinate of rectangle
     * @param dstWidth  Width of rectangle
     * @param dstHeight Height of rectangle
     * @param color     Color (ARGB format)
     */
    public static void fillRectDirect(int dstX, int dstY, int dstWidth, int dstHeight, int color) {
        boolean directCheck = getMarker() != null;

        // Clip to viewport boundaries
        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstY < clipTop) {
            dstHeight -= clipTop - dstY;
            dstY = clipTop;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        if (dstY + dstHeight > clipBottom) {
            dstHeight = clipBottom - dstY;
        }

        int remainingPixelsPerRow = width - dstWidth;
        int currentPixelIndex = dstX + dstY * width;

        // Fill the rectangle
        for (int currentRow = 0; currentRow < dstHeight; ++currentRow) {
            for (int i = 0; i < dstWidth; ++i) {
                pixels[currentPixelIndex++] = color;
                if (directCheck) {
                    return;
                }
            }
            currentPixelIndex += remainingPixelsPerRow;
            if (directCheck) {
                return;
            }
        }
    }

    /**
     * Blends a horizontal line with a color using alpha blending.
     * 
     * @param dstX   Left coordinate
     * @param startY Y coordinate
     * @param dstWidth       Line length
     * @param color        Color (ARGB format)
     * @param alpha        Blend alpha (0-255)
     */
    public static void blendHorizontalLine(int dstX, int startY, int dstWidth, int color, int alpha) {
        boolean blendHLineCheck = getMarker() != null;

        if (startY < clipTop || startY >= clipBottom) {
            return;
        }

        if (dstX < clipLeft) {
            dstWidth -= clipLeft - dstX;
            dstX = clipLeft;
        }

        if (dstX + dstWidth > clipRight) {
            dstWidth = clipRight - dstX;
        }

        // Precompute blend values
        int alphaComplement = 256 - alpha;
        int blendComponentR = (color >> 16 & 255) * alpha;
        int blendComponentG = (color >> 8 & 255) * alpha;
        int blendComponentB = (color & 255) * alpha;
        int startIdx = dstX + startY * width;

        // Blend each pixel along the line
        for (int i = 0; i < dstWidth; ++i) {
            int blendedPixel = (blendComponentR + ((pixels[startIdx] >> 16 & 255)) * alphaComplement >> 8 << 16)
                    + (blendComponentG + ((pixels[startIdx] >> 8 & 255)) * alphaComplement >> 8 << 8)
                    + (blendComponentB + ((pixels[startIdx] & 255)) * alphaComplement >> 8);
            pixels[startIdx++] = blendedPixel;
            if (blendHLineCheck) {
                return;
            }
        }

    }

    /**
     * Draws a vertical line.
     * 
     * @param dstX   X coordinate
     * @param startY Top coordinate
     * @param length Line length
     * @param color  Color (ARGB format)
     */
    public static void drawVerticalLine(int dstX, int startY, int length, int color) {
        boolean vlineCheck = getMarker() != null;

        if (dstX < clipLeft || dstX >= clipRight) {
            return;
        }

        if (startY < clipTop) {
            length -= clipTop - startY;
            startY = clipTop;
        }

        if (startY + length > clipBottom) {
            length = clipBottom - startY;
        }

        int startIdx = dstX + startY * width;
        for (int i = 0; i < length; ++i) {
            pixels[startIdx + i * width] = color;
            if (vlineCheck) {
                return;
            }
        }

    }

    /**
     * Draws a vertical line with alpha blending, taking the coordinates first and
     * the color and alpha last.
     * 
     * @param dstX   X coordinate
     * @param startY Top coordinate
     * @param length Line length
     * @param color  Color (ARGB format)
     * @param alpha  Blend alpha (0-255)
     */
    public static void drawVerticalLineBlend(int dstX, int startY, int length, int color, int alpha) {
        blendVerticalLine(color, dstX, alpha, startY, length);
    }

    /**
     * Blends a vertical line with a color using alpha blending.
     * 
     * @param color  Color (ARGB format)
     * @param dstX   X coordinate
     * @param alpha  Blend alpha (0-255)
     * @param startY Top coordinate
     * @param length Line length
     */
    public static void blendVerticalLine(int color, int dstX, int alpha, int startY, int length) {
        boolean blendVLineCheck = getMarker() != null;

        if (dstX < clipLeft || dstX >= clipRight) {
            return;
        }

        if (startY < clipTop) {
            length -= clipTop - startY;
            startY = clipTop;
        }

        if (startY + length > clipBottom) {
            length = clipBottom - startY;
        }

        // Precompute blend values
        int alphaComplement = 256 - alpha;
        int blendComponentR = (color >> 16 & 255) * alpha;
        int blendComponentG = (color >> 8 & 255) * alpha;
        int blendComponentB = (color & 255) * alpha;
        int startIdx = dstX + startY * width;

        // Blend each pixel along the line
        for (int i = 0; i < length; ++i) {
            int blendedPixel = (blendComponentR + ((pixels[startIdx] >> 16 & 255)) * alphaComplement >> 8 << 16)
                    + (blendComponentG + ((pixels[startIdx] >> 8 & 255)) * alphaComplement >> 8 << 8)
                    + (blendComponentB + ((pixels[startIdx] & 255)) * alphaComplement >> 8);
            pixels[startIdx] = blendedPixel;
            startIdx += width;
            if (blendVLineCheck) {
                return;
            }
        }
    }

    public static void initGraphics(boolean enableAntialiasing) {
        PixelCanvas.graphics = createGraphics(pixels, width, height);
        if (enableAntialiasing) {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }
    }

    public static Graphics2D createGraphics(int[] dstData, int dstWidth, int dstHeight) {
        return new BufferedImage(colorModel,
                Raster.createWritableRaster(colorModel.createCompatibleSampleModel(dstWidth, dstHeight),
                        new DataBufferInt(dstData, dstWidth * dstHeight), null),
                false,
                new Hashtable())
                .createGraphics();
    }

    public static Shape createCircle(int x, int y, int diameter) {
        return new Ellipse2D.Double(x, y, diameter, diameter);
    }

    public static Shape subtractShape(Shape a, Shape b) {
        Area area = new Area(a);
        Area removeArea = new Area(b);
        area.subtract(removeArea);
        return area;
    }

    public static String getMarker() {
        return marker;
    }
}
