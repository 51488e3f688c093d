// Stand-in for the ipaynow payment plugin type of the same name: the plugin isn't served by any
// package registry.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
    void dismiss();
}
