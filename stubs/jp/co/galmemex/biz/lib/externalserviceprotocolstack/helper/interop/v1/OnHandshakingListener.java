// Stand-in for the maker's protocol-stack library, which cannot be had: told when a client first
// handshakes, so that the service publishes its functions.
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

public interface OnHandshakingListener {
    void onHandshaking();
}
