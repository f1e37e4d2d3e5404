/*
 * Four lock actions coded 0..3. valueOf(int) overloads the built-in valueOf(String) and returns
 * null for other codes.
 */
package syvoVik;

public enum BBUHFAreaLockAction
{
	Unlock(0),
	Lock(1),
	LockForever(2),
	UnLockForever(3);

	private int val;
	private BBUHFAreaLockAction(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBUHFAreaLockAction valueOf(int v)
	{
		if(v == 0)
			return Unlock;
		else if(v == 1)
			return Lock;
		else if(v == 2)
			return LockForever;
		else if(v == 3)
			return UnLockForever;
		else return null;

	}		

}
