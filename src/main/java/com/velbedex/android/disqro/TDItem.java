/*
 * Holds one disclosure in public fields and carries it between activities as a Parcelable. The
 * constructor, writeToParcel and CREATOR use the same field order. Adding or moving a field
 * therefore means changing all three together. The accessors expose the few values the screens
 * read, and getDoccode derives an id from the document URL.
 */
package com.velbedex.android.disqro;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One disclosure of the feed. The fields follow TDDatabase's column order.
 */
public class TDItem implements Parcelable {
	/**
	 * The text code and the int code are set separately. TDHost.item, for example, stores code *
	 * 10 as company_code and the plain code as company_code_int.
	 */
	public int id;
	public String pubdata;
	public String company_code;
	public String company_name;
	public String title;
	public String document_url;
	public String urt_summary;
	public String urt_fs_consolidated;
	public String urt_fs_non_consolidated;
	public String urt_earnings_forecast;
	public String urt_expected_dividends;
	public String url_xbrl;
	public String markets_string;
	public String update_history;
	public int company_code_int;
	public long day_long;

	public TDItem(int id, String pubdata, String company_code, String company_name, String title,
			String document_url, String urt_summary, String urt_fs_consolidated,
			String urt_fs_non_consolidated, String urt_earnings_forecast, String urt_expected_dividends,
			String url_xbrl, String markets_string, String update_history, int company_code_int,
			long day_long) {
		this.id = id;
		this.pubdata = pubdata;
		this.company_code = company_code;
		this.company_name = company_name;
		this.title = title;
		this.document_url = document_url;
		this.urt_summary = urt_summary;
		this.urt_fs_consolidated = urt_fs_consolidated;
		this.urt_fs_non_consolidated = urt_fs_non_consolidated;
		this.urt_earnings_forecast = urt_earnings_forecast;
		this.urt_expected_dividends = urt_expected_dividends;
		this.url_xbrl = url_xbrl;
		this.markets_string = markets_string;
		this.update_history = update_history;
		this.company_code_int = company_code_int;
		this.day_long = day_long;
	}

	public int getID() {
		return id;
	}

	public int getCode() {
		return company_code_int;
	}

	public String getCompanyName() {
		return company_name;
	}

	/**
	 * Returns the title, not urt_summary.
	 */
	public String getSummary() {
		return title;
	}

	public String getDateString() {
		return pubdata;
	}

	public long getTimeInMillis() {
		return day_long;
	}

	/**
	 * Builds a new Date on each call, so a caller that changes it leaves day_long untouched.
	 */
	public Date getDate() {
		return new Date(day_long);
	}

	public Uri getUri() {
		// A null URL gives a null Uri instead of reaching Uri.parse.
		return (document_url == null) ? null : Uri.parse(document_url);
	}

	/**
	 * The document's file name without its extension: ".../140120120215055530.pdf" gives
	 * "140120120215055530".
	 */
	public String getDoccode() {
		// A null URL gives "". For "a/b.c.pdf", the text after the last slash is "b.c.pdf" and the
		// last dot is at 3, giving "b.c". With no slash, lastIndexOf returns -1 and the +1 keeps
		// the whole string. With no dot, the name comes back whole.
		if (document_url == null) {
			return "";
		}
		String name = document_url.substring(document_url.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? name : name.substring(0, dot);
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so there are no special contents to flag.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A Parcel stores no field names. The write order must match the read order in
		// createFromParcel exactly, or the string fields would silently swap values.
		out.writeInt(id);
		out.writeString(pubdata);
		out.writeString(company_code);
		out.writeString(company_name);
		out.writeString(title);
		out.writeString(document_url);
		out.writeString(urt_summary);
		out.writeString(urt_fs_consolidated);
		out.writeString(urt_fs_non_consolidated);
		out.writeString(urt_earnings_forecast);
		out.writeString(urt_expected_dividends);
		out.writeString(url_xbrl);
		out.writeString(markets_string);
		out.writeString(update_history);
		out.writeInt(company_code_int);
		out.writeLong(day_long);
	}

	public static final Parcelable.Creator<TDItem> CREATOR = new Parcelable.Creator<TDItem>() {
		public TDItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads run in the write order and
			// fill the constructor's parameters in turn.
			return new TDItem(in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readInt(), in.readLong());
		}

		public TDItem[] newArray(int size) {
			return new TDItem[size];
		}
	};
}
