/*
 * Cordova plugin that ignores the action name. For any call it opens the app with package
 * in.ilbs.calculator if that package is installed. Otherwise it shows a toast and opens that
 * package's store page. execute only schedules the work on the activity's UI thread. The Runnable
 * answers the callback after it starts an activity, or with error if opening the store page
 * throws.
 */
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CoolPlugin extends CordovaPlugin {
  public static final String TAG = "Cool Plugin";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
      super.initialize(cordova, webView);
  }


  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

    Log.v(TAG, "CoolPlugin received:"+ action);
    
    // Toasts and startActivity must run on the UI thread, so callbackContext is answered from
    // inside this Runnable rather than from execute.
    cordova.getActivity().runOnUiThread(new Runnable() {
       @Override
       public void run() {
         
         Context ctx = cordova.getActivity().getApplicationContext();
         String play_store_url="https://play.google.com/store/apps/details?id=in.ilbs.calculator&hl=en";
         
         boolean appInstalled = isPackageInstalled("in.ilbs.calculator", cordova.getActivity().getApplicationContext());

  if(appInstalled)  {
        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("in.ilbs.calculator");

       // The intent is started from the application context, which is not an activity, and Android
       // requires FLAG_ACTIVITY_NEW_TASK for that.
       launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(launchIntent);
        callbackContext.success();
  }
  else{
              
Toast toast1 = Toast.makeText(ctx,
   "Application Not installed", Toast.LENGTH_SHORT);
 toast1.show();
       
try{
    // Not installed: open the store page instead
    Intent gotoMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(play_store_url));
gotoMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
ctx.startActivity(gotoMarket);
callbackContext.success();
    
}catch(Exception e){
    Log.v(TAG, "CoolPlugin exception:"+ e.getMessage());
     Toast toast = Toast.makeText(ctx,
  "CoolPlugin exception:"+ e.getMessage(), Toast.LENGTH_SHORT);
 toast.show();
     callbackContext.error("CoolPlugin exception:"+ e.getMessage());

    }
        }
          
       }
    });
  // Returns true for every action string, so Cordova treats any call as handled. The launch or
  // redirect runs later on the UI thread, after this method has returned, and answers the callback.
  return true;
  
  }
  
 /**
  * Returns true when getPackageInfo resolves the name and false on NameNotFoundException; the
  * fetched info itself is never read.
  */
 private boolean isPackageInstalled(String packagename, Context context) {
  PackageManager pm = context.getPackageManager();
  try {
    pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    return true;
  } catch (PackageManager.NameNotFoundException e) {
     return false;
  }
}
}
