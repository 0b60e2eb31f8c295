/*
 * A string request that attaches the same client headers as AppJsonRequest on top of the base
 * class's map: fixed app and system tags, device model and OS version, serial, versionCode, and
 * the token when stored. A failure while collecting them is printed and whatever was added is
 * still returned.
 */
package in.dormeno.common.net.request;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import in.dormeno.DormeNoApp;
import in.dormeno.model.prefs.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class AppStringRequest extends BaseStringRequest {

    public AppStringRequest(String cookies, int requestType, int timeout, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super( cookies, requestType, timeout, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // The puts below need a map even when the base class supplies none.
        if (headers == null){
            headers = new HashMap<>();
        }

        try {
            // If the package lookup fails, the catch is reached before any header is put.
            PackageInfo info=DormeNoApp.getInstance().getPackageManager().getPackageInfo(DormeNoApp.getInstance().getPackageName(), 0);
            headers.put("AppVersion","v3");
            headers.put("System","android");
            headers.put("Version", android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK_INT + "," + android.os.Build.VERSION.RELEASE);
            headers.put("GUID", android.os.Build.SERIAL);
            headers.put("Build", String.valueOf(info.versionCode));

            String token = PrefsManager.getInstance().getString("game_token", "");
            // The token header is added only when the stored preference is non-empty.
            if(!TextUtils.isEmpty(token)){
                headers.put("token", token);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return headers;
    }


}
