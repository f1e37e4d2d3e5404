/*
 * Four modes coded 0 to 3, with All as 3; getValue returns the code and valueOf(int) maps it back,
 * or returns null when unmatched.
 */
package syvoVik;

public enum BBChipImgUseFor
{
	Disable(0x00), ImgUid(0x01), ImgAutoCounter(0x02), All(0x03);

	private int val;

	private BBChipImgUseFor(int val)
	{
		this.val = val;
	}

	public int getValue()
	{
		return val;
	}

	public static BBChipImgUseFor valueOf(int val)
	{
		if (val == 0x00)
		{
			return Disable;
		} else if (val == 0x01)
		{
			return ImgUid;
		} else if (val == 0x02)
		{
			return ImgAutoCounter;
		} else if (val == 0x03)
		{
			return All;
		} else
		{
			return null;
		}
	}
}
