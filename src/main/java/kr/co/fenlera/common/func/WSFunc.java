/*
 * Builds and holds named FuncInstance plug-ins that are listed in AppProperties. load(ctx) scans
 * every property key of the form app.func.<name>.class and reflectively creates the class named by
 * its value, through a public constructor that takes a Context. It stores the object under <name>,
 * then calls its load(). instance(name) only looks things up, so it returns null until load(ctx)
 * has registered that name. The single shared WSFunc holds the map, so calling load(ctx) again
 * replaces entries with fresh objects.
 */
package kr.co.fenlera.common.func;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;

import kr.co.fenlera.common.AppProperties;

public class WSFunc {
    /**
     * Lazily created under the class lock in getInstance(), so concurrent first calls still yield
     * one object.
     */
    private static WSFunc _func = null;

    public static WSFunc getInstance() {
        synchronized (WSFunc.class) {
            if (_func == null)
                _func = new WSFunc();
        }
        return _func;
    }

    private WSFunc() {
    }

    private HashMap<String, FuncInstance> instances = new HashMap();

    public void load(Context ctx) {
        // Instantiate every "app.func.<name>.class" entry and register it under <name>
        for (Enumeration<Object> e = AppProperties.getInstance().keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // Only keys with both the prefix and the suffix count; other application properties
            // are ignored.
            if (key.startsWith("app.func.") && key.endsWith(".class")) {
                try {
                    Class<?> clazz = Class.forName(AppProperties.getInstance().get(key));
                    Constructor<?> ctor = clazz.getConstructor(Context.class);
                    FuncInstance fi = (FuncInstance) ctor.newInstance(ctx);
                    // Derives the lookup name, for example key "app.func.push.class" becomes
                    // "push".
                    String finame = key;
                    finame = finame.replaceAll("app.func\\.", "");
                    finame = finame.replaceAll("\\.class", "");
                    instances.put(finame, fi);
                    // The instance is put in the map before its own load() runs, so it can be
                    // looked up even if that setup throws. Reflection failures are printed and
                    // that entry is skipped without stopping the scan.
                    fi.load();
                } catch (ClassNotFoundException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (InstantiationException e1) {
                    e1.printStackTrace();
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public FuncInstance instance(String name) {
        return instances.get(name);
    }
}
