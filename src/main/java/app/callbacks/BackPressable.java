package app.callbacks;

/**
 * Back key를 눌렀을 때의 처리를 위한 인터페이스
 */
public interface BackPressable {
	/**
	 * Called on a back key press; the boolean result is for the caller to read.
	 */
	boolean onBackPressed();
}
