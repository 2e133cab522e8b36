/*
 * Runs one HTTP GET or POST at a time on a background thread with the Apache HttpClient and
 * reports the outcome to a listener. A caller sets method, URI, params, headers and listener, then
 * calls Execute, which clears the previous result and starts a new AsyncTask. The worker fills
 * responseCode, responsePhrase, resultConnection or exception, and onPostExecute passes them to
 * SendCallback on the main thread as an HTTPResponseModel. Abort cancels the task and the request
 * and reports at once with Canceled set. isDoRequest makes a second Execute a no-op while a
 * request runs.
 */
package com.fenritix.kepokorea.utilities;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HTTPRequestUtility {
    /**
     * Sent as User-Agent on every request, before any caller headers.
     */
    private final String USER_AGENT = "Mozilla Firefox";
    private IListenerHTTPRequestGET mListener;
    private Context mContext;
    private HttpClient client;
    private HttpGet mHTTPGet;
    private HttpPost mHTTPPost;
    /**
     * Never cleared, so a reused instance resends all earlier params and headers.
     */
    private ArrayList<DictionaryModel> Params, Headers;
    private String URI, resultConnection = null, responsePhrase = null;
    private int Method = 0, responseCode = 0;
    private Exception exception = null;
    /**
     * True from Execute until onPostExecute or Abort; SendCallback reports Canceled as its
     * negation.
     */
    private boolean isDoRequest = false;
    private ASyncConnection mASyncConnection;

    public HTTPRequestUtility(Context context) {
        mContext = context;
        SetMethod(HTTPRequestUtility.METHOD_GET);
        Params = new ArrayList<>();
        Headers = new ArrayList<>();

        // Execute replaces this task each time, since an AsyncTask can be executed only once.
        mASyncConnection = new ASyncConnection();
    }

    /**
     * Values for SetMethod; the constructor defaults to GET.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public void SetMethod(int method){
        Method = method;
    }

    public void SetURI(String URI){
        this.URI = URI;
    }

    public void AddParam(String name, String value){
        Params.add(new DictionaryModel(name, value));
    }

    public void AddHeader(String name, String value){
        Headers.add(new DictionaryModel(name, value));
    }

    @SuppressWarnings("unchecked")
    public void Execute(){
        // A call while a request runs is ignored, not queued.
        if (!isDoRequest) {

            // Clearing the request handles keeps Abort from aborting a previous request's objects.
            mHTTPGet = null; mHTTPPost = null; client = null; isDoRequest = true;

            exception = null;
            responseCode = 0;
            resultConnection = null;
            responsePhrase = null;

            mASyncConnection = new ASyncConnection();
            // The thread pool lets this run alongside other AsyncTasks instead of waiting in the
            // serial queue.
            mASyncConnection.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    /**
     * Does nothing when idle. Clearing isDoRequest first makes the callback report Canceled true;
     * aborting the live request object makes the worker's execute or read fail.
     */
    public void Abort(){
        if (isDoRequest){
            isDoRequest = false;
            // The task then ends without reporting a second time.
            mASyncConnection.cancel(false);
            if (mHTTPGet != null){
                mHTTPGet.abort();
            }
            if (mHTTPPost != null){
                mHTTPPost.abort();
            }
        } else {
            return;
        }

        // Reports immediately on the calling thread with whatever fields are set so far, often a
        // null result and code 0.
        SendCallback();
    }

    private class ASyncConnection extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {

            // Any Method other than METHOD_GET sends a POST.
            if (Method == HTTPRequestUtility.METHOD_GET){
                requestGET();
            } else {
                requestPOST();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The callback runs while isDoRequest is still true, so it reports Canceled false, and
            // an Execute called from inside OnResult is ignored.
            SendCallback();
            isDoRequest = false;
        }
    }

    /**
     * Without a listener the outcome is dropped. Each call builds a new HTTPResponseModel, so the
     * listener may keep it.
     */
    private void SendCallback(){
        if (mListener != null){
            HTTPResponseModel data = new HTTPResponseModel();
            data.setCanceled(!isDoRequest);
            data.setError(exception);
            data.setResponseCode(responseCode);
            data.setResult(resultConnection);
            data.setResponsePhrase(responsePhrase);

            mListener.OnResult(mContext, data);
        }
    }

    private void requestPOST(){
        try{

            // A new client per request; no connection state is shared between calls.
            client = new DefaultHttpClient();
            mHTTPPost = new HttpPost(URI);

            mHTTPPost.addHeader("User-Agent", USER_AGENT);

            for(int i = 0; i < Headers.size(); i++){
                mHTTPPost.addHeader(Headers.get(i).getName(), Headers.get(i).getValue());
            }

            List<NameValuePair> urlParameters = new ArrayList<>();
            for (int i = 0; i < Params.size(); i++) {
                urlParameters.add(new BasicNameValuePair(Params.get(i).getName(), Params.get(i).getValue()));
            }

            // Parameters go form-encoded as UTF-8 in the body, not in the URL.
            mHTTPPost.setEntity(new UrlEncodedFormEntity(urlParameters, "UTF-8"));

            HttpResponse response = client.execute(mHTTPPost);

            // Status is stored before the body is read, so a failure while reading leaves both the
            // code and the exception set.
            responseCode = response.getStatusLine().getStatusCode();
            responsePhrase = response.getStatusLine().getReasonPhrase();

            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            // Lines are joined with no separator, so line breaks are lost: "a\nb" becomes "ab".
            StringBuffer result = new StringBuffer();
            String line;

            while ((line = rd.readLine()) != null) {
                result.append(line);
            }

            resultConnection = result.toString();

        } catch (Exception ex){
            // Failures are stored for the callback, since nothing on the worker thread could catch
            // a throw.
            exception = ex;
        }
    }

    private void requestGET(){
        try {
            String url = URI;

            // Params are appended without URL-encoding, e.g. (q,kpop),(p,2) gives URI?q=kpop&p=2.
            if (Params.size() > 0) {
                String strParams = "?";
                for (int i = 0; i < Params.size(); i++) {
                    strParams += Params.get(i).getName() + "=" + Params.get(i).getValue();
                    // An ampersand goes only between pairs, not after the last.
                    if (i < Params.size() - 1)
                        strParams += "&";
                }

                url += strParams;
            }

            client = new DefaultHttpClient();

            mHTTPGet = new HttpGet(url);

            // add request header
            mHTTPGet.addHeader("User-Agent", USER_AGENT);

            // addHeader appends, so a caller's User-Agent header is sent as a second one and does
            // not replace the default.
            for (int i = 0; i < Headers.size(); i++) {
                mHTTPGet.addHeader(Headers.get(i).getName(), Headers.get(i).getValue());
            }

            HttpResponse response = client.execute(mHTTPGet);
            responseCode = response.getStatusLine().getStatusCode();
            responsePhrase = response.getStatusLine().getReasonPhrase();

            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            StringBuffer result = new StringBuffer();
            String line = "";

            while ((line = rd.readLine()) != null) {
                result.append(line);
            }

            // Stays null if execute or reading throws; the exception is then set instead.
            resultConnection = result.toString();

        } catch (Exception ex){
            exception = ex;
        }
    }

    /**
     * Read only when SendCallback runs, so it can be set any time before the result arrives.
     */
    public void SetListener(IListenerHTTPRequestGET mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives the constructor's Context; called on the main thread after a normal finish, or on
     * Abort's calling thread.
     */
    public interface IListenerHTTPRequestGET{
        void OnResult(Context thisContext, HTTPResponseModel data);
    }

    /**
     * Name/value pair used for both params and headers.
     */
    public class DictionaryModel{
        private String Name;
        private String Value;

        public DictionaryModel(){}

        public DictionaryModel(String Name, String Value){
            setName(Name);
            setValue(Value);
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String value) {
            Value = value;
        }
    }

    /**
     * One request's outcome as given to the listener: Canceled is true only for a report sent by
     * Abort.
     */
    public class HTTPResponseModel{
        private boolean Canceled;
        private Exception Error;
        private int ResponseCode;
        private String Result;
        private String ResponsePhrase;

        public String getResult() {
            return Result;
        }

        public void setResult(String result) {
            Result = result;
        }

        public boolean isCanceled() {
            return Canceled;
        }

        public void setCanceled(boolean canceled) {
            Canceled = canceled;
        }

        public Exception getError() {
            return Error;
        }

        public void setError(Exception error) {
            Error = error;
        }

        public String getResponsePhrase() {
            return ResponsePhrase;
        }

        public void setResponsePhrase(String responsePhrase) {
            ResponsePhrase = responsePhrase;
        }

        public int getResponseCode() {
            return ResponseCode;
        }

        public void setResponseCode(int responseCode) {
            ResponseCode = responseCode;
        }
    }
}
