/*
 * A lazily created single instance holding the key-value pairs read from assets/app.properties.
 * load must run before get or keys, since mProperties stays null until then. If the asset can't be
 * opened, the error is printed and any values loaded earlier are kept.
 */
package kr.co.fenlera.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class AppProperties {
    private static AppProperties _manager = null;
    private Properties mProperties;

    public static AppProperties getInstance(){
        if(null == _manager)
        {
            _manager = new AppProperties();
        }
        return _manager;
    }
    public void load(Context c){
        try {
            InputStream inputStream = c.getAssets().open("app.properties");
            mProperties = new Properties();
            mProperties.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public  String get(String key){
        return mProperties.getProperty( key );
    }
    public Enumeration<Object> keys(){
        return mProperties.keys();
    }
}
