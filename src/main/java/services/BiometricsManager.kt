package services

/** The name under which the Koin definitions import the biometrics manager. */
typealias BiometricsManager = app.biometrics.BiometricsManager
