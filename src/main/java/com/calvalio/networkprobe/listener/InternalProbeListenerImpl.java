/*
 * Turns probe lifecycle callbacks into tracking events and, for actions whose type is not 1, into
 * per-path result records passed on to an OnProbeListener. onProbeOneHostStart creates a
 * ProbeRecordBean keyed by request path, each finish or error callback fills that record through
 * notify and forwards it, and onComplete hands all records over as a list. Every finish, error and
 * onError is reported through Track with network type, availability, SIM operator and trigger type
 * added. That reporting runs before the cancel check, so a canceled action still reports events
 * but sends nothing to the listener.
 */
package com.calvalio.networkprobe.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalProbeListenerImpl implements InternalProbeListener {
	/**
	 * Keyed by request path, so a path probed more than once keeps one record whose fields later
	 * results overwrite; being a HashMap, it gives onComplete its records in no set order.
	 */
	private Map<String, ProbeRecordBean> records = new HashMap<>();
	private final OnProbeListener mListener;
	private Context mContext;
	private final IAction action;
	private TelephonyManager telephonyManager;
	private ConnectivityManager connectivityManager;
	private final String mEventSourceTypeStr;
	private boolean displayResult;

	public InternalProbeListenerImpl(Context context, IAction action, OnProbeListener listener) {
		mContext = context;
		this.action = action;
		// Type 1 maps to "sdk", 2 to "user", and any other value to "cp"; the string is sent as
		// trigger_type with every event.
		mEventSourceTypeStr = action.getType() == 1
				                      ? "sdk" : (action.getType() == 2 ? "user" : "cp");
		// Only type-1 actions skip building records, so their probes are tracked but never reach
		// the listener's onProbeOneHostFinish, while onComplete and onError still reach it.
		displayResult = action.getType() != 1;
		mListener = listener;
		telephonyManager = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE
		);
		connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE
		);
	}

	@Override
	public void onStart() {
		LogUtil.d("NetstatCheck", "[ProbeListener]onStart");
	}

	@Override
	public void onDnsForHost(String host, List<InetAddress> inetAddressList, int cost) {
		LogUtil.d("NetstatCheck", "[ProbeListener]onDnsForHost--->" + host);
	}

	@Override
	public void onProbeOneHostStart(ProbeRequest probeRequest) {
		if (action.isCanceled()) {
			//the action is canceled, no longer show result
			return;
		}

		LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostStart--->" + probeRequest.getPath());

		if (displayResult) {
			// A record is created only the first time a path starts; an existing one is kept, and
			// notify overwrites its fields later.
			ProbeRecordBean recordBean = records.get(probeRequest.getPath());
			if (recordBean == null) {
				String path = probeRequest.getPath();
				records.put(
						path,
						new ProbeRecordBean(probeRequest.protocol, path)
				);
			}
		}
	}

	@Override
	public void onProbeOneHostFinish(ProbeResponse response) {
		reportEvent(getEventId(response.probeRequest.protocol), response);
		if (action.isCanceled()) {
			//the action is canceled, no longer show result
			return;
		}

		LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostFinish--->" + response.probeRequest.getPath());

		if (displayResult) {
			notify(response);
		}
	}

	@Override
	public void onProbeOneHostError(ProbeResponse response) {
		reportEvent(getEventId(response.probeRequest.protocol), response);
		if (action.isCanceled()) {
			//the action is canceled, no longer show result
			return;
		}

		LogUtil.d("NetstatCheck", "[ProbeListener]onProbeOneHostError--->" + response.probeRequest.getPath());

		if (displayResult) {
			notify(response);
		}
	}

	@Override
	public void onComplete() {
		if (action.isCanceled()) {
			//the action is canceled, no longer show result
			return;
		}

		LogUtil.d("NetstatCheck", "[ProbeListener]onComplete");

		// Copies the map values into a fresh list; if no host start was recorded, as for a type-1
		// action, the listener gets an empty list.
		List<ProbeRecordBean> list = new ArrayList<>(records.size());
		for (String pathKey : records.keySet()) {
			list.add(records.get(pathKey));
		}

		mListener.onComplete(list);
	}

	@Override
	public void onError(String type, String msg, Map<String, String> extension) {
		// The caller's extension map is filled in place with network and operator keys before it
		// is reported.
		reportEvent(type, extension);
		if (action.isCanceled()) {
			//the action is canceled, no longer show result
			return;
		}

		LogUtil.d("NetstatCheck", "[ProbeListener]onError--->" + msg);

		mListener.onError(msg);
	}

	private void notify(ProbeResponse response) {
		// Expects the record that onProbeOneHostStart put under the same path; notify is reached
		// only when displayResult is true, the same condition under which that start callback
		// creates records.
		ProbeRecordBean recordBean = records.get(response.probeRequest.getPath());

		recordBean.result = response.result;
		recordBean.msg = response.msg;
		//dns information
		recordBean.inetAddressList = response.inetAddressList;
		recordBean.curInetAddress = response.inetAddress;
		//time-consuming
		recordBean.connectCost = response.connectCost;
		recordBean.totalCost = response.totalCost;
		//ping result
		recordBean.pingResult = response.pingResult;
		recordBean.pingCost = response.pingCost;
		recordBean.pingInetAddress = response.pingInetAddress;

		mListener.onProbeOneHostFinish(recordBean);
	}

	/**
	 * track probe information event
	 */
	private void reportEvent(String eventId, ProbeResponse response) {
		reportEvent(eventId, response.toMap());
	}

	private void reportEvent(String eventId, Map<String, String> extension) {
		getNetworkInfo(extension);
		getSimOperator(extension);

		extension.put("trigger_type", mEventSourceTypeStr);
		Track.getInstance()
				.reportCustomEvent(
						true, "probe_network", eventId, eventId, "1",
						extension
				);
	}

	/**
	 * Get connection related information
	 */
	private void getNetworkInfo(Map<String, String> extension) {
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network neither network_type nor network_available is added, and the
			// event goes out without them.
			if (networkInfo == null) {
				return;
			}

			extension.put(
					"network_type",
					networkInfo.getTypeName()
			);

			extension.put(
					"network_available",
					networkInfo.isAvailable() ? "1" : "0"
			);
		}
	}

	/**
	 * Get SIM operator information
	 */
	private void getSimOperator(Map<String, String> extension) {
		// The operator key is added only when READ_PHONE_STATE is granted to this process; an
		// empty or null operator name becomes "unknown".
		if (telephonyManager != null &&
				    mContext.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(),
				                             Process.myUid()
				                             ) == PackageManager.PERMISSION_GRANTED) {
			String simOperator = telephonyManager.getSimOperatorName();
			extension.put(
					"operator",
					TextUtils.isEmpty(simOperator) ? "unknown" : simOperator
			);
		}
	}

	/**
	 * Maps protocol numbers to event ids: 1 http, 2 tcp, 3 udp, 5 websocket, 6 download; 4 and any
	 * other value give "unknown".
	 */
	private String getEventId(int protocol) {
		String eventId = "unknown";
		switch (protocol) {
			case 1:
				eventId = "http";
				break;
			case 2:
				eventId = "tcp";
				break;
			case 3:
				eventId = "udp";
				break;
			case 5:
				eventId = "websocket";
				break;
			case 6:
				eventId = "download";
				break;
		}

		return eventId;
	}

}
