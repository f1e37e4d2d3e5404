/*
 * Singly linked node holding one byte, and next is null at the end of a chain.
 */
package syvoVik;

public class BBPrinterData {
	public BBPrinterData next;
	public byte data;
}
