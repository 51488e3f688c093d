// Stand-in for the ipaynow payment plugin class of the same name: the plugin isn't served by any
// package registry.
package com.ipaynow.plugin.manager.route.dto;

/** Payment result: respCode "00" paid, "01" failed, "02" cancelled, "03" unknown. */
public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
