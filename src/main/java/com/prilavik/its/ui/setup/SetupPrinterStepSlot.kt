package com.prilavik.its.ui.setup

// 테스트 인쇄를 실행하고 찍힌 슬롯을 반환한다.
suspend fun setupPrinterStepSlot(host: SetupHost): String? = host.printTest()
