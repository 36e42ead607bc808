package unnamed;

import static unnamed.Emulator.engine;
import static unnamed.Emulator.get;
import static unnamed.Emulator.key;
import static unnamed.Emulator.set;
import static unnamed.Emulator.waitFor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/** Boards, cursor and key taps for the play tests, on the running engine. */
final class Board {

    /** No line and no move: gem ids 1, 2, 5, 6, 7 shifted by one a row and two a column. */
    static int[][] plainBoard() {
        int[] gems = {1, 2, 5, 6, 7};
        int[][] b = new int[6][6];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                b[r][c] = gems[(r + 2 * c) % 5];
            }
        }
        return b;
    }

    /** Two moves: (2,1) to the left lines up gem 1 in column 0, (1,5) to the left gem 5 in column 4. */
    static int[][] moveBoard() {
        int[][] b = plainBoard();
        b[1][0] = b[2][1] = b[3][0] = 1;
        b[0][4] = b[1][5] = b[2][4] = 5;
        return b;
    }

    static boolean hasLine(int[][] b) {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 4; j++) {
                if (b[i][j] == b[i][j + 1] && b[i][j] == b[i][j + 2] || b[j][i] == b[j + 1][i] && b[j][i] == b[j + 2][i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Puts gems of these ids on the engine's board, each knowing its row and column. */
    static void setBoard(int[][] ids) throws Throwable {
        Object engine = engine();
        // Reflective constructors fail under the MIDlet class loader; a method handle does not.
        MethodHandle make = MethodHandles.lookup().findConstructor(
                engine.getClass().getClassLoader().loadClass("unnamed.Actor"),
                MethodType.methodType(void.class, int.class, int.class, int.class));
        Object[][] tiles = (Object[][]) get(engine, "tiles");
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                tiles[r][c] = make.invoke(ids[r][c], c * 38 + 25, r * 38 + 35);
                set(tiles[r][c], "row", r);
                set(tiles[r][c], "col", c);
            }
        }
    }

    /** The gem ids on the engine's board. */
    static int[][] ids() throws Exception {
        Object[][] tiles = (Object[][]) get(engine(), "tiles");
        int[][] ids = new int[6][6];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                ids[r][c] = val(get(tiles[r][c], "info"), "resId");
            }
        }
        return ids;
    }

    static void cursorAt(int row, int col) throws Exception {
        Object engine = engine();
        set(engine, "cursorRow", row);
        set(engine, "cursorCol", col);
        set(engine, "cursorX", col * 38 + 25);
        set(engine, "cursorY", row * 38 + 35);
        set(engine, "gemPicked", false);
    }

    /** Presses a key in play and waits two ticks, so the next key does not replace it before a tick. */
    static void tap(int code) throws Exception {
        long tick = (Long) get(engine(), "levelTicks");
        key(code);
        waitFor(() -> (Long) get(engine(), "levelTicks") >= tick + 2, 3000);
    }

    static int val(Object o, String field) throws Exception {
        return ((Number) get(o, field)).intValue();
    }
}
