// Stand-in for the maker's protocol-stack library, which cannot be had: the client's callback,
// which receives the events that the service posts.
package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;

public interface IExternalServiceClientCallback {
    void onEvent(EventInfo event);
}
