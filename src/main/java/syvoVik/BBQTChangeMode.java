/*
 * Two modes coded 0 and 1. valueOf(int) returns null for any other integer.
 */
package syvoVik;

public enum BBQTChangeMode {
	
	PrivateMode(0),
	PublicMode(1);

	private int val;
	private BBQTChangeMode(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBQTChangeMode valueOf(int v)
	{
		if(v == 0)
			return PrivateMode;
		else if(v == 1)
			return PublicMode;
		else return null;

	}		

}
