/*
 * Two resolution constants with codes 0x08 and 0x0C; valueOf(int) maps only these two back, so any
 * other code returns null.
 */
package syvoVik;

public enum BBDotsPerInch
{
	DPI200(0x08), DPI300(0x0C);

	private int val;

	private BBDotsPerInch(int val)
	{
		this.val = val;
	}

	public int getValue()
	{
		return val;
	}

	public static BBDotsPerInch valueOf(int val)
	{
		if (val == 0x08)
		{
			return DPI200;
		} else if (val == 0x0C)
		{
			return DPI300;
		} else
		{
			return null;
		}
	}
}
