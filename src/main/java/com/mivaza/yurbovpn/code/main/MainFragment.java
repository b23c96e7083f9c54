/*
 * Home screen that starts and stops the VPN and shows its state. The page binds to OpenVPNService
 * to get a handle for stopping it, and listens to VpnStatus to switch the image, button text and
 * wave animation. Connect and change-node taps need a logged-in user and, for non-VIP users, pass
 * through a VIP check. startVpn stops any current connection, then runs a ConnectTask fed with the
 * node's ovpn text and launches the profile named after the device model. The global App.isStart
 * flag is set optimistically on taps and corrected by each reported state.
 */
package com.mivaza.yurbovpn.code.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valnorex.basiclib.util.ViewUtils;
import com.valnorex.basiclib.utilcode.util.LogUtils;
import com.valnorex.basiclib.utilcode.util.SizeUtils;
import com.valnorex.basiclib.utilcode.util.ToastUtils;
import com.valnorex.framework.app.NodeEnitity;
import com.valnorex.framework.app.UserSession;
import com.valnorex.framework.dialog.base.BaseDialog;
import com.valnorex.framework.view.activity.base.LAUNCH_MODE;
import com.valnorex.framework.view.activity.base.PageBuilder;
import com.mivaza.yurbovpn.R;
import com.mivaza.yurbovpn.app.AppSettings;
import com.mivaza.yurbovpn.app.UserStore;
import com.mivaza.yurbovpn.base.BaseFragment;
import com.mivaza.yurbovpn.code.account.LoginGuideFragment;
import com.mivaza.yurbovpn.componet.widget.WaveCircleView;
import com.mivaza.yurbovpn.common.dialog.LoadingDialog;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.App;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.ProfileManager;

public class MainFragment extends BaseFragment implements VpnStatus.StateListener, VpnStatus.ByteCountListener {
    private TextView tvNodeStyle;
    private TextView tvConnect;
    private TextView tvChangeNode;
    private WaveCircleView waveCircleView;
    private RelativeLayout photoLayout;
    private ImageView photoImage;
    private RelativeLayout vipLayout;

