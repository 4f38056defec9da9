/*
 * Fetches the device OAID through DeviceID using the application context, with an OAIDGetter built
 * from the options receiving the result. getOAIDByJs adapts a JSON-style options object by
 * wrapping its optional success, fail and complete callbacks.
 */
package uts.sdk.modules.uniGetOAID

import com.github.gzuliyujiang.oaid.DeviceID
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import uts.sdk.modules.martenUtsBytedance.UTSJS

val UniErrorSubject = "uni-getOAID"

val GetOAIDErrors: Map<Number, String?> = Map(_uA(
    _uA(
        1300201,
        "system error"
    )
))

val getOAID = fun(options: GetOAIDOptions) {
    DeviceID.getOAID(UTSAndroid.getAppContext(), OAIDGetter(options));
}

@UTSJS
fun getOAIDByJs(options: GetOAIDOptionsJSONObject) {
    // Each wrapper uses a safe call, so an unset callback is skipped.
    return getOAID(GetOAIDOptions(fun(res: OAIDSuccess){
		options.success?.invoke(res);
    }, fun(err: OAIDFail) {
		options.fail?.invoke(err);
    }, fun(res: OAIDComplete) {
		options.complete?.invoke(res);
    }));
}
