/*
 * Keeps a local database of disclosure listings in step with a web service, both on a repeating
 * timer and on request through a bound remote interface. Each fetch runs on one worker thread,
 * which downloads and parses the list, stores it, and posts the new-item count back to the
 * handler. The handler then broadcasts that count and shows a toast for explicit requests or a
 * status-bar notification for timer runs. A running total of new items is shared with the binder
 * and is read and cleared there under the service's lock.
 */
package com.velbedex.android.disqro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TDService extends Service {
	public final static String ACTION_RECEIVED = "com.velbedex.android.disqro.downloadreceive";
	public final static String EXTRA_COUNT = "ext_count";
	
	private final static int NOTIF_ID = 1;
	private final static int MESSAGE_DELAY_TIMER = 1;
	private final static int MESSAGE_UPDATE = 2;
	private final static String uri_recent = "http://webapi.yanoshin.jp/webapi/tdnet/list/recent.xml2";
	private final static String uri_today = "http://webapi.yanoshin.jp/webapi/tdnet/list/today.xml2?limit=999";

	private TDDatabase tdb;
	private TDPrefer tdpre;

	private int looptimer = 0;
	private int update_cnt = 0;
	
	private Thread thr = new Thread();
	
	/**
	 * Created without a looper, so its messages run on the thread that built the service, letting
	 * the worker's results reach UI calls safely.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_DELAY_TIMER:
				// Timer runs pass false, so their results end in a notification rather than a
				// toast.
				update(false);
				/* looptimer set */
				if(looptimer > 0) {
					Calendar cal = Calendar.getInstance();
					int week = cal.get(Calendar.DAY_OF_WEEK);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int timer = looptimer;
					// Off-hours add an hour to the interval: with a 15-minute setting at 23:00 the
					// next run comes after 75 minutes, that is 4,500,000 ms.
					if(week == Calendar.SUNDAY || week == Calendar.SATURDAY ||
					   hour > 21 || hour < 6)
						timer += 60;
					mHandler.sendMessageDelayed(Message.obtain(mHandler, MESSAGE_DELAY_TIMER),timer*60*1000);
				}
				break;
			case MESSAGE_UPDATE:
				// arg1 carries the request's ext flag and arg2 the count from the worker, which is
				// -1 on a parse failure.
				int flag_ext = msg.arg1;
				int update_cnt = msg.arg2;
				Intent intent = new Intent(ACTION_RECEIVED);
				intent.putExtra(EXTRA_COUNT,update_cnt);
				sendBroadcast(intent);
				if(flag_ext == 1)
					toast(update_cnt);
				else
				    notificate(update_cnt);
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mIDownloadServiceBinder;
	}

	
	/**
	 * Reschedules only when the stored interval differs from the current one; since the field
	 * starts at 0, a zero setting at creation schedules nothing.
	 */
	private void init_looptimer() {
		int looptimer_ = tdpre.getTimer();
		if(looptimer != looptimer_) {
			looptimer = looptimer_;
			// Drops any pending tick first so a changed interval never leaves two timers running.
			mHandler.removeMessages(MESSAGE_DELAY_TIMER);
			if(looptimer > 0)
				mHandler.sendMessageDelayed(Message.obtain(mHandler, MESSAGE_DELAY_TIMER),looptimer*60*1000);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		tdpre = new TDPrefer(this);
		tdb = new TDDatabase(this);

		init_looptimer();
		update_cnt = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(MESSAGE_DELAY_TIMER);
	}

	private void update(boolean ext) {
		boolean isToday = false;
		// Picks the full today list when the newest stored item is dated today, and otherwise the
		// recent list.
		ArrayList<TDItem> cur = tdb.getLists(1);
		if(cur.size() > 0) {
			TDItem tditem = cur.get(0);
			Date tddate = tditem.getDate();
			Date now = new Date();
			if(now.getYear() == tddate.getYear() &&
			   now.getMonth() == tddate.getMonth() &&
			   now.getDate() == tddate.getDate())
				isToday = true;
		}
		URI myuri = null;
		try {
			if(isToday)
				myuri = new URI(uri_today);
			else 
				myuri = new URI(uri_recent);
		} catch(URISyntaxException e) {}
		
		// Only one fetch runs at a time; a request made while the worker is alive is dropped, not
		// queued.
		if(!thr.isAlive() && myuri != null) {
			thr = new Thread(new getTDLists(myuri, ext));
			thr.start();
		}
	}

	public class getTDLists implements Runnable {
		private URI myuri = null;
		private int icode = 0;
		private boolean ext = false;
		private boolean noneed_etf = true;

		getTDLists(URI uri_, int icode_, boolean ext_) {
			init_flag(uri_, icode_, ext_);
		}

		getTDLists(URI uri_, boolean ext_) {
			init_flag(uri_, 0, ext_);
		}

		/**
		 * Reads the ETF preference when the task is built, so a change made during a fetch applies
		 * to the next one.
		 */
		void init_flag(URI uri_, int icode_, boolean ext_) {
			myuri = uri_;
			icode = icode_;
			ext = ext_;
			noneed_etf = tdpre.noneedETF();
		}


		public void run() {
			// Stays 0 when the download returns null, so the handler treats a network failure as
			// an empty result.
			int cnt = 0;
			TDNetwork tdnet = new TDNetwork();
			String tdString = tdnet.getTDString(myuri);
			if(tdString != null) {
				TDParser tdp = new TDParser();
				ArrayList<TDItem> tdlists = tdp.setInput(new StringReader(tdString),
														 noneed_etf);
				if(tdlists.size() > 0)
					cnt = tdb.setLists(tdlists, icode);
				else
					cnt = -1; /* Parser error */
			}
			
			// Locks the service object, the same monitor updateCounter uses, so an add cannot
			// interleave with a read-and-reset.
			synchronized(TDService.this) {
				if(cnt > 0)
					update_cnt += cnt;
			}
			mHandler.sendMessage(Message.obtain(mHandler, MESSAGE_UPDATE, (ext)? 1 : 0, cnt));
		}
	}

	void toast(int cnt) {
		String res;
		if(cnt > 0)
			res = getString(R.string.toast_receive_update) + cnt;
		else if(cnt == -1)
			res = getString(R.string.toast_receive_parser_error);
		else
			res = getString(R.string.toast_receive_empty);
		
		Toast.makeText(this.getApplicationContext(),res,Toast.LENGTH_LONG).show();
	}
	
	void notificate(int cnt) {
		if(cnt > 0) {
			Context context = getApplicationContext();

			int update_cnt = cnt;
			int update_list_cnt = 0;
			// With a nonzero stored ID, the count shown becomes the number of items from that ID,
			// and the items whose code is in the user's lists are counted on their own.
			int notif_id = tdpre.getCurrentNotificationID();
			if(notif_id != 0) {
				ArrayList<TDItem> notif_list = tdb.getLists4Notif(notif_id);
				update_cnt = notif_list.size();
				TDMylists tdmylists = new TDMylists(context);
				for(int i=0; i<update_cnt; i++)
					if(tdmylists.isListin(notif_list.get(i).getCode()))
						update_list_cnt++;
			}
			
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nm = (NotificationManager)getSystemService(ns);

			Notification notif = new Notification(R.drawable.disqro_b,
												   getString(R.string.notif_update),
												   System.currentTimeMillis());
			Intent intent = new Intent(context, DisqroActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type","curr");

			// Passes the ID of the newest stored item to the activity, or 0 when the database is
			// empty.
			ArrayList<TDItem> cur = tdb.getLists(1);
			int id = 0;
			if(cur.size() > 0)
				id = cur.get(0).id;

			intent.putExtra("DATA",id);
			PendingIntent contentIntent =
				PendingIntent.getActivity(context,
										  0,
										  intent,
										  PendingIntent.FLAG_UPDATE_CURRENT);

			String update_mes = getString(R.string.notif_update_mes) + " " + update_cnt;
			if(update_list_cnt > 0) {
				update_mes += ", " + getString(R.string.notif_update_listin_mes) + " " + update_list_cnt;
				// Vibration and the badge number appear only when some new item matches the user's
				// lists; the pattern is a starting delay followed by three 200 ms pulses with 100
				// ms gaps.
				notif.number = update_list_cnt;
				if(tdpre.isVibration()) {
					notif.defaults |= Notification.DEFAULT_VIBRATE;
					long vb[] = {0, 200, 100, 200, 100, 200};
					notif.vibrate = vb;
				}
			}
			notif.setLatestEventInfo(context, 
									 getString(R.string.notif_update),
									 update_mes, 
									 contentIntent);
			notif.flags = Notification.FLAG_AUTO_CANCEL;
			// Uses a fixed ID, so each new notification replaces the previous one.
			nm.notify(NOTIF_ID, notif);
		}
	}

	private final IDownloadService.Stub mIDownloadServiceBinder =
		new IDownloadService.Stub() {
		public void updateDB(boolean ext)
			throws RemoteException {
			update(ext);
		}

		public void updateDBbyCode(int icode, boolean ext)
			throws RemoteException {
			// Builds a per-code list URI; icode is also passed on to setLists with the fetched
			// items.
			String uri_code = "http://webapi.yanoshin.jp/webapi/tdnet/list/"+Integer.toString(icode)+".xml2";
			URI myuri;
			try {
				myuri = new URI(uri_code);
			} catch(URISyntaxException e) {
				throw new RemoteException();
			}

			if(!thr.isAlive()) {
				thr = new Thread(new getTDLists(myuri, icode, ext));
				thr.start();
			}
		}

		public void updateDBbyURI(String uriStr, boolean ext)
			throws RemoteException {
			URI myuri;
			try {
				myuri = new URI(uriStr);
			} catch(URISyntaxException e) {
				throw new RemoteException();
			}
			if(!thr.isAlive()) {
				thr = new Thread(new getTDLists(myuri, ext));
				thr.start();
			}
		}

		public void updateTimer()
			throws RemoteException{
			init_looptimer();
		}
		
		public int updateCounter()
			throws RemoteException{
			// Returns the total of new items since the last call and resets it to zero, so each
			// item is reported once.
			synchronized(TDService.this) {
				int ret = update_cnt;
				update_cnt = 0;
				return ret;
			}
		}
	};
}
