/*
 * Maps paper kinds to integer codes, and valueOf(int) returns null for any code outside 0..3.
 */
package syvoVik;

public enum BBPaperType {
	PAPER_TYPE_CONTINUE(0),
	PAPER_TYPE_GAPS(1),
	PAPER_TYPE_MASKS(2),
	PAPER_TYPE_MAX(3);

	private int val;
	private BBPaperType(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPaperType valueOf(int v)
	{
		if(v == 0)
			return PAPER_TYPE_CONTINUE;
		else if(v ==1)
			return PAPER_TYPE_GAPS;
		else if(v ==2)
			return PAPER_TYPE_MASKS;
		else if(v ==3)
			return PAPER_TYPE_MAX;
		else return null;

	}		

}
