/*
 * Singleton entry point for a host game. init calls APushAgent.init, sets up IXCPSProxy, starts
 * RewardReporter for the player and starts MessageDispatcher. doPause and doResume stop and
 * restart the online timer. doDestroy detaches the floating widget, takes down the three Danmaku
 * views and stops the dispatcher. Each show method opens one of those UI pieces on the given
 * activity, or starts IXCRMActivity.
 */
package com.ixbevan.crm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixbevan.cps.IXCPSProxy;
import com.ixbevan.crm.message.MessageDispatcher;
import com.ixbevan.crm.ui.DanmakuInputWindow;
import com.ixbevan.crm.ui.DanmakuPaintPanel;
import com.ixbevan.crm.ui.DanmakuSubmitPanel;
import com.ixbevan.crm.ui.FloatingWidget;
import com.ixbevan.crm.ui.IXCRMActivity;
import com.ixbevan.push.APushAgent;

public class IXCRMProxy {
	private static IXCRMProxy instance = null;

	private IXCRMProxy(){
	}

	public static IXCRMProxy getInstance() {
		if (instance == null) {
			synchronized (IXCRMProxy.class) {
				instance = new IXCRMProxy();
			}
		}
		return instance;
	}

	/**
	 * RewardReporter's timer is left to doPause.
	 */
	public void doDestroy(){
		FloatingWidget.getInstance().detach();
		DanmakuPaintPanel.getInstance().removeFromWindow();
		DanmakuInputWindow.getInstance().dismiss();
		DanmakuSubmitPanel.getInstance().removeFromWindow();
		MessageDispatcher.getInstance().stop();
	}

	public void doPause(){
		RewardReporter.getInstance().stopTimer();  //暂停在线时间统计
	}

	public void doResume(){
		RewardReporter.getInstance().startTimer();  //启动在线时间统计
	}

	/**
	 * 初始化CRM
	 * @param activity 当前游戏Acitivity对象,例如：当前游戏是MainActivity
	 * @param channel  当前游戏的渠道号
	 * @param playerid 当前玩家的游戏角色ID
	 */
	public void init(Activity activity, String channel, String playerid) {
		APushAgent.init(activity);

		//初始化CPS模块
		IXCPSProxy.getInstance().init(activity, "1000");
		IXCPSProxy.getInstance().setActionBarColors(0xff00aaee, 0xff66cccc);
		IXCPSProxy.getInstance().setDetailButtonColors(0xff0894ec, 0xff00aaee);

		//初始化数据上报及在线时间统计
		RewardReporter.getInstance().init(activity, channel, playerid);

		//开启消息监听
		MessageDispatcher.getInstance().start(activity);
	}

	/**
	 * CRM主界面
	 * @param activity
	 */
	public void showCRMWindow(Activity activity){
		// IXCRMActivity is started from the caller, so it joins the caller's task.
		Intent intent = new Intent(activity, IXCRMActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 发送道具
	 * @param activity
	 */
	public void showPropWindow(Activity activity){
		DanmakuSubmitPanel.getInstance().attach(activity);
	}

	/**
	 * 发送文字
	 * @param activity
	 */
	public void showTextWindow(Activity activity){
		DanmakuInputWindow.getInstance().show(activity);
	}

	/**
	 * 发送涂鸦
	 * @param activity
	 */
	public void showScrawlWindow(Activity activity){
		DanmakuPaintPanel.getInstance().attach(activity);
	}

	/**
	 * 上报统计数据
	 * @param application
	 * @param level 玩家当前等级，例如：LV1907
	 * @param amount 玩家充值的人民币，例如：648
	 */
	public void sendData(Application application, String level, int amount){
		// RewardReporter keeps level for its later timer reports and queues one report with this
		// amount.
		RewardReporter.getInstance().sendData(level, amount);
	}

	/**
	 * 显示浮动球
	 * @param activity
	 */
	public void showCRMFloat(Activity activity){
		FloatingWidget.getInstance().attach(activity);
	}
}
