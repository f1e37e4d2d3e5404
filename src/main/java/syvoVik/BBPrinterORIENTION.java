/*
 * Orientation codes start at 1, not 0. So valueOf(0) returns null, like any value outside 1..4.
 */
package syvoVik;

public enum BBPrinterORIENTION {
	PORTRAIT(1),
	LANDSCAPE(2),
	PORTRAIT180(3),
	LANDSCAPE180(4);

	private int val;
	private BBPrinterORIENTION(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPrinterORIENTION valueOf(int v)
	{
		if(v == 1)
			return PORTRAIT;
		else if(v ==2)
			return LANDSCAPE;
		else if(v ==3)
			return PORTRAIT180;
		else if(v ==4)
			return LANDSCAPE180;
		else return null;

	}		

}
