/*
 * Four block offset constants coded 0 to 3; getValue returns the code and valueOf(int) maps it
 * back, giving null for any other value.
 */
package syvoVik;

public enum BBChipImgBlockOffset
{

	Offset0(0x00), Offset1(0x01), Offset2(0x02), Offset3(0x03);
	private int val;

	private BBChipImgBlockOffset(int val)
	{
		this.val = val;
	}

	public int getValue()
	{
		return val;
	}

	public static BBChipImgBlockOffset valueOf(int val)
	{
		if (val == 0x00)
		{
			return Offset0;
		} else if (val == 0x01)
		{
			return Offset1;
		} else if (val == 0x02)
		{
			return Offset2;
		} else if (val == 0x03)
		{
			return Offset3;
		} else
		{
			return null;
		}
	}
}
