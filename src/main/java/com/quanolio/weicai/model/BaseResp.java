/*
 * Generic response envelope; subclasses fix T to give the Data payload its type.
 */
package com.quanolio.weicai.model;

/**
 * 基类Bean
 * 根节点json与该类对应
 * <Data>节点可由子类型参数指定
 */
public class BaseResp<T> {
    public String Message;
    public String State;
    public String CurrentTimeStamp;
    public T Data;
}
