package app.delegate

import kotlin.properties.ReadWriteProperty

/**
 * 可读写属性委托（即 ReadWriteProperty）
 */
typealias PropertyDelegate<R, T> = ReadWriteProperty<R, T>
