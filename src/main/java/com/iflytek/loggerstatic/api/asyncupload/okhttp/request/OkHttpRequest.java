package com.iflytek.loggerstatic.api.asyncupload.okhttp.request;

import android.util.Pair;

import com.iflytek.loggerstatic.api.asyncupload.okhttp.OkHttpClientManager;
import com.iflytek.loggerstatic.api.asyncupload.okhttp.callback.ResultCallback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 日志上传的 HTTP 请求: GET(参数加在地址后)、表单 POST、以流为文件的 multipart 上传
 */
public class OkHttpRequest {

    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    public static class Builder {
        private String url;
        private Object tag;
        /**
         * LinkedHashMap keeps parameters in insertion order, so query strings, form fields and
         * multipart parts go out in the order they were added. A repeated key overwrites the
         * earlier value but keeps its first position.
         */
        private Map<String, String> params = new LinkedHashMap<String, String>();
        private List<Pair<String, InputStream>> inputStreams = new ArrayList<Pair<String, InputStream>>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder params(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        @SafeVarargs
        public final Builder inputStreams(Pair<String, InputStream>... streams) {
            for (Pair<String, InputStream> stream : streams) {
                inputStreams.add(stream);
            }
            return this;
        }

        /**
         * 异步 GET, 参数拼在地址后
         */
        public void get(ResultCallback<?> callback) {
            OkHttpClientManager.getInstance().execute(buildGet(), callback);
        }

        /**
         * 异步表单 POST
         */
        public void post(ResultCallback<?> callback) {
            OkHttpClientManager.getInstance().execute(buildPost(), callback);
        }

        /**
         * 同步表单 POST, 响应由 Gson 解析为 clazz
         */
        public <T> T post(Class<T> clazz) throws IOException {
            String body = OkHttpClientManager.getInstance().execute(buildPost());
            // A String target skips Gson, so the raw response body comes back unchanged.
            if (clazz == String.class) {
                return clazz.cast(body);
            }
            return OkHttpClientManager.getInstance().getGson().fromJson(body, clazz);
        }

        /**
         * 同步上传: 参数与流(作为文件)一起以 multipart 表单发送, 返回 Gson 解析的响应; 失败返回null
         */
        public Object uploadStreamScy() {
            try {
                MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty part.
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\""),
                            RequestBody.create(null, entry.getValue() == null ? "" : entry.getValue()));
                }
                for (Pair<String, InputStream> stream : inputStreams) {
                    // The whole stream is buffered in memory before the request is built. first
                    // serves as both the form field name and the file name.
                    byte[] data = readAll(stream.second);
                    builder.addFormDataPart(stream.first, stream.first, RequestBody.create(MEDIA_TYPE_STREAM, data));
                }
                Request request = new Request.Builder().url(url).tag(tag).post(builder.build()).build();
                String body = OkHttpClientManager.getInstance().execute(request);
                return OkHttpClientManager.getInstance().getGson().fromJson(body, Object.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private Request buildGet() {
            // HttpUrl.parse returns null for a malformed url, so a bad url throws
            // NullPointerException here.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addQueryParameter percent-encodes both the key and the value.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
        }

        private Request buildPost() {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            return new Request.Builder().url(url).tag(tag).post(form.build()).build();
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }
}
