package com.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.platform.entity.EntityReturn;
import com.platform.okhttp.OkHttpHelper;
import com.platform.stub.StandInServer;
import com.platform.widget.AESOperator;
import com.platform.widget.MD5;
import com.platform.widget.MySharedPreferences;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test helper: one server stand-in per JVM, the app pointed at it, and waiting for its answers. */
public final class StandIn {
    private StandIn() {
    }

    /** Starts the stand-in once and points Url at it (before Url is loaded). */
    public static synchronized String start() {
        String base = System.getProperty("platform.server");
        if (base == null) {
            try {
                base = "http://127.0.0.1:" + StandInServer.start(0).port();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("platform.server", base);
        }
        return base;
    }

    /** GET or POST (with a form body) to the stand-in; returns the answer's body. */
    public static String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Runs the main looper until the app's requests are answered and their callbacks have run. */
    public static void settle() throws Exception {
        Field client = OkHttpHelper.class.getDeclaredField("mHttpClient");
        client.setAccessible(true);
        Dispatcher d = ((OkHttpClient) client.get(OkHttpHelper.getInstance())).dispatcher();
        waitFor(() -> d.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The last SMS code the stand-in sent to a phone. */
    public static String sms(String phone) throws Exception {
        return call("/zt_serve/sms?phone=" + phone, null).trim();
    }

    /** Creates an account through the stand-in's register path. */
    public static void register(String phone, String password) throws Exception {
        call("/zt_serve/app/getVerificationCode", "phone=" + phone);
        String md5 = MD5.MD5(password);
        call("/zt_serve/app/register", "phone=" + phone + "&verificationCode=" + sms(phone) + "&psw=" + md5 + "&passWord=" + md5);
    }

    /** Logs in at the stand-in; returns its answer. */
    public static EntityReturn login(String phone, String password) throws Exception {
        return new Gson().fromJson(call("/zt_serve/app/login", "phone=" + phone + "&passWord=" + MD5.MD5(password) + "&divisionSys=1"), EntityReturn.class);
    }

    /** Registers and signs in as the app does after login (MyApplication.entityReturn and the saved user). */
    public static void signIn(String phone, String password) throws Exception {
        register(phone, password);
        MyApplication.entityReturn = login(phone, password);
        new MySharedPreferences().setUserName(phone);
        new MySharedPreferences().setUserPassword(MD5.MD5(password));
    }

    /** Hands the device a location, as Android's LocationManager reports it to the app. */
    public static void locate(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Orders at the stand-in as the signed-in user (toPay or accountsPay); when paid, the payment service reports it. Returns the order's id. */
    public static String order(String path, String form, boolean paid) throws Exception {
        String answer = call("/zt_serve/app/" + path, form + "&token=" + MyApplication.entityReturn.getData().getTcode());
        String id = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
        if (paid) {
            call("/zt_serve/pay/notify", "orderId=" + id);
        }
        return id;
    }

    /** toPay's booked field: people at a store, days from today, AES-encrypted as the app sends it. */
    public static String booked(int store, int days, int people) throws Exception {
        String json = "{\"dinnerDate\":\"" + LocalDate.now().plusDays(days) + "\",\"manyPeople\":\"" + people + "\",\"storeId\":\"" + store + "\"}";
        return "booked=" + URLEncoder.encode(AESOperator.getInstance().encrypt(json), "UTF-8");
    }
}
