/*
 * Holds parsed tables in a static array sized by Level.entries.length, each table keeping three
 * parallel integer lists built from the columns of tab-separated rows. load reads the data line by
 * line. A header line names a slot, and the rows after it add their first three fields to the
 * three lists until a terminator row. The finished table goes into that slot. Each call replaces
 * the whole array, so tables from an earlier load are dropped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class DataTable {

    public static DataTable[] tables;
    public ArrayList<Integer> vertices;
    public ArrayList<Integer> definitionIds;
    public ArrayList<Integer> extras;

    public DataTable(ArrayList<Integer> vertices, ArrayList<Integer> definitionIds, ArrayList<Integer> extras) {
        this.vertices = vertices;
        this.definitionIds = definitionIds;
        this.extras = extras;
    }

    public static void load(byte[] data) {
        tables = new DataTable[Level.entries.length];
        LinkNode[] links = Bootstrap.getNodes();
        Scanner scanner = new Scanner(new ByteArrayInputStream(data));

        while (scanner.hasNext()) {
            String line = scanner.nextLine();

            if (line.startsWith("")) {
                // The text after the first character of the header is the slot number; a
                // non-numeric value throws NumberFormatException, and a number outside the array's
                // range throws ArrayIndexOutOfBoundsException.
                int tableIndex = Integer.parseInt(line.substring(1));

                ArrayList firstList = new ArrayList();
                ArrayList secondList = new ArrayList();
                ArrayList thirdList = new ArrayList();

                //noinspection ConstantConditions
                do {
                    String row = scanner.nextLine();

                    //noinspection ConstantConditions
                    if (row.equals("") && links != null) {
                        break;
                    }

                    // Each row needs at least three tab-separated integer fields; extra fields are
                    // ignored, and fewer fields throw ArrayIndexOutOfBoundsException.
                    String[] parts = row.split("\t");

                    int first = Integer.parseInt(parts[0]);
                    int second = Integer.parseInt(parts[1]);
                    int third = Integer.parseInt(parts[2]);

                    // The three lists grow together, so entry i of each list comes from the same
                    // row.
                    firstList.add(first);
                    secondList.add(second);
                    thirdList.add(third);

                    //noinspection ConstantConditions
                } while (links != null);

                DataTable table = new DataTable(firstList, secondList, thirdList);
                tables[tableIndex] = table;
            }

            //noinspection ConstantConditions
            if (links == null) {
                break;
            }
        }

        scanner.close();
    }

}
