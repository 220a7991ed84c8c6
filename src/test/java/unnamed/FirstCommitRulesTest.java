/*
 * Pins behaviours of client classes that other code depends on: that a set of classes initialises,
 * that IntTable reads count-prefixed ints, that PacketBuffer wraps signed shorts, and how
 * ItemList, Glyph and PixelCanvas draw. It also covers a fresh DelayTimer and LinkedQueue
 * iteration after an unlink. The drawing tests share PixelCanvas's static target, so each one
 * first binds a new zeroed buffer through Game2D.bind.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** Rules of first-commit classes that the client rests on. */
class FirstCommitRulesTest {

    @Test
    void everyClassWithAHiddenStringTableLoads() throws Exception {
        // Class.forName runs each class's static initialisers, so the test fails if any of them
        // throws.
        for (String name : new String[] { "client.applet.GameApplet", "unnamed.BitmapFont", "unnamed.BitmapFont2",
                "unnamed.Glyph", "unnamed.BufferedRandomFile", "unnamed.JarClassLoader", "unnamed.SoundPlayer",
                "unnamed.ColorEntry", "unnamed.LocType", "unnamed.ScreenSnapshotOverlay", "unnamed.SkillSlotZero",
                "unnamed.SkillSlotOne", "unnamed.SkillSlotTwo", "unnamed.SkillSlotThree", "unnamed.PixelCanvas",
                "unnamed.Bzip2Decoder", "unnamed.Bzip2BlockBuffer", "unnamed.ConnectionWorker" }) {
            Class.forName(name);
        }
        // A SkillSlotZero reports an empty name, and its first skill entry is the THIEVING id.
        assertEquals("", new SkillSlotZero().getName());
        assertEquals(SkillIds.get(SkillIds.THIEVING), new SkillSlotZero().getSkillData()[0]);
    }

