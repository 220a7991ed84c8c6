package unnamed;

import client.applet.Game;

/**
 * A horizontal slider. The second widget is the track and the first the knob; the value maps
 * linearly onto the track width.
 */
public class Slider {
    private final double minValue;
    private final double maxValue;
    private final int firstWidgetId;
    private final int secondWidgetId;
    /**
     * Knob position in pixels along the track, from 0 to the track width.
     */
    private int offset = 0;
    private double value;
    private int x;
    private int y;
    private final boolean inverted;
    public Slider( int firstWidgetId, int secondWidgetId, double minValue,double maxValue, boolean inverted ) {
        this.firstWidgetId = firstWidgetId;
        this.secondWidgetId = secondWidgetId;
        this.value = minValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.inverted = inverted;
    }
    public void setPosition(int x, int y){
        this.x = x;
        this.y = y;
        Glyph first = SpriteCache.get(this.firstWidgetId);
        Glyph sec = SpriteCache.get(this.secondWidgetId);
        if(first != null && sec != null){
            final int bx = x;
            final int by = y;
            sec.setPosition(x,y);
            double len = sec.width;
            // The knob is shifted left by the same fraction of its own width so it stays within
            // the track: no shift at offset 0, the whole knob width at the far end.
            int startPosition = (int) (((double) offset / len) * first.width);
            first.setPosition(bx + offset - startPosition, by - first.height / 2 + sec.height / 2);
        }
    }
    public void handleDrag(int mouseX, int mouseY, int dragOffX, int dragOffY, int actionID){
        boolean alternate = ControlFlags.isAlternate();
        Glyph first = SpriteCache.get(this.firstWidgetId);
        Glyph sec = SpriteCache.get(this.secondWidgetId);
        if(first != null && sec != null){
            int mx = Game.applet.mouseX;
            int my = Game.applet.mouseY;
            double len = sec.width;
            // A drag counts only while the pointer, less the drag offset, is over the track
            // horizontally and within the knob height around the track centre.
            if( mx - dragOffX >= this.x &&
                mx - dragOffX <= this.x+sec.width &&
                my-dragOffY >= this.y+(sec.height / 2) - (first.height / 2) &&
                my-dragOffY <= this.y+(sec.height / 2) + (first.height / 2)
            ) {
                // The offset uses the mouseX passed in, while the bounds test above reads the
                // applet's position.
                offset = mouseX - x - dragOffX;
                if(offset >=len) offset = (int) len;
                if(offset <= 0) offset = 0;
                if(inverted) {
                    value = minValue + (((double) offset / len) * (maxValue - minValue));
                    if(alternate) {
                        value = maxValue + (((double) offset / len) * (minValue - maxValue));
                    }
                } else {
                    // The left end maps to maxValue, e.g. range 0..100, track 200, offset 50 gives
                    // 75.
                    value = maxValue + (((double) offset / len) * (minValue - maxValue));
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
            // Actions receive the value mirrored within the range, e.g. range 0..100, value 75
            // gives 25.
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

    /**
     * Offers the mouse to every slider child of the current tab, with offsets 519,168 in fixed
     * mode, then of the open interface with 4,4.
     */
    public static void refreshWidgets(int mouseX, int mouseY){
        boolean primary = ControlFlags.isPrimary();
        int widget = Game.tabInterfaceIds[Game.currentTab];
        tab: if (widget != -1) {
            SpriteHolder subComponent1 = SpriteHolder.cache[widget];
            if (subComponent1 == null || subComponent1.children == null) {
                // The open interface is still offered the mouse.
                break tab;
            }
            int subComponental[];
            int k1 = (subComponental = subComponent1.children).length;
            for (int k = 0; k < k1; k++) {
                int kkSub = subComponental[k];
                SpriteHolder subComponent3 = SpriteHolder.cache[kkSub];
                if (subComponent3 != null && (subComponent3.slider != null || !primary))
                    subComponent3.slider.handleDrag(mouseX, mouseY,
                            Game.screenMode == 0 ? 519 : 0,
                            Game.screenMode == 0 ? 168 : 0,
                            subComponent3.actionId);
                if (!primary) break;
            }

            // The tab is redrawn whenever it has an interface, even if no slider moved.
            Game.tabRedraw = true;
        }
        widget = Game.openInterfaceId;
        if (widget != -1) {
            SpriteHolder subComponent1 = SpriteHolder.cache[widget];
            if (subComponent1 == null || subComponent1.children == null) {
                return;
            }
            int subComponental[];
            int k1 = (subComponental = subComponent1.children).length;
            for (int k = 0; k < k1; k++) {
                int kkSub = subComponental[k];
                SpriteHolder subComponent3 = SpriteHolder.cache[kkSub];
                if (subComponent3 != null && (subComponent3.slider != null || !primary))
                    subComponent3.slider.handleDrag(mouseX, mouseY, 4, 4, subComponent3.actionId);
                if (!primary) break;
            }
        }
    }

    /**
     * The track width falls back to 128 when the track sprite is missing.
     */
    public void setValue(double value) {
        int second = 128;
        boolean alternate = ControlFlags.isAlternate();
        Glyph sec = SpriteCache.get(this.secondWidgetId);
        if(sec!=null){
            second = sec.width;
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
            fraction = 1D - ((value - minValue) / (maxValue - minValue));
            if(alternate) {
                fraction = 1D - ((value - maxValue) / (minValue - maxValue));
            }
        } else {
            // For example, range 0..100, track 200, value 25 gives fraction 0.25 and offset 50.
            fraction = 1D - ((value - maxValue) / (minValue - maxValue));
        }
        offset = (int) (fraction * second);
    }
}
