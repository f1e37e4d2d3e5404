/*
 * Range modes coded 0 and 1. valueOf(int) returns null for any other integer.
 */
package syvoVik;

public enum BBQTDistanceMode
{
	LongRange(0),
	ShortRange(1);

	private int val;
	private BBQTDistanceMode(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBQTDistanceMode valueOf(int v)
	{
		if(v == 0)
			return LongRange;
		else if(v == 1)
			return ShortRange;
		else return null;

	}		

}
