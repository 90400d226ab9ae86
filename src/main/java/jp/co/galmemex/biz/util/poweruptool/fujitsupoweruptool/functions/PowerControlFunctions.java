/*
 * Exposes system shutdown and reboot to remote callers as @Invocable methods, each calling the
 * Syscall singleton with false.
 */
package jp.co.galmemex.biz.util.poweruptool.fujitsupoweruptool.functions;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

public class PowerControlFunctions
{
    @Invocable
    public void systemShutdown()
    {
        fht.api.syscall.Syscall.getInstance().shutdown(false);

    }


    @Invocable
    public void systemReboot()
    {
        fht.api.syscall.Syscall.getInstance().reboot(false);
    }
}
