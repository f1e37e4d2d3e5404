/*
 * Maps three chip classes to one-byte codes 0x01 to 0x03 for setChipClass; valueOf(int) reverses
 * the mapping and returns null for any other code.
 */
package syvoVik;

/**
 * {@link BBHFPrinter#setChipClass(BBHFChipClass)} 设置芯片类别
 */
public enum BBHFChipClass
{
    M1S50(0x01), M1S70(0x02), FM11RF08(0x03);

    private int val;

    BBHFChipClass(int val)
    {
        this.val = val;
    }

    public int getValue()
    {
        return val;
    }

    public static BBHFChipClass valueOf(int val)
    {
        if (val == 0x01)
            return M1S50;
        else if (val == 0x02)
            return M1S70;
        else if (val == 0x03)
            return FM11RF08;
        else return null;
    }
}
