/*
 * Keeps one mutable ARGB bitmap as a drawing surface and offers methods that paint pasted images,
 * text, table grids, solid and dashed lines, and barcodes onto it. Each drawing method opens a new
 * Canvas on the current bitmap field. Methods that replace that field, resizeImage and scale,
 * change the surface that all later calls draw on. Rotated output is rendered into a temporary
 * bitmap, turned with a Matrix and pasted with its top-left corner at the given x, y. Barcode
 * methods encode with ZXing, copy the bit matrix into pixels, optionally add digit text under the
 * bars, then paste the result through importImage.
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
import android.graphics.PathEffect;
import android.graphics.Typeface;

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

public class BBImageProcesser {
	/**
	 * The drawing surface. resizeImage and scale replace it rather than editing it in place, so a
	 * reference taken from getImage can stop reflecting later drawing after those calls.
	 */
	protected Bitmap bitmap;
	protected Context context;

	/**
	 * Returns the live surface, not a copy, so later drawing calls change what the caller holds.
	 */
	public Bitmap getImage() {
		return bitmap;
	}
	
	

	public BBImageProcesser(Context context, Bitmap image) {
		this.context = context;
		// Drawing into a fresh ARGB_8888 bitmap also gives the surface that pixel format, whatever
		// config the source had.
		Bitmap copy = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(copy);
		canvas.drawBitmap(image, 0, 0, null);
		// The mutable copy becomes the target, so the caller's bitmap may be immutable and is
		// left unchanged.
		this.bitmap = copy;
	}

	public void saveImage(String path) {

		BBFunction.saveImage(BBFunction.buildPNGPic(bitmap), path);
	}

	// 使用完之后需要资源回收bitmap.recycle()
	protected static Bitmap getWhiteBGImage(Bitmap image) {
		// The background is filled before the source is drawn over it, so transparent source
		// pixels come out white and opaque ones are copied as they are.
		Bitmap whiteImage = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(whiteImage);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(image, 0, 0, null);
		return whiteImage;
	}

	/**
	 * 将Image输出到
	 * 
	 * @param x
	 *            输出到图片x位置
	 * @param y
	 *            输出到图片y位置
	 ** @param image
	 *            输出的内容
	 */
	public void importImage(final int x, final int y, final Bitmap image) {
		// Pastes the image unscaled with its top-left at x, y. Parts that fall outside the surface
		// are clipped by the canvas.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(image, x, y, null);

	}

	/**
	 * 将Image输出到
	 * 
	 * @param x
	 *            输出到图片x位置
	 * @param y
	 *            输出到图片y位置
	 * @param rotate
	 *            旋转参数
	 ** @param image
	 *            输出的内容
	 */
	public void importImage(final int x, final int y, final BBRotate rotate,
			final Bitmap image, int width, int height) {
		// The image is first stretched to exactly width × height pixels, because scaleWithWH takes
		// target sizes, and only then rotated. For example, a 100×40 image with width 200 and
		// height 20 becomes 200×20 before rotation.
		if (rotate == BBRotate.RotateNoneFlipNone) {
			importImage(x, y, scaleWithWH(image, width, height));
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap scaleBitmap = scaleWithWH(image, width, height);

		Matrix matrix = new Matrix();
		// A 180° turn keeps the size, so the image is rotated about its centre inside a same-sized
		// bitmap and pasted at x, y.
		if (rotate == BBRotate.Rotate180FlipNone) {
			Bitmap dstbmp = Bitmap.createBitmap(scaleBitmap.getWidth(),
					scaleBitmap.getHeight(), scaleBitmap.getConfig());// 画布bitmap,即目标bitmap
			Canvas canvas = new Canvas(dstbmp);// 创建画布
			// 第一步：将原点拉到图片中心
			matrix.setRotate(180, dstbmp.getWidth() / 2, dstbmp.getHeight() / 2);
			// 第二步：绘制画布
			canvas.drawBitmap(scaleBitmap, matrix, paint);
			Canvas canvasdst = new Canvas(bitmap);
			canvasdst.drawBitmap(dstbmp, x, y, null);
		}
		// For 90° and 270°, createBitmap applies the matrix and returns a bitmap with width and
		// height swapped, so a 200×20 image lands as 20×200 with its top-left at x, y. A rotate
		// value matching none of the three branches draws nothing.
		if (rotate == BBRotate.Rotate90FlipNone) {
			matrix.reset();
			matrix.postRotate(90);
			// 顺时针旋转90度。
			Bitmap rotateB90 = Bitmap.createBitmap(scaleBitmap, 0, 0,
					scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix,
					true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(rotateB90, x, y, null);
		}
		if (rotate == BBRotate.Rotate270FlipNone) {
			matrix.reset();
			matrix.postRotate(270);
			// 顺时针旋转270度。
			Bitmap rotateB270 = Bitmap.createBitmap(scaleBitmap, 0, 0,
					scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix,
					true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(rotateB270, x, y, null);
		}
	}

	/**
	 * 重置图片尺寸
	 * 
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 */
	public void resizeImage(int width, int height) {
		// Changes the surface size without scaling. Old pixels stay at the top-left, so shrinking
		// crops the right and bottom edges, and growing adds transparent area there.
		Bitmap resized = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(resized);
		canvas.drawBitmap(this.bitmap, 0, 0, null);
		this.bitmap = resized;

	}

	public void outPutString(final int x, final int y,
			final String font, final int fontSize, final BBRotate rotate,
			final String text, boolean isBOLD) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// font is a file path to a font, not a family name; the layouts pass null for the default one.
		if (font != null) paint.setTypeface(Typeface.createFromFile(font));
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(isBOLD);
		outPutString(x, y, paint, rotate, text);
	}
	
	public void outPutString(final int x, final int y, final int fontSize, final BBRotate rotate,
			final String text, boolean isBOLD) {
		// Same as the overload above, but the Paint keeps its default typeface.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(isBOLD);
		outPutString(x, y, paint, rotate, text);
	}

	/**
	 * 
	 * @param x
	 * @param y
	 * @param paint
	 * @param text
	 */
	public void outPutString(final int x, final int y, final Paint paint,
			final String text) {
		// The caller's Paint is changed in place: colour, fill style, stroke width and left
		// alignment are overwritten before drawing, so any colour the caller set is lost.
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Align.LEFT);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		FontMetrics fontMetrics = paint.getFontMetrics();
		float width = paint.measureText(text);
		Canvas canvas = new Canvas(bitmap);
		// y is treated roughly as the top of the text: the baseline goes at y - ascent -
		// descent/2, with only descent halved. With ascent -28 and descent 7, the baseline is at y
		// + 24.5.
		canvas.drawText(text, x, y - fontMetrics.ascent - fontMetrics.descent
				/ 2, paint);
	}

	/**
	 * 输出旋转文字
	 * 
	 * @param x
	 *            文字输出到x坐标，指向文字图像左上角
	 * @param y
	 *            文字输出到y坐标，指向文字图像左上角
	 * @param paint
	 *            指定字体、大小、字符间距
	 * @param rotate
	 *            旋转参数
	 * @param text
	 *            要输出的文字
	 */
	public void outPutString(final int x, final int y, final Paint paint,
			final BBRotate rotate, final String text) {
		// Unlike the unrotated path, the rotated branches keep the Paint's colour and style as the
		// caller gave them.
		if (rotate == BBRotate.RotateNoneFlipNone) {
			outPutString(x, y, paint, text);
			return;
		}

		FontMetrics fontMetrics = paint.getFontMetrics();
		float width = paint.measureText(text);

		// The temporary bitmap is exactly the measured text width by the ascent-to-descent height,
		// with the baseline at -ascent so glyph tops touch row 0. Empty text measures 0 wide, and
		// Bitmap.createBitmap rejects a zero width.
		Bitmap tempBitmap = Bitmap.createBitmap((int) width,
				(int) (0 - fontMetrics.ascent + fontMetrics.descent),
				Config.ARGB_8888);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Canvas canvas = new Canvas(tempBitmap);
		canvas.drawText(text, 0, 0 - fontMetrics.ascent, paint);

		Matrix matrix = new Matrix();
		Bitmap rotateBitmap = null;

		if (rotate == BBRotate.Rotate180FlipNone) {

			Bitmap dstbmp = Bitmap.createBitmap(tempBitmap.getWidth(),
					tempBitmap.getHeight(), tempBitmap.getConfig());// 画布bitmap,即目标bitmap
			Canvas canvas1 = new Canvas(dstbmp);// 创建画布
			// 第一步：将原点拉到图片中心
			matrix.setRotate(180, tempBitmap.getWidth() / 2,
					tempBitmap.getHeight() / 2);
			// 第二步：绘制画布
			canvas1.drawBitmap(tempBitmap, matrix, paint);
			rotateBitmap = dstbmp;
		}
		if (rotate == BBRotate.Rotate90FlipNone) {

			// As in the 270° branch, the rotated bitmap comes from createBitmap with the matrix,
			// giving swapped dimensions; its top-left is then placed at x, y.
			Bitmap dstbmp = Bitmap.createBitmap(Bitmap.createBitmap(tempBitmap.getHeight(),
					tempBitmap.getWidth(), tempBitmap.getConfig()));// 画布bitmap,即目标bitmap
			Canvas canvas1 = new Canvas(dstbmp);// 创建画布
			matrix.reset();
			matrix.postRotate(90);
			// 顺时针旋转90度。
			Bitmap rotateB = Bitmap.createBitmap(tempBitmap, 0, 0,
					tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
			rotateBitmap = rotateB;
		}

		if (rotate == BBRotate.Rotate270FlipNone) {
			matrix.reset();
			matrix.postRotate(270);
			// 顺时针旋转270度。
			Bitmap rotateB = Bitmap.createBitmap(tempBitmap, 0, 0,
					tempBitmap.getWidth(), tempBitmap.getHeight(), matrix, true);
			rotateBitmap = rotateB;
		}
		Canvas canvasdst = new Canvas(bitmap);
		canvasdst.drawBitmap(rotateBitmap, x, y, null);
	}

	/**
	 * 绘制表格
	 * 
	 * @param x
	 *            表格左上角在图片中x坐标
	 * @param y
	 *            表格左上角在图片中y坐标
	 * @param width
	 *            表格的宽度
	 * @param height
	 *            表格的高度
	 * @param rowNum
	 *            表格的行数目
	 * @param colNum
	 *            表格列数目
	 * @param strokeWidth
	 *            笔的粗细
	 */
	public void drawTable(int x, int y, int rowNum, int colNum, int width,
			int height, int strokeWidth) {

		// Builds a flat array for drawLines, where every four floats form one segment (x0, y0, x1,
		// y1). It holds four border segments, then colNum - 1 vertical and rowNum - 1 horizontal
		// dividers. A count of 1 or less adds no dividers and leaves only the border.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.BLACK);

		List<Float> ptlist = new ArrayList<Float>();

		// x,y为坐标起点
		float cellx = x;
		// celly stays equal to y through the vertical-line loop, which runs before the horizontal
		// loop overwrites it. Swapping the two loops would start every vertical divider at the
		// last horizontal one.
		float celly = y;

		// 矩形四条边，每条边为起点、终点两个坐标
		// 上边
		ptlist.add((float) Math.floor(cellx));
		ptlist.add((float) Math.floor(celly));
		ptlist.add((float) Math.floor(x + width));
		ptlist.add((float) Math.floor(celly));
		// 右边
		ptlist.add((float) Math.floor(x + width));
		ptlist.add((float) Math.floor(celly));
		ptlist.add((float) Math.floor(x + width));
		ptlist.add((float) Math.floor(y + height));
		// 下边
		ptlist.add((float) Math.floor(x + width));
		ptlist.add((float) Math.floor(y + height));

		ptlist.add((float) Math.floor(x));
		ptlist.add((float) Math.floor(y + height));
		// 左边
		ptlist.add((float) Math.floor(x));
		ptlist.add((float) Math.floor(y + height));
		ptlist.add((float) Math.floor(x));
		ptlist.add((float) Math.floor(y));

		// 竖线坐标
		for (int i = 0; i < colNum - 1; i++) {
			// The division is integer: x 10, width 100 and colNum 3 give dividers at 10 + 33 = 43
			// and 10 + 66 = 76.
			cellx = x + width * (i + 1) / colNum;
			ptlist.add((float) Math.floor(cellx));
			ptlist.add((float) Math.floor(celly));
			ptlist.add((float) Math.floor(cellx));
			ptlist.add((float) Math.floor(y + height));
		}
		// 横线坐标
		for (int i = 0; i < rowNum - 1; i++) {
			// Rows are spaced the same way, from y + height * (i + 1) / rowNum with integer
			// division.
			celly = y + height * (i + 1) / rowNum;
			ptlist.add((float) Math.floor(x));
			ptlist.add((float) Math.floor(celly));
			ptlist.add((float) Math.floor(x + width));
			ptlist.add((float) Math.floor(celly));
		}
		// 绘制矩形
		float pts[] = new float[ptlist.size()];
		for (int i = 0; i < ptlist.size(); i++) {
			pts[i] = ptlist.get(i);
		}
		canvas.drawLines(pts, paint);

	}

	/**
	 * 绘制直线
	 * 
	 * @param x1
	 *            直线起点x坐标
	 * @param y1
	 *            直线起点y坐标
	 * @param x2
	 *            直线终点x坐标
	 * @param y2
	 *            直线终点y坐标
	 * @param strokeWidth
	 *            直线粗细
	 */
	public void drawLine(int x1, int y1, int x2, int y2, int strokeWidth) {
		// Only the stroke settings are set here; the overload below forces black on the Paint.
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		drawLine(x1, y1, x2, y2, paint);
	}
	
	
	public void drawLine(int x1, int y1, int x2, int y2, Paint paint) {
		
		Canvas canvas = new Canvas(bitmap);
		// Overwrites the caller's colour, so every line drawn through this method is black.
		paint.setColor(Color.BLACK);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * 绘制虚线
	 * 
	 * @param x1
	 *            虚线起点x坐标
	 * @param y1
	 *            虚线起点y坐标
	 * @param x2
	 *            虚线终点x坐标
	 * @param y2
	 *            虚线终点y坐标
	 * @param strokeWidth
	 *            直线线条粗细
	 * @param realLineWidth
	 *            虚线实线长度
	 * @param realLineSpacing
	 *            虚线空号长度
	 */
	public void drawDottedLine(int x1, int y1, int x2, int y2, int strokeWidth,
			int realLineWidth, int realLineSpacing) {
		Paint paint = new Paint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		// The dash pattern alternates realLineWidth drawn pixels and realLineSpacing skipped
		// pixels from the start point with phase 0, so 4 and 2 give a repeating 4-on, 2-off line.
		PathEffect effect = new DashPathEffect(new float[] { realLineWidth,
				realLineSpacing }, 0);
		paint.setPathEffect(effect);
		drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * 绘制一维码
	 * 
	 * @param x
	 *            一维码在图片中左上角x坐标
	 * @param y
	 *            一维码在图片中左上角y坐标
	 * @param rotate
	 *            旋转参数
	 * @param format
	 *            条码格式
	 * @param contents
	 *            条码要输出的数据
	 * @param width
	 *            条码宽度
	 * @param height
	 *            条码高度
	 * @throws Exception
	 */
	public void drawBarCode(final int x, final int y, final BBRotate rotate,
			final BarcodeFormat format, final String contents, int width,
			int height) throws Exception {

		// The same UTF-8, error-correction and margin-1 hints are passed whatever the format.
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		// 创建要绘制的条码
		BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, format,
				width, height, hints);

		// This local bitmap shadows the bitmap field, so the pixel loop fills a separate image and
		// the surface is only touched by importImage at the end.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK
						: Color.WHITE);
			}
		}

		// width and height match the new bitmap, so the scale step inside importImage keeps it at
		// its size.
		importImage(x, y, rotate, bitmap, width, height);

	}

	Bitmap getFontImage(String Text, int fontsize, int width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Align.LEFT);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		paint.setTextSize(fontsize);

		FontMetrics fontMetrics = paint.getFontMetrics();
		float textwidth = paint.measureText(Text);

		Bitmap bitmap = Bitmap.createBitmap((int) textwidth,
				(int) (0 - fontMetrics.ascent + fontMetrics.descent),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE); // 白色背景

		// Each character is drawn on its own in an equal slot of textwidth/length on a white
		// background, with the baseline at -ascent - descent/2. For example, a 50-pixel-wide
		// "12345" places the digits at 0, 10, 20, 30 and 40.
		for (int i = 0; i < Text.length(); i++) {
			canvas.drawText(Text.substring(i, i + 1), i * textwidth
					/ Text.length(), 0 - fontMetrics.ascent - fontMetrics.descent / 2, paint);
		}

		return bitmap;

	}

	Bitmap getFontImage(String Text, int fontsize, int usewidth, int height) {
		Bitmap bitmap = Bitmap.createBitmap(usewidth, height,
				Config.ARGB_8888);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextAlign(Align.LEFT);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		paint.setTextSize(fontsize);

		FontMetrics fontMetrics = paint.getFontMetrics();
		float textwidth = paint.measureText(Text);

		// The result is usewidth wide and as tall as the font's ascent-to-descent height.
		// Characters sit at i * usewidth / length with integer division, so usewidth 60 and six
		// digits give positions 0, 10, … 50.
		Bitmap resultbitmap = Bitmap.createBitmap(usewidth,
				(int) (0 - fontMetrics.ascent + fontMetrics.descent),
				Config.ARGB_8888);
		Canvas canvas = new Canvas(resultbitmap);
		canvas.drawColor(Color.WHITE); // 白色背景

		for (int i = 0; i < Text.length(); i++) {
			canvas.drawText(Text.substring(i, i + 1), i * usewidth
					/ Text.length(), 0 - fontMetrics.ascent - fontMetrics.descent / 2, paint);
		}

		return resultbitmap;

	}

	/**
	 * 绘制一维码
	 * 
	 * @param x
	 *            一维码在图片中左上角x坐标
	 * @param y
	 *            一维码在图片中左上角y坐标
	 * @param rotate
	 *            旋转参数
	 * @param format
	 *            条码格式
	 * @param contents
	 *            条码要输出的数据
	 * @param width
	 *            条码宽度
	 * @param height
	 *            条码高度
	 * @throws Exception
	 */
	public void drawBarCode3(final int x, final int y, final BBRotate rotate,
			final BarcodeFormat format, final String contents, int width,
			int height) throws Exception {
		// The bars take width * 101 / 113 and are centred in a width-wide bitmap. For width 226:
		// barcodewidth is 202, each side margin is 12, and fontsize is 42 * 202 / 6 / 101 = 14.
		int barcodewidth = width * 101 / 113;
		int fontsize = 42 * barcodewidth / 6 / 101;

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		// 创建要绘制的条码
		BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, format,
				barcodewidth, height, hints);

		Bitmap barcodeBmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// Only the centred barcode columns are written. The side margins keep the transparent
		// pixels that a new ARGB_8888 bitmap starts with.
		for (int i = 0; i < barcodewidth; i++) {
			for (int j = 0; j < height; j++) {
				barcodeBmp.setPixel(i + (width - barcodewidth) / 2, j,
						bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
			}
		}

		// contents needs at least 12 characters, or substring throws. Character 0, characters 1–6
		// and characters 7–11 become three digit images drawn along the bottom edge, over the
		// bars.
		String originalText1 = contents.substring(0, 1);
		Bitmap bitmap1 = getFontImage(originalText1, fontsize, barcodewidth / 14 + 2);
		Bitmap bitmap2 = getFontImage(contents.substring(1, 7), fontsize,
				width * 40 / 113, (barcodewidth / 14 + 2));

		Matrix matrix = new Matrix();
		Canvas canvas = new Canvas(barcodeBmp);
		canvas.drawBitmap(bitmap1, 1, barcodeBmp.getHeight()
				- bitmap1.getHeight(), null);
		// With width 226, the middle group starts at 12 + 12 + 6 = 30 and the right group at 12 +
		// 104 = 116.
		canvas.drawBitmap(bitmap2, (width - barcodewidth) / 2
				+ barcodewidth * 6 / 101 + barcodewidth * 3 / 101, barcodeBmp
				.getHeight() - bitmap2.getHeight(), null);

		Bitmap bitmap3 = getFontImage(contents.substring(7, 12), fontsize,
				barcodewidth * 40 / 95, (barcodewidth / 14 + 2));
		canvas.drawBitmap(
				bitmap3,
				(width - barcodewidth) / 2 + barcodewidth * 52 / 101,
				barcodeBmp.getHeight() - bitmap3.getHeight(), null);

		importImage(x, y, rotate, barcodeBmp, width, height);
	}

	// EAN13 减少填充
	public void drawEan13NumericBarCode(final int x, final int y,
			final BBRotate rotate, final String contents, int width, int height)
			throws Exception {
		// EAN13
		BarcodeFormat format = BarcodeFormat.EAN_13;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		// Margin is 0 here, while the other barcode methods use 1.
		hints.put(EncodeHintType.MARGIN, 0);
		// 创建要绘制的条码
		MultiFormatWriter writer = new MultiFormatWriter();
		int barcodewidth = width * 95 / 113;
		BitMatrix bitMatrix = writer.encode(contents, format, barcodewidth,
				height, hints);
		// The check digit the writer printed, for the right-hand digit group.
		String lastCheck = BBFunction.ean13Check(contents);
		// 条码首行中最左、最右黑色像素的位置
		int barcodeLeftPosition = -1;
		int barcodeRightPosition = -1;
		// Scans only row 0: the first black column sets the left edge, and each later one moves
		// the right edge. If row 0 has no black pixel, both stay -1 and qrcodewidth is 0.
		for (int i = 0; i < barcodewidth; i++) {
			if (bitMatrix.get(i, 0)) {
				if (barcodeLeftPosition == -1)
					barcodeLeftPosition = i;
				if (barcodeRightPosition<i)
					barcodeRightPosition = i;
			}
		}

		int qrcodewidth=barcodeRightPosition-barcodeLeftPosition;
		
		// Text sizes and positions come from the measured bar span. For a span from column 5 to
		// 185 in a 190-wide barcode: qrcodewidth is 180, offset is 5, and fontsize is 42 * 180 / 6
		// / 101 = 12.
		int fontsize = 42 * qrcodewidth / 6 / 101;
		int offset = (barcodewidth-qrcodewidth)/2;
		Bitmap barcodeBmp = Bitmap.createBitmap(barcodewidth, height,
				Bitmap.Config.ARGB_8888);
		// 条码图像位置
		for (int i = 0; i < barcodewidth; i++) {
			for (int j = 0; j < height; j++) {
				barcodeBmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK
						: Color.WHITE);
			}
		}

		String strSubCode = contents.substring(0, 1);
		Bitmap bitmap1 = getFontImage(strSubCode, fontsize, qrcodewidth / 14);
	 
		String enCode = contents.substring(1, 7);
		
		Bitmap codeLeft = null;
		codeLeft = getFontImage(enCode, fontsize, qrcodewidth* 333 / 759, (qrcodewidth / 14));

		Matrix matrix = new Matrix();
		Canvas canvas = new Canvas(barcodeBmp);
		// A white strip qrcodewidth / 14 / 2 tall (6 for a span of 180) is painted across the
		// bottom first. The two digit groups, each qrcodewidth * 333 / 759 wide (78), are then
		// drawn over it.
		Bitmap temp = Bitmap.createBitmap(barcodewidth, qrcodewidth / 14/2,
				Bitmap.Config.ARGB_8888);
		new Canvas(temp).drawColor(Color.WHITE);
		
		canvas.drawBitmap(temp, 0, barcodeBmp
				.getHeight() - temp.getHeight(), null);
		// With span 180 and offset 5, the left group starts at 7 + 5 = 12 and the right group at
		// 94 + 5 = 99.
		canvas.drawBitmap(codeLeft,(qrcodewidth * 32 / 759)+offset, barcodeBmp
				.getHeight() - codeLeft.getHeight(), null);
		

		// The check digit comes after the five digits taken from contents, so the right-hand group is
		// six characters.
		String enCode2 = contents.substring(7, 12) + lastCheck;
		Bitmap codeRight = null;
		codeRight = getFontImage(enCode2, fontsize, qrcodewidth* 333 / 759, (qrcodewidth / 14));
		
		canvas.drawBitmap(
				codeRight,
				(qrcodewidth * 398 / 759)+offset,
				barcodeBmp.getHeight() - codeRight.getHeight(), null);

		
		// The barcode is pasted into a white width × height image, shifted right by 11/18 of the
		// spare width. Width 226 gives barcodewidth 226 * 95 / 113 = 190, spare width 36, and a
		// shift of 22.
		Bitmap resultBitmap =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas resultCanvas= new Canvas(resultBitmap);
		
		resultCanvas.drawColor(Color.WHITE);
		resultCanvas.drawBitmap(barcodeBmp, (resultBitmap.getWidth()-barcodeBmp.getWidth())*11/18,0, null);
		
		// The first digit goes at half the spare width plus (offset - digit image width) / 2. With
		// spare width 36, offset 5 and a 12-pixel image, that is 18 + (-7 / 2) = 18 - 3 = 15.
		resultCanvas.drawBitmap(bitmap1, (width-barcodewidth)/2+ (offset-bitmap1.getWidth())/2, resultBitmap.getHeight() - bitmap1.getHeight(), null);
		importImage(x, y, rotate, resultBitmap, width, height);
	}

	/**
	 * scalex and scaley are target pixel sizes passed to scaleWithWH, and the result replaces the
	 * surface. A 0 for either leaves the surface unchanged.
	 */
	public void scale(double scalex, double scaley) {
		bitmap = scaleWithWH(bitmap, scalex, scaley);
	}

	/**
	 * scalex,scaley:缩放后图片的目标宽高
	 */
	public static Bitmap scaleWithWH(Bitmap bm, double scalex, double scaley) {
		// For null or any zero target, the input object itself is returned.
		if (scalex == 0 || scaley == 0 || bm == null)
			return bm;
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = (float) (scalex / width);
		float scaleHeight = (float) (scaley / height);
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return bm;
	}

	// 根据手机密度以DP为单位，转换为PX值
	public int dp2px(float dpValue) {
		// 得到手机密度的比值
		float scale = context.getResources().getDisplayMetrics().density;
		// dp值*密度+0.5f（后面的理解为四舍五入后转换为int类型）
		return (int) (dpValue * scale + 0.5f);
	}

}
