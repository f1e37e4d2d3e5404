/*
 * Drives two door outputs by writing 1 or 0 through a spawned sh process into the sysfs path that
 * ioIndex selects. openDoor writes 1, plays the open sound from BBFunction and then arms a
 * one-second timer. The timer task calls closeDoor, so each open pulses the output for about one
 * second.
 */
package com.prilavik;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BBDoorControler {
	
	public int ioIndex;	
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * ioIndex selects one of these paths, so only 0 and 1 work. Any other value throws inside the
	 * try block, and that exception is swallowed.
	 */
	String [] portNames=new String[] 	
				{
				"/sys/class/usb_control/microA_chr_to_battery",
				"/sys/bus/platform/drivers/hardware_info/hardware_hwinfo_state"
				};	
	public BBDoorControler(int ioIndex)
	{
		this.ioIndex=ioIndex;
	}
	private void startTimer()
	{
				
			// A close still pending from an earlier open is dropped, so the door stays open a
			// full second after the latest one.
			if (mTimer != null) mTimer.cancel();
			// 实例化定时器
			final Timer timer = mTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					closeDoor();				
					// The task stops its own timer thread after closing. Clearing mTimer lets the
					// next startTimer skip the cancel.
					timer.cancel();
					mTimer = null;
				}
			};
				try
				{
			// 使定时器1秒后执行
			if(null != mTimer)
			mTimer.schedule(mTimerTask, 1000);
				}
				catch (Exception e) {
					
				}
		
	}
	//打开大门
	public void openDoor()
	{
		OutputStream outputStream=null;
		DataOutputStream dataOutputStream =null;
		try{
			String command="echo 1 > " +portNames[ioIndex];
			 // The command has no trailing newline, so the shell runs it when its input reaches
			 // end of stream, which happens when the streams are closed below.
			 outputStream = Runtime.getRuntime().exec("sh").getOutputStream();
			 dataOutputStream=new DataOutputStream(outputStream); 
				dataOutputStream.writeBytes(command);
				dataOutputStream.flush();
				BBFunction.playOpenDoorMusic();
		}
		catch(Exception e){
			
		}
		try {
			dataOutputStream.close();
		} catch (Exception e2) {
		}
		try {
			outputStream.close();
		} catch (Exception e2) {
		}
		
		startTimer();	
		
	}
	//关闭大门
	public void closeDoor()
	{
			
			OutputStream outputStream=null;
			DataOutputStream dataOutputStream =null;
			try{
				String command="echo 0 > " +portNames[ioIndex];
				 outputStream = Runtime.getRuntime().exec("sh").getOutputStream();
				 dataOutputStream=new DataOutputStream(outputStream); 
					dataOutputStream.writeBytes(command);
					dataOutputStream.flush();
					
			}
			catch(Exception e){
			}
			try {
				dataOutputStream.close();
			} catch (Exception e2) {
			}
			try {
				outputStream.close();
			} catch (Exception e2) {
			}
	}
		
	
	
}
