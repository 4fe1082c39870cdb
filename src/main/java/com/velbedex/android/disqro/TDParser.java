/*
 * Turns an XML feed read from a Reader into a list of TDItem records. setInput walks the
 * pull-parser events, and for each item element an inner loop collects the text of known child
 * tags until the closing item tag. The item is kept only if it has a positive id and is not
 * filtered out by isETF. Pubdate text becomes milliseconds through convertLongtime, and
 * company_code becomes a shorter integer. Any parse or read error discards everything collected so
 * far.
 */
package com.velbedex.android.disqro;

import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TDParser{
	
	private final XmlPullParser xpp=Xml.newPullParser();

	/**
	 * Compared against company_code_int after its division by ten; matching items are dropped only
	 * when the caller passes noneed_etf as true, and otherwise isETF returns false without
	 * scanning.
	 */
	private static final int CODE_ETF[]={
			1305,1306,1308,1310,1311,1313,1314,1316,1317,1318,1319,1322,1325,1326,1327,1329,1330,1343,
			1344,1345,1347,1348,1349,1540,1541,1542,1543,1544,1547,1548,1549,1550,1554,1555,1556,1557,
			1559,1560,1610,1612,1613,1615,1617,1618,1619,1620,1621,1622,1623,1624,1625,1626,1627,1628,
			1629,1630,1631,1632,1633,1634,1635,1636,1637,1638,1639,1640,1641,1642,1643,1644,1645,1646,
			1647,1648,1649,1650,1670,1672,1673,1674,1675,1676,1677,1678,1679,1680,1681,1684,1685,1686,
			1687,1688,1689,1690,1691,1692,1693,1694,1695,1696,1697,1698,1699,2021,2022,2023,2024,2025,
			2026,2027,2028,2029,2030,1309,1312,1320,1321,1323,1324,1328,1346,1545,1546,1551,1552,1553,
			1671,1682,1683,8720,8721
	};
	
	ArrayList<TDItem> setInput(final Reader in, final boolean noneed_etf){
		final ArrayList<TDItem> lists=new ArrayList<TDItem>();
		try{
            xpp.setInput(in);
            int eventType = xpp.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                if(eventType == XmlPullParser.START_TAG) {
                    if ( xpp.getName().equals("item")) {
                        // Per-item values start as null or -1, so an absent or empty tag leaves
                        // its default in the TDItem.
                        int id = -1;
                        String pubdata=null,company_code=null,company_name=null;
                        String title=null,document_url=null;
                        String urt_summary=null,urt_fs_consolidated=null,urt_fs_non_consolidated=null;
                        String urt_earnings_forecast=null,urt_expected_dividends=null;
                        String url_xbrl=null;
                        String markets_string=null;
                        String update_history=null;
                        int company_code_int=-1;
                        long day_long=-1;
                        while(true){
                            // A child's own end tag is not item, so only the closing item tag
                            // leaves this loop, apart from the id breaks below.
                            eventType = xpp.next();
                            if(eventType == XmlPullParser.END_TAG) {
                                if (xpp.getName().equals("item")) {
                                    break;
                                }
                            }else if (eventType == XmlPullParser.START_TAG) {
                                final String tag = xpp.getName();
                                String text = null;
                                // Reads the event after a start tag; text is captured only when
                                // that event is TEXT, so an empty element gives null text and its
                                // end tag is consumed here.
                                eventType = xpp.next();
                                if (eventType == XmlPullParser.TEXT ) {
                                    text = xpp.getText();
                                }
                                if (tag.equals("id")) {
                                    // This break leaves the inner while loop, not just the branch.
                                    // With no text or a non-numeric id, the rest of the item's
                                    // children are not read, id stays -1 and the item is dropped.
                                    // The outer loop then passes over the leftover child tags
                                    // because it reacts only to item start tags.
                                    if(text==null){
                                        break;
                                    }
                                    try{
                                        id = Integer.parseInt(text);
                                    }catch(NumberFormatException e){
                                        id=-1;
                                        break;
                                    }
                                }else if (tag.equals("pubdate")) {
                                    pubdata=text;
                                    if(text!=null){
                                        day_long=convertLongtime(pubdata);
                                    }
                                }else if (tag.equals("company_code")) {
                                    company_code=text;
                                    if(text!=null){
                                        try{
                                            // Integer division by ten, so "12340" and "12345" both
                                            // give 1234; a missing or non-numeric code leaves -1.
                                            company_code_int = Integer.parseInt(text)/10;
                                        }catch(NumberFormatException e){
                                            company_code_int=-1;
                                        }
                                    }else{
                                        company_code_int=-1;
                                    }
                                }else if (tag.equals("company_name")) {
                                    company_name=text;
                                }else if (tag.equals("title")) {
                                    title=text;
                                }else if (tag.equals("document_url")) {
                                    document_url=text;
                                }else if (tag.equals("url_report_type_summary")) {
                                    urt_summary=text;
                                }else if (tag.equals("url_report_type_fs_consolidated")) {
                                    urt_fs_consolidated=text;
                                }else if (tag.equals("url_report_type_fs_non_consolidated")) {
                                    urt_fs_non_consolidated=text;
                                }else if (tag.equals("url_report_type_earnings_forecast")) {
                                    urt_earnings_forecast=text;
                                }else if (tag.equals("url_report_type_expected_dividends")) {
                                    urt_expected_dividends=text;
                                }else if (tag.equals("url_xbrl")) {
                                    url_xbrl=text;
                                }else if (tag.equals("markets_string")) {
                                    markets_string=text;
                                }else if (tag.equals("update_history")) {
                                    update_history=text;
                                }
                            }
                        }
                        if(id>0&&!isETF(company_code_int,noneed_etf)){
                            lists.add(new TDItem(id,pubdata,company_code,company_name,title,document_url,
                                    urt_summary,urt_fs_consolidated,urt_fs_non_consolidated,urt_earnings_forecast,
                                        urt_expected_dividends,url_xbrl,markets_string,update_history,company_code_int,day_long));
                        }
                    }
                }
                eventType = xpp.next();
            }
        }catch(XmlPullParserException e){
            // On any XML or I/O error the partial list is cleared, so callers get either every
            // parsed item or an empty list.
            lists.clear();
        }catch(IOException e){
            lists.clear();
        }
		return lists;
	}
	
	private boolean isETF(int company_code_int,boolean noneed_etf){
		boolean bret=false;
		if(noneed_etf){
			final int len=CODE_ETF.length;
			for(int i=0;i<len;i++){
				if(CODE_ETF[i]==company_code_int){
					bret=true;
					break;
				}
			}
		}
		return bret;
	}
	
	private long convertLongtime(String str){
		// Splitting on each non-digit gives the fields when the text has exactly six numeric
		// groups separated by single characters, as in "Y-M-D h:m:s". The month is one-based in
		// the text and zero-based in Calendar, hence the minus one.
		final String[] dstr=str.split("[^0-9]");
		final Calendar mycal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		if(dstr.length==6){
			mycal.set(Integer.parseInt(dstr[0]), Integer.parseInt(dstr[1])-1, Integer.parseInt(dstr[2]), Integer.parseInt(dstr[3]), Integer.parseInt(dstr[4]), Integer.parseInt(dstr[5]));
			mycal.set(Calendar.MILLISECOND, 0);
		}
		// With any other number of groups the calendar is never set, and the current time is
		// returned.
		return mycal.getTimeInMillis();
	}
	
}
