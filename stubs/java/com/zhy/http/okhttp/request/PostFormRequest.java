/* Stand-in for the okhttp-utils library (com.zhy.http.okhttp): a POST form (or multipart, when files are given) request, written for this project from its callers. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormRequest {

    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final List<PostFormBuilder.FileInput> files;
    private final int id;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<PostFormBuilder.FileInput> files, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params == null ? new LinkedHashMap<String, String>() : params;
        this.headers = headers == null ? new LinkedHashMap<String, String>() : headers;
        this.files = files == null ? new ArrayList<PostFormBuilder.FileInput>() : files;
        this.id = id;
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    int getId() {
        return id;
    }

    /** Builds the okhttp request; throws IllegalArgumentException / NullPointerException on a bad url. */
    Request generateRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key are skipped and null values are sent as empty strings;
                // okhttp's own builders throw on a null.
                if (e.getKey() != null) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            for (PostFormBuilder.FileInput input : files) {
                String filename = input.filename != null ? input.filename : input.file.getName();
                multipart.addFormDataPart(input.key, filename,
                        RequestBody.create(MediaType.parse(guessMimeType(filename)), input.file));
            }
            body = multipart.build();
        }
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (tag != null) {
            builder.tag(tag);
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (e.getKey() != null) {
                builder.header(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return builder.build();
    }

    private static String guessMimeType(String name) {
        String type = null;
        try {
            type = URLConnection.guessContentTypeFromName(name);
        } catch (RuntimeException ignored) {
            // fall through to the default
        }
        return type != null ? type : "application/octet-stream";
    }
}
