/*
 * Turns a push payload map into what the user sees and what is stored: a status-bar notification,
 * a push record in the local database, home-screen broadcasts and, for SOS pushes, a sound and a
 * dialog activity. showNotification drives all of it, and the payload's "cmd" value picks the
 * branches. isInDisturbTime and isVoice each open DBAdapter, read the app settings and close it
 * again on every call. isInDisturbTime hands the timestamp strings it builds to between. One
 * Notification.Builder is reused by later calls on the same instance, so a field that is not set
 * again keeps its value from the previous push.
 */
package com.brasavel.capsule.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.it.capsule.R;
import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.bean.AppSetBean;
import com.brasavel.capsule.support.utils.StringUtil;
import com.brasavel.capsule.ui.MessageActivity;
import com.brasavel.capsule.ui.SOSDialogActivity;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.DBAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CapsuleNotifications {

	public static final int MESSAGE_NOTIF_ID = 1;
	/**
	 * showNotification posts every notification with ORDER_NOTIF_ID, so each one replaces the one
	 * before it in the status bar.
	 */
	public static final int ORDER_NOTIF_ID = 2;
	private Context context;
	private NotificationManager notificationManager;
	private Notification.Builder notificationBuilder = null;
	private static boolean isInit = false;

	public CapsuleNotifications(Context aContext) {
		this.context = aContext;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!isInit) {
			isInit = true;
		}
	}

	public void showNotification(Map<String, String> message) {
		// If cmd is missing or parses to 0, type stays 0 and the method returns without doing
		// anything.
		int type = 0;
		if (message.get("cmd") != null) {
			type = StringUtil.toInt(message.get("cmd"),0);
		}
		LogUtils.e("推送cmd:" + type +",data:"+message);
		boolean isSos = false;
		if (type != 0) {

			// The builder is created only on the first call for this instance. Ticker, defaults and
			// isSos follow the type of each push.
			if (notificationBuilder == null) {
				notificationBuilder = new Notification.Builder(context);
				notificationBuilder.setSmallIcon(R.drawable.logo_notification);
			}
			notificationBuilder.setTicker(getTypeString(type));
			notificationBuilder.setWhen(System.currentTimeMillis());
			notificationBuilder.setAutoCancel(true);
			notificationBuilder.setOnlyAlertOnce(true);
			/* LED设置 */
			notificationBuilder.setLights(Color.RED, 1, 1);	
			if (type == 14) {
				isSos = true;
				// isInDisturbTime is true inside the do-not-disturb window, so SOS then gets
				// lights and vibration but no sound.
				if (isInDisturbTime()) {
					notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
					LogUtils.d("免打扰时段内不响通知音");
				} else {
					// playSOS below runs whether or not isVoice holds. Forced ring only adds
					// setVoice, which raises the media volume when the ringer is muted, so the
					// STREAM_MUSIC sample can be heard.
					if (isVoice()) {
						LogUtils.d("播放SOS通知音");
						setVoice();
					} else {
						LogUtils.d("设置了静音不播放不响铃");
					}
					playSOS();
					notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_VIBRATE);
				}
			} else {
				// Every type other than 14 gets the system notification sound.
				notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND);
			}
			Intent notificationIntent;
			if(type==4||type ==5){
				notificationIntent = new Intent(context,MessageActivity.class);
			}else{
				notificationIntent = new Intent(context,MessageActivity.class);
				// Types 12 and 13 add the isSecond extra for MessageActivity.
				if(type==12||type==13){
					notificationIntent.putExtra("isSecond", true);
				}
			}
			// Type 12 also broadcasts android.home.location.record with flag 0. Type 19 sends the
			// same action with flag 2 further down.
			if (type == 12) {
				
				Intent intent = new Intent("android.home.location.record");
				intent.putExtra("flag", 0);
				context.sendBroadcast(intent);
			}
			// holderId falls back to the "from" field when it is missing or parses to 0. For
			// example, with no holderId and from "42", the result is 42.
			long holderId = StringUtil.toLong(message.get("holderId"),0);
			if (holderId == 0) {
				holderId = StringUtil.toLong(message.get("from"),0);
			}
			notificationIntent.putExtra("holderId", holderId);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With request code 0 and FLAG_CANCEL_CURRENT, any earlier pending intent for
			// MessageActivity is cancelled, so only the newest notification's extras stay live.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			notificationBuilder.setContentTitle(message.get("title"));
			notificationBuilder.setContentIntent(contentIntent);
			// Built after the title and content intent are set, since build() snapshots the builder.
			Notification notification;
			// Builder.build() exists from API 16 on; older releases use getNotification().
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				notification=notificationBuilder.build();
			}else{
				notification=notificationBuilder.getNotification();
			}
			// Type 19 is not posted here. Its own branch below posts only when the holder is not
			// an admin.
			if (type != 19) {
				 // SOS pushes skip the status-bar notification and open SOSDialogActivity at the
				 // end instead.
				 if(!isSos){
					if (type == 15 || type == 20) {
						String text = message.get("msg");
					}
					notificationManager.notify(ORDER_NOTIF_ID,notification);
				}
				if (message.get("name") == null || message.get("name").equals("")) {
					DBAdapter db = new DBAdapter(context);
					db.open();
					 db.getHolderById(message.get("holderId")).getHolderName();
					db.close();
				}
			}
			// What happens to this record depends on the type. Types 4 and 5 enter the first
			// branch but match neither inner case, so nothing is stored. Type 13 and every type
			// outside the list are stored, and type 19 removes a holder instead.
			PushMessageData data = new PushMessageData();
			data.setMsg(message.get("title"));
			if (type == 4 || type == 5 || type == 13 || type == 19 || type == 0) {
				if (type == 13) {
					data.setAddress(message.get("address"));
					data.setDate(message.get("datatime"));
					data.setLatitude(message.get("latitude"));
					data.setLongitude(message.get("longitude"));
					data.setName(message.get("name"));
					data.setSim(message.get("sim"));
					data.setIspush(1);
					data.setIsRead(0);
					data.setType(type);
					try {
						data.setMessageId(StringUtil.toLong(message.get("logMessageId"),0));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					data.setTapeurl(message.get("tapeurl"));
					data.setHolderId(StringUtil.toLong(message.get("holderId"),0));
					DBAdapter db = new DBAdapter(context);
					db.open();
					// The insert is skipped when isHasPushMessage reports the message as already
					// stored, so a push delivered twice is saved once.
					if (!db.isHasPushMessage(data)) {
						db.addPushMessageByType(data, 30);
					}
					db.close();
					// A type 13 push cancels the home fragment's record animation task and sets
					// stopAnimByPush, but only when that fragment exists.
					if (App.getHomeGoogleFragment() != null) {
						if (App.getHomeGoogleFragment().animRecordTask != null)
							App.getHomeGoogleFragment().animRecordTask.cancel();
						App.getHomeGoogleFragment().stopAnimByPush = true;
					}
				} else if (type == 19) {
					Log.d("**********************", "解除绑定");
					DBAdapter db = new DBAdapter(context);
					db.open();
					String name = db.getHolderById(message.get("holderId"))
							.getHolderName();
					// Clearing the content intent affects only later builds. The notification
					// posted below was already built with the MessageActivity intent.
					notificationBuilder.setContentIntent(null);
					// The unbind is posted and the holder deleted only when the holder's isAdmin
					// is 0. For an admin holder, nothing is removed.
					if (db.getHolderById(message.get("holderId"))
							.getIsAdmin() == 0) {
						notificationManager.notify(ORDER_NOTIF_ID,notification);

						if (message.get("holderId") != null) {
							// If the removed holder is the one currently selected (known before
							// delHolder moves the selection), the home screen is told with flag 2.
							boolean current = (App.getHolder(context).getHolderId() + "")
									.equals(message.get("holderId"));
							db.delHolder(db.getHolderById(message
									.get("holderId").toString()));
							if (current) {
								Intent intent = new Intent(
										"android.home.location.record");
								intent.putExtra("flag", 2);
								context.sendBroadcast(intent);
							}
						}
					} else {
						LogUtils.i("解除绑定管理员不需要通知");
					}
					db.close();
				}
			} else {
				// Every other nonzero type is stored with the location and sender fields from the
				// payload. Types 15 and 20 prefer the body text over the title as the message.
				data.setAddress(message.get("address"));
				data.setDate(message.get("datatime"));
				data.setLatitude(message.get("latitude"));
				data.setLongitude(message.get("longitude"));
				data.setName(message.get("name"));
				data.setSim(message.get("sim"));
				try {
					data.setMessageId(StringUtil.toLong(message.get("logMessageId"),0));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
				data.setIspush(1);
				data.setIsRead(0);
				data.setType(type);
				if (type == 15 || type == 20) {
					data.setMsg(message.get("body") == null ? message
							.get("title") : message.get("body"));
				}
				data.setHolderId(StringUtil.toLong(message.get("holderId"),0));
				DBAdapter db = new DBAdapter(context);
				db.open();
				if (!db.isHasPushMessage(data)) {
					db.addPushMessageByType(data, 30);
				}
				db.close();
			}
			if (type != 19) {
				if (isSos) {
					Intent intent = new Intent(context, SOSDialogActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("name", message.get("name"));
					intent.putExtra("address", message.get("address"));
					intent.putExtra("datatime", message.get("datatime"));
					intent.putExtra("latitude", message.get("latitude"));
					// Long.parseLong throws NumberFormatException for a null or non-numeric
					// logMessageId, and in that case the extra is set to 0.
					try {
						intent.putExtra("messageId",
								Long.parseLong(message.get("logMessageId")));
					} catch (NumberFormatException e1) {
						intent.putExtra("messageId", 0);
						e1.printStackTrace();
					}
					intent.putExtra("longitude", message.get("longitude"));
					// A missing or non-numeric holderId becomes 0, as in the stored message.
					intent.putExtra("holderId",
							StringUtil.toLong(message.get("holderId"),0));
					context.startActivity(intent);
				}

			}
		}
	}

	/**
	 * Returns true only when do-not-disturb is enabled and now lies in the window. A window whose
	 * start is before its end lies within today. Otherwise it runs past midnight: from yesterday's
	 * start while now is before today's end, else from today's start to tomorrow's end. With
	 * "22:00-06:00", both 23:30 and 01:00 are inside.
	 */
	private boolean isInDisturbTime() {
		boolean inDisturbTime = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		DBAdapter db = new DBAdapter(context);
		db.open();
		AppSetBean setData = db.getAppSet();
		db.close();
		if (setData != null) {
			// A disturb flag of "0" turns the window off; any other value turns it on.
			if (!setData.getApp_isdisturb().equals("0")) {
				Date date = new Date();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat sf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// An empty setting falls back to 22:00-06:00. The value is split on "-" into start
				// and end, and ":00" is appended to each so that they line up with the sf1
				// timestamps.
				String setTime = setData.getApp_disturb_time().equals("") ? "22:00-06:00"
						: setData.getApp_disturb_time();
				String sTime = setTime.split("-")[0] + ":00";
				String eTime = setTime.split("-")[1] + ":00";
				// Zero-padded times sort correctly as strings. Equal start and end also take this
				// path, and that makes the window cover the whole day.
				if (sTime.compareTo(eTime) >= 0) {
					// Picks which night the window belongs to. With 22:00-06:00 at 23:30, now is
					// not before today's 06:00:00, so end moves to tomorrow and the window runs
					// from today 22:00 to tomorrow 06:00.
					if (sf1.format(date).compareTo(sdf.format(date) + " " + eTime) < 0) {
						start.add(Calendar.DATE, -1);
					} else {
						end.add(Calendar.DATE, 1);
					}
				}
				if (between(sf1.format(date), sf.format(start.getTime()) + " " + sTime,
						sf.format(end.getTime()) + " " + eTime)) {
					inDisturbTime = true;
				}
			}

		}
		return inDisturbTime;
	}

	/**
	 * Returns true when a settings row exists and forced_ring is anything other than "0". Missing
	 * settings give false.
	 */
	private boolean isVoice() {
		boolean isVoice = false;
		DBAdapter db = new DBAdapter(context);
		db.open();
		AppSetBean setData = db.getAppSet();
		db.close();
		
		if (setData != null) {
			if (!setData.getForced_ring().equals("0")) {
				isVoice = true;
			}
		}
		return isVoice;
	}
	/**
	 * 设置响铃
	 * */
	private void setVoice() {
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		//最大音量  
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);   
		//当前音量  
		int current =mAudioManager.getStreamVolume(AudioManager.STREAM_RING);   
		LogUtils.d("当前声音："+current+"最大声音："+max);
		// Nothing changes when the ringer volume is above 0. Flag 0 shows no volume UI.
		if(current==0){
			//铃声静音时把媒体音量调到铃声最大值
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max,0);
			
		}
	}
