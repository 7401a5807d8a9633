/*
 * The outcome of one cloud-function call: Success with the converted data, Error with the
 * server's non-zero code and message, or Failure when no answer could be read (network down,
 * unreadable body). Error and Failure carry no data, so the API wrappers hand them on unchanged.
 */
package com.learn.hokkien.data.cloud

/** 云函数调用结果。 */
sealed class CloudResult<out T> {
    /** 业务成功（code == 0） */
    data class Success<out T>(val data: T) : CloudResult<T>()

    /** 业务失败：后端返回的非 0 code 与提示 */
    data class Error(val code: Int, val message: String) : CloudResult<Nothing>()

    /** 网络或解析失败，没有拿到后端应答 */
    object Failure : CloudResult<Nothing>()
}
