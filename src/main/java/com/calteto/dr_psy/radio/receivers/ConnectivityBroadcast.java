/*
 * Reacts to connectivity broadcasts by checking whether a Wi-Fi or mobile network is active and
 * telling the radio service what changed. If the network is back while the radio plays, the
 * service is told to play. If it is gone, the service is told so, and listeners of the
 * artist-update action get a radio info with a caution title and a no-network message.
 */
package com.calteto.dr_psy.radio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calteto.dr_psy.radio.R;
import com.calteto.dr_psy.radio.gson.GsonRadioInfo;
import com.calteto.dr_psy.radio.playpause.RadioService;
import com.calteto.dr_psy.radio.services.RefreshingService;

public class ConnectivityBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean online = isOnline(context);

		// Online while not playing takes neither branch: only a lost network is reported.
		if (online && RadioService.isPlaying(context)) {
			RadioService.notify(context, RadioService.ACTION_NOTIFY_PLAY);
		} else if (!online) {
			RadioService.notify(context, RadioService.ACTION_NETWORK_GONE);
			// Same action and extra key that RefreshingService uses for song info, so listeners
			// show the warning where artist and song would be.
			final Intent updatePlayerInfo = new Intent(RefreshingService.ACTION_NOTIFY_ARTIST);
			GsonRadioInfo gsonRadioInfo = new GsonRadioInfo();
			gsonRadioInfo.setArtist(context.getString(R.string.caution));
			gsonRadioInfo.setSong(context.getString(R.string.no_network_connection));
			updatePlayerInfo.putExtra("KEY_GSON_RADIO_INFO", gsonRadioInfo);
			context.sendBroadcast(updatePlayerInfo);

		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		boolean isOnline = false;
		if (netInfo != null) {
			boolean isWiFi = netInfo.getType() == ConnectivityManager.TYPE_WIFI;
			boolean isMobileNetwork = netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
			// Only Wi-Fi and mobile count. Any other active type, such as Ethernet or VPN, leaves
			// the result false, and so does having no active network.
			isOnline = isWiFi || isMobileNetwork;
		}

		return isOnline;
	}
}
