/*
 * Shows the list of paid plans and runs a subscription purchase through the presenter and the Play
 * billing client. Server results come back through onRequestError, which branches on the request
 * tag: "getPays" fills the list, "createOrder" supplies the order number and opens billing,
 * "verifyPay" leads to acknowledgement, and "startTryUse" starts the trial. The tapped plan is
 * kept in selectedData, the order number in orderNo and the latest purchase in pendingPurchase, so
 * each asynchronous step reads the state left by the one before it. Both paid and trial entry are
 * blocked with a notice when setupPage matches the device language.
 */
package com.mivaza.yurbovpn.code.main;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valnorex.basiclib.common.JsonUtils;
import com.valnorex.basiclib.mvp.HttpRspBean;
import com.valnorex.basiclib.utilcode.util.LogUtils;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.app.PayEntity;
import com.valnorex.framework.app.UserEnitity;
import com.valnorex.framework.data.storage.KeyValueStore;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.base.BaseMvpFragment;
import com.mivaza.yurbovpn.code.main.adapter.PayAdapter;
import com.mivaza.yurbovpn.common.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 收费页面
 */
public class PayFragment extends BaseMvpFragment<PayPresenter>{

    private RecyclerView recyclerView;
    private RelativeLayout freeUseLayout;
    private PayAdapter payAdapter;
    private List<PayEntity> dataList;
    /**
     * Plan chosen from the list; querySkuDetails reads its product id and stops with a toast while
     * it is null.
     */
    private PayEntity selectedData;
    /**
     * Latest purchase reported by the billing listener; it is handed to handlePurchase only once
     * the "verifyPay" response arrives. If one update carries two purchases, both are sent for
     * verification, but this field holds the second one when either response comes back.
     */
    private Purchase pendingPurchase;
    /**
     * Set from the "createOrder" response and sent with every verifyPay call; an empty value stops
     * the flow before billing starts.
     */
    private String orderNo;
    /**
     * Created anew by startBillingSetup for each successful order and null until then, so
     * querySkuDetails, launchBillingFlow and handlePurchase assume an order was already created.
     */
    private BillingClient billingClient;
    @Override
    protected int getLayoutId() {
        return R.layout.pay_fragment;
    }

    @Override
    public void onPageResumed() {
        // Views are looked up here, so onPageShown and onPageHidden depend on this having run
        // first.
        freeUseLayout = findView(R.id.rlFreeUse);
        recyclerView = findView(R.id.rcvData);
    }

