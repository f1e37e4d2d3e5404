/*
 * Names the contrast range ends. valueOf matches only 0 or 255, so an inside value like 128 yields
 * null.
 */
package syvoVik;

public enum BBPrinterContrastSetting {
	PARARNG_CONTRAST_MIN(0),
	PARARNG_CONTRAST_MAX(255);


	private int val;
	private BBPrinterContrastSetting(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPrinterContrastSetting valueOf(int v)
	{
		if(v == 0)
			return PARARNG_CONTRAST_MIN;
		else if(v == 255)
			return PARARNG_CONTRAST_MAX;
		else return null;

	}		

}
