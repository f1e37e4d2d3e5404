/*
 * Speed range ends 6 and 16, plus Unknow as -1. valueOf returns null for every other value.
 */
package syvoVik;

public enum BBPrinterSpeedSetting
{
	Unknow(-1),
	PARARNG_SPEED_MIN(6),
	PARARNG_SPEED_MAX(16);

	private int val;
	private BBPrinterSpeedSetting(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPrinterSpeedSetting valueOf(int v)
	{
		if(v == -1)
			return Unknow;
		else if(v == 6)
			return PARARNG_SPEED_MIN;
		else if(v == 16)
			return PARARNG_SPEED_MAX;
		else return null;

	}		

}
