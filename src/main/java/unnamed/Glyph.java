/*
 * Holds one sprite as a row-major int array of RGB pixels, together with its trimmed size, its
 * offset inside a larger full frame and that full size, and draws it into the shared PixelCanvas
 * buffer. Constructors fill the array from palette-indexed archive frames or from image bytes
 * decoded by AWT; the constructor that takes only an id makes a proxy whose draw calls use the
 * glyph SpriteCache returns. Each public draw method adds the offset, clips the rectangle to the
 * PixelCanvas clip bounds, then passes start positions and per-row skip counts to a private blit
 * loop (opaque copy, fixed alpha, per-pixel alpha with limits, or per-pixel blend). Each of those
 * loops skips source value 0, which clearColor produces from key colours after loading. A static
 * routine decodes archive entry names from a string table that the static initialiser builds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

import javax.swing.ImageIcon;

/**
 * Declares its own width, height and pixels, which hide the PixelCanvas fields of the same names,
 * so unqualified names mean this sprite and the PixelCanvas-qualified names mean the canvas being
 * drawn into.
 */
public final class Glyph extends PixelCanvas 
{
    /**
     * Builds a blank sprite through the two-int constructor, then also allocates maskBuffer with
     * one int per pixel.
     */
    public Glyph(int width, int height, boolean keepAlpha)
    {
        this(width, height);
        this.maskBuffer = new int[width * height];
    }
    
    /**
     * Blank sprite whose trimmed size equals its full size, with no offset; every pixel starts as
     * 0, which the blit loops treat as transparent, so drawing it changes nothing until pixels are
     * written.
     */
    public Glyph(int width, int height)
    {
        this.pixels = new int[width * height];
        this.fullWidth = width;
        this.width = width;
        this.fullHeight = height;
        this.height = height;
        this.offsetY = 0;
        this.offsetX = 0;
    }
    
    /**
     * Proxy glyph: only spriteId is set and pixels stays null. drawOpaque, drawOutlined,
     * drawWithAlpha (and so draw, setPosition and drawDim), drawMasked and drawFaded see spriteId
     * above -1 and forward to the glyph SpriteCache returns, drawing nothing while that lookup
     * yields null.
     */
    public Glyph(int spriteId)
    {
        this.spriteId = spriteId;
    }
    
    /**
     * Loads one frame from two archive entries: a data file named archiveName plus a decoded
     * suffix, holding one palette index per pixel, and a header file with a decoded name, holding
     * sizes, a palette and one record per frame.
     */
    public Glyph(Guard archive, String archiveName, int frameId)
    {
        PacketBuffer dataBuff = new PacketBuffer(archive.getFile(archiveName + decrypt(28387, -3531)));
        PacketBuffer headerBuff = new PacketBuffer(archive.getFile(decrypt(28386, 19856)));
        
        // The data file starts with an unsigned short giving this sprite's record position in the
        // header file; reading it also leaves dataBuff at the first frame's pixel indices.
        headerBuff.position = dataBuff.readUnsignedShort();
        this.fullWidth = headerBuff.readUnsignedShort();
        this.fullHeight = headerBuff.readUnsignedShort();
        
        // The count byte includes slot 0, which is never filled and stays 0, so index 0 in the
        // pixel data gives a transparent pixel; a count of 5 reads four 24-bit colours into slots
        // 1 to 4.
        int colourPalette[] = new int[headerBuff.readByteRaw()];
        for(int i = 0; i < colourPalette.length - 1; i++)
        {
            colourPalette[i + 1] = headerBuff.readUnsignedMedium();
            // A stored colour of 0 becomes 1, so a real black entry is not skipped as transparent
            // by the blit loops, which skip 0.
            if(colourPalette[i + 1] == 0)
            {
                colourPalette[i + 1] = 1;
            }
        }
        
        // Skips earlier frames: each frame record takes 7 header bytes (two offset bytes, width
        // and height shorts, one layout byte) and its pixel data takes width*height bytes. For
        // frameId 2 after frames of 3x4 and 5x2, headerBuff moves 14 bytes and dataBuff moves 12 +
        // 10 = 22.
        for(int i = 0; i < frameId; i++)
        {
            headerBuff.position += 2;
            dataBuff.position += headerBuff.readUnsignedShort() * headerBuff.readUnsignedShort();
            headerBuff.position++;
        }
        
        // The selected frame's record: its offset within the full frame, its trimmed width and
        // height, then the layout byte.
        this.offsetX = headerBuff.readByteRaw();
        this.offsetY = headerBuff.readByteRaw();
        
        this.width = headerBuff.readUnsignedShort();
        this.height = headerBuff.readUnsignedShort();
        
        int paletteId = headerBuff.readByteRaw();
        int dataSize = this.width * this.height;
        
        this.pixels = new int[dataSize];
        // Layout 0 stores indices row by row and layout 1 column by column (x in the outer loop, y
        // in the inner); both fill the row-major pixels array. Any other layout byte leaves every
        // pixel at 0.
        if(paletteId == 0)
        {
            for(int i = 0; i < dataSize; i++)
            {
                this.pixels[i] = colourPalette[dataBuff.readByteRaw()];
            }   
        } else if(paletteId == 1)
        {
            for(int x = 0; x < this.width; x++)
            {
                for(int y = 0; y < this.height; y++)
                {
                    this.pixels[x + y * this.width] = colourPalette[dataBuff.readByteRaw()];
                }
            }
        }
        // Magenta pixels from the palette become transparent 0 once all indices are resolved.
        clearColor(255, 0, 255);
    }
    
