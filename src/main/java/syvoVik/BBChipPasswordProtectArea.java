/*
 * Two protection modes coded 0 and 1; valueOf(int) maps a code back to its constant and returns
 * null for any other integer.
 */
package syvoVik;

public enum BBChipPasswordProtectArea
{
	ProtectForWrite(0x00), ProtectAll(0x01);

	private int val;

	private BBChipPasswordProtectArea(int val)
	{
		this.val = val;
	}

	public int getValue()
	{
		return val;
	}

	public static BBChipPasswordProtectArea valueOf(int val)
	{
		if (val == 0x00)
		{
			return ProtectForWrite;
		} else if (val == 0x01)
		{
			return ProtectAll;
		} else
		{
			return null;
		}
	}
}
