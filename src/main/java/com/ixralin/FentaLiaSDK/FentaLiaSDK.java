/*
 * Wraps a native session handle behind asynchronous account, device, sharing and query calls. Most
 * public methods submit a high-priority Task to the shared TaskManager. Inside doTask they call
 * one BasicSDK method and report the result through the caller's ResponseMethod: success(code,
 * data) on a zero result, failure(code) otherwise. Three pieces of state are shared by every
 * request. sdkfd comes from the constructor. userId is set by login, cleared by logout, and
 * reloaded from the "userId" preference whenever it is -1. objResponse is a single reply holder:
 * calls that need server data reset it before the native call and read its retCode and retData
 * right after that call returns.
 */
package com.ixralin.FentaLiaSDK;

import android.content.Context;
import android.util.Log;

import com.ixralin.BasicSDK.BasicSDK;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.app.Util.SharePreferenceUtil;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;
import com.ixralin.java.Util.XMLProduct;
import com.ixralin.task.Task;
import com.ixralin.task.TaskManager;
import com.ixralin.xml.parser.SDKFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every callback runs on whatever thread TaskManager uses for the task, not on the thread that
 * made the call. Only checkUserInfoIntact and parseCommonResult return a value directly to the
 * caller.
 */
public class FentaLiaSDK {

	/**
	 * SDK资源文件句柄
	 */
	private int sdkfd = -1;

	/**
	 * 用户ID
	 */
	private int userId = -1;

	/**
	 * 基础功能对象
	 */
	private BasicSDK basicObj = null;

	/**
	 * 宿主机的上下文
	 */
	private Context hostContext = null;

	/**
	 * 任务管理对象，负责处理网络请求操作
	 */
	private TaskManager taskManager;
	
	/**
	 * 数据响应对象--临时
	 */
	public ResponseObject objResponse;

	/**
	 * Construction must run in this order. The libraries load first, then BasicSDK is initialised,
	 * then opened to obtain sdkfd. The data callback is registered last because it takes sdkfd as
	 * an argument.
	 */
	public FentaLiaSDK(Context context) {

		this.hostContext = context;
		loadLibrary();
		// 基础功能的初始化
		basicObj = BasicSDK.getInstance(this);
		basicObj.bsdk_init(1);

		// 打开SDK库，取得资源句柄。
		sdkfd = basicObj.bsdk_open();

		taskManager = TaskManager.getInstance();
		// 数据回调函数的设置
		basicObj.bsdk_setDataCallback(sdkfd, "receive_callback", 1L);

		// -65535 is the same sentinel each request writes into retCode before its native call. If
		// the native call returns 0 but no reply code replaces the sentinel, the request fails
		// with -65535.
		objResponse = new ResponseObject(0xFF, -65535, null);

	}

