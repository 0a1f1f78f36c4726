// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * BMapManager.init 的第二个参数类型；应用只传 null。
 */
public interface MKGeneralListener {
}
