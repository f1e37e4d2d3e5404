/*
 * Keeps one working ARGB bitmap and draws black text, lines, tables, pasted images and ZXing
 * barcodes onto it at pixel coordinates. A caller builds the object from a source image, makes
 * draw calls in any order (later calls paint over earlier ones), then reads the result with
 * getImage or writes it with saveImage. Rotated output is made by rendering into a temporary
 * bitmap, turning it 90, 180 or 270 degrees with a Matrix, and drawing it so its top-left corner
 * lands on the given start point. Barcode methods fill a bitmap from the encoded BitMatrix, may
 * add printed digits, and then go through the rotating importImage. resizeImage and scale swap in
 * a new bitmap, so coordinates in later calls refer to the new size.
 */
package syvoVik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BluetoothImageProcesser {
	/**
	 * The drawing target of every draw method; each method wraps it in a fresh Canvas, so nothing
	 * but the pixels carries over between calls.
	 */
	protected Bitmap bitmap;
	/**
	 * Used only to load font resources and to read the screen density in dp2px.
	 */
	protected Context context;
	
	/**
	 * Returns the working bitmap itself, not a copy, so later draw calls also change an image
	 * already handed out.
	 */
	public Bitmap getImage(){ return this.bitmap; };
	
	public BluetoothImageProcesser(Context context, Bitmap sourceImage) {
		
		this.context = context;
		
		// The new bitmap has the source's size and is transparent until the source is drawn onto
		// it at the origin.
		Bitmap nBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(nBitmap);
		canvas.drawBitmap(sourceImage, 0, 0, null);
		
		// The mutable copy is kept, so the caller's image may be immutable and is left unchanged.
		this.bitmap = nBitmap;
	}
	
	/**
	 * Reinitialises an existing object in the same way as the constructor; whatever was drawn
	 * before is dropped with the old bitmap.
	 */
	public void newBluetoothImageProcesser(Context context, Bitmap sourceImage) {

		this.context = context;

		Bitmap nBitmap = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(nBitmap);
		canvas.drawBitmap(sourceImage, 0, 0, null);

		// Same as the constructor: the mutable copy becomes the drawing target.
		this.bitmap = nBitmap;
	}
	
	
	
	public void saveImage(String sFilePath)
	{
		// The working bitmap goes to BBFunction.buildPNGPic, and that result goes to
		// BBFunction.saveImage together with the path.
		BBFunction.saveImage(BBFunction.buildPNGPic(bitmap), sFilePath);
	}
	
	/**
	 * The copy is painted opaque white before the source is drawn, so transparent source pixels
	 * come out white; the source is not modified.
	 */
	protected static Bitmap getWhiteBGImage(Bitmap src)  
	{ 
		   Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);   
		   Canvas c = new Canvas(resultBitmap);  
		   c.drawColor(0xFFFFFFFF);  
		   c.drawBitmap(src, 0, 0, null);  
		   return resultBitmap;  
	}  	
	
	/**
	 * Draws the image at its own size with its top-left corner at the start point; whatever falls
	 * outside the working bitmap is clipped.
	 */
	public void importImage(int startX, int startY, Bitmap sourceImage) {
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(sourceImage, startX, startY, null);
	}
	

	/**
	 * The image is always scaled to nWidth by nHeight before any rotation; because scaleWithWH
	 * returns its input when either size is 0, passing 0 keeps the original size.
	 */
	public void importImage(int startX, int startY, BBRotate enumBBRotate, Bitmap sourceImage, int nWidth, int nHeight){
		
		if (enumBBRotate == BBRotate.RotateNoneFlipNone) {
			importImage(startX, startY, scaleWithWH(sourceImage, nWidth, nHeight));
			return;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);		
		
		Bitmap sourceImagex = scaleWithWH(sourceImage, nWidth, nHeight);
		Bitmap targetImage = null;

		Matrix matrix = new Matrix();
		
		if (enumBBRotate == BBRotate.Rotate180FlipNone)
		{
			// For 180 degrees the output has the same size, and the turn is about the centre so
			// the rotated image stays inside it.
			targetImage = Bitmap.createBitmap(sourceImagex.getWidth(), sourceImagex.getHeight(),sourceImagex.getConfig() );

			Canvas canvas = new Canvas(targetImage);
			matrix.setRotate(180, targetImage.getWidth()/2, targetImage.getHeight()/2);
			canvas.drawBitmap(sourceImagex, matrix, paint);			
			
			Canvas canvasT = new Canvas(bitmap);
			canvasT.drawBitmap(targetImage, startX, startY, null);
		}

		if (enumBBRotate == BBRotate.Rotate90FlipNone)
		{
			matrix.reset();
			matrix.postRotate(90);	
			// Creating the bitmap with the matrix swaps its size; for example a 200x50 scaled
			// image becomes 50x200, and its top-left corner is placed at the start point.
			targetImage = Bitmap.createBitmap(sourceImagex, 0, 0, sourceImagex.getWidth(), sourceImagex.getHeight(), matrix, true);   
	   
			Canvas canvasT = new Canvas(bitmap);
			canvasT.drawBitmap(targetImage, startX, startY, null);
		}		

		if (enumBBRotate == BBRotate.Rotate270FlipNone)
		{
			matrix.reset();
			matrix.postRotate(270);	
			targetImage = Bitmap.createBitmap(sourceImagex, 0, 0, sourceImagex.getWidth(), sourceImagex.getHeight(), matrix, true);   
	   
			Canvas canvasT = new Canvas(bitmap);
			canvasT.drawBitmap(targetImage, startX, startY, null);
		}			
	}

	public void resizeImage(int nWidth, int nHeight){
		// The old pixels are copied unscaled at the origin, so shrinking crops the right and
		// bottom edges and growing leaves a transparent border.
		Bitmap nBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(nBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		this.bitmap = nBitmap;
	}

	public void outPutString(int startX, int startY, String sFontFilePath, int fontSize, BBRotate enumBBRotate, String targetString, boolean isBold){
		// Null or blank text becomes a single space, so the text measures to a width above zero
		// and the rotated path still gets a bitmap with positive width.
		if (targetString == null || targetString.trim().length() == 0 ){
			targetString = " ";
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The typeface is read from a font file path, whereas the next overload takes a font
		// resource id that it resolves through the context.
		Typeface face = Typeface.createFromFile(sFontFilePath);
		paint.setTypeface(face);
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(isBold);
		outPutString(startX, startY, paint, enumBBRotate, targetString);
	}

	public void outPutString(int startX, int startY, int fontPath, int fontSize, BBRotate enumBBRotate, String targetString, boolean isBold){
		if (targetString == null || targetString.trim().length() == 0 ){
			targetString = " ";
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(ResourcesCompat.getFont(context, fontPath));
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(isBold);
		outPutString(startX, startY, paint, enumBBRotate, targetString);
	}
	
	public void outPutString(int startX, int startY, int fontSize, BBRotate enumBBRotate, String targetString, boolean isBold){
		if (targetString == null || targetString.trim().length() == 0 ){
			targetString = " ";
		}

		// No typeface is set, so the Paint's default font is used.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(isBold);
		outPutString(startX, startY, paint, enumBBRotate, targetString);
	}
	
	/**
	 * Draws unrotated text with its left edge at startX; the caller's Paint is changed in place
	 * (colour, style, alignment), so the changes stay on it after the call.
	 */
	public void outPutString(int startX, int startY, Paint presetPaint, String targetString){
		if (targetString == null || targetString.trim().length() == 0 ){
			targetString = " ";
		}
		
		Canvas canvas = new Canvas(bitmap);
		
		Config bmpConfig = bitmap.getConfig();
		
		Paint paint = presetPaint;
		FontMetrics fontMetrics;
		
		paint.setColor(Color.BLACK);	
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth((float) 1);
		paint.setTextAlign(Align.LEFT);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		
		fontMetrics = paint.getFontMetrics();	
		float fWidth = paint.measureText(targetString);
		
		// The baseline is startY - (ascent + descent/2); with ascent -20 and descent 5 that is
		// startY + 17.5, so startY sits roughly at the top of the glyphs, not on the baseline.
		canvas.drawText(targetString, startX, startY-(fontMetrics.ascent + fontMetrics.descent/(float)2), paint);
	}	
		
	/**
	 * Unlike the unrotated path, this path does not reset the Paint's colour or style, so the text
	 * comes out in whatever the preset Paint carries; the three font overloads above set it to
	 * black.
	 */
	public void outPutString(int startX, int startY, Paint presetPaint, BBRotate enumBBRotate, String targetString){
		if (targetString == null || targetString.trim().length() == 0 ){
			targetString = " ";
		}
		
		if (enumBBRotate == BBRotate.RotateNoneFlipNone) {
			outPutString(startX, startY, presetPaint, targetString);
			return;
		}
		
		FontMetrics fontMetrics = presetPaint.getFontMetrics();
		// The text bitmap is one line tall, from ascent to descent, and 2 pixels wider than the
		// measured text; both sizes are truncated to int.
		float fH = -fontMetrics.ascent + fontMetrics.descent;
		float fW = presetPaint.measureText(targetString) ;
		Bitmap sourceImage = Bitmap.createBitmap((int)(fW + 2), (int)(fH), Bitmap.Config.ARGB_8888);
	
		Config bmpConfig = sourceImage.getConfig();
		
		Paint paint = presetPaint;
		paint.setDither(true);
		paint.setFilterBitmap(true);

		
		Canvas sourceCanvas = new Canvas(sourceImage); 		
		// Drawing the baseline at -ascent puts the tops of the glyphs on row 0 of the temporary
		// bitmap.
		sourceCanvas.drawText(targetString, 0, 0-(fontMetrics.ascent ), paint);
		

		
		Matrix matrix = new Matrix();
		
		Bitmap targetImage = null;

		if (enumBBRotate == BBRotate.Rotate180FlipNone)
		{
			targetImage = Bitmap.createBitmap(sourceImage.getWidth(), sourceImage.getHeight(),sourceImage.getConfig() );

			Canvas canvas = new Canvas(targetImage);
			matrix.setRotate(180, sourceImage.getWidth()/2, sourceImage.getHeight()/2);
			canvas.drawBitmap(sourceImage, matrix, paint);			
		}

		if (enumBBRotate == BBRotate.Rotate90FlipNone)
		{
			
			targetImage = Bitmap.createBitmap(sourceImage.getHeight(), sourceImage.getWidth(),sourceImage.getConfig() );
			Canvas canvas = new Canvas(targetImage);
			
			matrix.reset();
			matrix.postRotate(90);	
			// A 90-degree turn of a W x H text image gives an H x W image, so the text reads
			// downward from the start point.
			targetImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), matrix, true);   
	   
	
		}		

		if (enumBBRotate == BBRotate.Rotate270FlipNone)
		{
			
			matrix.reset();
			matrix.postRotate(270);	
			targetImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), matrix, true);   
		}			

		Canvas canvasS = new Canvas(bitmap);
		// For every rotation, the start point is the top-left corner of the rotated text image.
		canvasS.drawBitmap(targetImage, startX, startY, null);
	}	
	

	/**
	 * Draws an nRowCount by nColCount grid inside the rectangle at (startX, startY) of size nWidth
	 * x nHeight as one drawLines call; each segment takes four floats (x0, y0, x1, y1).
	 */
	public void drawTable(int startX, int startY, int nRowCount, int nColCount, int nWidth, int nHeight, int strokeWidth){
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.BLACK);

		List<Float> fPoints = new ArrayList<Float>();
		int i;

		fPoints.add((float) startX);
		fPoints.add((float) startY);
		fPoints.add((float) (startX + nWidth));
		fPoints.add((float) startY);

		fPoints.add((float) (startX + nWidth));
		fPoints.add((float) startY);
		fPoints.add((float) (startX + nWidth));
		fPoints.add((float) (startY + nHeight));

		fPoints.add((float) (startX + nWidth));
		fPoints.add((float) (startY + nHeight));
		fPoints.add((float) startX);
		fPoints.add((float) (startY + nHeight));

		fPoints.add((float) startX);
		fPoints.add((float) (startY + nHeight));
		fPoints.add((float) startX);
		fPoints.add((float) startY);

		int nCol;
		// Interior column lines sit at nWidth*(i+1)/nColCount in integer arithmetic; for example,
		// width 100 with 3 columns puts lines at 33 and 66. A count of 1 or less adds no dividers.
		for (i = 0; i < nColCount - 1; i++) {
			nCol = nWidth * (i + 1) / nColCount;
			fPoints.add((float) (startX + nCol));
			fPoints.add((float) startY);
			fPoints.add((float) (startX + nCol));
			fPoints.add((float) (startY + nHeight));
		}

		int nRow;
		for (i = 0; i < nRowCount - 1; i++) {
			nRow = nHeight * (i + 1) / nRowCount;
			fPoints.add((float) startX);
			fPoints.add((float) (startY + nRow));
			fPoints.add((float) (startX + nWidth));
			fPoints.add((float) (startY + nRow));
		}

		float[] fArray = new float[fPoints.size()];
		for (i = 0; i < fPoints.size(); i++) {
			fArray[i] = fPoints.get(i);
		}
		canvas.drawLines(fArray, paint);
	}

	/**
	 * This Paint keeps its default colour until the overload below sets it to black.
	 */
	public void drawLine(int startX, int startY, int nStopX, int nStopY, int strokeWidth){
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		drawLine(startX, startY, nStopX, nStopY, paint);
	}

	public void drawLine(int startX, int startY, int nStopX, int nStopY, Paint paint){
		Canvas canvas = new Canvas(bitmap);
		// The Paint passed in is set to black, and the change stays on the caller's Paint.
		paint.setColor(Color.BLACK);
		canvas.drawLine(startX, startY, nStopX, nStopY, paint);
	}

	public void drawDottedLine(int startX, int startY, int nStopX, int nStopY, int strokeWidth, int nDotLength, int nDashLength){
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);		
		// The intervals alternate as drawn length then gap: nDotLength pixels on, nDashLength
		// pixels off, starting at phase 0.
		paint.setPathEffect(new DashPathEffect(new float[]{nDotLength, nDashLength},0));
		drawLine(startX, startY, nStopX, nStopY, paint);
	}
	
	public void drawBarCode(int startX, int startY, BBRotate enumBBRotate, BarcodeFormat codeFormat, String sourceCode, int nWidth, int nHeight) throws Exception {

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The character set and error-correction hints matter to 2D formats such as QR; MARGIN 1
		// asks the writer for a one-module quiet zone.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);

		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix bm = writer.encode(sourceCode, codeFormat, nWidth, nHeight, hints);// 生成矩阵
		Bitmap sourceImage = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		int x, y;
		// Only the nWidth by nHeight area of the matrix is copied, as black or white pixels.
		for (x = 0; x < nWidth; x++) {
			for (y = 0; y < nHeight; y++) {
				sourceImage.setPixel(x, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}

		// The image already has the requested size, so the scaling inside importImage keeps its
		// size and only the rotation changes it.
		importImage(startX, startY, enumBBRotate, sourceImage, nWidth, nHeight);
	}
	
	/**
	 * The nHeight argument does not set the final size: the bitmap is rebuilt with the line height
	 * from the font metrics. Each character is placed at the integer position nWidth*i/length, so
	 * 6 characters across 60 pixels start at 0, 10, ..., 50.
	 */
	Bitmap getFontImage(String sContent, int nFontSize, int nWidth, int nHeight) {
		Bitmap nBitmap;
		nBitmap = Bitmap.createBitmap(nWidth, nHeight, Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		Config bmpConfig = bitmap.getConfig();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth((float) 1);
		paint.setTextAlign(Align.LEFT);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(nFontSize);

		FontMetrics fontMetrics = paint.getFontMetrics();

		float fWidth = paint.measureText(sContent);

		nBitmap = Bitmap.createBitmap(nWidth, (int) (-fontMetrics.ascent + fontMetrics.descent),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(nBitmap);
		canvas.drawColor(0xFFFFFFFF);

		// characters are spread evenly over the requested width
		for (int i = 0; i < sContent.length(); i++) {
			canvas.drawText(sContent.substring(i, i + 1), nWidth * i / sContent.length(),
					-(fontMetrics.ascent + fontMetrics.descent / 2), paint);
		}
		return nBitmap;
	}

	/**
	 * The bitmap is as wide as the measured text, truncated to int, and as tall as one line;
	 * characters are spaced at fWidth*i/length in float.
	 */
	Bitmap getFontImage(String sContent, int nFontSize, int nHeight) {
		Bitmap nBitmap;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		Config bmpConfig = bitmap.getConfig();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth((float) 1);
		paint.setTextAlign(Align.LEFT);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(nFontSize);

		FontMetrics fontMetrics = paint.getFontMetrics();
		float fWidth = paint.measureText(sContent);

		nBitmap = Bitmap.createBitmap((int) fWidth, (int) (-fontMetrics.ascent + fontMetrics.descent),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(nBitmap);
		canvas.drawColor(0xFFFFFFFF);

		for (int i = 0; i < sContent.length(); i++) {
			canvas.drawText(sContent.substring(i, i + 1), fWidth * i / sContent.length(),
					-(fontMetrics.ascent + fontMetrics.descent / 2), paint);
		}
		return nBitmap;
	}
	
	/**
	 * Lays out an EAN-style symbol. The bars take 101/113 of the width and are centred. Three
	 * digit groups (characters 0, 1 to 6 and 7 to 11) are drawn over the bottom of the bars, so
	 * sourceCode must have at least 12 characters, or substring throws.
	 */
	public void drawBarCode3(int startX, int startY, BBRotate enumBBRotate, BarcodeFormat codeFormat, String sourceCode,
			int nWidth, int nHeight) throws Exception{

		int nCodeWidth = nWidth * 101 / 113;
		// For example, nWidth 226 gives nCodeWidth 202, a margin of 12, a font size of
		// 202*42/6/101 = 14 and a digit height of 202/14+2 = 16.
		int nFontHeight = nCodeWidth * 42 / 6 / 101;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		// 生成一维码
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		BitMatrix bm = multiFormatWriter.encode(sourceCode, codeFormat, nCodeWidth, nHeight, hints);
		Bitmap sourceImage = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < nCodeWidth; x++) {
			for (int y = 0; y < nHeight; y++) {
				sourceImage.setPixel(x + (nWidth - nCodeWidth) / 2, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}

		String s1, s2, s3;
		s1 = sourceCode.substring(0, 1);
		s2 = sourceCode.substring(1, 7);
		s3 = sourceCode.substring(7, 12);
		int nMargin = (nWidth - nCodeWidth) / 2;
		int nDigitHeight = nCodeWidth / 14 + 2;

		Bitmap fontImage1 = getFontImage(s1, nFontHeight, nDigitHeight);
		Bitmap fontImage2 = getFontImage(s2, nFontHeight, nWidth * 40 / 113, nDigitHeight);
		Bitmap fontImage3 = getFontImage(s3, nFontHeight, nCodeWidth * 40 / 95, nDigitHeight);
		Matrix matrix = new Matrix();
		Canvas canvas = new Canvas(sourceImage);

		canvas.drawBitmap(fontImage1, 1, sourceImage.getHeight() - fontImage1.getHeight(), null);
		// With the numbers above, the second group starts at 12+12+6 = 30 and the third at 12+104
		// = 116; the first digit sits at x = 1 in the left margin.
		canvas.drawBitmap(fontImage2, nCodeWidth * 6 / 101 + nMargin + nCodeWidth * 3 / 101,
				sourceImage.getHeight() - fontImage2.getHeight(), null);
		canvas.drawBitmap(fontImage3, nMargin + nCodeWidth * 52 / 101,
				sourceImage.getHeight() - fontImage3.getHeight(), null);

		importImage(startX, startY, enumBBRotate, sourceImage, nWidth, nHeight);
	}
	
	/**
	 * Encodes EAN-13 with no quiet zone at 95/113 of the width, then adds the human-readable
	 * digits under the bars, with the check digit appended to the last group; sourceCode needs at
	 * least 12 characters.
	 */
	public void drawEan13NumericBarCode(int  startX, int startY, BBRotate enumBBRotate, String sourceCode, int nWidth, int nHeight) throws Exception{
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 0);
		// 生成一维码
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		int nCodeWidth = nWidth * 95 / 113;
		BitMatrix bm = multiFormatWriter.encode(sourceCode, BarcodeFormat.EAN_13, nCodeWidth, nHeight, hints);
		// The check digit the writer printed, for the third digit group.
		String lastCheck = BBFunction.ean13Check(sourceCode);
		int firstW = -1, lastW = -1;

		// find the first and last dark column of the encoded bars
		for (int i = 0; i < nCodeWidth; i++) {
			if (bm.get(i, 0)) {
				if (firstW == -1) {
					firstW = i;
				}
				if (lastW < i) {
					lastW = i;
				}
			}
		}
		int width = lastW - firstW;
		int nSourceFontHeight = width * 42 / 6 / 101;
		// nMargin is half of the unused width, which assumes the bars are centred in the matrix.
		// For example, bars spanning columns 5 to 185 of 190 give width 180 and nMargin 5.
		int nMargin = (nCodeWidth - width) / 2;

		Bitmap sourceImage = Bitmap.createBitmap(nCodeWidth, nHeight, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < nCodeWidth; i++) {
			for (int j = 0; j < nHeight; j++) {
				sourceImage.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
			}
		}
		String s1, s2, s3;
		s1 = sourceCode.substring(0, 1);
		s2 = sourceCode.substring(1, 7);
		// The third group adds the check digit.
		s3 = sourceCode.substring(7, 12) + lastCheck;
		int nDigitHeight = width / 14;
		// With width 180, each six-digit group is 180*333/759 = 78 pixels wide and the digit
		// height is 180/14 = 12.
		int nDigitWidth = width * 333 / 759;
		Bitmap fontImage1 = getFontImage(s1, nSourceFontHeight, nDigitHeight);
		Bitmap fontImage2 = getFontImage(s2, nSourceFontHeight, nDigitWidth, nDigitHeight);
		Bitmap fontImage3 = getFontImage(s3, nSourceFontHeight, nDigitWidth, nDigitHeight);
		Bitmap targetTemp = null;
		Matrix matrix = new Matrix();
		Canvas canvas = new Canvas(sourceImage);
		// A white strip half a digit high is painted over the bottom of the bars, so the digit
		// images drawn next sit on a clean background.
		targetTemp = Bitmap.createBitmap(nCodeWidth, nDigitHeight / 2,
				Bitmap.Config.ARGB_8888);
		new Canvas(targetTemp).drawColor(0xFFFFFFFF);
		canvas.drawBitmap(targetTemp, 0, sourceImage.getHeight() - targetTemp.getHeight(), null);
		canvas.drawBitmap(fontImage2, nMargin + width * 32 / 759,
				sourceImage.getHeight() - fontImage2.getHeight(), null);
		// With the example numbers, group two starts at 5 + 7 = 12 and group three at 5 + 94 = 99.
		canvas.drawBitmap(fontImage3, nMargin + width * 398 / 759,
				sourceImage.getHeight() - fontImage3.getHeight(), null);

		targetTemp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(targetTemp);
		c.drawColor(0xFFFFFFFF);
		// The bars are shifted right by 11/18 of the spare width; for nWidth 226 and nCodeWidth
		// 190 that is 36*11/18 = 22, which leaves more room on the left for the lone first digit.
		c.drawBitmap(sourceImage, (targetTemp.getWidth() - sourceImage.getWidth()) * 11 / 18, 0, null);
		c.drawBitmap(fontImage1, (nWidth - nCodeWidth) / 2 + (nMargin - (fontImage1.getWidth())) / 2,
				targetTemp.getHeight() - fontImage1.getHeight(), null);

		importImage(startX, startY, enumBBRotate, targetTemp, nWidth, nHeight);
	}


	/**
	 * Replaces the working bitmap with a scaled copy; if either size is 0 the bitmap is left
	 * unchanged.
	 */
	public void scale(double width, double height){
		this.bitmap = scaleWithWH(this.bitmap, width, height);
	}
    
    /**
     * Scales independently along each axis, so the aspect ratio may change; for example, 100x50
     * scaled to 200x100 uses factors 2 and 2. A null bitmap or a zero size returns the input
     * object itself, not a copy.
     */
    public static Bitmap scaleWithWH(Bitmap bitmap, double width, double height) {
        if (width == 0 || height == 0 || bitmap == null) {
            return bitmap;
        }else {
        	int bmWidth = bitmap.getWidth();
        	int bmHeight = bitmap.getHeight();
        	Matrix matrix = new Matrix();
        	float scaleWidth = (float) (width / bmWidth);
        	float scaleHeight = (float) (height / bmHeight);
        	matrix.postScale(scaleWidth, scaleHeight);
        	return Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmHeight, matrix, true);
        }
    }

	public int dp2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
		// 2.75 gives 27.5 + 0.5, which truncates to 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
