package syvoVik;

/**
 * Two media types with codes 0 and 1. valueOf(int) returns null for any other code.
 */
public enum BBPrinterMediaType {
	MEDIA_TYPE_TRANS(0),
	MEDIA_TYPE_THERMAL(1);

	private int val;
	private BBPrinterMediaType(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPrinterMediaType valueOf(int v)
	{
		if(v == 0)
			return MEDIA_TYPE_TRANS;
		else if(v == 1)
			return MEDIA_TYPE_THERMAL;
		else return null;

	}		

}
