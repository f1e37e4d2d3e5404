/*
 * Read and write modes use codes 1 and 2, so valueOf(0) returns null.
 */
package syvoVik;

public enum BBQTReadWriteMode
{
	ForRead(1),
	ForWrite(2);

	private int val;
	private BBQTReadWriteMode(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBQTReadWriteMode valueOf(int v)
	{
		if(v == 1)
			return ForRead;
		else if(v == 2)
			return ForWrite;
		else return null;

	}		

}
