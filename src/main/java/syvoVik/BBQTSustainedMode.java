/*
 * Two duration modes coded 0 and 1. valueOf(int) returns null for anything else.
 */
package syvoVik;

public enum BBQTSustainedMode {
	Temporary(0),
	Lasting(1);

	private int val;
	private BBQTSustainedMode(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBQTSustainedMode valueOf(int v)
	{
		if(v == 0)
			return Temporary;
		else if(v == 1)
			return Lasting;
		else return null;

	}		

}