    @Test
    void intTableReadsEachIntIntoItsOwnSlot() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first int, 3, is the count. Only the three ints after it end up in IntTable.values.
        out.writeInt(3);
        out.writeInt(7);
        out.writeInt(-8);
        out.writeInt(9);
        IntTable.loadInts(bytes.toByteArray());
        assertArrayEquals(new int[] { 7, -8, 9 }, IntTable.values);
    }

    @Test
    void signedShortsWrapAt65536() {
        // The reads are big-endian, two bytes each: 0xffff is 65535 - 65536 = -1, and 0x8000 is
        // 32768 - 65536 = -32768.
        PacketBuffer buffer = new PacketBuffer(new byte[] { (byte) 0xff, (byte) 0xff, (byte) 0x80, 0 });
        assertEquals(-1, buffer.readSignedShort());
        assertEquals(-32768, buffer.readSignedShort());
    }

    @Test
    void itemListDrawsAndUpdatesEveryItem() {
        // In a 20-wide buffer, pixel (x, y) is at index x + y * 20, so each bubble's centre is
        // checked at 105 and 315.
        Game2D.bind(20, 20);
        final int[] updates = new int[1];
        ItemList list = new ItemList() {
            @Override
            public void processItem(Item item) {
                updates[0]++;
            }
        };
        list.add(new Bubble(5, 5, 2, 110));
        list.add(new Bubble(15, 15, 2, 110));
        list.drawAll(0, 0);
        assertEquals(0xffffff, PixelCanvas.pixels[5 + 5 * 20] & 0xffffff);
        assertEquals(0xffffff, PixelCanvas.pixels[15 + 15 * 20] & 0xffffff);
        // processItem is called once for each item in the list, which gives 2.
        list.updateAll();
        assertEquals(2, updates[0]);
    }

    @Test
    void glyphSetPositionDrawsItsTopLeftCornerThere() {
        Game2D.bind(10, 10);
        Glyph glyph = new Glyph(2, 2);
        java.util.Arrays.fill(glyph.pixels, 0x123456);
        // The 2x2 glyph covers (3,4) to (4,5) in the 10-wide buffer, and the pixel just left of it
        // stays 0.
        glyph.setPosition(3, 4);
        assertEquals(0x123456, PixelCanvas.pixels[3 + 4 * 10]);
        assertEquals(0x123456, PixelCanvas.pixels[4 + 5 * 10]);
        assertEquals(0, PixelCanvas.pixels[2 + 4 * 10]);
    }

    @Test
    void aTimerCountsFromItsCreation() {
        // Checked right after construction, so 60000 cannot have passed yet.
        assertFalse(new DelayTimer().hasElapsed(60000));
    }

    @Test
    void spriteDrawsStayInStepWithTheirPixels() {
        Game2D.bind(6, 5);
        Glyph dot = new Glyph(1, 1);
        dot.pixels[0] = 0xff0000;
        // Blue is drawn on the opaque pixel's edge neighbours, such as (2,1) and (1,2). The
        // diagonals stay 0, which shows that outline pixels are not outlined in turn.
        dot.drawOutlined(2, 2, 0x0000ff);
        assertEquals(0x0000ff, PixelCanvas.pixels[2 + 1 * 6]);
        assertEquals(0x0000ff, PixelCanvas.pixels[1 + 2 * 6]);
        assertEquals(0xff0000, PixelCanvas.pixels[2 + 2 * 6]);
        assertEquals(0, PixelCanvas.pixels[1 + 3 * 6], "the outline does not spread from itself");
        assertEquals(0, PixelCanvas.pixels[3 + 3 * 6]);

        Game2D.bind(4, 2);
        Glyph pair = new Glyph(2, 1);
        pair.pixels[0] = 0xff111111;
        pair.pixels[1] = 0xff222222;
        PixelCanvas.setClip(2, 2, 4, 0);
        // Drawn into a 4-wide area, each source column covers two target columns. Target x = 2
        // maps to source x = 2 * 2 / 4 = 1, the 0x222222 pixel, with its alpha byte gone.
        Glyph.drawScaled(pair, 0, 0, 4, 2, 256);
        assertEquals(0x222222, PixelCanvas.pixels[2], "the clipped half of a doubled sprite is its right pixel");

        Game2D.bind(3, 2);
        Glyph masked = new Glyph(3, 2);
        for (int i = 0; i < 6; i++) {
            masked.pixels[i] = 0xff000001 + i;
        }
        // The expected result keeps columns 0 and 1 with their alpha byte stripped (values 1, 2,
        // 4, 5) and leaves column 2 at 0 in both rows.
        masked.limitX = 1;
        masked.drawMasked(0, 0, 256);
        assertArrayEquals(new int[] { 1, 2, 0, 4, 5, 0 }, PixelCanvas.pixels);
    }

    @Test
    void anOpaqueGradientCoversWhatIsUnderIt() {
        Game2D.bind(1, 2);
        // Both pixels are expected to be exactly 0xfe, with nothing of the black below mixed in.
        PixelCanvas.fillGradientRect(0, 0, 1, 2, 0xff0000ff, 0xff0000ff);
        assertEquals(0xfe, PixelCanvas.pixels[0]);
        assertEquals(0xfe, PixelCanvas.pixels[1]);
    }

    @Test
    void linkedQueueGoesOnAfterTheLastNodeIsUnlinked() {
        LinkedQueue queue = new LinkedQueue();
        CacheEntry a = new CacheEntry(1, "", false, false);
        CacheEntry b = new CacheEntry(2, "", false, false);
        queue.add(a);
        queue.add(b);
        assertEquals(a, queue.first());
        // Unlinks the node the queue's cursor stands on. The next call must still reach b, and
        // first must then return b.
        a.unlink();
        assertEquals(b, queue.next());
        assertNull(queue.next());
        assertEquals(b, queue.first());
    }

    /** Binds a fresh black buffer as the drawing target. */
    static final class Game2D {
        /**
         * A new int array is all zeros, so every pixel starts black.
         */
        static void bind(int width, int height) {
            PixelCanvas.setBuffer(width, height, new int[width * height]);
        }
    }
}
