package kotlinx.coroutines.flow

/** The name under which the navbar buttons import [MutableStateFlow]. */
typealias p_2<T> = MutableStateFlow<T>