    /**
     * The node startVpn connects to. Each onPageShown resets it to the first configured node, and
     * ChangeNodeFragment's result replaces it.
     */
    private NodeEnitity currentNode;
    /**
     * onClick sets this just before checkVipAndConnect, which reads it to resume the requested
     * action; 0 means nothing was requested.
     */
    private int connectMode = 0;   //1 connect 2  change
    /**
     * Kept so onDestroyView can cancel a connect attempt that is still running.
     */
    private ConnectTask connectTask;
    private IOpenVPNServiceInternal vpnService;
    /**
     * vpnService is null until the binding completes and again after a disconnect, so
     * disconnectVpn checks it before use.
     */
    private ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface wraps the binder in the AIDL interface, so calls such as stopVPN can
            // throw RemoteException.
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vpnService = null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.main_fragment;
    }

    @Override
    protected boolean isStatusBarLight() {
        return false;
    }

    @Override
    protected LAUNCH_MODE getLaunchMode() {
        return LAUNCH_MODE.SINGLE_TASK;
    }

    /**
     * Views are looked up here and are used later by onPageShown, onClick and the VpnStatus state
     * callback.
     */
    @Override
    public void onPageResumed() {
        tvNodeStyle = findView(R.id.tvNodeStyle);
        tvConnect = findView(R.id.tvConnect);
        tvChangeNode = findView(R.id.tvChangeNode);
        waveCircleView = findView(R.id.wcvAnima);
        photoLayout = findView(R.id.rlPhoto);
        photoImage = findView(R.id.imvPhoto);
        vipLayout = findView(R.id.rlVip);

    }

    @Override
    public void onPageShown() {
        topBar.setBackImg(R.drawable.sy_gduo);

        try {
            // Places the photo block 130 dp above the top of the wave view's center bitmap; any
            // exception leaves the block where it was.
            ViewUtils.setPositionY(photoLayout, waveCircleView.getCenterBitmapArea().top - SizeUtils.dp2px(130.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The VIP banner is hidden only for a logged-in user whose is_vip is 1. The
        // EVENT_UPDATE_VIP receiver below applies the same rule again.
        if (UserStore.getUser() != null && UserStore.getUser().getIs_vip() == 1) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
        }

        registerReceiver("EVENT_UPDATE_VIP", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (UserStore.getUser() != null && UserStore.getUser().getIs_vip() == 1) {
                    vipLayout.setVisibility(View.GONE);
                } else {
                    vipLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        registerReceiver("EVENT_LOGOUT", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is cleared before stopping, so the next connect tap takes the start
                // path.
                App.isStart = false;
                stopVpn();
            }
        });
        Intent intent = new Intent(getContext(), OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if needed; vpnService is filled in later through
        // vpnConnection, not by this call.
        getActivity().bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE);

        // The config's node list must hold at least one node; its first entry becomes the default,
        // replacing any node picked earlier.
        currentNode = UserSession.getConfig().getNode_list().get(0);

        FirebaseMessaging fm = FirebaseMessaging.getInstance();
        fm.setAutoInitEnabled(true);

        // The token is logged and stored as returned, including a null value when none is
        // available yet.
        final String token = FirebaseInstanceId.getInstance().getToken();
        LogUtils.debug("fcm id == " + token);

        AppSettings.setFcmToken(token);

        setLoadingVisible(false);
    }

    @Override
    public void onPageHidden() {
        // onClick only receives taps on these three views after this method has attached the
        // fragment as their listener.
        vipLayout.setOnClickListener(this);
        tvConnect.setOnClickListener(this);
        tvChangeNode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == topBar.getBackId()) {
            startPageWithBuilder(LoginGuideFragment.class);
        } else if (v == vipLayout) {
            startPageWithBuilder(PayFragment.class);

        } else if (v == tvConnect) {
            if (UserStore.getUser() == null) {
                startPageWithBuilder(LoginGuideFragment.class);
                return;
            }

            // App.isStart decides whether a tap disconnects or connects. updateState later
            // overwrites it with the reported connection state.
            if (App.isStart) {   //已连接则断开
                stopVpn();
                App.isStart = false;
            } else {
                // A user flagged VIP connects at once; anyone else goes through
                // checkVipAndConnect, which checks AppSettings.isVipActive instead.
                if (UserStore.getUser().getIs_vip() == 1) {
                    startVpn();
                    App.isStart = true;
                } else {
                    connectMode = 1;
                    checkVipAndConnect();

                }

            }

        } else if (v == tvChangeNode) {
            if (UserStore.getUser() == null) {
                startPageWithBuilder(LoginGuideFragment.class);
                return;
            }

            if (UserStore.getUser().getIs_vip() == 1) {
                changeNode();
            } else {
                connectMode = 2;
                checkVipAndConnect();
            }

        }

    }

    /**
     * 打开切换线路页，选中新线路后重新连接
     */
    private void changeNode() {
        // The current node is passed as "data" so the list opens with it selected; the listener
        // reconnects with the node that comes back.
        startPage(ChangeNodeFragment.class,
                PageBuilder.create()
                        .addParam("data", currentNode)
                        .resultLisenter(new PageBuilder.ResultListener() {
                            @Override
                            public void onResult(int reqCode, int resCode, Intent data) {
                                currentNode = (NodeEnitity) data.getSerializableExtra("data");
                                // A result with no node leaves currentNode null and does not
                                // connect.
                                if (currentNode == null) return;
                                startVpn();
                            }
                        }));

    }

    /**
     * 检查 vip 状态，满足时按连接模式连接或切换线路，否则提示升级
     */
    private void checkVipAndConnect() {
        // Example: an active VIP with connectMode 1 connects and sets the flag, mode 2 opens the
        // node list, and mode 0 does nothing. Without active VIP the upgrade flow is shown.
        if (AppSettings.isVipActive()) {
            if (connectMode == 2) {
                changeNode();
            } else if (connectMode == 1) {
                startVpn();
                App.isStart = true;
            }
        } else {
            showVipDialog();
        }
    }

    private void showVipDialog() {
        // Callers have already checked that a user exists. When the user's free period has
        // expired, a dialog explains this and its confirm button opens PayFragment; otherwise
        // PayFragment opens directly.
        if (UserStore.getUser().getFree_expired() == 1) {
            new LoadingDialog.Builder(getContext())
                    .setTitle("Free expiry")
                    .setContent("Free trial time has run out")   //试用到期 ，免费试用时间已用完
                    .setCancelable(true)
                    .setListener(new BaseDialog.OnClickAdapter() {
                        @Override
                        public void onConfirm(View v, BaseDialog dlg) {
                            super.onConfirm(v, dlg);
                            startPageWithBuilder(PayFragment.class);
                        }
                    })
                    .setConfirmText("Upgrade VIP")
                    .create().show();

        } else {
            startPageWithBuilder(PayFragment.class);

        }
    }

    private void startVpn() {
        if (currentNode != null) {       //连接VPN
            tvNodeStyle.setText("Network node：" + currentNode.getRegion());

            // Any existing connection is stopped first, so the new node replaces it rather than
            // running beside it.
            stopVpn();

            showLoading();
            ToastUtils.show("connecting...");
            try {
                // The internal and external cache directories are emptied before each connect
                // attempt.
                CacheUtils.clearCache(getContext());
                // The callbacks work together: getConfigText hands over the node's ovpn text, or
                // "" if there is no node; onConfigReady launches the profile named after
                // Build.MODEL; onConfigError hides loading and shows the error.
                connectTask = new ConnectTask(getContext(), new ConnectTask.ConnectCallback() {
                    @Override
                    public void onConfigError(String err) {
                        hideLoading();
                        Toast.makeText(getContext(), getString(R.string.config_error_found) + err,Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onConfigReady() {
                        VpnProfile profile = ProfileManager.getInstance(getContext()).getProfileByName(Build.MODEL);
                        launchVpnProfile(profile);
                    }

                    @Override
                    public String getConfigText() {
                        if (currentNode == null) return "";
                        return currentNode.getOvpn();
                    }
                });
                connectTask.execute();
            } catch (Exception e) {
                // If building or running the task throws, the flag is cleared so the next tap
                // tries to connect again.
                App.isStart = false;
            }

        } else {
            ToastUtils.show("No VPN config files found");
        }

    }

    private void stopVpn() {
        hideLoading();
        disconnectVpn();
    }

    public void disconnectVpn() {
        // The connected profile is marked disconnected in ProfileManager first. The service is
        // asked to stop only if it is bound; otherwise only that mark changes.
        ProfileManager.setConntectedVpnProfileDisconnected(getContext());

        if (vpnService != null) {
            try {
                vpnService.stopVPN(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // These removals pair with the listeners added in updateVisibility.
            VpnStatus.removeStateListener(this);
            VpnStatus.removeByteCountListener(this);

            if (connectTask != null) {
                if (!connectTask.isCancelled()) {
                    connectTask.cancel(true);
                }
            }
            // unbindService throws when nothing is bound; the surrounding catch prints that and
            // any other cleanup error.
            if (vpnConnection != null) {
                if (getActivity() != null) {
                    getActivity().unbindService(vpnConnection);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void updateVisibility(boolean isVisibility) {
        super.updateVisibility(isVisibility);
        // Listeners are added each time the page becomes visible and are removed only in
        // onDestroyView.
        if (isVisibility) {
            VpnStatus.addStateListener(this);
            VpnStatus.addByteCountListener(this);
        }

    }

    /**
     * profile must be non-null. LaunchVPN receives its UUID under the shortcut extra key and
     * starts it.
     */
    public void launchVpnProfile(VpnProfile profile) {
        Intent intent = new Intent(getContext().getApplicationContext(), LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    @Override
    public void updateState(final String state, String logmessage, final int localizedResId, final ConnectionStatus level) {
        // Once the fragment is detached the update is dropped. Otherwise it is posted to the UI
        // thread because it touches views.
        final Activity activity = getActivity();
        if (activity == null) {
            LogUtils.debug("activity is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "CONNECTED" sets the flag and shows the disconnect UI. Every other state
                // clears the flag and shows the connect UI. Loading is hidden only for CONNECTED
                // and USER_VPN_PERMISSION_CANCELLED, so intermediate states keep the spinner.
                if (state.equals("CONNECTED")) {
                    App.isStart = true;
                    photoImage.setImageResource(R.drawable.sy_ljie);
                    tvConnect.setText("Disconnect");
                    waveCircleView.startAnim();

                    hideLoading();
                } else {
                    App.isStart = false;
                    if (state.equals("USER_VPN_PERMISSION_CANCELLED")) {
                        hideLoading();
                    }
                    photoImage.setImageResource(R.drawable.sy_dlian);
                    tvConnect.setText("Connection");
                    waveCircleView.stopAnim();
                }

            }
        });

    }

    /**
     * Both listener callbacks are left empty; only state changes drive this page.
     */
    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

}
