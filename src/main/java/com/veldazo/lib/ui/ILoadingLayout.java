/*
 * Contract for a loading indicator driven by the State enum: callers set and read its current
 * state, report the pull distance through onPull, and ask for its content size.
 */
package com.veldazo.lib.ui;

public interface ILoadingLayout {

    public enum State {
        /** 初始值 */
        NONE,
        /** 正常 */
        RESET,
        /** 下拉刷新*/
        PULL_TO_REFRESH,
        /** 释放刷新 */
        RELEASE_TO_REFRESH,
        /** 正在刷新 */
        REFRESHING,
        /** 正在加载 */
        @Deprecated
        LOADING,
        /** 已加载完*/
        NO_MORE_DATA,
        /** 数据为空 */
        NO_DATA,
        /** 刷新至最新 */
        SUCCESS
    };

    public void setState(State state) ;

    public State getState();
    
    public void onPull(float scrollValue);
    
    public int getContentSize();
}
