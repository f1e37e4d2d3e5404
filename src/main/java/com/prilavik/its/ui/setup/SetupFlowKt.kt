package com.prilavik.its.ui.setup
