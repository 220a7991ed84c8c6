package unnamed;

import client.applet.Game;
import client.applet.GameApplet;

/**
 * Handles mouse wheel input for the camera zoom, the chat area and scrollable
 * interface components.
 */
public class ViewScroller {

    /** If the wheel may zoom the camera; cleared while the mouse is over a scrollable component. */
    private static boolean hoverEnabled = true;

    /** If the open interface should react to the wheel. */
    public static boolean dragEnabled = true;

    /**
     * Zooms the camera with the mouse wheel.
     * @param gameApplet The parent client.
     * @param rotation The wheel rotation; -1 lowers the zoom value.
     */
    public static void autoScroll(GameApplet gameApplet, int rotation) {  
        boolean primary = ControlFlags.isPrimary();
        // While input is locked the wheel does nothing here, and chat scrolling is not checked
        // either.
        if (Game.applet.inputLocked) {
            return;
        }
        // Zooming needs no open interface and no scrollable component under the mouse, since
        // hoverEnabled is cleared by the hover handlers; with shiftToZoom set, shift must also be
        // held.
        if (Game.shiftToZoom ? gameApplet.shiftDown && hoverEnabled && Game.openInterfaceId == -1 : hoverEnabled && Game.openInterfaceId == -1) {
            if (Game.getSettings().chatWheelScroll) {
        		// the wheel scrolls the chat while the mouse is over it
            	if (gameApplet.mouseX > 0 && gameApplet.mouseX < 512 &&
            		gameApplet.mouseY > Game.frameHeight - 165
            		- Game.chatOffset && gameApplet.mouseY < Game.frameHeight - 25)
            		return;
        	}
        	
            // A step down happens only while the zoom is above 100, so it can end below 100, e.g.
            // 110 becomes 85.
            if (rotation == -1) {
                if (Game.cameraZoom > 100) {
                    Game.setCameraZoom(Game.cameraZoom - 25, true);
                    if (primary) {
                        return;
                    }
                } else {
                	return;
                }
            }
            // Any rotation other than -1 steps up by 25 while below 1400, so the zoom can reach
            // 1424, e.g. 1399 becomes 1424.
            if (Game.cameraZoom < 1400) {
                Game.setCameraZoom(Game.cameraZoom + 25, true);
            }
        }
    }

    /**
     * Scrolls the chat area with the mouse wheel.
     * @param gameApplet The parent client.
     * @param rotation The wheel rotation.
     */
    public static void scrollWheelView(GameApplet gameApplet, int rotation) {  
        int mouseX = gameApplet.mouseX;
        int mouseY = gameApplet.mouseY;
    
        if (!Game.getSettings().chatWheelScroll) {
            return;
        }
           
        // In fixed mode the chat box is x 1..511, y 339..477; in mode 1 it is the bottom 170
        // pixels plus chatOffset, up to x 519. No other screen mode scrolls the chat.
        if (
        	(mouseX > 0 && mouseX < 512 && mouseY > 338 && mouseY < 478 && Game.screenMode == 0) ||
        	(Game.screenMode == 1 && mouseX > 0 && mouseX <= 519
        		&& mouseY >= GameApplet.frameHeight - 170 - (Game.screenMode == 0 ? 0 : Game.chatOffset)
        		&& mouseY < GameApplet.frameHeight)
        ) {
        	int amount = 28;
        	// A positive rotation lowers the position by 28 per notch, e.g. position 100 with
        	// rotation 2 gives 44.
        	int scrollPos = Game.chatScrollPosition - rotation * amount;

            if (scrollPos < 0)
                scrollPos = 0;
            // The upper bound is the content height less the 110 visible rows, plus chatOffset
            // outside fixed mode. It is applied after the floor, so content shorter than the view
            // leaves a negative position.
            if (scrollPos > Game.chatScrollHeight - (110 + (Game.screenMode == 0 ? 0 : Game.chatOffset)))
                scrollPos = Game.chatScrollHeight - (110 + (Game.screenMode == 0 ? 0 : Game.chatOffset));
            
            // The chat is redrawn only when the position actually changes.
            if (Game.chatScrollPosition != scrollPos) {
                Game.chatScrollPosition = scrollPos;
                Game.chatRedraw = true;
            }
        }
        
    }

