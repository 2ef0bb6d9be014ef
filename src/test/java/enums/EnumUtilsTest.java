package enums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Screens save an int-held enum value as its ordinal and read it back by indexing values.
 */
public class EnumUtilsTest {

    @Test
    public void savedOrdinalMapsBackToTheValue() {
        assertArrayEquals(new int[] {1, 2, 3}, EnumUtils.values(3));
        for (int value = 1; value <= 3; value++) {
            assertEquals(value, EnumUtils.values(3)[EnumUtils.ordinal(value)]);
        }
    }
}