/**
 * 播放铃声
 * */
	private void playSOS() {
		// 加载SOS声音
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A new pool per call. The sample is played once load() reports it loaded; the
				// listener runs on the main thread, as this thread has no Looper.
				SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,5);
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool pool, int sampleId, int status) {
						pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
					}
				});
		        // Loading starts playback through the listener above, which plays the sample once
		        // at full left and right volume, with no loop and normal rate.
		        soundPool.load(context, R.raw.sos,1);
			}
		}).start();
		
	}

	/**
	 * Removes dashes, whitespace and colons, so each "yyyy-MM-dd HH:mm:ss" string becomes a
	 * 14-digit number whose numeric order matches time order. Both ends of the range are
	 * inclusive.
	 */
	public boolean between(String curentTime, String startTime, String endTime) {
		long clong = Long.valueOf(curentTime.replaceAll("[-\\s:]", ""));
		long slong = Long.valueOf(startTime.replaceAll("[-\\s:]", ""));
		long elong = Long.valueOf(endTime.replaceAll("[-\\s:]", ""));
		if (clong >= slong && elong >= clong) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Maps known cmd values to a ticker string resource. Any other value gives a null ticker.
	 */
	private String getTypeString(int type) {
		String text = null;
		if (type == 5) {// 通过关注
			text = context.getString(R.string.invite_focused);
		} else if (type == 12) {
			text = context.getString(R.string.message_track_locaiton);
		} else if (type == 13) {
			text = context.getString(R.string.message_record);
		} else if (type == 14) {
			text = context.getString(R.string.message_type_sos);
		} else if (type == 15) {
			text = context.getString(R.string.message_type_fence);
		} else if (type == 17) { // 电量不足
			text = context.getString(R.string.message_type_elect); // 设备电量不足
		} else if (type == 4) {// 申请关注
			text = context.getString(R.string.message_type_apply_attention);// 申请关注
		} else if (type == 19) {
			text = context.getString(R.string.message_type_unbind);
		} else if (type == 20) {
			text = context.getString(R.string.notification_move_switch);
		}
		return text;
	}

	/**
	 * Builds body text by formatting name into a string resource chosen by type. Type 15 uses its
	 * string without formatting, and types with no case, including 20, give null.
	 */
	private String getTypeTextString(int type, String name) {
		String text = null;
		if (type == 5) {// 通过关注
			text = String.format(context.getString(R.string.message_apply_you),
					name);
		} else if (type == 12) {
			text = String.format(context.getString(R.string.message_location),
					name);
		} else if (type == 13) {
			text = String.format(
					context.getString(R.string.message_record_message), name);
		} else if (type == 14) {
			text = String.format(context.getString(R.string.message_send_sos),
					name);
		} else if (type == 15) {
			text = context.getString(R.string.message_dence);
		} else if (type == 17) { // 电量不足
			text = String.format(
					context.getString(R.string.message_electricity_shortage),
					name); // 设备电量不足
		} else if (type == 4) {// 申请关注
			text = String.format(
					context.getString(R.string.message_apply_attention_you),
					name);// 申请关注
		} else if (type == 19) {
			text = String.format(context.getString(R.string.message_frie_attention),name);
		}
		return text;
	}
}