    /**
     * Scrolls the scrollable component of the current tab that is under the mouse.
     * @param gameApplet The parent client.
     * @param mouseX unused
     * @param mouseY unused
     * @param childIndex index of the scrollable component
     * @param childX x location of the component
     * @param childY y location of the component
     * @param width width of the component
     * @param height height of the component
     * @param rotation The wheel rotation.
     */
    public static void handleHoverWheel(GameApplet gameApplet, int mouseX, int mouseY, int childIndex, int childX, int childY, int width, int height, int rotation) {
        boolean alternate = ControlFlags.isAlternate();
        // An id of -1 means the current tab shows no interface.
        int interfaceId = Game.tabInterfaceIds[Game.currentTab];
        if (interfaceId != -1) {

            SpriteHolder parent = SpriteHolder.cache[interfaceId];
            // Tab area origin: 218 and 298 in from the frame's right and bottom in fixed mode;
            // otherwise 197 in from the right and 267 above a bottom strip of 37 pixels on frames
            // at least 900 wide, 74 on narrower ones.
            int baseX = (Game.screenMode == 0 ? (Game.frameWidth - 218) : (Game.frameWidth - 197));
            int baseY = (Game.screenMode == 0 ? (Game.frameHeight - 298) : ((Game.frameHeight - ((Game.frameWidth >= 900) ? 37 : 74)) - 267));

            if (parent.children == null)
                return;

            // The first child with a positive scrollMax supplies the bounds; if there is none, the
            // values the caller passed in are used.
            for (int i = 0; i < parent.children.length; i++) {
                if (SpriteHolder.cache[parent.children[i]].scrollMax > 0) {
                    childIndex = i;
                    childX = parent.childX[i];
                    childY = parent.childY[i];
                    width = SpriteHolder.cache[parent.children[i]].width;
                    height = SpriteHolder.cache[parent.children[i]].height;
                    if (!alternate) break;
                }
                if (alternate) break;
            }

            // Bounds are exclusive and relative to the tab origin.
            if (Game.getSettings().tabWheelScroll
                    && gameApplet.mouseX > baseX + childX && gameApplet.mouseY > baseY + childY
                    && gameApplet.mouseX < baseX + childX + width
                    && gameApplet.mouseY < baseY + childY + height) {
                // Clearing this stops autoScroll from zooming while the mouse is over the list.
                hoverEnabled = false;
                // Above zero either direction moves 30 per notch; at zero or below only a positive
                // rotation applies. From 10, a rotation of -1 still gives -20.
                if (SpriteHolder.cache[parent.children[childIndex]].scrollPosition > 0) {
                    SpriteHolder.cache[parent.children[childIndex]].scrollPosition += rotation * 30;
                    return;
                } else {
                    if(rotation > 0) SpriteHolder.cache[parent.children[childIndex]].scrollPosition += rotation * 30;
                    return;
                }
            } else {
                hoverEnabled = true;
            }

        }
    }

