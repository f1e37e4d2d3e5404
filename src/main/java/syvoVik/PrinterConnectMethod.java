/*
 * Printer connection kinds with integer codes; valueOf(int) maps 0, 1 and 2 to USB, TCP and
 * Bluetooth and returns null otherwise.
 */
package syvoVik;

public enum PrinterConnectMethod {
	/// <summary>
	/// USB 
	/// </summary>
	USB(0),
	/// <summary>
	/// TCP
	/// </summary>
	TCP(1),
	/// <summary>
	/// Bluetooth
	/// </summary>
	BlUETOOTH(2);
	private int val;
	PrinterConnectMethod(int val)
	{
		this.val=val;
	}
	  public int getValue(){
	        return val;
	    }
	  public static PrinterConnectMethod valueOf(int index){
		  if(index==0){return USB;}
		  else  if(index==2){return BlUETOOTH;}
		  else  if(index==1){return TCP;}
		  else return null;
		
	  }
}
