/*
 * Holds a slider value between minValue and maxValue, plus a knob offset in pixels along the track
 * sprite. handleDrag turns a mouse position over the track into a clamped offset and value, then
 * passes a reflected value to the game setting chosen by action id. setValue turns a value into an
 * offset, and setPosition places the track and knob sprites from that offset. refreshWidgets
 * offers each drag to the sliders of the current tab interface and then of the open interface.
 */
package unnamed;

import client.applet.Game;

/**
 * A horizontal slider drawn with a track sprite and a knob sprite; the value maps
 * linearly onto the track width.
 */
public class Slider {
    private final double minValue;
    private final double maxValue;
    private final int knobSpriteId;
    private final int trackSpriteId;
    private int offset = 0;
    private double value;
    private int x;
    private int y;
    private final boolean inverted;
    public Slider( int knobSpriteId, int trackSpriteId, double minValue,double maxValue, boolean inverted ) {
        this.knobSpriteId = knobSpriteId;
        this.trackSpriteId = trackSpriteId;
        this.value = minValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.inverted = inverted;
    }
    public void setPosition(int x, int y){
        this.x = x;
        this.y = y;
        Glyph knob = SpriteCache.get(this.knobSpriteId);
        Glyph track = SpriteCache.get(this.trackSpriteId);
        if(knob != null && track != null){
            track.setPosition(x,y);
            double len = track.width;
            // The knob is pulled left by the same fraction of its own width as offset is of the
            // track, so at full offset its right edge meets the track's end; e.g. track 100, knob
            // 10 and offset 50 put the knob at x+45, centred vertically on the track.
            int startPosition = (int) ((offset / len) * knob.width);
            knob.setPosition(x + offset - startPosition, y - knob.height / 2 + track.height / 2);
        }
    }
    public void handleDrag(int mouseX, int mouseY, int dragOffX, int dragOffY, int actionID){
        boolean alternate = ControlFlags.isAlternate();
        Glyph knob = SpriteCache.get(this.knobSpriteId);
        Glyph track = SpriteCache.get(this.trackSpriteId);
        if(knob != null && track != null){
            int mx = Game.applet.mouseX;
            int my = Game.applet.mouseY;
            double len = track.width;
            // The hit test uses the applet's own mouse position minus the drag offsets: it must
            // lie within the track horizontally and within a knob-high band centred on the track
            // vertically.
            if( mx - dragOffX >= this.x &&
                mx - dragOffX <= this.x+track.width &&
                my-dragOffY >= this.y+(track.height / 2) - (knob.height / 2) &&
                my-dragOffY <= this.y+(track.height / 2) + (knob.height / 2)
            ) {
                // The offset itself comes from the mouseX argument and is clamped to 0 through the
                // track width.
                offset = mouseX - x - dragOffX;
                if(offset >=len) offset = (int) len;
                if(offset <= 0) offset = 0;
                // Inverted sliders map offset 0 to minValue unless the alternate flag is set.
                if(inverted) {
                    value = minValue + ((offset / len) * (maxValue - minValue));
                    if(alternate) {
                        value = maxValue + ((offset / len) * (minValue - maxValue));
                    }
                } else {
                    // Offset 0 maps to maxValue here, e.g. a range of 0 to 4 on a 100-pixel track
                    // with offset 25 gives 3.
                    value = maxValue + ((offset / len) * (minValue - maxValue));
                }
                if(value<minValue) value = minValue;
                if(value>maxValue) value = maxValue;
                dispatchAction(actionID);
            }
        }
    }

    private void dispatchAction(int actionID){
        boolean alternate = ControlFlags.isAlternate();
        try {
            // The value is reflected within the range before use, e.g. a range of 0 to 4 with
            // value 3 passes 1.
            double trueval = minValue + maxValue - value;
            // with the alternate flag set, each action also runs the ones below it
            switch(actionID) {
                case 22304:
                    Game.setBrightness(trueval, false);
                    if(!alternate) break;
                case 22306:
                    Game.setCameraZoom((int) trueval, false);
                    if(!alternate) break;
                case 22308:
                    Game.getSettings().setMusicVolume((int) trueval, false);
                    if(!alternate) break;
                case 22310:
                    Game.getSettings().setSoundVolume((float) trueval, false);
                    break;
                
            }
        } catch(Exception ex){}
    }

    public static void refreshWidgets(int mouseX, int mouseY){
        boolean primary = ControlFlags.isPrimary();
        int interfaceId = Game.tabInterfaceIds[Game.currentTab];
        tab: if (interfaceId != -1) {
            SpriteHolder parent = SpriteHolder.cache[interfaceId];
            if (parent == null || parent.children == null) {
                // The open interface is still offered the mouse.
                break tab;
            }
            for (int k = 0; k < parent.children.length; k++) {
                SpriteHolder child = SpriteHolder.cache[parent.children[k]];
                // With the primary flag set, children that have a slider receive the drag; in
                // screen mode 0 the tab passes drag offsets of 519 and 168, otherwise zero.
                if (child != null && (child.slider != null || !primary))
                    child.slider.handleDrag(mouseX, mouseY,
                            Game.screenMode == 0 ? 519 : 0,
                            Game.screenMode == 0 ? 168 : 0,
                            child.actionId);
                if (!primary) break;
            }

            // The tab is marked for redraw after its children are offered the drag, but not when
            // its interface or child list is missing.
            Game.tabRedraw = true;
        }
        interfaceId = Game.openInterfaceId;
        if (interfaceId != -1) {
            SpriteHolder parent = SpriteHolder.cache[interfaceId];
            if (parent == null || parent.children == null) {
                return;
            }
            for (int k = 0; k < parent.children.length; k++) {
                SpriteHolder child = SpriteHolder.cache[parent.children[k]];
                // Open interface sliders use drag offsets of 4 and 4.
                if (child != null && (child.slider != null || !primary))
                    child.slider.handleDrag(mouseX, mouseY, 4, 4, child.actionId);
                if (!primary) break;
            }
        }
    }

    public void setValue(double value) {
        // The offset is computed against 128 pixels when the track sprite is not loaded.
        int trackWidth = 128;
        boolean alternate = ControlFlags.isAlternate();
        Glyph track = SpriteCache.get(this.trackSpriteId);
        if(track!=null){
            trackWidth = track.width;
        }
        clamp: {
            if(value < minValue) {
                value = minValue;
                if(!alternate) break clamp;
            }
            if(value > maxValue) value = maxValue;
        }
        this.value = value;
        double fraction;
        if(inverted) {
            // When inverted, minValue maps to the full track width and maxValue to 0, unless the
            // alternate flag is set.
            fraction = 1D - ((value - minValue) / (maxValue - minValue));
            if(alternate) {
                fraction = 1D - ((value - maxValue) / (minValue - maxValue));
            }
        } else {
            // Here minValue maps to 0 and maxValue to the full width, e.g. a range of 0 to 4 with
            // value 1 on 128 pixels gives fraction 0.25 and offset 32.
            fraction = 1D - ((value - maxValue) / (minValue - maxValue));
        }
        // setPosition reads this offset to place the knob.
        offset = (int) (fraction * trackWidth);
    }
}
