package com.project.oula.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传（头像、活体照片）：请求头带 token，文本字段加若干文件，
 * 文件部分都用调用方给的字段名（jarFile 或 jarFileList）。服务端应答是明文 JSON，原样交给 listener。
 */
public class MultipartRequest extends Request<String> {

    private static final String LINE_END = "\r\n";

    private final String boundary = "----oula" + System.currentTimeMillis();
    private final Response.Listener<String> listener;
    private final String token;
    private final String filePartName;
    private final List<File> files;
    private final Map<String, String> params;

    public MultipartRequest(Context context, String token, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, String filePartName, List<File> files,
                            Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.token = token;
        this.filePartName = filePartName;
        this.files = files;
        this.params = params;
        setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0f));
    }

    public MultipartRequest(Context context, String token, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, String filePartName, File file,
                            Map<String, String> params) {
        this(context, token, url, listener, errorListener, filePartName, Collections.singletonList(file), params);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token == null ? "" : token);
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    write(out, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + (e.getValue() == null ? "" : e.getValue()) + LINE_END);
                }
            }
            for (File file : files) {
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + filePartName + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                out.write(Files.readAllBytes(file.toPath()));
                write(out, LINE_END);
            }
            write(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // Volley 把异常交给 ErrorListener（上传失败）
            throw new IllegalStateException("读取上传文件失败", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data, StandardCharsets.UTF_8);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
