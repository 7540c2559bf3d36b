package com.jb.dont.grill.me;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dont Grill Me
 * CallReceiver: Listens for phone state changes
 */
public class CallReceiver extends BroadcastReceiver {
	
	//Check if this is the free version
	public static final Boolean FREEVERSION = false;
	
	//Variables
	SharedPreferences settings;
	private static String INCOMING_CHECK_KEY = "incoming";
	
	//Runs the calls' starts and ends one after another, off the main thread, which the delay would block
	static final ExecutorService worker = Executors.newSingleThreadExecutor();
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// Get preferences
		settings = context.getSharedPreferences("com.dont.grill.me", Context.MODE_PRIVATE);
		
		//Set variables for our settings
		Bundle extras = intent.getExtras();
		
		// Only if receiver is enabled and an intent with the extras are sent
		if(extras != null && settings.getBoolean("activate", false)) {
			Log.d("DONTGRILLME", "Call state receiver: received intent");
			
			//Are we in the process of a call?
			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				
				//Get the current state
				String state = extras.getString(TelephonyManager.EXTRA_STATE);
				
				//Is the state ringing?
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					
					//Set that it was an incoming call
					setIncoming(true);
					
					//Start the call
					inOrder(new Runnable() { @Override public void run() { startCall(context); } });
					
				//Is the state OFFHOOK?
				} else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				
					//Only for calls that did not start ringing
					if(!getIncoming()) {
						
						//Start the call
						inOrder(new Runnable() { @Override public void run() { startCall(context); } });
						
					}
				
				//Is the HANG UP intent
				} else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					
					//End the call
					inOrder(new Runnable() { @Override public void run() { endCall(context); } });
					
					//Reset incoming
					setIncoming(false);
					
				}
				
			}
			
		}
	
	}
	
	/**
	 * inOrder: runs a step on the worker, keeping the broadcast alive until it is done
	 * 
	 * @param step
	 */
	private void inOrder(final Runnable step) {
		
		final PendingResult result = goAsync();
		worker.execute(new Runnable() { @Override public void run() { step.run(); result.finish(); } });
		
	}
	
	/**
	 * startCall
	 * 
	 * @param context
	 */
	private void startCall(Context context) {
		
		//Already handled this call?
		if(getCallActive()) { return; }
		
		//Wait for the configured delay
		try { Thread.sleep(settings.getInt("delay", 0)); } catch (InterruptedException e) {}
		
		//Get preferences editor
		SharedPreferences.Editor editor = settings.edit();
		
		//Save old items
		editor.putBoolean("wifi_old", HWFunctions.getWifiEnabled(context));
		editor.putBoolean("data_old", HWFunctions.getMobileDataState(context));
		editor.putBoolean("bluetooth_old", HWFunctions.getBluetoothEnabled());
		editor.putBoolean("gps_old", HWFunctions.getGPSEnabled(context));
		
		//Commit the edits
		editor.commit();
			
		//Mark the call as active
		setCallActive(true);
		
			//Is this the free version?
			if(FREEVERSION) {
				
				//Disable bluetooth
				if(settings.getBoolean("bluetooth", false)) {
					
					//Set bluetooth off
					HWFunctions.setBluetoothEnabled(false);
					
				}
				
			} else {
				
				//Get audio manager
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				//Disable bluetooth only if bluetooth audio is not enabled
				if(
					settings.getBoolean("bluetooth", false) &&
					!audioManager.isBluetoothA2dpOn()
				) { 
					
					//Set bluetooth off
					HWFunctions.setBluetoothEnabled(false);
					
				}
				
			}
			
			//Disable data if the user wants to
			if(settings.getBoolean("data", false)) {
				
				//Set data off
				HWFunctions.setMobileDataEnabled(context, false);
				
			}
			
			//Disable wifi if the user wants to
			if(settings.getBoolean("wifi", false)) {
				
				//Set wifi offf
				HWFunctions.setWifiEnabled(false, context);
				
			}
			
			//Disable GPS if the user wants to
			if(settings.getBoolean("gps", false)) {
				
				//Set GPS off
				HWFunctions.setGPSEnabled(false, context, HWFunctions.phoneIsRooted());
				
			}
		
	}
	
	/**
	 * endCall
	 * 
	 * @param context
	 */
	private void endCall(Context context) {
		
		//No active call?
		if(!getCallActive()) { return; }
		
		//If the call is actually active
		if(getCallActive()) {
			
			//Reactivate the services
			HWFunctions.setMobileDataEnabled(context, settings.getBoolean("data_old", false));
			HWFunctions.setWifiEnabled(settings.getBoolean("wifi_old", false), context);
			HWFunctions.setBluetoothEnabled(settings.getBoolean("bluetooth_old", false));
			HWFunctions.setGPSEnabled(settings.getBoolean("gps_old", false), context, HWFunctions.phoneIsRooted());
			
			//Set that the call is not active anymore
			setCallActive(false);
			
		}
		
	}
	
	/**
	 * setIncoming
	 * 
	 * @param incoming
	 */
	private void setIncoming(Boolean incoming) {
		
		//Get the editor
		SharedPreferences.Editor editor = settings.edit();
		
		//Set the value
		editor.putBoolean(INCOMING_CHECK_KEY, incoming);
		
		//Commit our edits
		editor.commit();
		
	}

	/**
	 * getIncoming
	 * 
	 * @return
	 */
	private Boolean getIncoming() {
		
		//Just return the value (has false as default)
		return settings.getBoolean(INCOMING_CHECK_KEY, false);
		
	}
	
	/**
	 * setCallActive
	 * 
	 * @param active
	 */
	private void setCallActive(boolean active) {
		
		//Get the editor
		SharedPreferences.Editor editor = settings.edit();
		
		//Set the value
		editor.putBoolean("call_active", active);
		
		//Commit our edits
		editor.commit();
		
	}

	/**
	 * getCallActive
	 * 
	 * @return
	 */
	private boolean getCallActive() {
		
		//Just return the value (has false as default)
		return settings.getBoolean("call_active", false);
		
	}
	
	/**
	 * Enable / disable CallReceiver
	 * 
	 * @param enabled
	 * @param context
	 */
	public static void setEnabled(boolean enabled, Context context) {
		
		// Debug message
		Log.d("DONTGRILLME", "Call receiver enabled: " + enabled);
		
		PackageManager pm = context.getPackageManager();
		ComponentName componentName = new ComponentName(context.getPackageName(), CallReceiver.class.getCanonicalName());
		
		if(enabled) {
			
			pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		
		} else {
			
			pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
		}
		
	}

}
