/*
 * Builds a POST from the parameters, files and headers that the setters put into insertion-ordered
 * maps, then sends it through a fresh RequestTask on each executeString call. onPreExecute may
 * open a progress dialog on the main thread. doInBackground builds the whole body in memory with
 * formBody or multipartBody, writes it, and folds the status, body and error text into a Result.
 * onPostExecute routes that Result to the callback. The task reads the maps and flags from a
 * background thread without locking, so set them all before executeString and leave them alone
 * while it runs.
 */
package com.app.hurrah.webservices;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.app.hurrah.R;
import com.app.hurrah.listners.AsyncTaskCallBack;
import com.app.hurrah.models.SafeJSONObject;
import com.app.hurrah.utilities.Logger;
import com.app.hurrah.utilities.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to the backend (base URL from R.string.base_url): x-www-form-urlencoded params, or
 * multipart/form-data with the files when the request type is "upoload". Runs off the main thread
 * and answers on it through AsyncTaskCallBack, handing over the progress dialog. Failures
 * (HTTP error status, network error) are shown to the user here before onRequestError.
 */
public class Request {

    /**
     * Compared with equals against the value given to setRequestType, so callers must pass this
     * exact spelling; any other value, including the default empty string, gives a form-encoded
     * body.
     */
    private static final String REQUEST_TYPE_UPLOAD = "upoload";
    /** Code handed to onRequestError when no HTTP answer came (network error). */
    private static final int NETWORK_ERROR = -1;

    private static final int CONNECT_TIMEOUT = 15000;
    /**
     * Both values are milliseconds: 15 s to connect, and 60 s for each blocking read rather than
     * for the whole transfer.
     */
    private static final int READ_TIMEOUT = 60000;
    private static final String CRLF = "\r\n";
    private static final String CHARSET = "UTF-8";

    /**
     * Used for the base URL, the progress dialog and the error message; only an Activity gets a
     * dialog.
     */
    private final Context ctx;
    private final String url;
    /**
     * Insertion order is kept, so parts go out in the order they were set; setting a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String requestType = "";
    private boolean showProgressDialog = true;

    public Request(String path, Context ctx) {
        this.ctx = ctx;
        // No separator is added between the base URL and path, so one of them must supply the
        // slash.
        this.url = ctx.getString(R.string.base_url) + path;
    }

    public void setParams(String key, String value) {
        // A null value is stored but skipped by both body builders, so that key is left out of the
        // request.
        params.put(key, value);
    }

    public void setFile(String key, String localPath) {
        // The path is checked only when a multipart body is built; form-encoded requests ignore
        // files.
        files.put(key, localPath);
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * The value is sent as the Accept request header, and a second call replaces the first.
     */
    public void addAuthenticationHeader(String value) {
        headers.put("Accept", value);
    }

    /**
     * Takes effect only when called before executeString and when ctx is an Activity.
     */
    public void showProgressDialog(boolean show) {
        this.showProgressDialog = show;
    }

    public void executeString(AsyncTaskCallBack callBack) {
        // A new task for every call, since an AsyncTask runs only once; it must be started from
        // the main thread.
        new RequestTask(callBack).execute();
    }


    /** The outcome of one request, built in the background. */
    private static class Result {
        boolean success;
        /**
         * Either the HTTP status or NETWORK_ERROR.
         */
        int code;
        /**
         * Body and message start empty rather than null, and no path sets them to null, so
         * callbacks get strings.
         */
        String body = "";
        String message = "";
    }

    private class RequestTask extends AsyncTask<Void, Void, Result> {

        private final AsyncTaskCallBack callBack;
        /**
         * Stays null when no dialog was shown, and both callbacks then receive null.
         */
        private Dialog progressDialog;

        RequestTask(AsyncTaskCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgressDialog && ctx instanceof Activity) {
                progressDialog = new ProgressDialog(ctx);
                // The user cannot dismiss it while the request runs; this class never dismisses
                // it, it only passes it on.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();
            HttpURLConnection connection = null;
            try {
                Logger.debug("request " + url);
                // A malformed URL throws MalformedURLException, an IOException, so it ends in the
                // network-error branch.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // Headers must be set before getOutputStream connects, or the connection throws
                // IllegalStateException; a Content-Type in headers is replaced below.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                byte[] body;
                if (REQUEST_TYPE_UPLOAD.equals(requestType)) {
                    // The boundary uses the current time and is not checked against the content.
                    String boundary = "----HurrahBoundary" + System.currentTimeMillis();
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipartBody(boundary);
                } else {
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + CHARSET);
                    body = formBody();
                }
                // the body is buffered, not streamed: in streaming mode a 401 answer comes without its body
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }

