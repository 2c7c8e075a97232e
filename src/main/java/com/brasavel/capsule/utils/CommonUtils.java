package com.brasavel.capsule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.HolderPositionDto;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.support.utils.ImageUtils;
import com.google.gson.Gson;
import com.it.capsule.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers. Dates are text in FULL ("yyyy-MM-dd HH:mm:ss") or DAY ("yyyy-MM-dd") form.
 */
public class CommonUtils {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getNowDateYMD() {
        return format(DAY, new Date());
    }

    public static String getNowDateYMD(Date date) {
        return format(DAY, date);
    }

    /**
     * The day before a DAY text.
     */
    public static String getSpecifiedDayBefore(String day) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(DAY, day));
        c.add(Calendar.DATE, -1);
        return format(DAY, c.getTime());
    }

    /**
     * The FULL text days days before a FULL text.
     */
    public static String getBeforeDate(String date, int days) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat(FULL).parse(date));
        c.add(Calendar.DATE, -days);
        return format(FULL, c.getTime());
    }

    public static long getDateLong(String date) {
        return parse(FULL, date).getTime();
    }

    public static String getDateByLong(long time) {
        return format(FULL, new Date(time));
    }

    public static String getDateFull(Date date) {
        return format(FULL, date);
    }

    /**
     * The last second of date's day.
     */
    public static String getDateEnd(Date date) {
        return format(DAY, date) + " 23:59:59";
    }

    /**
     * Minute of the day, 0 to 1439.
     */
    public static int getDateMinValue(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * "HH:mm:59" of a minute of the day: the end of that minute.
     */
    public static String getMinByInt(int minute) {
        return String.format(Locale.US, "%02d:%02d:59", minute / 60, minute % 60);
    }

    /**
     * Days from a DAY text to today: 0 today, 1 yesterday.
     */
    public static long getDay(String day) {
        long diff = parse(DAY, getNowDateYMD()).getTime() - parse(DAY, day).getTime();
        return Math.round(diff / (double) DAY_MILLIS);
    }

    /**
     * Whether a DAY or FULL text falls on today.
     */
    public static boolean isToday(String date) {
        return date.startsWith(getNowDateYMD());
    }

    /**
     * Account name as typed to the form the server knows; the server takes names as typed.
     */
    public static String respaceAtoJ(String name) {
        return name;
    }

    /**
     * Account name from the server's form back to the typed form; see respaceAtoJ.
     */
    public static String respaceJtoA(String name) {
        return name;
    }

    /**
     * mode 1 takes a phone number, any other mode a phone number or an e-mail address.
     */
    public static void setEditTextPhoneOrEmail(EditText editText, int mode) {
        if (mode == 1) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * Six random digits.
     */
    public static String getRandomCode() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /**
     * The app's versionCode, 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static int getVersion(Context context) {
        return getVersionCode(context);
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getWidthHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * Whether a package is installed.
     */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends text to phone by SMS. False when the SMS could not be handed over.
     */
    public static boolean sendSMS(String phone, String text, Context context) {
        try {
            SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The app's data directory, ending with '/'.
     */
    public static String getDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * The top-level members of a JSON object; an unreadable text gives the members read so far.
     */
    public static Map<String, Object> getMapForJson(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, obj.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A position as marker snippet text; HolderPositionFromJson reads it back.
     */
    public static String HolderPositionToJson(HolderPositionDto position) {
        return new Gson().toJson(position);
    }

    public static HolderPositionDto HolderPositionFromJson(String json) {
        return new Gson().fromJson(json, HolderPositionDto.class);
    }

    /**
     * Shows a holder's head: the picture kept by saveHeadToLocal, else the avatar URL with the
     * default of the holder's sex while loading and on failure. On failure a list row is marked
     * (isHashead 2) so that its adapter shows the bundled default.
     */
    public static void setUserHead(String avatar, ImageView view, boolean b, Context context, long holderId, String sex) {
        showHead(avatar, view, context, holderId, sex, null, null, 0);
    }

    public static void setUserHead1(String avatar, ImageView view, boolean b, Context context, long holderId,
            BaseAdapter adapter, List<HolderBean> list, int position, String sex) {
        showHead(avatar, view, context, holderId, sex, adapter, list, position);
    }

    public static void setUserHeadByHome(String avatar, ImageView view, boolean b, Context context, long holderId,
            TextView name, String sex, List<HolderBean> list, int position) {
        showHead(avatar, view, context, holderId, sex, null, list, position);
    }

    public static void setUserHeadByHomeOne(String avatar, ImageView view, boolean b, Context context, long holderId,
            BaseAdapter adapter, List<HolderBean> list, int position, TextView name, String sex) {
        showHead(avatar, view, context, holderId, sex, adapter, list, position);
    }

    private static void showHead(String avatar, ImageView view, Context context, long holderId, String sex,
            final BaseAdapter adapter, final List<HolderBean> list, final int position) {
        File local = new File(getDir(context) + "Head/" + holderId + ".png");
        if (local.exists()) {
            view.setImageBitmap(BitmapFactory.decodeFile(local.getAbsolutePath()));
            return;
        }
        int res = sex != null && !sex.equals("male") ? R.drawable.user_default_image_m : R.drawable.user_default_image_g;
        if (avatar == null || avatar.length() == 0) {
            view.setImageResource(res);
            return;
        }
        ImageUtils.displayImage(context, view, avatar, res, res, new ImageUtils.ImageLoadCallback<ImageView>() {
            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                container.setImageDrawable(drawable);
                if (list != null && position < list.size()) {
                    list.get(position).setIsHashead(2);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                container.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Keeps a holder's head picture in the data directory, under the holder id.
     */
    public static void saveHeadToLocal(Bitmap bitmap, String name, Context context, long holderId) {
        File dir = new File(getDir(context) + "Head/");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, holderId + name + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * First address line at a point, in the language of langTag (e.g. "en-US"); null when there is
     * none or no geocoder can be reached.
     */
    private static String getAddress(Context context, String lat, String lon, String langTag) {
        try {
            List<Address> list = new Geocoder(context, Locale.forLanguageTag(langTag))
                    .getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
            if (list != null && !list.isEmpty()) {
                return list.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no coordinates, or no geocoder service reachable: no address
        }
        return null;
    }

    /**
     * Looks the address up in the background and shows it in textView when found.
     */
    public static void queryAddressByPoi(final Context context, final double lat, final double lon,
            final String langTag, final TextView textView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = getAddress(context, String.valueOf(lat),
                        String.valueOf(lon), langTag);
                if (address != null) {
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(address);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Looks the position's address up in the background, stores it on the position row and tells
     * handler with "adress", "loading" (false when nothing was found) and "id".
     */
    public static void queryAddressByPoiInsertoSql(final Context context, final double lat,
            final double lon, final String langTag, TextView textView,
            final HolderPositionDto position, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = getAddress(context, String.valueOf(lat), String.valueOf(lon), langTag);
                Bundle bundle = new Bundle();
                if (address != null) {
                    position.setAddress(address);
                    DBAdapter db = new DBAdapter(context);
                    db.open();
                    db.updateHolderPositionDto(position);
                    db.close();
                    bundle.putString("adress", address);
                }
                bundle.putBoolean("loading", address != null);
                bundle.putLong("id", position.getId());
                Message msg = handler.obtainMessage();
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Looks the message's address up in the background, stores it on the message row and sends
     * handler message 1 with "address" when found.
     */
    public static void queryPushAddressByPoiInsertoSql(final Context context, final String lat,
            final String lon, final String langTag, final Handler handler,
            final PushMessageData data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = getAddress(context, lat, lon, langTag);
                if (address != null) {
                    data.setAddress(address);
                    storeMessageAddress(context, address, data);
                    Message msg = handler.obtainMessage(1);
                    msg.getData().putString("address", address);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * As above for a row of a message list: the address becomes the row's msg text, then handler
     * gets message 1 to redraw the list.
     */
    public static void queryPushAddressByPoiInsertoSql(final Context context, final String lat,
            final String lon, final String langTag, final Handler handler,
            List<PushMessageData> list, int position) {
        final PushMessageData data = list.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = getAddress(context, lat, lon, langTag);
                if (address != null) {
                    data.setMsg(address);
                    storeMessageAddress(context, address, data);
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private static void storeMessageAddress(Context context, String address, PushMessageData data) {
        DBAdapter db = new DBAdapter(context);
        db.open();
        db.updateMessageAdress(address, data);
        db.close();
    }
}