    /**
     * Scrolls the scrollable component of the open interface that is under the mouse.
     * @param gameApplet The parent client.
     * @param mouseX unused
     * @param mouseY unused
     * @param childIndex unused
     * @param childX x location of the component
     * @param childY y location of the component
     * @param width width of the component
     * @param height height of the component
     * @param rotation The wheel rotation.
     */
    public static void handleWheelDrag(GameApplet gameApplet, int mouseX, int mouseY, int childIndex, int childX, int childY, int width, int height, int rotation) {
        boolean alternate = ControlFlags.isAlternate();
        if (Game.openInterfaceId != -1) {
            int interfaceId = Game.openInterfaceId;
            int interfaceWidth = 512;
            int interfaceHeight = 334;
            // Interfaces are 512x334, placed 240 and 167 left of and above the frame centre.
            // Outside fixed mode, up to three 30-pixel steps pull them left and up while they
            // reach into the 225-pixel side panel or 182-pixel chat strip, never below 0. A frame
            // 800 wide gives baseX 160, then 130, 100, 70.
            int baseX = (Game.frameWidth / 2) - (240);
            int baseY = (Game.frameHeight / 2) - (167);
        	int steps = 3;
        	if(Game.screenMode == 0) steps = 0;

	        for(int i = 0; i < steps; i++) {
	            if(baseX + interfaceWidth > Game.frameWidth - 225) {
	                baseX -= 30;
	                if(baseX < 0) baseX = 0;
	            }
	            if(baseY + interfaceHeight > Game.frameHeight - 182) {
	                baseY -= 30;
	                if(baseY < 0) baseY = 0;
	            }
	            if (alternate) break;
	        }
            
            SpriteHolder parent = SpriteHolder.cache[interfaceId];

            // Fixed mode draws interfaces at 4,4.
            int drawX = (Game.screenMode == 0 ? 4 : baseX);
            int drawY = (Game.screenMode == 0 ? 4 : baseY);

            SpriteHolder scrollable = null;
            // Hidden children are skipped. A later match overwrites an earlier one, and the search
            // ends at the first direct child with a positive scrollMax.
            for (int i = 0; i < parent.children.length; i++) {
                if (SpriteHolder.cache[parent.children[i]].hidden && !alternate) {
                    continue;
                }
                if (SpriteHolder.cache[parent.children[i]].children != null) {
                    for (int j = 0; j < SpriteHolder.cache[parent.children[i]].children.length; j++) {
                        SpriteHolder child = SpriteHolder.cache[SpriteHolder.cache[parent.children[i]].children[j]];
                        if (child.scrollMax != 0 || alternate) {
                            childX = SpriteHolder.cache[parent.children[i]].childX[j] + parent.childX[i];
                            childY = SpriteHolder.cache[parent.children[i]].childY[j] + parent.childY[i];
                            width = child.width;
                            height = child.height;
                            scrollable = child;
                            if (!alternate) break;
                        }
                        if (alternate) break;
                    }
                }
                if (SpriteHolder.cache[parent.children[i]].scrollMax > 0) {
                    childX = parent.childX[i];
                    childY = parent.childY[i];
                    width = SpriteHolder.cache[parent.children[i]].width;
                    height = SpriteHolder.cache[parent.children[i]].height;
                    scrollable = SpriteHolder.cache[parent.children[i]];
                    if (!alternate) break;
                }
                if (alternate) break;
            }

            // With dragEnabled cleared the search still runs, but nothing scrolls.
            if (!dragEnabled)
                return;

            hover: {
                if (scrollable != null
                        && gameApplet.mouseX > drawX + childX && gameApplet.mouseY > drawY + childY
                        && gameApplet.mouseX < drawX + childX + width
                        && gameApplet.mouseY < drawY + childY + height) {
                    hoverEnabled = false;
                    // Interfaces move 15 per notch, half the tab step.
                    if (scrollable.scrollPosition > 0) {
                        scrollable.scrollPosition += rotation * 15;
                        if (!alternate) break hover;
        	        }
        	        if (rotation > 0) {
        	            scrollable.scrollPosition += rotation * 15;
        	            if (alternate) hoverEnabled = true;
        	        }
                } else {
                    hoverEnabled = true;
                }
            }
            // Every other direct child with a positive scrollMax under the mouse also scrolls 15
            // per notch; the one scrolled in the pass above is skipped.
            for (int i = 0; i < parent.children.length; i++) {
                if (SpriteHolder.cache[parent.children[i]].scrollMax > 0 && SpriteHolder.cache[parent.children[i]] != scrollable || alternate) {
                    if (gameApplet.mouseX > drawX + parent.childX[i] && gameApplet.mouseY > drawY + parent.childY[i]
                            && gameApplet.mouseX < drawX + parent.childX[i]
                            + SpriteHolder.cache[parent.children[i]].width
                            && gameApplet.mouseY < drawY + parent.childY[i]
                            + SpriteHolder.cache[parent.children[i]].height) {
                        hoverEnabled = false;
                        SpriteHolder.cache[parent.children[i]].scrollPosition += rotation * 15;
                        if (alternate) hoverEnabled = true;
                    } else {
                        hoverEnabled = true;
                    }
                }
                if (alternate) break;
            }

        }

    }

}
