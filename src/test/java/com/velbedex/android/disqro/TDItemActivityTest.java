/*
 * Opens the detail screen by the real path: a row click on home yields the intent, which is
 * replayed into TDItemActivity. It checks the header texts, then the intent each button starts.
 * Finally it chooses every entry of the more dialog, reopening the dialog for each one.
 */
package com.velbedex.android.disqro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The detail screen, opened by tapping a row of the home list. */
@RunWith(RobolectricTestRunner.class)
public class TDItemActivityTest {
	/**
	 * The file name in this URL is the item's doccode. The second more entry expects that same
	 * number in its address.
	 */
	private static final String PDF = "http://www.release.tdnet.info/inbs/140120261211000001.pdf";

	/**
	 * Clicks the button and returns the intent it started, or null if it started none.
	 */
	private Intent click(Activity detail, int button) {
		detail.findViewById(button).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void tappingARowOpensTheDetailAndItsButtons() throws Exception {
		TDItem item = TDHost.item(1, 7203, "TOYOTA feed", "Notice", 0);
		// Replaces the URL the helper built, so getDoccode yields the number the page list
		// expects.
		item.document_url = PDF;
		new TDDatabase(RuntimeEnvironment.getApplication()).setLists(TDHost.items(item), 0);
		Activity home = TDHost.launch().get();
		ListView lv = (ListView) home.findViewById(R.id.stocklist);
		// performItemClick calls the list's item listener directly, with no touch.
		lv.performItemClick(TDHost.row(home, 0), 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(TDItemActivity.class, open).setup().get();
		assertEquals("7203 Toyota Motor", TDHost.text(detail.getWindow().getDecorView(), R.id.texttitle));
		assertEquals("Notice\n" + item.pubdata, TDHost.text(detail.getWindow().getDecorView(), R.id.textinfo));

		// The buttons put the int code into addresses, not the 5-digit text form.
		assertEquals("http://finance.spn.yahoo.co.jp/stock?code=7203", click(detail, R.id.btn_yahoo).getDataString());
		Intent send = click(detail, R.id.btn_tw);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(" / 7203TOYOTA feed : Notice " + PDF, send.getStringExtra(Intent.EXTRA_TEXT));
		// The PDF button opens a viewer address that carries the document URL in its url query
		// parameter.
		assertEquals(PDF, click(detail, R.id.btn_pdf).getData().getQueryParameter("url"));
		Intent code = click(detail, R.id.btn_list);
		assertEquals(7203, code.getIntExtra("DATA", 0));
		assertEquals("code", code.getStringExtra("type"));

		String[] pages = { null, "http://g2s.skr.jp/140120261211000001", "http://disc.g2s.biz/code/7203.html",
				"http://g2s.biz/tool/edinet/7203", "http://g2s.biz/tool/fiverule/7203.html",
				"http://mobile.minkabu.jp/index.php?action=brandBasic&stockCode=7203",
				"http://k.sbisec.co.jp/bsite/price/stockDetail.do?ipm_product_code=7203",
				"http://www.shares.ne.jp/companies/7203/finance" };
		// Choosing an entry closes the dialog, so each pass opens it again. Entry 0 wraps the PDF
		// as the PDF button does; the others are per-code or per-doccode pages.
		for (int i = 0; i < pages.length; i++) {
			detail.findViewById(R.id.btn_more).performClick();
			assertEquals(8, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent page = shadowOf(detail).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			if (i == 0) {
				assertEquals(PDF, page.getData().getQueryParameter("url"));
			} else {
				assertEquals(pages[i], page.getDataString());
			}
		}
	}
}
