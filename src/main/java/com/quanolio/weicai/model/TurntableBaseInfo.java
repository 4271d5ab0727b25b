package com.quanolio.weicai.model;

/**
 * 转盘基本信息
 */
public class TurntableBaseInfo {

    /**
     * Ids, money and times here are long, while RespTurntableBase.Bean uses int for the same
     * names.
     */
    public long TurntableId;//转盘id
    public String TurntableName;
    public int TurntableType;//转盘分类
    public long DrainMoney;//抽水金额
    public long CreateTime;
    public long LastModified;
    public String ResUrl;//zip 资源包地址,用于下载
    public String LayoutXml;//转盘资源布局配置文件
    public String LogoUrl;//转盘图标

}
