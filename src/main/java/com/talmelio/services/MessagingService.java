/*
 * Handles Firebase Cloud Messaging data messages by their numeric type: some are rebroadcast
 * inside the app, some add keys through TalkService, and some are shown as a system notification
 * and/or saved as GameNotification JSON in CacheManager under today's date id. Saving also sets
 * the message flag and shows a toast. onNewToken pushes a refreshed messaging token to the
 * signed-in user's Firestore account document.
 */
package com.talmelio.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talmelio.bongcrossword.StarterActivity;

import com.google.gson.Gson;

import app.res.ids.ColorRes;
import res.DrawableIds;
import res.IconRes;
import app.res.ids.StringRes;

import java.util.HashMap;
import java.util.Map;

import app.cache.CacheManager;

import model.GameNotification;

import app.puzzle.util.AppSettings;
import app.puzzle.util.CommonUtils;
import app.puzzle.util.PuzzleKeys;

import notify.NotificationSender;

public class MessagingService extends FirebaseMessagingService {

	private void storeMessage(String title,String body){
		storeTypedMessage(title,body,0,null);
	}

    private void storeTypedMessage(String title,String body,int type,String extra){
		// The current time in milliseconds serves as the storage key.
		storeAndShowNotification(title, body, String.valueOf(System.currentTimeMillis()), type, extra);
	}
    
    /**
     * Serializes the message with Gson and stores it under the given key and today's date id; it
     * posts no system notification, only the stored flag and a toast.
     */
    private void storeAndShowNotification(String title,String body,String key,int type,String extra){
		CacheManager cm = CacheManager.getInstance(this);
		int dateid = PuzzleKeys.todayKeyInt();
		GameNotification noti = new GameNotification();
		noti.setTitle(title);
		noti.setBody(body);
		noti.setDateid(dateid);
		noti.setKey(key);
		noti.setType(type);
		noti.setExtra(extra);
		String jsonString = new Gson().toJson(noti);
		cm.putMessage(key, jsonString, dateid);
		AppSettings.getInstance().putBoolean(this, getString(StringRes.messageFlagKey), true);
		AppSettings.getInstance().showToast(this, getString(StringRes.message_received), true);
	}
    
    /**
     * Carries the answer and its location as extras on the same action that type 7400 broadcasts
     * with no extras.
     */
    private void broadcastSolveResult(String ans, int ansLocation){
		Intent intent = new Intent();
		intent.setAction("com.talmelio.bongcross.ACTION_SOLVE_WITH_KEY_SUCCESS");
		intent.putExtra("com.talmelio.services.extra.EXTRA_SOLVE_WITH_KEY_ANS", ans);
		intent.putExtra("com.talmelio.services.extra.EXTRA_SOLVE_WITH_KEY_ANS_LOCATION", ansLocation);
		sendBroadcast(intent);
	}
    
    private void createNotificationChannel() {
		// Only called on API 26+, where NotificationChannel is available
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String channelId = getString(StringRes.notification_channel_id);
		CharSequence name = getString(StringRes.notification_channel_name);
		// High importance lets notifications on this channel make a sound and appear on screen.
		int importance = NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel channel = new NotificationChannel(channelId, name, importance);
		channel.enableLights(true);
		channel.setLightColor(Color.RED);
		nm.createNotificationChannel(channel);
	}

    private void showMessageNotification(String title,String body){
		showNotification(title, body, 0);
	}
    
    private void showNotification(String title,String body,int type){

		// The channel is created before every notification on Android 8.0 and later, where the
		// builder needs a channel id.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
			createNotificationChannel();
		}

