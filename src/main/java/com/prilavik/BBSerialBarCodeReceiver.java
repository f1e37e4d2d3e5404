/*
 * Wraps up to two scanner controllers, on /dev/ttyMT1 and /dev/ttyMT2, and forwards each barcode
 * to OnReceiveBarCode with the index of the port it came from. startService calls closeDoor on a
 * door controller of the same index for each present port, opens every port, waits 3 s, and only
 * then enables barcode delivery. stopService turns off delivery on all ports before closing any of
 * them.
 */
package com.prilavik;

public abstract class BBSerialBarCodeReceiver {
    /**
     * Slots 0 and 1 stay null unless the constructor's matching flag was true, and every loop
     * skips null slots.
     */
    BBSerialBarCodeControler[] serialBarCodeControlers = new BBSerialBarCodeControler[2];

    public BBSerialBarCodeReceiver(boolean hasPort0,boolean hasPort1){
        if (hasPort0){
            serialBarCodeControlers[0] = new BBSerialBarCodeControler() {
                @Override
                public void OnReceiveBarCode(String barcode) {
                    BBSerialBarCodeReceiver.this.OnReceiveBarCode(barcode,0);
                }
            };
            serialBarCodeControlers[0].setPortName("/dev/ttyMT1");
        }
        if (hasPort1){
            serialBarCodeControlers[1] = new BBSerialBarCodeControler() {
                @Override
                public void OnReceiveBarCode(String barcode) {
                    BBSerialBarCodeReceiver.this.OnReceiveBarCode(barcode,1);
                }
            };
            serialBarCodeControlers[1].setPortName("/dev/ttyMT2");
        }

    }

    public abstract void OnReceiveBarCode(String barcode,int index);

    public void startService(){
        if (serialBarCodeControlers==null)return;
        BBDoorControler[] doorControlers = new BBDoorControler[]{new BBDoorControler(0),new BBDoorControler(1)};
        if (serialBarCodeControlers[0]!=null){
            doorControlers[0].closeDoor();
        }
        if (serialBarCodeControlers[1]!=null){
            doorControlers[1].closeDoor();
        }
        // Any exception stops the remaining starts and is dropped, and serviceStarted stays
        // false.
        try{
            for(int index=0;index<serialBarCodeControlers.length;index++){
                BBSerialBarCodeControler serialBarCodeControler = serialBarCodeControlers[index];
                if (serialBarCodeControler!=null){
                    serialBarCodeControler.startService();
                }
            }
            // Bytes received during this wait are cleared by startScanService and are never
            // reported, since delivery is not yet on.
            Thread.sleep(3000);
            for(int index=0;index<serialBarCodeControlers.length;index++){
                BBSerialBarCodeControler serialBarCodeControler = serialBarCodeControlers[index];
                if (serialBarCodeControler!=null){
                    serialBarCodeControler.startScanService();
                }
            }
            serviceStarted=true;
        }
        catch (Exception e){}
    }
    public void stopService(){
        for(int index=0;index<serialBarCodeControlers.length;index++){
            BBSerialBarCodeControler serialBarCodeControler = serialBarCodeControlers[index];
            if (serialBarCodeControler!=null){
                serialBarCodeControler.stopScanService();
            }
        }
        for(int index=0;index<serialBarCodeControlers.length;index++){
            BBSerialBarCodeControler serialBarCodeControler = serialBarCodeControlers[index];
            if (serialBarCodeControler!=null){
                serialBarCodeControler.stopService();
            }
        }
        serviceStarted=false;
    }
    public boolean serviceStarted=false;

}
