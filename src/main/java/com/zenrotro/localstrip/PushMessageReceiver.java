/*
 * Handles callbacks from the Frontia push SDK. A successful bind registers the push user id with
 * the server in the background. Each incoming JSON message is parsed into the instance fields. It
 * is then stored as a row through SMSProvider, and the unread count and avatar are refreshed for
 * that sender's rows. Unless the user is chatting, a system notification is posted that opens
 * SessionActivity. The fields carry values from parsing to storage to notification within one
 * onMessage call, and a branch that does not set a field leaves whatever it already held.
 */
package com.zenrotro.localstrip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.zenrotro.localstrip.R;
import com.zenrotro.localstrip.providers.SMSProvider;
import com.zenrotro.localstrip.ui.SessionActivity;
import com.zenrotro.localstrip.util.HttpUtils;
import com.zenrotro.localstrip.util.JSONUtils;
import com.zenrotro.localstrip.util.LogUtils;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

    /**
     * Parsed message values; whoIdStr also serves as the session id, and notices use "0" for it.
     */
    private String bodyStr;
    private String typeStr;
    private String timeStr;
    private String whoIdStr;
    private String whoAvatarStr;
    private String whoNameStr;

    /**
     * Notification texts, set per message kind before the notification is built.
     */
    private String notifyTitleStr;
    private String notifyTickerStr;
    private String notifyContentStr;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {

        LogUtils.LOGE(getClass(), "onBind() error code :" + errorCode);

        if (errorCode == 0) {
            new AsyncTask<String, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(String... params) {
                    return HttpUtils.setPushToken(params[0]);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {

                        LocalsTrip.setBind(true);

                    }
                }

            }.execute(userId);
        }

    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {

        LogUtils.LOGD(getClass(), "message: " + message);

        if (!TextUtils.isEmpty(message)) {

            // Only "letter" and "notice" fill the fields; any other type still goes on to storage
            // and notification with the fields as they are.
            String messageType = JSONUtils.getString(message, "message_type", "");

            if ("letter".equals(messageType)) {

                bodyStr = JSONUtils.getString(message, "content", "");
                typeStr = JSONUtils.getString(message, "type", "");
                // "who" is a nested object read as a string and parsed again; when it is missing,
                // each lookup yields "".
                whoIdStr = JSONUtils.getString(JSONUtils.getString(message, "who", ""), "uid", "");
                whoNameStr = JSONUtils.getString(JSONUtils.getString(message, "who", ""), "nickname", "");
                whoAvatarStr = JSONUtils.getString(JSONUtils.getString(message, "who", ""), "avatar", "");

                notifyTickerStr = whoNameStr + " 给你发来一条私信";
                notifyContentStr = bodyStr;
                notifyTitleStr = whoNameStr;

            } else if ("notice".equals(messageType)) {

                String noticeType = JSONUtils.getString(message, "notice_type", "");

                // Every notice starts with this ticker; the advisory and collect kinds replace it
                // below.
                notifyTickerStr = "认证通知";
                typeStr = noticeType;
                whoNameStr = "通知";
                // System notices share session id "0", which also selects the launcher icon for
                // the notification.
                whoIdStr = "0";

                if ("auth".equals(noticeType)) {

                    String authType = JSONUtils.getString(message, "auth_type", "");
                    String note = JSONUtils.getString(message, "note", "");
                    String result = JSONUtils.getString(message, "result", "");

                    // Any result other than "success", including a missing one, counts as a
                    // failure, and the server's note becomes the content text.
                    if ("success".equals(result)) {
                        result = "认证成功";

                        notifyContentStr = "";

                    } else {
                        result = "认证失败";

                        notifyContentStr = note;

                    }

                    // Known auth types are swapped for display labels; an unknown one keeps its
                    // raw value in the title.
                    if ("identity".equals(authType)) {

                        authType = "身份证";

                    } else if ("student".equals(authType)) {

                        authType = "学生证";

                    } else if ("guide".equals(authType)) {

                        authType = "导游证";

                    } else if ("driver".equals(authType)) {

                        authType = "驾驶证";

                    }

                    notifyTitleStr = authType + result;

                    // On success, content and body both equal the title; on failure the body is
                    // the title plus ":" plus the note, so a "student" failure with note "blurry"
                    // stores the student label, the failure label, then ":blurry".
                    if (TextUtils.isEmpty(notifyContentStr)) {

                        notifyContentStr = notifyTitleStr;
                        bodyStr = notifyContentStr;

                    } else {

                        bodyStr = notifyTitleStr + ":" + note;

                    }

                } else if ("advisory".equals(noticeType)) {

                    String userName = JSONUtils.getString(JSONUtils.getString(message, "user", ""), "nickname", "");
                    String playName = JSONUtils.getString(JSONUtils.getString(message, "play", ""), "title", "");

                    notifyTickerStr = "咨询通知";
                    notifyTitleStr = userName + "咨询了你的玩法";
                    notifyContentStr = playName;
                    // Advisory and collect notices store the whole raw JSON as the body rather
                    // than a display string.
                    bodyStr = message;

                } else if ("collect".equals(noticeType)) {

                    String userName = JSONUtils.getString(JSONUtils.getString(message, "user", ""), "nickname", "");
                    String playName = JSONUtils.getString(JSONUtils.getString(message, "play", ""), "title", "");

                    notifyTickerStr = "收藏通知";
                    notifyTitleStr = userName + "收藏了你的玩法";
                    notifyContentStr = playName;
                    bodyStr = message;

                }

            }

            // The time is read for every message kind and converted by LocalsTrip.getLongTime
            // before storing.
            timeStr = JSONUtils.getString(message, "time", "");

            ContentValues messageValues = new ContentValues();
            messageValues.put("who_id", String.valueOf(whoIdStr));
            messageValues.put("who_avatar", whoAvatarStr);
            messageValues.put("who_name", whoNameStr);
            messageValues.put("body", bodyStr);
            messageValues.put("session_id", String.valueOf(whoIdStr));
            messageValues.put("session_name", whoNameStr);
            messageValues.put("session_avatar", whoAvatarStr);
            messageValues.put("time", LocalsTrip.getLongTime(timeStr));
            messageValues.put("type", typeStr);

            // Existing rows of this session are read only to take the current unread count from
            // the first row.
            Cursor cursor = context.getContentResolver().query(SMSProvider.SMS_URI, null, "session_id = ?", new String[]{whoIdStr}, null);

            int unreadMsg = 0;

            if (cursor != null && cursor.getCount() > 0) {

                // Both calls place the cursor on the first row.
                cursor.moveToFirst();
                cursor.moveToPosition(0);

                unreadMsg = cursor.getInt(cursor.getColumnIndex("unread"));

            }
            if (cursor != null) {
                cursor.close();
            }

            ContentValues sessionIdUnread = new ContentValues();
            // Pre-increment adds this message to the count: a stored 3 becomes 4, and a session
            // with no rows starts at 1.
            sessionIdUnread.put("unread", ++unreadMsg);
            sessionIdUnread.put("session_id", String.valueOf(whoIdStr));

            // The insert comes before the update, so the new row also gets the new unread count,
            // as does every row of the session.
            context.getContentResolver().insert(SMSProvider.SMS_URI, messageValues);
            context.getContentResolver().update(SMSProvider.SMS_URI, sessionIdUnread, "session_id = ?", new String[]{whoIdStr});

            ContentValues whoAvatarValues = new ContentValues();
            whoAvatarValues.put("who_avatar", whoAvatarStr);

            // Every stored row from this sender gets the latest avatar.
            context.getContentResolver().update(SMSProvider.SMS_URI, whoAvatarValues, "who_id = ?", new String[]{whoIdStr});

            // While a chat is open no notification is posted, but the message is still stored.
            if (!LocalsTrip.isChatting) {

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                CharSequence tickerText = notifyTickerStr;
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setTicker(tickerText);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                // System notices have no avatar, so the launcher drawable is used; the cast
                // expects it to be a BitmapDrawable.
                if ("0".equals(whoIdStr)) {
                    Drawable drawable = LocalsTrip.instance.getResources().getDrawable(R.drawable.ic_launcher);
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    builder.setLargeIcon(bd.getBitmap());
                } else {
                    builder.setLargeIcon(LocalsTrip.displayBitmap(whoAvatarStr));
                }
                builder.setContentTitle(notifyTitleStr);
                builder.setContentText(notifyContentStr);

                // Tapping the notification opens the session with this sender's id, name and
                // avatar.
                Intent notificationIntent = new Intent(context, SessionActivity.class);
                notificationIntent.putExtra("session_avatar", whoAvatarStr);
                notificationIntent.putExtra("session_name", whoNameStr);
                notificationIntent.putExtra("session_id", whoIdStr);

                // With request code 0 and FLAG_UPDATE_CURRENT, one pending intent is reused and
                // its extras are replaced by the latest message.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                Notification notification = builder.getNotification();

                // Sound and vibration are added to the built notification's defaults according to
                // the user's settings.
                if (LocalsTrip.isSound()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                if (LocalsTrip.isShake()) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                // The fixed id 1 makes each new notification replace the previous one.
                nm.notify(1, notification);

            }

        }

    }

    /**
     * The tag and click callbacks are left empty.
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {

    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

        // The bind flag is cleared whatever the errorCode is.
        LocalsTrip.setBind(false);

    }

}
