/*
 * Draws fixed label layouts for a USB label printer and sends them as print jobs, optionally
 * adding RFID chip data to the same job. Each process* method sets the paper type, size and feed
 * offsets, then draws text, lines, barcodes and bitmaps at hard-coded dot positions. It does not
 * send anything. Each print* method runs the matching process* method and then prints directly, or
 * first builds a BBUHFPrinter, BBHFPrinter or BBNFCPrinter from this object, queues chip writes
 * and password or lock settings on it, and prints through that object. Layouts that take a
 * resolution use the 300-dpi positions as given, and their other branch rescales each value by a
 * ratio of two resolution values.
 */
package syvoVik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.prilavik.its.R;
import com.google.zxing.BarcodeFormat;

import java.util.List;

/**
 * The class extends BBAndroidPrinter and reuses its USB handles, its drawing calls (outPutString,
 * drawBarCode, drawLine, importImage) and the inherited rfidCommand list and blockNum counter that
 * writeData at the end of the class appends to. The process* methods only change the drawing and
 * paper state. Nothing leaves the device until print is called on this object or on a chip printer
 * built from it.
 */
@SuppressWarnings("unused")
public class BBMarkPrinter extends BBAndroidPrinter {
    /**
     * This field is private and only the two constructors assign it, both to DPI200. Only
     * myBB710Ticket reads it, so that layout always runs at DPI200. Every other layout passes its
     * resolution to setDotsPerInch itself, either as a constant or from an argument.
     */
    private BBDotsPerInch dotsPerInch; // 分辨率

    /**
     * Opens a printer on a USB device through the given manager. It returns null when the manager
     * yields no connection, so callers must check the result before drawing. On success the
     * endpoints are assigned before the object is returned, so the caller can lay out and print at
     * once.
     */
    @SuppressWarnings({"JavaDoc", "SameParameterValue"})
    public static BBMarkPrinter connect(Context context, UsbDevice usbDevice, BBUsbManager usbManager) {
        UsbDeviceConnection deviceConnection = usbManager.getConnection(usbDevice);
        if (deviceConnection != null) {
            // 尝试创建对象
            BBMarkPrinter sendDataPrinter = new BBMarkPrinter(context, usbDevice, deviceConnection);
            // Neither constructor in this class calls assignEndpoint, so this call is what makes a
            // freshly connected printer ready for bulk transfers. An instance built directly with
            // the three-argument constructor would skip it.
            sendDataPrinter.assignEndpoint();
            return sendDataPrinter;
        } else {
            // No exception is thrown for a missing connection. The null result is the only signal.
            return null;
        }
    }

    /**
     * The constructor passes the handles straight to the superclass and sets DPI200 for
     * myBB710Ticket. The other layouts override the resolution through setDotsPerInch each time
     * they run.
     */
    public BBMarkPrinter(Context context, UsbDevice usbDevice, UsbDeviceConnection deviceConnection) {
        super(context, usbDevice, deviceConnection);
        dotsPerInch = BBDotsPerInch.DPI200;
    }

    /**
     * Wraps an existing printer without reconnecting. It reuses that printer's context, device and
     * open connection, then copies its drawing bitmap, block count, endpoints, media settings,
     * darkness and contrast, position offsets and mirror and negative flags. Only the fields
     * listed below are copied. The resolution field is reset to DPI200 whatever the source printer
     * used.
     */
    public BBMarkPrinter(BBAndroidPrinter printer) {
        super(printer.context, printer.usbDevice, printer.deviceConnection);
        this.dotsPerInch = BBDotsPerInch.DPI200;
        /* 赋值 */
        this.bitmap = printer.bitmap;
        this.blockNum = printer.blockNum;
        this.epControl = printer.epControl;
        this.usbInterface = printer.usbInterface;
        // The endpoint objects are shared rather than recreated. Both instances talk over the same
        // connection and must not send at the same time.
        this.epBulkOut = printer.epBulkOut;
        this.epBulkIn = printer.epBulkIn;
        this.epIntEndpointOut = printer.epIntEndpointOut;
        this.epIntEndpointIn = printer.epIntEndpointIn;
        this.paperType = printer.paperType;
        this.mediaType = printer.mediaType;
        this.printSpeed = printer.printSpeed;
        this.darkness = printer.darkness;
        this.contrast = printer.contrast;
        this.pos_tagwidth = printer.pos_tagwidth;
        this.pos_tagoffset = printer.pos_tagoffset;
        this.pos_gaplen = printer.pos_gaplen;
        this.pos_topoffset = printer.pos_topoffset;
        this.pos_stopoffset = printer.pos_stopoffset;
        this.pos_runpaper = printer.pos_runpaper;
        this.bEffectMirror = printer.bEffectMirror;
        this.bEffectNeg = printer.bEffectNeg;
    }

