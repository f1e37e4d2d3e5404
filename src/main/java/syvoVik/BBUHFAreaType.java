/*
 * Four area kinds coded 0..3. valueOf(int) returns null for any other code.
 */
package syvoVik;

public enum BBUHFAreaType {
	EPCArea(0),
	USERArea(1),
	ReserveArea(2),
	TidArea(3);

	private int val;
	private BBUHFAreaType(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBUHFAreaType valueOf(int v)
	{		
		if(v == 0)
			return EPCArea;	
		else if(v == 1)
			return USERArea;
		else if(v == 2)
			return ReserveArea;
		else if(v == 3)
			return TidArea;
		else return null;

	}		

}
