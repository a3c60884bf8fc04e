/*
 * Builds arrays of weapon entries from two hard-coded integer tables. loadWeaponData picks a group
 * of rows, from firstTable when weaponId is zero and from secondTable otherwise. It creates one
 * WeaponData for each 11-value entry in each row and returns them as a jagged array that mirrors
 * the group's rows. The private constructor keeps eight of the eleven values and turns one into a
 * boolean. Each call builds new objects, so changing a returned entry never changes the tables.
 */
package unnamed;

/**
 * Instances are created only by loadWeaponData, because the constructor is private. The eight
 * public fields are mutable and hold copies of table values.
 */
public final class WeaponData {

    /**
     * Holds entry value 0, for example 22 for the first entry of firstTable group 0, row 0.
     */
    public int slot;
    public int sprite;
    /**
     * Holds entry value 3, for example 80 for the third entry of firstTable group 0, row 0.
     */
    public int offset;
    /**
     * True when entry value 4 is nonzero.
     */
    public boolean flag;

    /**
     * Holds entry value 5, while range, cost and delay below hold entry values 7, 8 and 9.
     */
    public int damage;
    public int range;
    public int cost;
    public int delay;

    /**
     * Arguments follow an entry's 11 values in order. The values passed as id (index 1), param7
     * (index 6) and param11 (index 10) are accepted but not stored. For example, secondTable group
     * 6, row 1, entry 1 is 9,2,0,0,0,0,0,120,15,1,20, which gives slot 9, sprite 0, offset 0, flag
     * false, damage 0, range 120, cost 15 and delay 1, and drops 2, 0 and 20.
     */
    private WeaponData(int slot, int id, int sprite, int offset,
                       int flag, int damage, int param7, int range,
                       int cost, int delay, int param11) {
        this.slot = slot;
        this.sprite = sprite;
        this.offset = offset;
        // Any nonzero value becomes true, so 1 and 2 both give true and only 0 gives false.
        this.flag = (flag != 0);
        this.damage = damage;
        this.range = range;
        this.cost = cost;
        this.delay = delay;
    }

