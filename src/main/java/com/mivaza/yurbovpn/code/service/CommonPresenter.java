/*
 * Front for CommonModel that forwards each call with its arguments unchanged. Four calls show the
 * view's loading indicator first: fetchByUrl, logout, sendSmsCode and loadCityList. Heartbeat,
 * city lookup, location update and update check forward without it. LoginGuideFragment shows
 * loading itself before it calls checkAppUpdate.
 */
package com.mivaza.yurbovpn.code.service;

import com.valnorex.basiclib.mvp.BaseView;
import com.valnorex.basiclib.mvp.Presenter;

public class CommonPresenter extends Presenter<CommonModel, BaseView> implements CommonService {

    @Override
    public void sendHeartbeat(String city,String longitude,String latitude) {
        getModel().sendHeartbeat(city,longitude,latitude);
    }

    @Override
    public void fetchByUrl(String url) {
        getView().showLoading();
        getModel().fetchByUrl(url);
    }


    @Override
    public void logout() {
        getView().showLoading();
        getModel().logout();
    }

    @Override
    public void getCityByIp() {
        getModel().getCityByIp();
    }

    @Override
    public void sendSmsCode(String phone, String type) {
        getView().showLoading();
        getModel().sendSmsCode(phone, type);
    }

    @Override
    public void checkAppUpdate() {
        // No loading indicator is shown here, so a caller that wants one must show it first.
        getModel().checkAppUpdate();
    }

    @Override
    public void loadCityList() {
        getView().showLoading();
        getModel().loadCityList();
    }

    @Override
    public void updateLocation(String city, String longitude, String latitude) {
        getModel().updateLocation(city, longitude, latitude);
    }
}
