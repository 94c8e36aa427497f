package com.ixralin.FentaLiaSDK;

/**
 * 封装了设备返回的数据
 */
public class ResponseObject {
    /**返回命令**/
    public int      retCmd;
    /**返回错误码**/
    public int 		retCode;
    /**返回数据**/
    public byte[]   retData;

    /**
     * 封装了设备返回的数据
     * @param retCmd 返回命令
     * @param retCode 返回错误码
     * @param retData 返回数据
     */
    public ResponseObject(int retCmd,int retCode,byte[] retData){
        this.retCmd=retCmd;
        this.retCode=retCode;
        this.retData=retData;
    }
}
