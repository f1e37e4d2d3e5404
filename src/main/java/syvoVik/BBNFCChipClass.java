/*
 * NFC chip models, each with an integer code. valueOf(int) maps codes 7–11 back to their model and
 * returns null for any other code.
 */
package syvoVik;

/** NFC 芯片型号 */
public enum BBNFCChipClass {

	/** NTAG213 **/
	NTAG213(7),

	/** NTAG215 **/
	NTAG215(8),

	/** NTAG216 **/
	NTAG216(9),
	/** MF0UL11 **/
	MF0UL11(10),

	/** MF0UL21 **/
	MF0UL21(11);

	private int val;

	private BBNFCChipClass(int v) {
		this.val = v;
	}

	public int getValue() {
		return val;
	}

	public static BBNFCChipClass valueOf(int v) {
		switch (v) {
		case 7:
			return BBNFCChipClass.NTAG213;
		case 8:
			return BBNFCChipClass.NTAG215;
		case 9:
			return BBNFCChipClass.NTAG216;
		case 10:
			return BBNFCChipClass.MF0UL11;
		case 11:
			return BBNFCChipClass.MF0UL21;
		}

		return null;
	}
}
