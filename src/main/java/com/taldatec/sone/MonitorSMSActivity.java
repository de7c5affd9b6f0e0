/*
 * Listens for incoming SMS only while the screen is in the foreground. It passes the sender and
 * the full text to onReceiveMessage, which subclasses override. getVerCode pulls a numeric code
 * out of a message from an expected sender. Registering in onResume and unregistering in onPause
 * keeps the two calls paired.
 */
package com.taldatec.sone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面显示时监听收到的短信，交给onReceiveMessage处理（用于自动填写验证码）
 */
public class MonitorSMSActivity extends BaseActivity {

    private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A long SMS arrives as several parts; their bodies are joined in order, and the
            // sender is taken from the first part.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null || messages.length == 0) {
                return;
            }
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                body.append(message.getMessageBody());
            }
            onReceiveMessage(messages[0].getOriginatingAddress(), body.toString());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and removed on the matching pause, so no SMS is delivered
        // while the screen is in the background.
        registerReceiver(mSmsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mSmsReceiver);
    }

    /**
     * Does nothing by default; subclasses override it to act on the text.
     */
    protected void onReceiveMessage(String from, String content) {
    }

    /**
     * 短信来自指定号码时取出其中的验证码，否则返回null
     */
    protected String getVerCode(String from, String sender, String content) {
        // Matches on the end of the address, so the sender can be given without a country prefix:
        // "+861234" ends with "1234".
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(content) || !from.endsWith(sender)) {
            return null;
        }
        // Returns the first run of 4 to 8 digits. "code 123456, valid 5 min" gives "123456", and
        // the greedy match turns "1234567890" into "12345678".
        Matcher matcher = Pattern.compile("\\d{4,8}").matcher(content);
        return matcher.find() ? matcher.group() : null;
    }
}
