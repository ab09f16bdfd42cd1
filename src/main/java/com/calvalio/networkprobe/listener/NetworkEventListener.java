/*
 * Records per-call timings and addresses from OkHttp event callbacks into a ReportInfoBean fetched
 * from ReportInfoStore by the call's full URL string, so calls sharing a URL share one bean. Each
 * start callback stamps the current time and the matching end callback stores the elapsed
 * milliseconds as an int; for example, a call started at 1000 and ended at 1250 gives totalCost
 * 250. Only DNS results are passed on to the InternalProbeListener.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.ReportInfoStore;
import com.calvalio.networkprobe.bean.ReportInfoBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Protocol;

public class NetworkEventListener extends EventListener {
	private final InternalProbeListener mListener;

	public NetworkEventListener(InternalProbeListener listener) {
		this.mListener = listener;
	}

	@Override
	public void callStart(Call call) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		reportInfoBean.start = System.currentTimeMillis();
	}

	@Override
	public void callEnd(Call call) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		reportInfoBean.totalCost = (int) (System.currentTimeMillis() - reportInfoBean.start);
	}

	@Override
	public void callFailed(Call call, IOException ioe) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		// A failed call still gets its total duration, measured from the same callStart stamp.
		reportInfoBean.totalCost = (int) (System.currentTimeMillis() - reportInfoBean.start);
	}

	@Override
	public void dnsStart(Call call, String domainName) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		reportInfoBean.dnsStart = System.currentTimeMillis();
	}

	@Override
	public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
		String urlString = call.request().url().toString();
		ReportInfoBean reportInfoBean = ReportInfoStore.getReportInfo(urlString);
		reportInfoBean.dnsCost = (int) (System.currentTimeMillis() - reportInfoBean.dnsStart);
		reportInfoBean.inetAddressList = inetAddressList;

		// The host handed on is the whole URL string, not just domainName.
		mListener.onDnsForHost(urlString, inetAddressList, reportInfoBean.dnsCost);
	}

	@Override
	public void connectStart(
			Call call, InetSocketAddress inetSocketAddress, Proxy proxy
	) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		// OkHttp fires connectStart and connectEnd only when it opens a new connection, so a call
		// on a pooled connection does not set connectCost here.
		reportInfoBean.connectStart = System.currentTimeMillis();
	}

	@Override
	public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
			Protocol protocol
	) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		reportInfoBean.connectCost =
				(int) (System.currentTimeMillis() - reportInfoBean.connectStart);
	}

	@Override
	public void connectionAcquired(Call call, Connection connection) {
		ReportInfoBean reportInfoBean =
				ReportInfoStore.getReportInfo(call.request().url().toString());
		// Takes the address of the route actually used, whether the connection is new or pooled.
		reportInfoBean.inetAddress = connection.route().socketAddress().getAddress();
	}
}
