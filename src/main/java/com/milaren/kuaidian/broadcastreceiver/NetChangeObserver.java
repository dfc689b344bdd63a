/*
 * Supplies two empty network callbacks, one given a NetUtils.NetType on connect and one on
 * disconnect.
 */
package com.milaren.kuaidian.broadcastreceiver;

import com.milaren.kuaidian.util.NetUtils;

public class NetChangeObserver
{
    /**
     * 网络连接连接时调用
     */
    public void onNetConnected(NetUtils.NetType type)
    {
        
    }
    
    /**
     * 当前没有网络连接
     */
    public void onNetDisConnect()
    {
        
    }
}
