/*
 * Status codes grouped by tens (0–2 adapter state, 11–16 scanning, 21–25 GATT link and data) plus
 * static helpers that turn big-endian bytes into an int, an int into four bytes, and bytes into
 * hex or bit strings.
 */
package cn.lanroren.ble;

public class SFBLETools {
	public  static final int SFBLE_OK = 0;
	public  static final int SFBLE_NOT_SUPPORTED = 1;
	public  static final int SFBLE_NOT_ENABLED = 2;
	
	public  static final int SFBLE_SCAN_START = 11;
	public  static final int SFBLE_SCAN_STOP = 12;
	public  static final int SFBLE_SCAN_TIMEOUT = 13;
	public  static final int SFBLE_FINDDEVICE = 14;
	public  static final int SFBLE_NOT_FINDDEVICE = 15;
	public  static final int SFBLE_SCANNING = 16;
	
	public  static final int SFBLE_GATT_CONNECTED = 21;
	public  static final int SFBLE_GATT_DISCONNECTED = 22;
	public  static final int SFBLE_GATT_SERVICES_DISCOVERED = 23;
	public  static final int SFBLE_DATA_AVAILABLE = 24;
	public  static final int SFBLE_COMMAND_WRITE = 25;
	
	
	
	/**
	 * First byte is most significant, each taken unsigned: {0x01, 0x02} gives (1 << 8) + 2 = 258;
	 * an empty array gives 0.
	 */
	public static int byteArrayToInt(byte[] data) {
	    int result = 0;
	    for (int i = 0; i < data.length; i++) {
	      result += (data[i] & 0xff) << ((data.length -1 -i) * 8);
	      }
	    return result;
	  }
	
	  /**
	   * Always four bytes, high byte first: 258 gives {0, 0, 1, 2}.
	   */
	  public static byte[] intToBytes(int value) {
	    int bytes = 4;
	    byte[] result = new byte[4];
	    for (int i = 0; i < bytes; i++) {
	    	result[i] = (byte) (value >>> (32 - (i+1) * 8) );
	      }
	    return result;
	  }
	  
	  /**
	   * Two lowercase digits per byte, so {0x0A, (byte)0xFF} gives "0aff"; an empty array gives an
	   * empty string.
	   */
	  public static String getHexString(byte[] data){
		String hexString = "";
		for (int i = 0; i < data.length; i++){
		  String hex = Integer.toHexString(data[i] & 0xff);
		  if (hex.length() == 1){
		    hex = '0' + hex;
		  }
		 
		  hexString += hex;
		}
		
		return hexString;
	  }
	  
	  /**
	   * Pads to eight digits, so 5 gives "00000101"; negative input comes back as all 32 bits,
	   * unpadded.
	   */
	  public static String getBitFromByte(int b){
		  String bitString1 = Integer.toBinaryString(b);
		  if (bitString1.length() <= 8)
		  {
			  for (int i = bitString1.length(); i < 8;i++)
			  {
				  bitString1 = "0" + bitString1;
			  }
		  }
		  
		  return bitString1;
	  }
	  
	  /**
	   * Masking before the shift keeps sign extension out: (byte)0xA5 gives 10 here and 5 from
	   * getLowForByte.
	   */
	  public static int getHightForByte(byte b)
	  {
		  return (b & 0xf0) >> 4;
	  }
	  
	  public static int getLowForByte(byte b)
	  {
		  return b & 0x0f;
	  }

}
