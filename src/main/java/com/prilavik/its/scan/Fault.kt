package com.prilavik.its.scan

/** The parts of the kiosk that can fail. */
enum class Fault { NETWORK, PRINTER, BANDS }
