/*
 * Constant int tables held as static fields, with no code of their own. final fixes only the array
 * references, so any caller can still change entries.
 */
package unnamed;

public class LookupTables {

	/**
	 * Falls from 6 to 0 over the first seven entries, then rises by 1 up to 14, for 21 entries in
	 * all.
	 */
	public static final int triangleWave[] = {
	    6, 5, 4, 3, 2, 1, 0, 1,
	    2, 3, 4, 5, 6, 7, 8, 9,
	    10, 11, 12, 13, 14
	};

	/**
	 * Pairs made of a value from 0 to 16 followed by -1.
	 */
	public static final int lookupPairs[] = {
	    0, -1, 1, -1, 2, -1, 3, -1, 4, -1, 5, -1, 6, -1, 7, -1,
	    8, -1, 9, -1, 10, -1, 11, -1, 12, -1, 13, -1, 14, -1, 15, -1, 16, -1
	};

	public static final int scriptData[] = {
	    1, 2, 38, 89, -39, -20, 41, 1, 38, 89, -39, -20,
	    81, 1, 38, 98, -39, -11, 1, 92, 46, 105, -31, -4,
	    48, 99, 45, 91, -33, -18, 95, 100, 47, 93, -39, -22,
	    122, 1, 66, 86, -37, -23, 189, 1, 55, 86, -39, -23,
	    0, 197, 48, 86, -39, -23, 48, 196, 39, 88, -39, -21,
	    143, 88, 52, 101, -26, -8, 197, 88, 46, 106, -32, -3,
	    135, 196, 55, 92, -34, -17, 192, 197, 51, 89, -36, -20,
	    89, 196, 46, 89, -36, -20, 89, 196, 46, 89, -36, -21
	};

	public static final int flagTable[] = {
	    0, 36, 56, 0, 48, 0, 0, 44,
	    0, 0, 40, 0, 0, 36, 0, 0,
	    32, 0, 0, 28, 0, 56, 56, 0,
	    56, 48, 0, 16, 40, 0, 36, 48,
	    0, 0, 36, 16, 0, 36, 36, 0,
	    0, 0
	};

	/**
	 * countTable and codeTable both have 20 entries, and the last two of each are -1.
	 */
	public static final int countTable[] = {
	    4, 4, 4, 3, 4, 3, 5, 4,
	    5, 4, 4, 4, 5, 4, 4, 5,
	    3, 5, -1, -1
	};

	public static final int codeTable[] = {
	    510, 563, 516, 275, 531, 300, 636, 486,
	    620, 518, 404, 463, 619, 576, 372, 655,
	    243, 627, -1, -1
	};
}
