/*
 * Plain function wrappers around the List indexOf and map calls.
 */
@file:JvmName("ListUtils")

package com.zoho.salesiqembed.ktx

/** The item's position in the list, or -1. */
fun <T> indexOf(list: List<T>, item: T): Int = list.indexOf(item)

fun <T, R> map(list: List<T>, transform: (T) -> R): List<R> = list.map(transform)
