/*
 * Template for a request that tries a list of base URLs in turn: subclasses implement doRequest
 * for one domain, and execute starts at a position and moves to the next entry when a request
 * throws HttpException or IOException. The last failure becomes an ObraTixProxyApiException, and a
 * tracking event is recorded first. On the first call the instance keeps the caller's list as
 * origin and iterates over a copy; when a later entry succeeds it is moved to the front of origin,
 * so later calls with that list try it first. initDomain records which domain was used and after
 * how many switches, and netStatusQueryMap reads these values back.
 */
package com.obratix.android.uo.api;

import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.UOTrackUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;

public abstract class BSGameAuthOperation<T> {

	/**
	 * The caller's own list, not a copy, so the reordering after a fallback success is visible to
	 * the caller.
	 */
	private LinkedList<String> origin;

	private String original_domain="";
	private String domain="";
	private int domain_switch_count = 0;

	private final int HTTP_PREFIX_LENGTH = "http://".length();


	public BSGameAuthOperation() {
		super();
	}

	public T execute(int position, LinkedList<String> domains)
			throws ObraTixProxyApiException {
		// Defaults: empty traceId and zero more_domain_count.
		return execute(position, domains, "",0);
	}

	public T execute(int position, LinkedList<String> domains, String traceId)
			throws ObraTixProxyApiException {
		return execute(position, domains, traceId,0);
	}

	/**
	 * 模板实现：依次尝试域名列表，请求失败时切换到下一个域名
	 */
	public T execute(int position, LinkedList<String> domains, String traceId, int more_domain_count)
			throws ObraTixProxyApiException {
		// Only the first call with a non-null list sets origin; the copy keeps the reordering of
		// origin from changing the list being iterated.
		if (origin == null && domains!= null){
			origin = domains;
			domains = new LinkedList<String>(origin);
		}

		T result = null;

		// 初始化域名，更新 original_domain 和 domain 和 domain_switch_count
		initDomain(position);

		// A position at or past the end skips the request and returns null.
		if (position < domains.size()) {
            String domain = domains.get(position);
            try {
                result = doRequest(domain);
            } catch (HttpException e) {
                // Falls back to the next domain with the same arguments; only the last domain's
                // failure is reported.
                if (position + 1 < domains.size()) {
                    return execute(position + 1, domains, traceId,more_domain_count);
                } else {
                    int code = 0;
                    try {
                        LogUtils.e("HttpException = " + e.getMessage());
                        // Expects messages of the form "HTTP <status>": "HTTP 503" gives 503. Any
                        // other form fails to parse and is reported as a client error.
                        code = Integer.parseInt(e.getMessage().replace("HTTP ", ""));
                    } catch (Exception e1) {
						Map<String, String> params = new HashMap<>();
						params.put("errormessage", e.getLocalizedMessage());
						UOTrackUtil.trackProtocolEvent("protocalClientError", params);
                        e1.printStackTrace();
                        throw new ObraTixProxyApiException(ObraTixProxyApiException.CODE_CLIENT_ERROR, "请检查网络");
                    }
                    // For example 503 becomes CODE_SERVER_ERROR, while 404 takes the else branch
                    // and becomes CODE_CLIENT_ERROR.
                    if (code >= 500) {
						Map<String, String> params = new HashMap<>();
						params.put("errormessage", e.getLocalizedMessage());
						UOTrackUtil.trackProtocolEvent("protocalServerError", params);
                        throw new ObraTixProxyApiException(ObraTixProxyApiException.CODE_SERVER_ERROR, "服务端错误");
                    } else {
						Map<String, String> params = new HashMap<>();
						params.put("errormessage", e.getLocalizedMessage());
						UOTrackUtil.trackProtocolEvent("protocalClientError", params);
                        throw new ObraTixProxyApiException(ObraTixProxyApiException.CODE_CLIENT_ERROR, "请检查网络");
                    }
                }
            } catch (IOException e) {
                if (position + 1 < domains.size()) {
                    return execute(position + 1, domains, traceId,more_domain_count);
                } else {
					// An IO failure on the last domain is reported as no network.
					UOTrackUtil.trackProtocolEvent("protocalNoNetwork");
                    throw new ObraTixProxyApiException(ObraTixProxyApiException.CODE_NO_NETWORK, "请检查网络");
                }
            } catch (ObraTixProxyApiException e) {
                throw e;
            }
			// 如果成功，并且 position > 0 (非首个域名成功)，则该域名域名提升至origin最前面
			if (position > 0 && origin != null ){
				origin.remove(domain);
				origin.addFirst(domain);
			}
        }
		return result;
	}

	/**
	 * 初始化域名，更新 original_domain 和 domain 和 domain_switch_count
	 */
	public void initDomain(int position){
		if (position > 0 && origin != null ){
			original_domain = origin.get(position - 1).substring(HTTP_PREFIX_LENGTH); // http://
			domain = origin.get(position).substring(HTTP_PREFIX_LENGTH);
			domain_switch_count = position;
		}
		else if (position == 0 && origin != null ){ // position == 0
			// No domain was switched from, so no earlier call's original_domain is kept.
			original_domain = "";
			domain = origin.get(position).substring(HTTP_PREFIX_LENGTH);
			domain_switch_count = position;
		}
	}

	/**
	 * 网络状态查询，只查询 域名 相关数据1. original_domain 先用的主域名, 2. domain 接口调用的域名 ，3. domain_switch_count 尝试几次的域名成功
	 */
	public void netStatusQueryMap(Map<String, String> key_values){
		// Values from the most recent initDomain call; before any call they are "", "" and "0".
		key_values.put("original_domain", original_domain);
		key_values.put("domain", domain);
		key_values.put("domain_switch_count", String.valueOf(domain_switch_count));

	}

	/**
	 * HttpException and IOException make execute try the next domain, while
	 * ObraTixProxyApiException ends the attempt at once.
	 */
	public abstract T doRequest(String domain) throws ObraTixProxyApiException,
			HttpException, IOException;

}
