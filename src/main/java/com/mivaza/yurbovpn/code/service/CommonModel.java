/*
 * Sends the app's shared requests (heartbeat, location update, city lookup and list, SMS code,
 * update check, logout and a fetch of any URL), each with a tag that identifies its response. All
 * but fetchByUrl use the api client with a path, while fetchByUrl uses the direct client with the
 * caller's full URL as base. LogoutCallback writes the returned user and cookie into the session
 * before passing the response on. CityCallback caches the city and replaces the payload with it
 * before passing the response on.
 */
package com.mivaza.yurbovpn.code.service;

import android.text.TextUtils;

import com.valnorex.basiclib.common.JsonUtils;
import com.valnorex.basiclib.mvp.BaseModel;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.helper.http.HttpManager;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.code.common.enitity.AppUpdateEnitity;

import java.util.List;

public class CommonModel extends BaseModel implements CommonService {

    @Override
    public void sendHeartbeat(String city,String longitude,String latitude) {
        HttpManager.api().newRequest().path("/common/heartbeat").param("city",city).param("longitude",longitude).param("latitude",latitude).build().execute(new BaseModel.RequestCallback("startHeartbeat"));
    }

    @Override
    public void fetchByUrl(String url) {
        HttpManager.direct().newRequest().baseUrl(url).build().execute(new BaseModel.RequestCallback("get"));
    }

    @Override
    public void logout() {
        // The local user is cleared before the request is sent, so it is gone locally whatever the
        // server answers.
        UserStore.clearUser();
        HttpManager.api().newRequest().path("/accounts/unbind").build().execute(new LogoutCallback("logout",UserEnitity.class));

    }

    @Override
    public void getCityByIp() {
        HttpManager.api().newRequest().path("/common/city").build().execute(new CityCallback("getCityByIp",String.class));
    }

    @Override
    public void sendSmsCode(String phone, String type) {
        HttpManager.api().newRequest().path("/accounts/send_sms_code").param("action",type).param("phone",phone).build().execute(new BaseModel.RequestCallback("getSmsCode"));
    }

    @Override
    public void checkAppUpdate() {
        // The response is parsed as AppUpdateEnitity under the tag "getAppUpdate", which
        // LoginGuideFragment checks.
        HttpManager.api().newRequest().path("/app_update").build().execute(new BaseModel.RequestCallback("getAppUpdate",AppUpdateEnitity.class));
    }

    @Override
    public void loadCityList() {
        // The response is parsed as a raw List, so the element type is left to whoever handles
        // "getCitys".
        HttpManager.api().newRequest().path("/city_list").build().execute(new BaseModel.RequestCallback("getCitys",List.class));
    }

    @Override
    public void updateLocation(String city, String longitude, String latitude) {
        HttpManager.api().newRequest().path("/accounts/update_position").param("city",city).param("longitude",longitude).param("latitude",latitude).build().execute(new BaseModel.RequestCallback("updateLocation"));
    }


      /**
       * Saves whatever user the unbind response returns, together with its cookie, into UserStore
       * and the session before the base handling runs.
       */
      class LogoutCallback extends RequestCallback {
        LogoutCallback(String reqTag, Class reqRsClass) {
            super(reqTag, reqRsClass);
        }

        @Override
        public void onSuccess(HttpRspBean httpRspBean) {
            UserEnitity data = httpRspBean.getData();
            UserSession.setLogin(true);
            UserSession.setLoginStyle(UserSession.LOGIN_STYLE_2);
            UserStore.saveUser(data);
            String cookie = httpRspBean.getExtraByKey("cookie");
            UserStore.saveCookie(cookie);
            super.onSuccess(httpRspBean);
        }
    }

     class CityCallback extends RequestCallback {
        CityCallback(String reqTag, Class reqRsClass) {
            super(reqTag, reqRsClass);
        }

        @Override
        public void onSuccess(HttpRspBean httpRspBean) {
            // For example, a payload {"city":"Paris"} is cached under KEY_USER_CUR_CITY, and the
            // response data becomes just "Paris".
            String city= JsonUtils.getString(httpRspBean.getData(),"city");
            // Only a non-empty city is cached and passed on. If the city is missing or empty, no
            // success is forwarded for "getCityByIp" at all.
            if(!TextUtils.isEmpty(city)){
                UserSession.putCache("KEY_USER_CUR_CITY",city);
                //保存当前城市名称
                httpRspBean.setData(city);
                super.onSuccess(httpRspBean);
            }

        }

    }


}
