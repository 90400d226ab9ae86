package fht.service.syscall;

// The terminal's system-call service, as Syscall calls it.
interface ISyscallService {
    void shutdown(boolean confirm);
    void reboot(boolean confirm);
    void setTime(long when);
    boolean putSetting(String table, String key, String value);
    String getSystemProperty(String key);
    void setSystemProperty(String key, String value);
    void statusBarControl(int disable1, int disable2);
}
