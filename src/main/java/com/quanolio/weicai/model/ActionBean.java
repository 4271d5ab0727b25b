/*
 * Plain data holder for an action type and value plus a list of key/value parameters.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class ActionBean {
    public String ActionType;
    public String ActionValue;
    public List<ParametersBean> Parameters;
}