    /**
     * Lays out a 70 by 45 gap-separated medicine label at 300 dpi without sending it. It draws a
     * patient line, the drug name in a larger 65 font, a boxed prescription area with dosage and
     * usage text, a linear barcode and a QR code. Every feed offset is set explicitly to 0, so
     * values left by an earlier layout on the same printer do not leak in. All four
     * printMedicineMark variants call this first and then add their own chip data.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processMedicineMarkContent(String orderId, String qrContent, String name, String sex, String age, String drugName, String doseCountDaily, String doseCountPerTime, String usageMethod) throws Exception {
        //设置模式
        setDotsPerInch(BBDotsPerInch.DPI300);
        // Gap media is chosen here. The wristband and ticket layouts use PAPER_TYPE_MASKS and the
        // clothes tag uses PAPER_TYPE_CONTINUE, so calling layouts one after another on one
        // printer switches media type each time.
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        //设置纸张大小
        setPaperSize(70, 45);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);
        // Each label sits at a fixed x with its value a fixed distance to the right. The name
        // label is at 70 and the name at 185, 115 dots later. Sex is at 390/515 and age at
        // 625/750, all on row y 30.
        outPutString(70, 30, null, 45, BBRotate.RotateNoneFlipNone, "姓名:", false);
        outPutString(185, 30, null, 45, BBRotate.RotateNoneFlipNone, name, false);

        outPutString(390, 30, null, 45, BBRotate.RotateNoneFlipNone, "性别:", false);
        outPutString(515, 30, null, 45, BBRotate.RotateNoneFlipNone, sex, false);

        outPutString(625, 30, null, 45, BBRotate.RotateNoneFlipNone, "年龄:", false);
        outPutString(750, 30, null, 45, BBRotate.RotateNoneFlipNone, age, false);

        // The drug name goes at y 235, below the CODE_128 barcode drawn at y 85 with height 135.
        // That barcode ends at 85 + 135 = 220, which leaves a 15-dot gap above the text.
        outPutString(38, 235, null, 65, BBRotate.RotateNoneFlipNone, drugName, false);
        //线间距45

        //画表格
        drawLine(20, 303, 510, 303, 1);
        // Together with the lines just before and after, this closes a rectangle from (20,303) to
        // (510,530). The vertical line at x 90 drawn further down splits it into a narrow left
        // column and a wider right column.
        drawLine(510, 303, 510, 530, 1);
        drawLine(510, 530, 20, 530, 1);
        drawLine(20, 530, 20, 303, 1);
        // Each two-character label is drawn one character at a time at y 313, 363, 413 and 463, 50
        // dots apart. This stacks the characters vertically in the 70-dot-wide left column.
        outPutString(30, 313, null, 45, BBRotate.RotateNoneFlipNone, "医", false);
        outPutString(30, 363, null, 45, BBRotate.RotateNoneFlipNone, "嘱", false);

        outPutString(30, 413, null, 45, BBRotate.RotateNoneFlipNone, "处", false);
        outPutString(30, 463, null, 45, BBRotate.RotateNoneFlipNone, "方", false);
        drawLine(90, 303, 90, 530, 1);
        outPutString(105, 313, null, 45, BBRotate.RotateNoneFlipNone, "用量:", false);
        // The dose text is built by string concatenation. A null doseCountDaily or
        // doseCountPerTime prints the word "null" instead of failing, and an empty one leaves the
        // two fixed words side by side.
        outPutString(105, 378, null, 45, BBRotate.RotateNoneFlipNone, "每日" + doseCountDaily + "次,每次" + doseCountPerTime, false);
        outPutString(105, 443, null, 45, BBRotate.RotateNoneFlipNone, "用法:" + usageMethod, false);
        // Despite its name, qrContent is encoded here as the linear CODE_128 symbol at (175,85),
        // 500 by 135. orderId feeds the QR code drawn next to the right of the box, at x 520 just
        // past its right edge at 510, 313 wide and 217 high.
        drawBarCode(175, 85, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODE_128, qrContent, 500, 135);
        drawBarCode(520, 313, BBRotate.RotateNoneFlipNone, BarcodeFormat.QR_CODE, orderId, 313, 217);
    }

    /**
     * Despite its name, this method only sets the paper and draws an 80 by 50 bedside card at 300
     * dpi. No print is sent, so the caller must call print afterwards. Unlike the medicine label,
     * it uses the outPutString overload without the null argument. Rows are placed by adding to
     * y1: the title at 30, then rows at 120, 190, 265 and 335, and the barcode at 405.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printBedSideMark(String enterLabel, String name, String sex, String age, String deptName, String bedNumber, String inHospNumber, String doctorName, String brotherName)
            throws Exception {
        setDotsPerInch(BBDotsPerInch.DPI300);
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        setPaperSize(80, 50);
        setTopOffset(0);
        setGaplen(0);
        setTagOffset(0);
        setStopOffset(0);
        setRunpaper(0);
        // x1, y1 and font act as a cursor. Each row resets x1 to its column and advances y1, so
        // inserting a row means shifting every later increment.
        int x1 = 360, y1 = 30, font = 60;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, enterLabel, false);
        x1 = 70;
        y1 += 90;
        font = 45;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "姓名:", false);
        outPutString(x1 + 115, y1, font, BBRotate.RotateNoneFlipNone, name, false);
        x1 = 390;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "性别:", false);
        outPutString(x1 + 125, y1, font, BBRotate.RotateNoneFlipNone, sex, false);
        x1 = 625;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "年龄:", false);
        outPutString(x1 + 125, y1, font, BBRotate.RotateNoneFlipNone, age, false);
        // The second row keeps the first row's column starts, 70 and 390, so department and bed
        // number line up under name and sex.
        y1 += 70;
        x1 = 70;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "科室:", false);
        outPutString(x1 + 115, y1, font, BBRotate.RotateNoneFlipNone, deptName, false);
        x1 = 390;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "床号:", false);
        outPutString(x1 + 125, y1, font, BBRotate.RotateNoneFlipNone, bedNumber, false);
        y1 += 75;
        x1 = 70;
        // The label here is three characters wide, so the value offset grows to 165, against 115
        // for the two-character labels. The doctor label on the next row uses 215 for four
        // characters.
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "住院号:", false);
        outPutString(x1 + 165, y1, font, BBRotate.RotateNoneFlipNone, inHospNumber, false);
        y1 += 70;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "主治医生:", false);
        outPutString(x1 + 215, y1, font, BBRotate.RotateNoneFlipNone, doctorName, false);
        // The nurse pair moves to x 515 on the same row as the doctor pair because the
        // four-character doctor label pushes its value further right.
        x1 = 515;
        outPutString(x1, y1, font, BBRotate.RotateNoneFlipNone, "护士:", false);
        outPutString(x1 + 120, y1, font, BBRotate.RotateNoneFlipNone, brotherName, false);
        y1 += 70;
        x1 = 220;
        int width = 600, height = 180;
        // CODABAR is used only here; the other linear barcodes in the class are CODE_128. CODABAR
        // accepts a narrower character set. If drawBarCode throws on a value it cannot encode, the
        // exception propagates to the caller unchanged, because this method has no catch.
        drawBarCode(x1, y1, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODABAR, inHospNumber, width, height);
    }

    /**
     * Draws the medicine label and sends one print job. A false result from print is stored in err
     * and thrown only after the try block. Thrown inside the try, it would be caught and replaced
     * by the generic message. So the caller sees the send-failure message only when print returns
     * false, and any exception from layout or transport arrives as a new exception with the
     * barcode-error text. The print* methods below follow this same pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printMedicineMark(String orderId, String qrContent, String name, String sex, String age, String drugName, String doseCountDaily, String doseCountPerTime, String usageMethod) throws Exception {
        // Stays null unless print reports failure. The layout and the transport never set it.
        Exception err = null;
        try {
            processMedicineMarkContent(orderId, qrContent, name, sex, age, drugName, doseCountDaily, doseCountPerTime, usageMethod);
            //打印
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            // The caught exception is dropped. Neither its type, its message nor its stack is
            // attached to the new one, so failures are told apart only by which of the two
            // messages arrives.
            throw new Exception("条码错误");
        }
        // Reached only when the try block finished normally but print returned false.
        if (err != null) {
            throw err;
        }
    }


    /**
     * The same medicine label plus two UHF tag writes, queued on a BBUHFPrinter and sent through
     * that object rather than this one. qrContent goes to the USER area at offset 0 and orderId to
     * the EPC area at offset 2. Each is NUL-terminated and encoded as UTF-8, so an ASCII id of 10
     * characters becomes 11 bytes.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printMedicineMarkWithUHFData(String orderId, String qrContent, String name, String sex, String age, String drugName, String doseCountDaily, String doseCountPerTime, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processMedicineMarkContent(orderId, qrContent, name, sex, age, drugName, doseCountDaily, doseCountPerTime, usageMethod);
            // The UHF printer is built from this object only after the layout is drawn, so it is
            // created from a printer whose paper settings and drawing are already in place.
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写USER区
            uhfPrinter.writeAreaData(BBUHFAreaType.USERArea, 0, (qrContent + '\0').getBytes("utf-8"));
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (orderId + '\0').getBytes("utf-8"));
            //打印
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF variant of the medicine label. Blocks 4, 5 and 6 receive qrContent, orderId and
     * usageMethod, each NUL-terminated UTF-8 passed through BBMarkFunction.getFixLenData with
     * length 16. Block 7, the block right after the three data blocks, then gets modifyBlockPsw
     * with two six-byte values, three data-block rules (one per block written) and one
     * password-block rule. name, sex, age, drugName and the doses are printed but not written to
     * the chip.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printMedicineMarkWithHFData(String orderId, String qrContent, String name, String sex, String age, String drugName, String doseCountDaily, String doseCountPerTime, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processMedicineMarkContent(orderId, qrContent, name, sex, age, drugName, doseCountDaily, doseCountPerTime, usageMethod);
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            // The chip class has to be set before the block writes and the password change that
            // follow, since all of them are queued on this printer.
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第4块写条码内容
            byte[] barcodeData = (qrContent + "\0").getBytes("utf-8");
            // Each value is brought to the 16-byte size of one block write before it is written.
            byte[] finalsData = BBMarkFunction.getFixLenData(barcodeData, 16);
            hfPrinter.writeData(4, finalsData);
            //第5块写二维码内容
            byte[] imageIdData = (orderId + "\0").getBytes("utf-8");
            finalsData = BBMarkFunction.getFixLenData(imageIdData, 16);
            hfPrinter.writeData(5, finalsData);
            //第6块写用法
            byte[] nameData = (usageMethod + "\0").getBytes("utf-8");
            // UTF-8 turns each Chinese character into three bytes. A usage text of five such
            // characters plus the NUL already needs 5 * 3 + 1 = 16 bytes, so longer texts have to
            // fit whatever length getFixLenData returns for 16.
            finalsData = BBMarkFunction.getFixLenData(nameData, 16);
            hfPrinter.writeData(6, finalsData);

            // This comes after the three writes in the queued command order, so the data blocks
            // are written before the change to block 7 is requested.
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //打印
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC variant of the medicine label. Only orderId is written, without a NUL. It is split into
     * pieces of 4 and written to consecutive pages from page 4. A four-byte password is then set,
     * with protection starting at page 4 and covering writes. qrContent and usageMethod stay off
     * the chip.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printMedicineMarkWithNFCData(String orderId, String qrContent, String name, String sex, String age, String drugName, String doseCountDaily, String doseCountPerTime, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processMedicineMarkContent(orderId, qrContent, name, sex, age, drugName, doseCountDaily, doseCountPerTime, usageMethod);
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);

            // The page index is i + 4. If splitData returns three pieces for an id, they land on
            // pages 4, 5 and 6. No upper limit on the page count is checked here, so a long
            // orderId keeps consuming pages.
            List<byte[]> dataList = BBMarkFunction.splitData(orderId.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }

            // The password and protection settings are queued after the data pages. The data is
            // written first and covered afterwards.
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            // Start page 4 matches the first page written above, so every data page falls inside
            // the protected range. Moving the data start without changing this value would leave
            // the first pages unprotected.
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //打印
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 100 by 70 infusion card at 300 dpi. It draws a centred title, three rows of
     * patient fields, a CODE_128 of patientId beside the ID row, the drug with injection speed,
     * the usage text, and a QR code of qrContent in the lower right. Text rows are placed by
     * adding to y: 135, 245 and 360, then 495, 565 and 705 for the drug and usage lines.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processInfusionMark(String patientId, String name, String bedNumber, String deptName, String sex, String age, String drugName, String qrContent, String injectSpeed, String usageMethod) throws Exception {
        setDotsPerInch(BBDotsPerInch.DPI300);
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        // 纸张大小
        setPaperSize(100, 70);
        // 走纸调整
        setTopOffset(0);
        setGaplen(0);
        setTagOffset(0);
        setStopOffset(0);
        setRunpaper(0);

        // The title is the only string here drawn with centring on. Every other call passes false.
        int x = 500, y = 30, font = 75;
        boolean alignCenter = true;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "输液卡", alignCenter);//输液卡
        font = 60;
        x = 80;
        // Font 60 with a row step of 110 or more leaves at least 50 dots between text rows. The
        // step grows where the ID row needs room beside its barcode.
        y = 135;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "姓名:", false);
        outPutString(x + 170, y, null, font, BBRotate.RotateNoneFlipNone, name, false);

        x = 505;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "性别:", false);
        outPutString(x + 150, y, null, font, BBRotate.RotateNoneFlipNone, sex, false);

        // The age value starts at 795 + 205 = 1000, the furthest text start on this card.
        x = 795;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "年龄:", false);
        outPutString(x + 205, y, null, font, BBRotate.RotateNoneFlipNone, age, false);
        y += 110;
        x = 80;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "科室:", false);
        outPutString(x + 170, y, null, font, BBRotate.RotateNoneFlipNone, deptName, false);

        x = 505;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "床号:", false);
        outPutString(x + 150, y, null, font, BBRotate.RotateNoneFlipNone, bedNumber, false);

        y += 115;
        x = 80;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "ID号:", false);
        outPutString(x + 170, y, null, font, BBRotate.RotateNoneFlipNone, patientId, false);
        // The patientId barcode is placed at the absolute point (565,335), not from the y cursor.
        // It spans y 335 to 455 beside the ID text at 360. y is advanced to 495 first, but only
        // the drug rows below use it.
        y += 135;
        drawBarCode(565, 335, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODE_128, patientId, 620, 120);

        x = 80;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "药品名称", false);
        y += 70;
        outPutString(90, y, null, font, BBRotate.RotateNoneFlipNone, "及用量:", false);
        // The value is raised 38 dots above the line of its second label (565 - 38 = 527), so it
        // sits between the two label lines at 495 and 565. drugName and injectSpeed are joined
        // with a single space.
        outPutString(x + 270, y - 38, null, font, BBRotate.RotateNoneFlipNone, drugName + " " + injectSpeed, false);
        y += 140;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "使用方法:", false);
        outPutString(x + 270, y, null, font, BBRotate.RotateNoneFlipNone, usageMethod, false);
        int w = 363, h = 363;
        x = 775;
        y = 465;
        // The QR code at (775,465), 363 square, reaches x 1138 and y 828. The usage value at 705
        // runs to its left, starting at x 350.
        drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.QR_CODE, qrContent, w, h);
    }

    /**
     * Draws the infusion card and sends one job, with the two-message error handling described for
     * printMedicineMark.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printInfusionMark(String patientId, String name, String bedNumber, String deptName,
                                  String sex, String age, String drugName, String qrContent,
                                  String injectSpeed, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processInfusionMark(patientId, name, bedNumber, deptName, sex, age, drugName, qrContent, injectSpeed, usageMethod);
            // 发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF infusion card. patientId goes to the USER area at offset 0 and qrContent to the EPC area
     * at offset 2. That is the reverse of the medicine label, where the QR-side value went to
     * USER. Both are NUL-terminated UTF-8.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printInfusionMarkWithUHFData(String patientId, String name, String bedNumber, String deptName,
                                             String sex, String age, String drugName, String qrContent,
                                             String injectSpeed, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processInfusionMark(patientId, name, bedNumber, deptName, sex, age, drugName, qrContent, injectSpeed, usageMethod);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写USER区
            uhfPrinter.writeAreaData(BBUHFAreaType.USERArea, 0, (patientId + '\0').getBytes("utf-8"));
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (qrContent + '\0').getBytes("utf-8"));
            // 发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF infusion card. patientId, qrContent and usageMethod go to blocks 4, 5 and 6 without a
     * trailing NUL, unlike the HF medicine variant. The raw UTF-8 bytes are passed to
     * getFixLenData as they are, then block 7 gets the same password call as the other HF
     * variants.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printInfusionMarkWithHFData(String patientId, String name, String bedNumber, String deptName,
                                            String sex, String age, String drugName, String qrContent,
                                            String injectSpeed, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processInfusionMark(patientId, name, bedNumber, deptName, sex, age, drugName, qrContent, injectSpeed, usageMethod);
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第4块写条码
            byte[] barcodeData = patientId.getBytes("utf-8");
            byte[] finalsData = BBMarkFunction.getFixLenData(barcodeData, 16);
            hfPrinter.writeData(4, finalsData);
            //第5块写二维码内容
            byte[] imageIdData = qrContent.getBytes("utf-8");
            finalsData = BBMarkFunction.getFixLenData(imageIdData, 16);
            hfPrinter.writeData(5, finalsData);
            //第6块写使用方法
            byte[] nameData = usageMethod.getBytes("utf-8");
            finalsData = BBMarkFunction.getFixLenData(nameData, 16);
            hfPrinter.writeData(6, finalsData);

            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            // 发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC infusion card. It writes qrContent, not patientId, to pages from 4, in four-way pieces
     * with no NUL, then sets the same password and write protection from page 4.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printInfusionMarkWithNFCData(String patientId, String name, String bedNumber, String deptName,
                                             String sex, String age, String drugName, String qrContent,
                                             String injectSpeed, String usageMethod) throws Exception {
        Exception err = null;
        try {
            processInfusionMark(patientId, name, bedNumber, deptName, sex, age, drugName, qrContent, injectSpeed, usageMethod);
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //写二维码内容
            List<byte[]> dataList = BBMarkFunction.splitData(qrContent.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            // 发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }


    /**
     * Lays out a 29 by 95 wristband on backing-paper media, with text rotated 90 degrees, tear
     * offset 21 and stop offset 30. The DPI300 branch draws at fixed positions. Every other
     * resolution takes the else branch, which scales each 300-dpi x, y and size by DPI200's value
     * over DPI300's, not by the requested resolution. The QR code encodes inHospNumber in both
     * branches.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processWristBandMark(String enterLabel, String inHospNumber, String name, String bedNumber, String deptName, String sex, String age, BBDotsPerInch DPIResoution) throws Exception {
        // w and h are reused for font sizes and for the QR size. Only w is passed as the font
        // size.
        int x = 0, y = 0, w = 0, h = 0;
        setDotsPerInch(DPIResoution);
        //离型纸
        setPaperType(BBPaperType.PAPER_TYPE_MASKS);
        //纸张大小
        setPaperSize(29, 95);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(21);
        //退纸距离
        setStopOffset(30);
        //补压距离
        setRunpaper(0);
        // This is enum identity. Only DPI300 takes the fixed branch, and DPI200 or any other
        // constant goes to the scaled branch.
        if (DPIResoution == BBDotsPerInch.DPI300) {
            //入院标签
            y = 170;
            x = 263;
            w = 60;
            h = 60;
            BBRotate rotate = BBRotate.Rotate90FlipNone;
            boolean alignCenter = true;
            //入院标签
            outPutString(x, y, null, w, rotate, enterLabel, alignCenter);

            y = 30;
            x = 200;
            w = 50;
            h = 50;

            //姓名
            outPutString(x, y, null, w, rotate, "姓名:", false);
            outPutString(x, y + 135, null, w, rotate, name, false);

            //性别
            outPutString(x, y + 320, null, w, rotate, "性别:", false);
            outPutString(x, y + 455, null, w, rotate, sex, false);

            //年龄
            outPutString(x, y + 540, null, w, rotate, "年龄:", false);
            outPutString(x, y + 670, null, w, rotate, age, false);

            // The department row reuses the first row's along-band offsets, so department and bed
            // number line up under name and sex.
            x = 113;

            //科室
            outPutString(x, y, null, w, rotate, "科室:", false);
            outPutString(x, y + 135, null, w, rotate, deptName, false);

            //床号
            outPutString(x, y + 320, null, w, rotate, "床号:", false);
            outPutString(x, y + 455, null, w, rotate, bedNumber, false);


            y = 30;
            x = 30;
            w = 50;
            h = 50;
            //住院号
            outPutString(x, y, null, w, rotate, "住院号:", false);
            // The inpatient-number label is three characters, so its value is offset 185 along the
            // band instead of 135.
            outPutString(x, y + 185, null, w, rotate, inHospNumber, false);

            //二维码
            y = 805;
            x = 15;
            w = 233;
            h = 233;
            // The QR code is drawn without rotation while the text is rotated. At y 805 with size
            // 233 it ends at 1038 along the band, after the last text field starts at 700.
            drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.QR_CODE, inHospNumber, w, h);
        } else {
            //入院标签
            y = 170;
            // The else branch multiplies before dividing. With integer arithmetic, DPI200's value
            // divided by DPI300's alone would be 0 and collapse every position. Using the 2/3
            // ratio noted in the spot-wristband code, x 263 becomes 175 (175.33 truncated), y 170
            // becomes 113 and font 60 becomes 40.
            x = 263;
            w = 60;
            h = 60;
            BBRotate rotate = BBRotate.Rotate90FlipNone;
            boolean alignCenter = true;
            //入院标签
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(),
                    rotate, enterLabel, alignCenter);

            y = 30;
            x = 200;
            w = 50;
            h = 50;

            //姓名
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, "姓名:", false);
            // Along-band offsets are added before scaling, so y + 135 = 165 is scaled once to 110.
            // Any truncation happens only once per value.
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 135)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, name, false);

            //性别
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 320)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, "性别:", false);
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 455)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, sex, false);

            //年龄
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 540)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, "年龄:", false);
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 670)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, age, false);

            // x changes to the department line while y stays at 30, exactly as in the 300-dpi
            // branch, so both branches keep the same grid before scaling.
            x = 113;

            //科室
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, "科室:", false);
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 135)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, deptName, false);

            //床号
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 320)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, "床号:", false);
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 455)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, bedNumber, false);


            y = 30;
            x = 30;
            w = 50;
            h = 50;


            //住院号
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, "住院号:", false);
            outPutString((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * (y + 185)) / BBDotsPerInch.DPI300.getValue(),
                    null, (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(), rotate, inHospNumber, false);

            //二维码

            y = 805;
            x = 15;
            w = 233;
            h = 233;
            // With the 2/3 ratio, the QR moves to (10,536) and shrinks to 155 square: 805 * 2 / 3
            // = 536.67 and 233 * 2 / 3 = 155.33, both truncated.
            drawBarCode((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue(),
                    BBRotate.RotateNoneFlipNone,
                    BarcodeFormat.QR_CODE,
                    inHospNumber,
                    (BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue(),
                    (BBDotsPerInch.DPI200.getValue() * h) / BBDotsPerInch.DPI300.getValue());
        }
    }

    /**
     * Draws the wristband at the requested resolution and sends one job. Errors follow the
     * printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printWristBandMark(String enterLabel, String inHospNumber, String name, String bedNumber, String deptName, String sex, String age, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processWristBandMark(enterLabel, inHospNumber, name, bedNumber, deptName, sex, age, DPIResoution);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF wristband. Only inHospNumber is written, NUL-terminated, to the EPC area at offset 2. No
     * USER data is written.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printWristBandMarkWithUHFData(String enterLabel, String inHospNumber, String name, String bedNumber, String deptName, String sex, String age, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processWristBandMark(enterLabel, inHospNumber, name, bedNumber, deptName, sex, age, DPIResoution);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (inHospNumber + '\0').getBytes("utf-8"));
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF wristband. inHospNumber, NUL-terminated, goes to block 4 alone, and then block 7 gets the
     * password change. Blocks 5 and 6 are not written.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printWristBandMarkWithHFData(String enterLabel, String inHospNumber, String name, String bedNumber, String deptName, String sex, String age, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processWristBandMark(enterLabel, inHospNumber, name, bedNumber, deptName, sex, age, DPIResoution);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] fixlenData = BBMarkFunction.getFixLenData((inHospNumber + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, fixlenData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC wristband. inHospNumber without a NUL is split in pieces of 4 onto pages from 4,
     * followed by the four-byte password and write protection from page 4.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printWristBandMarkWithNFCData(String enterLabel, String inHospNumber, String name, String bedNumber, String deptName, String sex, String age, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processWristBandMark(enterLabel, inHospNumber, name, bedNumber, deptName, sex, age, DPIResoution);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(inHospNumber.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 70 by 100 goods label at 300 dpi. It draws a CODE_128 of model with the model
     * text under it, seven label/value rows, the logo bitmap, an EAN-13 symbol from the ean13
     * string, a line and the ean13Code bitmap. Labels use the six-argument outPutString at x 70,
     * and values use the seven-argument form with null at x 300. Rows start at 115 and step by 80:
     * 115, 195, 275, 355, 435, 515, 595.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processGoodMark(String goodsNumber, String model, String name, String type, String ean13, String size, String unit, String period, Bitmap logo, Bitmap ean13Code) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(BBDotsPerInch.DPI300);
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        //纸张大小
        setPaperSize(70, 100);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);
        x = 70;
        y = 30;
        w = 363;
        h = 363;

        //打印商品型号的条形码
        drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODE_128, model, w, h);

        x = 70;
        y = 100;

                /* 字体高度 */
        font = 15;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, model, false);//打印型号文字，在条形码底部

        /* 字体高度 */
        font = 75;
        /* 间隔 */
        y = y + 15;

        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品编号:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, goodsNumber, false);

        y = y + 80;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品型号:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, model, false);

        y = y + 80;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品名称:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, name, false);

        y = y + 80;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品分类:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, type, false);


        y = y + 80;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品规格:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, size, false);

        y = y + 80;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品重量:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, unit, false);

        y = y + 80;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, "商品数量:", false);
        outPutString(300, y, null, font, BBRotate.RotateNoneFlipNone, period, false);

        //打印LOGO
        x = 30;
        y = 750;

        // The logo goes through the importImage overload without size arguments.
        // processFreshProductMark instead passes an explicit 150 by 150 for its logo.
        importImage(x, y, logo);

        x = 279;
        y = 700;
        w = 500;
        h = 100;

        // The EAN-13 here is generated from the ean13 string. The ean13Code bitmap imported at the
        // end is a separate image, so the label carries both.
        drawEan13NumericBarCode(x, y, BBRotate.RotateNoneFlipNone, ean13, w, h);

        //画线
        x = 1;y = 950;w = 838;h = 900;
        // w and h are passed as the end point of the line, so it runs from (1,950) to (838,900).
        drawLine(x,y,w,h,1);
        x = 130;y = 1050;
        importImage(x, y, ean13Code);

    }

    /**
     * Draws the goods label and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printGoodMark(String goodsNumber, String model, String name, String type, String ean13, String size, String unit, String period, Bitmap logo, Bitmap ean13Code) throws Exception {
        Exception err = null;
        try {
            processGoodMark(goodsNumber, model, name, type, ean13, size, unit, period, logo, ean13Code);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF goods label. goodsNumber, NUL-terminated, goes to the EPC area at offset 2. model and
     * the other fields stay off the tag.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printGoodMarkWithUHFData(String goodsNumber, String model, String name, String type, String ean13, String size, String unit, String period, Bitmap logo, Bitmap ean13Code) throws Exception {
        Exception err = null;
        try {
            processGoodMark(goodsNumber, model, name, type, ean13, size, unit, period, logo, ean13Code);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (goodsNumber + '\0').getBytes("utf-8"));
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF goods label. Blocks 4 and 6 both receive goodsNumber and block 5 receives model, all
     * without a NUL, each passed through getFixLenData with 16. Block 7 then gets the password
     * change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printGoodMarkWithHFData(String goodsNumber, String model, String name, String type, String ean13, String size, String unit, String period, Bitmap logo, Bitmap ean13Code) throws Exception {
        Exception err = null;
        try {
            processGoodMark(goodsNumber, model, name, type, ean13, size, unit, period, logo, ean13Code);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第4块写商品编号
            byte[] finalsData = BBMarkFunction.getFixLenData(goodsNumber.getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //第5块写商品型号
            finalsData = BBMarkFunction.getFixLenData(model.getBytes("utf-8"), 16);
            hfPrinter.writeData(5, finalsData);
            //第6块写商品编号
            finalsData = BBMarkFunction.getFixLenData(goodsNumber.getBytes("utf-8"), 16);
            hfPrinter.writeData(6, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC goods label. goodsNumber without a NUL is split in pieces of 4 onto pages from 4, then
     * the password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printGoodMarkWithNFCData(String goodsNumber, String model, String name, String type, String ean13, String size, String unit, String period, Bitmap logo, Bitmap ean13Code) throws Exception {
        Exception err = null;
        try {
            processGoodMark(goodsNumber, model, name, type, ean13, size, unit, period, logo, ean13Code);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(goodsNumber.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }


    /**
     * Lays out a 50 by 50 fresh-produce label at 300 dpi. Every string is drawn with centring on.
     * Labels are at x 50 and values at x 195, in rows every 50 from y 30 to 330. On the last row
     * the weight pair sits at x 360 and 500 beside the format pair. The EAN-13 from barcode goes
     * at (190,400), 350 by 120, and the logo at (50,380), 150 square.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processFreshProductMark(String productID, String productModel, String productName, String productClass, String productFormat, String yieldArea, String barcode, String quality, String prodDate, Bitmap logo) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        BBDotsPerInch DPIResoution = BBDotsPerInch.DPI300;
        setDotsPerInch(DPIResoution);
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        //纸张大小
        setPaperSize(50, 50);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);

        x = 50;
        y = 30;
        // Font 31 with a 50-dot row step leaves 19 dots between rows.
        font = 31;
        String prompt = "商品编号:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, productID, true);
        y = 80;
        prompt = "商品型号:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, productModel, true);


        y = 130;
        prompt = "商品名称:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, productName, true);

        y = 180;
        prompt = "商品分类:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, productClass, true);

        y = 230;
        prompt = "商品产地:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, yieldArea, true);
        y = 280;
        prompt = "生产日期:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, prodDate, true);

        y = 330;
        prompt = "商品规格:";
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, prompt, true);
        outPutString(195, y, null, font, BBRotate.RotateNoneFlipNone, productFormat, true);
        x = 360;
        y = 330;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "商品重量:", true);
        outPutString(500, y, null, font, BBRotate.RotateNoneFlipNone, quality, true);
        y = 400;
        x = 190;
        w = 350;
        h = 120;
        drawEan13NumericBarCode(x, y, BBRotate.RotateNoneFlipNone, barcode, w, h);//打印商品条形码
        x = 50;
        y = 380;
        w = 150;
        h = 150;
        BBRotate rotate = BBRotate.RotateNoneFlipNone;
        importImage(x, y, rotate, logo, w, h);
    }

    /**
     * Draws the fresh-produce label and sends one job. Errors follow the printMedicineMark
     * pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFreshProductMark(String productID, String productModel, String productName, String productClass, String productFormat, String yieldArea, String barcode, String quality, String prodDate, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processFreshProductMark(productID, productModel, productName, productClass, productFormat, yieldArea, barcode, quality, prodDate, logo);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF fresh-produce label. Unlike the other UHF variants, the EPC data is not UTF-8 text.
     * prodDate and barcode are joined and handed as one string to bbwx.BBFunction.hexStringToByte,
     * and the result goes to the EPC area at offset 2. The failure message carries a progress
     * marker, so the caller can tell which step threw.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFreshProductMarkWithUHFData(String productID, String productModel, String productName, String productClass, String productFormat, String yieldArea, String barcode, String quality, String prodDate, Bitmap logo) throws Exception {
        Exception err = null;
        // step holds the progress marker. "1" means the layout threw, and "2" means building the
        // UHF printer or converting prodDate + barcode threw. It starts as null only until the
        // first assignment inside try.
        String step = null;
        try {
            step = "1";
            processFreshProductMark(productID, productModel, productName, productClass, productFormat, yieldArea, barcode, quality, prodDate, logo);
            step = "2";
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            byte[] data = bbwx.BBFunction.hexStringToByte(prodDate + barcode);
            // If the EPC write or the print throws, the message carries the byte count and the hex
            // of the data actually sent.
            step = "dataLen:[" + data.length + "],data:[" + bbwx.BBFunction.bytesToHexString(data) + "]";
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, data);
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            // The marker is appended to the barcode-error text with no separator, so a failure at
            // the second step reads as that text followed directly by "2".
            throw new Exception("条码错误" + step);
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF fresh-produce label. Block 4 gets barcode as NUL-terminated UTF-8 text. Block 5 gets
     * prodDate converted by BBMarkFunction.hexStringToByte, which is a different helper from the
     * bbwx one used in the UHF variant. Block 6 is not written, and block 7 gets the password
     * change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFreshProductMarkWithHFData(String productID, String productModel, String productName, String productClass, String productFormat, String yieldArea, String barcode, String quality, String prodDate, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processFreshProductMark(productID, productModel, productName, productClass, productFormat, yieldArea, barcode, quality, prodDate, logo);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第4块写条码

            byte[] tempData = (barcode + "\0").getBytes("utf-8");
            byte[] finalsData = BBMarkFunction.getFixLenData(tempData, 16);
            hfPrinter.writeData(4, finalsData);
            //第5块写生产日期
            finalsData = BBMarkFunction.getFixLenData(BBMarkFunction.hexStringToByte(prodDate), 16);
            hfPrinter.writeData(5, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC fresh-produce label. productID without a NUL goes in pieces of 4 onto pages from 4, then
     * the password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFreshProductMarkWithNFCData(String productID, String productModel, String productName, String productClass, String productFormat, String yieldArea, String barcode, String quality, String prodDate, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processFreshProductMark(productID, productModel, productName, productClass, productFormat, yieldArea, barcode, quality, prodDate, logo);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(productID.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out an 80 by 50 asset label at 300 dpi. The logo is at the top left. Name and
     * department are to its right at x 250, with values 300 dots further. The asset number is at x
     * 38, followed by two notice lines and a QR code at (380,430), 180 square. The text rows
     * advance 50, 135, 255, 495, 565. The ean13 string is encoded as a QR code here, not as
     * EAN-13.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processDeviceMark(String equipNumber, String equipName, String useDept, String ean13, Bitmap logo) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(BBDotsPerInch.DPI300);
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        //纸张大小
        setPaperSize(80, 50);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);

        x = 10;
        y = 30;
        // The logo is drawn at its own size. A logo wider than about 240 dots would reach the text
        // column at x 250.
        importImage(x, y, logo);
        font = 45;
        x = 250;
        y = 50;

        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "资产名称:", false);//资产名称
        outPutString(x + 300, y, null, font, BBRotate.RotateNoneFlipNone, equipName, false);//资产名称内容

        y += 85;

        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "使用部门:", false);//设备所属部门
        outPutString(x + 300, y, null, font, BBRotate.RotateNoneFlipNone, useDept, false);//设备所属部门内容

        y += 120;
        x = 38;

        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "资产编号:", false);//设备编号
        outPutString(x + 300, y, null, font, BBRotate.RotateNoneFlipNone, equipNumber, false);

        // The jump of 240 leaves room between the asset number and the notice lines.
        y += 240;

        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "请爱护公司资产，", false);//爱护公司资产
        y += 70;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "不可撕毁此标签！", false);//不可撕毁此标签

        y = 430;
        x = 380;
        w = 180;
        h = 180;
        drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.QR_CODE, ean13, w, h);
    }

    /**
     * Draws the asset label and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMark(String equipNumber, String equipName, String useDept, String ean13, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processDeviceMark(equipNumber, equipName, useDept, ean13, logo);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF asset label. ean13, NUL-terminated, goes to the EPC area at offset 2. A lock on the EPC
     * area is then queued after the write, so the data precedes the lock request in the command
     * order.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMarkWithUHFData(String equipNumber, String equipName, String useDept, String ean13, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processDeviceMark(equipNumber, equipName, useDept, ean13, logo);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区并锁定
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (ean13 + '\0').getBytes("utf-8"));
            uhfPrinter.setUHFAreaLock(BBLockAreaMethod.LockEPCArea, BBUHFAreaLockAction.Lock);
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF asset label. ean13, NUL-terminated, goes to block 4 only, then block 7 gets the password
     * change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMarkWithHFData(String equipNumber, String equipName, String useDept, String ean13, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processDeviceMark(equipNumber, equipName, useDept, ean13, logo);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] finalsData = BBMarkFunction.getFixLenData((ean13 + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC asset label. ean13 without a NUL goes in pieces of 4 onto pages from 4, then the
     * password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMarkWithNFCData(String equipNumber, String equipName, String useDept, String ean13, Bitmap logo) throws Exception {
        Exception err = null;
        try {
            processDeviceMark(equipNumber, equipName, useDept, ean13, logo);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(ean13.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a second 80 by 50 device label at 300 dpi. Dotted lines at y 130, 300 and 450
     * divide it into four parts. The top holds logo1. The next part holds model, batch and serial
     * rows with a CODE_128 of packageCode on the right. Below that is a band of two images from
     * app resources. The bottom part holds logo2, the product name, address, maker name and origin
     * text.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processDeviceMark2(String productModel, String packageCode, String bootCode, String devicePrice, String deviceCategory, String productName, String factoryAddress, String factoryName, Bitmap logo1, Bitmap logo2) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        /* 设置描画密度 */
        setDotsPerInch(BBDotsPerInch.DPI300);
        setPaperType(BBPaperType.PAPER_TYPE_GAPS);
        //设置纸张大小
        setPaperSize(80, 50);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);

        x = 10;
        y = 30;
        importImage(x, y, logo1);

        // Every separator in this layout runs from x 30 to 580 with the same three trailing
        // arguments, so changing one style means changing all three calls.
        drawDottedLine(30, 130, 580, 130, 1, 2, 2);

        x = 50;
        y = 160;

        font = 45;

        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "型号 Model:", true);//型号
        outPutString(280, y, null, font, BBRotate.RotateNoneFlipNone, productModel, true);//型号内容

        y += 60;

        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "批号 P/N:", true);//批号
        // The batch label is centred but its value at x 320 is not. The serial row below uses x 38
        // and no centring for either string.
        outPutString(320, y, null, font, BBRotate.RotateNoneFlipNone, bootCode, false);//批号内容
        y += 65;

        outPutString(38, y, null, font, BBRotate.RotateNoneFlipNone, "序列号:", false);//序列号
        outPutString(320, y, null, font, BBRotate.RotateNoneFlipNone, packageCode, false);//序列号内容

        h = 70;
        w = 220;
        x = 580;
        y = 225;
        // The barcode at (580,225), 220 wide and 70 high, ends at y 295, just above the dotted
        // line at 300.
        drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODE_128, packageCode, w, h);

        drawDottedLine(30, 300, 580, 300, 1, 2, 2);

        //左侧图片
        x = 10;
        y = 335;
        // BitmapFactory.decodeResource decodes the drawable again on every call, so each print of
        // this layout decodes both resource images anew. It returns null when a resource cannot be
        // decoded.
        importImage(x, y, BitmapFactory.decodeResource(context.getResources(), R.drawable.dm2_1));
        //右侧图片

        x = 900;
        y = 335;
        importImage(x, y, BitmapFactory.decodeResource(this.context.getResources(), R.drawable.dm2_2));


        drawDottedLine(30, 450, 580, 450, 1, 2, 2);

        x = 900;
        y = 455;
        // logo2 shares x 900 with the right-hand resource image above and starts 5 dots below the
        // separator at 450.
        importImage(x, y, logo2);

        x = 350;
        y = 465;
        font = 45;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, productName, true);
        y = 505;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "地址:" + factoryAddress, false);

        x = 50;
        y = 565;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, factoryName, true);

        x = 480;
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "MADE IN China", true);
        y = 715;
        // The Chinese origin text is placed 150 dots below the English one at the same x, without
        // centring.
        outPutString(x, y, null, font, BBRotate.RotateNoneFlipNone, "中国制造", false);
    }

    /**
     * Draws the second device label and sends one job. Errors follow the printMedicineMark
     * pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMark2(String productModel, String packageCode, String bootCode, String devicePrice, String deviceCategory, String productName, String factoryAddress, String factoryName, Bitmap logo1, Bitmap logo2) throws Exception {
        Exception err = null;
        try {
            processDeviceMark2(productModel, packageCode, bootCode, devicePrice, deviceCategory, productName, factoryAddress, factoryName, logo1, logo2);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF variant. packageCode, NUL-terminated, goes to the EPC area at offset 2, and an EPC lock
     * is queued after it, as in the first device label.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMark2WithUHFData(String productModel, String packageCode, String bootCode, String devicePrice, String deviceCategory, String productName, String factoryAddress, String factoryName, Bitmap logo1, Bitmap logo2) throws Exception {
        Exception err = null;
        try {
            processDeviceMark2(productModel, packageCode, bootCode, devicePrice, deviceCategory, productName, factoryAddress, factoryName, logo1, logo2);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区并锁定
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (packageCode + '\0').getBytes("utf-8"));
            uhfPrinter.setUHFAreaLock(BBLockAreaMethod.LockEPCArea, BBUHFAreaLockAction.Lock);
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF variant. packageCode goes to block 4 and bootCode to block 6, both NUL-terminated, while
     * block 5 is skipped. Block 7 then gets the password change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMark2WithHFData(String productModel, String packageCode, String bootCode, String devicePrice, String deviceCategory, String productName, String factoryAddress, String factoryName, Bitmap logo1, Bitmap logo2) throws Exception {
        Exception err = null;
        try {
            processDeviceMark2(productModel, packageCode, bootCode, devicePrice, deviceCategory, productName, factoryAddress, factoryName, logo1, logo2);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] finalsData = BBMarkFunction.getFixLenData((packageCode + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //第二区写另外的条码
            finalsData = BBMarkFunction.getFixLenData((bootCode + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(6, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC variant. packageCode without a NUL goes in pieces of 4 onto pages from 4, and bootCode
     * is not written.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printDeviceMark2WithNFCData(String productModel, String packageCode, String bootCode, String devicePrice, String deviceCategory, String productName, String factoryAddress, String factoryName, Bitmap logo1, Bitmap logo2) throws Exception {
        Exception err = null;
        try {
            processDeviceMark2(productModel, packageCode, bootCode, devicePrice, deviceCategory, productName, factoryAddress, factoryName, logo1, logo2);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(packageCode.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 29 by 90 band on backing-paper media with everything rotated 90 degrees. It draws
     * the logo at its pixel size, four text lines at x 50, 90, 150 and 200 with y creeping from 10
     * to 40, a notice, a CODE_128 of enterNumber and the ean13 bitmap. The else branch scales
     * positions, font sizes and the bitmaps' pixel sizes by DPI200's value over DPI300's.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processSpotWristBand(String enterNumber, String line1, String line2, String line3, String line4, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(DPIResoution);
        setPaperType(BBPaperType.PAPER_TYPE_MASKS);
        //设置纸张大小
        setPaperSize(29, 90);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);
        if (DPIResoution == BBDotsPerInch.DPI300) {

            x = 10;
            y = 30;

            // logo and ean13 must not be null, because getWidth is called on them. A
            // NullPointerException raised here reaches callers of the print* wrappers as the
            // barcode-error message.
            w = logo.getWidth();
            h = logo.getHeight();

            BBRotate rotate = BBRotate.Rotate90FlipNone;
            importImage(x, y, rotate, logo, w, h);

            x = 50;
            y = 10;
            font = 80;
            outPutString(x, y, null, font, rotate, line1, true);

            x = 90;
            y = 20;
            font = 45;
            outPutString(x, y, null, font, rotate, line2, false);

            x = 150;
            y = 30;
            font = 45;
            outPutString(x, y, null, font, rotate, line3, false);

            x = 200;
            y = 40;
            font = 45;
            outPutString(x, y, null, font, rotate, line4, false);

            x = 250;
            y = 50;
            font = 35;
            outPutString(x, y, null, font, rotate, "紧限本人使用，撕毁作废！", false);

            x = 300;
            y = 60;
            h = 70;
            w = 220;
            // The barcode is rotated like the text, so w 220 runs along the band and h 70 across
            // it.
            drawBarCode(x, y, rotate, BarcodeFormat.CODE_128, enterNumber, w, h);

            x = 350;
            y = 70;
            // The ean13 bitmap is drawn at its own pixel size at (350,70), with no scaling in this
            // branch.
            w = ean13.getWidth();
            h = ean13.getHeight();
            importImage(x, y, rotate, ean13, w, h);
        } else {
            int x2 = 0, y2 = 0, w2 = 0, h2 = 0, font2 = 0;


            x = 10;
            y = 30;

            // With the 2/3 ratio stated just below, a logo 120 pixels wide is imported 80 dots
            // wide, and the start point (10,30) becomes (6,20) because 10 * 2 / 3 = 6.67
            // truncates.
            w = logo.getWidth();
            h = logo.getHeight();

            BBRotate rotate = BBRotate.Rotate90FlipNone;

            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());//修正画像X始点坐标
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());//修正画像Y始点坐标
            int xWidth2 = ((BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue());//缩小图片宽度为原来的2/3
            int yHeight2 = ((BBDotsPerInch.DPI200.getValue() * h) / BBDotsPerInch.DPI300.getValue());//缩小图片高度为原来的2/3
            importImage(x2, y2, rotate, logo, xWidth2, yHeight2);

            x = 50;
            y = 10;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 80;
            // Font sizes shrink with truncation: 80 becomes 53, 45 becomes 30 and 35 becomes 23.
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, line1, true);

            x = 90;
            y = 20;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 45;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, line2, false);

            x = 150;
            y = 30;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 45;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, line3, false);

            x = 200;
            y = 40;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 45;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, line4, false);

            x = 250;
            y = 50;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 35;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "仅限本人使用，撕毁作废！", false);

            x = 300;
            y = 60;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            h = 70;
            w = 220;
            w2 = ((BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            // The scaled barcode is 146 by 46 (220 and 70 times 2/3, truncated).
            h2 = ((BBDotsPerInch.DPI200.getValue() * h) / BBDotsPerInch.DPI300.getValue());

            drawBarCode(x2, y2, rotate, BarcodeFormat.CODE_128, enterNumber, w2, h2);

            x = 350;
            y = 70;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());
            w = ean13.getWidth();
            h = ean13.getHeight();
            w2 = ((BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((BBDotsPerInch.DPI200.getValue() * h) / BBDotsPerInch.DPI300.getValue());

            importImage(x2, y2, rotate, ean13, w2, h2);
        }
    }

    /**
     * Draws the spot wristband and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printSpotWristBand(String enterNumber, String line1, String line2, String line3, String line4, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processSpotWristBand(enterNumber, line1, line2, line3, line4, ean13, logo, DPIResoution);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF spot wristband. enterNumber, NUL-terminated, goes to the EPC area at offset 2.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printSpotWristBandWithUHFData(String enterNumber, String line1, String line2, String line3, String line4, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processSpotWristBand(enterNumber, line1, line2, line3, line4, ean13, logo, DPIResoution);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (enterNumber + '\0').getBytes("utf-8"));
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException0) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF spot wristband. enterNumber, NUL-terminated, goes to block 4, then block 7 gets the
     * password change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printSpotWristBandWithHFData(String enterNumber, String line1, String line2, String line3, String line4, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processSpotWristBand(enterNumber, line1, line2, line3, line4, ean13, logo, DPIResoution);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] finalsData = BBMarkFunction.getFixLenData((enterNumber + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC spot wristband. enterNumber without a NUL goes in pieces of 4 onto pages from 4, then
     * the password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printSpotWristBandWithNFCData(String enterNumber, String line1, String line2, String line3, String line4, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processSpotWristBand(enterNumber, line1, line2, line3, line4, ean13, logo, DPIResoution);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(enterNumber.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 29 by 90 band ticket with the same rotated geometry as the spot wristband. It
     * draws the image, parkName as a centred title, ticket class, name, id and phone each prefixed
     * with "*", a validity line with the date, and a CODE_128 of ordeId. The else branch scales by
     * DPI200's value over DPI300's.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processAmusemenParkTicket(String ordeId, String parkName, String ticketClass, String name, String uid, String phone, String date, Bitmap image, BBDotsPerInch DPIResoution) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(DPIResoution);
        setPaperType(BBPaperType.PAPER_TYPE_MASKS);
        //纸张大小
        setPaperSize(29, 90);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);
        if (DPIResoution == BBDotsPerInch.DPI300) {
            x = 10;
            y = 30;
            // image must not be null, because its pixel size is read here and used unscaled in
            // this branch.
            w = image.getWidth();
            h = image.getHeight();
            BBRotate rotate = BBRotate.Rotate90FlipNone;
            importImage(x, y, rotate, image, w, h);

            x = 50;
            y = 10;
            font = 80;
            outPutString(x, y, font, rotate, parkName, true);

            font = 45;
            x = 120;
            y = 20;
            // Each detail string is built by concatenation, so a null value prints as "*null".
            outPutString(x, y, font, rotate, "*" + ticketClass, false);
            x = 150;
            y = 30;
            outPutString(x, y, font, rotate, "*" + name, false);
            x = 200;
            y = 40;
            outPutString(x, y, font, rotate, "*" + uid, false);
            outPutString(x, y, font, rotate, "*" + phone, false);


            x = 250;
            y = 50;
            font = 35;
            // The date is appended after the fixed validity text and a space, with no formatting
            // applied.
            outPutString(x, y, font, rotate, "有效日期 " + date, false);

            x = 300;
            y = 60;
            h = 70;
            w = 220;
            drawBarCode(x, y, rotate, BarcodeFormat.CODE_128, ordeId, w, h);
        } else {
            int x2 = 0, y2 = 0, w2 = 0, h2 = 0, font2 = 0;

            x = 10;
            y = 30;
            w = image.getWidth();
            h = image.getHeight();
            BBRotate rotate = BBRotate.Rotate90FlipNone;

            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());//修正画像X始点坐标
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());//修正画像Y始点坐标
            // A 90-pixel image becomes 60 dots wide here, since 90 * 2 / 3 = 60.
            int xWidth2 = ((BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue());//缩小图片宽度为原来的2/3
            int yHeight2 = ((BBDotsPerInch.DPI200.getValue() * h) / BBDotsPerInch.DPI300.getValue());//缩小图片高度为原来的2/3
            importImage(x2, y2, rotate, image, xWidth2, yHeight2);

            x = 50;
            y = 10;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 80;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, parkName, true);

            font = 45;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            x = 120;
            y = 20;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            outPutString(x2, y2, font2, rotate, "*" + ticketClass, false);
            x = 150;
            y = 30;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "*" + name, false);
            x = 200;
            y = 40;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "*" + uid, false);
            outPutString(x2, y2, font2, rotate, "*" + phone, false);


            x = 250;
            y = 50;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 35;
            font2 = ((BBDotsPerInch.DPI200.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "有效日期 " + date, false);


            x = 300;
            y = 60;
            x2 = ((BBDotsPerInch.DPI200.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((BBDotsPerInch.DPI200.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            h = 70;
            w = 220;
            w2 = ((BBDotsPerInch.DPI200.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((BBDotsPerInch.DPI200.getValue() * h) / BBDotsPerInch.DPI300.getValue());

            drawBarCode(x2, y2, rotate, BarcodeFormat.CODE_128, ordeId, w2, h2);
        }
    }

    /**
     * Draws the park ticket and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printAmusemenParkTicket(String ordeId, String parkName, String ticketClass, String name, String uid, String phone, String date, Bitmap image, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processAmusemenParkTicket(ordeId, parkName, ticketClass, name, uid, phone, date, image, DPIResoution);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF park ticket. ordeId, NUL-terminated, goes to the EPC area at offset 2.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printAmusemenParkTicketWithUHFData(String ordeId, String parkName, String ticketClass, String name, String uid, String phone, String date, Bitmap image, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processAmusemenParkTicket(ordeId, parkName, ticketClass, name, uid, phone, date, image, DPIResoution);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (ordeId + '\0').getBytes("utf-8"));
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException0) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF park ticket. ordeId, NUL-terminated, goes to block 4, then block 7 gets the password
     * change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printAmusemenParkTicketWithHFData(String ordeId, String parkName, String ticketClass, String name, String uid, String phone, String date, Bitmap image, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processAmusemenParkTicket(ordeId, parkName, ticketClass, name, uid, phone, date, image, DPIResoution);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] finalsData = BBMarkFunction.getFixLenData((ordeId + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC park ticket. ordeId without a NUL goes in pieces of 4 onto pages from 4, then the
     * password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printAmusemenParkTicketWithNFCData(String ordeId, String parkName, String ticketClass, String name, String uid, String phone, String date, Bitmap image, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processAmusemenParkTicket(ordeId, parkName, ticketClass, name, uid, phone, date, image, DPIResoution);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(ordeId.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 29 by 90 band ticket with the logo, the situation text as a centred title, a
     * CODE_128 of ticketNumber at (60,330) sized 220 by 150, and a validity notice at (220,450).
     * Unlike the wristband layouts, the else branch scales by the requested resolution's value
     * over DPI300's, so any non-300 constant gets geometry in proportion to its own value.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processPlanTicket(String ticketNumber, String situation, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(DPIResoution);
        setPaperType(BBPaperType.PAPER_TYPE_MASKS);
        //设置纸张大小
        setPaperSize(29, 90);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);
        if (DPIResoution == BBDotsPerInch.DPI300) {
            x = 10;
            y = 30;

            // logo must not be null, because its pixel size is read before anything is drawn.
            w = logo.getWidth();
            h = logo.getHeight();

            BBRotate rotate = BBRotate.Rotate90FlipNone;
            importImage(x, y, rotate, logo, w, h);

            x = 50;
            y = 10;
            font = 80;
            outPutString(x, y, font, rotate, situation, true);

            x = 60;
            y = 330;
            h = 150;
            w = 220;
            // The barcode is rotated with the text. At y 330 it begins after the title area along
            // the band.
            drawBarCode(x, y, rotate, BarcodeFormat.CODE_128, ticketNumber, w, h);

            x = 220;
            y = 450;
            font = 35;
            outPutString(x, y, font, rotate, "当日有效,撕毁无效!", false);

            x = 10;
            y = 30;

            w = logo.getWidth();
            h = logo.getHeight();
            importImage(x, y, rotate, logo, w, h);
        } else {
            int x2 = 0, y2 = 0, w2 = 0, h2 = 0, font2 = 0;


            x = 10;
            y = 30;

            w = logo.getWidth();
            h = logo.getHeight();

            // Example of this ratio: if DPIResoution's value were half of DPI300's, the logo
            // origin (10,30) would become (5,15) and the barcode size 220 by 150 would become 110
            // by 75.
            BBRotate rotate = BBRotate.Rotate90FlipNone;

            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());//修正画像X始点坐标
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());//修正画像Y始点坐标
            w2 = ((DPIResoution.getValue() * w) / BBDotsPerInch.DPI300.getValue());//按分辨率缩放图片宽度
            h2 = ((DPIResoution.getValue() * h) / BBDotsPerInch.DPI300.getValue());//按分辨率缩放图片高度
            importImage(x2, y2, rotate, logo, w2, h2);

            x = 50;
            y = 10;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 80;
            font2 = ((DPIResoution.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, situation, true);

            x = 60;
            y = 330;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            h = 150;
            w = 220;
            w2 = ((DPIResoution.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((DPIResoution.getValue() * h) / BBDotsPerInch.DPI300.getValue());
            drawBarCode(x2, y2, rotate, BarcodeFormat.CODE_128, ticketNumber, w2, h2);

            x = 220;
            y = 450;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 35;
            font2 = ((DPIResoution.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "当日有效,撕毁无效!", false);

            x = 10;
            y = 30;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            w = logo.getWidth();
            h = logo.getHeight();
            w2 = ((DPIResoution.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((DPIResoution.getValue() * h) / BBDotsPerInch.DPI300.getValue());
            importImage(x2, y2, rotate, logo, w2, h2);
        }
    }

    /**
     * Draws the plan ticket and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printPlanTicket(String ticketNumber, String situation, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processPlanTicket(ticketNumber, situation, ean13, logo, DPIResoution);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }

        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF plan ticket. ticketNumber, NUL-terminated, goes to the EPC area at offset 2.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printPlanTicketWithUHFData(String ticketNumber, String situation, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processPlanTicket(ticketNumber, situation, ean13, logo, DPIResoution);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (ticketNumber + '\0').getBytes("utf-8"));
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException0) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF plan ticket. ticketNumber, NUL-terminated, goes to block 4, then block 7 gets the
     * password change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printPlanTicketWithHFData(String ticketNumber, String situation, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processPlanTicket(ticketNumber, situation, ean13, logo, DPIResoution);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] finalsData = BBMarkFunction.getFixLenData((ticketNumber + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC plan ticket. ticketNumber without a NUL goes in pieces of 4 onto pages from 4, then the
     * password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printPlanTicketWithNFCData(String ticketNumber, String situation, Bitmap ean13, Bitmap logo, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processPlanTicket(ticketNumber, situation, ean13, logo, DPIResoution);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(ticketNumber.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 29 by 90 family-day band. It draws the place as a centred title, the ean13
     * bitmap, two fixed rule lines, a CODE_128 of ticketNumber, the parent phone with a validity
     * notice, and a 120-square QR code of ticketNumber at (400,30). Like processPlanTicket, the
     * else branch scales by the requested resolution's value over DPI300's.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processFamilyDayTicket(String ticketNumber, String place, String tenel, Bitmap ean13, BBDotsPerInch DPIResoution) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(DPIResoution);
        setPaperType(BBPaperType.PAPER_TYPE_MASKS);
        //设置纸张大小
        setPaperSize(29, 90);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(0);
        //补压距离
        setRunpaper(0);
        if (DPIResoution == BBDotsPerInch.DPI300) {
            x = 50;
            y = 10;
            font = 80;
            BBRotate rotate = BBRotate.Rotate90FlipNone;
            outPutString(x, y, font, rotate, place, true);

            // ean13 must not be null, because its pixel size sets the imported image size.
            x = 10;
            y = 30;
            w = ean13.getWidth();
            h = ean13.getHeight();
            importImage(x, y, rotate, ean13, w, h);


            x = 50;
            y = 110;
            font = 80;
            outPutString(x, y, font, rotate, "*本腕带为入园凭证，仅限本人使用", false);

            x = 50;
            y = 180;
            font = 80;
            outPutString(x, y, font, rotate, "*一条腕带限一位家长监护，一位儿童使用", false);

            x = 60;
            y = 330;
            h = 150;
            w = 220;
            // ticketNumber is encoded twice on this band, as this CODE_128 and as the QR code
            // drawn last.
            drawBarCode(x, y, rotate, BarcodeFormat.CODE_128, ticketNumber, w, h);

            x = 220;
            y = 450;
            font = 35;
            outPutString(x, y, font, rotate, "家长电话：", false);
            outPutString(x, y, font, rotate, tenel, false);
            outPutString(x, y, font, rotate, "当天有效,撕毁无效!", false);

            x = 400;
            y = 30;
            w = 120;
            h = 120;
            // The QR code is drawn with the same 90-degree rotation as the text, unlike the
            // wristband QR code, which is drawn unrotated.
            drawBarCode(x, y, rotate, BarcodeFormat.QR_CODE, ticketNumber, w, h);

        } else {
            int x2 = 0, y2 = 0, w2 = 0, h2 = 0, font2 = 0;

            x = 50;
            y = 10;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 80;
            font2 = ((DPIResoution.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            BBRotate rotate = BBRotate.Rotate90FlipNone;
            outPutString(x2, y2, font2, rotate, place, true);

            x = 10;
            y = 30;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            w = ean13.getWidth();
            h = ean13.getHeight();
            w2 = ((DPIResoution.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((DPIResoution.getValue() * h) / BBDotsPerInch.DPI300.getValue());
            importImage(x2, y2, rotate, ean13, w2, h2);

            x = 50;
            y = 110;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 80;
            font2 = ((DPIResoution.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "*本腕带为入园凭证，仅限本人使用", false);

            x = 50;
            y = 180;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 80;
            font2 = ((DPIResoution.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "*一条腕带限一位家长监护，一位儿童使用", false);


            x = 60;
            y = 330;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            h = 150;
            w = 220;
            w2 = ((DPIResoution.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((DPIResoution.getValue() * h) / BBDotsPerInch.DPI300.getValue());

            drawBarCode(x2, y2, rotate, BarcodeFormat.CODE_128, ticketNumber, w2, h2);

            x = 220;
            y = 450;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            font = 35;
            font2 = ((DPIResoution.getValue() * font) / BBDotsPerInch.DPI300.getValue());
            outPutString(x2, y2, font2, rotate, "家长电话：", false);
            outPutString(x2, y2, font2, rotate, tenel, false);
            outPutString(x2, y2, font2, rotate, "当天有效,撕毁无效!", false);

            x = 400;
            y = 30;
            x2 = ((DPIResoution.getValue() * x) / BBDotsPerInch.DPI300.getValue());
            y2 = ((DPIResoution.getValue() * y) / BBDotsPerInch.DPI300.getValue());

            w = 120;
            h = 120;
            w2 = ((DPIResoution.getValue() * w) / BBDotsPerInch.DPI300.getValue());
            h2 = ((DPIResoution.getValue() * h) / BBDotsPerInch.DPI300.getValue());

            drawBarCode(x2, y2, rotate, BarcodeFormat.QR_CODE, ticketNumber, w2, h2);
        }
    }

    /**
     * Draws the family-day ticket and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFamilyDayTicket(String ticketNumber, String place, String tenel, Bitmap ean13, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processFamilyDayTicket(ticketNumber, place, tenel, ean13, DPIResoution);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF family-day ticket. ticketNumber, NUL-terminated, goes to the EPC area at offset 2.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFamilyDayTicketWithUHFData(String ticketNumber, String place, String tenel, Bitmap ean13, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processFamilyDayTicket(ticketNumber, place, tenel, ean13, DPIResoution);
            BBUHFPrinter uhfPrinter = new BBUHFPrinter(this);
            //写EPC区
            uhfPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, (ticketNumber + '\0').getBytes("utf-8"));
            //发送打印任务
            if (!uhfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException0) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF family-day ticket. ticketNumber, NUL-terminated, goes to block 4, then block 7 gets the
     * password change.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFamilyDayTicketWithHFData(String ticketNumber, String place, String tenel, Bitmap ean13, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processFamilyDayTicket(ticketNumber, place, tenel, ean13, DPIResoution);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //第一区写条码
            byte[] finalsData = BBMarkFunction.getFixLenData((ticketNumber + "\0").getBytes("utf-8"), 16);
            hfPrinter.writeData(4, finalsData);
            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC family-day ticket. ticketNumber without a NUL goes in pieces of 4 onto pages from 4,
     * then the password and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printFamilyDayTicketWithNFCData(String ticketNumber, String place, String tenel, Bitmap ean13, BBDotsPerInch DPIResoution) throws Exception {
        Exception err = null;
        try {
            processFamilyDayTicket(ticketNumber, place, tenel, ean13, DPIResoution);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(ticketNumber.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Lays out a 40 by 70 hang tag on continuous paper at 300 dpi with stop offset 1. It draws a
     * small top line combining the style code, the colour prefix and the barcode, then a CODE_128
     * of styleCode, four label/value rows at y 260, 330, 400 and 470, and a CODE_128 of barcode at
     * the bottom. Labels are at x 25 and values at x 110.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void processClothesMark(String styleCode, String clothesName, String colorCode, String sizeType, String barcode) throws Exception {
        int x = 0, y = 0, w = 0, h = 0, font = 0;
        setDotsPerInch(BBDotsPerInch.DPI300);
        //设置纸张大小
        setPaperType(BBPaperType.PAPER_TYPE_CONTINUE);
        setPaperSize(40, 70);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(0);
        //退纸距离
        setStopOffset(1);
        //补压距离
        setRunpaper(0);
        String prompt;
        // 色号括号前的部分用于首行编码
        String colorPrefix;
        // The ASCII "(" is checked before the full-width "（", so the ASCII one wins when both are
        // present. The part before the bracket is trimmed: "A01 (红)" and "A01(红)" give "A01".
        if (colorCode.indexOf("(") != -1) {
            colorPrefix = colorCode.substring(0, colorCode.indexOf("(")).trim();
        } else if (colorCode.indexOf("（") != -1) {
            colorPrefix = colorCode.substring(0, colorCode.indexOf("（")).trim();
        } else {
            colorPrefix = colorCode;
        }
        y = 45;
        x = 25;
        font = 23;
        // For example, styleCode "K100", colorCode "A01(红)" and barcode "123" give
        // "(01)K100A01(21)123". A null colorCode has already failed at the indexOf calls above
        // with a NullPointerException.
        prompt = "(01)" + styleCode + colorPrefix + "(21)" + barcode;

        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);//款号+色号
        h = 100;
        w = 420;

        y = 120;
        x = 15;
        // This barcode encodes styleCode alone, not the combined text printed above it.
        drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODE_128, styleCode, w, h);//打印条形码

        y = 260;
        x = 25;
        font = 30;
        prompt = "款号:";
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);
        prompt = styleCode;
        x = 110;
        y = 260;
        font = 30;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);//款号
        x = 25; y = 330;
        font = 30;
        prompt = "品名:";
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);
        prompt = clothesName;
        x = 110;

        font = 30;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);//品名

        x = 25;
        y = 400;
        font = 30;
        prompt = "色号:";
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);
        // The value column shows the full colorCode with its bracket part. Only the top line uses
        // the shortened prefix.
        prompt = colorCode;

        x = 110;

        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);//色号

        x = 25;

        y = 470;
        font = 30;
        prompt = "规格:";
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);
        prompt = sizeType;

        x = 110;
        y = 470;
        font = 30;
        outPutString(x, y, font, BBRotate.RotateNoneFlipNone, prompt, false);//规格

        x = 15;
        y = 540;
        h = 100;
        w = 420;
        // The bottom barcode has the same 420 by 100 size as the top one, so the two line up at x
        // 15.
        drawBarCode(x, y, BBRotate.RotateNoneFlipNone, BarcodeFormat.CODE_128, barcode, w, h);//条形码
    }

    /**
     * Draws the hang tag and sends one job. Errors follow the printMedicineMark pattern.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printClothesMark(String styleCode, String clothesName, String colorCode, String sizeType, String barcode) throws Exception {
        Exception err = null;
        try {
            processClothesMark(styleCode, clothesName, colorCode, sizeType, barcode);
            //发送打印任务
            if (!print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * UHF hang tag. The EPC data is styleCode followed by barcode, converted by
     * BBMarkFunction.hexStringToByte rather than encoded as UTF-8 text.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printClothesMarkWithUHFData(String styleCode, String clothesName, String colorCode, String sizeType, String barcode) throws Exception {
        Exception err = null;
        try {
            processClothesMark(styleCode, clothesName, colorCode, sizeType, barcode);
            BBUHFPrinter UHFPrinter = new BBUHFPrinter(this);
            //UHF
            barcode = styleCode + barcode;
            // The barcode parameter was reassigned just above, which changes only the local copy.
            // The layout has already been drawn with the caller's original value.
            UHFPrinter.writeAreaData(BBUHFAreaType.EPCArea, 2, BBMarkFunction.hexStringToByte(barcode));
            //发送打印任务
            if (!UHFPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException0) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * HF hang tag. barcode is written as NUL-terminated UTF-8 in up to four pieces from splitData
     * with 16, to blocks 4, 5, 1 and 2 in that order. A 20-byte array of zeros stands in for each
     * missing piece. The same password change is then applied to blocks 7 and 3.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printClothesMarkWithHFData(String styleCode, String clothesName, String colorCode, String sizeType, String barcode) throws Exception {
        Exception err = null;
        try {
            processClothesMark(styleCode, clothesName, colorCode, sizeType, barcode);
            //HF
            BBHFPrinter hfPrinter = new BBHFPrinter(this);
            // The NUL is appended only after the layout is drawn, so the printed barcode excludes
            // it and only the chip copy is terminated.
            barcode += "\0";
            hfPrinter.setChipClass(BBHFChipClass.FM11RF08);
            //按16字节分块写入
            byte[] idData = barcode.getBytes("utf-8");
            List<byte[]> dataList = BBMarkFunction.splitData(idData, 16);

            // The byte array given to splitData is at least one byte long because of the NUL, even
            // for an empty barcode.
            byte[] dataToWrite0 = dataList.get(0);
            byte[] dataToWrite1;
            // Pieces after the fourth are not written. If splitData cuts at 16 bytes, a 70-byte
            // value with its NUL gives five pieces and its last 6 bytes never reach the chip.
            if (dataList.size() > 1) {
                dataToWrite1 = dataList.get(1);
            } else
                dataToWrite1 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

            byte[] dataToWrite2;
            if (dataList.size() > 2) {
                dataToWrite2 = dataList.get(2);
            } else dataToWrite2 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            byte[] dataToWrite3;
            if (dataList.size() > 3) {
                dataToWrite3 = dataList.get(3);
            } else dataToWrite3 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            hfPrinter.writeData(4, dataToWrite0);
            hfPrinter.writeData(5, dataToWrite1);
            // The third and fourth pieces go to blocks 1 and 2, which come before block 3. Block 3
            // gets the same password call as block 7 below.
            hfPrinter.writeData(1, dataToWrite2);
            hfPrinter.writeData(2, dataToWrite3);

            //修改密码
            hfPrinter.modifyBlockPsw(7, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            hfPrinter.modifyBlockPsw(3, new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, new BBDataBlockRule[]{BBDataBlockRule.Rule0, BBDataBlockRule.Rule0, BBDataBlockRule.Rule0}, BBPasswordBlockRule.Rule1, new byte[]{0x22, 0x22, 0x22, 0x22, 0x22, 0x22});
            //发送打印任务
            if (!hfPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception localBaseException1) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * NFC hang tag. barcode without a NUL goes in pieces of 4 onto pages from 4, then the password
     * and write protection from page 4 are set.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void printClothesMarkWithNFCData(String styleCode, String clothesName, String colorCode, String sizeType, String barcode) throws Exception {
        Exception err = null;
        try {
            processClothesMark(styleCode, clothesName, colorCode, sizeType, barcode);
            //NFC
            BBNFCPrinter nfcPrinter = new BBNFCPrinter(this);
            nfcPrinter.setChipClass(BBNFCChipClass.NTAG213);
            //第一区写条码
            List<byte[]> dataList = BBMarkFunction.splitData(barcode.getBytes("utf-8"), 4);
            for (int i = 0; i < dataList.size(); i++) {
                nfcPrinter.writeData(i + 4, dataList.get(i));
            }
            //锁密码
            nfcPrinter.setChipPassword(new byte[]{0x11, 0x11, 0x11, 0x11});
            nfcPrinter.setChipPasswordProtectStartPage(4);
            nfcPrinter.setChipPasswordProtectArea(BBChipPasswordProtectArea.ProtectForWrite);
            //发送打印任务
            if (!nfcPrinter.print(1)) {
                err = new Exception("发送打印任务失败");
            }
        } catch (Exception e) {
            throw new Exception("条码错误");
        }
        if (err != null) {
            throw err;
        }
    }

    /**
     * Sets the paper and draws five rotated, centred text lines on a 29 by 150 backing-paper band,
     * but sends nothing, so the caller must call print. Tear offset 18 and stop offset 27 are set
     * here. The resolution comes from the dotsPerInch field, so it is DPI200 for every instance of
     * this class.
     */
    @SuppressWarnings("unused,WeakerAccess")
    public void myBB710Ticket(String top1, String top2, String top3, String top4, String lable, Bitmap image) throws Exception {
        int x = 0, y = 0, font = 0;
        int width = 29, height = 150;

        setDotsPerInch(dotsPerInch);
        setPaperType(BBPaperType.PAPER_TYPE_MASKS);
        //设置纸张大小
        setPaperSize(width, height);
        //走纸调整
        setTopOffset(0);
        //后撕距离
        setGaplen(0);
        //撕纸位置
        setTagOffset(18);
        //退纸距离
        setStopOffset(27);
        //补压距离
        setRunpaper(0);
        boolean alignCenter;

        // The lines are stacked across the band by x (180, 130, 80, 30), all starting at y 30,
        // with lable drawn between top2 and top3. top4 alone moves along the band to y 480 at x
        // 20.
        x = 180;
        y = 30;
        // top1 uses font 34 and every other line uses 28.
        font = 34;
        BBRotate rotate2 = BBRotate.Rotate90FlipNone;
        alignCenter = true;
        outPutString(x, y, font, rotate2, top1, alignCenter);

        y = 30;
        x = 130;
        font = 28;
        rotate2 = BBRotate.Rotate90FlipNone;
        alignCenter = true;
        outPutString(x, y, font, rotate2, top2, alignCenter);

        y = 30;
        x = 80;
        font = 28;
        rotate2 = BBRotate.Rotate90FlipNone;
        alignCenter = true;
        outPutString(x, y, font, rotate2, lable, alignCenter);

        y = 30;
        x = 30;
        font = 28;
        rotate2 = BBRotate.Rotate90FlipNone;
        alignCenter = true;
        outPutString(x, y, font, rotate2, top3, alignCenter);

        x = 20;
        y = 480;
        rotate2 = BBRotate.Rotate90FlipNone;
        font = 28;
        alignCenter = true;
        outPutString(x, y, font, rotate2, top4, alignCenter);


    }

    /**
     * Turns line breaks into "<br/>" markup. "\r\n" is replaced first, so a CRLF yields one
     * "<br/>" instead of a stray "\r" before it. The literals "\\n" and "\\s" are the
     * two-character sequences backslash-n and backslash-s, matched literally by String.replace, so
     * they become "<br/>" and a space. A null str throws NullPointerException.
     */
    private String getFormatCode(String str) {
        String formatCode = str;
        formatCode = formatCode.replace("\r\n", "<br/>");
        formatCode = formatCode.replace("\\n", "<br/>");
        formatCode = formatCode.replace("\n", "<br/>");
        formatCode = formatCode.replace("\\s", " ");
        return formatCode;
    }

    /**
     * 写入一个数据块
     *
     * @param pageNum 块号
     * @param data    数据，至少16个字节
     */
    public void writeData(int pageNum, byte[] data)
    {
        //命令头 + 块号 + 16字节数据
        byte[] order = new byte[]{0x1D, 0x79, 0x10, 0x01, 0x01, (byte) pageNum, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12], data[13], data[14], data[15]
        };

        // The command built above is 22 bytes: five fixed prefix bytes, the page number cast to
        // one byte (so 260 becomes 4), then data[0] to data[15]. data shorter than 16 bytes throws
        // ArrayIndexOutOfBoundsException before the counter changes, and bytes past the sixteenth
        // are ignored. The inherited blockNum counts the queued block writes.
        blockNum++;

        // Each byte is boxed and appended to the inherited rfidCommand list in order. Successive
        // calls therefore follow each other in call order in the queued chip commands.
        for (int i = 0; i < order.length; i++) {
            rfidCommand.add(order[i]);
        }
    }
}
