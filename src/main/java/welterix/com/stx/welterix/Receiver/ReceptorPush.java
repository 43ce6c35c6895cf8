/*
 * Opens a pushed link when the user taps a push notification. The JSON in the "com.parse.Data"
 * extra supplies "url", which is passed to the WebView activity as its "URL" extra.
 */
package welterix.com.stx.welterix.Receiver;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

import welterix.com.stx.welterix.WebView.WebView;

public class ReceptorPush extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context o_CONTEXTO, Intent o_INTENCION) {
        try {
            JSONObject o_JSON = new JSONObject(o_INTENCION.getStringExtra("com.parse.Data"));
            String e_URL = o_JSON.getString("url");
            // A receiver's context is not an activity, so the activity is started with
            // FLAG_ACTIVITY_NEW_TASK.
            o_CONTEXTO.startActivity(new Intent(o_CONTEXTO, WebView.class).putExtra("URL", e_URL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception o_EX) {
            o_EX.printStackTrace();
        }
    }
}
