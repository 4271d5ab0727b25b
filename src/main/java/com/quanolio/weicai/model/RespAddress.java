/*
 * Address list response whose Data is a list of address entries.
 */
package com.quanolio.weicai.model;

import java.io.Serializable;
import java.util.List;

/**
 * 地址列表
 */
public class RespAddress extends BaseResp<List<RespAddress.Bean>> {
    /**
     * Serializable, so entries can pass through Java serialization, for example as Serializable
     * extras. All of its fields are ints or strings.
     */
    public static class Bean implements Serializable {
        public int AddressId;
        public int DefaultAddress;
        public String MailName;
        public String MailPhone;
        public String FullAddress;
        public String Province;
        public String Prefecture;
        public String County;
        public String AddressDetail;
        public String PostCode;
    }
}
