/*
 * Four scanner modes, each holding one byte code that getValue returns.
 */
package com.prilavik;

public enum BBBarCodeMachineMode {
	AsHost((byte) 0x08),
	ByKeyPress((byte)0x00),
	ContinueMode((byte)0x02),
	ResponseMode((byte) 0x09);
	private final byte value;
	private BBBarCodeMachineMode(byte value)
    {
        this.value = value;
    }
	
	public byte getValue(){
        return value;
    }

	
}
