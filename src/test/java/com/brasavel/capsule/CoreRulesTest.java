/*
 * Robolectric tests below the screens. They cover requests through SWHttpApi and ServiceApiImpl
 * against a BackendServer run per test, and the response type that each ApiInt request maps to.
 * They also cover the logger, DBAdapter's holder and system-message tables and its upgrade, and
 * ContactsUtils lookups over a contacts provider installed for the test. SWHttpApi answers are
 * gathered by Answer and ServiceApiImpl answers by Raw; both are polled with TestSupport.waitFor
 * until their callback has fired.
 */
package com.brasavel.capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.json.DeleteReturnBean;
import com.brasavel.capsule.bean.json.HolderBean;
import com.brasavel.capsule.bean.json.ReturnBean;
import com.brasavel.capsule.push.PushMessageData;
import com.brasavel.capsule.service.message.GetHolderDetailRequest;
import com.brasavel.capsule.service.message.GetHolderDetailResponse;
import com.brasavel.capsule.service.message.UpdateHolderDetailRequest;
import com.brasavel.capsule.standin.BackendServer;
import com.brasavel.capsule.support.debug.L;
import com.brasavel.capsule.support.http.ApiInt;
import com.brasavel.capsule.support.http.BaseApi;
import com.brasavel.capsule.support.http.SWHttpApi;
import com.brasavel.capsule.support.http.ServiceApiImpl;
import com.brasavel.capsule.support.utils.JsonUtil;
import com.brasavel.capsule.utils.App;
import com.brasavel.capsule.utils.ContactsUtils;
import com.brasavel.capsule.utils.DBAdapter;
import com.brasavel.capsule.utils.MD5_;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The core rules the screens rest on: HTTP through SWHttpApi/ServiceApiImpl, response types, holders in the DB. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects the answer of one SWHttpApi request. */
    static class Answer implements BaseApi.Callback {
        /**
         * Stays null on failure, so await then returns null instead of a bean.
         */
        Object obj;
        /**
         * Set by success and failure alike, so await ends either way.
         */
        boolean done;

        public void onStart(int apiInt, Object tag) {
        }

        public void onLoading(long total, long current, int apiInt, Object tag) {
        }

        public void onSuccess(Object obj, int apiInt, Object tag) {
            this.obj = obj;
            done = true;
        }

        public void onFailure(int code, int apiInt, Object tag) {
            done = true;
        }

        ReturnBean<?> await() throws Exception {
            TestSupport.waitFor(() -> done);
            // Every SWHttpApi answer is expected to be a ReturnBean; anything else fails the cast
            // here.
            return (ReturnBean<?>) obj;
        }
    }

    /** Collects the raw answer of one ServiceApiImpl request. */
    static class Raw extends RequestCallBack<String> {
        String result;

        public void onSuccess(ResponseInfo<String> info) {
            result = info.result;
        }

        public void onFailure(HttpException e, String msg) {
            // A fixed marker, so await ends on failure too; the tests then fail on their content
            // checks.
            result = "failed";
        }

        String await() throws Exception {
            TestSupport.waitFor(() -> result != null);
            return result;
        }
    }

    private static ReturnBean<?> login(String user, String password) throws Exception {
        Answer a = new Answer();
        // The password is hashed with MD5_.MD5Hash before sending, and the client, version,
        // language and time-zone arguments come from App.
        SWHttpApi.oauth2TokenLogin2(a, App.client_id, App.client_secret, user, MD5_.MD5Hash(password),
                App.version, App.lang, App.timezone, "");
        return a.await();
    }

    @Test
    public void registerThenLogInWithHashedPasswordWrongPasswordAnswersZero() throws Exception {
        Answer code = new Answer();
        SWHttpApi.getCheckCode(code, "13900000001", 0);
        // "1" is the success code throughout; the code that was sent is then read back from the
        // server.
        assertEquals("1", code.await().getCode());

        Answer reg = new Answer();
        SWHttpApi.register(reg, "13900000001", "pass123", server.lastCode("13900000001"));
        assertEquals("1", reg.await().getCode());

        ReturnBean<?> ok = login("13900000001", "pass123");
        assertEquals("1", ok.getCode());
        Oauth2LoginBean bean = (Oauth2LoginBean) ok.getObject();
        assertTrue(bean.getMemberId() > 0);
        assertFalse(bean.getAccess_token().isEmpty());

        assertEquals("0", login("13900000001", "wrong").getCode());

        Answer again = new Answer();
        // Registering the same number again, here with an arbitrary code, is answered with
        // "20001".
        SWHttpApi.register(again, "13900000001", "other", "0000");
        assertEquals("20001", again.await().getCode());
    }

    @Test
    public void holderListParsesToBeansAndDetailUpdatesThroughServiceApi() throws Exception {
        long memberId = TestSupport.register(server, "13900000002", "pw");
        long holderId = TestSupport.bindDevice(server, memberId, "860000000000001", "13700000001", "Tom");

        Answer list = new Answer();
        SWHttpApi.getHolderList(list, String.valueOf(memberId));
        // The list object holds HolderBeans, and the first one is the only device bound.
        HolderBean holder = (HolderBean) ((List<?>) list.await().getObject()).get(0);
        assertEquals(holderId, holder.getHolderId());
        assertEquals("Tom", holder.getHolderName());

        UpdateHolderDetailRequest update = new UpdateHolderDetailRequest();
        update.setId(holderId);
        update.setMonitorId(holder.getMonitorId());
        update.setName("Tim");
        Raw updated = new Raw();
        // ServiceApiImpl hands back the raw JSON, so success is checked as text.
        new ServiceApiImpl().updateHolderDetail(updated, update);
        assertTrue(updated.await().contains("\"code\":\"1\""));

        GetHolderDetailRequest get = new GetHolderDetailRequest();
        get.setHolderId(holderId);
        get.setMonitorId(holder.getMonitorId());
        Raw detail = new Raw();
        new ServiceApiImpl().getHolderDetail(detail, get);
        // Reading the detail back shows that the rename was stored.
        GetHolderDetailResponse response = JsonUtil.toBean(detail.await(), GetHolderDetailResponse.class);
        assertTrue(response.isSuccess());
        assertEquals("Tim", response.getObject().getName());
    }

    /** Every request with an address has a response type (else callers' casts fail); a deletion parses as DeleteReturnBean. */
    @Test
    public void everyRequestHasAResponseType() throws Exception {
        // Each public field of ApiInt is read as a static int request key; keys without an address
        // are skipped.
        for (Field f : ApiInt.class.getFields()) {
            int key = f.getInt(null);
            if (ApiInt.getUrl(key) != null) {
                assertNotNull(f.getName(), ApiInt.getApiType(key));
            }
        }
        // A minimal deletion answer parses to a DeleteReturnBean.
        Object bean = JsonUtil.toBean("{\"code\":\"1\",\"object\":\"\"}", ApiInt.getApiType(ApiInt.DELETE_RECORD));
        assertTrue(bean instanceof DeleteReturnBean);
    }

    /** A recording is deleted through record/delete.json, not the system-message address. */
    @Test
    public void deleteRecordRemovesTheRecording() throws Exception {
        long memberId = TestSupport.register(server, "13900000003", "pw");
        long holderId = TestSupport.bindDevice(server, memberId, "860000000000003", "13700000003", "Tom");
        // One recording with a single byte of data is seeded for the holder.
        long record = server.seedRecording(holderId, null, 5, new byte[] { 1 });
        Answer deleted = new Answer();
        SWHttpApi.deleteRecord(deleted, (int) record);
        assertEquals("1", deleted.await().getCode());
        // The logMessages table stays empty, so the system-message address was not used.
        assertTrue(server.rows("logMessages").isEmpty());
    }

    /** The logger writes any object, and a percent sign without arguments, as it is. */
    @Test
    public void loggerWritesObjectsAndPercentSignsAsTheyAre() {
        L.d("100%");
        L.w(42);
        // Each logged line ends with "(): " followed by the unchanged message.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(i -> i.msg.endsWith("(): 100%")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(i -> i.msg.endsWith("(): 42")));
    }

    @Test
    public void dbAdapterStoresHoldersOnceAndMovesTheChoice() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        HolderBean a = holder(1, 1);
        HolderBean b = holder(2, 0);
        // A new holder gets a positive row id; adding the same holder again returns -1.
        assertTrue(db.addHolder(a) > 0);
        assertEquals(-1, db.addHolder(a));
        db.addHolder(b);

        // Choosing b moves the selection, and both DBAdapter and App then report holder 2.
        db.updateCurrentHolder(b);
        assertEquals(2, db.getCurrentHolder().getHolderId());
        assertEquals(2, App.getHolder(RuntimeEnvironment.getApplication()).getHolderId());
        // Holder a starts selected and b is then picked; summing the select flags over all rows
        // gives 1, so exactly one holder is chosen.
        int chosen = 0;
        for (HolderBean h : db.getHolders()) {
            chosen += h.getSelect();
        }
        assertEquals(1, chosen);
        // Changing the relation of the current holder leaves it current.
        db.updateCurrentHolderRelation("2", b);
        assertEquals(2, db.getCurrentHolder().getHolderId());

        // delAllData empties the holder table.
        db.delAllData();
        assertTrue(db.getHolders().isEmpty());
        db.close();
    }

    /** A database left by version 2 gets every holder column on upgrade, deviceType too. */
    @Test
    public void dbFromVersionTwoKeepsTheDeviceType() {
        Context app = RuntimeEnvironment.getApplication();
        // Creates the database file with the version-2 table, which has no deviceType column,
        // before DBAdapter opens it.
        SQLiteDatabase old = app.openOrCreateDatabase("com.brasavel.capsule.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE capsule (_id INTEGER PRIMARY KEY AUTOINCREMENT,holderId TEXT,frequency INTEGER,"
                + "holderName TEXT,avatar TEXT,monitorId TEXT,choose INTEGER,sim TEXT,admin INTEGER,imei TEXT)");
        old.setVersion(2);
        old.close();
        // Opening through DBAdapter upgrades the version-2 database.
        DBAdapter db = new DBAdapter(app).open();
        HolderBean h = holder(1, 1);
        h.setDevicetype("1");
        // deviceType is written and read back, which needs the column the upgrade added.
        assertTrue(db.addHolder(h) > 0);
        assertEquals("1", db.getCurrentHolder().getDevicetype());
        db.close();
    }

    /** insertSystemData stores each system message once. */
    @Test
    public void dbAdapterStoresEachSystemMessageOnce() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        PushMessageData m = new PushMessageData();
        m.setMessageId(7L);
        m.setType(4);
        // The same message given twice in one list is stored once.
        db.insertSystemData(Arrays.asList(m, m));
        List<PushMessageData> stored = db.getSystemMessages();
        assertEquals(1, stored.size());
        assertEquals(Long.valueOf(7), stored.get(0).getMessageId());
        db.close();
    }

    /** Each contact lookup closes its cursor; the photo is the one of the contact found. */
    @Test
    public void contactLookupsCloseTheirCursorsAndFindTheContactsPhoto() {
        // Installs HostContacts as the contacts provider for this test.
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG supplies the photo bytes for contact 5.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HostContacts.photo = png.toByteArray();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Ann", ContactsUtils.getNameByPhone(app, "13600000008"));
        assertEquals("Ann", ContactsUtils.getNameByID(app, "5"));
        assertEquals("5", ContactsUtils.findID(app, "13600000008"));
        assertNotNull(ContactsUtils.getAvatarByPhoneNumber(app, "13600000008"));
        // Every cursor the provider handed out must be closed by now.
        for (Cursor c : HostContacts.given) {
            assertTrue(c.isClosed());
        }
    }

    /** The host's contacts: contact 5, Ann, with a photo; every cursor handed out is kept. */
    public static class HostContacts extends SosFollowTest.Contacts {
        /**
         * Static so the test can check every cursor after the lookups.
         */
        static final List<Cursor> given = new ArrayList<Cursor>();
        static byte[] photo;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Photo requests end in "/photo"; every other query gets one row, contact 5 named Ann,
            // whatever it asks for.
            boolean isPhoto = uri.getPath().endsWith("/photo");
            MatrixCursor c = new MatrixCursor(isPhoto ? new String[] { "data15" }
                    : new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME });
            // Only contact 5's photo address returns the bytes; a photo row for any other contact
            // holds null.
            c.addRow(isPhoto ? new Object[] { uri.getPath().equals("/contacts/5/photo") ? photo : null }
                    : new Object[] { 5, "Ann" });
            given.add(c);
            return c;
        }
    }

    /**
     * Builds a test holder with monitorId id + 10 and name "h" + id; for example, holder(2, 0)
     * gives monitor 12, name "h2", not selected.
     */
    private static HolderBean holder(long id, int select) {
        HolderBean h = new HolderBean();
        h.setHolderId(id);
        h.setMonitorId(id + 10);
        h.setHolderName("h" + id);
        h.setSelect(select);
        return h;
    }
}
