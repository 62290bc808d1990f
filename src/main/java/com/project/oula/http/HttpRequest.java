/*
 * Sends encrypted JSON POST requests through a shared Volley queue and hands the decrypted reply
 * to a subclass through onResponse or onErrorResponse. The constructor copies device and session
 * values from preferences into static fields. Each post method merges those values into the
 * caller's JSON, URL-encodes it, DES-encrypts it into a flypayContent envelope and queues it. The
 * response listener reverses those steps and shows server messages as toasts. In the post
 * overloads, but not in postWithoutMsg, code 008 also logs the user out.
 */
package com.project.oula.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.evtevia.view.util.PreferencesUtils;
import com.evtevia.view.util.SystemUtil;
import com.project.oula.BaseApplication;
import com.project.oula.activity.login.LoginActivity;
import com.project.oula.https.LogUtil;
import com.project.oula.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequest {
    /**
     * Shared by every instance; created by the first construction that sees a network connection
     * and reused afterwards.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    /**
     * These statics are process-wide. Each construction with network overwrites them, and the post
     * methods read them when building each request.
     */
    public static String merId = "";
    public static String agentId = "YOUR_AGENT_ID";
    public static String versionName;
    /**
     * Stays null when the constructor ran offline; org.json's put with a null value leaves the key
     * out, so no roleType is sent then.
     */
    public String roleType;
    public static String IMEI = "";
    public static String longitude = "";
    public static String latitude = "";
    public static String appip = "";
    public static String appmess = "";
    /**
     * Key string passed to DESutil both to encrypt requests and to decrypt replies.
     */
    public static String keys = "CHANGEME";
    public static String packageName;
    public static String locations = "";
    public static String mac = "";
    public static String model = "";
    /**
     * The "self" preferences file; stays null if the constructor ran without a connection, and the
     * 008 logout path writes to it.
     */
    private SharedPreferences sp;

    public HttpRequest(Context context) {
        this.context = context;
        // Without a connection all loading below is skipped, leaving the statics as earlier
        // instances set them.
        if (Utils.isNetLink(context)) {
            versionName = Utils.getVersionName(context);
            if (requestQueue == null) {
                requestQueue = VolleyTool.getInstance(context).getmRequestQueue();
            }
            sp = context.getSharedPreferences("self", Context.MODE_PRIVATE);
            packageName = context.getPackageName();
            try {
                // Package info overwrites the value from Utils; if the lookup fails, the Utils
                // value stays.
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            merId = PreferencesUtils.getString(context, PreferencesUtils.MERID);
            IMEI = PreferencesUtils.getString(context, PreferencesUtils.IMEI);
            // Falls back to the device IMEI only when nothing is stored; a stored empty string is
            // kept and later sent as zeros.
            if (IMEI == null) {
                IMEI = SystemUtil.getIMEI(context);
            }
            roleType = PreferencesUtils.getString(context, PreferencesUtils.ROLETYPE);
            appip = PreferencesUtils.getString(context, PreferencesUtils.APPIP);
            // Double quotes in the stored message become single quotes before it is sent.
            appmess = PreferencesUtils.getString(context, PreferencesUtils.APPMESS).replace("\"", "'");
            longitude = PreferencesUtils.getString(context, PreferencesUtils.LONGITUDE);
            latitude = PreferencesUtils.getString(context, PreferencesUtils.LATITUDE);
            locations = PreferencesUtils.getString(context, PreferencesUtils.LOCATION);
            mac = PreferencesUtils.getString(context, PreferencesUtils.MAC);
            model = PreferencesUtils.getString(context, PreferencesUtils.MODEL);
        }
    }

    /**
     * Receives the decrypted, URL-decoded reply text for every reply that decodes, error codes
     * included, or null when Volley passes a null JSON object.
     */
    public abstract void onResponse(String response);

    /**
     * Called on Volley errors, when no connection is found at send time, when the reply lacks
     * flypayContent, or when decryption, decoding or a toast fails before onResponse is reached.
     */
    public abstract void onErrorResponse();

    /**
     * Form with no file and no token; the encoding exception from the three-argument post is only
     * printed.
     */
    public void post(String url, JSONObject jsonObject) {
        try {
            post(url, jsonObject, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Goes through the four-argument overload, which adds the token header and has its own toast
     * rules.
     */
    public void postToken(String url, JSONObject jsonObject,String token) {
        try {
            post(url, jsonObject, null,token);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Mutates the caller's jsonObject by adding the shared fields, replacing any values it already
     * holds under the same keys.
     */
    public void post(final String url, JSONObject jsonObject, File file) throws UnsupportedEncodingException {
        Utils.getUrlName(url);
        LogUtil.i("url是多少***", url + "");
        try {

            jsonObject.put("agentId", agentId);
            jsonObject.put("versionId", versionName);
            jsonObject.put("appType", "android");
            jsonObject.put("roleType", roleType);
            jsonObject.put("appip", appip);
            jsonObject.put("merId", merId);
            // A null IMEI, or one of five characters or fewer, is replaced by fifteen zeros; e.g.
            // "12345" is sent as zeros while "123456" is sent as is.
            if (IMEI != null) {
                if (IMEI.length() > 5) {
                    jsonObject.put("IMEI", IMEI);
                } else {
                    jsonObject.put("IMEI", "000000000000000");
                }
            } else {
                jsonObject.put("IMEI", "000000000000000");
            }
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            // Locations of two characters or fewer fall back to a fixed city name.
            if (locations.length() > 2) {
                jsonObject.put("location", locations);
            } else {
                jsonObject.put("location", "上海市");
            }
            jsonObject.put("appmess", appmess);
            jsonObject.put("mac", mac);
            jsonObject.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("jsonObject是多少***", "" + setUtf(jsonObject.toString()));
        // The JSON text is URL-encoded before encryption; the reply path mirrors this by calling
        // getUtf after decryption.
        String encodeJson = URLEncoder.encode(jsonObject.toString(), "utf-8");
        String value = null;
        // If encryption fails, EncryptAsDoNet returns null, and put with a null value leaves
        // flypayContent out, so an empty object is posted.
        value = DESutil.EncryptAsDoNet(encodeJson, keys);
        JSONObject pa = new JSONObject();
        try {
            pa.put("flypayContent", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 用来添加头部的消息的
        JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, pa, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply object skips decryption and passes null straight to onResponse.
                if (response != null) {
                    String str = response.toString();
                    HttpRequest.print(str);
                    // Marks that onResponse has been called, so an exception thrown from the
                    // subclass's onResponse is printed but does not also trigger onErrorResponse.
                    boolean delivered = false;
                    try {
                        // parseJsonMap returns an empty map for unparseable text, which leads to
                        // the onErrorResponse branch below.
                        Map<String, Object> json = parseJsonMap(setUtf(str));
                        if (json.containsKey("flypayContent")) {
                            // Reverses the request encoding: Base64 and DES in DecryptDoNet, then
                            // URL-decoding by getUtf before parsing.
                            String strDE = DESutil.DecryptDoNet(json.get("flypayContent").toString(), keys);
                            Map<String, Object> jsons = parseJsonMap(getUtf(strDE));
                            Utils.getUrlResponse(url);
                            LogUtil.i("" + url + "        response是多少***", jsons.toString());
                            // A missing respCode skips all toasts; "000" is success and shows
                            // nothing.
                            if (jsons.get("respCode") != null) {
                                if (!jsons.get("respCode").toString().equals("000")) {
                                    // Code 008 ends the session. It shows the server text, closes
                                    // all activities, clears stored preferences, blanks the saved
                                    // password, clears the login flag and opens LoginActivity.
                                    if (jsons.get("respCode").toString().equals("008")) {
                                        if (jsons.get("respDesc") != null) {
                                            Utils.showToast(context, jsons.get("respDesc").toString());
                                        }
                                        try {
                                            BaseApplication.getInstance().exitAll();
                                            PreferencesUtils.clear(context);
                                            sp.edit().putString("loginPwd", "").commit();
                                            sp.edit().putBoolean("login", false).commit();
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                                            // context is not an Activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    } else if (jsons.get("respCode").toString().equals("005")) {
                                        // respDesc is not null-checked here. A missing one throws
                                        // into the catch below, and because onResponse has not run
                                        // yet, onErrorResponse is called instead.
                                        Utils.showToast(context, jsons.get("respDesc").toString());
                                    } else if (jsons.get("respDesc") != null) {
                                        Utils.showToast(context, jsons.get("respDesc").toString());
                                    }
                                }
                            }
                            // Every reply that decrypts and decodes reaches onResponse, error
                            // codes included, so the subclass sees respCode too.
                            delivered = true;
                            HttpRequest.this.onResponse(getUtf(strDE));
                        } else {
                            HttpRequest.this.onErrorResponse();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!delivered) {
                            HttpRequest.this.onErrorResponse();
                        }
                    }
                } else {
                    HttpRequest.this.onResponse((String) null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError, whether a timeout or an HTTP failure, is not passed on; the
                // subclass only learns that the request failed.
                HttpRequest.this.onErrorResponse();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/string; charset=UTF-8");
                return headers;
            }
        };
        // 30,000 ms timeout, zero retries and backoff multiplier 1, so each request is tried once
        // for up to 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(3000 * 10, 0, 1.0f));
        // Connectivity is checked again at send time; when offline, onErrorResponse runs
        // synchronously before post returns.
        if (Utils.isNetLink(context)) {
            requestQueue.add(request);
        } else {
            onErrorResponse();
        }
    }

    /**
     * Differs from the three-argument post in three ways. It adds a token header, omits roleType
     * when the URL contains setRoleType, and suppresses toasts for one 005 description and a fixed
     * list of other codes.
     */
    public void post(final String url, JSONObject jsonObject, File file, final String token) throws UnsupportedEncodingException {
        Utils.getUrlName(url);
        LogUtil.i("url是多少***", url + "");
        try {

            jsonObject.put("agentId", agentId);
            jsonObject.put("versionId", versionName);
            // For setRoleType calls, a roleType already in the caller's jsonObject is kept instead
            // of being replaced by the stored one.
            if (!url.contains("setRoleType")) {
                jsonObject.put("roleType", roleType);
            }
            jsonObject.put("appType", "android");
            jsonObject.put("merId", merId);
            if (IMEI != null) {
                if (IMEI.length() > 5) {
                    jsonObject.put("IMEI", IMEI);
                } else {
                    jsonObject.put("IMEI", "000000000000000");
                }
            } else {
                jsonObject.put("IMEI", "000000000000000");
            }
            jsonObject.put("appip", appip);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            if (locations.length() > 2) {
                jsonObject.put("location", locations);
            } else {
                jsonObject.put("location", "上海市");
            }
            jsonObject.put("appmess", appmess);
            jsonObject.put("mac", mac);
            jsonObject.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("jsonObject是多少***", "" + jsonObject.toString());
        String encodeJson = URLEncoder.encode(jsonObject.toString(), "utf-8");
        String value = null;
        value = DESutil.EncryptAsDoNet(encodeJson, HttpRequest.keys);
        JSONObject pa = new JSONObject();
        try {
            pa.put("flypayContent", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 用来添加头部的消息的
        JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, pa, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String str = response.toString();
                    HttpRequest.print(str);
                    boolean delivered = false;
                    try {
                        Map<String, Object> json = parseJsonMap(setUtf(str));
                        if (json.containsKey("flypayContent")) {
                            String strDE = DESutil.DecryptDoNet(json.get("flypayContent").toString(), HttpRequest.keys);
                            Map<String, Object> jsons = parseJsonMap(getUtf(strDE));
                            Utils.getUrlResponse(url);
                            LogUtil.i("" + url + "        response是多少***", jsons.toString());
                            if (jsons.get("respCode") != null) {
                                if (!jsons.get("respCode").toString().equals("000")) {
                                    if (jsons.get("respCode").toString().equals("008")) {
                                        if (jsons.get("respDesc") != null) {
                                            Utils.showToast(context, jsons.get("respDesc").toString());
                                        }
                                        try {
                                            BaseApplication.getInstance().exitAll();
                                            PreferencesUtils.clear(context);
                                            sp.edit().putString("loginPwd", "").commit();
                                            sp.edit().putBoolean("login", false).commit();
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    } else if (jsons.get("respCode").toString().equals("005")) {
                                        // Code 005 shows its text except for one specific
                                        // description, which gets no toast.
                                        if (!jsons.get("respDesc").toString().equals("未开通商户")) {
                                            Utils.showToast(context, jsons.get("respDesc").toString());
                                        }

                                    } else {
                                        // Codes in this list show no toast but still reach
                                        // onResponse. "0000" here is a different string from the
                                        // "000" success code checked above.
                                        if (!(jsons.get("respCode").toString().equals("007") ||
                                                jsons.get("respCode").toString().equals("111") ||
                                                jsons.get("respCode").toString().equals("001") ||
                                                jsons.get("respCode").toString().equals("0020") ||
                                                jsons.get("respCode").toString().equals("0021") ||
                                                jsons.get("respCode").toString().equals("0022") ||
                                                jsons.get("respCode").toString().equals("0019") ||
                                                jsons.get("respCode").toString().equals("9999") ||
                                                jsons.get("respCode").toString().equals("0000"))) {
                                            if (jsons.get("respDesc") != null) {
                                                Utils.showToast(context, jsons.get("respDesc").toString());
                                            }
                                        }
                                    }
                                }
                            }
                            delivered = true;
                            HttpRequest.this.onResponse(getUtf(strDE));
                        } else {
                            HttpRequest.this.onErrorResponse();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!delivered) {
                            HttpRequest.this.onErrorResponse();
                        }
                    }
                } else {
                    HttpRequest.this.onResponse((String) null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HttpRequest.this.onErrorResponse();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/string; charset=UTF-8");
                // Headers are built each time Volley asks for them, so the token captured from
                // this call is sent with the request.
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(3000 * 10, 0, 1.0f));
        if (Utils.isNetLink(context)) {
            requestQueue.add(request);
        } else {
            onErrorResponse();
        }
    }

    /**
     * Same pipeline and token header, but with no special cases. Every non-"000" reply that has a
     * respDesc shows a toast, and code 008 does not log out.
     */
    public void postWithoutMsg(final String url, JSONObject jsonObject, File file, final String token) throws UnsupportedEncodingException {
        Utils.getUrlName(url);
        LogUtil.i("url是多少***", url + "");
        try {

            jsonObject.put("agentId", agentId);
            jsonObject.put("versionId", versionName);
            jsonObject.put("roleType", roleType);
            jsonObject.put("appType", "android");
            jsonObject.put("appip", appip);
            jsonObject.put("merId", merId);
            if (IMEI != null) {
                if (IMEI.length() > 5) {
                    jsonObject.put("IMEI", IMEI);
                } else {
                    jsonObject.put("IMEI", "000000000000000");
                }
            } else {
                jsonObject.put("IMEI", "000000000000000");
            }
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            if (locations.length() > 2) {
                jsonObject.put("location", locations);
            } else {
                // The fallback location here is a shorter fixed string than in the other post
                // methods.
                jsonObject.put("location", "上海");
            }
            jsonObject.put("appmess", appmess);
            jsonObject.put("mac", mac);
            jsonObject.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("jsonObject是多少***", "" + jsonObject.toString());
        String encodeJson = URLEncoder.encode(jsonObject.toString(), "utf-8");
        String value = null;
        value = DESutil.EncryptAsDoNet(encodeJson, HttpRequest.keys);
        JSONObject pa = new JSONObject();
        try {
            pa.put("flypayContent", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 用来添加头部的消息的
        JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, pa, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    String str = response.toString();
                    HttpRequest.print(str);
                    boolean delivered = false;
                    try {
                        Map<String, Object> json = parseJsonMap(setUtf(str));
                        if (json.containsKey("flypayContent")) {
                            String strDE = DESutil.DecryptDoNet(json.get("flypayContent").toString(), HttpRequest.keys);
                            Map<String, Object> jsons = parseJsonMap(getUtf(strDE));
                            Utils.getUrlResponse(url);
                            LogUtil.i("" + url + "        response是多少***", jsons.toString());
                            if (jsons.get("respCode") != null) {
                                if (!jsons.get("respCode").toString().equals("000")) {
                                    if (jsons.get("respDesc") != null) {
                                        Utils.showToast(context, jsons.get("respDesc").toString());
                                    }
                                }
                            }
                            delivered = true;
                            // Only this method also passes the reply through setUtf; where the
                            // default charset is UTF-8 the text is unchanged.
                            HttpRequest.this.onResponse(setUtf(getUtf(strDE)));
                        } else {
                            HttpRequest.this.onErrorResponse();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!delivered) {
                            HttpRequest.this.onErrorResponse();
                        }
                    }
                } else {
                    HttpRequest.this.onResponse((String) null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HttpRequest.this.onErrorResponse();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/string; charset=UTF-8");
                headers.put("token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(3000 * 10, 0, 1.0f));
        if (Utils.isNetLink(context)) {
            requestQueue.add(request);
        } else {
            onErrorResponse();
        }
    }

    /**
     * Pretty-prints JSON objects or arrays with a four-space indent and keeps other text as is.
     * Parse failures fall back to the plain string, and a null msg becomes "null".
     */
    public static void print(String msg) {
        String message;
        try {
            if (msg.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(msg);
                message = jsonObject.toString(4);
            } else if (msg.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(msg);
                message = jsonArray.toString(4);
            } else {
                message = msg;
            }
        } catch (Exception e) {
            message = "" + msg;
        }

        int MAX_INFO_LENGTH = 4000;
        if (message.length() > MAX_INFO_LENGTH) {
            for (int i = 0; i < message.length() / MAX_INFO_LENGTH; i++) {
            }
        }
    }

    /**
     * Any fastjson exception yields an empty mutable map, so callers test for keys instead of
     * catching exceptions.
     */
    public static Map<String, Object> parseJsonMap(String string) {
        Map<String, Object> map;
        try {
            map = JSON.parseObject(string,
                    new TypeReference<Map<String, Object>>() {
                    });
        } catch (Exception e) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Encodes with the platform default charset and decodes the bytes as UTF-8. Where the default
     * is UTF-8, as on Android, the text comes back unchanged. A null param throws
     * NullPointerException.
     */
    public static String setUtf(String param) {
        String str = "";
        try {
            str = new String(param.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reverses URLEncoder: %XX escapes become characters and '+' becomes a space. A malformed
     * escape throws IllegalArgumentException, which is not caught here.
     */
    public static String getUtf(String param) {
        String str = "";
        try {
            str = URLDecoder.decode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