    @Override
    public void onPageHidden() {
        // The trial row's click listener is registered here; onClick recognises it by comparing
        // the clicked view with freeUseLayout by identity.
        freeUseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == freeUseLayout){
            // When setupPage matches the device language, a notice dialog is shown and the trial
            // is not started.
            if(this.setupPage()){
                (new LoadingDialog.Builder(getContext())).setTitle("Note").setContent("For policy reasons,please do not use the service in mainland China\n\n出於政策原因，請不要在中國大陸使用該服務").setCancelable(true).setConfirmText("OK").create().show();
            }else{
                getPresenter().startTrial();
            }

        }
    }

    @Override
    public void onRequestError(HttpRspBean error) {
        super.onRequestError(error);
        // Every presenter result arrives through this method, and the tag names the request that
        // produced it.
        if(error.equalsTag("startTryUse")){
            // The trial start time is stored in milliseconds before the page moves on to the main
            // page.
            KeyValueStore.getStore().put("try_start_time", System.currentTimeMillis());
            startPageWithBuilder(MainFragment.class);
        }else if(error.equalsTag("createOrder")){
            // Only a non-empty order number opens billing; the same number is later passed to
            // verifyPay.
            orderNo = JsonUtils.getString(error.getData(),"order_no");
            if(TextUtils.isEmpty(orderNo)){
                ToastUtils.show("Create order fail");
            }else{
                startBillingSetup();
            }
        }else if(error.equalsTag("getPays")){
            // The adapter is rebuilt and rebound on every list response, which replaces the
            // previous item click listener.
            dataList = error.getData();
            payAdapter = new PayAdapter(dataList);
            payAdapter.bindToRecyclerView(recyclerView);
            payAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped plan is kept so that querySkuDetails can read its product id
                    // after the asynchronous order and connection steps.
                    selectedData = (PayEntity) adapter.getItem(position);
                    startPayment();
                }
            });
        }else if(error.equalsTag("startTryUse")){
            startPageWithBuilder(MainFragment.class);
        }else if(error.equalsTag("verifyPay")){
            // Acknowledgement runs only after verification returns, using the purchase that the
            // billing listener stored.
            handlePurchase(pendingPurchase);
        }


    }

    @Override
    public void onPageShown() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); //纵向布局
        recyclerView.setLayoutManager(linearLayoutManager);
        UserEnitity userEnitity = UserStore.getUser();
        // The trial row is offered only while the stored user's free_used is 0; any other value
        // hides it.
        if(userEnitity.getFree_used() == 0){
            freeUseLayout.setVisibility(View.VISIBLE);
        }else{
            freeUseLayout.setVisibility(View.GONE);
        }
        getPresenter().loadPayList();
    }

    private void launchBillingFlow(SkuDetails skuDetails) {

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The outcome is not returned here; it is delivered to the PurchasesUpdatedListener set up
        // in startBillingSetup.
        billingClient.launchBillingFlow(getActivity(), flowParams);
    }

    private void startPayment(){
        // The same language check as the trial row applies before any order is requested.
        if(this.setupPage()){
            (new LoadingDialog.Builder(getContext())).setTitle("Note").setContent("For policy reasons,please do not use the service in mainland China\n\n出於政策原因，請不要在中國大陸使用該服務").setCancelable(true).setConfirmText("OK").create().show();
            return ;
        }

        // Only the product id goes to the presenter; billing starts later, when the "createOrder"
        // response arrives.
        getPresenter().startPay(selectedData.getProduct_id());
    }

    private void querySkuDetails() {


        // 判断选中的数据是否为空
        if(this.selectedData == null){
            ToastUtils.show("The selected payment data is empty");
            return;
        }

        List<String> skuList = new ArrayList<> ();
        skuList.add(selectedData.getProduct_id());
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        // Only subscription products are queried, under the single product id of the selected
        // plan.
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse (BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                        LogUtils.debug(new Object[]{"onSkuDetailsResponse", billingResult.getResponseCode(), billingResult.getDebugMessage(),skuDetailsList==null?0:skuDetailsList.size()});
                        // Billing launches with the first returned detail; an OK result with a
                        // null or empty list ends with a toast instead.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(skuDetailsList != null && skuDetailsList.size() > 0){
                                PayFragment.this.launchBillingFlow(skuDetailsList.get(0));
                            }else{
                                ToastUtils.show("Pay error,No payment information found");
                            }
                        }else{
                            ToastUtils.show("Pay error, "+billingResult.getDebugMessage());
                        }
                    }
                });
    }

    private void startBillingSetup(){
        // Pending purchases are enabled on the builder before build, and the listener set here
        // receives every purchase result of the flow.
        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
                        LogUtils.debug(new Object[]{"onPurchasesUpdated", responseCode.getResponseCode(), responseCode.getDebugMessage()});
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Each purchase overwrites the stored one before its verify
                                // request is sent, so the last purchase in the list is the one
                                // handlePurchase later sees. The values from h() and c() are
                                // passed on unchanged.
                                pendingPurchase = purchase;
                                getPresenter().verifyPay(orderNo,pendingPurchase.h(),pendingPurchase.c());
                            }
                        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            ToastUtils.show("Pay user canceled");
                        } else {
                            ToastUtils.show("Pay error "+responseCode.getDebugMessage());
                        }
                    }
                })
                .build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                LogUtils.debug(new Object[]{"onBillingSetupFinished", responseCode, debugMessage});

                // The product lookup waits for a successful connection; any other code ends the
                // flow with a toast.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready.
                    PayFragment.this.querySkuDetails();
                }else{
                    ToastUtils.show("Pay error,can't connect to Google Play,"+billingResult.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only reported and no reconnection is attempted, so a new order
                // is needed to open billing again.
                LogUtils.debug(new Object[]{"onBillingServiceDisconnected"});
                ToastUtils.show("Pay error,can't connect to Google Play");
            }
        });
    }

    public boolean setupPage(){
        try {
            // Returns true when the lowercased default language code is a suffix of "zh": for "zh"
            // the check is true and the notice shows, for "en" it is false and payment goes ahead.
            // Any exception while reading the locale leaves the result false.
            String code = Locale.getDefault().getLanguage();
            if("zh".endsWith(code.toLowerCase())){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void queryPurchases() {
        final String skuType = "subs";

        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);

        if (result.getPurchasesList() == null) {
            return;
        }

        for (Purchase purchase : result.getPurchasesList()) {
            handlePurchase(purchase);
        }

    }

    private void handlePurchase(Purchase purchase){

        // 判断数据的有效型
        if(purchase == null){
            ToastUtils.show("purchase data is error");
            return;
        }

        // 判断状态是否合法
        // Grant entitlement to the user.
        // Acknowledge the purchase if it hasn't already been acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.j()) {
            // The loading indicator stays up until the acknowledgement callback hides it, whatever
            // the result.
            showLoading();
            // 还没确认消费
            if (!purchase.j()) {
                // Acknowledge purchase and grant the entitlement to the user.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().b(purchase.g()).build();
                AcknowledgePurchaseResponseListener listener =
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                LogUtils.debug(new Object[]{"onAcknowledgePurchaseResponse", billingResult.getResponseCode(), billingResult.getDebugMessage()});
                                hideLoading();
                                // Only a successful acknowledgement marks the stored user as VIP,
                                // saves it, sends EVENT_UPDATE_VIP and returns to the main page; a
                                // failure leaves the stored user unchanged.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                    // 升级vip 并返回mainFragment
                                    UserEnitity userEnitity = UserStore.getUser();
                                    userEnitity.setIs_vip(1);
                                    UserStore.saveUser(userEnitity);
                                    PayFragment.this.sendEvent("EVENT_UPDATE_VIP");
                                    PayFragment.this.startPageWithBuilder(MainFragment.class);
                                }else{
                                    ToastUtils.show("Pay error "+billingResult.getDebugMessage());
                                }
                            }
                        };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }else{
            ToastUtils.show("Verify purchase error");
        }
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
