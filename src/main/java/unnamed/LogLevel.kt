package unnamed

/** Log levels: a lower value means a higher severity. */
enum class LogLevel(val value: Int) {
    /**
     * ERROR(1) ranks above INFO(2); at ERROR, info messages are dropped.
     */
    ERROR(1),
    INFO(2)
}
