/*
 * Declares the contract between the home screen and its loader: the presenter fetches index
 * content, my games and notices, and answers through the view's show methods or stopRefreshing.
 */
package com.quanolio.weicai.home;

import com.quanolio.weicai.model.RespHomeData;
import com.quanolio.weicai.model.RespHomeMsg;
import com.quanolio.weicai.model.RespMyGameData;

public class HomeContract {

    public interface HomeView {
        void showHomeData(RespHomeData data);

        void stopRefreshing();

        void showNotice(RespHomeMsg msg);

        void showMyGame(RespMyGameData data);

    }
    public interface HomePresenter {
        void loadIndexContent();
        void loadMyGame();
        void loadNotice();
        void release();
    }
}
