/*
 * Fills the game area with white bubbles of random sizes placed above the visible area. On each
 * update it holds bubbles at the floor, fades those that sit there long enough, and respawns faded
 * ones above the screen. While bubbles are switched off, they fade to zero alpha and stay there.
 */
package unnamed;

import client.applet.Game;
import java.util.Random;

/**
 * A list of animated bubbles.
 */
public class BubbleList extends ItemList {
    private static final Random random = new Random();

    public BubbleList() {
    	int tickCounter = Bubble.getTickCounter();
        for (int i = 0; i < 150; i++) {
            // sizeRandom is 0 to 49; with a nonzero tick counter, 0–25 gives radius 2, 26–35 gives
            // 3, 36–45 gives 4 and 46–49 gives 5, e.g. 40 gives 4.
            int sizeRandom = random.nextInt(50);
            
            int bubbleSize = 1;

            sizing: {
                if (sizeRandom <= 25) {
                    bubbleSize = 2;
                    if(tickCounter != 0) break sizing;
                }
                if (sizeRandom <= 35) {
                    bubbleSize = 3;
                    if(tickCounter != 0) break sizing;
                }
                if (sizeRandom <= 45) {
                    bubbleSize = 4;
                    if(tickCounter != 0) break sizing;
                }
                if (sizeRandom > 45) bubbleSize = 5;
            }
            add(new Bubble(nextX(), nextY(), bubbleSize, 110));
            
            if(tickCounter == 0) break;
        }
    }

    /**
     * Processes the bubble as the animation should be.
     */
    @Override
	public void processItem(Item item) {
    	int tickCounter = Bubble.initialCheck();
        Bubble bubble = (Bubble) item;
        if (!Game.bubblesActive) {
            if (item.getAlpha() > 0)
                item.fade(16);
            if (item.getAlpha() <= 0) {
                item.setAlpha(0);
            }
            return;
        }

        // A bubble that passes five pixels below the floor is held there and counts updates; at
        // 100 it fades by 80.
        if (item.getY() >= Game.gameAreaHeight + 5) {
            item.setY(Game.gameAreaHeight + 5);
            bubble.setCount(bubble.getCount() + 1);
            if (bubble.getCount() >= 100) {
                item.fade(80);
                if(tickCounter != 0) bubble.setCount(0);
            }
        } else {
            bubble.setCount(0);
        }

        if (item.getAlpha() <= 0 && Game.bubblesActive) {
            item.setAlpha(256);
            item.setX(nextX());
            item.setY(nextY());
        }

    }

    private int nextX() {
        return random.nextInt(Game.gameAreaWidth);
    }

    /**
     * A negative y of up to two screen heights above the top staggers when respawned bubbles come
     * into view.
     */
    private int nextY() {
        return -random.nextInt(Game.gameAreaHeight * 2);
    }

}
