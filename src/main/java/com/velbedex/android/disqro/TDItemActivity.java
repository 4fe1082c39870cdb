/*
 * Shows the details of one TDItem passed in through the launching intent and offers ways to open
 * or share it. onCreate fills the title and info text from the item, optionally swapping in a
 * company name from TDNameMap. It then wires the buttons: some build a web address from the item's
 * code or document URI and hand it to kick_browser, one sends a plain-text share intent, and one
 * opens DisqroActivity for the same code. Further destinations are offered through the list dialog
 * built in onCreateDialog.
 */
package com.velbedex.android.disqro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TDItemActivity extends Activity {
	
	/**
	 * Intent extra key under which callers must put a parcelable TDItem; onCreate reads it back
	 * with getParcelableExtra.
	 */
	public static final String TAG_PARAM_TDITEM="tditem";
	
	private TDPrefer tdpre;
	private TDNameMap tdname;
	
	/**
	 * Set once in onCreate and read afterwards by every button and dialog handler.
	 */
	private TDItem tditem;
	
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private final static int DIALOG_MORE = 1;
	private final static int DIALOG_WAIT_A_MINITES=2;
	
	@Override
	public void onCreate(final Bundle icicle) {
		tdpre=new TDPrefer(this);
		tdname=new TDNameMap(this);
		// The theme from the preferences is applied before super.onCreate and setContentView so
		// that the inflated layout picks it up.
		setTheme(tdpre.getTheme());
		super.onCreate(icicle);
		setContentView(R.layout.item);
		
		final TextView title = (TextView) findViewById(R.id.texttitle);
		final TextView info = (TextView) findViewById(R.id.textinfo);

		final Button btn_yahoo = (Button) findViewById(R.id.btn_yahoo);
		final Button btn_tw = (Button) findViewById(R.id.btn_tw);
		final Button btn_pdf = (Button) findViewById(R.id.btn_pdf);
		final Button btn_list = (Button) findViewById(R.id.btn_list);
		
		final Button btn_more = (Button) findViewById(R.id.btn_more);

		setTitle(getString(R.string.app_name)+" - Detail");

		tditem = getIntent().getParcelableExtra(TAG_PARAM_TDITEM);
		if (tditem != null) {
			// The heading defaults to the code followed by the item's company name. When the
			// company-name preference is on and TDNameMap knows the code, the mapped name replaces
			// it, so code 1234 with a mapped name "Foo" shows "1234 Foo".
			String c=tditem.getCode()+" "+tditem.getCompanyName();
			if(tdpre.needCname()){
				String tdstr=tdname.getName(tditem.getCode());
				if(tdstr!=null){
					c=tditem.getCode()+" "+ tdstr;
				}
			}
			title.setText(c);
			info.setText(tditem.getSummary() + "\n" + tditem.getDateString());
		}

		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_MORE);
			}
		});

		btn_yahoo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kick_yahoo_finance(tditem.getCode());
			}
		});
		btn_tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the shared text with no space between code and company name: code 1234,
				// name "Foo", summary "S" and document "u" give " / 1234Foo : S u".
				String strSend =" / "+tditem.getCode()+ tditem.getCompanyName();
				strSend+=" : "+tditem.getSummary();
				strSend+=" "+tditem.getUri().toString();
				kick_twitter_text(strSend);
			}
		});
		btn_pdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kick_gdoc_uri(tditem.getUri());
			}
		});
		btn_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(TDItemActivity.this, DisqroActivity.class);
				// Asks DisqroActivity for a listing by this code through the "type" and "DATA"
				// extras.
				intent.putExtra("type", "code");
				intent.putExtra("DATA", tditem.getCode());
				startActivity(intent);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case DIALOG_MORE:
			dialog=
				new AlertDialog.Builder(this)
						.setTitle(R.string.dlg_connect_title)
						.setItems(R.array.dlg_connect_lists,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The which index is the position in the dlg_connect_lists
										// string array, so the entries of that array and the cases
										// below must stay in the same order.
										switch (which) {
										case 0:		// PDF
											kick_gdoc_uri(tditem.getUri());
											break;
										case 1:		// ktai
											kick_ktai_view(tditem.getDoccode());
											break;
										case 2:		// MieruXBRL
											kick_MieruXBRL(tditem.getCode());
											break;
										case 3:		// edinet_g2s
											kick_edinet_g2s(tditem.getCode());
											break;
										case 4:		// fiverule_g2s
											kick_fiverule_view(tditem.getCode());
											break;
										case 5:		// minna
											kick_minna_view(tditem.getCode());
											break;
										case 6:		// sbi
											kick_sbi_view(tditem.getCode());
											break;
										case 7:		// shares
											kick_shares_finance(tditem.getCode());
											break;
										default:
											break;
										}
									}
								}).create();
			break;
			
		// Only created here; its message and non-cancelable state are applied in onPrepareDialog
		// each time it is shown.
		case DIALOG_WAIT_A_MINITES:
			ProgressDialog dlg_wait=new ProgressDialog(this);
			dialog=dlg_wait;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog ){
		switch (id) {
		case DIALOG_WAIT_A_MINITES:
			final ProgressDialog pd=(ProgressDialog)dialog;
			pd.setMessage("wait a minites");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			break;
		}
	}

	/**
	 * Wraps a document address in a viewer page by passing it as the url query parameter, which
	 * Uri.Builder percent-encodes; a null argument yields null.
	 */
	private Uri make_gdoc_uri(Uri uri_param){
		if(uri_param==null){
			return null;
		}
		final Uri.Builder uri_bld = new Uri.Builder();
		uri_bld.scheme("http");
		uri_bld.authority("docs.google.com");
		uri_bld.path("viewer");
		uri_bld.appendQueryParameter("url", uri_param.toString());
		return uri_bld.build();		
	}
	
	private void kick_gdoc_uri(Uri uri_param){
		kick_browser(make_gdoc_uri(uri_param));	
	}
	
	/**
	 * Appends the document code as a path on a fixed host, unlike the other helpers, which use the
	 * numeric company code.
	 */
	private void kick_ktai_view(String str){
		String str_uri="http://g2s.skr.jp/"+str;
		kick_browser(Uri.parse(str_uri));
	}

	private void kick_MieruXBRL(int code){
		String str_uri="http://disc.g2s.biz/code/"+code+".html";
		kick_browser(Uri.parse(str_uri));
	}
	
	private void kick_edinet_g2s(int code){
		String str_uri="http://g2s.biz/tool/edinet/"+code;
		kick_browser(Uri.parse(str_uri));
	}
	
	private void kick_fiverule_view(int code){
		String str_uri="http://g2s.biz/tool/fiverule/"+code+".html";
		kick_browser(Uri.parse(str_uri));	
	}
	
	private void kick_minna_view(int code){
		String str_uri="http://mobile.minkabu.jp/index.php?action=brandBasic&stockCode="+code;
		kick_browser(Uri.parse(str_uri));
	}
	
	private void kick_sbi_view(int code){
		String str_uri="http://k.sbisec.co.jp/bsite/price/stockDetail.do?ipm_product_code="+code;
		kick_browser(Uri.parse(str_uri));
	}
	
	private void kick_shares_finance(int code){
		String str_uri="http://www.shares.ne.jp/companies/"+code+"/finance";
		kick_browser(Uri.parse(str_uri));
	}
	
	private void kick_yahoo_finance(int code){
		String str_uri="http://finance.spn.yahoo.co.jp/stock?code="+code;
		kick_browser(Uri.parse(str_uri));
	}
	
	/**
	 * Opens the address with whatever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts it in
	 * its own task.
	 */
	private void kick_browser(Uri uri){
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Sends the text with ACTION_SEND as text/plain, so the system lets the user pick the
	 * receiving app.
	 */
	private void kick_twitter_text(String str_text){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, str_text);
		startActivity(intent);		
	}
}
