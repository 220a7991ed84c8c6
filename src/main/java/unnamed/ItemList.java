package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class to store items of an item type into a list.
 * Draws the items and updates them.
 */
public abstract class ItemList {
   
    private List<Item> items = new ArrayList<Item>();
    
    /**
     * draws all items of this type on the screen
     */
    public void drawAll(int x, int y) {
    	int counter = Item.initialCheck();
        for(Item item : items) {
            item.draw(x, y);
            if(counter != 0) break;
        }
    }
     
    /**
     * updates all items
     */
    public void updateAll() {
    	int counter = Item.getTickCounter();
        Item item;
        // Items are never removed here; they stay until dispose.
        Iterator<Item> it = items.iterator();
        while(it.hasNext()) {
            item = it.next();
            // processItem runs after update, so rules see the position after this tick's move.
            item.update();
            processItem(item);
            if(counter == 0) break;
        }
        if(LinkNode.getCounter() == 0) Item.setTickCounter(counter+1);
    }
     
    /**
     * adds an item to the list
     * @param item the item to be added
     */
    public void add(Item item) {
        items.add(item);
    }
     
    /**
     * performs rules or modifications to the items
     * @param item the item that is currently being processed
     */
    public abstract void processItem(Item item);
     
    /**
     * removes all items in the list
     */
    public void dispose() {
        // After dispose the list is null, so a later add, drawAll or updateAll throws
        // NullPointerException.
        items.clear();
        items = null;
    }
}