    // int[row][0] = row index, int[row][1] = entry count, then 11 values per entry
    private static int[][][] firstTable = {
            // 0
            {
                    {0, 5,
                            22, 0, 6, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 5, 0, 1, 1, 0, 0, 0, 0, 0,
                            24, 0, 40, 80, 1, 2, 0, 0, 1, 0, 0,
                            25, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0,
                            26, 0, 16, 16, 1, 3, 0, 3, 2, 0, 0
                    },
                    {1, 1, 18, 0, 16, 0, 1, 1, 0, 1, 2, 0, 0},
                    {2, 1, 19, 0, 0, 0, 1, 1, 0, 0, 2, 0, 0},
                    {3, 1, 17, 0, 2, 1, 1, 1, 0, 1, 1, 0, 0},
                    {4, 1, 16, 0, 40, 80, 1, 3, 0, 3, 2, 0, 0},
                    {5, 1, 28, 0, 16, 0, 1, 3, 0, 3, 2, 0, 0},
                    {6, 1, 51, 0, 1, 0, 1, 1, 0, 1, 2, 0, 0},
                    {7, 1, 20, 0, 3, 0, 1, 1, 0, 0, 0, 0, 0},
                    {8, 1, 30, 0, 0, 0, 1, 3, 0, 3, 2, 0, 0},
                    {9, 1, 22, 0, 6, 0, 0, 1, 0, 0, 0, 0, 0},
                    {10, 2,
                            22, 0, 6, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 5, 0, 1, 1, 0, 0, 0, 0, 0
                    },
                    {11, 3,
                            22, 0, 6, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 5, 0, 1, 1, 0, 0, 0, 0, 0,
                            24, 0, 40, 80, 1, 2, 0, 0, 1, 0, 0
                    },
                    {12, 5,
                            22, 0, 6, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 5, 0, 1, 1, 0, 0, 0, 0, 0,
                            24, 0, 40, 80, 1, 2, 0, 0, 1, 0, 0,
                            25, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0,
                            26, 0, 16, 16, 1, 3, 0, 3, 2, 0, 0
                    },
                    {13, 2,
                            7, 0, 32, 0, 1, 1, 0, 0, 2, 0, 0,
                            8, 0, 32, 0, 1, 1, 0, 0, 2, 0, 0
                    }
            },
            // 1
            {
                    {0, 5,
                            22, 0, 11, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 10, 0, 0, 1, 0, 0, 0, 0, 0,
                            24, 0, 16, 0, 1, 2, 0, 2, 2, 0, 0,
                            25, 0, 32, 0, 1, 2, 0, 0, 2, 0, 0,
                            26, 0, 32, 0, 1, 3, 0, 3, 2, 0, 0
                    },
                    {1, 1, 18, 0, 32, 0, 1, 2, 0, 2, 2, 0, 0},
                    {2, 1, 19, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0},
                    {3, 1, 17, 0, 64, 0, 1, 1, 0, 1, 1, 0, 0},
                    {4, 1, 16, 0, 32, 80, 1, 2, 0, 2, 2, 0, 0},
                    {5, 1, 27, 0, 2, 0, 1, 1, 0, 1, 1, 0, 0},
                    {6, 1, 22, 0, 11, 0, 0, 1, 0, 0, 0, 0, 0},
                    {7, 2,
                            22, 0, 11, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 10, 0, 0, 1, 0, 0, 0, 0, 0
                    },
                    {8, 3,
                            22, 0, 11, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 10, 0, 0, 1, 0, 0, 0, 0, 0,
                            24, 0, 12, 0, 1, 1, 0, 0, 0, 0, 0
                    },
                    {9, 5,
                            22, 0, 11, 0, 0, 1, 0, 0, 0, 0, 0,
                            23, 0, 10, 0, 0, 1, 0, 0, 0, 0, 0,
                            24, 0, 16, 0, 1, 2, 0, 2, 2, 0, 0,
                            25, 0, 32, 0, 1, 2, 0, 0, 2, 0, 0,
                            26, 0, 32, 0, 1, 3, 0, 3, 2, 0, 0
                    },
                    {10, 2,
                            7, 0, 32, 0, 1, 1, 0, 0, 2, 0, 0,
                            8, 0, 32, 0, 1, 1, 0, 0, 2, 0, 0
                    },
                    {11, 1, 29, 0, 0, 0, 1, 3, 0, 3, 2, 0, 0}
            },
            // 2
            {
                    {0, 4,
                            22, 0, 18, 0, 0, 1, 0, 1, 1, 0, 0,
                            23, 0, 24, 0, 0, 1, 0, 1, 1, 0, 0,
                            24, 0, 40, 0, 0, 3, 0, 3, 2, 0, 0,
                            25, 0, 1, 1, 1, 1, 0, 1, 2, 0, 0
                    },
                    {1, 1, 18, 0, 16, 0, 1, 2, 0, 2, 2, 0, 0},
                    {2, 1, 19, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0},
                    {3, 1, 17, 0, 1, 1, 0, 1, 0, 1, 2, 0, 0},
                    {4, 1, 16, 0, 16, 16, 0, 3, 0, 3, 2, 0, 0},
                    {5, 1, 22, 0, 18, 0, 0, 1, 0, 1, 1, 0, 0},
                    {6, 2,
                            22, 0, 18, 0, 0, 1, 0, 1, 1, 0, 0,
                            23, 0, 24, 0, 0, 1, 0, 1, 1, 0, 0
                    },
                    {7, 3,
                            22, 0, 18, 0, 0, 1, 0, 1, 1, 0, 0,
                            23, 0, 24, 0, 0, 1, 0, 1, 1, 0, 0,
                            24, 0, 40, 0, 0, 3, 0, 3, 2, 0, 0
                    },
                    {8, 4,
                            22, 0, 18, 0, 0, 1, 0, 1, 1, 0, 0,
                            23, 0, 24, 0, 0, 1, 0, 1, 1, 0, 0,
                            24, 0, 40, 0, 0, 3, 0, 3, 2, 0, 0,
                            25, 0, 1, 1, 1, 1, 0, 1, 2, 0, 0
                    },
                    {9, 2,
                            7, 0, 32, 0, 1, 1, 0, 0, 2, 0, 0,
                            8, 0, 32, 0, 1, 1, 0, 0, 2, 0, 0
                    },
                    {10, 1, 26, 0, 2, 0, 1, 2, 0, 2, 2, 0, 0},
                    {11, 1, 27, 0, 0, 0, 1, 1, 0, 1, 1, 0, 0}
            }
    };

