/*
 * Codes for which key a tag write checks and which key it reads or writes with: the high nibble is
 * the checked key and the low nibble the read/write key (0 for A, 1 for B). valueOf returns null
 * for any other value.
 */
package syvoVik;

/**
 * 高频打印机标签写入校验密码方式
 */
public enum BBHFWriteCardCheckMethod
{
    KEYAKEYA(0x00),	// 校验密码A，读写密码A
    KEYAKEYB(0x01), 	// 校验密码A，读写密码B
    KEYBKEYA(0x10), 	// 校验密码B，读写密码A
    KEYBKEYB(0x11);	// 校验密码B，读写密码B

    private int val;

    BBHFWriteCardCheckMethod(int val)
    {
        this.val = val;
    }

    public int getValue()
    {
        return val;
    }

    public static BBHFWriteCardCheckMethod valueOf(int val)
    {
        if(val == 0X00)
            return KEYAKEYA;
        else if(val == 0x01)
            return KEYAKEYB;
        else if(val == 0x10)
            return KEYBKEYA;
        else if(val == 0x11)
            return KEYBKEYB;
        else return null;
    }
}
