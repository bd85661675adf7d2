package cn.lanroren.anyhealth.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Reads from the phone's content providers.
 */
public class DataProvider {

	/**
	 * 获取手机通讯录中的联系人姓名和电话，按姓名排序
	 * 
	 * @param context
	 * @return 含 DISPLAY_NAME 与 NUMBER 列的游标，无权限时为 null
	 */
	public static Cursor getContacts(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.Contacts.DISPLAY_NAME);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return cursor;
	}
}
