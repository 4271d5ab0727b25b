/*
 * Charge record that holds only a gold amount as an int.
 */
package com.quanolio.weicai.model;

public class ChargeRecordInfo {
    public int gold;
}
