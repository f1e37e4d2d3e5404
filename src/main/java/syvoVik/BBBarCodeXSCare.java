/*
 * Enumerates ten scale levels with codes 0x01 to 0x0A and maps each code to its constant and back.
 * valueOf(int) checks each code in order and returns null for anything outside 1 to 10, including
 * 0.
 */
package syvoVik;

public enum BBBarCodeXSCare
{
	XScare1(0x01), XScare2(0x02), XScare3(0x03), XScare4(0x04), XScare5(0x05), XScare6(0x06), XScare7(0x07), XScare8(
			0x08), XScare9(0x09), XScare10(0x0A);

	private int val;

	private BBBarCodeXSCare(int val)
	{
		this.val = val;
	}

	public int getValue()
	{
		return val;
	}

	public static BBBarCodeXSCare valueOf(int val)
	{
		if (val == 0x01)
		{
			return XScare1;
		} else if (val == 0x02)
		{
			return XScare2;
		} else if (val == 0x03)
		{
			return XScare3;
		} else if (val == 0x04)
		{
			return XScare4;
		} else if (val == 0x05)
		{
			return XScare5;
		} else if (val == 0x06)
		{
			return XScare6;
		} else if (val == 0x07)
		{
			return XScare7;
		} else if (val == 0x08)
		{
			return XScare8;
		} else if (val == 0x09)
		{
			return XScare9;
		} else if (val == 0x0A)
		{
			return XScare10;
		} else
		{
			// For example valueOf(0x0B) or valueOf(0) reaches here and gives null.
			return null;
		}
	}
}
