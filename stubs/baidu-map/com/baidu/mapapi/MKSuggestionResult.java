// Stand-in for the Baidu map SDK (com.baidu.mapapi), written from the app's calls.
package com.baidu.mapapi;

/**
 * 只作为 MKSearchListener 的参数类型出现；本替身从不产生这种结果。
 */
public class MKSuggestionResult {
}