		int smallIconId = DrawableIds.ic_stat_ic_notification;
		// Below Android 6.0 a separate small-icon drawable is used.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M){
			smallIconId = DrawableIds.ic_stat_ic_notification_lg;
		}

		Bitmap bm = CommonUtils.decodeSampledResource(getResources(), IconRes.app_icon, 100, 100);

		String channelId = getString(StringRes.notification_channel_id);

		NotificationCompat.Builder builder;
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
			builder = new NotificationCompat.Builder(this, channelId);
		} else {
			builder = new NotificationCompat.Builder(this);	
		}
		builder.setSmallIcon(smallIconId)
		.setLargeIcon(bm)
		.setColor(ContextCompat.getColor(this, ColorRes.accent))
		.setContentTitle(title)
		.setContentText(body);
		
		Intent intent = new Intent(this, StarterActivity.class);
		// The start-from-notification flag is true only for type 0 messages; comment (1) and
		// solved-game (2) notifications open the activity with it false.
		intent.putExtra("com.talmelio.bongcross.EXTRA_START_FROM_NOTI", (type==0));
		intent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_TITLE", title);
		intent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG", body);
		intent.putExtra("com.talmelio.bongcross.EXTRA_NOTI_MSG_ID", Long.toHexString(System.currentTimeMillis()));
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras each time.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 5000 makes each new notification replace the one already shown.
		notificationManager.notify(5000, builder.build());
	}
    
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Map<String, String> data = remoteMessage.getData();
		if(data==null || data.isEmpty()){
			return;
		}
		// The type entry is parsed as a decimal integer, so it must be present and numeric;
		// unknown codes reach default and do nothing.
		int notiCode = Integer.valueOf(data.get("type"));

		switch (notiCode) {

		case 7400:
			sendBroadcast(new Intent("com.talmelio.bongcross.ACTION_SOLVE_WITH_KEY_SUCCESS"));
			break;

		case 7002:
			broadcastSolveResult(data.get("ans"), Integer.valueOf(data.get("ansLoc")));
			break;

		case 5000:
			// A gift adds magicKeys keys and is also saved as a plain message, with no system
			// notification.
			int givenKeys = Integer.valueOf(data.get("magicKeys"));
			String giftTitle = data.get("giftTitle");
			String giftMsg = data.get("giftMsg");
			TalkService.addGiftKeys(MessagingService.this, givenKeys, giftTitle, giftMsg);
			storeMessage(giftTitle, giftMsg);
			break;

		case 6000:
			// Failures while forwarding notiMsg are swallowed, so that message is dropped.
			try {
				String notiMsg = data.get("notiMsg");
				NotificationSender.getInstance().send(this, notiMsg);
			} catch (Exception e) {
			}
			break;

		case 7000:
			AppSettings.getInstance().showToast(this, getString(StringRes.recharge_successful), true);
			String isExisting = data.get("isExisting");
			// Boolean.valueOf is true only for "true" in any letter case, so a missing isExisting
			// still adds magicKeys keys.
			if(!Boolean.valueOf(isExisting)){
				int magicKeys = Integer.valueOf(data.get("magicKeys"));
				TalkService.addKeys(this, magicKeys);	
			}
			break;

		case 4000:
			String msgTitle = data.get("msgTitle");
			String msgBody = data.get("msgBody");
			showMessageNotification(msgTitle,msgBody);
			storeMessage(msgTitle,msgBody);
			break;

		case 3001:
			String solvedMsgTitle = data.get("msgTitle");
			String solvedMsgBody = data.get("msgBody");
			String game = data.get("game");
			// Solved-game messages are shown and saved as type 2, with the game value as the
			// extra.
			showNotification(solvedMsgTitle,solvedMsgBody,2);
			storeTypedMessage(solvedMsgTitle, solvedMsgBody, 2, game);
			break;

		case 3000:
			String comment = data.get("comment");
			String commentGame = data.get("game");
			int titleResId=StringRes.comment_notification_title;
			showNotification(getString(titleResId),comment,1);
			// Comments are saved as type 1, with the game value as both the storage key and the
			// extra.
			storeAndShowNotification(getString(titleResId), comment, commentGame, 1, commentGame);
			break;

		case 8000:
			AppSettings.getInstance().putInt(this, "com.talmelio.bongcrossword.purchasestate", 12);
			break;

		default:
			break;
		}

	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		// Only a signed-in user's token is synced, and the stored last sync time is set back to 0
		// first.
		if(user!=null){
			AppSettings.getInstance().putLong(MessagingService.this, getString(StringRes.last_token_sync), 0L);
			// The write waits for the Firebase Installations token request to succeed, but it
			// stores the messaging token passed to onNewToken, not the installation token.
			FirebaseInstallations.getInstance().getToken(false)
			.addOnSuccessListener(new OnSuccessListener<InstallationTokenResult>() {

				@Override
				public void onSuccess(InstallationTokenResult tokenResult) {
					Map<String,Object> updated = new HashMap<>();
					updated.put("token", token);
					FirebaseFirestore db = FirebaseFirestore.getInstance();
					// Merge keeps the account document's other fields and creates the document if
					// it is absent.
					db.collection("accounts").document(user.getUid())
					.set(updated, SetOptions.merge());
				}});
		}
	}

}