	/**
	 * 加载库文件
	 */
	private void loadLibrary() {
		// All three loads share one try block. If one load fails, the libraries after it are never
		// attempted. The error is only printed, so the constructor carries on regardless.
		try {
			System.loadLibrary("cares");
			System.loadLibrary("curl");
			System.loadLibrary("BasicSDK_share");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接服务器
	 * 
	 * @param domain 域名
	 * @param server 服务器名
	 * @param  apiKey  接口密钥
	 * @param record 该接口用于记录该连接方法是否成功的
	 */
	public void connect(final String domain, final String server,final String apiKey,
			final ResponseMethod<Object> record) {
		// Needs no user id, only sdkfd. A zero result gives success(0, null); any other code goes
		// to failure unchanged.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				int retCode = basicObj.bsdk_connect(sdkfd, domain, server, apiKey);
				if (retCode == 0) {
					record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 断开服务器
	 */
	public void diconnect(final ResponseMethod<Object> record) {
		// Mirrors connect: it uses the same handle and the same zero/non-zero split, and passes no
		// data on success.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				int retCode = basicObj.bsdk_disconnect(sdkfd);
				if (retCode == 0) {
					record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}

	/**
	 * 登陆
	 * 
	 * @param username
	 *            登陆名
	 * @param password
	 *            密码
	 * @param  record    该接口用于记录该登陆方法是否成功的
	 */
	public void login(final String username, final String password,final String deviceToken,
			final ResponseMethod<Object> record) {
		// The userId field does double duty: a non-negative result is the new user id, and a
		// negative result is the error code.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// On failure userId goes back to -1, so later calls reload the saved id from
				// preferences.
				userId = basicObj.bsdk_login(sdkfd, username, password,deviceToken);
				Log.e("login====", "userId=" + userId);
				if(userId >= 0){
					// The id is persisted so that later tasks can recover it after the in-memory
					// field has been reset to -1.
					SharePreferenceUtil.put(hostContext, "userId", userId);
					record.success(0, null);
				}else{
					// The error code is copied before userId is reset, so failure still receives
					// the negative value. For example, a result of -5 reports -5 while userId
					// becomes -1.
					int code = userId;
					userId = -1;
					record.failure(code);
				}
			}
		});
	}

	/**
	 * 注销
	 * @param  record    该接口用于记录该注销方法是否成功的
	 */
	public void logout(final ResponseMethod<Object> record){
		// The result is kept in a field of the anonymous Task rather than a local variable. Unlike
		// most methods here, this one passes userId as it stands and skips the preference reload.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			int retCode = -1;
			@Override
			protected void doTask() {
				retCode = basicObj.bsdk_logout(userId);
				if(retCode == 0){
					// Both the stored preference and the in-memory field are set to -1, so a later
					// reload also sees no logged-in user.
					SharePreferenceUtil.put(hostContext, "userId", -1);
					userId = -1;
					record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}

	/**
	 *发送数据
	 *
	 * @param cmd the cmd
	 * @param data the data
	 */
	public void send(final int cmd, final byte[] data,final String deviceId,
			final ResponseMethod<ResponseObject> record) {
		// Success requires two zeros: the native return value and objResponse.retCode. On success
		// the shared objResponse itself is passed on, not a copy of it.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// Resetting before the call stops a reply left over from an earlier request from
				// being read as this request's answer.
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// The length comes from data, so data must not be null; a null array throws inside
				// the task and no callback is made.
				int retCode = basicObj.bsdk_send(userId,cmd, data,data.length,deviceId);
				// Worked case: the native call returns 0 and the reply code is 0, so success(0,
				// objResponse). If the native call returns 0 but the reply code is still -65535,
				// the result is failure(-65535). If the native call returns -2, the result is
				// failure(-2).
				if(retCode == 0){
					if (objResponse.retCode == 0) {
						 record.success(retCode, objResponse);
					}else{
						record.failure(objResponse.retCode);
					}
				}else{
					record.failure(retCode);
				}
			}
		});
	}

	/**
	 * 获取设备列表
	 * 
	 * @param record
	 *            该接口用于记录该接口方法是否成功的信息
	 */
	public void obtainDeviceList(final ResponseMethod<List<SmartDevice>> record) {
		// The result can fail at three levels: the native return value, the reply code, or the
		// parser's return value. Whichever is non-zero first is the code passed to failure.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				Log.e("obtainDeviceList", userId + ":userId");
				int retCode = basicObj.bsdk_obtainDeviceList(userId);
				if(retCode == 0){
					if(objResponse.retCode == 0){
						List<SmartDevice> deviceLists = new ArrayList<SmartDevice>();
						// parseDeviceList fills the list in place from the reply bytes. The list
						// is handed over only when the parser returns 0.
						int ret = SDKFunctions.parseDeviceList(objResponse.retData, deviceLists);
						if(ret == 0){
							record.success(0, deviceLists);
						}else{
							record.failure(ret);
						}
					}else{
						record.failure(objResponse.retCode);
					}
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 用户注册
	 * @param  name   用户名
	 * @param  nick   昵称
	 * @param  password   密码
	 * @param  mobile   手机号码
	 * @param  email   邮箱
	 * @param  recomInviteCode  推荐人邀请码
	 * @param  record  该接口用于记录该注册方法是否成功的信息
	 */
	public void registerUser(final String name,final String nick,final String password,final String mobile,final String email,final String recomInviteCode,
			final ResponseMethod<Object> record){
		// Uses sdkfd instead of a user id, so it works before any login.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				int retCode = basicObj.bsdk_registerUser(sdkfd,name, nick, password, mobile, email, recomInviteCode);
				if(retCode == 0){
						 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
		
	}
	 /**
     * @method bsdk_modifyUserPwd 用户修改密码
     * @param  userName      用户名,
     * @param  oldPasswd     原来的密码
     * @param  newPaawd      要修改的新密码
     * @param  record        该接口用于记录该修改方法是否成功的信息
     */
	public void modifyUserPwd(final String userName,final String oldPasswd,final String newPaawd,	final ResponseMethod<Object> record){
		// The user id is reloaded from preferences if needed, so this works after a restart
		// without logging in again.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				int retCode = basicObj.bsdk_modifyUserPwd(userId,userName, oldPasswd, newPaawd);
				if(retCode == 0){
					 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	 /**
     * @method bsdk_modifyDeviceName 修改转发器的名字
     * @param  Newname      要修改的新名字,
     * @param  Rn           转发器身份Id
     * @param  record        该接口用于记录该修改方法是否成功的信息
     */
	public void modifyDeviceName(final String Newname,final String Rn,	final ResponseMethod<Object> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// An empty name is rejected locally with -3 before any native call. The userId
				// reload above still runs first.
				if(StringUtils.isEmpty(Newname)){
					record.failure(-3);
				    return;
				}
				// The new name is UTF-8 URL-encoded before it is passed to the native layer.
				int retCode = basicObj.bsdk_modifyDeviceName(userId,CharTools.Utf8URLencode(Newname), Rn);
				if(retCode == 0){
					 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	 /**
     * @method bsdk_bindDevice 绑定设备
     * @param  deviceNickName      新设备的别名,
     * @param  deviceSerial        设备序列号
     * @param  devicePasswd        转发器密码
     * @param  record        该接口用于记录该绑定方法是否成功的信息
     */
	public void bindDevice(final String deviceNickName,final String deviceSerial,final String devicePasswd,final ResponseMethod<Object> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				String name="";
				// The nickname is optional. When it is empty, an empty string is sent; otherwise
				// it is URL-encoded like the name in modifyDeviceName.
				if(!StringUtils.isEmpty(deviceNickName)){//先进行url编码
					 name=CharTools.Utf8URLencode(deviceNickName);
				}
				int retCode = basicObj.bsdk_bindDevice(userId,name, deviceSerial, devicePasswd);
				if(retCode == 0){
					 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	 /**
     * @method bsdk_unbindDevice 解绑设备
     * @param  deviceSerial        设备序列号
     * @param  record        该接口用于记录该解绑方法是否成功的信息
     */
	public void unbindDevice(final String deviceSerial,	final ResponseMethod<Object> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// A plain pass-through: zero means success with no data.
				int retCode = basicObj.bsdk_unbindDevice(userId,deviceSerial);
				if(retCode == 0){
					 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	 /**
     * @method bsdk_obtainMineShare 获得我共享他人的用户列表
     * @param  deviceSerial        设备序列号
     * @param  applianceSerial     家电序列号
     * @param  record        该接口用于记录该获的我共享他人的用户列表方法是否成功的信息
     */
	public void obtainMineShare(final String deviceSerial,final String applianceSerial,	final ResponseMethod<List<ShareUserBean>> record){
		// Follows the same three-level check as obtainDeviceList, but parses the reply into
		// ShareUserBean entries.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int retCode = basicObj.bsdk_obtainMineShare(userId,deviceSerial,applianceSerial);
				if(retCode == 0){
					if(objResponse.retCode == 0){
						List<ShareUserBean> mineShareLists = new ArrayList<ShareUserBean>();
						int ret = SDKFunctions.parseMineShareList(objResponse.retData, mineShareLists);
						if(ret == 0){
							 record.success(0, mineShareLists);
						}else{
							record.failure(ret);
						}
					}else{
						record.failure(objResponse.retCode);
					}
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	 /**
     * @method bsdk_obtainOthersShare 获得他人共享我的用户列表
     * @param  record        该接口用于记录该获得他人共享我的用户列表方法是否成功的信息
     */
	public void obtainOthersShare(final ResponseMethod<List<ShareDeviceBean>> record){
		// Needs only the user id. The reply is parsed into ShareDeviceBean entries, with the same
		// reset and check order as the other list queries.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int retCode = basicObj.bsdk_obtainOthersShare(userId);
				if(retCode == 0){
					if(objResponse.retCode == 0){
						List<ShareDeviceBean> shareOtherLists = new ArrayList<ShareDeviceBean>();
						int ret = SDKFunctions.parseOtherShareList(objResponse.retData, shareOtherLists);
						if(ret == 0){
							 record.success(0, shareOtherLists);
						}else{
							record.failure(ret);
						}
					}else{
						record.failure(objResponse.retCode);
					}
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	 /**
     * @method bsdk_addShare 添加分享
     * @param  toname        被分享人用户名
     * @param  RN            转发器序列号
     * @param  deviceId      设备序列号
     * @param  shareAuth      权限
     * @param  startTime      开始时间
     * @param  endTime       结束时间
     * @param  record        该接口用于记录该添加分享方法是否成功的信息
     */
	public void addShare(final String toname,final String RN,final String deviceId,final int shareAuth,final String startTime,final String endTime,
			final ResponseMethod<Object> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// The final argument is always an empty string; it is not exposed to callers.
				int retCode = basicObj.bsdk_addShare(userId,toname, RN, deviceId, shareAuth, startTime, endTime, "");
				if(retCode == 0){
					 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
    /**
     * @method bsdk_delShare 取消分享
     * @param  shareId        分享ID
     * @param  record        该接口用于记录该取消分享方法是否成功的信息
     */
	public void delShare(final String shareId,final ResponseMethod<Object> record){
		// Takes only the share id. It reloads userId like the other per-user calls.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				int retCode = basicObj.bsdk_delShare(userId,shareId);
				if(retCode == 0){
					 record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 查询天气
	 * @param  province  省
	 * @param  city      市
	 * @param  district  县
	 * @param  record    该接口用于记录该查询天气方法是否成功的信息
	 */
	public void queryWeather(final String province,final String city,final String district,
			final ResponseMethod<WeatherBean> record) {
		// Uses sdkfd, so no login is needed. weatherObj is filled by parseWeather before success
		// is called.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int retCode = basicObj.bsdk_queryWeather(sdkfd,province, city, district);
				if (retCode == 0) {
					if(objResponse.retCode == 0){
						WeatherBean weatherObj = new WeatherBean();
						int ret = SDKFunctions.parseWeather(objResponse.retData, weatherObj);
						if (ret == 0) {
							record.success(0,weatherObj);
							Log.e("devuser", "===="+weatherObj.getH());
						} else {
							record.failure(ret);
						}
					}else{
						record.failure(objResponse.retCode);
					}
				} else {
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 根据邮箱找回密码
	 * @param  userName  用户名
	 * @param  email     邮箱地址
	 * @param  record    该接口用于记录该通过邮箱找回密码是否成功的信息
	 */
	public void resetPasswordByEmail(final String userName,final String email,final ResponseMethod<Object> record){
		// Handle-based like registerUser: it needs no user id and returns no data.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				int retCode = basicObj.bsdk_resetPasswordByEmail(sdkfd,userName, email);
				if (retCode == 0) {
					record.success(retCode,null);
				} else {
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 用户依据邮箱地址重新激活
	 * @param  userName  用户名
	 * @param  email     邮箱地址
	 * @param  record    该接口用于记录该重新激活是否成功的信息
	 */
	public void reActiveByEmail(final String userName,final String email,final ResponseMethod<Object> record){
		// Same shape as resetPasswordByEmail, with a different native call.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				int retCode = basicObj.bsdk_reActiveByEmail(sdkfd,userName, email);
				if (retCode == 0) {
					record.success(retCode,null);
				} else {
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 检测App版本信息
	 * @param  type_postfix 应用类型
	 * @param  record    该接口用于记录该检测App版本信息是否成功的信息
	 */
	public void checkAppVersion(final String type_postfix,final ResponseMethod<AppVersionBean> record){
		// Handle-based query that returns an AppVersionBean parsed from the reply.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				int retCode = basicObj.bsdk_checkAppVersion(sdkfd, type_postfix);
				// The reply code is folded into retCode, so a single branch covers both failure
				// sources. For example, a native 0 with a reply code of -65535 becomes
				// failure(-65535).
				if(retCode == 0) retCode = objResponse.retCode;
				if(retCode == 0){
					AppVersionBean version = new AppVersionBean();
					int ret = SDKFunctions.parseVersonInfo(objResponse.retData,version);
					if(ret == 0){
						record.success(0,version);
					}else{
						record.failure(ret);
					}
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 获得网络状态
	 * @param  record    该接口用于记录该获得网络状态方法是否成功的信息
	 */
	public void networkTest(final ResponseMethod<Object> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// Only the native result matters; no reply data is read.
				int retCode = basicObj.bsdk_networkTest(sdkfd);
                if(retCode == 0){
                	record.success(retCode, null);
                }else{
                	record.failure(retCode);
                }
			}
		});
	}
	
	 /**
     * 获得图形识码
     * @param  corpId    corpid
     * @param  oprType  操作类型
     * @param  record    该接口用于记录该获得图形识码方法是否成功的信息
     */
	public void obtainImageAuthCode(final String corpId,final String oprType,
			final ResponseMethod<Object> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// Success carries no data. Whatever the native layer returns for the image code is
				// not passed on through record.
				int retCode = basicObj.bsdk_obtainImageAuthCode(sdkfd,corpId, oprType);
				if(retCode == 0){
					record.success(retCode,null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 获取短信识码
	 * @param  authType   验证类型
	 * @param  phone   要收验证码的手机号码
	 * @param  imgCode    图形验证码
	 * @param  record    该接口用于记录该获取短信识码方法是否成功的信息
	 */
	public void obtainSMSAuthCode(final int authType,final String phone,final String imgCode,
			final ResponseMethod<Object> record) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// Handle-based. authType is passed through unchanged as an int.
				int retCode = basicObj.bsdk_obtainSMSAuthCode(sdkfd,authType, phone, imgCode);
				if(retCode == 0){
					record.success(retCode, null);
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 根据手机号找回密码
	 * @param  userName  注册的用户名
	 * @param  newPwd    新密码
	 * @param  phone     手机号
	 * @param  code      短信码
	 * @param  record    该接口用于记录该根据手机号找回密码方法是否成功的信息
	 */
	public void resetPasswordByPhone(final String userName,final String newPwd,final String phone,final String code,final ResponseMethod<Object> record){
		 taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				 // Handle-based, so it works without a logged-in user.
				 int retCode = basicObj.bsdk_resetPasswordByPhone(sdkfd,userName, newPwd, phone, code);
				 if (retCode == 0) {
						record.success(retCode,null);
					} else {
						record.failure(retCode);
					}
			}
		});
	}
	
	 /**
     * @method bsdk_modiPhoneNumber 修改手机号码
     * @param  userName      用户名,
     * @param  password      用户登录密码
     * @param  newPhone      新的手机号码
     * @param  authCode      短信认证码
     * @param  record        该接口用于记录该修改手机号码方法是否成功的信息
     */
	public void modiPhoneNumber(final String userName,final String password,final String newPhone,
			final String authCode,final ResponseMethod<Object> record){
		 taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
				@Override
				protected void doTask() {
					// Needs the user id, which is recovered from preferences when it is -1.
					if(userId == -1){
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					 int retCode = basicObj.bsdk_modiPhoneNumber(userId,userName, password, newPhone, authCode);
					 if (retCode == 0) {
							record.success(retCode,null);
						} else {
							record.failure(retCode);
						}
				}
		 });
	}
	
	 /**
	 * 获取用户个人信息
	 * @param  record      该接口用于记录该获取用户个人信息方法是否成功的信息
	 */
	public void obtainUserInfo(final ResponseMethod<UserBean> record){
		 taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
				@Override
				protected void doTask() {
					// Same reset-call-check-parse sequence as the list queries, producing a single
					// UserBean.
					if(userId == -1){
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					objResponse.retCmd = -1;
					objResponse.retCode = -65535;
					objResponse.retData = null;
					int retCode = basicObj.bsdk_obtainUserInfo(userId);
					if(retCode == 0){
						if(objResponse.retCode == 0){
							UserBean userObj = new UserBean();
							int ret = SDKFunctions.parseUserInfo(objResponse.retData, userObj);
							if(ret == 0){
								record.success(0, userObj);
							}else{
								record.failure(ret);
							}
						}else{
							record.failure(objResponse.retCode);
						}
					}else{
						record.failure(retCode);
					}
					
				}
		  });
	}
	
	/**
	 * 查看用户信息是否完整
	 */
	public int checkUserInfoIntact(){
		// Runs synchronously on the caller's thread and returns the native result unchanged. It
		// still reloads userId from preferences first when needed.
		if(userId == -1){
			userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
		}
		return basicObj.bsdk_checkUserInfoIntact(userId);
	}
	
	/**
	 * 修改用户信息
	 * @param  password      用户登录密码
	 * @param  param      存储信息修改字段的map
	 * @param  record        该接口用于记录该修改用户信息方法是否成功的信息
	 */
	public void modiUserInfo(final String password,final HashMap<String, Object> param,final ResponseMethod<Object> record){
		
		 taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
				@Override
				protected void doTask() {
					if(userId == -1){
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					// The field map is serialised with XMLProduct under the function name
					// "modUseInfo" before it is sent.
					String userInfo = XMLProduct.packageParmasData("modUseInfo", param);
					 int retCode = basicObj.bsdk_modiUserInfo(userId, password, userInfo);
					 if (retCode == 0) {
							record.success(retCode,null);
						} else {
							record.failure(retCode);
						}
				}
		 });
	}
	
	
	/**
	 * 更新用户头像
	 * @param  imgType      头像图标类型
	 * @param  imgBuf      图标数据
	 * @param  record        该接口用于记录该更新用户头像方法是否成功的信息
	 */
	public void updateUserAvatar(final String imgType,final byte[] imgBuf,final ResponseMethod<Object> record){
		
		 taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
				@Override
				protected void doTask() {
					if(userId == -1){
						userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
					}
					 // The buffer length is taken from imgBuf, so the array must be non-null.
					 int retCode = basicObj.bsdk_updateUserAvatar(userId, imgType, imgBuf,imgBuf.length);
					 if (retCode == 0) {
							record.success(retCode,null);
						} else {
							record.failure(retCode);
						}
				}
		 });
	}
	
	/**
	 * 上传成员头像
	 * @param  withRoom      索引值
	 * @param  roomId       索引名
	 * @param  roomName       功能名
	 * @param  avatarType       头像类型
	 * @param  avatarbuf       图片数据
	 * @param  record       接口用于记录该上传头像方法是否成功的信息
	 */
	public void updateMemberAvatar(final int withRoom,final String roomId,final String roomName,
			final String avatarType,final byte[] avatarbuf,final ResponseMethod<Object> record){
		
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// avatarbuf supplies its own length here, so it must also be non-null.
				int retCode = basicObj.bsdk_updateMemberAvatar(userId, withRoom, roomId, roomName, avatarType, avatarbuf,avatarbuf.length);
				if (retCode == 0) {
					record.success(retCode, null);
				} else {
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 *发送数据
	 * @param uri
	 * @param funcName
	 * @param uriparams
	 * @param KVDataDict
	 * @param datas
	 * @param record
	 */
	public void commonSend(final String uri,final String funcName,final String uriparams,
			final HashMap<String, Object> KVDataDict,final byte[] datas,final ResponseMethod<ResponseObject> record) {
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if (userId == -1) {
					userId = (Integer) SharePreferenceUtil.get(hostContext,
							"userId", -1);
				}
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				// Raw bytes take precedence. The map is serialised to XML only when datas is null,
				// and then KVDataDict is what gets sent.
				byte[] dataTemp = datas;
				if (datas == null) {
					String data = XMLProduct.packageParmasData(funcName,
							KVDataDict);
					dataTemp = data.getBytes();
				}
				Log.e("commonSend=====", "userId=" + userId);
				int retCode = basicObj.bsdk_commonSend(userId, uri, funcName, uriparams, dataTemp, dataTemp.length);
				if(retCode == 0){
					// Reply bytes are decoded with the platform default charset, only to check how
					// the text starts.
					String data = new String(objResponse.retData);
					// A reply that does not start with "<?xml" counts as success without looking
					// at retCode. An XML reply must pass both the reply code and parseResultCode.
					if(!data.startsWith("<?xml")){
						record.success(0, objResponse);
					}else{
						if (objResponse.retCode == 0) {
							//解析数据结果
							int ret = SDKFunctions.parseResultCode(objResponse.retData);
							if(ret == 0){
								 record.success(0, objResponse);
							}else{
								record.failure(ret);
							}
						}else{
							record.failure(objResponse.retCode);
						}
					}
				}else{
					record.failure(retCode);
				}
				
			}
		});
	}

	/**
	 *没有用户登录下执行的网络请求
	 * @param uri
	 * @param funcName
	 * @param uriparams
	 * @param KVDataDict
	 * @param record
	 */
	public void commonSendUnLogin(final String uri,final String funcName,final String uriparams,
			final HashMap<String, Object> KVDataDict, final ResponseMethod<ResponseObject> record) {
		// Sends sdkfd rather than a user id, so it works before login. The map is always
		// serialised, since this method takes no raw data.
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if (userId == -1) {
					userId = (Integer) SharePreferenceUtil.get(hostContext,
							"userId", -1);
				}
				objResponse.retCmd = -1;
				objResponse.retCode = -65535;
				objResponse.retData = null;
				String data = XMLProduct.packageParmasData(funcName,
						KVDataDict);
				byte[] dataTemp = data.getBytes();
				int retCode = basicObj.bsdk_commonSendUnLogin(sdkfd, uri, funcName, uriparams, dataTemp, dataTemp.length);
				if(retCode == 0){
					if (objResponse.retCode == 0) {
						//解析数据结果
						int ret = SDKFunctions.parseResultCode(objResponse.retData);
						if(ret == 0){
							 record.success(0, objResponse);
						}else{
							record.failure(ret);
						}
					}else{
						record.failure(objResponse.retCode);
					}
				}else{
					record.failure(retCode);
				}
			}
		});

	}
	
	/**
	 * 解析公共发送数据返回的数据
	 * @param datas
	 * @param list(存放解析数据的集合)
	 */
	public int parseCommonResult(final byte[] datas,final List<HashMap<String, Object>> list){
		// Runs synchronously and fills the caller's list in place. The parser's return value is
		// handed back unchanged as the status.
		return SDKFunctions.parseCommonSend(datas, list);
	}
	
	/**
	 * 提交意见或建议
	 * @param param
	 * @param record
	 */
	public void submitAdvise(final HashMap<String, Object> param,final ResponseMethod<ResponseObject> record){
		// Passes datas as null, so commonSend serialises param under "submitOpinion" and posts it
		// to the fixed advise path.
		commonSend("/service/general/advise", "submitOpinion", "", param, null, record);
	}
	
	/**
	 * 验证手机验证码是否正确
	 * @param  phone   手机号
	 * @param  authcode    短信验证码
	 * @param  record    该接口用于记录该校验手机验证码方法是否成功的信息
	 */
	public void bsdkVerifySmsCode(final String phone,final String authcode,
			final ResponseMethod<ResponseObject> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// Handle-based check of a phone and SMS code pair. It returns no data.
				int retcode=basicObj.bsdk_verifySmsCode(sdkfd,phone,authcode);
				if(retcode == 0){
					record.success(retcode, null);
				}else{
					record.failure(retcode);
				}
			}
		});
	}
	
	/**
	 * 上层应用的检查设备是否有新版本可更新
	 * @param  deviceSerial    子设备序列号
	 * @param  deviceMode      设备型号
	 * @param  deviceSoftVer    当前版本
	 * @param  record    该接口用于记录该上层检查设备是否有新版本方法是否成功的信息
	 */
	public void bsdkCheckDeviceNewVersion(final String deviceSerial,final String deviceMode,
			final String deviceSoftVer,final ResponseMethod<String> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// The native call writes the version result into this 10-byte buffer.
				byte[] datas = new byte[10]; 
				int retCode = basicObj.bsdk_checkDeviceNewVersion(userId, deviceSerial,deviceMode,deviceSoftVer,datas);
				if(retCode == 0){
					 // String.trim drops trailing zero bytes, since they are below U+0020. For
					 // example, "1" followed by nine zero bytes becomes "1".
					 String result = new String(datas);
					 record.success(retCode, result.trim());
					 
				}else{
					record.failure(retCode);
				}
			}
		});
	}
	
	/**
	 * 触发设备进行升级
	 * @param  deviceSerial    子设备序列号
	 * @param  record    该接口用于记录该触发设备进行升级方法是否成功的信息
	 */
	public void bsdkTriggerDeviceUpgrade(final String deviceSerial,final ResponseMethod<ResponseObject> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				if(userId == -1){
					userId = (Integer) SharePreferenceUtil.get(hostContext, "userId", -1);
				}
				// Per-user call with no reply data: zero means success with a null payload.
				int retcode=basicObj.bsdk_triggerDeviceUpgrade(userId, deviceSerial);
				if(retcode == 0){
					record.success(retcode, null);
				}else{
					record.failure(retcode);
				}
			}
		});
	}
	
	/**
	 * 第三方登入
	 * @param thirdLoginName
	 * @param loginAuthID
	 * @param loginAuthCode
	 */
	public void loginWithThird(final String thirdLoginName,final String loginAuthID,final String loginAuthCode,
			final ResponseMethod<ResponseObject> record){
		taskManager.submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			@Override
			protected void doTask() {
				// As in login, a non-negative result is the user id and a negative one is the
				// error code. Unlike login, the id is kept only in memory and is not saved to
				// preferences.
				userId = basicObj.bsdk_loginWithThird(sdkfd, 1, loginAuthID, loginAuthCode);
				if(userId >= 0){
					record.success(0, null);
				}else{
					int code = userId;
					userId = -1;
					record.failure(code);
				}
			}
		});
	}
	
}
