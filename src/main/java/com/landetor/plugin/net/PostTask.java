/*
 * Sends one JSON POST to serverURL/command on a background thread and returns the raw reply text.
 * It then parses that text on the main thread and passes the result to the callbacks held in the
 * TaskParams. The params are kept in a field between the two phases, so each instance serves a
 * single execute call.
 */
package com.landetor.plugin.net;

import android.os.AsyncTask;
import android.util.Log;

import com.landetor.plugin.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class PostTask extends AsyncTask<TaskParams, Void, String> {

    private static final String TAG = "GOWAndroid.Unity.Client";

    private TaskParams _params;

    @Override
    protected String doInBackground(TaskParams... params) {
        try {
            // Only the first parameter is used; it is stored so onPostExecute can reach the
            // callbacks.
            _params = params[0];

            JSONObject args = _params.getArgs();
            String command = _params.getCommand();
            String serverURL = _params.getServerURL();
            LogUtils.d(TAG, "Post to: " + serverURL + " / " + command + "; Params: " + args.toString());
            String charset = "UTF-8";

            byte[] rawData = args.toString().getBytes(charset);
            // The command is appended as a path segment; for example, a base URL plus sdk.login
            // gives base/sdk.login.
            URL url = new URL(serverURL + "/" + command);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true); //Triggers POST.
            // The length is the UTF-8 byte count of the body, which can exceed the character
            // count.
            connection.setRequestProperty("Content-Length", String.valueOf(rawData.length));
            connection.setRequestProperty("Accept-Charset", charset);
            connection.setRequestProperty("Content-Type", "application/json;charset=" + charset);
            OutputStream output = connection.getOutputStream();
            output.write(rawData);
            output.close();
            InputStream response = connection.getInputStream();

            // Reads with the platform default charset and joins lines without separators, so line
            // breaks are dropped from the reply.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                out.append(line);
            }
            String responseString = out.toString();
            LogUtils.d(TAG, "Server: " + responseString);
            rd.close();
            return responseString;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getClass() + ": " + e.getMessage(), e);
        }
        // Any failure ends with null, which onPostExecute turns into a failed callback.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            JSONObject result = new JSONObject();
            result.put("server", _params.getServerURL());
            result.put("command", _params.getCommand());
            result.put("args", _params.getArgs());
            result.put("response", response);
            LogUtils.d(TAG, result.toString());

            // A null or non-JSON response throws here, and the catch passes its message to failed.
            // An exception thrown inside completed reaches failed as well.
            JSONObject json = new JSONObject(response);
            if (_params.canProcessCompleted()) {
                _params.getCompleted().doAction(json);
            }
        } catch (Exception e) {
            if (_params.canProcessFailed()) {
                _params.getFailed().doAction(e.getMessage());
            }
        }
    }
}
