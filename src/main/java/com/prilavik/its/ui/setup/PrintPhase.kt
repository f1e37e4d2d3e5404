package com.prilavik.its.ui.setup

/**
 * States of the setup test print, from untested to user-confirmed.
 */
enum class PrintPhase {
    IDLE,      // 从未测试过
    PRINTING,  // 正在发送
    ASKING,    // 已发送，等待用户选择
    DONE       // 用户已确认
}
