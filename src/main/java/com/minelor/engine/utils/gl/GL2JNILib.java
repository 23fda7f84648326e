/*
 * Bridges Java and a native rendering library: native methods carry lifecycle, touch and
 * accelerometer events and the path setup to the native side, while static Java methods build the
 * resource paths, start the GL thread, store surface settings and read classpath resources.
 * setupPaths looks for an OBB expansion file in external storage and passes native setPaths either
 * an empty resource path or one pointing inside that file.
 */
package com.minelor.engine.utils.gl;

import android.os.Environment;

import com.minelor.engine.GameActivity;
import com.minelor.engine.UnityGLThread;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

// Wrapper for native library

public class GL2JNILib {
	private static final String TAG = "GL2JNILib";

	/**
	 * Defaults are 16 for pixel and depth size and 0 for stencil, CSAA and non-linear depth, until
	 * setViewSettings overwrites all five.
	 */
	public static int mPixelSize = 16;
	public static int mDepthSize = 16;
	public static int mStencilSize = 0;
	public static int mCSAA = 0;
	public static int mDepthNonLinear = 0;
	 public static void setupPaths()
     {
			// Example: version code 12 and package a.b give "main.12.a.b.obb".
			String OBBName ="main." + GameActivity.gameActivity.getAppVersionCode() + "."+GameActivity.gameActivity.getPackageName() +".obb";
			String publicPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String packageName = GameActivity.gameActivity.getPackageName();
			String packageExternalPath = "";
    
			File path = new File(publicPath);
			// If canonicalization throws, packageExternalPath stays empty, so the path built below
			// starts at "/Android/obb/".
			try {
				packageExternalPath = path.getCanonicalPath();
			} catch (Exception e1) {

			}
	    	// Result has the form <storage>/Android/obb/<package>/<OBBName>.
	    	packageExternalPath += "/Android/obb/";
	    	packageExternalPath += packageName+"/";
	    	packageExternalPath += OBBName;
	    	
	    	 DebugUtil.LogDebug("devlog", "expansiobFileDir="+packageExternalPath);
	    	 File file = new File(packageExternalPath);
	        if (!file.exists())
	        {
	        	// Without an expansion file the resource path passed to native code is empty.
	        	setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), "", DeviceInfo.getLogPath());
	        }
	        else
	        {
	        	// Expansion file present: resources are read from inside the OBB
	        	setPaths(DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), packageExternalPath+"!"+DeviceInfo.APP_SUB_PATH, DeviceInfo.getLogPath());
	        }
     }

	 public static void createView(){
		 // Replaces any GL thread the activity already referenced.
		 GameActivity.gameActivity.uGLThread= new UnityGLThread();
	 }

	public static void setViewSettings(int pixel, int depth, int stencil, int CSAA, int nonLinear)
	{
		mPixelSize = pixel;
		mDepthSize = depth;
		mStencilSize = stencil;
		mCSAA = CSAA;
		mDepthNonLinear = nonLinear;
	}
	
    public static native void init();
    public static native void orientationChanged(int value);
    public static native void resize(int width, int height);
    public static native void step();
    public static native void touchEvent(int action, int id, int x, int y);
    public static native void stateChanged(boolean stateChanged);
    public static native void destroy();
    public static native void initGL();
    public static native void getViewSettings();
    public static native int getNumExtraContext();
    public static native void setNumExtraContext(int num);
    public static native void accelerometerEvent(float x, float y, float z);
    public static void enableAccelerometer(boolean enable, float interval)
    {
    	// Forwards both arguments unchanged to the activity.
    	GameActivity.gameActivity.enableAccelerometer(enable, interval);
    }
    public static native void setPaths(String documentPath, String savePath, String apkPath, String logPath);

    public static boolean setCurrentContext(int id)
    {
    	// Ignores id and reports success without switching any context.
    	return true;
    }
    public static byte[] getResource(String path)
    {
    	try {
            // Stripping a leading dot turns "./x" into "/x", which getResourceAsStream resolves
            // from the classpath root.
            if (path.startsWith("."))
            {
            	path = path.substring(1);
            }
            InputStream in = GL2JNILib.class.getResourceAsStream(path);
            if (in == null) {
            	// No such resource on the classpath: returned like a read failure.
            	return null;
            }
            DataInputStream dis = new DataInputStream(in);
            System.out.print("getResource " + path + ": " + dis.available() + " bytes");
            // readFully fills exactly this many bytes or throws EOFException, which the
            // IOException handler below catches.
            byte[] buff = new byte[dis.available()];
            dis.readFully(buff);
            dis.close();
            return buff;
        } catch (IOException e) {
        	// A missing resource or a read failure returns null, so callers must check the result.
        	DebugUtil.LogException(TAG, e);
            return null;
        }
	}
}
