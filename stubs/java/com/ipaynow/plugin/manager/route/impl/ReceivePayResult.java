// Stand-in for the ipaynow payment plugin interface of the same name: the plugin isn't served by
// any package registry.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);

    void onPluginError(Throwable throwable);
}
