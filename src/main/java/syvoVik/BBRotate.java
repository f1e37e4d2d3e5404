/*
 * Rotation steps of 90 degrees coded 0..3, so the code times 90 gives the angle. valueOf returns
 * null outside that range.
 */
package syvoVik;

public enum BBRotate {
	RotateNoneFlipNone(0),
	Rotate90FlipNone(1),
	Rotate180FlipNone(2),
	Rotate270FlipNone(3);

	private int val;
	private BBRotate(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBRotate valueOf(int v)
	{
		if(v == 0)
			return RotateNoneFlipNone;	
		else if(v == 1)
			return Rotate90FlipNone;
		else if(v == 2)
			return Rotate180FlipNone;
		else if(v == 3)
			return Rotate270FlipNone;
		else return null;

	}		

}
