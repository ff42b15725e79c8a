package io.tormera.sdk

typealias AdPresenter2 = AdController
typealias AdShowOptions = AdFormat
typealias AdClickSource = AdFormat
internal typealias AddressablePresenter = AdBannerComposer
