/*
 * Eight rule constants whose codes equal their numbers, 0 to 7. getValue returns the code;
 * valueOf(int) tests the codes in order and returns the matching constant, or null for values such
 * as 8 or -1.
 */
package syvoVik;

public enum BBDataBlockRule
{
	Rule0(0x00), Rule1(0x01), Rule2(0x02), Rule3(0x03), Rule4(0x04), Rule5(0x05), Rule6(0x06), Rule7(0x07);

	private int val;

	private BBDataBlockRule(int val)
	{
		this.val = val;
	}

	public int getValue()
	{
		return val;
	}

	public static BBDataBlockRule valueOf(int val)
	{
		if (val == 0x00)
		{
			return Rule0;
		} else if (val == 0x01)
		{
			return Rule1;
		} else if (val == 0x02)
		{
			return Rule2;
		} else if (val == 0x03)
		{
			return Rule3;
		} else if (val == 0x04)
		{
			return Rule4;
		} else if (val == 0x05)
		{
			return Rule5;
		} else if (val == 0x06)
		{
			return Rule6;
		} else if (val == 0x07)
		{
			return Rule7;
		} else
		{
			return null;
		}
	}
}
