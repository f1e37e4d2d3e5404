/*
 * Codes skip 2: Unlock 0, LockForever 1, LockForRead 3. So valueOf(2) returns null.
 */
package syvoVik;

public enum BBUHFBlockLockAction {
	Unlock(0),
	LockForever(1),
	LockForRead(3);

	private int val;
	private BBUHFBlockLockAction(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBUHFBlockLockAction valueOf(int v)
	{
		if(v == 0)
			return Unlock;
		else if(v == 1)
			return LockForever;
		else if(v == 3)
			return LockForRead;
		else return null;

	}		

}
