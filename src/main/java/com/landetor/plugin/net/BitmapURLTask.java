/*
 * Downloads one image on a background thread and hands the decoded bitmap to a callback on the
 * main thread. Only the first URL passed to execute is used.
 */
package com.landetor.plugin.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.landetor.plugin.utils.LogUtils;
import com.landetor.plugin.utils.actions.ActionT1;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class BitmapURLTask extends AsyncTask<String, Void, Bitmap> {
    private ActionT1<Bitmap> _callback;
    public BitmapURLTask(ActionT1<Bitmap> callback)
    {
        _callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap img = null;
        if (urls.length == 0)
        {
            // Thrown on the background thread and not caught here.
            throw new IllegalArgumentException("Incorrect urls");
        }

        String src = urls[0];
        if (src == null || src.isEmpty())
        {
            throw new IllegalArgumentException("Incorrect url string");
        }
        try {
            URL url = new URL(src);
            HttpURLConnection connection;
            // A URL starting with https, in any letter case, gets the HTTPS connection type.
            if (src.toLowerCase().startsWith("https")) {
                connection = (HttpsURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            // decodeStream returns null for data it cannot decode. An IOException also leaves img
            // null, so the callback must accept null.
            img = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
            LogUtils.e("GOWAndroid", e);
        }
        return img;
    }

    @Override
    protected void onPostExecute(Bitmap img) {
        super.onPostExecute(img);
        if (_callback != null)
        {
            // Runs on the main thread after doInBackground returns; no callback means the bitmap
            // is dropped.
            _callback.doAction(img);
        }
    }
}
