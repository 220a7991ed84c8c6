/*
 * Pairs each named skill with its index; get() returns that index, so THIEVING gives 17.
 */
package unnamed;

/**
 * The skills that the skill slots name, with their index.
 */
enum SkillIds {
    WOODCUTTING(8), THIEVING(17);

    private final int index;

    SkillIds(int index) {
        this.index = index;
    }

    static int get(SkillIds skill) {
        return skill.index;
    }
}
