/*
 * Builds call-report payloads for a phone number and carries the report fields between components
 * as a Parcelable. Setters fill the public fields, and buildReportBody turns them into either a
 * hash-prefixed query string in the Hong Kong region or a JSON object elsewhere. The static
 * buildReportUrl builds a shorter query string from just a number and a flag. writeToParcel and
 * CREATOR share one field order.
 */
package com.pelmetro.callfilter.service.call;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelmetro.callfilter.util.OJni;

import app.compat.AppInfo;
import app.compat.DeviceIdUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCallParcel implements Parcelable {

	private static final String TAG = ReportCallParcel.class.getSimpleName();
	public String phoneNumber, city, company;
	public String note;
	public int callType, callCategory;
	/**
	 * Starts at 0 and is appended unchanged as reporttype by buildReportBody.
	 */
	public int reportType = 0;

	public void setNumber(String number) { phoneNumber = number; }

	public void setType(int type) { callType = type; }

	public void setCallCategory(int category) { callCategory = category; }

	public void setReportType(int type) { reportType = type; }

	public void setCity(String city) { this.city = city; }

	/**
	 * The tag is stored in company, which is sent as newCompany or as the JSON "tag".
	 */
	public void setTag(String tag) { company = tag; }

	public void setDescription(String description) { note = description; }

	/**
	 * Formats newtime in the device's default time zone.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//NOI18N

	/**
	 * Returns null outside the Hong Kong region; the flag picks reporttype=2 when true and 1 when
	 * false.
	 */
	public static String buildReportUrl(Context context, String phoneNumber,boolean reportType) {
		String reportString = null;
		if (AppInfo.isHongKongRegion()) {
			StringBuilder sb = new StringBuilder();
			long time = System.currentTimeMillis();
			try {
				sb.append("app_user=")//NOI18N
						.append(DeviceIdUtils.getUserId(context))
						.append("&rv=4&reporttype=")//NOI18N
						.append(reportType ? 2 : 1)
						.append("&newtelno=")//NOI18N
						.append(URLEncoder.encode(phoneNumber, "UTF-8"))//NOI18N
						.append("&newtime=")//NOI18N
						.append(URLEncoder.encode(formatTimestamp(time), "UTF-8"))//NOI18N
						.append("&cty=HKG");//NOI18N
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, sb keeps only what was appended before the failure, and that
				// partial string is what gets hashed.
				e.printStackTrace();
			}
			String postfix = OJni.getCachedJkReportCallPath();
			// The hash covers the parameter string alone, followed by "&" and the constant in hex,
			// because the prefix is inserted only afterwards.
			String hash = md5(sb.toString() + "&" + Long.toHexString(359142700193L));//NOI18N
			String prefix = "hash=" + hash + "&";//NOI18N
			sb.insert(0, prefix);
			// Both inserts go at index 0, so the result reads postfix, then "hash=…&", then the
			// parameters, e.g. P + "hash=ab…&app_user=…".
			sb.insert(0, postfix);
			reportString = sb.toString();
		}
		return reportString;
	}

	public final String buildReportBody(Context context) {
		String reportString = "";
		// A null or empty number yields "" without any region check.
		if (TextUtils.isEmpty(phoneNumber)) {
			reportString = "";//NOI18N
		} else {
			if (AppInfo.isHongKongRegion()) {
				StringBuilder sb = new StringBuilder();
				long time = System.currentTimeMillis();
				try {
					sb.append("app_user=")//NOI18N
							.append(DeviceIdUtils.getUserId(context))
							.append("&rv=4&reporttype=")//NOI18N
							.append(reportType)
							.append("&newtelno=")//NOI18N
							.append(URLEncoder.encode(phoneNumber, "UTF-8"))//NOI18N
							.append("&newtype=")//NOI18N
							.append(callType)
							.append("&newCallCat=")//NOI18N
							.append(callCategory)
							.append("&newtime=")//NOI18N
							.append(URLEncoder.encode(formatTimestamp(time), "UTF-8"))//NOI18N
							.append("&cty=HKG&newCompany=")//NOI18N
							.append(company == null ? "" : URLEncoder.encode(company, "UTF-8"))//NOI18N
							.append("&d=")//NOI18N
							.append(note == null ? "" : URLEncoder.encode(note, "UTF-8"));//NOI18N
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String postfix = OJni.getCachedJkReportCallPath();
				// The hash is computed the same way as in buildReportUrl, so both strings are
				// hashed over their parameters only.
				String hash = md5(sb.toString() + "&" + Long.toHexString(359142700193L));//NOI18N
				String prefix = "hash=" + hash + "&";//NOI18N
				sb.insert(0, prefix);
				sb.insert(0, postfix);
				reportString = sb.toString();
			} else {
				// This branch leaves out note, callCategory and reportType and always sends count
				// 0; org.json's put with a null value drops the key, so a null city or tag is
				// simply absent.
				JSONObject report = new JSONObject();
				try {
					report.put("number", phoneNumber);//NOI18N
					report.put("cat", callType);//NOI18N
					report.put("city", city);//NOI18N
					report.put("tag", company);//NOI18N
					report.put("count", 0);//NOI18N
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reportString = report.toString();
			}
		}

		return reportString;
	}

	private static String md5(String string) {
		StringBuilder hexString = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");//NOI18N
			// The input is turned into bytes with the platform default charset.
			byte[] hash = md.digest(string.getBytes());

			for (byte aHash : hash) {
				int i = (0xFF & aHash);
				// setting bit 8 keeps a leading zero for values below 0x10
				i |= 0x100;
				// For example, byte 0x0A becomes 0x10A, "10a", then "0a", so each byte always
				// gives two hex digits.
				hexString.append(Integer.toHexString(i).substring(1, 3));
			}
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the result is an empty string.
			e.printStackTrace();
		}
		return hexString.toString();
	}

	/**
	 * Maps 2 to 3 and 3 to 4; any other value maps to 0.
	 */
	public static int mapCallCategory(int from) {
		int to = 0;
		switch (from) {
			case 2:
				to = 3;
				break;
			case 3:
				to = 4;
				break;
		}
		return to;
	}

	private static String formatTimestamp(long time) {
		return DATE_FORMAT.format(time);
	}

	public static final Creator<ReportCallParcel> CREATOR = new Creator<ReportCallParcel>() {
		@Override
		public ReportCallParcel createFromParcel(Parcel source) {
			ReportCallParcel parcel = new ReportCallParcel();
			// Reads fields in exactly the order writeToParcel writes them; changing one side alone
			// misaligns every later field.
			parcel.phoneNumber = source.readString();
			parcel.city = source.readString();
			parcel.company = source.readString();
			parcel.note = source.readString();
			parcel.callType = source.readInt();
			parcel.callCategory = source.readInt();
			parcel.reportType = source.readInt();
			return parcel;
		}

		@Override
		public ReportCallParcel[] newArray(int size) {
			return new ReportCallParcel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The strings come first, then the three ints, matching createFromParcel.
		dest.writeString(phoneNumber);
		dest.writeString(city);
		dest.writeString(company);
		dest.writeString(note);
		dest.writeInt(callType);
		dest.writeInt(callCategory);
		dest.writeInt(reportType);
	}
}
