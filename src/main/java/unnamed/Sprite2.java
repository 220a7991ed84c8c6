package unnamed;

import client.applet.Game;

public final class Sprite2 {

    private final DrawableDefinition track;
    public final int decayRate;
    public final Level world;
    public final int originX;
    public final int originY;
    public final int originZ;
    public final int colour;
    public final boolean visible;
    public boolean finished = false;
    public int frameTime;
    public int posX;
    public int posY;
    public int posZ;
    public int velocityX;
    public int velocityY;
    public int velocityZ;
    public int baseX;
    public int baseY;
    public int baseZ;
    private int lastTick;
    private int delayCounter;
    private int[] screenBuffer;
    private int[] projectionBuffer;
    private final int heading;

    public Sprite2(Level world, int index, int extra, DrawableDefinition definition) {
        screenBuffer = new int[3];
        projectionBuffer = new int[3];
        LinkNode[] links = Bootstrap.getNodes();
        this.track = definition;
        this.world = world;
        lastTick = Game.tick;
        frameTime = definition.getFrameCount();
        decayRate = definition.getStride();
        LinkNode[] links1 = links;
        velocityX = track.getOffsetX();
        if (track.getStartX() != 0) {
            velocityX += Game.randomOffset(track.getStartX());
        }
        velocityY = track.getOffsetY();
        if (track.getStartY() != 0) {
            velocityY += Game.randomOffset(track.getStartY());
        }
        velocityZ = track.getOffsetZ();
        if (track.getStartZ() != 0) {
            velocityZ += Game.randomOffset(track.getStartZ());
        }
        int slot = world.slotFor(world, index);
        baseX = world.offsetsX[slot];
        baseY = world.offsetsY[slot];
        baseZ = world.offsetsZ[slot];
        colour = definition.getColor();
        visible = definition.isOpaque();
        originX = world.originX;
        originY = world.originY;
        originZ = world.originZ;
        heading = world.heading;
        // Align the horizontal velocity with the level's heading quadrant
        l1:
        {
            if (heading >= 512 && heading < 1024) {
                velocityZ = 0;
                velocityX = Math.abs(velocityX);
                if (links1 != null) {
                    break l1;
                }
            }
            if (heading >= 1024 && heading < 1536) {
                velocityZ = -velocityZ;
                if (links1 != null) {
                    break l1;
                }
            }
            if (heading >= 1536 && heading < 2048) {
                velocityZ = 0;
                velocityX = -Math.abs(velocityX);
            }
        }
        int first = 0;
        int second = 0;
        if (heading != 0) {
            first = Level.sineTable[heading];
            second = Level.cosineTable[heading];
        }
        // Rotate the base offset by the heading (16.16 fixed point)
        if (heading != 0) {
            int temp = baseZ * first + baseX * second >> 16;
            baseZ = baseZ * second - baseX * first >> 16;
            baseX = temp;
        }
    }

    public void draw() {
        LinkNode[] links = Bootstrap.getNodes();
        if (frameTime <= 2) {
            return;
        }
        Glyph glyph = track.getSprite(frameTime);
        if (glyph == null) {
            return;
        }
        int[] centre = projectPosition();
        int[] offset = projectOffset();
        int dx = offset[0] - centre[0];
        int dy = offset[1] - centre[1];
        if (visible) {
            Glyph.drawScaled(glyph, centre[0] - dx / 2, centre[1] - dy / 2, dx, dy, frameTime);
            if (links != null) {
                return;
            }
        }
        PixelCanvas.blendCircle(centre[0] - dx / 2, centre[1] - dy / 2 + 5, dx / 2 + dy / 2, colour, frameTime);
    }

    public void update() {
        int apply = 1;
        LinkNode[] links = Bootstrap.getNodes();
        int elapsed = Game.tick - lastTick;
        if (elapsed > 5) {
            frameTime = 0;
            finished = true;
            return;
        }
        if (track.getPhase() != 0) {
            delayCounter += elapsed;
            if (delayCounter > track.getPhase()) {
                elapsed = delayCounter - track.getPhase();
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
        frameTime -= decayRate * elapsed;
        if (frameTime <= 2) {
            finished = true;
        }
        lastTick = Game.tick;
    }

    public int[] projectPosition() {
        int centreX = Screen.centerX;
        int centreY = Screen.centerY;
        int bx = baseX;
        int by = baseY;
        int bz = baseZ;
        int camA = Camera.pitchSin;
        int camB = Camera.pitchCos;
        int camC = Camera.yawSin;
        int camD = Camera.yawCos;
        int dx = (originX - Camera.x) + posX;
        int dy = (originZ - Camera.y) + posY;
        int dz = (originY - Camera.z) + posZ;
        int px = bx + dx;
        int py = by + dy;
        int pz = bz + dz;
        // Rotate by camera yaw, then pitch; depth is kept non-zero for the divide
        int rotX = pz * camC + px * camD >> 16;
        int rotZ = pz * camD - px * camC >> 16;
        int screenX = rotX;
        int screenY = py * camB - rotZ * camA >> 16;
        int depth = py * camA + rotZ * camB >> 16;
        int screenY2 = screenY;
        if (depth == 0) {
            depth = 1;
        }
        screenBuffer[0] = centreX + (screenX << Game.perspectiveShift) / depth;
        screenBuffer[1] = centreY + (screenY2 << Game.perspectiveShift) / depth;
        screenBuffer[2] = depth;
        return screenBuffer;
    }

    public int[] projectOffset() {
        int centreX = Screen.centerX;
        int centreY = Screen.centerY;
        int bx = baseX;
        int by = baseY;
        int bz = baseZ;
        int camA = Camera.pitchSin;
        int camB = Camera.pitchCos;
        int camC = Camera.yawSin;
        int camD = Camera.yawCos;
        int dx = (originX - Camera.x) + posX;
        int dy = (originZ - Camera.y) + posY;
        int dz = (originY - Camera.z) + posZ;
        int px = bx + dx;
        int py = by + dy;
        int pz = bz + dz;
        int rotX = pz * camC + px * camD >> 16;
        int rotZ = pz * camD - px * camC >> 16;
        int screenX = rotX;
        int screenY = py * camB - rotZ * camA >> 16;
        int depth = py * camA + rotZ * camB >> 16;
        int screenY2 = screenY;
        if (depth == 0) {
            depth = 1;
        }
        projectionBuffer[0] = centreX + (screenX + track.getFrameX(frameTime) << Game.perspectiveShift) / depth;
        projectionBuffer[1] = centreY + (screenY2 + track.getFrameY(frameTime) << Game.perspectiveShift) / depth;
        projectionBuffer[2] = depth;
        return projectionBuffer;
    }

}
