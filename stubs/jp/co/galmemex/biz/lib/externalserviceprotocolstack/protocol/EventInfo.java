// Stand-in for the maker's protocol-stack library, which cannot be had: an event's name and its
// text payload (null when it has none).
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

public class EventInfo {
    private final String name;
    private final String data;

    public EventInfo(String name) {
        this(name, null);
    }

    public EventInfo(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
