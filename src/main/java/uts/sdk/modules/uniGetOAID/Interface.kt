/*
 * Carries getOAID results to the caller: OAIDGetter receives the OAID library's answer and wraps a
 * value in OAIDSuccess or any error in OAIDFail with code 1300201. It then passes that same object
 * first to success or fail, then to complete.
 */
package uts.sdk.modules.uniGetOAID

import com.github.gzuliyujiang.oaid.IGetter
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class OAIDSuccess(var oaid: String) : UTSJSONObject()

// 失败时的错误对象：errSubject为uni-getOAID，errMsg取自GetOAIDErrors
open class OAIDFail(var errCode: Number) : UTSJSONObject() {
    var errSubject: String = UniErrorSubject
    /**
     * Looked up once at construction; a code missing from GetOAIDErrors leaves errMsg null.
     */
    var errMsg: String? = GetOAIDErrors.get(errCode)
}

// complete收到的是success或fail的那个对象
typealias OAIDComplete = Any

open class GetOAIDOptions(
    var success: ((res: OAIDSuccess) -> Unit)? = null,
    var fail: ((res: OAIDFail) -> Unit)? = null,
    var complete: ((res: OAIDComplete) -> Unit)? = null
)

// JS端传入的参数对象，各回调均可省略
open class GetOAIDOptionsJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
    var complete: UTSCallback? = null
}

// 把OAID库的结果交给options的回调：先success或fail，再complete
class OAIDGetter(private val options: GetOAIDOptions) : IGetter {
    override fun onOAIDGetComplete(result: String) {
        val res = OAIDSuccess(result)
        options.success?.invoke(res)
        options.complete?.invoke(res)
    }

    /**
     * The exception itself is dropped; every error reports 1300201.
     */
    override fun onOAIDGetError(error: Exception) {
        val err = OAIDFail(1300201)
        options.fail?.invoke(err)
        options.complete?.invoke(err)
    }
}
