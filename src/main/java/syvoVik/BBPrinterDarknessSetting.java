/*
 * Names the darkness range ends, 4 and 12. valueOf returns null for every other value, including
 * 8.
 */
package syvoVik;

public enum BBPrinterDarknessSetting
{
	PARARNG_DARKNESS_MIN(4),
	PARARNG_DARKNESS_MAX(12);

	private int val;
	private BBPrinterDarknessSetting(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPrinterDarknessSetting valueOf(int v)
	{
		if(v == 4)
			return PARARNG_DARKNESS_MIN;
		else if(v == 12)
			return PARARNG_DARKNESS_MAX;
		else return null;

	}		

}
