package unnamed;

import java.util.Hashtable;

/**
 * 角色表: ActorInfo by actor id (new Integer(id)).
 * 0..8 gems (resId 73..81), 9 the stone tile (resId 72), 10..21 the characters (resId 400..411).
 */
public final class ActorTable {

    public static Hashtable infos = new Hashtable();

    public ActorTable() {
        reset();
    }

    /**
     * Rebuilds the table with fresh rows.
     */
    public static final void reset() {

        Hashtable table = new Hashtable();
        for (int id = 0; id <= 8; id++) {
            // Ids 0, 3, 4 and 8 are the special kinds and score more.
            boolean special = id == 0 || id == 3 || id == 4 || id == 8;
            table.put(new Integer(id), info(73 + id, 0, -1, -1, special ? 50 : 30));
        }
        table.put(new Integer(9), info(72, 0, -1, -1, 10));
        for (int id = 10; id <= 21; id++) {
            // Even ids lock a tile (variant 1), odd ids drop stones (variant 2).
            if (id % 2 == 0) {
                table.put(new Integer(id), info(400 + id - 10, 1, 0, 1, 0));
            } else {
                table.put(new Integer(id), info(400 + id - 10, 2, 1, 0, 0));
            }
        }
        infos = table;
    }

    private static ActorInfo info(int resId, int variant, int slot0, int slot1, int points) {

        ActorInfo info = new ActorInfo();
        info.resId = resId;
        info.variant = variant;
        info.slots = new int[] {slot0, slot1};
        info.points = (short) points;
        return info;
    }
}
