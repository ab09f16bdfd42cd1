/*
 * Shows a network diagnostic report that the user builds, copies and reruns on one screen.
 * getIntent checks and packs a theme color and a uid; initView reads them back, tints the two
 * buttons and wires every click. Pressing the action button clears the shared stringBuffer and
 * synchronously appends device, network and user sections. It then starts a probe through
 * GscNetworkProbeHelper, whose listener appends one record per host and posts text updates to mTv.
 * copyContent puts that same buffer on the clipboard, and onDestroy cancels the probe handle kept
 * in curAction.
 */
package com.calvalio.networkprobe.view;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvalio.networkprobe.GscNetworkProbeHelper;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.listener.OnProbeListener;
import com.calvalio.networkprobe.utils.CloseableUtil;
import com.calvalio.networkprobe.utils.LogUtil;
import com.calvalio.networkprobe.utils.ResourceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * 功能描述：网络诊断结果展示界面
 */
public class NetworkProbeActivity extends Activity {
    private static final String PARAM_NAME_THEME_COLOR = "themeColor";
    private static final String PARAM_NAME_UID ="uid";
    private TextView mTv;
    private ScrollView mScrollView;
    private ConnectivityManager connectivityManager;
    private Button btnAction;
    private Button btnCopy;
    /**
     * Holds the whole report text. It is cleared at the start of each run and appended to by the
     * section builders and by the probe listener, while copyContent and the text view read it;
     * StringBuffer's methods are synchronized.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Handle of the latest probe, replaced on each run and passed to cancel in onDestroy; null
     * before the first run.
     */
    private IAction curAction;
    /**
     * Read from the intent in initView and printed by getUserInfo; a missing extra appears as the
     * text null.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gsc_activity_network_probe_result"));

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        initView();
    }


    /**
     * 功能描述：获取跳转的intent
     */
    public static Intent getIntent(Context context, String themeColor, String uid) throws IllegalArgumentException {
        // Only context and themeColor are checked; uid may be null or empty.
        if (context == null || TextUtils.isEmpty(themeColor)) {
            throw new IllegalArgumentException("param is null, please check");
        }
        // Called only for validation: an unparseable value such as #12 throws
        // IllegalArgumentException here, at the caller, rather than later when the activity tints
        // its buttons.
        Color.parseColor(themeColor);
        Intent intent = new Intent(context, NetworkProbeActivity.class);
        intent.putExtra(PARAM_NAME_THEME_COLOR, themeColor);
        intent.putExtra(PARAM_NAME_UID,uid);
        return intent;
    }


    /**
     * 功能描述：初始化UI
     */
    private void initView() {
        btnAction = findViewById(ResourceUtil.getId(this, "gsc_network_probe_btn_action"));

        btnCopy = findViewById(ResourceUtil.getId(this, "gsc_network_probe_btn_copy"));
        // This is the activity's own no-argument getIntent, not the static builder above.
        Intent intent = getIntent();
        if(intent!=null){
            try {
                uid = intent.getStringExtra(PARAM_NAME_UID);
                String color = intent.getStringExtra(PARAM_NAME_THEME_COLOR);
                // A missing color extra, or a button background that is not a GradientDrawable,
                // throws, and the catch turns that into a toast and finish.
                int themeColor = Color.parseColor(color);
                GradientDrawable gradientDrawable = (GradientDrawable)btnAction.getBackground();
                gradientDrawable.setColor(themeColor);
                gradientDrawable = (GradientDrawable)btnCopy.getBackground();
                gradientDrawable.setColor(themeColor);
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Param Illegal", Toast.LENGTH_SHORT).show();
                // finish only schedules closing, so the rest of initView still runs and wires the
                // views.
                finish();
            }
        }else{
            Toast.makeText(getApplicationContext(), "Param Illegal", Toast.LENGTH_SHORT).show();
            finish();
        }

        mScrollView = findViewById(ResourceUtil.getId(this, "gsc_network_probe_scroll_view"));
        mTv = findViewById(ResourceUtil.getId(this, "gc_network_probe_tv_content"));
        findViewById(ResourceUtil.getId(this, "gsc_network_probe_btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ResourceUtil.getId(this, "gsc_network_probe_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyContent();
            }
        });
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(ResourceUtil.getId(NetworkProbeActivity.this, "gsc_network_probe_tips")).setVisibility(View.GONE);

