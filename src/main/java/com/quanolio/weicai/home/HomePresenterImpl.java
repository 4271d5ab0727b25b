/*
 * Loads the home screen's three kinds of content over HTTP and reports them to the HomeView.
 * loadIndexContent asks with caching on and, on failure, falls back to JSON stored in SpUtils.
 * loadMyGame runs only with a token and clears the token when the server reports "unlogin".
 * loadNotice forwards only successful replies. Every request started is kept in requests, so
 * release can cancel them together.
 */
package com.quanolio.weicai.home;

import com.google.gson.Gson;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.model.RespHomeData;
import com.quanolio.weicai.model.RespHomeMsg;
import com.quanolio.weicai.model.RespMyGameData;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HomePresenterImpl implements HomeContract.HomePresenter{
    /**
     * Every request started since construction is kept here, so release cancels all of them.
     */
    private List<HttpRequest.Cancelable> requests = new ArrayList<>();
    private HomeContract.HomeView view;

    public HomePresenterImpl(HomeContract.HomeView view) {
        this.view = view;
    }

    @Override
    public void loadIndexContent() {
        // Sent without a token, with the app and layout versions as parameters and with caching
        // enabled.
        HttpRequest.Cancelable request = ProviderFactory.createApiService()
                .setUrl("Content/GetIndexContent")
                .withoutToken()
                .addParam("appversion", DataRepository.getInstance().getAppVersion())
                .addParam("layoutversion", DataRepository.getInstance().getLayoutVersion())
                .withCache()
                .sendGet(new HttpRequest.ResponseCallback<RespHomeData>() {
                    @Override
                    public void onSuccess(RespHomeData respHomeData, boolean cached) {
                        // A reply with null Data only stops the spinner; showHomeData is given
                        // only non-null Data.
                        if(respHomeData.Data != null) {
                            view.showHomeData(respHomeData);
                        } else {
                            view.stopRefreshing();
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // The spinner stops first. The cached JSON stored in SpUtils under "json"
                        // and this URL is parsed with Gson and shown, unless it is empty.
                        view.stopRefreshing();
                        String cachedIndexJson = SpUtils.getValue("json", "Content/GetIndexContent", "");
                        if (!StringUtils.isEmpty(cachedIndexJson)) {
                            // 请求失败时显示缓存的首页数据
                            RespHomeData data = new Gson().fromJson(cachedIndexJson, RespHomeData.class);
                            view.showHomeData(data);
                        }
                    }
                });
                requests.add(request);
    }

    @Override
    public void loadMyGame() {
        // An empty token skips the request entirely, so logged-out users never ask for games.
        if(!UserSession.getToken().isEmpty()){
            HttpRequest.Cancelable request = ProviderFactory.createApiService()
                    .setUrl("Account/GetMyGame")
                    .withoutStateCheck()
                    .send(new HttpRequest.ResponseCallback<RespMyGameData>() {
                        @Override
                        public void onSuccess(RespMyGameData data, boolean cached) {
                            if (!"success".equals(data.State)) {
                                // "unlogin" clears the token, so later loadMyGame calls skip the
                                // request; any other failed State is ignored.
                                if ("unlogin".equals(data.State)) {
                                    UserSession.setToken("");
                                }
                                return;
                            }
                            view.showMyGame(data);
                        }

                        @Override
                        public void onError(Throwable ex) {

                        }
                    });
            requests.add(request);
        }
    }

    @Override
    public void loadNotice() {
        HttpRequest.Cancelable request = ProviderFactory.createApiService()
                .setUrl("Content/GetNoticeContent")
                .withoutStateCheck()
                .send(new HttpRequest.ResponseCallback<RespHomeMsg>() {
                    @Override
                    public void onSuccess(RespHomeMsg data, boolean cached) {
                        // Replies whose State is not "success" are dropped, and network errors are
                        // ignored.
                        if (!"success".equals(data.State)) {
                            return;
                        }
                        view.showNotice(data);
                    }

                    @Override
                    public void onError(Throwable ex) {

                    }
                });
        requests.add(request);
    }

    @Override
    public void release() {
        if(requests != null){
            for (HttpRequest.Cancelable request : requests) {
                request.cancel();
            }
        }
    }
}
