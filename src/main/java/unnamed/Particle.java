/*
 * Simulates and draws one particle emitted from a vertex of a Level. The constructor reads start
 * values from a DrawableDefinition and randomises the velocity. It then aligns the velocity and
 * the base offset with the level's heading. update() advances the position and decays frameTime by
 * the Game.tick delta. draw() projects the particle twice through the camera and draws a glyph or
 * a blended circle sized by the gap between the two projections. finished marks the particle once
 * frameTime falls to 2 or below, or when more than 5 ticks pass between updates.
 */
package unnamed;

import client.applet.Game;

public final class Particle {

    private final DrawableDefinition definition;
    public final int decayRate;
    public final Level model;
    public final int originX;
    public final int originY;
    public final int originZ;
    public final int colour;
    public final boolean opaque;
    public boolean finished = false;
    /**
     * Remaining life: it starts at the definition's frame count, drops by decayRate per tick, and
     * is passed to the sprite lookup and to both drawing calls.
     */
    public int frameTime;
    /**
     * Distance travelled from the emitting vertex, grown by velocity times elapsed ticks.
     */
    public int posX;
    public int posY;
    public int posZ;
    public int velocityX;
    public int velocityY;
    public int velocityZ;
    /**
     * Offset of the emitting vertex from the level origin, turned by heading in the constructor.
     */
    public int baseX;
    public int baseY;
    public int baseZ;
    /**
     * Game.tick at the last update, used to measure elapsed ticks.
     */
    private int lastTick;
    /**
     * Ticks accumulated toward definition.getPhase() when a phase is set.
     */
    private int delayCounter;
    /**
     * Reused result arrays: each projection call overwrites and returns its own array, so callers
     * must read the values before the next call.
     */
    private int[] screenBuffer;
    private int[] projectionBuffer;
    private final int heading;

    public Particle(Level model, int index, int extra, DrawableDefinition definition) {
        screenBuffer = new int[3];
        projectionBuffer = new int[3];
        LinkNode[] links = Bootstrap.getNodes();
        this.definition = definition;
        this.model = model;
        lastTick = Game.tick;
        frameTime = definition.getFrameCount();
        decayRate = definition.getStride();
        velocityX = definition.getOffsetX();
        if (definition.getStartX() != 0) {
            velocityX += Game.randomOffset(definition.getStartX());
        }
        velocityY = definition.getOffsetY();
        if (definition.getStartY() != 0) {
            velocityY += Game.randomOffset(definition.getStartY());
        }
        velocityZ = definition.getOffsetZ();
        if (definition.getStartZ() != 0) {
            velocityZ += Game.randomOffset(definition.getStartZ());
        }
        // slotFor maps the vertex index to a slot of the level's offset arrays.
        int slot = model.slotFor(model, index);
        baseX = model.offsetsX[slot];
        baseY = model.offsetsY[slot];
        baseZ = model.offsetsZ[slot];
        colour = definition.getColor();
        opaque = definition.isOpaque();
        originX = model.originX;
        originY = model.originY;
        originZ = model.originZ;
        heading = model.heading;
        // Align the horizontal velocity with the level's heading quadrant
        quadrant:
        {
            // The ranges don't overlap, so at most one branch changes the velocity whichever way
            // the breaks go, and a heading below 512 keeps it as is. Example: heading 1280 only
            // negates velocityZ, while heading 1800 zeroes Z and makes X negative.
            if (heading >= 512 && heading < 1024) {
                velocityZ = 0;
                velocityX = Math.abs(velocityX);
                if (links != null) {
                    break quadrant;
                }
            }
            if (heading >= 1024 && heading < 1536) {
                velocityZ = -velocityZ;
                if (links != null) {
                    break quadrant;
                }
            }
            if (heading >= 1536 && heading < 2048) {
                velocityZ = 0;
                velocityX = -Math.abs(velocityX);
            }
        }
        int sin = 0;
        int cos = 0;
        // A heading of 0 skips the table lookups and the rotation, leaving the base offset as it
        // was read.
        if (heading != 0) {
            sin = Level.sineTable[heading];
            cos = Level.cosineTable[heading];
        }
        // Rotate the base offset by the heading (16.16 fixed point)
        if (heading != 0) {
            // temp holds the new X so that the next line still reads the old baseX.
            int temp = baseZ * sin + baseX * cos >> 16;
            baseZ = baseZ * cos - baseX * sin >> 16;
            baseX = temp;
        }
    }

    public void draw() {
        LinkNode[] links = Bootstrap.getNodes();
        // A particle with frameTime 2 or below is treated as spent and is not drawn.
        if (frameTime <= 2) {
            return;
        }
        Glyph glyph = definition.getSprite(frameTime);
        if (glyph == null) {
            return;
        }
        int[] centre = projectPosition();
        // The second projection adds the definition's frame offsets, so dx and dy are the
        // on-screen size at this depth.
        int[] offset = projectOffset();
        int dx = offset[0] - centre[0];
        int dy = offset[1] - centre[1];
        // Opaque particles draw the glyph centred on the projected point. The early return depends
        // on Bootstrap.getNodes() being non-null; when it is null, the circle is drawn as well.
        if (opaque) {
            Glyph.drawScaled(glyph, centre[0] - dx / 2, centre[1] - dy / 2, dx, dy, frameTime);
            if (links != null) {
                return;
            }
        }
        // The radius is half the width plus half the height, and the circle is shifted 5 pixels
        // down.
        PixelCanvas.blendCircle(centre[0] - dx / 2, centre[1] - dy / 2 + 5, dx / 2 + dy / 2, colour, frameTime);
    }