                // Emptying the buffer makes each run a fresh report instead of appending to the
                // previous one.
                stringBuffer.delete(0, stringBuffer.length());
                // Copy is re-enabled because copyContent disables it after one copy; it stays
                // hidden until onComplete shows it.
                btnCopy.setEnabled(true);

                btnCopy.setVisibility(View.GONE);
                // With no active network the message is shown and the handler returns before
                // disabling the action button, so it can be pressed again.
                if (connectivityManager == null
                        || connectivityManager.getActiveNetworkInfo() == null) {
                    mTv.setText(ResourceUtil.getStringId(v.getContext(), "gsc_network_probe_network_unavailable"));
                    return;
                }
                // Stays disabled until onComplete or onError re-enables it, so the button cannot
                // start overlapping runs.
                btnAction.setEnabled(false);
                btnAction.setText(ResourceUtil.getStringId(mTv.getContext(), "gsc_on_network_probe"));

                // The three sections are appended in this order before any probe record, so they
                // head the report; each also refreshes mTv.
                getDeviceInfo();  //获取设备信息
                getNetworkInfo();  //获取网络信息
                getUserInfo();  //获取用户信息


                // Posting lets the scroll happen after the new text has been laid out.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mScrollView != null) {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }
                });
                // 开始嗅探
                curAction = GscNetworkProbeHelper.probeNetwork(v.getContext(),
                        2,
                        new OnProbeListener() {
                            // Appends the record's string form plus a blank line, then posts the
                            // text update to mTv; the nested post scrolls only after that update
                            // has been laid out.
                            @Override
                            public void onProbeOneHostFinish(ProbeRecordBean probeRecordBean) {
                                if (probeRecordBean != null) {
                                    stringBuffer.append(probeRecordBean);
                                    stringBuffer.append("\n\n");
                                    if (mTv != null) {
                                        mTv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mTv != null) {
                                                    mTv.setText(stringBuffer.toString());
                                                    mTv.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mScrollView != null) {
                                                                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            // Restores the action button through a post to mTv and only then makes
                            // the copy button visible.
                            @Override
                            public void onComplete(List<ProbeRecordBean> probeRecordBeanList) {
                                LogUtil.d("NetstatCheck", "[Activity][onSuccess] ");

                                if (mTv != null) {
                                    mTv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (btnAction != null) {
                                                btnAction.setEnabled(true);
                                                btnAction.setText(ResourceUtil.getStringId(mTv.getContext(), "gsc_start_network_probe_again"));
                                                btnCopy.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }

                            // Unlike the other callbacks, this one changes the button directly
                            // rather than through a post. The posted message then replaces
                            // everything shown, while the buffer keeps the report and the copy
                            // button stays hidden.
                            @Override
                            public void onError(final String msg) {
                                LogUtil.e("NetstatCheck", "[Activity][onFail] " + msg);

                                btnAction.setEnabled(true);
                                btnAction.setText(ResourceUtil.getStringId(mTv.getContext(), "gsc_start_network_probe_again"));


                                if (mTv != null) {
                                    mTv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTv.setText(msg);
                                        }
                                    });

                                }
                            }
                        });

            }
        });


    }


    /**
     * 功能描述：获取设备信息
     */
    protected void getDeviceInfo() {
        // The timestamp uses the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        stringBuffer.append(simpleDateFormat.format(new Date()));
        stringBuffer.append("\n");
        stringBuffer.append("Manufacturer:");
        stringBuffer.append(android.os.Build.MANUFACTURER);
        stringBuffer.append("\n");
        stringBuffer.append("Brand:");
        stringBuffer.append(android.os.Build.BRAND);
        stringBuffer.append("\n");
        stringBuffer.append("Model:");
        stringBuffer.append(android.os.Build.MODEL);
        stringBuffer.append("\n");
        stringBuffer.append("Android Build Version:");
        stringBuffer.append(Build.VERSION.SDK_INT);
        stringBuffer.append("\n");
        try {
            // Looks up this app's own package; if that throws, the version lines are skipped and
            // the section still ends normally.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

                stringBuffer.append("VersionCode:");
                stringBuffer.append(info.versionCode);
                stringBuffer.append("\n");
                stringBuffer.append("VersionName:");
                stringBuffer.append(info.versionName);
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }
        }
        // Each section ends with a blank line that separates it from the next.
        stringBuffer.append("\n\n");
        mTv.setText(stringBuffer.toString());

    }


    /**
     * 功能描述：获取网络信息
     */
    protected void getNetworkInfo() {
        // 获取操作商
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(
                TELEPHONY_SERVICE);
        // checkPermission is asked with this process's own pid and uid; without the grant the
        // operator line is left out.
        if (phoneManager != null) {
            //Android6.0需运行时申请权限
            if (checkPermission(Manifest.permission.READ_PHONE_STATE,
                    android.os.Process.myPid(), android.os.Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                stringBuffer.append("Operator:");
                String operator = phoneManager.getSimOperatorName();
                stringBuffer.append(operator);
                stringBuffer.append("\n");
            }
        }

        // 网络类型
        if (connectivityManager == null) {
            // Fetched again when onCreate got no service, since the network section reads it
            // directly.
            connectivityManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            stringBuffer.append("Network Connected:");
            stringBuffer.append(activeNetInfo.isAvailable());
            stringBuffer.append("\n");
            stringBuffer.append("Network Type:");
            stringBuffer.append(activeNetInfo.getTypeName());
            stringBuffer.append("\n");
        }

        // 网关
        stringBuffer.append("Local Gateway:");
        stringBuffer.append(getGateWay());
        stringBuffer.append("\n");

        // ip and dns
        getIpAddress();
        // getIpAddress appends its own lines; this newline adds the blank line that closes the
        // section.
        stringBuffer.append("\n");


        mTv.setText(stringBuffer.toString());

    }

    /**
     * 功能描述：获取用户信息
     */
    protected void getUserInfo() {

        stringBuffer.append("UID:");
        stringBuffer.append(uid);

        stringBuffer.append("\n\n");
        mTv.setText(stringBuffer.toString());
    }


    /**
     * 功能描述：获取网关地址
     */
    private String getGateWay() {
        Process process = null;
        BufferedReader reader = null;
        String gateway = "0.0.0.0";
        try {
            process = Runtime.getRuntime()
                    .exec("ip route list table 0");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final String line = reader.readLine();
            final String[] tokens = line.split("\\s+");
            gateway = tokens[2];
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }

        } finally {
            // Closing the reader and destroying the process in finally releases the child process
            // on every path.
            CloseableUtil.close(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return gateway;
    }

    /**
     * 功能描述：获取ip地址
     */
    public void getIpAddress() {

        // On API 23 and later the addresses come from the active network's LinkProperties; a
        // missing network or missing properties returns before any IP or DNS line is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return;
            }
            LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
            if (linkProperties == null) {
                return;
            }
            //ip
            List<LinkAddress> linkAddressList = linkProperties.getLinkAddresses();
            if (linkAddressList != null && linkAddressList.size() > 0) {
                for (LinkAddress linkAddress : linkAddressList) {
                    InetAddress inetAddress = linkAddress.getAddress();
                    if (inetAddress == null || inetAddress.isLinkLocalAddress()) {
                        continue;
                    }
                    stringBuffer.append("IP Address:");
                    stringBuffer.append(inetAddress.getHostAddress());
                    stringBuffer.append("\n");
                    break;
                }

            }
            //dns
            List<InetAddress> dnsList = linkProperties.getDnsServers();
            if (dnsList != null && dnsList.size() > 0) {
                stringBuffer.append("Local DNS:");
                // Every DNS server goes on one line, each followed by a space.
                for (InetAddress inetAddress : dnsList) {
                    if (inetAddress == null) {
                        continue;
                    }
                    stringBuffer.append(inetAddress.getHostAddress());
                    stringBuffer.append(" ");
                }
                stringBuffer.append("\n");
            }
        } else {
            // Before API 23 the Wi-Fi address is used while Wi-Fi is enabled, otherwise the first
            // usable interface address, and DNS comes from system properties.
            stringBuffer.append("IP Address:");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // WifiInfo gives the address as an int, which intToIp turns into dotted text.
                int ipAddress = wifiInfo.getIpAddress();

                stringBuffer.append(intToIp(ipAddress));

            } else {
                String ip = getIpAddressFromNetworkInterface();
                // An empty string is written when no interface address qualifies, and the newline
                // below still ends the line.
                stringBuffer.append(ip != null ? ip : "");
            }
            stringBuffer.append("\n");

            getDnsFromCommand();
        }
    }

    /**
     * 功能描述：从getprop命令中获取dns
     */
    private void getDnsFromCommand() {
        InputStream in = null;
        LineNumberReader lnr = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec("getprop");
            in = process.getInputStream();
            lnr = new LineNumberReader(new InputStreamReader(in));
            String line;
            // The label is written before reading, so it appears even when no DNS property
            // matches; finally always ends the line.
            stringBuffer.append("Local DNS:");
            while ((line = lnr.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1) {
                    continue;
                }
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);

                // Matches names ending in .dns or .dns1 through .dns4, whatever their prefix. An
                // exception while resolving any value ends the whole scan through the outer catch
                // and keeps the addresses already appended.
                if (property.endsWith(".dns") ||
                        property.endsWith(".dns1") ||
                        property.endsWith(".dns2") ||
                        property.endsWith(".dns3") ||
                        property.endsWith(".dns4")) {

                    // normalize the address
                    InetAddress ip = InetAddress.getByName(value);
                    if (ip == null) {
                        continue;
                    }
                    stringBuffer.append(ip.getHostAddress());
                    stringBuffer.append(" ");
                }
            }
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }
        } finally {
            stringBuffer.append("\n");

            // Both the stream and its reader are closed before the child process is destroyed.
            CloseableUtil.close(in);
            CloseableUtil.close(lnr);
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Takes the lowest byte as the first part: 0x0101A8C0 becomes 192.168.1.1. Masking with 0xFF
     * after each shift drops sign extension, so negative values still give parts from 0 to 255.
     */
    private String intToIp(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * 功能描述：获取ip
     */
    private String getIpAddressFromNetworkInterface() {
        // Returns the first address, in enumeration order, that is neither loopback nor link-local
        // on an interface reported up, or null when there is none or listing fails.
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }

        }

        if (null == networkInterfaces) {
            return null;
        }
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();

            // If isUp throws, the error is logged and the interface is still examined.
            try {
                if (!networkInterface.isUp()) {
                    continue;
                }
            } catch (Exception e) {
                if (LogUtil.isDebuggable) {
                    e.printStackTrace();
                }
            }

            Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
            if (null == inetAddresses) {
                continue;
            }

            while (inetAddresses.hasMoreElements()) {
                InetAddress inetAddress = inetAddresses.nextElement();
                if (!inetAddress.isLoopbackAddress()
                        && !inetAddress.isLinkLocalAddress()) {
                    return inetAddress.getHostAddress();
                }
            }
        }
        return null;
    }


    /**
     * 功能描述：复制结果
     */
    protected void copyContent() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The whole buffer is copied, device, network and user sections included, even while a
        // probe is still running.
        ClipData clipData = ClipData.newPlainText("network_probe_result", stringBuffer.toString());
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "copy success", Toast.LENGTH_SHORT).show();

        // Copy stays disabled until the next run re-enables it.
        btnCopy.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes the last run's probe handle to cancel when the screen is destroyed; it is null if
        // no run was started.
        GscNetworkProbeHelper.cancel(curAction);
    }

}
