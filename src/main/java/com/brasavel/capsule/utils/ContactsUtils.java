/*
 * Phone and contact helpers for Android: they open the system screens to edit or add a contact,
 * and look up names, contact IDs and photos through ContentResolver queries. They also normalize
 * phone numbers by removing or adding prefixes, and format call-log fields such as type labels,
 * dates and durations. Number checks rest on the two regular expressions mobilePattern and
 * telephonePattern, reached through isMobile and isTelephone. Every member is static, and
 * tempCallBack, mContext and phoneNumber are public mutable fields that no method here reads or
 * writes.
 */
package com.brasavel.capsule.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.io.InputStream;
import java.util.regex.Pattern;

public class ContactsUtils {

	public static boolean tempCallBack = false;
	public static final int badNetworkTime = 1500;
	public static Context mContext;
	public static String phoneNumber;
	/**
	 * Optional "+86" or "(+86)", then one or more three-digit prefixes (13x, 145/147, 15x, 18x)
	 * followed by eight digits, so "13812345678" matches.
	 */
	public final static String mobilePattern = "^((\\+86)|(\\(\\+86\\)))?(((13[0-9]{1})|(14[57]{1})|(15[0-9]{1})|(18[0-9]{1}))+\\d{8})$";
	/**
	 * Optional "+86", then either a three-digit area code (010, 020–029, 852) with eight digits,
	 * or a four-digit code 0[3-9]xx with seven or eight digits, then an optional extension of one
	 * to four digits; for example "01012345678" matches.
	 */
	public final static String telephonePattern = "^((\\+86)|(\\(\\+86\\)))?"
			+ "\\D?((((010|020|021|022|023|024|025|026|027|028|029|852)"
			+ "|(\\(010\\)|020|\\(021\\)|\\(022\\)|\\(023\\)|\\(024\\)|\\(025\\)|\\(026\\)|\\(027\\)|\\(028\\)|\\(029\\)|\\(852\\)))"
			+ "\\D?\\d{8}|((0[3-9][0-9]{2})|(\\(0[3-9][0-9]{2}\\)))\\D?\\d{7,8}))"
			+ "(\\D?\\d{1,4})?$";

	public static void sendEditContactIntent(Context context, String id) {
		// The id must parse as a long, or Long.parseLong throws NumberFormatException before any
		// activity starts.
		Intent i = new Intent(Intent.ACTION_EDIT);
		Uri contactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
		i.setData(contactUri);
		context.startActivity(i);

	}

	public static void sendAddtContactIntent(Context context, String number) {

		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		// Each setType call replaces the type set before it, so the intent ends up with only the
		// raw_contact directory type.
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		context.startActivity(intent);

	}

	

	/**
	 * Strips non-digits and the "86" / "008" prefixes; a leading "0" is
	 * dropped unless the result is a landline number.
	 */
	public static String removePhonePrefix(String number) {
		// Example: "+86 138-1234-5678" becomes "8613812345678", loses "86" to give "13812345678",
		// is not a landline, and comes back unchanged.
		String newString = number.replaceAll("\\D+", "");
		if (newString.startsWith("86"))
			newString = newString.substring(2);
		if (newString.startsWith("008"))
			newString = newString.substring(3);
		// Landline area codes begin with "0", so the zero is kept for them; "01012345678" stays as
		// it is, while "013812345678" becomes "13812345678".
		if (!isTelephone(newString))
			if (newString.startsWith("0"))
				newString = newString.substring(1);
		return newString;
	}
	
	public static String addPhoneCallPrefix(String orignalPhone, boolean isStun){
		// Example: "13812345678" becomes "013812345678", and with isStun it becomes
		// "008013812345678"; a short number such as "12345" is left alone.
		if(!orignalPhone.startsWith("0"))
			if(isMobile(orignalPhone) || orignalPhone.length() > 5)
				orignalPhone = "0" + orignalPhone;
		if(isStun)
			orignalPhone = "008" + orignalPhone;
		return orignalPhone;
	}
	
	


	public static String getNameByPhone(Context context, String phone) {
		String name = phone;
		ContentResolver cr = context.getContentResolver();
		// The match is exact text equality on the stored NUMBER column, so differently formatted
		// numbers fail to match and the input itself is returned.
		Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.NUMBER + " = ?",
				new String[] { phone }, null);

