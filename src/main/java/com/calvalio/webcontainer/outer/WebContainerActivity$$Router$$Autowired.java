/*
 * Copies the container activity's intent extras into its fields, one string per key, when the
 * router's inject call is made from WebContainerActivity.onCreate. Each field keeps its current
 * value when the intent has no extras or lacks that key, so defaults such as windowSize "3"
 * survive. The keys match those written by WebContainer.open, plus route and
 * container_url_extra_object, which open does not set.
 */
package com.calvalio.webcontainer.outer;

import com.base.router.facade.service.SerializationService;
import com.base.router.facade.template.ISyringe;
import com.base.router.launcher.Router;

public class WebContainerActivity$$Router$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = Router.getInstance().navigation(SerializationService.class);
    WebContainerActivity substitute = (WebContainerActivity)target;
    // getString with a default gives back the field's own value when the key is absent or holds
    // null.
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("url", substitute.url);
    substitute.route = substitute.getIntent().getExtras() == null ? substitute.route : substitute.getIntent().getExtras().getString("route", substitute.route);
    substitute.showCloseBtn = substitute.getIntent().getExtras() == null ? substitute.showCloseBtn : substitute.getIntent().getExtras().getString("enable_close", substitute.showCloseBtn);
    substitute.showToolbar = substitute.getIntent().getExtras() == null ? substitute.showToolbar : substitute.getIntent().getExtras().getString("toolbar", substitute.showToolbar);
    // A missing web_size leaves windowSize at "3", the activity's default.
    substitute.windowSize = substitute.getIntent().getExtras() == null ? substitute.windowSize : substitute.getIntent().getExtras().getString("web_size", substitute.windowSize);
    substitute.auto_params = substitute.getIntent().getExtras() == null ? substitute.auto_params : substitute.getIntent().getExtras().getString("auto_params", substitute.auto_params);
    substitute.container_width = substitute.getIntent().getExtras() == null ? substitute.container_width : substitute.getIntent().getExtras().getString("container_width", substitute.container_width);
    substitute.container_height = substitute.getIntent().getExtras() == null ? substitute.container_height : substitute.getIntent().getExtras().getString("container_height", substitute.container_height);
    substitute.matchingWhiteUrl = substitute.getIntent().getExtras() == null ? substitute.matchingWhiteUrl : substitute.getIntent().getExtras().getString("container_matching_url", substitute.matchingWhiteUrl);
    // WebContainer.open writes no such key, so launches through it leave this field null.
    substitute.urlWithExtraParams = substitute.getIntent().getExtras() == null ? substitute.urlWithExtraParams : substitute.getIntent().getExtras().getString("container_url_extra_object", substitute.urlWithExtraParams);
    substitute.deviceInfo = substitute.getIntent().getExtras() == null ? substitute.deviceInfo : substitute.getIntent().getExtras().getString("web_business_device_info", substitute.deviceInfo);
    substitute.gameInfo = substitute.getIntent().getExtras() == null ? substitute.gameInfo : substitute.getIntent().getExtras().getString("web_business_game_info", substitute.gameInfo);
    substitute.userInfo = substitute.getIntent().getExtras() == null ? substitute.userInfo : substitute.getIntent().getExtras().getString("web_business_user_info", substitute.userInfo);
  }
}
