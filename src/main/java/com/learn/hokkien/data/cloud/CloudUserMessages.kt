/*
 * Short Chinese texts shown to the user after a cloud action succeeds.
 */
package com.learn.hokkien.data.cloud

/** 云端操作的用户提示文案。 */
object CloudUserMessages {

    enum class SuccessAction { SUBSCRIBE, RESTORE }

    fun successHint(action: SuccessAction): String = when (action) {
        SuccessAction.SUBSCRIBE -> "订阅成功，会员权益已开通"
        SuccessAction.RESTORE -> "已恢复购买，会员权益已生效"
    }
}
