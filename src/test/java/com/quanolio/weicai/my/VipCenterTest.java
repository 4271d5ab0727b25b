/*
 * Sets the account's points to 600 before the VIP centre opens. The centre must then show VIP2 and
 * the 1400 points still needed for VIP3, so the test ties VIP3 to 2000 points.
 */
package com.quanolio.weicai.my;

import com.quanolio.weicai.R;
import com.quanolio.weicai.home.MainActivity;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

public class VipCenterTest extends AccountTestCase {

    @Test
    public void theVipCentreShowsTheLevelAndWhatTheNextOneNeeds() throws Exception {
        StubServer.User user = signIn();
        user.account.Score = 600;
        MainActivity main = openMyTab();
        VipCenterActivity vip = open(main, main.findViewById(R.id.llVipCenter), VipCenterActivity.class);
        waitUntil(() -> shows(vip, "再获得1400积分即可为VIP3"));
        assertTrue(shows(vip, "会员积分：600") && shows(vip, "VIP2") && shows(vip, "商城折扣"));
    }
}
