/*
 * Flies an animated projectile from a source point to an end point over a fixed number of ticks.
 * launch fits per-tick horizontal velocity and a constant vertical acceleration; advance steps
 * position, heading, pitch and animation frame from those values; createFrame builds the model for
 * the current frame. advance depends on values launch sets, so launch must run first.
 */
package unnamed;

import client.applet.FrameCache;

public final class ProjectileModelSource extends ModelSource {

    public final int originX;
    public final int totalTicks;
    public final int originY;
    public final int targetY;
    public final int targetX;

    private final int sourceX;
    private final int sourceY;
    private final int height;
    private final int angle;
    private final int speed;
    private final AnimationDef animation;
    public double posX;
    public double posY;
    public double posZ;
    public int direction;
    private double velocityX;
    private double velocityY;
    private double horizontalSpeed;
    private double verticalVelocity;
    private double gravity;
    private boolean started;
    private int frame;
    private int frameTime;
    private int rotation;

    public ProjectileModelSource(int angle, int originY, int originX, int totalTicks, int speed, int targetX, int height, int sourceY, int sourceX, int targetY, int animationId) {
        started = false;
        animation = AnimationDef.get(animationId);
        this.targetX = targetX;
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.height = height;
        this.originX = originX;
        this.totalTicks = totalTicks;
        this.angle = angle;
        this.speed = speed;
        this.targetY = targetY;
        this.originY = originY;
    }

    /**
     * The first call starts the projectile speed units from the source along the line to the end
     * point; later calls refit velocity from the current position.
     */
    public void launch(int tick, int endY, int endZ, int endX) {
        if (!started) {
            double dx = endX - sourceX;
            double dy = endY - sourceY;
            double sqrt = Math.sqrt(dx * dx + dy * dy);

            posX = sourceX + dx * speed / sqrt;
            posY = sourceY + dy * speed / sqrt;
            posZ = height;
        }

        // Ticks left, counting the current one: totalTicks 60 and tick 40 give 21.
        double remainingTicks = totalTicks + 1 - tick;
        velocityX = (endX - posX) / remainingTicks;
        velocityY = (endY - posY) / remainingTicks;
        horizontalSpeed = Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        if (!started)
            verticalVelocity = -horizontalSpeed * Math.tan(angle * 0.02454369D);

        // Solves posZ + v*t + g*t*t/2 = endZ for g with t = remainingTicks, the same motion
        // advance applies, so height reaches endZ as the ticks run out.
        gravity = 2D * (endZ - posZ - verticalVelocity * remainingTicks) / (remainingTicks * remainingTicks);
        if (LinkNode.getCounter() == 0)
            setSharedIndices(new int[2]);
    }

    /**
     * Returns null when the animation has no model; otherwise a copy with the current frame
     * applied, scaled only when a scale differs from 128, pitched by rotation and lit.
     */
    @Override
    public Level createFrame() {
        Level level = animation.getModel();
        if (level == null) {
            return null;
        }
        int frameId = -1;
        if (animation.sequence != null) {
            frameId = animation.sequence.frameIds[frame];
        }
        Level result = new Level(true, FrameCache.lookup(frameId), false, level);
        if (frameId != -1) {
            result.prepareSkins();
            result.applyFrame(frameId);
            result.faceGroups = null;
            result.vertexGroups = null;
        }
        if (animation.scaleXY != 128 || animation.scaleZ != 128) {
            result.scale(animation.scaleXY, animation.scaleXY, animation.scaleZ);
        }
        result.rotateX(rotation);
        result.light(64 + animation.ambient, 850 + animation.contrast, -30, -50, -30, true, false);
        result.source = this;
        return result;
    }

    public void advance(int ticks) {
        int[] shared = getSharedIndices();

        started = true;
        posX += velocityX * ticks;
        posY += velocityY * ticks;
        posZ += verticalVelocity * ticks + 0.5D * gravity * ticks * ticks;
        verticalVelocity += gravity * ticks;
        // Both angles are scaled and masked into 0 to 2047; the heading also gets 1024 added
        // before masking.
        direction = (int) (Math.atan2(velocityX, velocityY) * 325.949D) + 1024 & 2047;
        rotation = (int) (Math.atan2(verticalVelocity, horizontalSpeed) * 325.949D) & 2047;
        if (animation.sequence != null) {
            // Each frame step costs its duration plus one: duration 4 and frameTime 6 leave 1 on
            // the next frame; past frameCount it wraps to 0.
            for (frameTime += ticks; frameTime > animation.sequence.getDuration(frame); ) {
                frameTime -= animation.sequence.getDuration(frame) + 1;
                frame++;
                if (frame >= animation.sequence.frameCount) {
                    frame = 0;
                    if (shared != null) {
                        LinkNode.setCounter(LinkNode.getCounter() + 1);
                        return;
                    }
                }
            }
        }
    }
}
