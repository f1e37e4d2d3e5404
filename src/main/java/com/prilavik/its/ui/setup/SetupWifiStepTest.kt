package com.prilavik.its.ui.setup

import com.prilavik.its.setup.ConnectionTest

// 백엔드 연결을 확인한다.
suspend fun setupWifiStepTest(host: SetupHost): ConnectionTest.Result = host.testConnection()
