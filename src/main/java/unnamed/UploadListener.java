/*
 * Single-method callback that receives an integer result code and an extra string.
 */
package unnamed;

public interface UploadListener {
	void onResult(int resultCode, String extra);
}
