/*
 * Shows one holder's push and system messages in a pull-to-refresh list, from the local database
 * first and then from the server. processData loads the stored rows into lists and binds a
 * MessageAdapter. getListData then starts a chain of requests: the alert-message request
 * (GET_ALERT_MSG) always leads to a paged push-message request (GET_PUSH_MESSAGE), whether it
 * succeeds or fails. New rows from both requests are stored and appended to the shown list, which
 * is re-sorted. Paging state lives in currentPage, pushtime and endTime, and isFinishMore and
 * isRefreshing keep loads from overlapping.
 */
package com.brasavel.capsule.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.it.capsule.R;
import com.brasavel.capsule.base.MyBaseActivity;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.CapsuleNotifications;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.ui.adapter.MessageAdapter;
import com.brasavel.capsule.ui.widget.MyListView;
import com.brasavel.capsule.ui.widget.ZProgressHUD;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.CommonUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.PushMessageComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Every SWHttpApi request here passes this activity as its callback, and the answers are told
 * apart by apiInt.
 */
public class MessageActivity extends MyBaseActivity implements
		BaseApi.Callback {

	/**
	 * Created anew in each processData call and dismissed when an alert answer or a null answer
	 * comes back.
	 */
	private ZProgressHUD mDailog = null;
	/**
	 * True from a pull refresh until its push or failure answer; while set, the spinner is skipped
	 * and onStart reloads from the database.
	 */
	private boolean isRefreshing = false;

	/**
	 * Number of days back used both by the alert request and for the start of the push window when
	 * no stored start time exists.
	 */
	public static final int SYSTEM_DAY = 7;

	MessageAdapter adapter;

	/**
	 * Rows the adapter shows; after processData or a refresh it is the same object as pushlists,
	 * so rows added to either one appear in the list.
	 */
	List<PushMessageData> lists;

	/**
	 * Per-type lists filled by setData.
	 */
	List<PushMessageData> soslist, recordlist, locationlist, rangelist,
			electriclist;

	/**
	 * Stored push rows for the holder plus the stored system rows; insertPushMessage checks
	 * incoming rows against it and appends the new ones.
	 */
	List<PushMessageData> pushlists;

	/**
	 * Stored system rows; insertSystemMessage checks incoming rows against it by message id.
	 */
	List<PushMessageData> systemlists;

	List<PushMessageData> listitem;

	User user;

	public Button bt;

	/**
	 * cruentRecord is 1, so the request offset is currentPage * PAGESIZE, for example 2 * 20 = 40
	 * for the third page.
	 */
	private int lastVisibleIndex, cruentRecord = 1;

	private LinearLayout ll_nodata;

	private ProgressBar pb_loading;

	private MyListView lv_message;

	public View moreView;

	/**
	 * Comes from the launching intent, or from the current holder when there are no extras.
	 */
	private long holderId;

	/**
	 * Pages received so far; set to 0 by a refresh and by a new intent.
	 */
	private int currentPage = 0;

	public static final int mPageSize = 20;

	public RelativeLayout pg;

	/**
	 * Start and end of the push request's time window; an empty or null pushtime makes onSuccess
	 * start the window SYSTEM_DAY days before now.
	 */
	String pushtime = "", endTime;
	SimpleDateFormat sdf;
	/**
	 * A page of exactly this many rows means more may follow, so the footer with the load button
	 * is added.
	 */
	public static final int PAGESIZE = 20;
	int countType = 0;

	/**
	 * True when no page load is pending; the load button and the scroll listener both clear it
	 * before loading, and finishLoadMore sets it again.
	 */
	public boolean isFinishMore = true;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_message);

		findViewId();
		setEvents();

		// If extras exist but hold no holderId, Bundle.getLong returns 0.
		if (getIntent().getExtras() != null)
			holderId = getIntent().getExtras().getLong("holderId");
		else
			holderId = App.getHolder(this).getHolderId();

		// Set before processData, because the request callbacks format endTime with it.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		processData();
	}

	/**
	 * Builds the list from the database, binds it, cancels the notification, starts the request
	 * chain and installs the scroll and refresh listeners.
	 */
	protected void processData() {

		DBAdapter db = new DBAdapter(this);
		db.open();
		db.upateAllPushMsgCount(holderId);
		systemlists = db.getSystemMessages();
		pushlists = db.getPushMessageDatas(holderId);

		// System rows go after the push rows; sort fixes the order afterwards.
		for (int i = 0; i < systemlists.size(); i++) {
			pushlists.add(systemlists.get(i));
		}
		db.close();

		lists = new ArrayList<PushMessageData>();
		lists = pushlists;

		// With nothing stored, an adapter of an earlier list is dropped, so the first page
		// creates one for this list view.
		if (lists.size() > 0) {
			sort();
			adapter = new MessageAdapter(this, lists, this);
			lv_message.setAdapter(adapter);
		} else
			adapter = null;
		// The notification is cleared because its messages are now on screen.
		cancelNotification();

		mDailog = new ZProgressHUD(this);
		getListData();

		lv_message.setOnScrollListener(new onScrollListner());

		lv_message.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Runs one second later on the thread of mHandler, which is created with the
				// activity, so the main thread is not held meanwhile.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Marks a pull refresh in progress and asks from page 0 again. getListData
						// then skips the spinner, onStart reloads from the database, and onSuccess
						// or onFailure end the refresh and clear the flag.
						isRefreshing = true;
						currentPage = 0;
						getListData();
					}
				}, 1000);
			}
		});
	}

	/**
	 * The adapter is null when nothing was stored, hence the check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter.stopPlay();
	}

	/**
	 * Sorts in place, so an adapter already bound to lists only needs notifyDataSetChanged.
	 */
	private void sort() {
		Collections.sort(lists, new PushMessageComparator());
	}

	private void cancelNotification() {
		NotificationManager manager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(CapsuleNotifications.ORDER_NOTIF_ID);
	}

	/**
	 * setContentView replaces the views, so they are looked up and wired again before processData
	 * uses lv_message.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setContentView(R.layout.ac_message);

		findViewId();
		setEvents();

		if (intent.getExtras() != null)
			holderId = intent.getExtras().getLong("holderId");
		else
			holderId = App.getHolder(this).getHolderId();

		// The new holder's messages are asked for from their first page and their own start time.
		currentPage = 0;
		pushtime = "";
		processData();
	}

	private void setEvents() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// position counts the list's pull-to-refresh header row.
				position -= lv_message.getHeaderViewsCount();
				if (lists.size() > position) {
					PushMessageData data = lists.get(position);
					// Only these types carry a location; coordinates become integer millionths of
					// a degree, for example 22.543096 becomes 22543096, and a 0 in either one
					// shows a toast instead of the map.
					if (data.getType() == 14
							|| data.getType() == 12
							|| data.getType() == 17) {
						int lon = (int) (Double.parseDouble(data
								.getLongitude()) * 1e6);
						int lat = (int) (Double.parseDouble(data.getLatitude()) * 1e6);
						if (lon != 0 && lat != 0) {
							Intent intent = new Intent();
							intent.setClass(MessageActivity.this,
									PushMsgDetailGoogleMapActivity.class);
							intent.putExtra("longitude", lon);
							intent.putExtra("latitude", lat);
							MessageActivity.this.startActivity(intent);
						} else {
							Toast.makeText(
									MessageActivity.this,
									MessageActivity.this.getResources()
											.getString(R.string.coordinate_info),
									Toast.LENGTH_SHORT).show();
						}

						// Picks the table whose row is marked read.
						String tabName = null;
						int type = data.getType();
						if (type == 12) {
							tabName = "push_position";
						} else if (type == 17) {
							tabName = "push_electric";
						} else if (type == 15) {
							tabName = "push_range";
						} else if (type == 14) {
							tabName = "push_sos";
						}
						// The in-memory flag is set too, so the redrawn row shows as read without
						// reloading.
						if (data.getIsRead() == 0) {
							DBAdapter db = new DBAdapter(MessageActivity.this);
							db.open();
							db.updateIsRead(tabName, data);
							lists.get(position).setIsRead(1);
							adapter.notifyDataSetChanged();
							db.close();
						}
					}
				}
			}
		});
	}

	private void findViewId() {
		lv_message = (MyListView) findViewById(R.id.lv_message);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		// The footer is only inflated here; onSuccess attaches it once a full page arrives.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		// A tap loads the next page as scrolling to the end does, one pending load at a time.
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFinishMore) {
					isFinishMore = false;
					loadMoreData();
				}
			}
		});
		// Progress panel that takes the button's place while a page loads.
		pg = ((RelativeLayout) moreView.findViewById(R.id.pg));
	}

	/**
	 * Also leaves the result in listitem.
	 */
	private List<PushMessageData> loadMessageDataByType(int type) {
		DBAdapter db = new DBAdapter(this);

		db.open();
		listitem = db.getPushMessageByType(holderId, type);
		db.close();

		return listitem;
	}

	/**
	 * Maps the row type to its table; type 14 with a tape url, 13 and 20 go to push_record, and
	 * any other type leaves tabName null, so nothing is written.
	 */
	private void updateIsread(List<PushMessageData> list, int index) {
		if (list != null && list.size() > index) {
			PushMessageData data = list.get(index);
			String tabName = null;
			int type = data.getType();
			if (type == 12) {
				tabName = "push_position";
			} else if (type == 17) {
				tabName = "push_electric";
			} else if (type == 15) {
				tabName = "push_range";
			} else if (type == 14) {
				if (data.getTapeurl() != null)
					tabName = "push_record";
				else
					tabName = "push_sos";
			} else if (type == 13) {
				tabName = "push_record";
			} else if (type == 20) {
				tabName = "push_record";
			}

			if (data.getIsRead() == 0 && tabName != null) {
				DBAdapter db = new DBAdapter(this);
				db.open();
				db.updateIsRead(tabName, data);
				list.get(index).setIsRead(1);
				db.close();
			}
		}
	}

	/**
	 * Interleaves the two lists: one record after each SOS row but the last, then every remaining
	 * record after the last one. With SOS rows S1, S2 and records R1, R2, R3 the result is S1, R1,
	 * S2, R2, R3. With no SOS rows, all records are returned. Each record is retyped to 14 in
	 * place.
	 */
	private List<PushMessageData> AddSOSAndRecord(
			List<PushMessageData> recordlist, List<PushMessageData> soslist) {

		List<PushMessageData> recordandsoslist = new ArrayList<PushMessageData>();
		int jIndex = 0;
		if (soslist.size() == 0) {
			for (int j = jIndex; j < recordlist.size(); j++) {
				jIndex++;
				recordlist.get(j).setType(14);
				recordandsoslist.add(recordlist.get(j));
			}
		} else {
			for (int i = 0; i < soslist.size(); i++) {
				recordandsoslist.add(soslist.get(i));
				for (int j = jIndex; j < recordlist.size(); j++) {
					jIndex++;
					recordlist.get(j).setType(14);
					recordandsoslist.add(recordlist.get(j));
					if (i != soslist.size() - 1) {
						break;
					}
				}
			}
		}
		return recordandsoslist;
	}

	/**
	 * Loads each type and marks only the last row of each list as read.
	 */
	private void setData() {
		soslist = loadMessageDataByType(14);
		recordlist = loadMessageDataByType(13);

		// With no records, soslist stays the list read from the database.
		if (recordlist.size() > 0) {
			soslist = AddSOSAndRecord(recordlist, soslist);
		}
		if (soslist.size() > 0) {
			soslist.get(soslist.size() - 1).setType(14);
			if (soslist.get(soslist.size() - 1).getIsRead() == 0) {
				updateIsread(soslist, soslist.size() - 1);
			}

		}
		locationlist = loadMessageDataByType(12);
		if (locationlist.size() > 0) {
			locationlist.get(locationlist.size() - 1).setType(12);
			if (locationlist.get(locationlist.size() - 1).getIsRead() == 0) {
				updateIsread(locationlist, locationlist.size() - 1);
			}
		}

		rangelist = loadMessageDataByType(15);
		if (rangelist.size() > 0) {
			rangelist.get(rangelist.size() - 1).setType(15);
			if (rangelist.get(rangelist.size() - 1).getIsRead() == 0) {
				updateIsread(rangelist, rangelist.size() - 1);
			}
		}
		electriclist = loadMessageDataByType(17);
		if (electriclist.size() > 0) {
			electriclist.get(electriclist.size() - 1).setType(17);
			if (electriclist.get(electriclist.size() - 1).getIsRead() == 0) {
				updateIsread(electriclist, electriclist.size() - 1);
			}
		}
	}

	/**
	 * Walks from the end to the start, skipping the last row, which setData handles. Each row is
	 * retyped, marked read and appended to lists; for size 3 it appends indices 1 then 0.
	 */
	private void loadOldData(List<PushMessageData> mlist, int type,
			boolean isRange) {
		for (int i = mlist.size() - 1; i >= 0; i--) {
			if (i != mlist.size() - 1) {
				// Range rows are marked read under type 15, in the push_range table, and then
				// given type 12.
				if (isRange) {
					mlist.get(i).setType(15);
					if (mlist.get(i).getIsRead() == 0) {
						updateIsread(mlist, i);
					}
					mlist.get(i).setType(12);
				} else {
					mlist.get(i).setType(type);
					if (mlist.get(i).getIsRead() == 0) {
						updateIsread(mlist, i);
					}
				}
				lists.add(mlist.get(i));
			}
		}
	}

	/**
	 * Appends mlist to lists in reverse order, unchanged.
	 */
	private void loadOldData(List<PushMessageData> mlist) {
		for (int i = mlist.size() - 1; i >= 0; i--) {
			lists.add(mlist.get(i));
		}
	}

	/**
	 * Needs a logged-in user, or only a toast asking to log in again appears; a memberId of 0
	 * sends nothing.
	 */
	private void getListData() {
		user = App.getUser(this);
		if (user != null) {
			long memberId = user.getAccountId();
			String date = CommonUtils.getNowDateYMD(new Date());
			String lastDate = CommonUtils.getSpecifiedDayBefore(date);
			// The date comes from CommonUtils.getSpecifiedDayBefore for today, with midnight
			// appended.
			String newDate = lastDate + " 00:00:00";
			if (memberId != 0) {
				if (!isRefreshing)
					pb_loading.setVisibility(View.VISIBLE);
				SWHttpApi.getMsgList(this, memberId, holderId, newDate,
						SYSTEM_DAY);
			}
		} else
			Toast.makeText(this, R.string.set_again_login, Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * Transfer progress is not shown.
	 */
	@Override
	public void onLoading(long total, long current, int apiInt, Object tag) {

	}

	/**
	 * While a refresh runs, the list is rebuilt from the database the same way processData does,
	 * so the rows stored so far are shown again.
	 */
	@Override
	public void onStart(int apiInt, Object tag) {
		if (isRefreshing) {
			DBAdapter db = new DBAdapter(MessageActivity.this);
			db.open();
			systemlists = db.getSystemMessages();
			pushlists = db.getPushMessageDatas(holderId);

			for (int i = 0; i < systemlists.size(); i++) {
				pushlists.add(systemlists.get(i));
			}
			db.close();

			lists = new ArrayList<PushMessageData>();
			lists = pushlists;

			if (lists.size() > 0) {
				sort();
				adapter = new MessageAdapter(this, lists, this);
				lv_message.setAdapter(adapter);
			} else
				adapter = null;

		}
	}

	@Override
	public void onFailure(int error, int apiInt, Object tag) {
		// When the first request fails, the push list is still fetched, over the last SYSTEM_DAY
		// days up to now.
		if (apiInt == ApiInt.GET_ALERT_MSG) {
			// Makes sure later code has a list to add to.
			if (lists == null)
				lists = new ArrayList<PushMessageData>();
			// The window ends now and starts SYSTEM_DAY days earlier; on a parse error pushtime
			// keeps its earlier value.
			endTime = sdf.format(new Date());
			try {
				pushtime = CommonUtils.getBeforeDate(endTime, SYSTEM_DAY);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SWHttpApi.getPushMessageList(this, holderId, pushtime,
					endTime, cruentRecord * (currentPage * PAGESIZE),
					PAGESIZE, user.getMobile());
		}
		// A failed page may be asked for again.
		if (apiInt == ApiInt.GET_PUSH_MESSAGE)
			finishLoadMore();
		// Ends the pull refresh for a failure of either request.
		if (isRefreshing) {
			lv_message.onRefreshComplete();
			isRefreshing = false;
		}
	}

	/**
	 * A null result only hides the progress views; code "1" means success, and any other code
	 * shows the server's message.
	 */
	@Override
	public void onSuccess(Object result, int apiInt, Object tag) {
		@SuppressWarnings("unchecked")
		ReturnBean<List<PushMessageData>> returnBean = (ReturnBean<List<PushMessageData>>) result;
		if (returnBean == null) {
			if (mDailog != null)
				mDailog.dismiss();
			pb_loading.setVisibility(View.GONE);
		} else if ("1".equals(returnBean.getCode())) {
			// New system rows are stored and shown, and the push window starts after the newest
			// stored push row.
			if (apiInt == ApiInt.GET_ALERT_MSG) {
				List<PushMessageData> members = returnBean.getObject();
				// With no system rows, pushtime keeps its previous value.
				if (members.size() > 0) {
					DBAdapter db = new DBAdapter(this);
					db.open();
					insertSystemMessage(members, db, holderId);
					PushMessageData data = db.getLastestPushMessage(holderId);
					if (data != null && data.getDate() != null)
						pushtime = data.getDate();
					db.close();
				}
				mDailog.dismiss();

				endTime = sdf.format(new Date());
				// One second is added to the stored time, for example 12:00:00 becomes 12:00:01,
				// so the newest stored row is not fetched again.
				if (pushtime == null || pushtime.equals("")) {
					try {
						pushtime = CommonUtils.getBeforeDate(endTime,
								SYSTEM_DAY);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					pushtime = CommonUtils.getDateByLong(CommonUtils
							.getDateLong(pushtime) + 1000);
				}

				// Logs the start and end of the window.
				Log.d("MessageActivity", "获取消息开始时间:" + pushtime + "获取消息结束时间:"
						+ endTime);

				SWHttpApi.getPushMessageList(this, holderId, pushtime, endTime,
						cruentRecord * (currentPage * PAGESIZE), PAGESIZE, user.getMobile());

			} else if (apiInt == ApiInt.GET_PUSH_MESSAGE) {
				List<PushMessageData> pushmembers = returnBean.getObject();
				if (pushmembers.size() == PAGESIZE) {
					// The count check stops the footer from being added twice.
					if (lv_message.getFooterViewsCount() == 0) {
						lv_message.addFooterView(moreView);
					}
				} else {
					lv_message.removeFooterView(moreView);
				}

				// A refresh resets the page and MyListView's static first index; otherwise the
				// page counter advances for the next offset.
				if (isRefreshing) {
					currentPage = 0;
					MyListView.firstItemIndex = 0;
					lv_message.onRefreshComplete();
					isRefreshing = false;
				} else
					currentPage++;

				finishLoadMore();

				// The empty view reflects lists before this page is merged; the adapter creation
				// below shows the list again if rows arrive.
				if (lists.size() == 0) {
					ll_nodata.setVisibility(View.VISIBLE);
					lv_message.setVisibility(View.GONE);
				} else {
					ll_nodata.setVisibility(View.GONE);
					lv_message.setVisibility(View.VISIBLE);
				}

				// insertPushMessage appends the new rows to pushlists, which is the list the
				// adapter shows.
				if (pushmembers.size() > 0) {
					DBAdapter db = new DBAdapter(this);
					db.open();
					insertPushMessage(pushmembers, db, holderId);
					db.close();
				}

				if (lists.size() > 0) {
					sort();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						lv_message.setVisibility(View.VISIBLE);
						ll_nodata.setVisibility(View.GONE);

						adapter = new MessageAdapter(this, lists, this);
						lv_message.setAdapter(adapter);
					}
				}
				pb_loading.setVisibility(View.GONE);
			}
		} else {
			// Even on an error code, rows already held are sorted and shown, and the load and
			// refresh states are ended.
			if (apiInt == ApiInt.GET_PUSH_MESSAGE && lists.size() > 0) {
				sort();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					lv_message.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);

					adapter = new MessageAdapter(this, lists, this);
					lv_message.setAdapter(adapter);
				}
			}

			if (apiInt == ApiInt.GET_PUSH_MESSAGE)
				finishLoadMore();
			if (isRefreshing) {
				lv_message.onRefreshComplete();
				isRefreshing = false;
			}
			pb_loading.setVisibility(View.GONE);
			Toast.makeText(this, returnBean.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Incoming rows whose message id is already in systemlists are skipped; the others get the
	 * holder id, are stored and are appended to lists.
	 */
	private void insertSystemMessage(List<PushMessageData> members,
			DBAdapter db, long holderId) {
		for (int j = 0; j < members.size(); j++) {
			boolean isContain = false;
			for (int i = 0; i < systemlists.size(); i++) {
				if (members.get(j).getMessageId()
						.equals(systemlists.get(i).getMessageId())) {
					isContain = true;
					break;
				}
			}

			if (!isContain) {
				members.get(j).setHolderId(holderId);
				db.addSystemMessages(members.get(j));
				lists.add(members.get(j));

			}
		}
	}

	/**
	 * A row counts as present when pushlists has one with the same date and holder; new rows are
	 * appended to pushlists at once, so later rows in the same batch are checked against them too.
	 */
	private void insertPushMessage(List<PushMessageData> members, DBAdapter db,
			long holderId) {
		List<PushMessageData> insertDB = new ArrayList<PushMessageData>();
		for (int j = 0; j < members.size(); j++) {
			boolean isContain = false;
			members.get(j).setHolderId(holderId);
			for (int i = 0; i < pushlists.size(); i++) {
				if (members.get(j).getDate()
						.equals(pushlists.get(i).getDate()) && members.get(j).getHolderId() == pushlists.get(i).getHolderId()) {
					isContain = true;
					break;
				}
			}

			if (!isContain) {
				members.get(j).setHolderId(holderId);
				insertDB.add(members.get(j));
				pushlists.add(members.get(j));
			}
		}

		// Rows are stored from last to first.
		for (int i = insertDB.size() - 1; i >= 0; i--) {
			db.addPushMessageByType(insertDB.get(i), 30);
		}
	}

	/**
	 * Rebuilds lists with data placed right after position index and marks every row read in
	 * memory; for A, B, C and index 1 it gives A, B, data, C.
	 */
	private void AddToIndex(List<PushMessageData> member, PushMessageData data,
			int index) {
		List<PushMessageData> mlist = new ArrayList<PushMessageData>();
		if (lists.size() >= index) {
			if (lists.size() == 0) {
				mlist.add(lists.get(0));
				mlist.add(data);
			} else {
				for (int i = 0; i < lists.size(); i++) {
					if (i == index) {
						mlist.add(lists.get(i));
						mlist.add(data);
					} else
						mlist.add(lists.get(i));
				}
			}
			lists.clear();
			for (int i = 0; i < mlist.size(); i++) {
				if (mlist.get(i).getIsRead() == 0)
					mlist.get(i).setIsRead(1);
				lists.add(mlist.get(i));
			}

		}
	}

	/**
	 * Shows the failure text when one is given, or just closes the dialog.
	 */
	private void processDialog(String msg) {
		if (msg != null)
			mDailog.dismissWithFailure(msg);
		else
			mDailog.dismiss();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	/**
	 * Asks for the next page in the current window at offset currentPage * PAGESIZE; isFinishMore
	 * stays false until finishLoadMore runs on the answer.
	 */
	public void loadMoreData() {
		pg.setVisibility(View.VISIBLE);
		bt.setVisibility(View.GONE);
		SWHttpApi.getPushMessageList(this, holderId, pushtime, endTime,
				cruentRecord * (currentPage * PAGESIZE), PAGESIZE, user.getMobile());
	}

	/** A page has answered: the footer shows its Load more button again. */
	private void finishLoadMore() {
		// Clearing the guard lets the button or the next scroll to the end start another page.
		isFinishMore = true;
		pg.setVisibility(View.GONE);
		bt.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts a page load when scrolling stops with the footer in view.
	 */
	public class onScrollListner implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			MyListView.firstItemIndex = firstVisibleItem;
			// With one header row, a footer and 20 messages there are 22 rows, and the footer is
			// row 21; first 12 with 10 visible gives 20, which equals adapter.getCount() only when
			// the footer is the last row on screen.
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (adapter != null) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleIndex == adapter.getCount()) {
					pg.setVisibility(View.VISIBLE);
					bt.setVisibility(View.GONE);
					// The two-second delay runs on mHandler, and the guard keeps repeated stops
					// from queuing more loads.
					if (isFinishMore) {
						isFinishMore = false;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMoreData();
							}
						}, 2000);
					}
				}
			}
		}

	}

}