                // Error statuses come back as a code and do not throw, so a 401 or 500 reaches the
                // failure branch with its error body.
                result.code = connection.getResponseCode();
                // For example, 200 and 201 count as success, while 304, 401 and 500 do not.
                result.success = result.code >= 200 && result.code < 300;
                // getErrorStream can be null when the server sent no body; readAll turns that into
                // "".
                InputStream in = result.success ? connection.getInputStream() : connection.getErrorStream();
                result.body = readAll(in);
                if (!result.success) {
                    // The message comes from the JSON "message" key, then the status line's
                    // reason, then "HTTP " plus the code. For a 500 whose HTML body has no such
                    // key and whose reason is empty, the message is "HTTP 500".
                    result.message = new SafeJSONObject(result.body).getString("message");
                    if (TextUtils.isEmpty(result.message)) {
                        String status = connection.getResponseMessage();
                        result.message = TextUtils.isEmpty(status) ? "HTTP " + result.code : status;
                    }
                }
                Logger.debug("response " + url + " " + result.code + " " + result.body);
            } catch (IOException e) {
                result.success = false;
                // The code handed on is -1, while the JSON body built below carries code 0 and the
                // exception text under "message", so callers can parse the body as JSON either
                // way.
                result.code = NETWORK_ERROR;
                result.message = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                SafeJSONObject error = new SafeJSONObject();
                error.put("code", Integer.valueOf(0));
                error.putString("message", result.message);
                result.body = error.toString();
                Logger.debug("request failed " + url + " " + e);
            } finally {
                if (connection != null) {
                    // Runs on success and failure alike, releasing the connection.
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Runs on the main thread, and the dialog is passed to the callback in both branches.
            if (result.success) {
                callBack.onRequestComplete(result.body, progressDialog);
            } else {
                UIUtils.showErrorMessage(ctx, result.message);
                callBack.onRequestError(result.code, result.body, progressDialog);
            }
        }
    }

    private byte[] formBody() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // For example, {a="1", b=null, c="x y"} gives "a=1&c=x+y"; URLEncoder turns a space
            // into '+'.
            if (param.getValue() == null) {
                continue;
            }
            // The '&' goes only between pairs, and empty params give an empty body.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getKey(), CHARSET))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), CHARSET));
        }
        return builder.toString().getBytes(CHARSET);
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each text part is a boundary line, a disposition, a content type, a blank line, the
        // value and a closing CRLF.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            write(out, "--" + boundary + CRLF);
            write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF);
            write(out, "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF);
            write(out, param.getValue());
            write(out, CRLF);
        }
        // File parts follow all text parts.
        for (Map.Entry<String, String> entry : files.entrySet()) {
            String path = entry.getValue();
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            // An empty path, a missing file or a directory is only logged, and the request is
            // still sent without that part.
            if (file == null || !file.isFile()) {
                Logger.debug("no file sent for " + entry.getKey() + ": " + path);
                continue;
            }
            // The type is guessed from the extension, such as "image/jpeg" for "photo.jpg";
            // unknown extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + CRLF);
            write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"" + CRLF);
            write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
            // The whole file is copied into memory, so the body grows by the file's size.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, CRLF);
        }
        // The closing delimiter ends the body; with no params and no usable files, the body is
        // this line alone.
        write(out, "--" + boundary + "--" + CRLF);
        return out.toByteArray();
    }

    /**
     * Only UnsupportedEncodingException is declared because ByteArrayOutputStream.write does not
     * throw IOException.
     */
    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(CHARSET);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * A null stream gives ""; otherwise the stream is read to its end and closed.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding the whole buffer at once keeps multi-byte UTF-8 characters intact across
            // read boundaries; the response's declared charset is not consulted.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
