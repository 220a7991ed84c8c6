/*
 * Plain data: the static entries table and count start empty and are never filled here.
 */
package unnamed;

/**
 * A varbit: bits lowBit..highBit of one varp.
 */
public final class VarbitData {

    public static int count;

    public static VarbitData[] entries = new VarbitData[0];

    public int varpIndex;

    public int lowBit;

    public int highBit;
}
