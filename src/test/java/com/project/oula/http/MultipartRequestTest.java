package com.project.oula.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultipartRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final Response.ErrorListener NO_ERROR = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /** Splits a multipart body the way a server does: part headers -> part content. */
    private static Map<String, String> parts(MultipartRequest request) {
        String type = request.getBodyContentType();
        assertTrue(type.startsWith("multipart/form-data; boundary="));
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        String body = new String(request.getBody(), StandardCharsets.UTF_8);
        assertTrue(body.endsWith(boundary + "--\r\n"));
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : body.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String disposition = headers.substring(headers.indexOf("Content-Disposition:"));
            disposition = disposition.split("\r\n")[0];
            parts.put(disposition, part.substring(split + 4, part.length() - 2));
        }
        return parts;
    }

    /** Face upload: token header, text fields, and every liveness picture under jarFileList. */
    @Test
    public void fileListPartsAndFieldsAsTheServerReadsThem() throws Exception {
        File a = tmp.newFile("a.webp");
        File b = tmp.newFile("b.webp");
        Files.write(a.toPath(), "AAA".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "BB".getBytes(StandardCharsets.UTF_8));
        Map<String, String> fields = new HashMap<>();
        fields.put("merId", "M0001");
        fields.put("location", "上海市");
        final List<String> answers = new ArrayList<>();
        MultipartRequest request = new MultipartRequest(RuntimeEnvironment.getApplication(), "tk-42",
                "http://127.0.0.1:1/loginVerify", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                answers.add(response);
            }
        }, NO_ERROR, "jarFileList", Arrays.asList(a, b), fields);

        assertEquals("tk-42", request.getHeaders().get("token"));
        Map<String, String> parts = parts(request);
        assertEquals(4, parts.size());
        assertEquals("M0001", parts.get("Content-Disposition: form-data; name=\"merId\""));
        assertEquals("上海市", parts.get("Content-Disposition: form-data; name=\"location\""));
        assertEquals("AAA", parts.get("Content-Disposition: form-data; name=\"jarFileList\"; filename=\"a.webp\""));
        assertEquals("BB", parts.get("Content-Disposition: form-data; name=\"jarFileList\"; filename=\"b.webp\""));

        // the answer is plain JSON, handed over unchanged
        String json = "{\"respCode\":\"000\",\"respDesc\":\"成功\"}";
        Response<String> parsed = request.parseNetworkResponse(new NetworkResponse(
                json.getBytes(StandardCharsets.UTF_8), Collections.singletonMap("Content-Type", "application/json;charset=UTF-8")));
        request.deliverResponse(parsed.result);
        assertEquals(Collections.singletonList(json), answers);
    }

    /** Avatar upload: one file under jarFile. */
    @Test
    public void singleFileGoesUnderJarFile() throws Exception {
        File avatar = tmp.newFile("avatar_crop.jpg");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        MultipartRequest request = new MultipartRequest(RuntimeEnvironment.getApplication(), "tk-42",
                "http://127.0.0.1:1/uploadFaceImg", null, NO_ERROR, "jarFile", avatar,
                Collections.singletonMap("appType", "android"));
        Map<String, String> parts = parts(request);
        assertEquals("android", parts.get("Content-Disposition: form-data; name=\"appType\""));
        assertEquals(new String(new byte[]{1, 2, 3}, StandardCharsets.UTF_8),
                parts.get("Content-Disposition: form-data; name=\"jarFile\"; filename=\"avatar_crop.jpg\""));
    }
}
