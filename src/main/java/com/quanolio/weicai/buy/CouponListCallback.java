/*
 * Fills a DiscountCardDialog with the valid coupons from the response; dialog and its adapter must
 * exist first, and errors leave the dialog unchanged.
 */
package com.quanolio.weicai.buy;

import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.RespMyMoney;

class CouponListCallback extends HttpRequest.ResponseCallback<RespMyMoney> {
    DiscountCardDialog dialog;


    @Override
    public void onSuccess(RespMyMoney response, boolean fromCache) {
        dialog.coupons = response.Data.MyValidCouponList;
        dialog.adapter.setItems(dialog.coupons);
    }

    @Override
    public void onError(Throwable e) {
    }
}
