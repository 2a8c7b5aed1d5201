package kr.co.fenlera.common.http;

import android.content.Context;

import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import rsea.tool.http.resource.HttpBaseResource;

/**
 * Base of the JSON resources: the answer body is read as one JSON object into responseData.
 */
public abstract class ResourceBase extends HttpBaseResource {

    public ResourceBase() {
    }

    /**
     * Builds the resource through its (Context) constructor.
     */
    public static <T extends ResourceBase> T instance(Class<T> cls, Context context) {
        try {
            // Needs a public constructor taking exactly one Context, since getConstructor finds
            // only public ones. A class with only a String constructor, like ResourceWingLogin,
            // cannot be built here.
            return cls.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            // Any failure, including one thrown by the constructor, becomes an unchecked exception
            // naming the class.
            throw new RuntimeException(cls.getName() + "(Context)", e);
        }
    }

    @Override
    public void setParameter(String... params) {

    }

    @Override
    public JSONObject body() {
        return responseData;
    }

    @Override
    protected String charSet() {
        return "utf-8";
    }

    @Override
    public void headerParsor(HttpURLConnection conn) throws Exception {

    }

    /**
     * An answer that is not a JSON object throws, so the request is reported as failed.
     */
    @Override
    protected void parsor(InputStream in) throws Exception {
        // The whole body is read into memory before parsing. An empty body or a JSON array throws
        // as well.
        responseData = new JSONObject(CharStreams.toString(new InputStreamReader(in, charSet())));
    }
}
