/*
 * Shows a list of TDItem rows read from TDDatabase through TDAdapter, restricted by one of four
 * modes chosen in onCreate from the "type" intent extra and the mode stored in TDPrefer. It starts
 * and binds TDService. A refresh request posts MESSAGE_GET_LISTS to mHandler, which asks the bound
 * service to update the database and shows the title-bar spinner. While the activity is resumed, a
 * receiver for the download broadcast hides the spinner and reloads rows. Scrolling to the end
 * pages in more rows up to SCROLL_MAX, and switching modes starts a fresh instance of this
 * activity.
 */
package com.velbedex.android.disqro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DisqroActivity extends Activity {

	private TDAdapter mTDa;	
	private TDDatabase mTDb;
	private TDPrefer mTDpre;
	private TDMylists mTDmylists;
	private ListView mLV;
	
	private static final String TAG_LISTS = "lists";
	/**
	 * Set from the preferences result; while true, onStart does not offer the empty-list dialog.
	 */
	private boolean mNeed_reset = false;

	/**
	 * SCROLL_FIRST rows are loaded at first, each scroll page adds SCROLL_COUNT, and no load ever
	 * asks for more than SCROLL_MAX rows.
	 */
	private static final int SCROLL_MAX = 3000;
	private static final int SCROLL_FIRST = 300;
	private static final int SCROLL_COUNT = 600;

	private static final int MESSAGE_GET_LISTS = 1;
	private static final int MESSAGE_UPDATE_LISTS = 2;
	private Handler mHandler;
	
	private static final int MENU_ID_REFRESH = Menu.FIRST + 2;
	private static final int MENU_ID_PREFERENCE = Menu.FIRST + 1;
	private static final int MENU_ID_MARK = Menu.FIRST + 3;
	private static final int MENU_ID_ABOUT = Menu.FIRST + 4;
	private static final int MENU_ID_LIST = Menu.FIRST + 5;
	private static final int MENU_ID_CLEAR_MARK = Menu.FIRST + 6;
	private static final int MENU_ID_FILTER = Menu.FIRST + 7;

	/**
	 * Request code for PreferActivity, checked in onActivityResult.
	 */
	private static final int ACTIVITY_PREFER = Menu.FIRST;
	
	private static final int DIALOG_INFORMATION = 1;
	private static final int DIALOG_FIRSTCHECK = 2;
	private static final int DIALOG_LIST = 3;

	/**
	 * MODE_CODE shows the single code in mIcode, MODE_FILTER shows the codes in the shared list,
	 * and only MODE_FILTER survives across launches through TDPrefer.
	 */
	private static final int MODE_ALL = 0;
	private static final int MODE_CODE = 1;
	private static final int MODE_MARK = 2;
	private static final int MODE_FILTER = 3;
	
	private int mMode = MODE_ALL;
	private int mIcode = 0;
		
	/**
	 * Stays null until the binding connects and again after a disconnect; each use checks for
	 * null, so a refresh requested before the binding connects is silently skipped.
	 */
	private IDownloadService _mIDService = null;
	private ServiceConnection mServConn = new ServiceConnection(){
		public void onServiceConnected(ComponentName cn, IBinder ibinder){
			_mIDService = IDownloadService.Stub.asInterface(ibinder);
		}
		public void onServiceDisconnected(ComponentName cn){
			_mIDService = null;
		}
	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		ELog.i("onCreate");
		
		// The theme is read and applied before super.onCreate and setContentView so the views are
		// built with it; changing it later needs a new instance.
		mTDpre = new TDPrefer(this);
		setTheme(mTDpre.getTheme());
		
        super.onCreate(savedInstanceState);
            
        mTDa = new TDAdapter(this);
        mTDb = new TDDatabase(this);
        mTDmylists =  new TDMylists(this);

        mTDa.setCompanyName(mTDpre.needCname());
        
        mNeed_reset = false;
           
        String type = getIntent().getStringExtra("type");
        mIcode = 0;
        mMode = mTDpre.getCurrentMode();
        
        // A stored filter mode is dropped when the shared list is empty or when the launch asks
        // for "curr", and the reset is saved so later launches start in MODE_ALL.
        if (mMode == MODE_FILTER) {
        	if (mTDmylists.countLimitShared() < 1)
        	{
        		mMode = MODE_ALL;
            	mTDpre.setCurrentMode(MODE_ALL);        		
        	}
        	if (type != null && type.equals("curr")) {
            	mMode = MODE_ALL;
            	mTDpre.setCurrentMode(MODE_ALL);
            }
        }
        
        // The "type" extra overrides the stored mode: "curr" shows all rows and records a positive
        // DATA value as the current notification id if it differs, "code" shows the code given in
        // DATA, and unknown types fall back to MODE_ALL.
        if (type != null) {
	        if (type.equals("curr")) {
	        	mMode = MODE_ALL;
        		
	        	int notif_id = getIntent().getIntExtra("DATA", 0);
	        	int notif_cur = mTDpre.getCurrentNotificationID();
	        	if (notif_id > 0 && notif_id != notif_cur) {
	        		mTDpre.setCurrentNotificationID(notif_id);
	        	}
	        } else
	        if (type.equals("code")) {
	        	mMode = MODE_CODE;
	        	mIcode = getIntent().getIntExtra("DATA", 0);
	        } else
	        if (type.equals("mark")) {
	        	mMode = MODE_MARK;
	        } else 
	        if (type.equals("filter")) {
	        	mMode = MODE_FILTER;
	        	mIcode = 0;
	        } else 
	        {
	        	mMode = MODE_ALL;
	        	mIcode = 0;	        	
	        }	        	        
        }

        // For example, code 1234 gives the app name followed by " - 1234".
        String strTitle = getString(R.string.app_name);
        switch(mMode) {
        case MODE_CODE:
        	strTitle = strTitle + " - " + mIcode;
        	break;
        case MODE_ALL:
        	strTitle = strTitle + " - Home";
        	break;
        case MODE_MARK:
        	strTitle = strTitle + " - Marked";
        	break;
        case MODE_FILTER:
        	strTitle = strTitle + " - Filter";
        default:
        	break;
        }
        setTitle(strTitle);
        
        if (mTDpre.getFirstboot()) {
        	mTDpre.setFirstboot(false);	
        }
        
        // startService keeps the service running after the binding ends; onDestroy stops it only
        // when the timer preference is 0.
        Intent intentService = new Intent(this, TDService.class);
        startService(intentService);
        bindService(intentService, mServConn, BIND_AUTO_CREATE);
                
        // Created on the main thread, so every message runs on the UI thread and may touch views.
        mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MESSAGE_GET_LISTS:
                   	try{
                   		if (_mIDService != null) {
                   			// A single-code view asks the service to update only that code, any
                   			// other view the whole database; the spinner is shown only after the
                   			// call returns and is hidden by the download receiver.
                   			if (mMode == MODE_CODE && mIcode != 0) {
                   				_mIDService.updateDBbyCode(mIcode, true);
                   			} else {
                   				_mIDService.updateDB(true);
                   			}
                   			setProgressBarIndeterminateVisibility(true);
                   		}
                   	}
                   	catch(RemoteException e){
                   	}
                    break;
				case MESSAGE_UPDATE_LISTS:
					// Loads SCROLL_COUNT more rows, scrolls to the first new one, and reports how
					// many were added, or the empty message when none were.
					int add = getListsFromDatabase(SCROLL_COUNT, true);
					String res_update = getString(R.string.toast_db_empty);
					if (add > 0) {
						res_update = getString(R.string.toast_db_update) + add;
					}
					Toast.makeText(getApplicationContext(), res_update, Toast.LENGTH_LONG).show();
					break;
				}
				
			}
        };
        
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.main);
        mLV = ((ListView) findViewById(R.id.stocklist));
        
        // Rows saved by onSaveInstanceState are restored so a recreated activity skips the first
        // load in onStart.
        if (savedInstanceState != null) {
            ArrayList<TDItem> lists = savedInstanceState.getParcelableArrayList(TAG_LISTS);
            mTDa.setLists(lists);
        }
       	mLV.setAdapter(mTDa);

        mLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(DisqroActivity.this, TDItemActivity.class);
				intent.putExtra("tditem", mTDa.getTDItem(position));
				startActivity(intent);
			}
		});
        
        mLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds a two-entry menu whose labels follow the current state: entry 0 toggles
				// the code in the shared list, entry 1 toggles the row's mark; onLongclickedList
				// relies on the same indexes.
				final TDItem tdi = mTDa.getTDItem(position);
				String[] view_string_items = new String[2];
				
				if (mTDmylists.existListShared(tdi.getCode())) {
					view_string_items[0] = getString(R.string.select_tditem_remove_list);
				} else {
					view_string_items[0] = getString(R.string.select_tditem_add_list);
				}
				
		        ArrayList<Integer> markedid = mTDb.getListsMark();
		        // The mark state is captured when the menu opens and passed on, not read again
		        // when an entry is chosen.
		        final boolean bMarked = markedid.contains(tdi.getID());
		        if (bMarked) {
					view_string_items[1] = getString(R.string.select_tditem_remove_mark);
				} else {
					view_string_items[1] = getString(R.string.select_tditem_add_mark);
				}

				
				new AlertDialog.Builder(DisqroActivity.this)
				.setItems(view_string_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onLongclickedList(dialog, which, tdi, bMarked);
					}
				}).show();
				return true;
			}
        });
                
        mLV.setOnScrollListener(new AbsListView.OnScrollListener() {
        	
			@Override
			public void onScroll(AbsListView view, int firstIC,
					int visibleIC, int totalIC) {
				
				// Loads more rows only when the last row is visible, the adapter holds at least 1
				// and fewer than SCROLL_MAX rows, and the database has more rows than are listed. For
				// example, with 300 listed and 1000 stored, the next page raises the list to 900.
				if(totalIC > 0 && (firstIC + visibleIC >= totalIC))
				{
					if (mTDa.getCount() > 0 && mTDa.getCount() < SCROLL_MAX) {
								
						int len = mTDb.getCount(makeIcodes(), mMode);
						if (len > 0 && len > totalIC)
						{
							// Paging is posted to the handler instead of done inside the scroll
							// callback.
							mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_UPDATE_LISTS));			
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

        });
	}

	/**
	 * Handles the long-press menu choice; a shared-list change redraws the rows at once, while a
	 * mark change only shows a toast when a new mark is stored.
	 */
	private void onLongclickedList(DialogInterface dialog, int which, TDItem tdi, boolean bMarked) {
		int selected_code = tdi.getCode();
		switch(which)
		{
		case 0:
			if (mTDmylists.existListShared(selected_code)) {
				mTDmylists.removeListShared(selected_code);
				mLV.invalidateViews();
			}
			else {
				// limitListShared() must be true for another code to be added; otherwise the toast
				// reports MAX_LIST as the limit.
				if (mTDmylists.limitListShared()) {
					mTDmylists.addListShared(selected_code);
					mLV.invalidateViews();
				} else {
					Util.showToast(getApplicationContext(), getString(R.string.toast_list_limitover) + TDMylists.MAX_LIST);
				}
			}
			break;
		case 1:
			if (bMarked) mTDb.removeListsMark(tdi);
			else {
				if (mTDb.setListsMark(tdi)) 
				{
					Util.showToast(getApplicationContext(), R.string.toast_marked);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's rows under TAG_LISTS so onCreate can restore them.
        outState.putParcelableArrayList(TAG_LISTS, mTDa.getLists());
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The receiver is registered only while resumed, so broadcasts sent while paused are not
		// seen here; onStart checks the service's update counter.
		registerReceiver(mReceiver, new IntentFilter("com.velbedex.android.disqro.downloadreceive"));
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();

        // When the service reports pending updates, getListsFromDatabase(0, false) requeries the
        // same number of rows the adapter already holds.
        if(_mIDService != null){
        	int update_cnt = 0;
        	try {
        		update_cnt = _mIDService.updateCounter();
			} catch (RemoteException e) {
			}
        	if (update_cnt > 0) {
        		getListsFromDatabase(0, false);
        	}
        }
        
		// An empty adapter loads the first SCROLL_FIRST rows; if the database has none, the
		// refresh offer appears unless in mark mode or right after a preference reset.
		if (mTDa.getCount() < 1) {
			ArrayList<TDItem> lists = mTDb.getLists(SCROLL_FIRST, makeIcodes(), mMode);
			if (lists.size() > 0) {
				mTDa.setLists(lists);
			} else {
				if (!mNeed_reset) {
					if (mMode != MODE_MARK) {
						showDialog(DIALOG_FIRSTCHECK);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The timer is read before unbinding; a value of 0 stops the service, any other value
		// leaves it running after this activity is gone.
		int looptimer = mTDpre.getTimer();
		
		unbindService(mServConn);
		
		if (looptimer == 0) {
			stopService(new Intent(this, TDService.class));
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id){
		case DIALOG_INFORMATION:
			break;
		case DIALOG_FIRSTCHECK:
			break;
		case DIALOG_LIST:
			// rebuild the list dialog each time so it reflects the current shared list
			removeDialog(DIALOG_LIST);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		AlertDialog.Builder builder;
		
		switch(id){
		case DIALOG_FIRSTCHECK:
			builder = new AlertDialog.Builder(this);  
			// The positive button posts the same refresh as the menu item; cancel does nothing.
			dialog = builder.setTitle(R.string.dlg_empty_title)
	            	.setIcon(android.R.drawable.ic_dialog_info)
	            	.setMessage(R.string.dlg_empty_message)
	            	.setPositiveButton(R.string.menu_refresh, new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface dialog, int whichButton) {
	            			mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_GET_LISTS));
	            		}
	            	})
	            	.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
	            		public void onClick(DialogInterface dialog, int whichButton) {
	            			;    } })
					.create();
			break;
		case DIALOG_INFORMATION:
			// The dialog title is the app name followed by the version name, and web addresses in
			// the message become links.
			String verName = getString(R.string.app_name) + " " + Util.getVersionName(getApplicationContext());
			
			TextView tv = new TextView(this);
			tv.setAutoLinkMask(Linkify.WEB_URLS);
			String str = getString(R.string.dialog_message_info);
			tv.setText(str);
			
			builder = new AlertDialog.Builder(this); 
			dialog = builder.setTitle(verName)
				.setIcon(R.drawable.disqro)
				.setView(tv)
				.create();
			break;

		case DIALOG_LIST:
			// Dialog items follow the order of mylist, so which indexes straight back into the
			// codes.
			int[] mylist = mTDmylists.getListShared();
			String[] myStock = mTDmylists.getListStock(mylist);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_list_title)
				.setItems(myStock, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						int listcode = mylist[which];
						// Only codes strictly between 1000 and 9999 open, e.g. 1234 opens its own
						// view and 1000 is ignored; the home instance stays beneath, while other
						// modes finish.
						if (listcode > 1000 && listcode < 9999) {
							Intent intent = new Intent(DisqroActivity.this, DisqroActivity.class);
							intent.putExtra("type", "code");
							intent.putExtra("DATA", listcode);
							startActivity(intent);
							if (mMode != MODE_ALL) {
								finish();
							}
						}
					}
				})
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem filter = menu.findItem(MENU_ID_FILTER);
        // The filter item is shown only while the shared list has entries; the mark view has none.
        if (filter != null) filter.setVisible((mTDmylists.countLimitShared() > 0));
        return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Mark mode offers only clearing and info, so MENU_ID_FILTER is absent there and findItem
		// returns null.
		if (mMode == MODE_MARK)
		{		
			menu.add(0, MENU_ID_CLEAR_MARK, 0, R.string.menu_clear_mark)
			.setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, MENU_ID_ABOUT, 0, R.string.menu_info)
			.setIcon(android.R.drawable.ic_menu_info_details);
		}
		else {
			menu.add(0, MENU_ID_REFRESH, 0, R.string.menu_refresh)
			.setIcon(R.drawable.ic_menu_refresh);
			menu.add(0, MENU_ID_FILTER, 0, R.string.menu_filter)
			.setIcon(android.R.drawable.ic_menu_sort_by_size);
			menu.add(0, MENU_ID_LIST, 0, R.string.menu_list)
			.setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(0, MENU_ID_MARK, 0, R.string.menu_mark)
			.setIcon(R.drawable.ic_menu_mark);
			menu.add(0, MENU_ID_PREFERENCE, 0, R.string.menu_setting)
		    .setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(0, MENU_ID_ABOUT, 0, R.string.menu_info)
			.setIcon(android.R.drawable.ic_menu_info_details);		
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
		case MENU_ID_REFRESH:
			mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_GET_LISTS));
			break;
		case MENU_ID_PREFERENCE:
	        Intent intent = new Intent(this, PreferActivity.class);
	        startActivityForResult(intent, ACTIVITY_PREFER);
			break;
		case MENU_ID_ABOUT:
			showDialog(DIALOG_INFORMATION);
			break;
		case MENU_ID_MARK:
			// Opens the mark view only when at least one row is marked, finishing this one unless
			// it is the home view.
			if (mTDb.getCount(null, MODE_MARK) != 0) {
				Intent intent_mark = new Intent(this, DisqroActivity.class);
				intent_mark.putExtra("type", "mark");
				startActivity(intent_mark);

				if (mMode != MODE_ALL) {
					finish();
				}
			} else {
				Util.showToast(this, R.string.toast_marked_empty);
			}
			break;
		case MENU_ID_CLEAR_MARK:
			// Clears every mark, then closes the mark view, since it has nothing left to show.
			mTDb.cleanMark();
			Util.showToast(this, R.string.toast_marked_clear);
			finish();
			break;
		case MENU_ID_LIST:
			if (mTDmylists.countLimitShared() < 1) {
				Toast.makeText(getApplicationContext(), R.string.toast_list_nothing, Toast.LENGTH_LONG).show();
				break;
			}
			showDialog(DIALOG_LIST);
			break;
		case MENU_ID_FILTER:
			// Toggles the stored mode between filter and all, relaunches with "filter" or "curr",
			// and finishes, so onCreate rebuilds the title and query.
			if (mTDmylists.countLimitShared() < 1) {
				Toast.makeText(getApplicationContext(), R.string.toast_list_nothing, Toast.LENGTH_LONG).show();
				break;
			}
			Intent intent_mark = new Intent(this, DisqroActivity.class);
			int fitermode = mTDpre.getCurrentMode();
			if (MODE_FILTER == fitermode) {
				mTDpre.setCurrentMode(MODE_ALL);
				intent_mark.putExtra("type", "curr");
				
				Util.showToast(this, R.string.toast_filter_off);	
			} else {
				mTDpre.setCurrentMode(MODE_FILTER);
				intent_mark.putExtra("type", "filter");	

				Util.showToast(this, R.string.toast_filter_on);
			}
			startActivity(intent_mark);
			finish();
			break;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case ACTIVITY_PREFER:
	        // Tells the service to reread its timer setting; exceptions are ignored.
	        if(_mIDService != null){
		        try{
		        	_mIDService.updateTimer();
				} catch (RemoteException e) {
				}
	        }
	        
	        // A reset requeries the rows already loaded, the company-name flag is reapplied unless
	        // the extra is false (default true), and a theme change finishes the activity because
	        // setTheme runs only in onCreate.
	        mNeed_reset = data.getBooleanExtra("need_reset", false);
	        if (mNeed_reset) {
		        getListsFromDatabase(0, false);
	        }
	        
	        boolean need_cname = data.getBooleanExtra("need_reset_cname", true);
	        if (need_cname) {
	        	mTDa.setCompanyName(mTDpre.needCname());
	        }
	        
	        boolean need_refresh_theme = data.getBooleanExtra("need_refresh_theme", false);
	        if (need_refresh_theme) {
	        	finish();
	        }
			break;
		default:
			break;
		}

	}


	/**
	 * Requeries from the first row rather than appending: with 300 rows and cnt 600, total is 900
	 * and the result is 600; with 2800 rows total is capped at 3000; the result is 0 or less when
	 * no rows were gained.
	 */
	private int getListsFromDatabase(int cnt, boolean bScroll) {
			
		int len = mTDa.getCount();
		int total = len + cnt;
		if (total > SCROLL_MAX) {
			total = SCROLL_MAX;
		}
		
		ArrayList<TDItem> lists = mTDb.getLists(total, makeIcodes(), mMode);
		mTDa.setLists(lists);
		mTDa.notifyDataSetChanged();
		// When paging, moves the list to the first newly loaded row at index len.
		if (bScroll) mLV.setSelection(len);
		
		mLV.invalidateViews();
		
		return lists.size() - len;
	}
	
	/**
	 * Builds the code array passed to the database: the single code in code mode, the shared list
	 * in filter mode, and null in mark and all modes.
	 */
	private int[] makeIcodes() {
		int[] icodes_ = null;
		switch(mMode) {
		case MODE_CODE:
			icodes_ = new int[]{mIcode};
			break;
		case MODE_FILTER:
			icodes_ = mTDmylists.getListShared();
			break;
		case MODE_MARK:
		case MODE_ALL:		
		default:
			break;
		}
		return icodes_;
	}

	
	private class DownloadServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast hides the spinner; a positive "ext_count" grows the list by
			// that many rows, capped at SCROLL_MAX.
			if (intent.getAction().equals("com.velbedex.android.disqro.downloadreceive")) {
								
				setProgressBarIndeterminateVisibility(false);
				int cnt = intent.getExtras().getInt("ext_count");
				
				if (cnt > 0){
					getListsFromDatabase(cnt, false);
				}
			}

		}
	}
	/**
	 * Created once with the activity, so the same instance is registered in onResume and
	 * unregistered in onPause.
	 */
	private final DownloadServiceReceiver mReceiver = new DownloadServiceReceiver();
}
