/*
 * The constructor ignores its Context, and instances carry no state.
 */
package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * MainService が公開する関数セット。現在公開する関数はない。
 */
public class PowerFunctions
{
    public PowerFunctions(Context context)
    {
    }
}
