package cold.game;

import java.util.Random;

/**
 * The level digit tables that GameScreen reads. layoutDigits has a row per level (150) and
 * randomDigits a row per hundred refill seeds (300); each row holds 100 digits from '1' to '6',
 * one colour each. The game's own level data is missing, so both tables are filled once from a
 * fixed seed: every start deals the same boards.
 */
public class EncodedTables {
    public static String[] layoutDigits = new String[150];
    public static String[] randomDigits = new String[300];

    static {
        Random random = new Random(150);
        fill(layoutDigits, random);
        fill(randomDigits, random);
    }

    static void fill(String[] table, Random random) {
        for (int row = 0; row < table.length; row++) {
            StringBuilder digits = new StringBuilder();
            for (int n = 0; n < 100; n++) {
                digits.append((char) ('1' + random.nextInt(6)));
            }
            table[row] = digits.toString();
        }
    }
}
