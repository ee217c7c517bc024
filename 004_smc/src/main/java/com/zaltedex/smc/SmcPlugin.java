/*
 * Cordova plugin that handles two script actions. showSafeKeyboard opens a Safekeyboard tied to
 * the caller's callback, and encryptParam sends back what AuthUtil.getEncryptedParams returns for
 * the first argument. An unknown action or a thrown exception sends an error status to the
 * callback, and execute then returns false.
 */
package com.zaltedex.smc;

import com.zaltedex.smc.keyboard.Safekeyboard;
import com.zaltedex.smc.model.SessionInfo;
import com.zaltedex.smc.utils.AuthUtil;
import com.zaltedex.smc.utils.DebugLog;
import com.zaltedex.smc.utils.DebugLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmcPlugin extends CordovaPlugin{

    private static SessionInfo sessionInfo;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        Status status = Status.OK;
        JSONObject json = new JSONObject();
        PluginResult result = null;

        try {
            if(action.equals("showSafeKeyboard")){
                // The keyboard reports to the page through callbackContext, and execute only
                // returns whether show succeeded.
                return showSafeKeyboard(callbackContext,args);
            }else if(action.equals("encryptParam")){
                // optJSONObject gives null when the first argument is missing or is not an object,
                // and that null is passed on.
                JSONObject obj=args.optJSONObject(0);
                json=AuthUtil.getEncryptedParams(obj, this.cordova.getActivity(), sessionInfo);
                result = new PluginResult(status, json);
                callbackContext.sendPluginResult(result);
                return true;
            }else{
                // An error status goes to the callback first, then false marks the action as not
                // handled.
                DebugLog.error("SmcPlugin invalid action");
                result = new PluginResult(Status.ILLEGAL_ACCESS_EXCEPTION);
                callbackContext.sendPluginResult(result);
                return false;
            }

        }catch (JSONException e) {
            DebugLog.error(e);
            result = new PluginResult(Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(result);
            return false;

        }catch (Exception e) {
            DebugLog.error(e);
            result = new PluginResult(Status.ERROR);
            callbackContext.sendPluginResult(result);
            return false;
        }

    }



    private boolean showSafeKeyboard(final CallbackContext callbackContext, JSONArray args) {
        try {
            // With org.json, getJSONObject and getString throw JSONException on a missing entry
            // instead of returning null, so a missing argument or inputId ends in the catch below.
            if(args==null||args.getJSONObject(0)==null||args.getJSONObject(0).getString("inputId")==null){
                DebugLog.error("SmcPlugin keyboard inputId is null");
                return false;

            }
            String inputId = args.getJSONObject(0).getString("inputId");
            // tips, length and changePwd are required as well; if any is missing the method
            // returns false without sending a callback result.
            String tips = args.getJSONObject(0).getString("tips");
            int pwdLength = args.getJSONObject(0).getInt("length");
            boolean randomKey = args.getJSONObject(0).getBoolean("changePwd");
            Safekeyboard safekeyboard = new Safekeyboard(callbackContext,inputId);
            return safekeyboard.show(cordova.getActivity(),pwdLength,tips,randomKey);
        } catch (JSONException e) {
            DebugLogger.logError("SmcPlugin",e);
            return false;
        }
    }

}
