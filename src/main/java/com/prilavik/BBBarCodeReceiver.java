/*
 * Turns barcodes from two serial scanner ports into door openings or callbacks. The constructor
 * builds two door controllers, indexed by door number 0 and 1, and an anonymous serial receiver
 * whose callback does the routing. With storage data on, a code is checked against recently
 * verified codes, then against the stored codes in BBFunction; a stored match opens that door and
 * calls OnVerify. With storage data off, the raw code goes to the subclass's OnReceiveBarCode.
 * startService and stopService pass through to the serial receiver.
 */
package com.prilavik;

import java.util.Calendar;

public abstract class BBBarCodeReceiver {
	BBDoorControler [] doorControlers=null;
	public BBDoorControler[] getDoorControlers() {
		
		return doorControlers;
	}
	public boolean serviceStarted() {
		return serialBarCodeReceiver.serviceStarted;
	}
	public  boolean useStorageData;
	BBSerialBarCodeReceiver serialBarCodeReceiver;
	public BBBarCodeReceiver(boolean storageData, boolean hasPort0,boolean hasPort1)
	{
		useStorageData=storageData;
		doorControlers=new BBDoorControler[2];
		doorControlers[0]=new BBDoorControler(0);
		doorControlers[1]=new BBDoorControler(1);
		//已验证条码数组中对应条码扫描时间间隔大于此值时删除
		final int second=2;
		final Calendar c1=Calendar.getInstance();
		final Calendar c2=Calendar.getInstance();
		serialBarCodeReceiver =new BBSerialBarCodeReceiver(hasPort0,hasPort1) {			
			@Override
			public void OnReceiveBarCode(String barCode,int doorNo) {
				if(barCode.equals(""))return;
				if(BBBarCodeReceiver.this.useStorageData)
				{
					//在已验证的条码数组中查找,没有查到再到储存的条码里验证,并将验证成功的条码放进已验证的条码数组,最后OnVeryfy事件(true)
					//在已验证的条码数组中没有查到If中返回回调OnVerify(false);
					boolean verified=false;
					int count=BBFunction.BarCodeS.size();
					// Walks backwards so removing entry i keeps the unvisited indexes valid. A
					// match still inside the window sets verified and ends the walk without
					// opening the door or calling OnVerify, so a repeat scan within 2 seconds is
					// silently absorbed.
					for(int i=count-1;i>=0;i--){
						c1.setTimeInMillis(System.currentTimeMillis());
						c2.setTimeInMillis(BBFunction.BarCodeSTimeS.get(i));
						//说明已验证数组中有i位元素的时间过期了（此变量指定已验证内容大于该秒数时删除之）
						c2.add(Calendar.SECOND, second);
						if(c1.after(c2)){
							BBFunction.BarCodeSTimeS.remove(i);
							BBFunction.BarCodeS.remove(i);
						}
						else{
							if(BBFunction.BarCodeS.get(i).equals(barCode))
							{
								verified=true;
								break;
							}
						}
					}
					if(!verified)
					{
						for(int i=0;i<BBFunction.BarCodePS.size();i++)
						{
							String bcode=BBFunction.BarCodePS.get(i);
							if(barCode.equals(bcode))
							{
								BBBarCodeReceiver.this.doorControlers[doorNo].openDoor();
								verified=true;
								BBFunction.BarCodeS.add(bcode);
								BBFunction.BarCodeSTimeS.add(System.currentTimeMillis());
								BBBarCodeReceiver.this.OnVerify(bcode,true,doorNo);	
								break;
							}
						}
						if(!verified)BBBarCodeReceiver.this.OnVerify(barCode,false,doorNo); 
					}
				}
				else{
					
					BBBarCodeReceiver.this.OnReceiveBarCode(barCode,doorNo);
				}
			}
		};
	}
	
	public int getNumberOfScaners()
	{
		return 2;
	}
	//条码接收事件
	public abstract void OnReceiveBarCode(String barCode,int doorNo);
	//条码启动大门并校验事件
	public  abstract void OnVerify(String barCode,boolean verify,int doorNo);
	public void startService() throws Exception{
		if(serialBarCodeReceiver.serviceStarted){
			throw new Exception("服务已启动!");
		}
		serialBarCodeReceiver.startService();	
	}
	public void stopService(){
		serialBarCodeReceiver.stopService();
	}
}
