/*
 * Bridges web-page calls to native file work. execute sends the uploadFile action to a path check
 * followed by a background upload, and sends the two select actions to a native file picker. The
 * callback context of the latest call is kept in a field, so the upload and the host H5Activity
 * both answer the most recent caller. A file picked for select-and-upload is passed on to
 * FileUploadUtil.
 */
package com.dorlaria.sie.plugin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.utils.FileUploadUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPlugin extends CordovaPlugin {
    public static final String PLUGIN_ACTION_UPLOAD = "uploadFile";
    public static final String PLUGIN_ACTION_SELECT_FILE = "selectFile";
    public static final String PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD = "selectFileAndUpload";

    /**
     * These request codes let onActivityResult tell the two picker launches apart.
     */
    private final static int MODAL_RESULT_SELECT_FILE = 1004;
    private final static int MODAL_RESULT_SELECT_FILE_AND_UPLOAD = 1005;
    /**
     * Every execute call overwrites this field. uploadFile copies it into its runnable, and
     * selectFile hands it to the host activity at launch time.
     */
    CallbackContext callbackContext = null;
    String callProgress;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean flag = true;
        try {
            // Reset first so a value from a previous upload call never carries into this one.
            callProgress = null;
            this.callbackContext = callbackContext;
            if (action.equals(PLUGIN_ACTION_UPLOAD)) {
                // getJSONObject and getString throw JSONException when the argument or the
                // callProgress key is missing, which makes execute return false.
                JSONObject objOption = args.getJSONObject(0);
                // Without filePaths the call returns true, but no result is sent to the callback.
                if (objOption == null || !objOption.has("filePaths")) {
                    return flag;
                }

                JSONArray list = objOption.getJSONArray("filePaths");
                callProgress = objOption.getString("callProgress");
                uploadFile(list, callProgress);
            } else if (PLUGIN_ACTION_SELECT_FILE.equalsIgnoreCase(action)) {
                selectFile(false);
            } else if (PLUGIN_ACTION_SELECT_FILE_AND_UPLOAD.equalsIgnoreCase(action)) {
                selectFile(true);
            }
        } catch (JSONException e) {
            flag = false;
        }

        return flag;
    }

    /**
     * Launches FilePickerActivity through cordova so the result comes back to this plugin's
     * onActivityResult. The host activity must be an H5Activity, or the cast throws.
     */
    private void selectFile(boolean upload) {
        Intent intent = new Intent(this.cordova.getActivity(), FilePickerActivity.class);
        cordova.startActivityForResult(UploadPlugin.this, intent, upload ? MODAL_RESULT_SELECT_FILE_AND_UPLOAD : MODAL_RESULT_SELECT_FILE);
        ((H5Activity) this.cordova.getActivity()).setCallbackContext(callbackContext);
    }

    /**
     * Every path is checked before any upload starts, and the first missing one ends the call with
     * an error. For example, with [a, b] and b missing, a is not uploaded either. The copied list
     * then runs on Cordova's thread pool, off the calling thread.
     */
    private void uploadFile(JSONArray filepaths, String callProgress) throws JSONException {
        int len = filepaths.length();
        for (int i = 0; i < len; i++) {
            String path = filepaths.getString(i);
            File f = new File(path);
            if (!f.exists()) {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, path + " is not exists!"));
                this.callbackContext.error(path + " is not exists!");
                return;
            }
        }
        ArrayList<String> lst = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            String path = filepaths.getString(i);
            lst.add(path);
        }

        GDFileHandlerRunnable up = new GDFileHandlerRunnable();
        up.filePath = lst;
        up.callbackContext = callbackContext;
        up.cordova = cordova;
        this.cordova.getThreadPool().execute(up);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the select-and-upload request is handled here; plain selectFile results and
        // cancelled picks pass untouched. A null or nonexistent path shows a toast instead of
        // uploading.
        if (resultCode == Activity.RESULT_OK && (requestCode == MODAL_RESULT_SELECT_FILE_AND_UPLOAD)) {
            String filePath = data.getStringExtra("filePath");
            if (filePath == null || new File(filePath).exists() == false) {
                Toast.makeText(cordova.getActivity(), cordova.getActivity().getString(R.string.itb_file_select_error), Toast
                        .LENGTH_SHORT).show();
            } else {
                FileUploadUtil.toSendFile(filePath, cordova.getActivity());
            }
        }
    }
}
