/*
 * Key kinds coded 1 and 2. valueOf returns null for 0 and other values.
 */
package syvoVik;

public enum BBRfidKeyType {
	KeyA(1),
	KeyB(2);

	private int val;
	private BBRfidKeyType(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBRfidKeyType valueOf(int v)
	{
		if(v == 1)
			return KeyA;
		else if(v ==2)
			return KeyB;
		else return null;

	}		

}
