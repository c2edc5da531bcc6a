package com.fenmetix.kmm.system.mvi.feature