    /**
     * Decodes image bytes with the AWT toolkit; the ImageIcon wrapper waits for the image to load,
     * so its width and height are known before the array is sized. Both magenta and white key
     * colours then become transparent. On any exception the message is printed and the fields stay
     * as far as they were set.
     */
    public Glyph(byte[] imageData)
    {
        try
        {
            Image image = Toolkit.getDefaultToolkit().createImage(imageData);
            ImageIcon imgIcon = new ImageIcon(image);
            
            this.width = imgIcon.getIconWidth();
            this.height = imgIcon.getIconHeight();
            this.fullWidth = this.width;
            this.fullHeight = this.height;
            this.offsetY = 0;
            this.offsetX = 0;
            this.pixels = new int[this.width * this.height];
            
            // With offset 0 and scansize width, PixelGrabber writes source row y at index y*width,
            // the layout every draw method assumes; grabPixels blocks until the copy ends. The
            // default ARGB model puts alpha in the top byte, which blitMasked, blitBlended and
            // drawScaled read.
            PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, this.width, this.height, this.pixels, 0, this.width);
            pixelGrabber.grabPixels();
            
            clearColor(255, 0, 255);
            clearColor(255, 255, 255);
        } catch(Exception e)
        {
            System.out.println(e);
        }
    }
    
    /**
     * The caller gives the size instead of reading it from the image, so no ImageIcon load is
     * needed; grabPixels itself waits for the image data. Magenta and white are cleared as in the
     * one-argument version.
     */
    public Glyph(byte[] imageData, int width, int height, boolean clear)
    {
        try
        {
            Image image = Toolkit.getDefaultToolkit().createImage(imageData);
            
            this.width = width;
            this.height = height;
            this.fullWidth = this.width;
            this.fullHeight = this.height;
            this.offsetY = 0;
            this.offsetX = 0;
            this.pixels = new int[this.width * this.height];
            
            PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, this.width, this.height, this.pixels, 0, this.width);
            pixelGrabber.grabPixels();
            
            clearColor(255, 0, 255);
            clearColor(255, 255, 255);
        } catch(Exception exc)
        {
            System.out.println(exc);
        }
    }
    
    /**
     * Decodes the same way as the one-argument byte-array constructor but only magenta becomes
     * transparent, so white pixels are kept.
     */
    public Glyph(int mode, byte[] imageData)
    {
        try
        {
            Image image = Toolkit.getDefaultToolkit().createImage(imageData);
            ImageIcon imgIcon = new ImageIcon(image);
            
            this.width = imgIcon.getIconWidth();
            this.height = imgIcon.getIconHeight();
            this.fullWidth = this.width;
            this.fullHeight = this.height;
            this.offsetY = 0;
            this.offsetX = 0;
            this.pixels = new int[this.width * this.height];
            
            PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, this.width, this.height, this.pixels, 0, this.width);
            pixelGrabber.grabPixels();
            
            clearColor(255, 0, 255);
        } catch(Exception exc)
        {
            System.out.println(exc);
        }
    }
    
    /**
     * Same decoding and magenta-only clearing as the (int, byte[]) overload; the two differ only
     * in argument order.
     */
    public Glyph(byte[] imageData, int mode)
    {
        try
        {
            Image image = Toolkit.getDefaultToolkit().createImage(imageData);
            ImageIcon imgIcon = new ImageIcon(image);
            
            this.width = imgIcon.getIconWidth();
            this.height = imgIcon.getIconHeight();
            this.fullWidth = this.width;
            this.fullHeight = this.height;
            this.offsetY = 0;
            this.offsetX = 0;
            this.pixels = new int[this.width * this.height];
            
            PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, this.width, this.height, this.pixels, 0, this.width);
            pixelGrabber.grabPixels();
            
            clearColor(255, 0, 255);
        } catch(Exception exc)
        {
            System.out.println(exc);
        }
    }
    
    /**
     * Passes -1 as the tag, which drawScaled reads as "write nothing to Screen.pixelTags".
     */
    public static void drawScaled(Glyph src, int targetX, int targetY, int targetWidth, int targetHeight, int alpha)
    {
        drawScaled(src, targetX, targetY, targetWidth, targetHeight, alpha, -1);
    }
    
    /**
     * Draws src stretched to targetWidth by targetHeight with nearest-neighbour sampling, using
     * source positions in fixed point with 8 fraction bits, and blends each pixel by alpha reduced
     * by that pixel's own alpha byte. Static, so it draws any glyph, including one that is not
     * this instance.
     */
    public static void drawScaled(Glyph src, int targetX, int targetY, int targetWidth, int targetHeight, int alpha, int tintColour)
    {
        // Sizes of 0 or 1 return before the step divisions, so no division by zero; the same test
        // after clipping stops when the visible area collapses.
        if(targetWidth <= 1 || targetHeight <= 1)
        {
            return;
        }
        
        int targetPosition = targetX + targetY * PixelCanvas.width;
        int sourcePosX = 0;
        int sourcePosY = 0;
        // Source step per target pixel with 8 fraction bits: a 32-wide source drawn 64 wide gives
        // 32*256/64 = 128, so each source column is used twice; drawn 16 wide it gives 512,
        // skipping every other column.
        int sourceStepX = (src.width << 0x8) / targetWidth;
        int sourceStepY = (src.height << 0x8) / targetHeight;
        
        // Each cut row or column advances the source position by one step, so the visible part
        // samples the same source pixels it would unclipped; cutting 3 rows at step 128 moves
        // sourcePosY by 384, which is source row 1.
        if(targetY < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - targetY;
            targetHeight -= offset;
            targetY = PixelCanvas.clipTop;
            sourcePosY += offset * sourceStepY;
            targetPosition += offset * PixelCanvas.width;
        }
        if(targetY + targetHeight > PixelCanvas.clipBottom)
        {
            targetHeight -= (targetY + targetHeight) - PixelCanvas.clipBottom;
        }
        if(targetX < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - targetX;
            targetWidth -= offset;
            targetX = PixelCanvas.clipLeft;
            sourcePosX += offset * sourceStepX;
            targetPosition += offset;
        }
        if(targetX + targetWidth > PixelCanvas.clipRight)
        {
            targetWidth -= (targetX + targetWidth) - PixelCanvas.clipRight;
        }
        if(targetWidth <= 1 || targetHeight <= 1)
        {
            return;
        }
        
        // Kept so every row restarts at the same source column, including any left-clip advance.
        int savedSourcePosX = sourcePosX;
        
        for(int row = 0; row < targetHeight; row++)
        {
            // Only the integer part of the vertical position picks the source row; the 8 fraction
            // bits are dropped.
            int rowOffset = (sourcePosY >> 0x8) * src.width;
            
            for(int column = 0; column < targetWidth; column++)
            {
                int sourceIndex = (sourcePosX >> 0x8) + rowOffset;
                // An index at or past the end of the source array is skipped, leaving that target
                // pixel unchanged while both positions still advance.
                if(sourceIndex >= src.pixels.length)
                {
                    sourcePosX += sourceStepX;
                    targetPosition++;
                    continue;
                }
                // The global alpha minus the pixel's missing opacity, floored at 0: with alpha 200
                // an opaque pixel (top byte 255) gets 200, top byte 100 gets 200 - 155 = 45, and
                // top byte 0 gets 0 for any alpha up to 255.
                int srcAlpha = alpha - (0xff - (src.pixels[sourceIndex] >> 24 & 0xff));
                if (srcAlpha < 0)
                    srcAlpha = 0;
                int dstAlpha = 256 - srcAlpha;
                int colour = src.pixels[sourceIndex];
                // Values 0 and 0xffffff count as transparent; opaque white carries top byte 255,
                // so it is a different int and is drawn.
                if(colour != 0 && colour != 0xffffff)
                {
                    int background = PixelCanvas.pixels[targetPosition];
                    // A tag is stored in Screen.pixelTags at the same index as the canvas pixel,
                    // and only for pixels actually drawn.
                    if (tintColour != -1)
                    {
                        Screen.pixelTags[targetPosition] = tintColour;
                    }
                    
                    // Red and blue are weighted together in the 0xff00ff lanes and green on its
                    // own; the masks keep the high 8 bits of each weighted sum before the shift.
                    // Red 0xff0000 at srcAlpha 128 over black gives 0x7f800000, masked to
                    // 0x7f000000, shifted to 0x7f0000.
                    PixelCanvas.pixels[targetPosition++]  = 
                            (((colour & 0xff00ff) * srcAlpha + ((background & 0xff00ff) * dstAlpha) & 0xff00ff00) + ((colour & 0xff00) * srcAlpha + ((background & 0xff00) * dstAlpha) & 0xff0000)) >> 8;
                } else
                {
                    targetPosition++;
                }
                sourcePosX += sourceStepX;
            }
            
            sourcePosX = savedSourcePosX;
            sourcePosY += sourceStepY;
            // Within the row targetPosition moved targetWidth places, so adding the rest of the
            // canvas width lands on the first drawn column of the next row.
            targetPosition += PixelCanvas.width - targetWidth;
        }
    }
    
    /**
     * Gives the copy its own pixel array and copies offsets, full size and limits; spriteId stays
     * -1 in the copy and maskBuffer is not carried over.
     */
    @Override
    public Glyph clone()
    {
        Glyph glyph = new Glyph(this.width, this.height);
        System.arraycopy(this.pixels, 0, glyph.pixels, 0, this.pixels.length);
        glyph.offsetX = this.offsetX;
        glyph.offsetY = this.offsetY;
        glyph.fullWidth = this.fullWidth;
        glyph.fullHeight = this.fullHeight;
        glyph.limitX = this.limitX;
        glyph.limitY = this.limitY;
        return glyph;
    }
    
    /**
     * Turns each pixel grey: the integer mean of its channels, times factor and truncated, goes
     * into all three channels. r=200, g=100, b=0 with factor 1.5 gives mean 100, then 150, so
     * 0x969696. The top byte becomes 0, and a 0 pixel stays 0, so transparency is kept.
     */
    public void applyBrightness(double factor)
    {
        for(int i = 0; i < this.pixels.length; i++)
        {
            int r = this.pixels[i] >> 16 & 0xff;
            int g = this.pixels[i] >> 8 & 0xff;
            int b = this.pixels[i] & 0xff;
            // The Color round trip leaves just r<<16 | g<<8 | b, so this skips exactly the magenta
            // pixels and keeps that colour key.
            if((new Color(r, g, b).getRGB() & 0xffffff) == 0xff00ff)
            {
                continue;
            }
            // Integer division happens before the multiply, so the mean is truncated first:
            // channels 1, 1, 0 give mean 0 whatever the factor.
            int br = (int) (factor * ((r + g + b) / 3));
            this.pixels[i] = br << 16 | br << 8 | br;
        }
    }
    
    /**
     * Clips and blends with a fixed alpha like drawWithAlpha, but does not forward proxies, and
     * first turns white pixels in this sprite's own array into 0. That change lasts for every
     * later draw and is made even when the sprite ends up fully clipped.
     */
    public void drawTinted(int x, int y, int alpha)
    {
        x += this.offsetX;
        y += this.offsetY;
        
        int drawPosition = x + y * PixelCanvas.width;
        int srcPosition = 0;
        int srcHeight = this.height;
        int srcWidth = this.width;
        int dstOffset = PixelCanvas.width - srcWidth;
        int srcOffset = 0;
        
        if(y < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - y;
            srcHeight -= offset;
            y = PixelCanvas.clipTop;
            srcPosition += offset * srcWidth;
            drawPosition += offset * PixelCanvas.width;
        }
        
        if(y + srcHeight > PixelCanvas.clipBottom)
        {
            int offset = (y + srcHeight) - PixelCanvas.clipBottom;
            srcHeight -= offset;
        }
        
        if(x < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - x;
            srcWidth -= offset;
            x = PixelCanvas.clipLeft;
            srcPosition += offset;
            drawPosition += offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(x + srcWidth > PixelCanvas.clipRight)
        {
            int offset = (x + srcWidth) - PixelCanvas.clipRight;
            srcWidth -= offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        clearColor(255, 255, 255);
        if(!(srcWidth <= 0 || srcHeight <= 0))
        {
            blitAlpha(srcPosition, srcWidth, PixelCanvas.pixels, this.pixels, srcOffset, srcHeight, dstOffset, alpha, drawPosition);
        }
    }
    
    /**
     * Sets to 0 every pixel whose low 24 bits match r, g, b; the top byte is ignored when
     * comparing and cleared when matching, so (255, 0, 255) matches 0xffff00ff and 0x00ff00ff
     * alike.
     */
    public void clearColor(int r, int g, int b)
    {
        for(int i = 0; i < this.pixels.length; i++)
        {
            if((this.pixels[i] >> 16 & 0xff) == r && (this.pixels[i] >> 8 & 0xff) == g && (this.pixels[i] & 0xff) == b)
            {
                this.pixels[i] = 0;
            }
        }
    }
    
    /**
     * Looks up SpriteCache with this glyph's spriteId and stores the result in one of four holder
     * slots chosen by the flags: alternate plus selected, alternate, selected, or default. When
     * the lookup yields null the holder is left unchanged.
     */
    public void applyTo(SpriteHolder holder, boolean selected, boolean alternate)
    {
        Glyph sprite = SpriteCache.get(spriteId);
        if(sprite != null)
        {
            if(alternate)
            {
                if(selected)
                {
                    holder.alternateSelectedSprite = sprite;
                } else
                {
                    holder.alternateSprite = sprite;
                }
            } else
            if(selected)
            {
                holder.selectedSprite = sprite;
            } else
            {
                holder.defaultSprite = sprite;
            }
        }
    }
    
    /**
     * Points PixelCanvas drawing at this sprite's size and pixel array through setBuffer.
     */
    public void bind()
    {
        PixelCanvas.setBuffer(this.width, this.height, this.pixels);
    }
    
    /**
     * Alpha 128 weights sprite and background equally.
     */
    public void draw(int x, int y)
    {
        drawWithAlpha(x, y, 128);
    }
    
    /**
     * Alpha 256 leaves the background a weight of 0, so each non-zero pixel replaces what is under
     * it, though still through the blend arithmetic.
     */
    public void setPosition(int x, int y)
    {
        drawWithAlpha(x, y, 256);
    }
    
    /**
     * Copies visible pixels without blending; source values 0 and -1 leave the canvas unchanged.
     */
    public void drawOpaque(int x, int y)
    {
        if(this.spriteId > -1)
        {
            Glyph sprite = SpriteCache.get(this.spriteId);
            if(sprite != null)
            {
                sprite.drawOpaque(x, y);
            }
            return;
        }
        // The offset places the trimmed image where it sits inside its full frame.
        x += this.offsetX;
        y += this.offsetY;
        
        // Positions index the flat canvas: x + y * canvas width. dstOffset is what must be added
        // after a row of srcWidth pixels to reach the same column on the next row.
        int drawPosition = x + y * PixelCanvas.width;
        int srcPosition = 0;
        int srcHeight = this.height;
        int srcWidth = this.width;
        int dstOffset = PixelCanvas.width - srcWidth;
        int srcOffset = 0;
        
        // Top clipping runs before the left and right cuts, because it skips offset * srcWidth
        // source pixels and needs srcWidth to still be the full row stride.
        if(y < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - y;
            srcHeight -= offset;
            y = PixelCanvas.clipTop;
            srcPosition += offset * srcWidth;
            drawPosition += offset * PixelCanvas.width;
        }
        
        // The clip bottom is exclusive: a sprite reaching past it keeps clipBottom - y rows.
        if(y + srcHeight > PixelCanvas.clipBottom)
        {
            srcHeight -= (y + srcHeight) - PixelCanvas.clipBottom;
        }
        
        // Cutting n left columns starts each row n pixels in and adds n to both row-end skips. A
        // 10-wide sprite at clipLeft - 3 draws 7 columns from source column 3; after each row
        // srcOffset 3 moves the source from column 10 to column 3 of the next row.
        if(x < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - x;
            srcWidth -= offset;
            x = PixelCanvas.clipLeft;
            srcPosition += offset;
            drawPosition += offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        // Cutting right columns shortens each row and moves the cut pixels into the row-end skips
        // for source and canvas.
        if(x + srcWidth > PixelCanvas.clipRight)
        {
            int offset = (x + srcWidth) - PixelCanvas.clipRight;
            srcWidth -= offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        // A width or height of 0 or below means the sprite lies wholly outside the clip area.
        if(srcWidth <= 0 || srcHeight <= 0)
        {
            return;
        }
        else
        {
            blitOpaque(PixelCanvas.pixels, this.pixels, srcPosition, drawPosition, srcWidth, srcHeight, dstOffset, srcOffset);
            
            return;
        }
    }
    
    /**
     * Draws the sprite without blending, with a one-pixel border of colour around its shape; the
     * border is built in a temporary array on each call.
     */
    public void drawOutlined(int x, int y, int colour)
    {
        if(this.spriteId > -1)
        {
            Glyph sprite = SpriteCache.get(this.spriteId);
            if(sprite != null)
            {
                sprite.drawOutlined(x, y, colour);
            }

            return;
        }
        
        // The working copy is 2 wider and 2 taller with the sprite at (1, 1), so the border can
        // lie outside the sprite's own edges; a 2x1 sprite gives a 4x3 array.
        int u = this.width + 2;
        int v = this.height + 2;
        int src[] = new int[u * v];
        
        for(int i = 0; i < this.width; i++)
        {
            for(int k = 0; k < this.height; k++)
            {
                if(this.pixels[i + k * this.width] != 0)
                {
                    src[i + 1 + (k + 1) * u] = this.pixels[i + k * this.width];
                }
            }
        }
        
        // Neighbours are read from this snapshot taken before outlining, so border cells written
        // in this pass cannot seed more border and it stays one pixel thick. An empty cell gets
        // colour when any of its four side neighbours is neither 0 nor 0xffffff; diagonal
        // neighbours are not checked.
        int shape[] = src.clone();
        for(int px = 0; px < u; px++)
        {
            for(int py = 0; py < v; py++)
            {
                if(src[px + py * u] == 0)
                {
                    if(px < u - 1 && shape[(px + 1) + py * u] != 0 && shape[(px + 1) + py * u] != 0xffffff)
                    {
                        src[px + py * u] = colour;
                    }
                    if(px > 0 && shape[(px - 1) + py * u] != 0 && shape[(px - 1) + py * u] != 0xffffff)
                    {
                        src[px + py * u] = colour;
                    }
                    if(py < v - 1 && shape[px + (py + 1) * u] != 0 && shape[px + (py + 1) * u] != 0xffffff)
                    {
                        src[px + py * u] = colour;
                    }
                    if(py > 0 && shape[px + (py - 1) * u] != 0 && shape[px + (py - 1) * u] != 0xffffff)
                    {
                        src[px + py * u] = colour;
                    }
                }
            }
        }
        
        // Shifting up and left by one lines the sprite pixels inside the border up with where
        // drawOpaque puts them.
        x--;
        y--;
        
        x += this.offsetX;
        y += this.offsetY;
        
        // Clipping follows drawOpaque, using the padded size instead of the sprite size.
        int drawPosition = x + y * PixelCanvas.width;
        int srcPosition = 0;
        int srcHeight = v;
        int srcWidth = u;
        int dstOffset = PixelCanvas.width - srcWidth;
        int srcOffset = 0;
        
        if(y < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - y;
            srcHeight -= offset;
            y = PixelCanvas.clipTop;
            srcPosition += offset * srcWidth;
            drawPosition += offset * PixelCanvas.width;
        }
        
        if(y + srcHeight > PixelCanvas.clipBottom)
        {
            int offset = (y + srcHeight) - PixelCanvas.clipBottom;
            srcHeight -= offset;
        }
        
        if(x < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - x;
            srcWidth -= offset;
            x = PixelCanvas.clipLeft;
            srcPosition += offset;
            drawPosition += offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(x + srcWidth > PixelCanvas.clipRight)
        {
            int offset = (x + srcWidth) - PixelCanvas.clipRight;
            srcWidth -= offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(srcWidth > 0 && srcHeight > 0)
        {
            // blitOpaque skips 0 and -1, so a border colour of either value leaves no visible
            // border.
            blitOpaque(PixelCanvas.pixels, src, srcPosition, drawPosition, srcWidth, srcHeight, dstOffset, srcOffset);
        }
    }
    
    /**
     * Alpha 225 out of 256 keeps about 12 percent of the background behind each pixel.
     */
    public void drawDim(int x, int y)
    {
        drawWithAlpha(x, y, 225);
    }
    
    /**
     * Copies height rows of width pixels, skipping source values 0 and -1 (0xffffffff), and adds
     * the two skip values after each row. Counters run from a negative count up to 0.
     */
    private void blitOpaque(int dst[], int src[], int srcPosition, int dstPosition, int width, int height, int dstOffset, int srcOffset)
    {
        // Each inner step handles four pixels: width 10 gives groups -2 (8 pixels) and rest -2 (2
        // pixels).
        int groups = -(width >> 2);
        int rest = -(width & 3);
        
        for(int i = -height; i < 0; i++)
        {
            for(int j = groups; j < 0; j++)
            {
                int k = src[srcPosition++];
                if(k == 0 || k == -1)
                {
                    dstPosition++;
                } else
                {
                    dst[dstPosition++] = k;
                }
                
                k = src[srcPosition++];
                if(k == 0 || k == -1)
                {
                    dstPosition++;
                } else
                {
                    dst[dstPosition++] = k;
                }
                
                k = src[srcPosition++];
                if(k == 0 || k == -1)
                {
                    dstPosition++;
                } else
                {
                    dst[dstPosition++] = k;
                }
                
                k = src[srcPosition++];
                if(k == 0 || k == -1)
                {
                    dstPosition++;
                } else
                {
                    dst[dstPosition++] = k;
                }
            }
            
            for(int l = rest; l < 0; l++)
            {
                int k = src[srcPosition++];
                if(k == 0 || k == -1)
                {
                    dstPosition++;
                } else
                {
                    dst[dstPosition++] = k;
                }
            }
            
            // Moves both positions from the end of the drawn row to its start column on the next
            // row.
            dstPosition += dstOffset;
            srcPosition += srcOffset;
        }
    }
    
    /**
     * Blends every non-zero source pixel with the same alpha out of 256, ignoring the pixel's own
     * top byte; the background gets the remaining 256 - alpha.
     */
    private void blitAlpha(int srcPosition, int srcWidth, int dst[], int src[], int srcOffset, int srcHeight, int dstOffset, int alpha, int dstPosition)
    {
        int inverseAlpha = 256 - alpha;
        
        for(int j = -srcHeight; j < 0; j++)
        {
            for (int i = -srcWidth; i < 0; i++)
            {
                int colour = src[srcPosition++];
                if(colour != 0)
                {
                    int background = dst[dstPosition];
                    // Same two-lane blend as drawScaled: red and blue weighted in one multiply,
                    // green in another, the masks keeping the high 8 bits of each sum before the
                    // shift by 8.
                    dst[dstPosition++] = ((colour & 0xff00ff) * alpha + (background & 0xff00ff) * inverseAlpha & 0xff00ff00) + ((colour & 0xff00) * alpha + (background & 0xff00) * inverseAlpha & 0xff0000) >> 8;
                } else
                {
                    dstPosition++;
                }
            }
            
            dstPosition += dstOffset;
            srcPosition += srcOffset;
        }
    }
    
    /**
     * Draws a rotated and scaled copy into the canvas from drawX, drawY, walking the source in
     * fixed point with 16 fraction bits. Each destination row draws only lineLengths[row] pixels
     * starting lineStarts[row] columns in, so the caller chooses the shape of the drawn area.
     */
    public void drawRotated(int drawHeight, int angle, int[] lineLengths, int scale, int[] lineStarts, int centerY, int drawY, int drawX, int drawWidth, int centerX)
    {
        try
        {
            int startX = -drawWidth / 2;
            int startY = -drawHeight / 2;
            // The angle is divided by 326.11 to get radians: angle 512 gives about 1.57, a quarter
            // turn. Sine and cosine are kept as integers scaled by 65536.
            int sin = (int) (Math.sin(angle / 326.11000000000001D) * 65536D);
            int cos = (int) (Math.cos(angle / 326.11000000000001D) * 65536D);
            // Scale 256 keeps a 1:1 step; 512 doubles the source step per destination pixel, so
            // the image is drawn at half size.
            sin = sin * scale >> 8;
            cos = cos * scale >> 8;
            // Source position, 16.16 fixed point, of the destination's top-left corner: the source
            // centre plus the rotated offset of half the draw size.
            int lineX = (centerX << 16) + (startY * sin + startX * cos);
            int lineY = (centerY << 16) + (startY * cos - startX * sin);
            int lineStart = drawX + drawY * PixelCanvas.width;
            for(int row = 0; row < drawHeight; row++)
            {
                // The source start moves along the rotated row direction by as many steps as the
                // row span is indented.
                int offset = lineStarts[row];
                int dstPosition = lineStart + offset;
                int srcX = lineX + cos * offset;
                int srcY = lineY - sin * offset;
                for(int count = -lineLengths[row]; count < 0; count++)
                {
                    int x0 = srcX >> 16;
                    int y0 = srcY >> 16;
                    int x1 = x0 + 1;
                    int y1 = y0 + 1;
                    // The four reads need the source point and its right and lower neighbours
                    // inside the array; an index outside it throws, and the outer catch prints the
                    // trace and drops the rest of the drawing.
                    int topLeft = pixels[x0 + y0 * this.width];
                    int topRight = pixels[x1 + y0 * this.width];
                    int bottomLeft = pixels[x0 + y1 * this.width];
                    int bottomRight = pixels[x1 + y1 * this.width];
                    // Fractions have 8 bits and each pair sums to 256, so the four weights sum to
                    // 65536; at fracX = fracY = 128 each weight is 16384, a quarter of each
                    // neighbour.
                    int fracX = (srcX >> 8) - (x0 << 8);
                    int fracY = (srcY >> 8) - (y0 << 8);
                    int invFracX = (x1 << 8) - (srcX >> 8);
                    int invFracY = (y1 << 8) - (srcY >> 8);
                    int weightTopLeft = invFracX * invFracY;
                    int weightTopRight = fracX * invFracY;
                    int weightBottomLeft = invFracX * fracY;
                    int weightBottomRight = fracX * fracY;
                    // An 8-bit channel times a weight up to 65536 ends in bits 16 to 23, so red is
                    // masked in place, green is shifted down 8 and blue 16.
                    int red = (topLeft >> 16 & 0xff) * weightTopLeft + (topRight >> 16 & 0xff) * weightTopRight + (bottomLeft >> 16 & 0xff) * weightBottomLeft + (bottomRight >> 16 & 0xff) * weightBottomRight & 0xff0000;
                    int green = (topLeft >> 8 & 0xff) * weightTopLeft + (topRight >> 8 & 0xff) * weightTopRight + (bottomLeft >> 8 & 0xff) * weightBottomLeft + (bottomRight >> 8 & 0xff) * weightBottomRight >> 8 & 0xff00;
                    int blue = (topLeft & 0xff) * weightTopLeft + (topRight & 0xff) * weightTopRight + (bottomLeft & 0xff) * weightBottomLeft + (bottomRight & 0xff) * weightBottomRight >> 16;
                    int colour = red | green | blue;
                    try
                    {
                        // The flag chooses the bilinear colour or the nearest source pixel at the
                        // integer position; neither path tests for transparency, so 0 pixels are
                        // written too.
                        if(Platform.Game.smoothRotation)
                        {
                            try 
                            {
                                PixelCanvas.pixels[dstPosition++] = colour;
                            } catch(Exception exception)
                            {
                                // wrapException returns its argument, so each catch here throws
                                // the same exception on to the outer catch.
                                throw wrapException(exception); 
                            }
                        } else
                        {
                            try 
                            {
                                PixelCanvas.pixels[dstPosition++] = this.pixels[(srcX >> 16) + (srcY >> 16) * this.width];
                            } catch(Exception exception1) 
                            {
                                throw wrapException(exception1); 
                            }
                        }
                    } catch(Exception exception2) 
                    { 
                        throw wrapException(exception2); 
                    }
                    // One step right in the destination moves the source by (cos, -sin); one row
                    // down moves the row start by (sin, cos).
                    srcX += cos;
                    srcY -= sin;
                }
                
                lineX += sin;
                lineY += cos;
                lineStart += PixelCanvas.width;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    /**
     * Draws with a fixed alpha out of 256 after forwarding proxies, adding the offset and clipping
     * as in drawOpaque.
     */
    public void drawWithAlpha(int x, int y, int alpha)
    {
        if(this.spriteId > -1)
        {
            Glyph sprite = SpriteCache.get(spriteId);
            if(sprite != null)
            {
                sprite.drawWithAlpha(x, y, alpha);
            }
            return;
        }
        x += this.offsetX;
        y += this.offsetY;
        
        int drawPosition = x + y * PixelCanvas.width;
        int srcPosition = 0;
        int srcHeight = this.height;
        int srcWidth = this.width;
        int dstOffset = PixelCanvas.width - srcWidth;
        int srcOffset = 0;
        
        if(y < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - y;
            srcHeight -= offset;
            y = PixelCanvas.clipTop;
            srcPosition += offset * srcWidth;
            drawPosition += offset * PixelCanvas.width;
        }
        
        if(y + srcHeight > PixelCanvas.clipBottom)
        {
            int offset = (y + srcHeight) - PixelCanvas.clipBottom;
            srcHeight -= offset;
        }
        
        if(x < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - x;
            srcWidth -= offset;
            x = PixelCanvas.clipLeft;
            srcPosition += offset;
            drawPosition += offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(x + srcWidth > PixelCanvas.clipRight)
        {
            int offset = (x + srcWidth) - PixelCanvas.clipRight;
            srcWidth -= offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(srcWidth > 0 && srcHeight > 0)
        {
            blitAlpha(srcPosition, srcWidth, PixelCanvas.pixels, this.pixels, srcOffset, srcHeight, dstOffset, alpha, drawPosition);
        }
    }
    
    /**
     * Draws with alpha reduced by each pixel's own alpha byte, and can leave off the last limitX
     * columns and limitY rows, through blitMasked.
     */
    public void drawMasked(int x, int y, int alpha)
    {
        if(this.spriteId > -1)
        {
            Glyph sprite = SpriteCache.get(this.spriteId);
            if(sprite != null)
            {
                sprite.drawMasked(x, y, alpha);
            }
            return;
        }
        
        x += this.offsetX;
        y += this.offsetY;
        
        int drawPosition = x + y * PixelCanvas.width;
        int srcPosition = 0;
        int srcHeight = this.height;
        int srcWidth = this.width;
        int dstOffset = PixelCanvas.width - srcWidth;
        int srcOffset = 0;
        
        if(y < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - y;
            srcHeight -= offset;
            y = PixelCanvas.clipTop;
            srcPosition += offset * srcWidth;
            drawPosition += offset * PixelCanvas.width;
        }
        
        if(y + srcHeight > PixelCanvas.clipBottom)
        {
            int offset = (y + srcHeight) - PixelCanvas.clipBottom;
            srcHeight -= offset;
        }
        
        if(x < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - x;
            srcWidth -= offset;
            x = PixelCanvas.clipLeft;
            srcPosition += offset;
            drawPosition += offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(x + srcWidth > PixelCanvas.clipRight)
        {
            int offset = (x + srcWidth) - PixelCanvas.clipRight;
            srcWidth -= offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(srcWidth > 0 && srcHeight > 0)
        {
            blitMasked(srcPosition, srcWidth, PixelCanvas.pixels, this.pixels, srcOffset, srcHeight, dstOffset, alpha, drawPosition);
        }
    }
    
    /**
     * Per-pixel blend where limitX and limitY, when not -1, cut columns and rows from the end of
     * the clipped area. With srcHeight 10 and limitY 4 the loop breaks at j = -4 after six rows.
     */
    private void blitMasked(int srcPosition, int srcWidth, int dst[], int src[], int srcOffset, int srcHeight, int dstOffset, int alpha, int dstPosition)
    {
        for(int j = -srcHeight; j < 0; j++)
        {
            if(limitY != -1 && j >= -limitY)
            {
                break;
            }
            for(int i = -srcWidth; i < 0; i++)
            {
                // With srcWidth 10 and limitX 3, seven columns are drawn; at i = -3 both positions
                // jump the 3 remaining columns so the row-end skips still land on the next row.
                if(limitX != -1 && i >= -limitX)
                {
                    srcPosition -= i;
                    dstPosition -= i;
                    break;
                }
                
                // The alpha byte is read from this.pixels, the array drawMasked passes as src;
                // opaque pixels get alpha, weaker ones less, floored at 0 as in drawScaled.
                int srcAlpha = alpha - (0xff - (pixels[srcPosition] >> 24 & 0xff));
                if (srcAlpha < 0)
                    srcAlpha = 0;
                int dstAlpha = 256 - srcAlpha;
                
                int colour = src[srcPosition++];
                // Both 0 and 0xffffff are skipped, as in drawScaled.
                if(colour != 0 && colour != 0xffffff)
                {
                    int background = dst[dstPosition];
                    
                    dst[dstPosition++] = ((colour & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & 0xff00ff00) + ((colour & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
                } else
                {
                    dstPosition++;
                }
            }
            
            dstPosition += dstOffset;
            srcPosition += srcOffset;
        }
    }
    
    /**
     * Draws with each pixel's own alpha byte as its weight, after forwarding proxies, adding the
     * offset and clipping as in drawOpaque.
     */
    public void drawFaded(int x, int y)
    {
        if(this.spriteId > -1)
        {
            Glyph sprite = SpriteCache.get(this.spriteId);
            if(sprite != null)
            {
                sprite.drawFaded(x, y);
            }
            return;
        }
        
        x += this.offsetX;
        y += this.offsetY;
        
        int drawPosition = x + y * PixelCanvas.width;
        int srcPosition = 0;
        int srcHeight = this.height;
        int srcWidth = this.width;
        int dstOffset = PixelCanvas.width - srcWidth;
        int srcOffset = 0;
        
        if(y < PixelCanvas.clipTop)
        {
            int offset = PixelCanvas.clipTop - y;
            srcHeight -= offset;
            y = PixelCanvas.clipTop;
            srcPosition += offset * srcWidth;
            drawPosition += offset * PixelCanvas.width;
        }
        
        if(y + srcHeight > PixelCanvas.clipBottom)
        {
            int offset = (y + srcHeight) - PixelCanvas.clipBottom;
            srcHeight -= offset;
        }
        if(x < PixelCanvas.clipLeft)
        {
            int offset = PixelCanvas.clipLeft - x;
            srcWidth -= offset;
            x = PixelCanvas.clipLeft;
            srcPosition += offset;
            drawPosition += offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(x + srcWidth > PixelCanvas.clipRight)
        {
            int offset = (x + srcWidth) - PixelCanvas.clipRight;
            srcWidth -= offset;
            srcOffset += offset;
            dstOffset += offset;
        }
        
        if(srcWidth > 0 && srcHeight > 0)
        {
            blitBlended(srcPosition, srcWidth, PixelCanvas.pixels, this.pixels, srcOffset, srcHeight, dstOffset, 256, drawPosition);
        }
    }
    
    /**
     * Blends each non-zero pixel using its own top byte as weight: srcAlpha 0 to 255 against 256 -
     * srcAlpha for the background, so a top byte of 0 leaves the background unchanged and 255
     * still keeps 1/256 of it.
     */
    private void blitBlended(int srcPosition, int srcWidth, int dst[], int src[], int srcOffset, int srcHeight, int dstOffset, int alpha, int dstPosition)
    {
        for(int j = -srcHeight; j < 0; j++)
        {
            for(int i = -srcWidth; i < 0; i++)
            {
                int srcAlpha = pixels[srcPosition] >> 24 & 0xff;
                int dstAlpha = 256 - srcAlpha;
                int colour = src[srcPosition++];
                if(colour != 0)
                {
                    int background = dst[dstPosition];
                    // Limits skip pixels without ending loops: with srcHeight 10 and limitY 4,
                    // rows with j from -10 to -4 (seven) are written; with srcWidth 10 and limitX
                    // 3, columns from -10 to -3 (eight).
                    if((limitY == -1 || limitY != -1 && j <= -limitY) && (limitX == -1 || limitX != -1 && i <= -limitX))
                    {
                        dst[dstPosition++] = ((colour & 0xff00ff) * srcAlpha + (background & 0xff00ff) * dstAlpha & 0xff00ff00) + ((colour & 0xff00) * srcAlpha + (background & 0xff00) * dstAlpha & 0xff0000) >> 8;
                    } else
                    {
                        dstPosition++;
                    }
                } else
                {
                    dstPosition++;
                }
            }
            
            dstPosition += dstOffset;
            srcPosition += srcOffset;
        }
    }
    
    /**
     * Sets the class-wide key string; the static initialiser calls it before the string tables are
     * assigned.
     */
    public static void setKey(String key) {
        Glyph.key = key;
    }
    
    public static String getKey() {
        return Glyph.key;
    }
    
    /**
     * Returns its argument unchanged, so each throw that uses it rethrows the caught exception as
     * it is.
     */
    private static Exception wrapException(Exception exception)
    {
        return exception;
    }
    
    /**
     * Returns the decoded string for an encoded index, caching it per table slot. The first
     * character's low byte picks num from a fixed 256-entry table; two running keys are built from
     * the low and second bytes of key minus num, wrapped into 0 to 255.
     */
    private static String decrypt(int s, int key) {
        // Turns the caller's encoded index into a table slot by XOR with a fixed 16-bit value.
        s = ( s ^ 0x6ee2 ) & 0xffff;
        
        // Decoding happens only while the slot is null; a filled slot is returned at once.
        if(decryptedStrings[s] == null) {
            char[] buf = encryptedStrings[s].toCharArray();
            
            int num = 0;
            switch(buf[0] & 0xff) {
                case 0:
                    num = 68;
                    break;
                case 1:
                    num = 22;
                    break;
                case 2:
                    num = 146;
                    break;
                case 3:
                    num = 46;
                    break;
                case 4:
                    num = 99;
                    break;
                case 5:
                    num = 63;
                    break;
                case 6:
                    num = 36;
                    break;
                case 7:
                    num = 252;
                    break;
                case 8:
                    num = 60;
                    break;
                case 9:
                    num = 93;
                    break;
                case 10:
                    num = 157;
                    break;
                case 11:
                    num = 11;
                    break;
                case 12:
                    num = 70;
                    break;
                case 13:
                    num = 54;
                    break;
                case 14:
                    num = 233;
                    break;
                case 15:
                    num = 145;
                    break;
                case 16:
                    num = 221;
                    break;
                case 17:
                    num = 78;
                    break;
                case 18:
                    num = 179;
                    break;
                case 19:
                    num = 61;
                    break;
                case 20:
                    num = 127;
                    break;
                case 21:
                    num = 92;
                    break;
                case 22:
                    num = 216;
                    break;
                case 23:
                    num = 141;
                    break;
                case 24:
                    num = 5;
                    break;
                case 25:
                    num = 215;
                    break;
                case 26:
                    num = 29;
                    break;
                case 27:
                    num = 57;
                    break;
                case 28:
                    num = 3;
                    break;
                case 29:
                    num = 66;
                    break;
                case 30:
                    num = 53;
                    break;
                case 31:
                    num = 118;
                    break;
                case 32:
                    num = 91;
                    break;
                case 33:
                    num = 135;
                    break;
                case 34:
                    num = 104;
                    break;
                case 35:
                    num = 50;
                    break;
                case 36:
                    num = 169;
                    break;
                case 37:
                    num = 180;
                    break;
                case 38:
                    num = 85;
                    break;
                case 39:
                    num = 241;
                    break;
                case 40:
                    num = 47;
                    break;
                case 41:
                    num = 152;
                    break;
                case 42:
                    num = 223;
                    break;
                case 43:
                    num = 218;
                    break;
                case 44:
                    num = 44;
                    break;
                case 45:
                    num = 72;
                    break;
                case 46:
                    num = 247;
                    break;
                case 47:
                    num = 250;
                    break;
                case 48:
                    num = 21;
                    break;
                case 49:
                    num = 38;
                    break;
                case 50:
                    num = 213;
                    break;
                case 51:
                    num = 238;
                    break;
                case 52:
                    num = 71;
                    break;
                case 53:
                    num = 198;
                    break;
                case 54:
                    num = 240;
                    break;
                case 55:
                    num = 103;
                    break;
                case 56:
                    num = 35;
                    break;
                case 57:
                    num = 156;
                    break;
                case 58:
                    num = 242;
                    break;
                case 59:
                    num = 97;
                    break;
                case 60:
                    num = 51;
                    break;
                case 61:
                    num = 124;
                    break;
                case 62:
                    num = 235;
                    break;
                case 63:
                    num = 88;
                    break;
                case 64:
                    num = 227;
                    break;
                case 65:
                    num = 214;
                    break;
                case 66:
                    num = 188;
                    break;
                case 67:
                    num = 10;
                    break;
                case 68:
                    num = 83;
                    break;
                case 69:
                    num = 25;
                    break;
                case 70:
                    num = 81;
                    break;
                case 71:
                    num = 79;
                    break;
                case 72:
                    num = 243;
                    break;
                case 73:
                    num = 112;
                    break;
                case 74:
                    num = 100;
                    break;
                case 75:
                    num = 186;
                    break;
                case 76:
                    num = 209;
                    break;
                case 77:
                    num = 113;
                    break;
                case 78:
                    num = 89;
                    break;
                case 79:
                    num = 9;
                    break;
                case 80:
                    num = 203;
                    break;
                case 81:
                    num = 75;
                    break;
                case 82:
                    num = 86;
                    break;
                case 83:
                    num = 194;
                    break;
                case 84:
                    num = 219;
                    break;
                case 85:
                    num = 119;
                    break;
                case 86:
                    num = 52;
                    break;
                case 87:
                    num = 64;
                    break;
                case 88:
                    num = 207;
                    break;
                case 89:
                    num = 2;
                    break;
                case 90:
                    num = 140;
                    break;
                case 91:
                    num = 129;
                    break;
                case 92:
                    num = 102;
                    break;
                case 93:
                    num = 132;
                    break;
                case 94:
                    num = 108;
                    break;
                case 95:
                    num = 255;
                    break;
                case 96:
                    num = 244;
                    break;
                case 97:
                    num = 4;
                    break;
                case 98:
                    num = 212;
                    break;
                case 99:
                    num = 251;
                    break;
                case 100:
                    num = 177;
                    break;
                case 101:
                    num = 106;
                    break;
                case 102:
                    num = 193;
                    break;
                case 103:
                    num = 128;
                    break;
                case 104:
                    num = 155;
                    break;
                case 105:
                    num = 220;
                    break;
                case 106:
                    num = 6;
                    break;
                case 107:
                    num = 120;
                    break;
                case 108:
                    num = 121;
                    break;
                case 109:
                    num = 49;
                    break;
                case 110:
                    num = 133;
                    break;
                case 111:
                    num = 136;
                    break;
                case 112:
                    num = 1;
                    break;
                case 113:
                    num = 234;
                    break;
                case 114:
                    num = 8;
                    break;
                case 115:
                    num = 178;
                    break;
                case 116:
                    num = 165;
                    break;
                case 117:
                    num = 28;
                    break;
                case 118:
                    num = 202;
                    break;
                case 119:
                    num = 74;
                    break;
                case 120:
                    num = 190;
                    break;
                case 121:
                    num = 58;
                    break;
                case 122:
                    num = 232;
                    break;
                case 123:
                    num = 59;
                    break;
                case 124:
                    num = 30;
                    break;
                case 125:
                    num = 42;
                    break;
                case 126:
                    num = 144;
                    break;
                case 127:
                    num = 143;
                    break;
                case 128:
                    num = 189;
                    break;
                case 129:
                    num = 201;
                    break;
                case 130:
                    num = 101;
                    break;
                case 131:
                    num = 206;
                    break;
                case 132:
                    num = 245;
                    break;
                case 133:
                    num = 45;
                    break;
                case 134:
                    num = 69;
                    break;
                case 135:
                    num = 94;
                    break;
                case 136:
                    num = 137;
                    break;
                case 137:
                    num = 192;
                    break;
                case 138:
                    num = 173;
                    break;
                case 139:
                    num = 163;
                    break;
                case 140:
                    num = 162;
                    break;
                case 141:
                    num = 80;
                    break;
                case 142:
                    num = 138;
                    break;
                case 143:
                    num = 107;
                    break;
                case 144:
                    num = 84;
                    break;
                case 145:
                    num = 76;
                    break;
                case 146:
                    num = 187;
                    break;
                case 147:
                    num = 150;
                    break;
                case 148:
                    num = 20;
                    break;
                case 149:
                    num = 122;
                    break;
                case 150:
                    num = 43;
                    break;
                case 151:
                    num = 17;
                    break;
                case 152:
                    num = 139;
                    break;
                case 153:
                    num = 175;
                    break;
                case 154:
                    num = 95;
                    break;
                case 155:
                    num = 231;
                    break;
                case 156:
                    num = 33;
                    break;
                case 157:
                    num = 110;
                    break;
                case 158:
                    num = 154;
                    break;
                case 159:
                    num = 174;
                    break;
                case 160:
                    num = 185;
                    break;
                case 161:
                    num = 23;
                    break;
                case 162:
                    num = 16;
                    break;
                case 163:
                    num = 147;
                    break;
                case 164:
                    num = 115;
                    break;
                case 165:
                    num = 182;
                    break;
                case 166:
                    num = 13;
                    break;
                case 167:
                    num = 228;
                    break;
                case 168:
                    num = 37;
                    break;
                case 169:
                    num = 170;
                    break;
                case 170:
                    num = 125;
                    break;
                case 171:
                    num = 67;
                    break;
                case 172:
                    num = 248;
                    break;
                case 173:
                    num = 111;
                    break;
                case 174:
                    num = 153;
                    break;
                case 175:
                    num = 26;
                    break;
                case 176:
                    num = 55;
                    break;
                case 177:
                    num = 181;
                    break;
                case 178:
                    num = 114;
                    break;
                case 179:
                    num = 19;
                    break;
                case 180:
                    num = 211;
                    break;
                case 181:
                    num = 31;
                    break;
                case 182:
                    num = 158;
                    break;
                case 183:
                    num = 131;
                    break;
                case 184:
                    num = 151;
                    break;
                case 185:
                    num = 166;
                    break;
                case 186:
                    num = 134;
                    break;
                case 187:
                    num = 196;
                    break;
                case 188:
                    num = 117;
                    break;
                case 189:
                    num = 90;
                    break;
                case 190:
                    num = 204;
                    break;
                case 191:
                    num = 24;
                    break;
                case 192:
                    num = 191;
                    break;
                case 193:
                    num = 18;
                    break;
                case 194:
                    num = 236;
                    break;
                case 195:
                    num = 159;
                    break;
                case 196:
                    num = 73;
                    break;
                case 197:
                    num = 105;
                    break;
                case 198:
                    num = 246;
                    break;
                case 199:
                    num = 160;
                    break;
                case 200:
                    num = 126;
                    break;
                case 201:
                    num = 168;
                    break;
                case 202:
                    num = 12;
                    break;
                case 203:
                    num = 208;
                    break;
                case 204:
                    num = 148;
                    break;
                case 205:
                    num = 48;
                    break;
                case 206:
                    num = 109;
                    break;
                case 207:
                    num = 217;
                    break;
                case 208:
                    num = 161;
                    break;
                case 209:
                    num = 39;
                    break;
                case 210:
                    num = 56;
                    break;
                case 211:
                    num = 183;
                    break;
                case 212:
                    num = 34;
                    break;
                case 213:
                    num = 249;
                    break;
                case 214:
                    num = 172;
                    break;
                case 215:
                    num = 171;
                    break;
                case 216:
                    num = 195;
                    break;
                case 217:
                    num = 230;
                    break;
                case 218:
                    num = 224;
                    break;
                case 219:
                    num = 0;
                    break;
                case 220:
                    num = 116;
                    break;
                case 221:
                    num = 225;
                    break;
                case 222:
                    num = 237;
                    break;
                case 223:
                    num = 130;
                    break;
                case 224:
                    num = 14;
                    break;
                case 225:
                    num = 222;
                    break;
                case 226:
                    num = 229;
                    break;
                case 227:
                    num = 149;
                    break;
                case 228:
                    num = 142;
                    break;
                case 229:
                    num = 200;
                    break;
                case 230:
                    num = 164;
                    break;
                case 231:
                    num = 184;
                    break;
                case 232:
                    num = 253;
                    break;
                case 233:
                    num = 254;
                    break;
                case 234:
                    num = 65;
                    break;
                case 235:
                    num = 98;
                    break;
                case 236:
                    num = 205;
                    break;
                case 237:
                    num = 239;
                    break;
                case 238:
                    num = 210;
                    break;
                case 239:
                    num = 199;
                    break;
                case 240:
                    num = 7;
                    break;
                case 241:
                    num = 32;
                    break;
                case 242:
                    num = 62;
                    break;
                case 243:
                    num = 197;
                    break;
                case 244:
                    num = 27;
                    break;
                case 245:
                    num = 15;
                    break;
                case 246:
                    num = 226;
                    break;
                case 247:
                    num = 77;
                    break;
                case 248:
                    num = 167;
                    break;
                case 249:
                    num = 87;
                    break;
                case 250:
                    num = 123;
                    break;
                case 251:
                    num = 176;
                    break;
                case 252:
                    num = 96;
                    break;
                case 253:
                    num = 82;
                    break;
                case 254:
                    num = 41;
                    break;
                case 255:
                    num = 40;
            }
            
            // Subtraction wraps into 0 to 255: a key byte of 10 with num 50 gives -40, then 216.
            int k1 = (key & 0xff) - num;
            if(k1 < 0) {
                k1 += 256;
            }
            
            int k2 = ((key & 0xffff) >>> 8) - num;
            if(k2 < 0) {
                k2 += 256;
            }
            
            // Even-indexed characters use k1 and odd-indexed ones k2, each chain advanced by its
            // own decoded characters; the first character, used to pick num, is decoded as well.
            for( int j3 = 0; j3 < buf.length; j3++ ) {
                if( j3 % 2 == 0 ) {
                    buf[j3] ^= k1;
                    
                    // Rotates k1 right by 3 within 8 bits and mixes in the just-decoded character:
                    // k1 = 0x81 rotates to 0x30, which is then XORed with that character.
                    k1 = (((k1 >>> 3) | (k1 << 5)) ^ buf[j3]) & 0xff;
                } else {
                    buf[j3] ^= k2;
                    
                    k2 = (((k2 >>> 3) | (k2 << 5)) ^ buf[j3]) & 0xff;
                }
            }
            
            // Interning lets equal decoded names share one String instance.
            decryptedStrings[s] = new String(buf).intern();
        }
        
        return decryptedStrings[s];
    }
    
    /**
     * Class-wide string set through setKey and read through getKey.
     */
    private static String key;
    
    /**
     * -1 means this glyph draws its own pixels; any higher value makes the draw methods that check
     * it forward to SpriteCache.
     */
    public int spriteId = -1;
    public int[] maskBuffer;
    /**
     * Number of columns to leave off the right of the clipped area; -1 means no limit. Used by
     * blitMasked and blitBlended.
     */
    public int limitX = -1;
    /**
     * Number of rows to leave off the bottom of the clipped area; -1 means no limit. Used by
     * blitMasked and blitBlended.
     */
    public int limitY = -1;
    /**
     * Row-major pixels, width * height entries, 0 meaning transparent to the blit loops; null for
     * a proxy.
     */
    public int[] pixels;
    /**
     * Trimmed size actually stored and drawn, as opposed to fullWidth and fullHeight.
     */
    public int width;
    public int height;
    /**
     * Position of the trimmed image inside its full frame, added to every draw position.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Size of the whole frame the trimmed image sits in; copied by clone but not read by any draw
     * method here.
     */
    public int fullWidth;
    public int fullHeight;

    /**
     * Encoded strings that decrypt reads by slot, filled by the static initialiser.
     */
    private static final String[] encryptedStrings;
        
    /**
     * Per-slot cache of decoded strings, written by decrypt.
     */
    private static final String[] decryptedStrings;
    
    /**
     * Builds encryptedStrings from a source string read in chunks. Each chunk starts one past cur,
     * the first being 9 characters long; the character just after a chunk gives the next chunk's
     * length, and decoded chunks fill the two-slot table in order.
     */
    static
    {
        String[] strings = new String[2];
        String enc = "";
        int i = 0;
        int k = "".length();
        int cur = -1;
        int chunkLen = 9;
        
        setKey("");

        // The guard keeps the chunk loop from running when the source has no characters.
        if (k > 0) do {
            cur++;
            String tmp = enc.substring(cur, cur + chunkLen);
            char[] chunkBuf = tmp.toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles through seven values by character position within the chunk, and
                // each character is XORed with 124 ^ mask.
                switch(j % 7) {
                    case 0:
                        mask = 22;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chunkBuf[j] ^= 124 ^ mask;
                j++;
            } while(j < chunkBuf.length);

            // Chunks go into consecutive slots; the table has two slots, so a third chunk would
            // run past its end.
            strings[i++] = (new String(chunkBuf)).intern();
            cur += chunkLen;
            // cur now points at the length character after the chunk; the loop's cur++ then moves
            // to the next chunk's first character.
            if(cur < k)
            {
                chunkLen = enc.charAt(cur);
            }
        } while(cur < k);
        
        encryptedStrings = strings;
        decryptedStrings = new String[2];
        java.util.Arrays.fill(decryptedStrings, "");
    }
}
