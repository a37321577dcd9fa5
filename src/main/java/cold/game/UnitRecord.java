/*
 * Packs an id and six integer values into one seven-slot array, with the id at index 0 and the
 * values in order after it.
 */
package cold.game;

public class UnitRecord {
    int[] values = new int[7];

    public UnitRecord(int id, int value1, int value2, int value3, int value4, int value5, int value6) {
        this.values[0] = id;
        this.values[1] = value1;
        this.values[2] = value2;
        this.values[3] = value3;
        this.values[4] = value4;
        this.values[5] = value5;
        this.values[6] = value6;
    }
}
