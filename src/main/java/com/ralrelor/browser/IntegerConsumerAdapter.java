/*
 * Adapts a Consumer that receives a selected menu position to TabWebClient.dispatchMenuItem,
 * carrying the client, the menu item list and the DomInfo fixed at construction. accept casts its
 * argument to Integer, so it must receive only Integer positions.
 */
package com.ralrelor.browser;

import com.ralrelor.browser.WebTabView.TabWebClient;

import com.valretro.common.webview.DomInfo;

import java.util.List;
import java.util.function.Consumer;

public final class IntegerConsumerAdapter implements Consumer {
    public final TabWebClient owner;
    public final List items;
    public final DomInfo dom;

    public IntegerConsumerAdapter(TabWebClient owner, List items, DomInfo dom) {
        this.owner = owner;
        this.items = items;
        this.dom = dom;
    }

    @Override
    public final void accept(Object object) {
        TabWebClient.dispatchMenuItem(this.owner, this.items, this.dom, (Integer) object);
    }
}
