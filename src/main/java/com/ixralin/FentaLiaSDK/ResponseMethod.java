/*
 * Generic result callback with separate success and failure paths.
 */
package com.ixralin.FentaLiaSDK;

/**
 * 接口调用结果的回调：成功时带结果码和数据，失败时带错误码
 */
public abstract class ResponseMethod<T> {

	public abstract void success(int code, T data);

	public abstract void failure(int code);
}
