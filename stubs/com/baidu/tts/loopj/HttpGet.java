// Stand-in for com.baidu.tts.loopj.HttpGet from the Baidu TTS SDK: the plain Apache HttpClient GET request.
package com.baidu.tts.loopj;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

    public HttpGet(String uri) {
        super(uri);
    }
}
