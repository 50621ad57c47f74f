package com.belmevia.ads.utils;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandlerUtil";
    public static CrashHandlerUtil instance;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public Context context;
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public CrashHandlerUtil() {

    }

    public static synchronized CrashHandlerUtil getInstance() {
        if (instance == null) {
            instance = new CrashHandlerUtil();
        }
        return instance;
    }

    /**
     * The handler installed before this call is kept, then this instance takes its place. A second
     * call keeps the handler found by the first, since this one hands crashes on to it.
     */
    public void init(Context context) {
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() == this) return;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //自定义异常（如果有多进程，请判断进程，主进程才上报）
        reportCrash(ex);
        // The crash then goes on to the handler installed before this one, as it would have
        // without the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        // With no handler before this one, the process is killed after a two-second pause; an
        // interrupt only shortens it.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    public final boolean reportCrash(Throwable throwable) {
        // A null throwable yields false. Otherwise init must have run first, since the package
        // name is read from context.
        if (throwable == null) return false;
        buildStackTrace(throwable);
        //根据日志自行打印
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageName", this.context.getPackageName());
            jsonObject.put("errMsg", stackTrace);
            jsonObject.put("code", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonObject.toString());

        return true;
    }

    public String stackTrace;

    public final String buildStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // 记得关闭
        pw.close();
        // The text is passed on through stackTrace, which reportCrash reads right after this call.
        stackTrace = writer.toString();
        return null;
    }

}
