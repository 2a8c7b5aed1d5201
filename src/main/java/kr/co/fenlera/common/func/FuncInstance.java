/*
 * Base for pluggable functions: each subclass keeps the Context it was built with and does its
 * setup in load().
 */
package kr.co.fenlera.common.func;

import android.content.Context;

abstract public class FuncInstance {
    protected Context context = null;

    public abstract void load();

    public FuncInstance(Context ctx) {
        this.context = ctx;
    }
}
