/*
 * On a successful config answer, puts an "Auto" node at the front of the node list, copying the
 * first node's ip, ovpn and name. It then stores the whole config in UserSession and hands the
 * answer on, so GuideActivity's later UserSession.getConfig() check finds it.
 */
package com.mivaza.yurbovpn.code.guide;

import com.valnorex.basiclib.mvp.BaseModel.RequestCallback;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.framework.app.ConfigEnitity;
import com.valnorex.framework.app.NodeEnitity;
import com.valnorex.framework.app.UserSession;

import java.util.List;

class ConfigCallback extends RequestCallback {
    final GuideModel model;

    ConfigCallback(GuideModel model, String reqTag, Class responseCls) {
        model.super(reqTag, responseCls);
        this.model = model;
    }

    @Override
    public void onSuccess(HttpRspBean baseData) {
        ConfigEnitity config = baseData.getData();
        List<NodeEnitity> nodes = config.getNode_list();
        // Prepend an "Auto" entry that mirrors the first node
        NodeEnitity autoNode = new NodeEnitity();
        // Needs a non-empty node list: with none, get(0) throws and the config is never stored.
        NodeEnitity firstNode = nodes.get(0);
        autoNode.setIp(firstNode.getIp());
        autoNode.setOvpn(firstNode.getOvpn());
        autoNode.setRegion("Auto");
        autoNode.setName(firstNode.getName());
        // Inserting at index 0 moves every real node down one place, so the former first node now
        // sits at index 1.
        nodes.add(0, autoNode);
        UserSession.setConfig(config);
        super.onSuccess(baseData);
    }
}
