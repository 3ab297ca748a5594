/*
 * Receives push broadcasts and keeps only those with the expected action that are addressed to
 * this app's package, and only while danmaku is enabled. It turns each JSON payload into a typed
 * push message and queues it on MessageDispatcher. parseMessage returns null for any payload it
 * cannot map, and dispatchMessage drops messages the sender asked to filter from its own device.
 */
package com.ixbevan.crm.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixbevan.crm.DanmakuSettings;
import com.ixbevan.crm.PlayerInfo;
import com.ixbevan.crm.PushMessage;
import com.ixbevan.crm.PushPropMessage;
import com.ixbevan.crm.PushScrawlMessage;
import com.ixbevan.crm.PushTextMessage;
import com.ixbevan.push.APushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
    /**
     * 解析消息
     */
    private PushMessage parseMessage(String payload) {
        PushMessage pushMessage = null;

        try {
            // Expected shape: data with type, content, time and an optional pos {x, y}; from with
            // uid, aid, name, avatar and registerId; filter with self. All three objects must be
            // present or the result is null.
            JSONObject json = new JSONObject(payload);
            JSONObject data = json.optJSONObject("data");
            JSONObject from = json.optJSONObject("from");
            JSONObject filter = json.optJSONObject("filter");
            if (data == null || from == null || filter == null) {
                return pushMessage;
            }
            // optString returns an empty string for an absent key, so these null checks never skip
            // a setter, and missing sender fields are stored as empty strings.
            String uid = from.optString("uid");
            String aid = from.optString("aid");
            String name = from.optString("name");
            String avatar = from.optString("avatar");
            String registerId = from.optString("registerId");
            PlayerInfo info = new PlayerInfo();
            if (null != aid) {
                info.setAid(aid);
            }
            if (null != uid) {
                info.setUid(uid);
            }
            if (null != name) {
                info.setName(name);
            }
            if (null != avatar) {
                info.setAvatar(avatar);
            }
            if (null != registerId) {
                info.setRegisterId(registerId);
            }
            // A numeric type such as 1 comes back as "1". A missing type gives an empty string,
            // which fails parseInt below and returns null.
            String contentType = data.optString("type");
            if (contentType == null) {
                return pushMessage;
            }
            String content = data.optString("content");
            if (content == null) {
                return pushMessage;
            }
            long time = data.optLong("time", 0);
            // Any nonzero value, for example 1, asks devices to ignore their own messages; an
            // absent flag counts as 0.
            boolean filterSelf = filter.optInt("self", 0) != 0;

            int typeInt = 0;
            try {
                typeInt = Integer.parseInt(contentType);
            } catch (Exception ex) {
                return pushMessage;
            }
            // Types 1, 2 and 3 map to text, image and prop messages; any other number leaves the
            // result null.
            switch (typeInt) {
                case 1: { // 文本
                    PushTextMessage pushTextMessage = new PushTextMessage();
                    pushTextMessage.setType(1);
                    pushTextMessage.setFrom(info);
                    pushTextMessage.setFilterSelf(filterSelf);
                    if (content != null) {
                        pushTextMessage.setMsgText(content);
                    }
                    pushTextMessage.setTime(time);
                    // Without pos the percentages are left unset; inside pos, a missing x or y
                    // becomes 0.0.
                    JSONObject posObj = data.optJSONObject("pos");
                    if (posObj != null) {
                        double xPos = posObj.optDouble("x", 0.0);
                        double yPos = posObj.optDouble("y", 0.0);
                        pushTextMessage.setXPercent(xPos);
                        pushTextMessage.setYPercent(yPos);
                    }
                    pushMessage = pushTextMessage;
                }
                break;
                case 2: { // 图片
                    PushScrawlMessage pushScrawlMessage = new PushScrawlMessage();
                    pushScrawlMessage.setType(2);
                    pushScrawlMessage.setFrom(info);
                    pushScrawlMessage.setFilterSelf(filterSelf);
                    if (content != null) {
                        pushScrawlMessage.setImgUrl(content);
                    }
                    pushScrawlMessage.setTime(time);
                    pushMessage = pushScrawlMessage;
                }
                break;
                case 3: { // 道具
                    PushPropMessage pushPropMessage = new PushPropMessage();
                    pushPropMessage.setType(3);
                    pushPropMessage.setFrom(info);
                    pushPropMessage.setFilterSelf(filterSelf);
                    pushPropMessage.setTime(time);
                    // Prop content must be an integer string such as "2"; otherwise the whole
                    // message is dropped.
                    int propNum = 0;
                    try {
                        propNum = Integer.parseInt(content);
                    } catch (Exception ex) {
                        return pushMessage;
                    }
                    pushPropMessage.setPropNum(propNum);
                    pushMessage = pushPropMessage;
                }
                break;
            }
        } catch (JSONException e) {
            // Invalid JSON is printed and null is returned.
            e.printStackTrace();
        }

        return pushMessage;
    }

    /**
     * With filterSelf set, the message is queued only when the sender's registerId differs from
     * this device's push register id, and a null sender id drops it. Without the flag it is always
     * queued.
     */
    private void dispatchMessage(PushMessage pushMessage, Context ctx) {
        if (pushMessage != null) {
            if (pushMessage.isFilterSelf()) {
                String senderRegisterId = pushMessage.getFrom().getRegisterId();
                if (senderRegisterId != null) {
                    String ownRegisterId = APushAgent.getRegisterId(ctx);
                    if (!senderRegisterId.equals(ownRegisterId)) {
                        MessageDispatcher.getInstance().enqueue(pushMessage);
                    }
                }
            } else {
                MessageDispatcher.getInstance().enqueue(pushMessage);
            }
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!"com.ixbevan.push.app.msg".equals(action)) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Broadcasts aimed at another package are ignored.
        String targetPack = bundle.getString("targetPack");
        if (targetPack == null || !ctx.getPackageName().equals(targetPack)) {
            return;
        }
        String content = bundle.getString("payload"); // 消息内容

        Log.d("TPayloadReceiver", "payload: " + content);
        // With danmaku turned off, the payload is logged but never parsed or queued.
        if (DanmakuSettings.isDanmuOpen(ctx)) {
            Log.d("TPayloadReceiver", "弹幕打开状态");
        } else {
            Log.d("TPayloadReceiver", "弹幕关闭状态");
            return;
        }
        PushMessage pushMessage = parseMessage(content);
        if (null != pushMessage) {
            dispatchMessage(pushMessage, ctx);
        }
    }
}
