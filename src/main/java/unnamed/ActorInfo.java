package unnamed;

/**
 * 角色扩展信息: one row of ActorTable.
 */
public final class ActorInfo {

    /** The ImageResource id of the actor's animation; gem kinds are told apart by it. */
    public int resId;

    /** 1 = the character uses slots[0], 2 = a random slot; 0 = no trap. */
    public int variant;

    /** Trap types for applyTrap: 0 locks a tile, 1 drops stone tiles; -1 = none. */
    public int[] slots = {-1, -1};

    /** Points per cleared gem. */
    public short points;
}
