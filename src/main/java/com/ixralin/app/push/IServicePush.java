package com.ixralin.app.push;

import android.os.Binder;
import android.os.RemoteException;

/**
 * 推送服务接口: what ServerPushService.onBind hands a bound caller, who casts the binder to it.
 */
public interface IServicePush {
	/** @用途 修改开停推送功能 */
	void iSetEanbled(boolean Flag) throws RemoteException;

	/** @用途 获取开停推送功能 */
	boolean iIsEanbled() throws RemoteException;

	/** @用途 获取当前的推送状态 */
	boolean iGetCommonStatus() throws RemoteException;

	/** @用途 设置推送消息的状态 */
	void iSetCommonStatus(boolean Commonflag) throws RemoteException;

	/** @用途 推送TokenId */
	String iGetPushTokenId() throws RemoteException;

	/** The service's side: a local binder that is itself the interface. */
	abstract class Stub extends Binder implements IServicePush {
	}
}
