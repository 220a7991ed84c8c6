/*
 * Describes one node in a tree of skill slots; leaves return null from getChildren().
 */
package unnamed;

import java.awt.Dimension;

/**
 * A skill slot: its size, name, id, skill data {skill index, value} and children (null for a leaf).
 */
interface SlotSpec {

    Dimension getSize();

    String getName();

    int getId();

    int[] getSkillData();

    SlotSpec[] getChildren();
}
