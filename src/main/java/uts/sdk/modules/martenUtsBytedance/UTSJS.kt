/*
 * Declares a marker annotation for functions and a nested keepAlive annotation that is kept at
 * runtime.
 */
package uts.sdk.modules.martenUtsBytedance

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 修饰符
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class UTSJS {
    @Retention(AnnotationRetention.RUNTIME)
    annotation class keepAlive
}
