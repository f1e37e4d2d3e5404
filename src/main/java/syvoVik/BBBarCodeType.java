/*
 * Maps barcode symbology names to fixed integer codes and back. Each constant stores its code,
 * getValue returns it, and the static valueOf(int) turns a code back into a constant. The codes
 * are sparse: values such as 0x05, 0x0A to 0x0C, or anything between 0x63 and 0x80 have no
 * constant.
 */
package syvoVik;

public enum BBBarCodeType
{
	CODE11(0x01), C25MATRIX(0x02), C25INTER(0x03), C25IATA(0x04), C25LOGIC(0x06), C25IND(0x07), CODE39(0x08), EXCODE39(
			0x09), EANX(0x0D), EAN128(0x10), CODABAR(0x12), CODE128(0x14), DPLEIT(0x15), DPIDENT(0x16), CODE16K(
			0x17), CODE49(0x18),

	CODE93(0x19), FLAT(0x1C), RSS14(0x1D), RSS_LTD(0x1E), RSS_EXP(0x1F), TELEPEN(0x20), UPCA(0x22), UPCE(0x25), POSTNET(
			0x28), MSI_PLESSEY(0x2F),

	FIM(0x31), LOGMARS(0x32), PHARMA(0x33), PZN(0x34), PHARMA_TWO(0x35), CODE128B(0x3C), AUSPOST(0x3F), AUSREPLY(
			0x42), AUSROUTE(0x43), AUSREDIRECT(0x44), ISBNX(0x45), RM4SCC(0x46), EAN14(0x48), NVE18(0x4B), JAPANPOST(
			0x4C), KOREAPOST(0x4D), RSS14STACK(0x4F), RSS14STACK_OMNI(0x50), RSS_EXPSTACK(0x51), PLANET(0x52), ONECODE(
			0x55), PLESSEY(0x56), TELEPEN_NUM(0x57), ITF14(0x59), KIX(0x5A), DAFT(0x5D), HIBC_128(0x62), HIBC_39(
			0x63),

	AZRUNE(0x80), CODE32(0x81), EANX_CC(0x82), EAN128_CC(0x83), RSS14_CC(0x84), RSS_LTD_CC(0x85), RSS_EXP_CC(
			0x86), UPCA_CC(0x87), UPCE_CC(0x88), RSS14STACK_CC(0x89), RSS14_OMNI_CC(0x8A), RSS_EXPSTACK_CC(
			0x8B), CHANNEL(0x8C), CODEONE(0x8D), GRIDMATRIX(0x8E);

	/**
	 * The code passed to the constructor; it is set once per constant and never changed.
	 */
	private int val;

	private BBBarCodeType(int val)
	{
		this.val = val;
	}

	/**
	 * Returns the integer code, the inverse of valueOf(int) for every constant.
	 */
	public int getValue()
	{
		return val;
	}

