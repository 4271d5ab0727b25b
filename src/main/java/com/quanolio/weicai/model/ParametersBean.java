/*
 * Key/value pair with only a two-argument constructor, so callers must supply both values.
 */
package com.quanolio.weicai.model;

public class ParametersBean {
    public String Key;
    public String Value;

    public ParametersBean(String key, String value) {
        Key = key;
        Value = value;
    }
}
