/*
 * Renders text as a PDF417 symbol in a ZXing BitMatrix. The hint-taking encode copies hints into a
 * PDF417 encoder, a margin and an error-correction level. encodeMatrix then builds the codeword
 * matrix and turns it a quarter when its shape does not match the requested box. It picks the
 * largest whole-number scale that fits the box. buildMatrix copies the dark modules into a
 * margin-padded BitMatrix, writing source rows from the bottom up.
 */
package app.barcode.pdf417;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class Pdf417Writer implements Writer {

	/**
	 * default white space (margin) around the code
	 */
	private static final int WHITE_SPACE = 30;

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		// Passing null hints keeps every default: margin 30 and error-correction level 2.
		return encode(contents, format, width, height, null);
	}

	/**
	 * Output is (columns + 2*whiteSpace) wide by (rows + 2*whiteSpace) high; originalScale must
	 * have at least one row, since row 0 sets the width.
	 */
	public static BitMatrix buildMatrix(byte[][] originalScale, int whiteSpace) {
		int codeWidth = originalScale[0].length;

		BitMatrix matrix = new BitMatrix(codeWidth + whiteSpace * 2, (originalScale.length) + whiteSpace * 2);
		matrix.clear();

		// Source row 0 lands on the lowest row inside the margin and later rows go upward. For
		// example, 3 rows with whiteSpace 30 gives height 63; row 0 goes to y=32 and row 2 to
		// y=30.
		int yOffset = (matrix.getHeight() - whiteSpace - 1);
		for (int row = 0; row < originalScale.length; row++) {
			byte[] scaledRow = originalScale[row];
			for (int col = 0; col < originalScale[0].length; col++) {
				// Only cells holding exactly 1 become dark; any other byte stays off.
				if (scaledRow[col] == 1) {
					matrix.set(col + whiteSpace, yOffset);
				}
			}
			yOffset--;
		}
		return matrix;
	}

	/**
	 * Encodes contents, chooses orientation and scale from the requested width and height, and
	 * pads the result with margin.
	 */
	public static BitMatrix encodeMatrix(PDF417 encoder,
			String contents, int ecLevel,
			int width, int height, int margin) throws WriterException {
		// Must run before getBarcodeMatrix, which reads the matrix this call builds.
		encoder.generateBarcodeLogic(contents, ecLevel);
		// Base matrix at x scale 1 and y scale 4; it is used only to decide rotation and how many
		// times the symbol fits.
		byte[][] matrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

		boolean rotated = false;
		// Rotates when exactly one of "box is taller than wide" and "matrix is taller than wide"
		// holds. For example, a 400x150 box with a 20-row, 100-column matrix is not rotated, while
		// a 150x400 box with that matrix is.
		if ((height > width) != (matrix[0].length < matrix.length)) {
			matrix = rotateMatrix(matrix);
			rotated = true;
		}

		// Integer division picks the smaller fit. Width 400 over 100 columns gives 4 and height
		// 150 over 60 rows gives 2, so the scale is 2. Width or height 0 gives scale 0, which
		// falls through to the unscaled matrix; that is how zero sizes yield the minimum-size
		// code.
		int scaleX = width / matrix[0].length;
		int scaleY = height / matrix.length;
		int scale;
		if (scaleX < scaleY) {
			scale = scaleX;
		} else {
			scale = scaleY;
		}

		if (scale > 1) {
			// The encoder is asked again with the same 1:4 ratio, for example 2 and 8. That fresh
			// matrix is unrotated, so it must be turned again to match the earlier choice.
			byte[][] matrixTmp = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
			if (rotated) {
				matrixTmp = rotateMatrix(matrixTmp);
			}
			return buildMatrix(matrixTmp, margin);
		}
		return buildMatrix(matrix, margin);
	}

	/**
	 * Returns a new array with the dimensions swapped, where old[y][x] moves to new[x][rows-1-y].
	 * In a 2x3 input, old[0][2] becomes new[2][1].
	 */
	public static byte[][] rotateMatrix(byte[][] matrix) {
		byte[][] rotatedMatrix = new byte[matrix[0].length][matrix.length];
		for (int oldY = 0; oldY < matrix.length; oldY++) {
			int newX = matrix.length - oldY - 1;
			for (int oldX = 0; oldX < matrix[0].length; oldX++) {
				rotatedMatrix[oldX][newX] = matrix[oldY][oldX];
			}
		}
		return rotatedMatrix;
	}

	/**
	 * Encode the contents following specified format.
	 * {@code width} and {@code height} are required size. This method may return bigger size
	 * {@link BitMatrix} when specified size is too small. The user can set both {@code width} and
	 * {@code height} to zero to get minimum size barcode.
	 */
	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType, ?> hints) throws WriterException {

		// Other formats fail before any encoder is created.
		if (format != BarcodeFormat.PDF_417) {
			throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
		}

		PDF417 encoder = new PDF417();
		int margin = WHITE_SPACE;
		int errorCorrectionLevel = 2;

		// Values are read through toString, so strings and boxed values both work. Boolean.valueOf
		// turns anything but "true" in any case into false. A bad number throws
		// NumberFormatException, an unknown compaction name throws IllegalArgumentException, and
		// an unknown charset name makes Charset.forName throw. DIMENSIONS must be a Dimensions
		// object because it is cast.
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
				encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
			}
			if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
				encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
			}
			if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
				Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
				encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
			}
			if (hints.containsKey(EncodeHintType.MARGIN)) {
				margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}
			if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
				Charset charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
				encoder.setEncoding(charset);
			}
		}
		return encodeMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
	}

}
