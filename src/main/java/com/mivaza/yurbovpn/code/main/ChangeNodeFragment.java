/*
 * Shows the nodes from the session config in a vertical list and lets the user pick one. The page
 * argument "data" selects the starting row, or the first row when that node is not in the list. A
 * tap marks the row, returns the tapped node under "data" with RESULT_OK, and closes the page.
 */
package com.mivaza.yurbovpn.code.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valnorex.framework.app.NodeEnitity;
import com.valnorex.framework.app.UserSession;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.base.BaseFragment;
import com.mivaza.yurbovpn.code.main.adapter.NodeAdapter;

import java.util.List;

public class ChangeNodeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private NodeAdapter nodeAdapter;
    private List<NodeEnitity> nodes;

    @Override
    protected int getLayoutId() {
        return R.layout.change_node_fragment;
    }

    @Override
    public void onPageCreated() {
        topBar.setBackImg(R.drawable.jd_gbi);  //左边返回按钮 图片替换

    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    /**
     * onPageShown uses recyclerView, so this lookup has to run before it.
     */
    @Override
    public void onPageResumed() {
        recyclerView = findView(R.id.rcvData);  //列表
        
    }

    @Override
    public void onPageShown() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The list is kept in a field so indexOf below can find the preselected node in the same
        // list the adapter shows.
        nodes = UserSession.getConfig().getNode_list();
        nodeAdapter = new NodeAdapter(nodes);
        nodeAdapter.bindToRecyclerView(recyclerView);

        nodeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                NodeEnitity node = (NodeEnitity) baseQuickAdapter.getItem(position);
                // The tap updates the selection before the result is delivered and the page
                // closes.
                nodeAdapter.setSelectedPosition(position);

                Intent data = new Intent();
                data.putExtra("data", node);

                deliverResult(Activity.RESULT_OK, data);
                goBack();
            }
        });
        // A missing argument bundle or a value that is not a NodeEnitity throws here; the
        // exception is printed and no row is preselected.
        try {
            NodeEnitity currentItem = (NodeEnitity) getPageArguments().getSerializable("data");

            // indexOf compares with equals and returns -1 for a null or unknown node; that becomes
            // 0, so the first row is selected (for example -1 becomes 0, while 3 stays 3).
            int pos = nodes.indexOf(currentItem);
            pos = pos < 0 ? 0 : pos;

            nodeAdapter.setSelectedPosition(pos);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageHidden() {

    }
}
