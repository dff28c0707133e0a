package app.bridge

import app.framework.core.CartRepository

/** Sets the counter [counterId] to [value] (the order in which the repository takes them). */
fun CartRepository.setCount(value: Int, counterId: String) = setCounterValue(value, counterId)
