/*
 * Holds a list of task types, each pairing an ActionBean with a title and a description.
 */
package com.quanolio.weicai.model;

import java.util.List;

public class RespTaskType extends BaseResp<List<RespTaskType.Bean>> {

    public static class Bean {
        public ActionBean Action;
        public String Description;
        public String Title;

    }
}
