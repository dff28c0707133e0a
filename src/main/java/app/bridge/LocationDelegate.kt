package app.bridge

typealias LocationDelegate = location.LocationDelegate
