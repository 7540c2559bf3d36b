package com.jb.dont.grill.me;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * DontGrillMe
 * HWFunctions: Controls HW access such as bluetooth, wifi and such
 */
public class HWFunctions {
	
	//Variables
	public static Boolean shellBusy = false;
	public static ArrayList<String> commandQueue = new ArrayList<String>();

	/**
	 * setDisplayBrightness
	 * 
	 * @param brightness
	 * @param context
	 */
	public static void setDisplayBrightness(int brightness, Context context) {
		
		//Jelly bean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
			
			//Insert value to database
			executeCommand("settings put system screen_brightness " + brightness);
		
		//Old method
		} else {
			
			//Insert value to database
			insertSettingDb("system", "screen_brightness", brightness + "", context);
			
		}
		
	}

	/**
	 * getDisplayBrightness
	 * 
	 * @param context
	 * @return
	 */
	public static int getDisplayBrightness(Context context) {
		
		try {
			
			//Set the current brightness
			return Settings.System.getInt(context.getContentResolver(), "screen_brightness");
			
		} catch (SettingNotFoundException e) { 
		
			//Return default
			e.printStackTrace();
			return 250;
			
		}
		

	}
	
	/**
	 * setMobileDataEnabled
	 * 
	 * @param context
	 * @param enabled
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		
		try {
			
		    //Get the connectivity service
		    final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    
		    //Get connectivitymanager class
		    final Class conmanClass = Class.forName(conman.getClass().getName());

		    //Get reference to IConnectivityManager
		    final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
		    iConnectivityManagerField.setAccessible(true);
		    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
		    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

		    //Get "setMobileDataEnabled"
		    final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		    setMobileDataEnabledMethod.setAccessible(true);

		    //Call the method
		    setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		    
		} catch (Exception e) { }
		
		
	}
	
	/**
	 * getMobileDataState
	 * @param context
	 * @return true if mobile data is enabled
	 */
		public static Boolean getMobileDataState(Context context) {
		//Set return
		boolean ret = false;
		
		//Get manager
		final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//Use reflection
		try {
			
			//Get connectivitymanager class
			final Class conmanClass = Class.forName(conman.getClass().getName());
			
			//Get "getMobileDataEnabled"
			final Method getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);
			
			//Get the return method
			ret = (Boolean) getMobileDataEnabledMethod.invoke(conman);
		
		} catch (Exception e) { }
		
		//Return
		return ret;
		
	}

	/**
	 * setPreferredNetworkMode
	 * 
	 * @param networkMode
	 * @param context
	 */
	public static void setPreferredNetworkMode(int networkMode, Context context){
		
		//Check if we already in this mode
		if(networkMode != getPreferredNetworkMode(context)) {
			
			//Got permission?
			if(canToggleNetworkMode(context)) {
				  
				//Create a new intent to switch the network mode
				Intent intent = new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE");  
				  
				//Set the network mpde
				intent.putExtra("networkMode", networkMode);
				
				//Send the broadcase to the context
				context.sendBroadcast(intent);  
				
			}
			
		}
		
	}
	
	/**
	 * canToggleNetworkMode
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean canToggleNetworkMode(Context context) {
		
		//Create a new intent to switch the network mode
		Intent intent = new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE");  
				  
		//Returns the receivers that got permission
		Integer receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0).size();
		
		//Got at least 1 receiver? Permission granted
		if(receivers > 0) { return true; }
		
		//Default result
		return false;
		
	}
	
	/**
	 * getPreferredNetworkMode
	 * 
	 * @param context
	 * @return
	 */
	public static int getPreferredNetworkMode(Context context){
	
		try {
		
			//Return the network mode
			return Settings.Secure.getInt(context.getContentResolver(), "preferred_network_mode");
		
		} catch (SettingNotFoundException e) {
		
			//Use this setting by default
			return 0;
			
		}
		
	}

	/**
	 * setAirplaneModeEnabled
	 * 
	 * @param enabled
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static void setAirplanemodeEnabled(Boolean enabled, Context context) {
		
		//Jelly bean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
			
			try {
				
				//Enabled?
				if(enabled) {
				
					//Insert value to database
					executeCommand("settings put global airplane_mode_on 1");
					executeCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state true");
				
				} else {
					
					//Insert value to database
					executeCommand("settings put global airplane_mode_on 0");
					executeCommand("am broadcast -a android.intent.action.AIRPLANE_MODE --ez state false");
									
				}
				
			} catch(Exception e) { }
			
		//Old method
		} else {
		
			//Insert values into database
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
			Intent airplaneMode = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			airplaneMode.putExtra("state", enabled);
			context.sendBroadcast(airplaneMode);
		
		}

	}

	/**
	 * getAirplaneModeEnabled
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	public static Boolean getAirplanemodeEnabled(Context context) {
		
		//Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
			
			try {
				
				//Return the value (1 for enabled, 0 for disabled)
				if(Settings.Global.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON).equals("1")) {
					
					//Return enabled
					return true;
					
				} else {
					
					//Return disabled
					return false;
					
				}
									
			} catch(Exception e) {
			
				e.printStackTrace();
				
			}
			
			//Default
			return false;
			
		//Old method
		} else {
		
			try {
			
				//Return the value (1 for enabled, 0 for disabled)
				if(Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) == 1) {
					
					//Return enabled
					return true;
					
				} else {
					
					//Return disabled
					return false;
					
				}
							
			} catch (SettingNotFoundException e) { 
			
				//Return default
				e.printStackTrace();
			
			}
			
			//Default
			return false;		
			
		}

	}

	/**
	 * setAutoBrightnessEnabled
	 * 
	 * @param enabled
	 * @param context
	 */
	public static void setAutoBrightnessEnabled(Boolean enabled, Context context) {
		
		try {
		
			//Change the setting
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			
		} catch(Exception e) {}
		
	}

	/**
	 * getAutoBrightnessEnabled
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean getAutoBrightnessEnabled(Context context) {
	
		try {
		
			//Return the status
			if(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				
				//Return enabled
				return true;
								
			} else {

				//Return disabled
				return false;
				
			}
			
		} catch (SettingNotFoundException e) {
			
			e.printStackTrace();			
			
		}
		
		//Default
		return false;

	}

	
	/**
	 * getBluetoothEnabled
	 * 
	 * @return
	 */
	public static Boolean getBluetoothEnabled() {
		
		//Get the bluetooth adapter
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		
		//Is there an adapter?
		if (adapter != null) {
			
			//Get the state of the bluetooth
			if(adapter.getState() == BluetoothAdapter.STATE_ON) {
				
				//Bluetooth is on
				return true;
				
			} else {
				
				//Bluetooth is off
				return false;
				
			}
			
		}
		
		//Return false
		return false;
		
	}
	
	
	/**
	 * setBluetoothEnabled
	 * 
	 * @param enabled
	 */
	public static void setBluetoothEnabled(Boolean enabled) {
		
		//Get the bluetooth adapter
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		
		//Is there an adapter?
		if (adapter != null) {
			
			//Set the state
			if(enabled) {
				
				//Enable the bluetooth adapter
				adapter.enable();
				
			} else {
				
				//Disable the bluetooth adapter
				adapter.disable();
				
			}
			
		}
		
	}
	
	/**
	 * 
	 * getVibrateWhenRinging
	 */
	public static int getVibrateWhenRinging(Context context) {
		
		try {
			
			//Get vibrate if phone rings
			return Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING);
			
		} catch (SettingNotFoundException e) {
			
			e.printStackTrace();
			
		}
		
		//Default
		return 0;
		
	}
	
	/**
	 * setVibrateWhenRinging
	 * 
	 * @param mode
	 */
	public static void setVibrateWhenRinging(int mode, Context context) {
		
		//Enable vibrate if phone rings
		Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, mode);
		
	}
	
	/**
	 * getRingerMode
	 * 
	 */
	public static int getRingerMode(Context context) {
		
		return ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		
	}
	
	/**
	 * setRingerMode
	 * 
	 * @param mode
	 */
	public static void setRingerMode(int mode, Context context) {

		((AudioManager)  context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);		
		
	}
	
	/**
	 * letPhoneVibrate
	 * 
	 * @param milliseconds
	 */
	public static void letPhoneVibrate(int milliseconds, Context context) {
		
		// Get instance of Vibrator from current Context
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Vibrate for milliseconds
		v.vibrate(milliseconds);
		
	}
	
	/**
	 * setWifiEnabled
	 * 
	 * @param enabled
	 * @param context
	 */
	public static void setWifiEnabled(Boolean enabled, Context context) {
		
		//Set the variable with the WifiManager
		 ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(enabled);
		
	}
	
	/**
	 * getWifiEnabled
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean getWifiEnabled(Context context) {
		
		//Check the state with the WifiManager
		 if(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			 
			 return true;
			 
		 } else {
			 
			 return false;
			 
		 }

		
	}
	
	/**
	 * getGPSEnabled
	 * @param context
	 * @return
	 */
	public static Boolean getGPSEnabled(Context context) {
		
		//Get the allowed providers
		final String allowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		//Is gps among the allowed providers?
		if(allowed.contains("gps")) {
			
			//Return enabled
			return true;
			
		}
		
		//Return disabled
		return false;
		
	}

	/**
	 * setGPSEnabled
	 * @param enabled
	 * @param context
	 * @param rooted
	 */
	public static void setGPSEnabled(Boolean enabled, Context context, Boolean rooted) {
		
		//First enable / disable the gps via root
		if (rooted) {
			
			//get the allowed providers
			String allowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			
			//Enable the GPS?
			if (enabled) {
				
				//Not enabled yet?
				if (!allowed.contains("gps")) {
					
					//Empty list?
					if (TextUtils.isEmpty(allowed)) {
						
						//Set the new provider
						allowed = "gps";
						
					} else {
						
						//Adjust the list
						allowed = allowed.concat(",gps");
						
					}
					
				}
				
				//Disable
			} else {
				
				//Enabled?
				if (allowed.contains("gps")) {
					
					//Is only the gps present?
					if(allowed.equals("gps")) {
						
						allowed = "";
						
					} else {
					
						//Adjust the list
						allowed = allowed.replace(",gps", "").replace("gps,", "");
						
					}
					
				}
				
			}
			
			//Jellybean
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				
				//Insert value into the database
				HWFunctions.executeCommand("settings put secure " + Settings.Secure.LOCATION_PROVIDERS_ALLOWED + " '" + allowed + "'");
				
				//Old method
			} else {
				
				//Insert values into database
				insertSettingDb("secure", Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowed, context);
				
			}
		
		//Can we toggle the GPS without elevated rights?
		} else if(HWFunctions.canToggleGPSWithoutRoot(context)) {
			
			//Get the allowed providers
			final String allowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			//Enable if not enabled
			if(enabled) {
				
				if(!allowed.contains("gps")) {
						
					//Toggle the gps
					toggleGPSWithoutRoot(context);
					
				}
					
			//Disable if enabled
			} else {
				
				if(allowed.contains("gps")) {
					
					//Toggle GPS
					toggleGPSWithoutRoot(context);
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * toggleGPS Without root
	 * @param context
	 */
	private static void toggleGPSWithoutRoot(Context context) {
		
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        intent.setData(Uri.parse("3"));
        context.sendBroadcast(intent);
		
	}
	
	/**
	 * canToggleGPSWithoutRoot
	 * @param context
	 * @return
	 */
	public static boolean canToggleGPSWithoutRoot(Context context) {
		
	    final PackageManager pacman = context.getPackageManager();
	    PackageInfo pacInfo = null;

	    try {
	    	
	        pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
	    	
	    } catch (NameNotFoundException e) {
	    	
	        return false; // package not found
	        
	    }

	    if(pacInfo != null){
	    	
	        for (ActivityInfo actInfo : pacInfo.receivers) {
	        	
	            // test if recevier is exported. if so, we can toggle GPS.
	            if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
	            	
	                return true;
	                
	            }
	            
	        } 
	        
	    }

	    return false;
	    
	}
	
	/**
	 * phoneIsRooted 
	 * @return
	 */
	public static Boolean phoneIsRooted() {
		
		
		//Try to detect SU manually
		try {
			
			//Find possible SU apk's
			final String sus[] = {"Superuser.apk", "SuperSU.apk", "SuperSU.apk"};
			
			//Go through each secenario
			for(int i=0; i < sus.length; i++) {
				
				//Build pathname of excutable
				final File file = new File("/system/app/" + sus[i]);
				
				//Check if the file exists
				if(file.exists()) {
					
					//Return the ok
					return true;
					
				}
				
			}
			
		} catch(Exception e) { e.printStackTrace(); }
		
		//Default RootTools method
		return RootTools.isRootAvailable();
		
	}
	
	/**
	 * isSystemApp
	 * 
	 * @param appname
	 * @return
	 */
	public static Boolean isSystemApp(String appname) {
		
		Boolean result = false;
		
		//Go through each secenario
		for(String duplicate : new String[]{ 
			"", "-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-0" 
		}) {
			
			//Build pathname of excutable
			final File file = new File("/system/app/" + appname + duplicate + ".apk");
			
			//Check if the file exists
			if(file.exists()) {
				
				//Return the ok
				result = true;
				
				//Break
				break;
				
			}
			
		}
		
		return result;

	}
	
	/**
	 * deleteIfSystemApp
	 * 
	 * @param appname
	 */
	public static void deleteIfSystemApp(String appname) {
		
		//Go through each secenario
		for(String duplicate : new String[]{ 
			"", "-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-0" 
		}) {
			
			//Build pathname of excutable
			final String path = "/system/app/" + appname + duplicate + ".apk";
			final File file = new File(path);
			
			//Check if the file exists
			if(file.exists()) {
				
				//Delete the file
				executeCommand("rm " + path);
				
				//Break
				break;
				
			}
			
		}

	}

	/**
	 * checkPermission
	 * 
	 * @param permission
	 * @param context
	 * @return
	 */
	public static boolean checkPermission(String permission, Context context) {

		//Return the check
		return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);

	}
	
	/**
	 * executeCommand: runs a command in a root shell, or queues it while the shell is busy
	 */
	public static synchronized void executeCommand (final String command) {
		
		//Check if the shell is busy
		if(!HWFunctions.shellBusy) {
			
			//Set shell busy
			HWFunctions.shellBusy = true;
			
			// Create a new command capture
			final CommandCapture capture = new CommandCapture(0, new String[]{ command, "" }) {
				
				@Override 
				public void commandTerminated(int id, String reason) {
				
					//Set shell busy off
					HWFunctions.shellBusy = false;
					
					//Execute queued commands
					HWFunctions.executeQueuedCommands();
					
				}
				
				@Override
				public void commandCompleted(int id, int exitcode) {
					
					//Set shell busy off
					HWFunctions.shellBusy = false;
					
					//Execute queued commands
					HWFunctions.executeQueuedCommands();
					
				}
				
				@Override
				public void commandOutput(int id, String line) {}

			};

			// Execute the command
			try {
				
				//Execute the command
				RootTools.getShell(true).add(capture);
			
			} catch(Exception e) { e.printStackTrace(); HWFunctions.shellBusy = false; }
		
		//Store command for later use
		} else {
			
			//Store command
			HWFunctions.commandQueue.add(command);
			
			//debug
			Log.d("Shell", "Queueing " + command);
			
		}
		
	}
	
	/**
	 * executeQueuedCommands
	 */
	private static synchronized void executeQueuedCommands() {
		
		//Do we have queued commands?
		if(HWFunctions.commandQueue.size() > 0) {
			
			//Get the first item of the queue
			final String command = HWFunctions.commandQueue.get(0);
			
			//Remove the item
			HWFunctions.commandQueue.remove(0);
			
			//debug
			Log.d("Shell", "Executing " + command + " from queue");
			
			//Execute the entry
			executeCommand(command);
			
		}
		
	}
	
	/**
	 * insertSettingDb
	 * 
	 * @param db
	 * @param name
	 * @param value
	 * @param context
	 */
	public static void insertSettingDb(String db, String name, String value, Context context) {
	
		//Does the phone have the busybox devs?
		if(RootTools.isAccessGiven() && RootTools.isBusyboxAvailable()) {
			
			//Insert the value into the settings database
			executeCommand("sqlite3 /data/data/com.android.providers.settings/databases/settings.db \"insert into " + db + " values(null, '" + name + "', '" + value + "');\"");
		
		}
		
	}

	/**
	 * setSyncEnabled
	 * 
	 * @param enabled
	 */
	public static void setSyncEnabled(Boolean enabled) {

		ContentResolver.setMasterSyncAutomatically(enabled);

	}

	/**
	 * getSyncEnabled
	 * 
	 * @return
	 */
	public static Boolean getSyncEnabled() {
	
		return ContentResolver.getMasterSyncAutomatically();

	}
	
	/**
	 * setAndScaleWallpaper
	 * 
	 * @param picturePath
	 * @param width
	 * @param height
	 * @param context
	 */
	public static void setAndScaleWallpaper(final String picturePath, final int width, final int height, Context context) {
		
		//Does the path exists
		if(HWFunctions.fileExists(picturePath)) {
			
			try {
				
				//Get the wallpaper manager
				WallpaperManager wpm = WallpaperManager.getInstance(context);

				//Get the screen size
				int displayHeight = getDisplayHeight(context);
				int displayWidth = getDisplayWidth(context);

				//Set the scaled picture as wallpaper
				wpm.setBitmap(getScaledBitmap(picturePath, displayHeight, displayWidth));	
				
			} catch (Exception e) {
				
				Log.e("wp", String.valueOf(e.getLocalizedMessage()));
				e.printStackTrace();
				
			}

		}

	}
	
	/**
	 * setWallpaper
	 * 
	 * @param picturePath
	 * @param context
	 */
	public static void setWallpaper(final String picturePath, final Context context) {

		//Does the path exists
		if(HWFunctions.fileExists(picturePath)) {
			
			//Async task
			class SetWallpaperTask extends AsyncTask<String, Void, String> {
		         
				
				/**
				 * doInBackground
				 */
				@Override
				protected String doInBackground(String... params) {
					
					//Get the wallpaper manager
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
					
					try {
					
						//Set the bitmap in wallpaper manager
						wallpaperManager.setBitmap(BitmapFactory.decodeFile(picturePath));
							
						
					} catch (IOException e) {
						
						e.printStackTrace();
						
					}
					
					return null;
					
				}
		         
		        @Override
		        protected void onPostExecute(String result) {
			         
		        }

		        @Override
		        protected void onPreExecute() {
		        	       
		        }

		        @Override
		        protected void onProgressUpdate(Void... values) {
		        	  
		        }
			 
		     }
			
			//Execute the async task
			new SetWallpaperTask().execute("");

		}
		
	}
	
	/**
	 * getPathFromImageUri
	 * 
	 * @param uri
	 * @return
	 */
	public static String getPathFromImageUri(final Uri uri, Context context) {
		
		//Set return
		String result = null;
		
		final String[] projection = {MediaStore.Images.Media.DATA};
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);        
        if (cursor == null) { return result; }
        if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
        	result = cursor.getString(cursor.getColumnIndex(projection[0]));
        }
        
        //close 
        cursor.close();
        
        return result;
		
	} 
	
	/**
	 * bitmap2File
	 * 
	 * @param bitmap
	 * @param path
	 */
	public static void bitmap2File(Bitmap bitmap, String path) {
		
    	try {
    		
    	       FileOutputStream out = new FileOutputStream(path);
    	       bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    	       out.close();
    	       
    	} catch (Exception e) { 
    	
    		e.printStackTrace(); 
    	
    	}
    	
    	//free memory
    	bitmap.recycle();
		
	}
	
	/**
	 * bitmap2WallpaperFile
	 * 
	 * @param sourcePath
	 * @param destPath
	 * @param context
	 */
	public static void bitmap2WallpaperFile(String sourcePath, String destPath, Context context) {
		
    	try {
    	
        	//Get the screen size
    		int displayHeight = HWFunctions.getDisplayHeight(context);
    		int displayWidth = HWFunctions.getDisplayWidth(context);
    		
    		//Get the bitmap
    		Bitmap bitmap = getScaledBitmap(sourcePath, displayHeight, displayWidth);
    		
    		//Store output in image
	        FileOutputStream out = new FileOutputStream(destPath);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	          
	        //close then
	        out.close();
    	       
	        //free memory	        
	        bitmap.recycle();
	        
    	} catch (Exception e) { 
    	
    		e.printStackTrace(); 
    	
    	}
    	
	}
	
	/**
	 * getPathFromUri
	 * 
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(final Uri uri, Context context) {
		
		//Set return
		String result = null;
		
		final String[] projection = {MediaStore.MediaColumns.DATA};
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);        
        if (cursor == null) { return result; }
        if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
        	result = cursor.getString(cursor.getColumnIndex(projection[0]));
        }
        
        //close 
        cursor.close();
        
        return result;
		
	} 
	
    /**
     * getScaledBitmap
     * 
     * @param filePath
     * @param requestedHeight
     * @param requestedWidth
     * @return
     */
    public static Bitmap getScaledBitmap(String filePath, int requestedHeight, int requestedWidth) {

    	//Make a guess about the memory usage and reduce image size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
       
        //Decode picture
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
    
        //Decode bitmap with the option
        options.inJustDecodeBounds = false;
        
        return BitmapFactory.decodeFile(filePath, options);
        
    }
	
    /**
     * calculateInSampleSize
     * 
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        
    	//Setup initial values
    	final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        //Calculate the values
        if (height > reqHeight || width > reqWidth) {
            
        	final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            
        }
        
        return inSampleSize;
        
    }
	
	/**
	 * getDisplayWidth
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getDisplayWidth(Context context) {
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		Point size = new Point();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			
			display.getSize(size);
			return size.x;
		
		} else {
			
			return display.getWidth();
			
		}
		
	}
	
	/**
	 * getDisplayHeight
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getDisplayHeight(Context context) {
		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		Point size = new Point();
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			
			display.getSize(size);
			return size.y;
		
		} else {
			
			return display.getHeight();
			
		}
		
	}
	
	/**
	 * copyFile
	 * 
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	public static void copyFile(String source, String target) throws IOException {
		
	    File sourceLocation = new File (source);
	    File targetLocation = new File (target);

       InputStream in = new FileInputStream(sourceLocation);
       OutputStream out = null;
       try {
           out = new FileOutputStream(targetLocation);

           // Copy the bits from input stream to output stream
           byte[] buf = new byte[1024];
           int len;
           while ((len = in.read(buf)) > 0) {
               out.write(buf, 0, len);
           }
       
       } finally {
           in.close();
           if (out != null) { out.close(); }
       }
    	    	
	}

	/**
	 * fileExists
	 * 
	 * @param path
	 * @return
	 */
	public static Boolean fileExists(final String path) {
		
		//return exists of the path
		return new File(path).exists();
		
	}

	/**
	 * getScreenRotationEnabled
	 * @param context
	 * @return
	 */
	public static Boolean getScreenRotationEnabled(Context context) {
		
		try {
		
			//Return the value
			if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) >= 1) {
				
				//Return enabled
				return true;
								
			} else {

				//Return disabled
				return false;
				
			}
	
		} catch (SettingNotFoundException e) {
			
			e.printStackTrace();
			
		}
		
		//Default
		return false;
	
	}
	
	/**
	 * setScreenRotationEnabled
	 */
	public static void setScreenRotationEnabled(Context context, Boolean enabled) {
		
		Log.d("HWFunctions", "rotation " + enabled);
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
		
	}
	
	/**
	 * saveBinary
	 * 
	 * @param obj
	 * @param fname
	 */
	public static void saveBinary(Serializable obj, String fname, Context context) {
		
		 //Create new object
		 FileOutputStream stream = null;
		 
		 //Create try catch
		 try {
			
			 //Create the serialized object output stream
	         stream = context.openFileOutput(fname, Context.MODE_PRIVATE);

	         //Create the outputstream
		     ObjectOutputStream outputStream = new ObjectOutputStream(stream);
		     
		     //Write the object
		     outputStream.writeObject(obj);
		     
		     //Close stream
		     outputStream.close();

		     //Make sure to close the stream
	         if (stream != null) {
	        	 
	              stream.close();
	              
	          }
		 
		 } catch (FileNotFoundException e) { 
		 
			 e.printStackTrace();
		 
		 } catch (IOException e) {
		 
			 e.printStackTrace();
		 
		 } finally {
			 
			 //Close the stream on the error paths too
			 try { if (stream != null) { stream.close(); } } catch (IOException e) { e.printStackTrace(); }
			 
		 }

 
	}
	
	/**
	 * saveBinaryToSD
	 * 
	 * @param obj
	 * @param dir
	 * @param fname
	 * @param context
	 */
	public static void saveBinaryToSD(Serializable obj, String dir, String fname, Context context) {
		
		 //Create new object
		 FileOutputStream stream = null;
		 
		 //Try catch
		 try {
			
		     //make sure dir exists
		     File directory = new File(dir);
		     directory.mkdirs();
		     
			 //Create the serialized object output stream
	         stream = new FileOutputStream(dir + "/" + fname);

	         //Create the outputstream
		     ObjectOutputStream outputStream = new ObjectOutputStream(stream);
		     
		     //Write the object
		     outputStream.writeObject(obj);
		     
		     //Close stream
		     outputStream.close();

		     //Make sure to close the stream
	         stream.close();
	         
		 
		 } catch (FileNotFoundException e) { 
		 
			 e.printStackTrace();
		 
		 } catch (IOException e) {
		 
			 e.printStackTrace();
		 
		 } finally {
			 
			 //Close the stream on the error paths too
			 try { if (stream != null) { stream.close(); } } catch (IOException e) { e.printStackTrace(); }
			 
		 }

 
	}

	/**
	 * loadBinary
	 * 
	 * @param path
	 * @return Serializable
	 */
	public static Object loadBinary(String path, Context context) {

		Object newObject = new Object();
		
		 //create new object
		 FileInputStream stream = null; 
		 
		 //Create try catch
		 try {

			 //Create the values
		     stream = context.openFileInput(path);
		     
		     //Create the inputstream
		     ObjectInputStream inputStream = new ObjectInputStream(stream);
		     
		     //Read the object
		     newObject = inputStream.readObject();

		     //Make sure to close the stream
		     if (stream != null) {
		    	 
		          stream.close();
		          
		     }
		     
		     //Close inputstream
		     inputStream.close();
			 	
		 } catch (FileNotFoundException e) { 
		 
			 e.printStackTrace();
			 
			 return null;
		 
		 } catch (IOException e) {
			 
			 e.printStackTrace();
			 
			 return null;
			 
		 } catch (ClassNotFoundException cNFE) {
			 
			 cNFE.printStackTrace();
			 
			 return null;
			 
		 } finally {
			 
			 //Close the stream on the error paths too
			 try { if (stream != null) { stream.close(); } } catch (IOException e) { e.printStackTrace(); }
			 
		 }
		 
		 //Return the object
		 return newObject;
	
	}
	
	/**
	 * loadBinaryFromSD
	 * 
	 * @param path
	 * @return Serializable
	 */
	public static Object loadBinaryFromSD(String path, Context context) {

		Object newObject = new Object();
		
		 //Create new object
		 FileInputStream stream = null;
		 
		 //Try catch
		 try {

			 //Setup values for inputStream
		     stream = new FileInputStream(new File(path));
		     
		     //Create the inputstream
		     ObjectInputStream inputStream = new ObjectInputStream(stream);
		     
		     //Read the object
		     newObject = inputStream.readObject();

		     //Make sure to close the stream
		     stream.close();
		     
		     //Close inputstream
		     inputStream.close();
			 	
		 } catch (Exception e) { 
		 
			 e.printStackTrace();
			 
			 return null;
		 
		 } finally {
			 
			 //Close the stream on the error paths too
			 try { if (stream != null) { stream.close(); } } catch (IOException e) { e.printStackTrace(); }
			 
		 }
		 
		 //Return the object
		 return newObject;
	
	}
	
}
