/*
 * Sends a crash log file to a fixed server endpoint as a multipart form. uploadCrashFile gathers
 * the stored user name, the app's version name and the device model. It adds them, along with
 * fixed OS and client-type text fields and the file itself, to one entity. It then hands that
 * entity to UploadTask, which posts it on a background thread.
 */
package cn.obrinex.lebo.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * ClassName: CrashUploadUtils
 */
public class CrashUploadUtils {
    private static final String URL = "http://203.0.113.10/clt/clt/addErrorLog.msp?";//外网地址
    private static final String CLIENT_TYPE = "无线乐播手机客户端";
    /**
     * Returns as soon as the task is started and the post happens later, so the file must still be
     * readable when the entity is written. Every text part is encoded as UTF-8, so the Chinese
     * client-type text is sent intact.
     */
    public static void uploadCrashFile(File crashFile) throws UnsupportedEncodingException {
        OperateSharePreferences sharePreferences = OperateSharePreferences.getInstance(MyApplication.getAppContext());
        String userName = "";
        MultipartEntity reqEntity = new MultipartEntity();
        String version = getVersionName(MyApplication.getAppContext());
        String phone = getMobileModel();
        userName = sharePreferences.getUserSName();
        reqEntity.addPart("userName",new StringBody(userName, Charset.forName("UTF-8")));
        reqEntity.addPart("clientVersion",new StringBody(version, Charset.forName("UTF-8")));
        reqEntity.addPart("WD_OS",new StringBody("android", Charset.forName("UTF-8")));
        reqEntity.addPart("phoneType",new StringBody(phone, Charset.forName("UTF-8")));
        reqEntity.addPart("fileName",new StringBody(crashFile.getName(), Charset.forName("UTF-8")));
        reqEntity.addPart("clientType",new StringBody(CLIENT_TYPE, Charset.forName("UTF-8")));
        reqEntity.addPart("fileContent",new FileBody(crashFile));
        // No result listener is given, so success or failure of the upload is never reported back
        // to the caller.
        UploadTask uploadTask = new UploadTask(null, URL, reqEntity);
        uploadTask.execute();
    }

    /**
     * 获取手机型号
     * @return
     */
    public static String getMobileModel() {
        return Build.MODEL;
    }

    /**
     * 获取应用版本名
     * @return
     */
    public static String getVersionName(Context context) {
        // Fallback that is returned when the package manager cannot find this app's own package
        // name.
        String versionName = "1.1.1";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
