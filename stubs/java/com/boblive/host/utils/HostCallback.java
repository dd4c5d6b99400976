// Stand-in for the live plug-in's host SDK (not served by any registry): what the plug-in asks of its host
package com.boblive.host.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.boblive.host.utils.common.ILiveCloseListener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Map;

public interface HostCallback {
    void startSearchActivity();

    void startLiveActivity(HotBean hotBean);

    void doPay(String s, int i, Handler handler, Activity activity);

    String getProductId();

    int getUnreadMsgCount();

    void openConversationWindow(Bundle bundle);

    void openUserInfoActivity(Bundle bundle);

    String getString(int resid);

    void sendErrorMsg();

    void connectRongIM(Context context);

    void registerMessageType(Class<? extends MessageContent> aClass);

    void addEventHandler(Handler eventHandler);

    void removeEventHandler(Handler eventHandler);

    void joinChatRoom(String targetId, int messageCount, RongIMClient.OperationCallback callback);

    void quitChatRoom(RongIMClient.OperationCallback callback);

    void sendMessage(MessageContent messageContent);

    void sendUserModel(UserMode userModel);

    String getAPKChannel();

    int getPayCode(int type);

    void checkSignalingAlive(int mode);

    boolean isRechargeSuccess();

    void openPresentDialog(Activity context, Bundle data);

    double getUserCoins();

    void setUserCoins(double coins);

    void onEvent(int eventType, String... args);

    void LogOut();

    boolean isVip();

    void insertRongMessage(String str, TextMessage textMessage, String currentPhoneNumber, String childTargetId);

    ILiveCloseListener getLiveCloseListener();

    void sendPluginLoginResult(int success, long loginEndTime);

    void openRechargeActivity(Activity context, int payCode);

    void openVideoPayActivity(Activity context, Bundle bundle);

    void sendSignature(int type, Map<String, Object> saveData);
}
