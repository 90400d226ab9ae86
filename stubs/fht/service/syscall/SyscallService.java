// Stand-in for the terminal's system-call service (a device, not rebuilt). It carries out
// nothing: it records each request and answers from what it recorded.
package fht.service.syscall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SyscallService extends ISyscallService.Stub {

    /** "shutdown confirm=..." and "reboot confirm=..." in the order asked. */
    public final List<String> requests = new ArrayList<>();
    public final Map<String, Map<String, String>> settings = new TreeMap<>();
    public final Map<String, String> properties = new LinkedHashMap<>();
    public Long time;
    public int disable1;
    public int disable2;

    @Override
    public synchronized void shutdown(boolean confirm) {
        requests.add("shutdown confirm=" + confirm);
    }

    @Override
    public synchronized void reboot(boolean confirm) {
        requests.add("reboot confirm=" + confirm);
    }

    @Override
    public synchronized void setTime(long when) {
        time = when;
    }

    @Override
    public synchronized boolean putSetting(String table, String key, String value) {
        settings.computeIfAbsent(table, t -> new TreeMap<>()).put(key, value);
        return true;
    }

    @Override
    public synchronized String getSystemProperty(String key) {
        return properties.get(key);
    }

    @Override
    public synchronized void setSystemProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public synchronized void statusBarControl(int disable1, int disable2) {
        this.disable1 = disable1;
        this.disable2 = disable2;
    }

    @Override
    public synchronized String toString() {
        return "syscall: requests=" + requests + " time=" + time + " settings=" + settings
                + " properties=" + properties
                + String.format(" statusBar=0x%x/0x%x", disable1, disable2);
    }
}
