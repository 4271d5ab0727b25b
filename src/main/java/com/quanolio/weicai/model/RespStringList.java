/*
 * Wraps a plain list of strings as the data type of BaseResp.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespStringList extends BaseResp<List<String>> {
}
