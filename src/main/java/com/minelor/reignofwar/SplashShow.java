/*
 * Gates the game launch behind a privacy consent dialog whose acceptance is remembered in the
 * "privacy_state" preferences, and shows a full-screen splash image before starting
 * CustomGameActivity. After consent, agree() reads optional custom-startup extras from the
 * launching intent. These write empty marker files and a config file under the app files
 * directory, can copy a directory from external storage, and can ask for storage permission. The
 * flags needWait and needCopy carry that pending work from checkCustomStartUp into
 * onRequestPermissionsResult. GotoGameActivity is then reached either from the 100 ms
 * SplashHandler message or from the permission callback. Declining consent relaunches this
 * activity with an EXIT extra, and that instance finishes the whole task.
 */
package com.minelor.reignofwar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.utils.alert.MyDialog;
import com.minelor.engine.utils.data.DataUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashShow extends Activity {

    private ImageView mSplashView;
    /**
     * Set to this activity in agree(), only after the splash view is in place; nothing in this
     * class reads it.
     */
    public static Activity sInstance = null;
    /**
     * Static, so the push type from the launching intent outlives this instance and is forwarded
     * to CustomGameActivity whenever it is not null.
     */
    public static String clickedPushID = null;
    private static final int REQUEST_PRERMISSION_CODE = 3003;
    private static final int REQUEST_PRERMISSION_CODE_LOW = 4003;
    private static final String WRITE_PER = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ_PER = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Set when a copy is asked for but read permission is missing; the copy is then retried in the
     * write-permission callback if write is granted.
     */
    private boolean needCopy = false;
    /**
     * True while the write-permission request from custom startup is pending; it suppresses the
     * delayed handler launch and makes GotoGameActivity return early.
     */
    private boolean needWait = false;
    /**
     * Keeps the below-M bulk permission request to at most once per activity instance.
     */
    private boolean needWaitRequestPermissions = false;
    /**
     * Latched to true once DataUtils reports that user info needs copying, and never reset here.
     */
    private boolean needCopyUserInfo = false;
    private boolean ownReadPer = false;
    /**
     * Set when read permission is refused, so GotoGameActivity marks the user-info copy as ended
     * instead of attempting it.
     */
    private boolean skipReadPerCheck = false;
	/**
	 * Filled from the "curipaddr" extra on custom startup and otherwise stays empty; getipAddr
	 * forwards it.
	 */
	public static String curIPAddr = "";
    private MyDialog alertDialog;
    private SplashHandler handler;

    /**
     * Deletes the four marker files from files dir/DOC_SUB_PATH and skips any that are absent, so
     * only markers written afterwards survive.
     */
    private void cleanCustomVerFiles() {
        String[] filenames = { "QA.txt", "FB.txt", "TXPAY.txt", "US.txt" };
    	String subPath = getString(ResUtil.getStringId(this, "DOC_SUB_PATH"));
        String docPath = getFilesDir().getAbsolutePath()+"/"+subPath;
        
        for (String fn:filenames) {
	        File pathFile = new File(docPath+"/"+fn);
	        if (pathFile.exists()) {
	        	pathFile.delete();
	        }
        }        
    }
    
    /**
     * An empty path targets the root of the app files directory; otherwise the directory is
     * created first. Content must be non-null because getBytes is called on it. Write errors are
     * printed and swallowed, so callers cannot detect failure.
     */
    private void saveFile(String filename, String content, String path) {
    	String filePath;
    	if (path.length()>0) {
    		File dirs = new File(path);
    		dirs.mkdirs();
    		filePath = path+"/"+filename;
    	} else {
    		filePath = getFilesDir().getPath()+"/"+filename;
    	}

        System.out.println("saveFile targetPath: "+filePath);
        System.out.println("saveFile name: "+filename);
        System.out.println("saveFile content: "+content);
    	FileOutputStream fout = null;
    	try {
    		fout = new FileOutputStream(filePath);
    		// Encodes with the platform default charset; an empty string produces a zero-byte
    		// marker file.
    		byte[] bytes = content.getBytes();
    		fout.write(bytes,0,bytes.length);
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if (fout != null) {
    			try {
    				fout.close();
    			} catch (IOException e1) {
    			}
    		}
    	}    	
    }
    
    /**
     * Runs on normal (non-custom) launches so config.txt and every marker file are removed and
     * none linger from an earlier custom startup.
     */
    private void cleanAllCustomFiles() {
    	String subPath = getString(ResUtil.getStringId(this, "DOC_SUB_PATH"));
        String docPath = getFilesDir().getAbsolutePath()+"/"+subPath;
        
        {
	        File pathFile = new File(docPath+"/config.txt");
	        if (pathFile.exists()) {
	        	pathFile.delete();
	        }
        }
        
       cleanCustomVerFiles();
    }
    
    /**
     * Returns true only when the extras carry is_custom_startup=true. Only in that case does it
     * rewrite the markers and config, and possibly copy files or request permission. The result
     * does not reflect whether those writes succeeded.
     */
    private boolean checkCustomStartUp() {
    	if (getIntent()==null){
            return false;
    	}

    	Bundle bundle = getIntent().getExtras();
    	if (bundle==null) {
            return false;
    	}
    	
        boolean isCustom = bundle.getBoolean("is_custom_startup", false); 
        if (isCustom==false) {
            return false;
        }
        
        cleanCustomVerFiles();
        
        // read params and then save files
        // version, currently QA FB TXPAY US
        boolean isMark_qa = bundle.getBoolean("is_mark_qa", false);
        boolean isMark_fb = bundle.getBoolean("is_mark_fb", false);
        boolean isMark_us = bundle.getBoolean("is_mark_us", false);
        boolean isMark_tx = bundle.getBoolean("is_mark_tx", false);
        curIPAddr = bundle.getString("curipaddr", "");

        String subPath = getString(ResUtil.getStringId(this, "DOC_SUB_PATH"));
        String docPath = getFilesDir().getAbsolutePath()+"/"+subPath;
        if (isMark_qa) {
        	saveFile("QA.txt", "", docPath);
        }
        if (isMark_fb) {
        	saveFile("FB.txt", "", docPath);
        }
        if (isMark_us) {
        	saveFile("US.txt", "", docPath);
        }
        if (isMark_tx) {
        	saveFile("TXPAY.txt", "", docPath);
        }
        
        boolean isMark_config = bundle.getBoolean("is_mark_config", false);
        if (isMark_config) {
        	// The "config.txt" extra must be present when is_mark_config is set, because saveFile
        	// calls getBytes on it.
        	String config = bundle.getString("config.txt");
        	saveFile("config.txt", config, docPath);
        }
        
        // copy
        boolean isMark_copy = bundle.getBoolean("is_mark_copy", false);
        if (isMark_copy) {
	        // Copies at once when read is granted; otherwise the copy is deferred through needCopy
	        // to the write-permission result.
	        int ret = checkPermission(READ_PER);
	        if (ret==PackageManager.PERMISSION_GRANTED) {
	        	DataUtils.copyDirectiory(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+subPath+"/", getFilesDir().getAbsolutePath() +"/"+ subPath+"/");
	        } else {
	        	needCopy = true;
	        }
        }
        
        // Write permission is requested when a copy or a config is marked and write is not yet
        // granted. Setting needWait first stops agree() from scheduling the delayed launch, so the
        // permission callback drives it instead.
        if ((isMark_copy) || (isMark_config)) {
	        int ret2 = checkPermission(WRITE_PER);
	        if (ret2!=PackageManager.PERMISSION_GRANTED) {
		        needWait = true;
		        requestPermission(WRITE_PER, REQUEST_PRERMISSION_CODE);
	        }
        }
        
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The EXIT extra comes from exitApp(). super.onCreate must still be called before
        // returning, or Android throws SuperNotCalledException.
        if(getIntent().getBooleanExtra("EXIT",false)){     
            finishAndRemoveTask();  
            super.onCreate(savedInstanceState);
            return;
        }

        // requestWindowFeature has to run before any content view is set, so the window is
        // configured before consent and agree() run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("privacy_state", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // False on first run, which shows the dialog; true afterwards skips straight to agree().
        boolean state = sp.getBoolean("state", false);
        if (state) {
            agree();
        } else {
            alertDialog = new MyDialog(this, this);
            alertDialog.create();
            alertDialog.mBtnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agree();
                    // Consent is recorded only after agree() returns, so later launches bypass the
                    // dialog.
                    editor.putBoolean("state", true).commit();
                }
            });
            alertDialog.mBtnDisAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitApp();
                }
            });

            alertDialog.show();

        }
    }

    public void exitApp() {
        // CLEAR_TASK with NEW_TASK empties the current task. The fresh instance sees EXIT in
        // onCreate and removes the task.
        Intent mIntent = new Intent(this, SplashShow.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.putExtra("EXIT", true);
        startActivity(mIntent);
    }

    public void agree() {
        // Custom startup runs first so needWait is already decided before the handler message is
        // scheduled below.
        boolean isCustom = checkCustomStartUp();
        if (isCustom==false) {
            cleanAllCustomFiles();
        }


        Intent intent = getIntent();
        if (intent != null) {
            // Overwrites the static value on every agree(), possibly with null when the extra is
            // absent.
            clickedPushID = intent.getStringExtra("push_type");
        }
        mSplashView = new ImageView(this);

        try {
            // The drawable is looked up by the name "splash"; any failure is swallowed and leaves
            // an empty, full-screen view.
            mSplashView.setImageDrawable(getResources().getDrawable( ResUtil.getDrawableId(MyApplication.m_instance,"splash")));
        } catch (Exception e) {
        }
        mSplashView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSplashView.setLayoutParams(p);

        setContentView(mSplashView);

        sInstance = this;

        // Schedule the switch to the game activity.
        handler = new SplashHandler(this);
        // With no pending permission request, the launch fires after 100 ms; otherwise
        // onRequestPermissionsResult calls GotoGameActivity.
        if (!needWait)
            handler.sendEmptyMessageDelayed(1, 100);

        // Runs whether or not the launch is waiting on a permission result.
        MyApplication.m_instance.InitReYunSDK();
    }

    public void getipAddr() {
        // Sends curIPAddr to the Unity object "swf2D", method "SendJavaMsgToLua"; the value is
        // empty unless custom startup supplied it.
        UnityPlayer.UnitySendMessage("swf2D", "SendJavaMsgToLua", curIPAddr);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Dropping queued messages stops a pending delayed launch from firing after this
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (alertDialog!=null && alertDialog.isShowing()){
            // Dismissing here keeps the consent dialog from outliving its window.
            alertDialog.dismiss();
        }
    }

    public int checkPermission(String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        int ret = ContextCompat.checkSelfPermission(this, permission);
        System.out.println("checkPermission11.............permission: "+permission+" ret: "+ret);
        return ret;
    }
    
    public void requestPermission(String permission, int requestCode) {
        System.out.println("requestPermission11.............permission: "+permission);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this request code drives launch logic. Permission names are compared ignoring case,
        // and each matching entry calls GotoGameActivity itself.
        if (requestCode==REQUEST_PRERMISSION_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                System.out.println("onRequestPermissionsResult11.............permission: " + permissions[i]);
                System.out.println("onRequestPermissionsResult11.............ret: " + grantResults[i]);
                if (permissions[i].compareToIgnoreCase(READ_PER) == 0) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ownReadPer = true;
                        System.out.println("aaaaaaaaaaaaaa");
                        GotoGameActivity(this);
                    } else {
                        ownReadPer = false;
                        System.out.println("bbbbbbbbbbbbbb");
                        skipReadPerCheck = true;
                        GotoGameActivity(this);
                    }
                }
                if (permissions[i].compareToIgnoreCase(WRITE_PER) == 0) {
                    if (needCopy) {
                        // needCopy is cleared before the grant is checked, so a refused copy is
                        // not retried.
                        needCopy = false;
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            System.out.println("cccccccccccccccc");
                            String subPath = getString(ResUtil.getStringId(this, "DOC_SUB_PATH"));
                            DataUtils.copyDirectiory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + subPath + "/", getFilesDir().getAbsolutePath() + "/" + subPath + "/");
                        }
                    }
                    System.out.println("dddddddddddddd");
                    // Must be cleared before GotoGameActivity, which otherwise returns at once.
                    needWait = false;
                    GotoGameActivity(this);
                }else if(permissions[i].compareToIgnoreCase("android.permission.READ_PHONE_STATE") == 0){
                    GotoGameActivity(this);
                }
            }
        }

        // Results for the bulk request are only logged; the launch never waits on them.
        if(requestCode==REQUEST_PRERMISSION_CODE_LOW){
            System.out.println("onRequestPermissionsResult...REQUEST_PRERMISSION_CODE_LOW......");
        }
    }

    // request all permissions
    private int RequestAllPermissions() {
        // Collects the phone-state, accounts and camera permissions that are still denied and
        // requests them in one call under the LOW code. It returns how many were requested, so 0
        // means no dialog was shown.
        System.out.println("RequestAllPermissions................");
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
            String premissionName = "android.permission.READ_PHONE_STATE";
            System.out.println("permissionList.add................premissionName: " + premissionName);
            permissionList.add(premissionName);
        }

        if (ContextCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_DENIED) {
            String premissionName = "android.permission.GET_ACCOUNTS";
            System.out.println("permissionList.add................premissionName: " + premissionName);
            permissionList.add(premissionName);
        }

        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_DENIED) {
            String premissionName = "android.permission.CAMERA";
            System.out.println("permissionList.add................premissionName: " + premissionName);
            permissionList.add(premissionName);
        }

        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_PRERMISSION_CODE_LOW);
        }

        System.out.println("RequestAllPermissions...............permissionList.size(): " + permissionList.size());
        return permissionList.size();
    }

    /**
     * Requests the denied write-storage and phone-state permissions under the main code, so their
     * results take the write and phone-state branches of onRequestPermissionsResult.
     */
    private int RequestAllPermissionsForTX(){
        List<String> permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            String premissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
            permissionList.add(premissionName);
        }

        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
            String premissionName = "android.permission.READ_PHONE_STATE";
            permissionList.add(premissionName);
        }

        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_PRERMISSION_CODE);
        }
        return permissionList.size();
    }
    
    private void GotoGameActivity(SplashShow activity) {
        System.out.println("11111111111111");
        // Blocks launching until the custom-startup write-permission result clears needWait.
        if (needWait)
        {
            System.out.println("222222222222222");
            return;
        }

        System.out.println("Build.VERSION.SDK_INT: "+Build.VERSION.SDK_INT);
        // Below M the bulk request is issued once, guarded by needWaitRequestPermissions. From M
        // on, ownReadPer is refreshed from the write permission, and it is overwritten below if
        // user info needs copying.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!needWaitRequestPermissions) {
                needWaitRequestPermissions = true;
                RequestAllPermissions();
            }
        } else {
            int ret1 = checkPermission(WRITE_PER);
            ownReadPer = (ret1 == PackageManager.PERMISSION_GRANTED);
        }

        if (!skipReadPerCheck) {
            if (DataUtils.needCopyUserInfo(activity)) {
                System.out.println("33333333333333");
                needCopyUserInfo = true;
            }

            // Because the flag is latched, every later call re-checks read permission and attempts
            // the copy again once it has been needed.
            if (needCopyUserInfo) {
                System.out.println("44444444444444");
                int ret1 = checkPermission(READ_PER);
                ownReadPer = (ret1 == PackageManager.PERMISSION_GRANTED);
                if (ownReadPer) {
                    System.out.println("55555555555555");
                    DataUtils.copyUserInfo(activity);
                }
            }
        } else {
            System.out.println("66666666666666");
            // Reached only after read permission was refused in the permission callback.
            DataUtils.markCopyUserInfoEnd(activity);
        }
        System.out.println("7777777777777777");
        // This splash activity is not finished here, so it remains beneath the game activity.
        Intent intent = new Intent(activity, CustomGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (clickedPushID != null) {
            intent.putExtra("push_type", clickedPushID);
        }
        startActivity(intent);
    }

    /**
     * Static handler holding only a WeakReference, so a queued message does not keep a destroyed
     * activity alive. Message what=1 triggers the launch, and any exception it throws is
     * swallowed.
     */
    private static class SplashHandler extends Handler{
        private WeakReference<SplashShow> mActivity;

        public SplashHandler(SplashShow activity) {
            mActivity = new WeakReference<SplashShow>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashShow theActivity = mActivity.get();
            if(theActivity == null) {
                return;
            }
            
            if (msg.what==1) {
                try {
                	theActivity.GotoGameActivity(theActivity);
                } catch (Exception ex) {
                }
            }
        }
    }
}