	/**
	 * Overloads the enum's built-in valueOf(String); it takes the numeric code, not the constant
	 * name. The codes are tested one by one in ascending order, so a lookup costs up to one
	 * comparison per constant.
	 */
	public static BBBarCodeType valueOf(int val)
	{
		// Codes are compared exactly, with no masking, so 0x101 does not match 0x01.
		if (val == 0x01)
		{
			return CODE11;
		} else if (val == 0x02)
		{
			return C25MATRIX;
		} else if (val == 0x03)
		{
			return C25INTER;
		} else if (val == 0x04)
		{
			return C25IATA;
		} else if (val == 0x06)
		{
			return C25LOGIC;
		} else if (val == 0x07)
		{
			return C25IND;
		} else if (val == 0x08)
		{
			return CODE39;
		} else if (val == 0x09)
		{
			return EXCODE39;
		} else if (val == 0x0D)
		{
			return EANX;
		} else if (val == 0x10)
		{
			return EAN128;
		} else if (val == 0x12)
		{
			return CODABAR;
		} else if (val == 0x14)
		{
			return CODE128;
		} else if (val == 0x15)
		{
			return DPLEIT;
		} else if (val == 0x16)
		{
			return DPIDENT;
		} else if (val == 0x17)
		{
			return CODE16K;
		} else if (val == 0x18)
		{
			return CODE49;
		} else if (val == 0x19)
		{
			return CODE93;
		} else if (val == 0x1C)
		{
			return FLAT;
		} else if (val == 0x1D)
		{
			return RSS14;
		} else if (val == 0x1E)
		{
			return RSS_LTD;
		} else if (val == 0x1F)
		{
			return RSS_EXP;
		} else if (val == 0x20)
		{
			return TELEPEN;
		} else if (val == 0x22)
		{
			return UPCA;
		} else if (val == 0x25)
		{
			return UPCE;
		} else if (val == 0x28)
		{
			return POSTNET;
		} else if (val == 0x2F)
		{
			return MSI_PLESSEY;
		} else if (val == 0x31)
		{
			return FIM;
		} else if (val == 0x32)
		{
			return LOGMARS;
		} else if (val == 0x33)
		{
			return PHARMA;
		} else if (val == 0x34)
		{
			return PZN;
		} else if (val == 0x35)
		{
			return PHARMA_TWO;
		} else if (val == 0x3C)
		{
			return CODE128B;
		} else if (val == 0x3F)
		{
			return AUSPOST;
		} else if (val == 0x42)
		{
			return AUSREPLY;
		} else if (val == 0x43)
		{
			return AUSROUTE;
		} else if (val == 0x44)
		{
			return AUSREDIRECT;
		} else if (val == 0x45)
		{
			return ISBNX;
		} else if (val == 0x46)
		{
			return RM4SCC;
		} else if (val == 0x48)
		{
			return EAN14;
		} else if (val == 0x4B)
		{
			return NVE18;
		} else if (val == 0x4C)
		{
			return JAPANPOST;
		} else if (val == 0x4D)
		{
			return KOREAPOST;
		} else if (val == 0x4F)
		{
			return RSS14STACK;
		} else if (val == 0x50)
		{
			return RSS14STACK_OMNI;
		} else if (val == 0x51)
		{
			return RSS_EXPSTACK;
		} else if (val == 0x52)
		{
			return PLANET;
		} else if (val == 0x55)
		{
			return ONECODE;
		} else if (val == 0x56)
		{
			return PLESSEY;
		} else if (val == 0x57)
		{
			return TELEPEN_NUM;
		} else if (val == 0x59)
		{
			return ITF14;
		} else if (val == 0x5A)
		{
			return KIX;
		} else if (val == 0x5D)
		{
			return DAFT;
		} else if (val == 0x62)
		{
			return HIBC_128;
		} else if (val == 0x63)
		{
			// After 0x63 the next code tested is 0x80, so any value from 0x64 to 0x7F returns
			// null.
			return HIBC_39;
		} else if (val == 0x80)
		{
			return AZRUNE;
		} else if (val == 0x81)
		{
			return CODE32;
		} else if (val == 0x82)
		{
			return EANX_CC;
		} else if (val == 0x83)
		{
			return EAN128_CC;
		} else if (val == 0x84)
		{
			return RSS14_CC;
		} else if (val == 0x85)
		{
			return RSS_LTD_CC;
		} else if (val == 0x86)
		{
			return RSS_EXP_CC;
		} else if (val == 0x87)
		{
			return UPCA_CC;
		} else if (val == 0x88)
		{
			return UPCE_CC;
		} else if (val == 0x89)
		{
			return RSS14STACK_CC;
		} else if (val == 0x8A)
		{
			return RSS14_OMNI_CC;
		} else if (val == 0x8B)
		{
			return RSS_EXPSTACK_CC;
		} else if (val == 0x8C)
		{
			return CHANNEL;
		} else if (val == 0x8D)
		{
			return CODEONE;
		} else if (val == 0x8E)
		{
			// This is the highest code tested; anything larger returns null.
			return GRIDMATRIX;
		} else
		{
			// Unknown codes return null instead of throwing, so callers must check the result
			// before calling getValue on it.
			return null;
		}
	}
}
