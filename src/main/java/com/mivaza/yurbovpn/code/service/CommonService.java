package com.mivaza.yurbovpn.code.service;

/**
 * Each call only starts a request. Results are not returned; they reach the view through callbacks
 * tagged in the model.
 */
public interface CommonService {
    /**
     * 心跳
     */
    void sendHeartbeat(String city,String longitude,String latitude);

    /**
     * 请求指定url
     *
     * @param url 请求地址
     */
    void fetchByUrl(String url);

    /**
     * 上传用户位置
     */
    void updateLocation(String city, String longitude, String latitude);
    /**
     * 退出登录
     */
    void logout();

    /**
     * 获取IP的城市名称
     */
    void getCityByIp();

    /**
     * 发验证码
     *
     * @param phone 手机号
     * @param type  动作类型
     */
    void sendSmsCode(String phone, String type);

    /**
     * 检查app是否需要更新
     */
    void checkAppUpdate();

    /**
     * 请求服务器城市列表
     */
    void loadCityList();



}