    public void update() {
        int apply = 1;
        LinkNode[] links = Bootstrap.getNodes();
        // Ticks since the last update; a gap over 5 kills the particle at once with frameTime 0.
        int elapsed = Game.tick - lastTick;
        if (elapsed > 5) {
            frameTime = 0;
            finished = true;
            return;
        }
        // With a phase set, movement waits until the summed ticks exceed it; then only the
        // overshoot counts as elapsed and the counter resets. Movement also needs
        // Bootstrap.getNodes() to be non-null. Example: with phase 4, three updates of 2 ticks sum
        // to 6, so the third update moves by 2 ticks.
        if (definition.getPhase() != 0) {
            delayCounter += elapsed;
            if (delayCounter > definition.getPhase()) {
                elapsed = delayCounter - definition.getPhase();
                delayCounter = 0;
                if (links == null) {
                    apply = 0;
                }
            } else {
                apply = 0;
            }
        }
        if (apply != 0) {
            posX += velocityX * elapsed;
            posY += velocityY * elapsed;
            posZ += velocityZ * elapsed;
        }
        // Decay uses elapsed, which is the overshoot when a phase was exceeded. Example: stride 3
        // and elapsed 2 lower frameTime by 6.
        frameTime -= decayRate * elapsed;
        if (frameTime <= 2) {
            finished = true;
        }
        // Stored even when nothing moved, so the next delta starts here.
        lastTick = Game.tick;
    }

    public int[] projectPosition() {
        int centreX = Screen.centerX;
        int centreY = Screen.centerY;
        int bx = baseX;
        int by = baseY;
        int bz = baseZ;
        int pitchSin = Camera.pitchSin;
        int pitchCos = Camera.pitchCos;
        int yawSin = Camera.yawSin;
        int yawCos = Camera.yawCos;
        // Position relative to the camera is the level origin plus travel plus base offset; the
        // level's Z origin pairs with Camera.y and its Y origin with Camera.z.
        int dx = (originX - Camera.x) + posX;
        int dy = (originZ - Camera.y) + posY;
        int dz = (originY - Camera.z) + posZ;
        int px = bx + dx;
        int py = by + dy;
        int pz = bz + dz;
        // Rotate by camera yaw, then pitch; depth is kept non-zero for the divide
        int rotX = pz * yawSin + px * yawCos >> 16;
        int rotZ = pz * yawCos - px * yawSin >> 16;
        int screenY = py * pitchCos - rotZ * pitchSin >> 16;
        int depth = py * pitchSin + rotZ * pitchCos >> 16;
        // A zero depth becomes 1 so the integer perspective divide cannot throw.
        if (depth == 0) {
            depth = 1;
        }
        // The screen coordinate is the rotated point shifted left by Game.perspectiveShift,
        // divided by depth and added to the screen centre; index 2 keeps the depth.
        screenBuffer[0] = centreX + (rotX << Game.perspectiveShift) / depth;
        screenBuffer[1] = centreY + (screenY << Game.perspectiveShift) / depth;
        screenBuffer[2] = depth;
        return screenBuffer;
    }

    /**
     * Same projection as projectPosition, with the definition's frame offsets for the current
     * frameTime added to the rotated point, giving the far corner that sizes the sprite.
     */
    public int[] projectOffset() {
        int centreX = Screen.centerX;
        int centreY = Screen.centerY;
        int bx = baseX;
        int by = baseY;
        int bz = baseZ;
        int pitchSin = Camera.pitchSin;
        int pitchCos = Camera.pitchCos;
        int yawSin = Camera.yawSin;
        int yawCos = Camera.yawCos;
        int dx = (originX - Camera.x) + posX;
        int dy = (originZ - Camera.y) + posY;
        int dz = (originY - Camera.z) + posZ;
        int px = bx + dx;
        int py = by + dy;
        int pz = bz + dz;
        int rotX = pz * yawSin + px * yawCos >> 16;
        int rotZ = pz * yawCos - px * yawSin >> 16;
        int screenY = py * pitchCos - rotZ * pitchSin >> 16;
        int depth = py * pitchSin + rotZ * pitchCos >> 16;
        if (depth == 0) {
            depth = 1;
        }
        // Addition binds tighter than <<, so the frame offset is added before the shift and the
        // divide.
        projectionBuffer[0] = centreX + (rotX + definition.getFrameX(frameTime) << Game.perspectiveShift) / depth;
        projectionBuffer[1] = centreY + (screenY + definition.getFrameY(frameTime) << Game.perspectiveShift) / depth;
        projectionBuffer[2] = depth;
        return projectionBuffer;
    }

}
