/*
 * Abstract base for one HTTP call with retries: a subclass implements request() to call sendGet, a
 * sendPost overload or downloadFile, and receives the outcome through three callbacks. Each send
 * method first checks connectivity (only when a Context was given) and the URL, records the
 * matching Error in a shared field, and reports precheck failures through onError on the caller's
 * thread. Otherwise it hands the work to an AsyncTask. Callbacks run from that task's
 * doInBackground. From onError a subclass may call retry, which uses the recorded Error to choose
 * between rescheduling request() on a Timer and calling onRetryAttemptsFinished.
 */
package com.am.analytics.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class AMHttpRequest {
    /**
     * Used as the retry wait when delay is zero or negative at send time; one minute.
     */
    public final static int DEFAULT_DELAY_IN_MILLISECONDS = 60000;
    /**
     * Counted against currentAttempt, which starts at 1: failures 1 and 2 each reschedule and the
     * third gives up, so at most three requests run for errors routed through checkAttempts.
     */
    public final static int DEFAULT_MAX_RETRY_ATTEMPT_COUNT = 2;
    /**
     * Connection timeout used by both Requester and Downloader, while soTimeout only reaches
     * Requester and readTimeout only reaches Downloader.
     */
    public final static int DEFAULT_CON_TIMEOUT_IN_MILLISECONDS = 30000;
    public final static int DEFAULT_SO_TIMEOUT_IN_MILLISECONDS = 30000;
    public final static int DEFAULT_READ_TIMEOUT_IN_MILLISECONDS = 30000;

    private int delay;
    private int conTimeOut;
    private int soTimeout;
    private int readTimeout;

    private int maxRetryAttemptsCount;
    /**
     * Only the constructor and checkAttempts assign this, so the count covers every retry made
     * through one instance.
     */
    private int currentAttempt;

    /**
     * Shared by the send methods, the background tasks and retry: each failing precheck sets it
     * before throwing, and it is set to UNKNOWN just before work is handed off, so any failure
     * inside a task is reported and retried as UNKNOWN.
     */
    private Error error;

    protected String url;
    /**
     * Null when built with the URL-only constructor, which turns off the connectivity check in
     * every send method.
     */
    protected Context context;

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setConTimeOut(int conTimeOut) {
        this.conTimeOut = conTimeOut;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setMaxRetryAttemptsCount(int maxRetryAttemptsCount) {
        this.maxRetryAttemptsCount = maxRetryAttemptsCount;
    }

    public AMHttpRequest(final Context context, final String url) {
        setDelay(DEFAULT_DELAY_IN_MILLISECONDS);
        setConTimeOut(DEFAULT_CON_TIMEOUT_IN_MILLISECONDS);
        setSoTimeout(DEFAULT_SO_TIMEOUT_IN_MILLISECONDS);
        setReadTimeout(DEFAULT_READ_TIMEOUT_IN_MILLISECONDS);
        setMaxRetryAttemptsCount(DEFAULT_MAX_RETRY_ATTEMPT_COUNT);
        this.context = context;
        this.url = url;
        this.currentAttempt = 1;
    }

    public AMHttpRequest(final String url) {
        this(null, url);
    }

    /**
     * Called from doInBackground, so it runs on the AsyncTask worker thread; downloads pass the
     * fixed text "downloaded" rather than the file contents.
     */
    protected abstract void onSuccess(final String result);

    /**
     * Runs on the caller's thread for failed prechecks and on the worker thread for failures
     * during the request; the Error tells a subclass what retry will do.
     */
    protected abstract void onError(final Error error, final Exception e);

    /**
     * Reached from retry at once for INVALID_PARAMS, or for UNKNOWN after the attempt limit.
     */
    protected abstract void onRetryAttemptsFinished();

    protected void sendGet() {
        // A delay set to zero or less is replaced here, so a later retry() waits one minute;
        // retry(int) with an explicit value skips this.
        if (delay <= 0) {
            delay = DEFAULT_DELAY_IN_MILLISECONDS;
        }
        try {
            if (context != null && !Connectivity.isConnected(context)) {
                error = Error.NO_INTERNET_CONNECTION;
                throw new Exception("NO INTERNET CONNECTION.");
            }
            if (url == null || url.length() == 0) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send GET request. Invalid URL: " + url);
            }
            error = Error.UNKNOWN;
            HttpGet httpGet = new HttpGet(url);
            // execute returns at once; the outcome arrives later through onSuccess or onError.
            new Requester().execute(httpGet);
        } catch (Exception e) {
            onError(error, e);
        }
    }

    protected void sendPost() {
        Map<String, String> headers = new HashMap<String, String>();
        // An empty body and an empty header map pass the null checks, so this sends a POST with an
        // empty UTF-8 entity.
        sendPost("", headers);
    }

    protected void sendPost(Map<String, String> headers) {
        sendPost("", headers);
    }

    protected void sendPost(String data) {
        Map<String, String> headers = new HashMap<String, String>();
        sendPost(data, headers);
    }

    protected void sendPost(String data, Map<String, String> headers) {
        if (delay <= 0) {
            delay = DEFAULT_DELAY_IN_MILLISECONDS;
        }
        try {
            if (context != null && !Connectivity.isConnected(context)) {
                error = Error.NO_INTERNET_CONNECTION;
                throw new Exception("NO INTERNET CONNECTION.");
            }
            if (url == null || url.length() == 0) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Invalid URL: " + url);
            }
            HttpPost httpPost = new HttpPost(url);
            // Null data or headers count as INVALID_PARAMS, which retry turns into
            // onRetryAttemptsFinished without another attempt.
            if (data == null) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Data null.");
            }
            if (headers == null) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Headers null.");
            }
            try {
                StringEntity entity = new StringEntity(data, "UTF-8");
                httpPost.setEntity(entity);
            } catch (Exception e) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't send POST request. Invalid Data: " + data);
            }
            error = Error.UNKNOWN;
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpPost.setHeader(header.getKey(), header.getValue());
            }
            new Requester().execute(httpPost);
        } catch (Exception e) {
            onError(error, e);
        }
    }

    protected void downloadFile(String destinationFileName) {
        downloadFile(destinationFileName, new String[] {});
    }

    /**
     * With no allowed types every content type is accepted; otherwise the response type must equal
     * one of them exactly.
     */
    protected void downloadFile(String destinationFileName, String... allowedContentTypes) {
        if (delay <= 0) {
            delay = DEFAULT_DELAY_IN_MILLISECONDS;
        }
        try {
            if (context != null && !Connectivity.isConnected(context)) {
                error = Error.NO_INTERNET_CONNECTION;
                throw new Exception("NO INTERNET CONNECTION.");
            }
            if (url == null || url.length() == 0) {
                error = Error.INVALID_PARAMS;
                throw new Exception("Couldn't download file. Invalid URL: " + url);
            }
            error = Error.UNKNOWN;
            // First param is the destination file, the rest are allowed content types
            List<String> params = new ArrayList<String>();
            // Packs everything into one String array for the task: index 0 is the file path and
            // the rest are content types, e.g. ("a.zip", "application/zip") becomes [a.zip,
            // application/zip].
            params.add(0, destinationFileName);
            if (allowedContentTypes != null && allowedContentTypes.length > 0) {
                Collections.addAll(params, allowedContentTypes);
            }
            String[] p = params.toArray(new String[params.size()]);
            new Downloader().execute(p);
        } catch (Exception e) {
            onError(error, e);
        }
    }

    protected void retry() {
        retry(delay);
    }

    /**
     * Precondition: a send method must have run first, since switching on a null error throws
     * NullPointerException.
     */
    protected void retry(int delay) {
        switch (error) {
            // No-connection retries never touch currentAttempt, so they repeat after each delay
            // for as long as the subclass keeps calling retry.
            case NO_INTERNET_CONNECTION:
                startTimer(delay);
                break;
            case INVALID_PARAMS:
                onRetryAttemptsFinished();
                break;
            default:
                checkAttempts(delay);
                break;
        }
    }

    protected int getCurrentAttempt() {
        return currentAttempt;
    }

    private void checkAttempts(int delay) {
        // Example with the default limit 2: attempt 1 fails, 1 <= 2 so it becomes 2 and
        // reschedules; attempt 2 fails, becomes 3 and reschedules; attempt 3 fails, 3 > 2, so
        // onRetryAttemptsFinished runs.
        if (currentAttempt <= maxRetryAttemptsCount) {
            currentAttempt++;
            startTimer(delay);
        } else {
            onRetryAttemptsFinished();
        }
    }

    /**
     * The subclass should call one send method here; the retry timer calls it again later on the
     * Timer's thread.
     */
    protected abstract void request();

    private void startTimer(int delay) {
        // A new Timer per retry, which runs request() once after delay milliseconds on that
        // Timer's own thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                request();
            }
        };
        timer.schedule(task, delay);
    }

    private class Requester extends AsyncTask<HttpUriRequest, Void, Void> {
        InputStream is;
        BufferedReader bReader;
        StringBuilder response;
        Exception exception;

        public Requester() {
            is = null;
            bReader = null;
            response = new StringBuilder();
            exception = null;
        }

        @Override
        protected Void doInBackground(HttpUriRequest... httpMethod) {
            DefaultHttpClient httpClient = null;
            try {
                // A fresh client per call carries the configured connection and socket timeouts;
                // its connection manager is shut down in finally.
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, conTimeOut);
                HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
                httpClient = new DefaultHttpClient(httpParams);
                HttpResponse httpResponse = httpClient.execute(httpMethod[0]);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any status but 200, including other 2xx codes, is treated as a failure and
                // reported with the body unread.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new Exception("Status code: " + statusCode);
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
                bReader = new BufferedReader(new InputStreamReader(is));
                String line;
                // readLine drops line breaks, so a body "a\nb" is delivered as "ab".
                while ((line = bReader.readLine()) != null) {
                    response.append(line);
                }
            } catch (Exception e) {
                exception = e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (Exception e) {
                    }
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // The callbacks run here inside doInBackground, on the worker thread, after the
            // stream, reader and client have been closed.
            if (exception != null) {
                onError(error, exception);
            } else {
                onSuccess(response.toString());
            }
            return null;
        }
    }

    private class Downloader extends AsyncTask<String, Void, Void> {
        Exception exception;

        public Downloader() {
            exception = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            InputStream is = null;
            BufferedOutputStream bos = null;
            try {
                boolean allowed = false;
                // Reads the outer url field when the task runs, not when downloadFile was called.
                URL url = new URL(AMHttpRequest.this.url);
                URLConnection conn = url.openConnection();
                conn.setReadTimeout(readTimeout);
                conn.setConnectTimeout(conTimeOut);
                conn.connect();
                if (params.length > 1) {
                    for (int i = 1; i < params.length; i++) {
                        // Exact string comparison: a server type such as "text/html;
                        // charset=UTF-8" does not match "text/html", and a null content type
                        // throws and reaches onError.
                        if (conn.getContentType().equals(params[i])) {
                            allowed = true;
                            break;
                        }
                    }
                } else {
                    allowed = true;
                }
                if (allowed) {
                    is = new BufferedInputStream(url.openStream());
                    File file = new File(params[0]);
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    byte buffer[] = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                    }
                    bos.flush();
                } else {
                    // A rejected type is reported with error still UNKNOWN, so retry counts it as
                    // an attempt.
                    throw new Exception("Content type not allowed: " + conn.getContentType());
                }
            } catch (Exception e) {
                exception = e;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (exception != null) {
                onError(error, exception);
            } else {
                onSuccess("downloaded");
            }
            return null;
        }
    }

    /**
     * Chooses the retry path: NO_INTERNET_CONNECTION waits without counting, INVALID_PARAMS stops,
     * UNKNOWN counts against the limit.
     */
    public static enum Error {
        NO_INTERNET_CONNECTION, INVALID_PARAMS, UNKNOWN
    }
}
