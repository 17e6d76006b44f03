/*
 * Posts a multipart entity to a URL on an AsyncTask background thread and reports the outcome on
 * the main thread. doInBackground calls upload, which stores the HTTP status and response body in
 * fields and returns true only for status 200. doInBackground maps that result to 1 or 0.
 * onPostExecute then passes the stored body and status to the listener's success or failure
 * method.
 */
package cn.obrinex.lebo.tools;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * @ClassName: UploadTask
 */
public class UploadTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Optional listener; when it is null, the upload still runs but no result is reported.
     */
    private IUploadResult mUploadResult;

    private String mUploadUrl;

    /**
     * 上传后返回的信息
     */
    private String mBackString = "";

    /**
     * 上传后返回的状态
     */
    private int mStatus = 0;
    private MultipartEntity mMultipartEntity;

    /**
     * @param aUploadResult 上传结果返回接口
     */
    public UploadTask(IUploadResult aUploadResult, String aUploadUrl, MultipartEntity aMultipartEntity) {
        mUploadResult = aUploadResult;
        mUploadUrl = aUploadUrl;
        mMultipartEntity = aMultipartEntity;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (mUploadResult != null) {
            // doInBackground only ever returns 0 or 1, so a non-null listener gets exactly one of
            // its two methods called.
            if (result == 0) {
                mUploadResult.uploadFailed(mBackString, mStatus);
            }
            if (result == 1) {
                mUploadResult.uploadSuccess(mBackString, mStatus);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int result = 0;
        try {
            if (this.upload()) {
                result = 1;
            }
        } catch (Exception e) {
            // Any exception from upload, including a runtime one, is printed and leaves result at
            // 0, so it counts as a failure.
            e.printStackTrace();
        }
        return result;
    }

    private boolean upload() throws UnsupportedEncodingException {
        boolean result = false;
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(mUploadUrl);
        HttpParams httpParams = new BasicHttpParams();
        // Both the connect timeout and the read timeout are 5000 ms; a slower server raises an
        // IOException, which upload treats as failure.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        httpPost.setParams(httpParams);
        // Without an entity, the POST is sent with no body.
        if (mMultipartEntity != null) {
            httpPost.setEntity(mMultipartEntity);
        }
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // The status is saved before the body is read, so if reading the body fails,
            // uploadFailed still receives the real status code.
            mStatus = response.getStatusLine().getStatusCode();
            mBackString = EntityUtils.toString(response.getEntity());
            if (mStatus == HttpStatus.SC_OK) {
                result = true;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each call has its own client; its connections are closed once the body is read.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    public interface IUploadResult {

        public void uploadSuccess(String result, int code);

        public void uploadFailed(String result, int code);
    }

}
