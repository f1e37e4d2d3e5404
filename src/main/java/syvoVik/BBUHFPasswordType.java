/*
 * Two password kinds coded 0 and 1. valueOf(int) returns null for any other integer.
 */
package syvoVik;

public enum BBUHFPasswordType {
	AccessPassword(0),
	KillPassword(1);

	private int val;
	private BBUHFPasswordType(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBUHFPasswordType valueOf(int v)
	{
		if(v == 0)
			return AccessPassword;
		else if(v ==1)
			return KillPassword;
		else return null;
	}
}
