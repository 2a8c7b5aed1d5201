// Stand-in for rsea.tool.http.resource.HttpBaseResource of the outside rsea.tool library (not served by any registry).
package rsea.tool.http.resource;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request: url, fields (ap), headers, and how the answer is read (headerParsor, parsor).
 * The method comes from the class's @ResourceInfo (POST when absent).
 */
public abstract class HttpBaseResource {

    protected String req_url;
    protected Map<String, String> reqHeaders = new HashMap<>();
    protected JSONObject responseData;
    protected boolean ignoreError = false;

    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean multiPart = false;

    /**
     * Adds a request field. With useMultiPart(), a key starting with "$" uploads the file at the
     * path given as value, under the key without "$".
     */
    public HttpBaseResource ap(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public HttpBaseResource useMultiPart() {
        multiPart = true;
        return this;
    }

    public abstract void setParameter(String... params);

    public abstract JSONObject body();

    protected abstract String charSet();

    public abstract void headerParsor(HttpURLConnection conn) throws Exception;

    protected abstract void parsor(InputStream in) throws Exception;

    public String getMethod() {
        ResourceInfo info = getClass().getAnnotation(ResourceInfo.class);
        return info == null ? "POST" : info.method().toUpperCase();
    }

    /**
     * Sends the request and hands the answer to headerParsor and parsor (redirects are not
     * followed, so 3xx answers and their headers reach the resource).
     * Returns 0 when the answer was taken, else the failed HTTP status. With ignoreError a failed
     * status or IO error is taken too, and parsor gets null. Throws on IO or parse errors.
     */
    public int execute() throws Exception {
        HttpURLConnection conn = null;
        try {
            int status;
            try {
                conn = open();
                status = conn.getResponseCode();
            } catch (IOException e) {
                if (!ignoreError) throw e;
                parsor(null);
                return 0;
            }

            if (status >= 400) {
                if (!ignoreError) return status;
                headerParsor(conn);
                parsor(null);
                return 0;
            }

            headerParsor(conn);
            InputStream in = conn.getInputStream();
            try {
                parsor(in);
            } finally {
                in.close();
            }
            return 0;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        String method = multiPart ? "POST" : getMethod();
        String url = req_url;
        if ("GET".equals(method) && !params.isEmpty())
            url += (url.contains("?") ? "&" : "?") + encoded();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);
        for (Map.Entry<String, String> h : reqHeaders.entrySet())
            conn.setRequestProperty(h.getKey(), h.getValue());

        if (multiPart) {
            String boundary = "----RSHttp" + UUID.randomUUID().toString().replace("-", "");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeMultiPart(out, boundary);
            out.close();
        } else if ("POST".equals(method)) {
            byte[] body = encoded().getBytes(charSet());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charSet());
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        return conn;
    }

    private String encoded() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getKey(), charSet())).append('=')
                    .append(URLEncoder.encode(p.getValue(), charSet()));
        }
        return sb.toString();
    }

    private void writeMultiPart(DataOutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> p : params.entrySet()) {
            out.writeBytes("--" + boundary + "\r\n");
            if (p.getKey().startsWith("$")) {
                File file = new File(p.getValue());
                out.write(("Content-Disposition: form-data; name=\"" + p.getKey().substring(1)
                        + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes(charSet()));
                out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n").getBytes(charSet()));
                out.writeBytes("Content-Type: text/plain; charset=" + charSet() + "\r\n\r\n");
                out.write(p.getValue().getBytes(charSet()));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + boundary + "--\r\n");
    }
}
