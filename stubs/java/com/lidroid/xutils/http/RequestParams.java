// Stand-in for the xUtils library class com.lidroid.xutils.http.RequestParams: request headers
// and body fields, sent form-encoded, or as multipart/form-data when a File was added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the xUtils class, this stub keeps only headers and body fields: there is no
 * addQueryStringParameter, setBodyEntity or getEntity, and the body is written straight to an
 * HttpURLConnection rather than built as an HttpEntity.
 */
public class RequestParams {

    private static final String BOUNDARY = "----RequestParamsBoundary7MA4YWxkTrZu0gW";

    private List<String[]> headers = new ArrayList<String[]>();
    private List<String> bodyNames = new ArrayList<String>();
    private List<Object> bodyValues = new ArrayList<Object>();

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        bodyNames.add(name);
        bodyValues.add(value);
    }

    public void addBodyParameter(String name, File file) {
        bodyNames.add(name);
        bodyValues.add(file);
    }

    /** Adds the headers (a null value is skipped) and, if withBody, writes the body fields. */
    void writeTo(HttpURLConnection conn, boolean withBody) throws IOException {
        for (String[] header : headers) {
            if (header[1] != null) {
                conn.addRequestProperty(header[0], header[1]);
            }
        }
        if (!withBody) {
            return;
        }
        boolean multipart = hasFile();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        try {
            if (multipart) {
                writeMultipart(out);
            } else {
                StringBuilder form = new StringBuilder();
                for (int i = 0; i < bodyNames.size(); i++) {
                    if (i > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(bodyNames.get(i), "UTF-8")).append('=')
                            .append(URLEncoder.encode((String) bodyValues.get(i), "UTF-8"));
                }
                out.write(form.toString().getBytes("UTF-8"));
            }
        } finally {
            out.close();
        }
    }

    private boolean hasFile() {
        for (Object value : bodyValues) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }

    private void writeMultipart(OutputStream out) throws IOException {
        for (int i = 0; i < bodyNames.size(); i++) {
            Object value = bodyValues.get(i);
            StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(bodyNames.get(i)).append('"');
            if (value instanceof File) {
                File file = (File) value;
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append((String) value);
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