    // same layout as firstTable: row index, entry count, then 11 values per entry
    private static int[][][] secondTable = {
            // 0
            {
                    {0, 1, 12, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                    {6, 2,
                            9, 3, 1, 1, 0, 0, 0, 80, 10, 0, 20,
                            10, 1, 1, 1, 0, 0, 1, 100, 10, 0, 20
                    }
            },
            // 1
            {
                    {0, 1, 19, 0, 0, 0, 0, 0, 0, 10, 10, 0, 20},
                    {7, 1, 18, 2, 1, 0, 0, 0, 0, 80, 15, 1, 20}
            },
            // 2
            {
                    {0, 1, 17, 0, 0, 0, 0, 0, 0, 10, 10, 0, 20},
                    {10, 1, 16, 1, 1, 0, 0, 0, 0, 40, 5, 1, 20}
            },
            // 3
            {
                    {0, 1, 18, 0, 0, 0, 0, 0, 0, 10, 10, 0, 20},
                    {10, 1, 28, 1, 1, 0, 0, 0, 0, 40, 15, 1, 20}
            },
            // 4
            {
                    {0, 1, 16, 2, 2, 1, 1, 0, 0, 120, 20, 0, 35},
                    {7, 1, 11, 1, 1, 1, 1, 0, 0, 120, 5, 0, 35}
            },
            // 5
            {
                    {0, 1, 19, 2, 0, 0, 0, 0, 1, 100, 15, 1, 20}
            },
            // 6
            {
                    {0, 1, 9, 0, 0, 0, 0, 0, 0, 80, 15, 1, 20},
                    {2, 2,
                            9, 0, 0, 0, 0, 0, 0, 80, 15, 1, 20,
                            9, 2, 0, 0, 0, 0, 0, 120, 15, 1, 20
                    }
            },
            // 7
            {
                    {0, 1, 9, 2, 1, 1, 1, 0, 0, 120, 20, 0, 35},
                    {2, 1, 11, 1, 1, 0, 2, 0, 1, 65, 35, 1, 20}
            },
            // 8
            {
                    {0, 1, 9, 0, 0, 0, 0, 0, 1, 10, 10, 1, 20},
                    {7, 1, 19, 2, 1, 0, 0, 0, 1, 80, 15, 1, 20}
            },
            // 9
            {
                    {0, 1, 9, 1, 1, 0, 1, 0, 1, 80, 30, 1, 20},
                    {2, 1, 11, 2, 0, 1, 2, 0, 1, 60, 15, 1, 20}
            },
            // 10
            {
                    {0, 1, 9, 0, 0, 0, 0, 0, 1, 10, 10, 1, 20},
                    {8, 1, 27, 2, 1, 0, 0, 0, 1, 220, 15, 1, 20}
            },
            // 11
            {
                    {0, 1, 9, 1, 0, 0, 0, 0, 1, 65, 0, 1, 10},
                    {12, 1, 23, 1, 1, 0, 1, 2, 1, 30, 0, 1, 20}
            },
            // 12
            {
                    {0, 1, 9, 1, 1, 0, 1, 0, 1, 80, 30, 1, 20},
                    {2, 1, 11, 2, 0, 1, 2, 0, 1, 60, 15, 1, 20}
            },
            // 13
            {
                    {0, 1, 9, 1, 1, 0, 1, 0, 1, 80, 30, 1, 20},
                    {2, 1, 11, 2, 0, 1, 2, 0, 1, 60, 15, 1, 20}
            },
            // 14
            {
                    {0, 1, 9, 1, 1, 0, 1, 0, 1, 80, 30, 1, 20},
                    {2, 1, 11, 2, 0, 1, 2, 0, 1, 60, 15, 1, 20}
            },
            // 15
            {
                    {0, 1, 9, 1, 1, 0, 1, 0, 1, 80, 30, 1, 20},
                    {2, 1, 11, 2, 0, 1, 2, 0, 1, 60, 15, 1, 20}
            },
            // 16
            {
                    {0, 1, 9, 1, 1, 0, 1, 0, 1, 80, 30, 1, 20},
                    {2, 1, 11, 2, 0, 1, 2, 0, 1, 60, 15, 1, 20}
            }
    };

    // weaponId: zero reads firstTable, anything else reads secondTable
    // idx: row of secondTable
    // row: row of firstTable
    public static WeaponData[][] loadWeaponData(int weaponId, int idx, int row) {
        // The id parameter is weaponId, and the printed row value matters only on the firstTable
        // path.
        System.out.println("  id ===== " + weaponId + "  weaponid ========= " + row);
        WeaponData[][] result;
        // Only exactly zero selects firstTable, with row as the group and idx ignored. Any other
        // weaponId, negative ones included, selects secondTable, with idx as the group and row
        // ignored.
        if (weaponId == 0) {
            // There is one result row for each row in the group. firstTable has groups 0 to 2 and
            // secondTable has groups 0 to 16; any other index throws
            // ArrayIndexOutOfBoundsException. For example, row 0 of firstTable has 14 rows, so
            // result has length 14.
            result = new WeaponData[firstTable[row].length][];
            for (int i = 0; i < result.length; i++) {
                // Element 1 of a row sets how many entries are read from it, and result[i] gets
                // exactly that length. A row therefore needs at least 2 + count * 11 values, or
                // the loop throws. Adding an entry means raising the count and appending 11
                // values.
                int count = firstTable[row][i][1];
                result[i] = new WeaponData[count];
                for (int j = 0; j < count; j++) {
                    // Entry j starts at index 2 + j * 11, and its k-th value sits at that start
                    // plus k. For example, with j = 2 the entry begins at index 24 and ends at 34,
                    // after the two header values and the 22 values of entries 0 and 1. firstTable
                    // group 0, row 0, entry 2 reads 24,0,40,80,1,2,0,0,1,0,0, which gives slot 24,
                    // sprite 40, offset 80, flag true, damage 2, range 0, cost 1 and delay 0.
                    result[i][j] = new WeaponData(
                            firstTable[row][i][2 + j * 11],
                            firstTable[row][i][2 + j * 11 + 1],
                            firstTable[row][i][2 + j * 11 + 2],
                            firstTable[row][i][2 + j * 11 + 3],
                            firstTable[row][i][2 + j * 11 + 4],
                            firstTable[row][i][2 + j * 11 + 5],
                            firstTable[row][i][2 + j * 11 + 6],
                            firstTable[row][i][2 + j * 11 + 7],
                            firstTable[row][i][2 + j * 11 + 8],
                            firstTable[row][i][2 + j * 11 + 9],
                            firstTable[row][i][2 + j * 11 + 10]
                    );
                }
            }
        } else {
            // Groups in secondTable have one or two rows. For example, idx 5 gives a result of
            // length 1, and idx 6 gives length 2 with rows of 1 and 2 entries.
            result = new WeaponData[secondTable[idx].length][];
            for (int i = 0; i < result.length; i++) {
                int count = secondTable[idx][i][1];
                result[i] = new WeaponData[count];
                for (int j = 0; j < count; j++) {
                    // The same 11-value stride and argument order apply as on the firstTable path.
                    result[i][j] = new WeaponData(
                            secondTable[idx][i][2 + j * 11],
                            secondTable[idx][i][2 + j * 11 + 1],
                            secondTable[idx][i][2 + j * 11 + 2],
                            secondTable[idx][i][2 + j * 11 + 3],
                            secondTable[idx][i][2 + j * 11 + 4],
                            secondTable[idx][i][2 + j * 11 + 5],
                            secondTable[idx][i][2 + j * 11 + 6],
                            secondTable[idx][i][2 + j * 11 + 7],
                            secondTable[idx][i][2 + j * 11 + 8],
                            secondTable[idx][i][2 + j * 11 + 9],
                            secondTable[idx][i][2 + j * 11 + 10]
                    );
                }
            }
        }
        // The outer length equals the number of rows in the chosen group, and each inner length
        // equals that row's count. An inner array is empty only if a count of zero is put in a
        // table.
        return result;
    }
}