		// A null cursor throws inside the try and is swallowed, so the method still returns the
		// input phone.
		try {
			if (pCur.moveToFirst()) {

				name = pCur.getString(pCur
						.getColumnIndex(Phone.DISPLAY_NAME));
			}
			pCur.close();

		} catch (Exception e) {
		}
		return name;
	}

	public static String getNameByID(Context context, String concactId) {
		// The result stays empty when no phone row belongs to the contact; otherwise it is the
		// display name from the first matching row.
		String name = "";
		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
				+ " = ?", new String[] { concactId }, null);

		try {
			if (pCur.moveToFirst()) {

				name = pCur.getString(pCur
						.getColumnIndex(Phone.DISPLAY_NAME));
			}
			pCur.close();

		} catch (Exception e) {
		}
		return name;
	}

	public static Bitmap getAvatarByPhoneNumber(Context context,
			String phoneNumber_MOBILE) {
		Bitmap bitmap = null;
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		// The input is formatted before the equality match, and the query only accepts rows of the
		// mobile type.
		String phoneNumber_ = PhoneNumberUtils
				.formatNumber(phoneNumber_MOBILE);
		Cursor cursor = contentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				ContactsContract.CommonDataKinds.Phone.TYPE + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
						+ " and " + ContactsContract.CommonDataKinds.Phone.NUMBER
						+ " = ?", new String[] { phoneNumber_ }, null);

		if (cursor != null && cursor.moveToFirst()) {
			int _contact_ID_Column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			String _contact_ID = cursor.getString(_contact_ID_Column);
			Uri contactPhotoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, Long.parseLong(_contact_ID));
			// When the contact has no photo, the stream is null and the method returns a null
			// bitmap.
			InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
					contentResolver, contactPhotoUri);
			if (is != null) {
				try {
					bitmap = BitmapFactory.decodeStream(is);
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (cursor != null)
			cursor.close();

		return bitmap;
	}

	public static String getPhoneType(String type) {
		// type must be a numeric string. Home, mobile and work types get their own Chinese labels,
		// and any other value gets the "other type" label.
		int numType = Integer.parseInt(type);
		String result = "其它类型";
		if (numType == Phone.TYPE_HOME) {
			result = "家庭号码";

		} else if (numType == Phone.TYPE_MOBILE) {

			result = "移动号码";
		} else if (numType == Phone.TYPE_WORK) {

			result = "工作号码";
		}
		return result;
	}
	
	/**
	 * find contact ID by phone number
	 */
	public static String findID(Context context, String userNumber) {

		String result = null;
		try {
			// PhoneLookup matches on the filter URI, and the selection also requires the NUMBER
			// column to equal the input. The first column (_ID) of the first row is returned as a
			// string, or null when nothing matches or an exception occurs.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(userNumber));
			String[] returnVals = { ContactsContract.PhoneLookup._ID };
			Cursor pCur = context.getContentResolver().query(uri, returnVals,
					ContactsContract.PhoneLookup.NUMBER + " = ?",
					new String[] { userNumber }, null);

			if (pCur != null && pCur.getCount() > 0) {
				pCur.moveToFirst();
				int column = pCur.getColumnCount();
				if (column >= 0)
					result = String.valueOf(pCur.getInt(0));

			}
			if (pCur != null)
				pCur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	
	public static String filterCallNum(String num) {
		String fNum = num;
		// Only one leading zero is removed, and an empty string throws
		// StringIndexOutOfBoundsException.
		if (num.substring(0, 1).equals("0")) {
			fNum = num.substring(1, num.length());
		}
		return fNum;
	}

	public static String filterCallDate(String date) {
		// Drops the first five and last five characters; input shorter than ten characters throws.
		return date.substring(5, date.length() - 5);
	}

	public static String filterCallSec(String sec) {
		// Example: 3725 gives hour 1, minute 2, second 5, shown as "1时2分5秒"; 65 gives "1分5秒"; 0
		// gives "0秒".
		int seconds = Integer.parseInt(sec);
		int hour = seconds / 3600;
		int minute = (seconds - hour * 3600) / 60;
		int second = seconds - hour * 3600 - minute * 60;
		String result = "";
		if (hour > 0) {
			result = hour + "时" + minute + "分" + second + "秒";
		} else if (minute > 0) {
			result = minute + "分" + second + "秒";

		} else {
			result = second + "秒";

		}
		return result;

	}

	public static boolean isMobile(String number) {
		boolean result = false;
		if (number != null) {
			result = Pattern.matches(mobilePattern, number);
		}
		return result;
	}
	
	public static boolean isTelephone(String number) {
		boolean result = false;
		if (number != null) {
			result = Pattern.matches(telephonePattern, number);
		}
		return result;
	}

	public static boolean isNumberCorrect(String number) {
		// A null number fails both checks and yields false.
		return isMobile(number) || isTelephone(number);
	}
}
