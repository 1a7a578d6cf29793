package app;

import static org.junit.Assert.assertEquals;

import app.core.GameUtils;
import org.junit.Test;

public class GameUtilsTest {

    /** Lengths of aimed shots rest on the integer square root: the floor, for non-squares too. */
    @Test
    public void integerSquareRootIsTheFloor() {
        // 2 * 2 = 4 <= 8 < 9, so the floor is 2; 9 is an exact square.
        assertEquals(2, GameUtils.isqrt(8));
        assertEquals(3, GameUtils.isqrt(9));
    }
}
