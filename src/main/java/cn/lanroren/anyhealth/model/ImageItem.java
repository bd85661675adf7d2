/*
 * Holds a string bitmapBase64, a byte array btBitmap, an int code and two strings. Nothing here
 * converts between the string and the array.
 */
package cn.lanroren.anyhealth.model;

public class ImageItem {

	private String bitmapBase64;

	private byte[] btBitmap;

	private int code;

	private String info;

	private String type;

	public String getBitmapBase64() {
		return bitmapBase64;
	}

	public byte[] getBtBitmap() {
		return btBitmap;
	}

	public int getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}

	public String getType() {
		return type;
	}

	public void setBitmapBase64(String bitmapBase64) {
		this.bitmapBase64 = bitmapBase64;
	}

	/**
	 * The array reference is stored, not copied, so later changes to the caller's array show
	 * through getBtBitmap.
	 */
	public void setBtBitmap(byte[] btBitmap) {
		this.btBitmap = btBitmap;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setType(String type) {
		this.type = type;
	}
}
